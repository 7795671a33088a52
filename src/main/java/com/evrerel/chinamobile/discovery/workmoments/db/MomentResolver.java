/*
 * Caches work-moment posts in the RcsContract.Moment content provider table and reads them back a
 * page at a time. Writes go through getValues, which flattens a MomentBean and its UserInfo into
 * column values. Reads go through setMoment, which rebuilds the bean from a cursor row and calls
 * MomentBean setters that reparse the image and video JSON. addAllMomments replaces the whole
 * table, while updateMoment and deleteMoment address single rows by _moment_id. getNextPage pages
 * backwards on the time column, so a caller passes the time of the oldest moment it already holds.
 */
package com.evrerel.chinamobile.discovery.workmoments.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MomentResolver {
    /**
     * Used only to reach the ContentResolver, which each method fetches again when it runs.
     */
    Context mContext;

    public MomentResolver(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the cache. Every row is deleted before the null check, so a null or empty list just
     * clears the table. Each bean is inserted with its own insert call: a 25-item list stores
     * items 0 to 9, and a 4-item list stores all four.
     */
    public void addAllMomments(List<MomentBean> list) {
        mContext.getContentResolver().delete(RcsContract.Moment.CONTENT_URI, null, null);
        if ((list == null) || list.isEmpty()) {
            return;
        }
        // Only the first 10 moments are cached
        int num = list.size() < 10 ? list.size() : 10;
        for (int i = 0; i < num; i++) {
            MomentBean bean = list.get(i);
            addMoment(bean);
        }
    }

    /**
     * Inserts one row built by getValues; a null bean is ignored.
     */
    public void addMoment(MomentBean bean) {
        if (bean != null) {
            ContentValues values = getValues(bean);
            mContext.getContentResolver().insert(RcsContract.Moment.CONTENT_URI, values);
        }
    }

    /**
     * Maps a bean to the provider's column names. bean.getUserinfo() must be non-null, because its
     * values are read without a check. The raw img and video JSON strings are stored rather than
     * the parsed objects, and no comments or likes are written.
     */
    private ContentValues getValues(MomentBean bean) {
        ContentValues values = new ContentValues();
        values.put("_org_id", bean.getUserinfo().getGid());
        values.put("_uid", bean.getUserinfo().getId());
        values.put("_content", bean.getContent());
        values.put("_IMG", bean.getImg());
        values.put("_father_id", bean.getFather_id());
        values.put("_moment_id", bean.getMoment_id());
        values.put("_avatar", bean.getUserinfo().getAvatar());
        values.put("_name", bean.getUserinfo().getName());
        // Only the first organization name is kept, and setMoment wraps it back into a one-element
        // list, so other names are lost on a round trip. With no names, the column is left out of
        // the values.
        if ((bean.getUserinfo().getOrgname() != null) && !bean.getUserinfo().getOrgname().isEmpty()) {
            values.put("_group_name", bean.getUserinfo().getOrgname().get(0));
        }
        values.put("_owner_id", bean.getOwner_id());
        values.put("_rp_amount", bean.getRp_amount());
        values.put("_rp_id", bean.getRp_id());
        values.put("_rp_status", bean.getRp_status());
        values.put("_COMMENT_NUM", bean.getComment_num());
        values.put("_like_num", bean.getLike_num());
        values.put("_phone", bean.getUserinfo().getPhone());
        values.put("_email", bean.getUserinfo().getEmail());
        values.put("_shortnum", bean.getUserinfo().getShortnum());
        values.put("_leaderphonevisivility",bean.getUserinfo().getLeaderPhoneVisibility());
        // The string creation time is converted with DateUtil into the time column. setMoment
        // reads that column back as epoch milliseconds, and getNextPage sorts and filters on it.
        // An empty time leaves the column out.
        if (!TextUtils.isEmpty(bean.getCreate_time())) {
            values.put("time", DateUtil.getTime(bean.getCreate_time(), "yyyy-MM-dd HH:mm:ss"));
        }
        values.put("_liked", bean.getLiked());
        values.put("_video_info",bean.getVideo());
        values.put("_share_title",bean.getShareContent());
        values.put("_share_url",bean.getShareUrl());
        values.put("_share_img",bean.getShareImg());
        return values;
    }

    /**
     * Returns moments strictly older than time, newest first, at most pageSize of them. The result
     * is null, not an empty list, when no row matches or the query throws.
     */
    public List<MomentBean> getNextPage(String uid, long time, int pageSize) {
        List<MomentBean> list = null;
        String offset = "";
        if (pageSize > 0) {
            // The limit clause rides on the sort-order argument. A pageSize of 20 gives "time DESC
            // limit 20", and zero or less gives no limit.
            offset = "limit " + pageSize;
        }
        Cursor cursor =null;
        try {
            // The bound is concatenated into the selection as a number, so passing Long.MAX_VALUE
            // returns the newest page.
            cursor = mContext.getContentResolver().query(RcsContract.Moment.CONTENT_URI, null, "time <"
                    + time, null, "time DESC " + offset);
            if ((cursor != null) && cursor.moveToFirst()) {
                list = new ArrayList<MomentBean>();
                do {
                    MomentBean bean = setMoment(cursor);
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Rebuilds one bean from the current cursor row. A null string column leaves the matching
     * field unset, while numeric columns are copied as read. setImg and setVideo also parse their
     * JSON, so imageUrls and videoInfo come back too.
     */
    private MomentBean setMoment(Cursor cursor) {
        MomentBean bean = new MomentBean();
        UserInfo userinfo = new UserInfo();
        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        if (avatar != null) {
            userinfo.setAvatar(avatar);
        }
        String org_id = cursor.getString(cursor.getColumnIndex("_org_id"));
        if (org_id != null) {
            userinfo.setGid(org_id);
        }
        String uid = cursor.getString(cursor.getColumnIndex("_uid"));
        if (uid != null) {
            userinfo.setId(uid);
        }
        String content = cursor.getString(cursor.getColumnIndex("_content"));
        if (content != null) {
            bean.setContent(content);
        }
        String img = cursor.getString(cursor.getColumnIndex("_IMG"));
        if (img != null) {
            bean.setImg(img);
        }
        String father_id = cursor.getString(cursor.getColumnIndex("_father_id"));
        if (father_id != null) {
            bean.setFather_id(father_id);
        }
        String moment_id = cursor.getString(cursor.getColumnIndex("_moment_id"));
        if (moment_id != null) {
            bean.setMoment_id(moment_id);
        }
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        if (name != null) {
            userinfo.setName(name);
        }
        String org_name = cursor.getString(cursor.getColumnIndex("_group_name"));
        if (org_name != null) {
            ArrayList<String> orgname = new ArrayList<String>();
            orgname.add(org_name);
            userinfo.setOrgname(orgname);
        }
        String owner_id = cursor.getString(cursor.getColumnIndex("_owner_id"));
        if (owner_id != null) {
            bean.setOwner_id(owner_id);
        }
        String rp_id = cursor.getString(cursor.getColumnIndex("_rp_id"));
        if (rp_id != null) {
            bean.setRp_id(rp_id);
        }
        int rp_amount = cursor.getInt(cursor.getColumnIndex("_rp_amount"));
        bean.setRp_amount(rp_amount);
        int rp_status = cursor.getInt(cursor.getColumnIndex("_rp_status"));
        bean.setRp_status(rp_status);
        int comment_num = cursor.getInt(cursor.getColumnIndex("_COMMENT_NUM"));
        bean.setComment_num(comment_num);
        int like_num = cursor.getInt(cursor.getColumnIndex("_like_num"));
        bean.setLike_num(like_num);
        long create_time = cursor.getLong(cursor.getColumnIndex("time"));
        // A non-positive time leaves create_time null. Otherwise the stored milliseconds are
        // formatted back with the same pattern getValues parsed with.
        if (create_time>0) {
            bean.setCreate_time(DateUtil.getTimeStr(new Date(create_time), "yyyy-MM-dd HH:mm:ss"));
        }
        String liked = cursor.getString(cursor.getColumnIndex("_liked"));
        bean.setLiked(liked);
        String phone = cursor.getString(cursor.getColumnIndex("_phone"));
        if (phone != null) {
            userinfo.setPhone(phone);
        }
        String email = cursor.getString(cursor.getColumnIndex("_email"));
        if (email != null) {
            userinfo.setEmail(email);
        }
        String shortnum = cursor.getString(cursor.getColumnIndex("_shortnum"));
        if (shortnum != null) {
            userinfo.setShortnum(shortnum);
        }
        int face = cursor.getInt(cursor.getColumnIndex("_leaderphonevisivility"));
        String video = cursor.getString(cursor.getColumnIndex("_video_info"));
        if(!TextUtils.isEmpty(video)){
            bean.setVideo(video);
        }
        String shareUrl=cursor.getString(cursor.getColumnIndex("_share_url"));
        // Share title and image are restored only when the share URL is non-empty.
        if(!TextUtils.isEmpty(shareUrl)){
            bean.setShareUrl(shareUrl);
            bean.setShareContent(cursor.getString(cursor.getColumnIndex("_share_title")));
            bean.setShareImg(cursor.getString(cursor.getColumnIndex("_share_img")));
        }
        userinfo.setLeaderPhoneVisibility(face);
        bean.setUserinfo(userinfo);
        return bean;
    }

    /**
     * Rewrites every column of the rows whose _moment_id matches the bean's. A null bean is
     * ignored, and this method never inserts.
     */
    public void updateMoment(MomentBean bean) {
        if (bean != null) {
            ContentValues values = getValues(bean);
            mContext.getContentResolver().update(RcsContract.Moment.CONTENT_URI, values, "_moment_id=?",
                    new String[]{bean.getMoment_id()});
        }
    }

    /**
     * Deletes by moment id. Unlike addMoment and updateMoment there is no null check, so bean must
     * be non-null.
     */
    public void deleteMoment(MomentBean bean) {
        mContext.getContentResolver().delete(RcsContract.Moment.CONTENT_URI, "_moment_id=?",
                new String[]{bean.getMoment_id()});
    }

    /**
     * Empties the whole table, the same delete that addAllMomments performs first.
     */
    public void cleanMomentCache() {
        mContext.getContentResolver().delete(RcsContract.Moment.CONTENT_URI, null, null);
    }
}
