/*
 * A list adapter that turns MomentBean entries into feed rows of six layout kinds: plain text, one
 * picture, a picture grid, red packet, video and shared link. getView picks the kind through
 * getItemViewType, builds a ViewHolder and hands it to setData, which fills the header, content,
 * media, counters, likers and comments, and wires each click to a detail, profile, picture, video
 * or web screen. A tap on the like counter calls likeMoment. It posts a like or unlike request
 * whose parser updates the moment in memory and in MomentResolver, then redraws the list. The like
 * request uses a token kept in preferences; a missing or rejected token goes through
 * notifyGetTokenAndRequest. mContext is cast to Activity throughout, so the adapter needs an
 * Activity context.
 */
package com.evrerel.chinamobile.discovery.workmoments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.view.NoScrollListView;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.discovery.workmoments.db.MomentResolver;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.LikerBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestPostTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.ErrorCode;
import com.evrerel.chinamobile.discovery.workmoments.util.MomentCallback;
import com.evrerel.chinamobile.discovery.workmoments.util.MyURLSpan;
import com.evrerel.chinamobile.discovery.workmoments.util.PraiserClickableSpan;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.EmojiTextView;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.LinkMovementClickMethod;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.more.InfoHead;
import com.evrerel.chinamobile.more.MiguActivity;
import com.evrerel.chinamobile.redpacket.util.RedPacketCallback;
import com.evrerel.chinamobile.redpacket.util.RedPacketManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MomentAdapter extends BaseAdapter {
    /**
     * The moment of the most recent like request, read by notifyGetTokenAndRequest(). Each
     * request's parser and token retries keep their own moment.
     */
    MomentBean moment;
    /**
     * Backing list of moments. Row positions index into it directly, and click handlers read from
     * it again at click time, so changes made to it later are seen by those handlers.
     */
    List<MomentBean> mMoments;
    /**
     * Cast to Activity for inflating, dialogs, toasts and startActivityForResult, so it must be an
     * Activity.
     */
    Context mContext;
    /**
     * Token retries for like requests, shared by all rows. Reset to 0 on any finished response or
     * failure that is not retried.
     */
    private int notifyTryTimes = 0;
    /**
     * Parser for the latest like request. notifyGetTokenAndRequest() with no arguments reuses it
     * together with the moment field.
     */
    MomentParser likeParse;
    /**
     * Given the moment when the server answers a like with ErrorCode.CODE_MOMENT_DELETE.
     */
    MomentCallback mCallback;
    /**
     * Set only by the four-argument constructor. The "whole text" toggle uses it to scroll back to
     * the row.
     */
    PullToRefreshListView mMomentList;

    /**
     * Holds the most recent loading dialog so that hideWaitingDialog can dismiss it. It is set to
     * null after dismissal.
     */
    private Dialog mWaitingDialog;

    /**
     * Leaves mMomentList null.
     */
    public MomentAdapter(List<MomentBean> moments, Context context, MomentCallback callback) {
        this.mMoments = moments;
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * Also keeps the pull-to-refresh list that the "whole text" toggle scrolls.
     */
    public MomentAdapter(List<MomentBean> moments, Context context, PullToRefreshListView momentList, MomentCallback callback) {
        this.mMoments = moments;
        this.mContext = context;
        this.mMomentList = momentList;
        this.mCallback = callback;
    }

    @Override
    public int getCount() {
        return mMoments.size();
    }

    @Override
    public Object getItem(int position) {
        return mMoments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list keeps its
        // order.
        return position;
    }

    /**
     * Picks the row kind in a fixed priority: a non-empty share URL gives 5, then a video gives 4,
     * then a red packet id that is neither null nor "0" gives 3. Otherwise the picture count gives
     * 0, 1 or 2. For example, a moment with three image URLs and no share, video or red packet
     * gives type 2, and one that has both a video and images gives 4.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        MomentBean momentBean = mMoments.get(position);
        int picNums = 0;

        if (!TextUtils.isEmpty(momentBean.getShareUrl())) {
            type = 5;
        } else if (!TextUtils.isEmpty(momentBean.getVideo())) {
            type = 4;
        } else if (momentBean.getRp_id() != null && !momentBean.getRp_id().equals("0")) {
            type = 3;
        } else {
            if (momentBean.getImageUrls() != null && !momentBean.getImageUrls().isEmpty()) {
                picNums = momentBean.getImageUrls().size();
            }

            if (picNums == 0) {
                type = 0;
            } else if (picNums == 1) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above the largest type returned by getItemViewType (0 to 5).
        return 6;
    }

    /**
     * Inflates a fresh layout for the row kind on every call and does not use convertView. The
     * ViewHolder is then attached as the view's tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = null;

        if (type == 0) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_moment, parent, false);
        } else if (type == 1) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_moment_onepic, parent, false);
        } else if (type == 3) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_moment_rp, parent, false);
        } else if (type == 4) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_moment_video, parent, false);
        } else if (type == 5) {
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_moment_share, parent, false);
        } else {//type==2
            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_moment_pic, parent, false);
        }

        ViewHolder holder = null;
        // Looks up the views every layout has first. The fields only some layouts have are filled
        // per type; the rest stay null for that row.
        if (view.getTag() == null) {
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.tvName = (TextView) view.findViewById(R.id.tv_name);
            holder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
            holder.tvTop = (TextView) view.findViewById(R.id.tv_top);
            holder.ivTop = (ImageView) view.findViewById(R.id.iv_top);
            holder.tvContent = (EmojiTextView) view.findViewById(R.id.tv_check_content);
            holder.tvWhole = (TextView) view.findViewById(R.id.tv_whole);

            holder.tvPraise = (TextView) view.findViewById(R.id.tv_praise);
            holder.tvComment = (TextView) view.findViewById(R.id.tv_comment);

            holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            holder.tvDelete = (TextView) view.findViewById(R.id.tv_delete);
            holder.rlPraiseComment = (RelativeLayout) view.findViewById(R.id.rl_comment_praise);
            holder.tvPraisers = (TextView) view.findViewById(R.id.tv_praisers);
            holder.ivPraiser = (ImageView) view.findViewById(R.id.iv_praise);
            holder.line1 = view.findViewById(R.id.line1);
            holder.lvComment = (NoScrollListView) view.findViewById(R.id.lv_comment);
            holder.tvNewContent = (TextView) view.findViewById(R.id.tv_new_content);
            if (type == 1) {
                holder.ivPic = (ImageView) view.findViewById(R.id.one_pic);

            } else if (type == 4) {
                holder.rlVideoPlay = (RelativeLayout) view.findViewById(R.id.rl_video_play);
                holder.ivPic = (ImageView) view.findViewById(R.id.iv_video_snapshot);
                holder.ivVideoPlay = (ImageView) view.findViewById(R.id.iv_video_play);

            } else if (type == 3) {
                holder.ivPic = (ImageView) view.findViewById(R.id.one_pic);
                holder.tvRpTip1 = (TextView) view.findViewById(R.id.tv_rp_tip1);
                holder.tvRpTip2 = (TextView) view.findViewById(R.id.tv_rp_tip2);

            } else if (type == 2) {
                holder.llPics = (LinearLayout) view.findViewById(R.id.llPics);
                holder.gridView = (MyGridView) view.findViewById(R.id.myPics);

            } else if (type == 5) {
                holder.llShareInfo = (LinearLayout) view.findViewById(R.id.ll_share_info);
                // The share block is made visible here because the share layout may include it
                // hidden.
                holder.llShareInfo.setVisibility(View.VISIBLE);
                holder.ivShareIcon = (ImageView) view.findViewById(R.id.iv_share_icon);
                holder.tvShareTitle = (TextView) view.findViewById(R.id.tv_share_title);
            }

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // If any binding step throws, the error is logged and the local moment cache is cleared
        // through MomentResolver. The view is still returned with whatever was bound before the
        // error.
        try {
            setData(holder, position);
        } catch (Exception e) {
            MyLogger.getLogger("MomentListSetData").e("列表显示错误" + e.toString());
            new MomentResolver(RCSApp.getInstance()).cleanMomentCache();
        }
        return view;
    }

    /**
     * Binds one moment into the holder. Its click listeners capture both the moment object and the
     * position, and several of them read mMoments.get(position) again when clicked.
     */
    private void setData(final ViewHolder holder, final int position) {
        final MomentBean moment = mMoments.get(position);

        // Pinned moments show both the top label and icon. INVISIBLE rather than GONE keeps their
        // space in the header.
        if (moment.getTop()) {
            holder.tvTop.setVisibility(View.VISIBLE);
            holder.ivTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.INVISIBLE);
            holder.ivTop.setVisibility(View.INVISIBLE);
        }
        MsgUtil.getAvatarBitmap(holder.ivAvatar, moment.getUserinfo().getAvatar(), moment.getUserinfo().getName());
        holder.tvName.setText(moment.getUserinfo().getName());
        // Only the first organisation name is shown. If the list is null or empty, the company
        // text keeps what the layout inflated with.
        if (moment.getUserinfo().getOrgname() != null && !moment.getUserinfo().getOrgname().isEmpty()) {
            holder.tvCompany.setText(moment.getUserinfo().getOrgname().get(0));
        }
        DateUtil.setTime(holder.tvTime, moment.getCreate_time());
        // Passes the moment's stored showAll flag, so an expanded text stays expanded when the row
        // is rebuilt.
        setNewContent(holder, moment, moment.isShowAll(), position);

        // 动态内容跳转详情页
        holder.tvNewContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MyURLSpan.isPress is a static flag. It stops the detail screen from opening when
                // the tap hit a link inside the content, and it is cleared after every tap so the
                // next plain tap works.
                if (!MyURLSpan.isPress) {
                    if (position >= 0) {
                        Intent intent = new Intent(mContext, MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position));
                        intent.putExtra("position", position);
                        ((Activity) mContext).startActivityForResult(intent, 1004);
                    }
                }
                MyURLSpan.isPress = false;
            }
        });

        // isHasPic is false whenever a video is present, so a video moment never takes the picture
        // branch. Share rows are chosen by getType() == 4, not by the share URL that
        // getItemViewType checks.
        boolean isVideo = !TextUtils.isEmpty(moment.getVideo()) ? true : false;
        boolean isHasPic = (moment.getImageUrls() != null && !moment.getImageUrls().isEmpty() && !isVideo) ? true : false;
        boolean isRp = (moment.getRp_id() != null && !moment.getRp_id().equals("0")) ? true : false;
        boolean isShareItem = (moment.getType() == 4) ? true : false;

        // A red packet takes precedence over sharing, and both take precedence over pictures and
        // video.
        if (isRp) {
            setRpData(holder, moment);
        } else if (isShareItem) {
            setShareData(holder, moment);
        } else {
            if (isHasPic) {
                if (moment.getImageUrls().size() == 1) {
                    // The image falls back to pic_load_failed for a missing or broken URL, and it
                    // is cached in memory and on disk. RGB_565 uses half the memory of ARGB_8888
                    // because it drops the alpha channel.
                    DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.pic_load_failed)
                            .showImageOnFail(R.drawable.pic_load_failed)
                            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .considerExifParams(true)
                            .cacheInMemory(true)//开启内存缓存功能
                            .cacheOnDisk(true).//开启SD卡缓存功能
                                    resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                    ImageLoader.getInstance().displayImage(moment.getImageUrls().get(0).getSmall_link(), holder.ivPic, avatarDefaultOptions);
                    holder.ivPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, CheckBigPicActivity.class);
                            // The whole image list is sent with index 0, so the viewer opens on
                            // the single picture.
                            intent.putParcelableArrayListExtra("pic_path", (ArrayList) moment.getImageUrls());
                            intent.putExtra("current_position", 0);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // Two or more pictures go to the grid, which sets its own column count and
                    // padding.
                    setPicture(holder.llPics, holder.gridView, moment.getImageUrls(), position);
                }
            } else if (isVideo) {
                DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.pic_load_failed)
                        .showImageOnFail(R.drawable.pic_load_failed)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .considerExifParams(true)
                        .cacheInMemory(true)//开启内存缓存功能
                        .cacheOnDisk(true).//开启SD卡缓存功能
                                resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                // Shows the video snapshot in ivPic. Tapping the play area starts
                // PlayVideoActivity with the video link.
                ImageLoader.getInstance().displayImage(moment.getVideoInfo().getVideo_snapshot(), holder.ivPic, avatarDefaultOptions);

                holder.rlVideoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PlayVideoActivity.class);
                        // The video link goes out under the "thumbUrl" key with type "online".
                        intent.putExtra("thumbUrl", moment.getVideoInfo().getVideo_link());
                        intent.putExtra("type", "online");
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        // Counts of zero or less show as empty text, so only the icon is visible.
        if (moment.getComment_num() > 0) {
            holder.tvComment.setText("" + moment.getComment_num());
        } else {
            holder.tvComment.setText("");
        }

        if (moment.getLike_num() > 0) {
            holder.tvPraise.setText("" + moment.getLike_num());
        } else {
            holder.tvPraise.setText("");
        }

        // Runs after the count text is set, because it recolours that same TextView and sets its
        // icon.
        setLike(holder.tvPraise, moment);
        setPraisers(holder, moment);
        setComment(holder, moment);

        // Opens the detail screen with src "comment". The caller gets the result under request
        // code 1004, as with the other detail openings.
        holder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MomentDetailActivity.class);
                intent.putExtra("moment", mMoments.get(position));
                intent.putExtra("position", position);
                intent.putExtra("src", "comment");
                ((Activity) mContext).startActivityForResult(intent, 1004);
            }
        });

        holder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is disabled until likeMoment's parser gets an answer, which blocks a
                // second toggle while one is pending. A token retry keeps it disabled.
                v.setEnabled(false);
                likeMoment(moment, position, v);
            }
        });

        holder.tvWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action depends on the toggle's current text. whole_word expands and pack_up
                // collapses. The choice is saved in the moment so rebinding keeps it.
                if (holder.tvWhole != null && holder.tvWhole.getText() != null && holder.tvWhole.getText().equals(mContext.getResources().getString(R.string.whole_word))) {
                    mMoments.get(position).setShowAll(true);
                    setNewContent(holder, moment, true, position);
                } else if (holder.tvWhole != null && holder.tvWhole.getText() != null && holder.tvWhole.getText().equals(mContext.getResources().getString(R.string.pack_up))) {
                    mMoments.get(position).setShowAll(false);
                    setNewContent(holder, moment, false, position);
                }
                // Scrolls the list to position + 1 after the change.
                mMomentList.setSelection(position + 1);
            }
        });


        // One listener shared by the name and avatar. It opens the author's personal page with
        // that user's avatar, name, organisations and phone, using request code 1005.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, MomentPersonalPageActivity.class);
                UserInfo ui = moment.getUserinfo();
                intent.putExtra("ui_avatar", ui.getAvatar());
                intent.putExtra("ui_name", ui.getName());
                // Assumes the organisation list is an ArrayList, since putStringArrayListExtra
                // needs one.
                intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
                intent.putExtra("ui_phone", ui.getPhone());
                ((Activity) mContext).startActivityForResult(intent, 1005);
            }
        };

        holder.tvName.setOnClickListener(listener);
        // The company line gets no listener, so it does not open the profile.
        holder.tvCompany.setOnClickListener(null);
        holder.ivAvatar.setOnClickListener(listener);

        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MomentDetailActivity.class);
                intent.putExtra("moment", mMoments.get(position));
                intent.putExtra("position", position);
                ((Activity) mContext).startActivityForResult(intent, 1004);
            }
        });

        // Delete is always hidden in this list and has no click action.
        holder.tvDelete.setVisibility(View.GONE);
        holder.tvDelete.setOnClickListener(null);
    }

    /**
     * Shows the share icon, with app_icon_small as the fallback, and the share text. A tap opens
     * MiguActivity on the share URL.
     */
    private void setShareData(ViewHolder holder, final MomentBean moment) {
        ImageLoaderHelper.displayImage(moment.getShareImg(), holder.ivShareIcon, R.drawable.app_icon_small);
        holder.tvShareTitle.setText(moment.getShareContent());
        holder.llShareInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, MiguActivity.class);
                intent.putExtra("url", moment.getShareUrl());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The values are copied into finals so the click listener keeps this row's red packet, not
     * whatever the holder shows later.
     */
    private void setRpData(ViewHolder holder, MomentBean moment) {
        final int rpStatus = moment.getRp_status();
        final String rpId = moment.getRp_id();
        final int rpAmount = moment.getRp_amount();
        final String momentId = moment.getMoment_id();

        // Status 1, 2 and 3 choose the unopened, opened and timed-out images and tips. Any other
        // status leaves the image and tips as the layout inflated them.
        switch (rpStatus) {
            case 1:
                holder.ivPic.setImageResource(R.drawable.pic_rp_unopened);
                holder.tvRpTip1.setVisibility(View.GONE);
                holder.tvRpTip2.setVisibility(View.GONE);
                break;
            case 2:
                holder.ivPic.setImageResource(R.drawable.pic_rp_opened);
                holder.tvRpTip1.setVisibility(View.VISIBLE);
                holder.tvRpTip2.setVisibility(View.GONE);
                // The amount is divided by 100.0 for display. For example, rp_amount 150 shows as
                // 1.5 in the tip.
                holder.tvRpTip1.setText("你已领取" + rpAmount / 100.0 + "元");
                break;
            case 3:
                holder.ivPic.setImageResource(R.drawable.pic_rp_time_out);
                holder.tvRpTip1.setVisibility(View.GONE);
                holder.tvRpTip2.setVisibility(View.VISIBLE);
                break;
        }

        // Shows the loading dialog and registers a callback on the RedPacketManager singleton that
        // hides it. Status 1 grabs the packet; every other status only requests its data.
        holder.ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingDialog();
                RedPacketManager.getInstance(mContext).setCallback(new RedPacketCallback() {
                    @Override
                    public void callback() {
                        hideWaitingDialog();
                    }
                });
                if (rpStatus == 1) {
                    RedPacketManager.getInstance(mContext).grabRedPacket(rpId, momentId);
                } else {
                    RedPacketManager.getInstance(mContext).requestRedpacketData(rpId);
                }
            }
        });
    }

    /**
     * Creates a new loading dialog on each call and replaces the field. An earlier dialog that is
     * still showing is no longer referenced here.
     */
    public void showWaitingDialog() {
        mWaitingDialog = DialogFactory.getLoadingDialog((Activity) mContext, mContext.getString(R.string.mail_list_refreshing), true, null);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * Dismisses only if the current dialog exists and is showing. It then clears the field, so a
     * second call does nothing.
     */
    public void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * Holds the views found in getView. Views that appear only in some layouts, such as ivPic,
     * llPics, gridView, the red packet tips, the video views and the share views, are null for row
     * types that lack them.
     */
    class ViewHolder {
        public TextView tvTop;
        public TextView tvName;
        public TextView tvCompany;
        public ImageView ivAvatar;
        public EmojiTextView tvContent;
        public TextView tvNewContent;
        public TextView tvWhole;
        public ImageView ivPic;
        public LinearLayout llPics;
        public MyGridView gridView;
        public TextView tvPraise;
        public TextView tvComment;

        public TextView tvTime;
        public TextView tvDelete;

        public RelativeLayout rlPraiseComment;
        public ImageView ivTop;

        public View line1;
        public NoScrollListView lvComment;
        public TextView tvPraisers;
        public ImageView ivPraiser;

        public TextView tvRpTip1;
        public TextView tvRpTip2;

        public RelativeLayout rlVideoPlay;
        public ImageView ivVideoPlay;

        public LinearLayout llShareInfo;
        public ImageView ivShareIcon;
        public TextView tvShareTitle;
    }

    /**
     * With no comments, hides both the comment list and the divider line1. Note that setPraisers
     * runs before this and also changes line1 visibility.
     */
    private void setComment(ViewHolder holder, final MomentBean moment) {
        final List<CommentBean> comments = moment.getCommentsList();

        if (comments == null || comments.size() == 0) {
            holder.lvComment.setVisibility(View.GONE);
            holder.line1.setVisibility(View.GONE);
        } else {
            holder.lvComment.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.VISIBLE);
            int fontsize = Utility.dip2px(mContext, 15);
            // Builds a new MomentCommentAdapter for each bind, passing 3 and a 15dp font size
            // converted to pixels.
            MomentCommentAdapter adapter = new MomentCommentAdapter((Activity) mContext, moment, comments, 3, fontsize);
            holder.lvComment.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            holder.lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    Intent intent = new Intent(mContext, MomentDetailActivity.class);
                    intent.putExtra("moment", moment);
                    // Finds the row by moment_id in the current list instead of using a captured
                    // position, so the index stays right if the list shifted. When no id matches,
                    // pos stays -1 and a toast is shown instead of opening the screen.
                    int pos = -1;
                    for (int i = 0; i < mMoments.size(); i++) {
                        if (mMoments.get(i).getMoment_id().equals(moment.getMoment_id())) {
                            pos = i;
                            break;
                        }
                    }

                    if (pos == -1) {
                        Toast.makeText(mContext, "动态ID错误！", Toast.LENGTH_SHORT).show();
                    } else {
                        intent.putExtra("position", pos);
                        intent.putExtra("src", "comment");
                        ((Activity) mContext).startActivityForResult(intent, 1004);
                    }
                }
            });
        }
    }

    /**
     * Renders at most four liker names as clickable spans after six leading spaces. It appends "
     * ..." when the like count is above 4. For example, six likers give four names joined by
     * full-width commas plus " ...".
     */
    private void setPraisers(ViewHolder holder, final MomentBean moment) {
        final List<LikerBean> likers = moment.getLikesList();

        if (likers == null || likers.size() == 0) {
            holder.tvPraisers.setVisibility(View.GONE);
            holder.ivPraiser.setVisibility(View.GONE);
            holder.line1.setVisibility(View.GONE);
        } else {
            holder.tvPraisers.setVisibility(View.VISIBLE);
            holder.ivPraiser.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.VISIBLE);
            int fontsize = Utility.dip2px(mContext, 15);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.clearSpans();
            // Caps the number of names shown at 4, whatever the list size.
            int len = likers.size() > 4 ? 4 : likers.size();
            ssb.append("      ");
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(fontsize), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            for (int i = 0; i < len; i++) {
                UserInfo praiser = likers.get(i).getUserinfo();
                ssb.append(praiser.getName());
                int position = i;
                // Each span covers only the name just appended, measured back from the end of the
                // builder. PraiserClickableSpan gets the liker's index within the moment.
                ssb.setSpan(new PraiserClickableSpan(moment, position, mContext), ssb.length() - praiser.getName().length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(fontsize), ssb.length() - praiser.getName().length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(0xff406599), ssb.length() - praiser.getName().length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (i != len - 1) {
                    ssb.append("，");
                    ssb.setSpan(new AbsoluteSizeSpan(fontsize), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(Color.BLACK), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Uses the like count rather than the list size, so a count above 4 adds the ellipsis
            // even if fewer likers are loaded.
            if (moment.getLike_num() > 4) {
                ssb.append(" ...");
                ssb.setSpan(new ForegroundColorSpan(Color.BLACK), ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(fontsize), ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvPraisers.setText(ssb);
            // LinkMovementMethod is what lets the clickable name spans receive taps.
            holder.tvPraisers.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A liked value of "1" gives colour cor4 and the pressed icon. null or any other value gives
     * cor6 and the normal icon.
     */
    private void setLike(TextView tvPraise, MomentBean moment) {
        int id = R.drawable.icon_like_nm;
        if (moment.getLiked() != null) {
            if (moment.getLiked().equals("1")) {
                tvPraise.setTextColor(mContext.getResources().getColor(R.color.cor4));
                id = R.drawable.icon_like_pre;
            } else {
                tvPraise.setTextColor(mContext.getResources().getColor(R.color.cor6));
            }

        } else {
            tvPraise.setTextColor(mContext.getResources().getColor(R.color.cor6));
        }
        Drawable drawable = mContext.getResources().getDrawable(id);
        // setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size,
        // or the icon would have no size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvPraise.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Opens InfoHead with a larger avatar URL built from the small one. It falls back to the
     * profile avatar when the user has none. For example, ".../middle/abc_middle.jpg" becomes
     * ".../original/real/abc.jpg".
     */
    public void head_zoomOut(View v, UserInfo userInfo) {
        Intent intent = new Intent();
        String originLink = userInfo.getAvatar();
        if (null == originLink) {
            originLink = ProfileDO.getInstance().getAvatarUrl();
        }
        if (null != originLink && !originLink.equals("")) {
            originLink = originLink.replace("middle/", "original/real/").replace("_middle", "");
        }
        intent.putExtra("photoUrl", originLink);
        intent.putExtra("name", userInfo.getName());
        intent.setClass(mContext, InfoHead.class);
        mContext.startActivity(intent);
    }

    /**
     * Hides the text and toggle when the content is null or empty. Otherwise it adds emoji and
     * web-link spans and sets the clickable movement method before deciding on truncation.
     */
    private void setNewContent(final ViewHolder holder, final MomentBean moment, final boolean flag, int position) {
        if (moment.getContent() == null || moment.getContent().equals("")) {
            holder.tvNewContent.setVisibility(View.GONE);
            holder.tvWhole.setVisibility(View.GONE);
        } else {
            holder.tvNewContent.setVisibility(View.VISIBLE);
            holder.tvWhole.setVisibility(View.GONE);
            CharSequence chars = EmojiManager.addSmileySpans(moment.getContent());
            chars = StringUtils.addWebUrlLink(chars, mContext);
            holder.tvNewContent.setText(chars);
            holder.tvNewContent.setMovementMethod(LinkMovementClickMethod.getInstance(mContext));
            // The line count is cached in the moment. Before the first measurement it is 0, so the
            // count is read after layout through post() and then stored for later binds.
            if (moment.getLineCount() > 0) {
                doTextShow(moment.getLineCount(), holder, flag);
            } else {
                holder.tvNewContent.post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = holder.tvNewContent.getLineCount();
                        moment.setLineCount(lineCount);
                        doTextShow(lineCount, holder, flag);
                    }
                });
            }
        }

    }

    /**
     * Only text longer than 6 lines gets the toggle. For example, 9 lines collapsed shows 6 lines
     * and whole_word; expanded shows all 9 and pack_up.
     */
    private void doTextShow(int lineCount, ViewHolder holder, boolean flag) {
        if (lineCount > 6) {
            holder.tvWhole.setVisibility(View.VISIBLE);
            if (!flag) {
                holder.tvNewContent.setMaxLines(6);
                holder.tvWhole.setText(mContext.getResources().getString(R.string.whole_word));
            } else {
                holder.tvWhole.setText(mContext.getResources().getString(R.string.pack_up));
                holder.tvNewContent.setMaxLines(lineCount);
            }
        } else {
            holder.tvWhole.setVisibility(View.GONE);
        }

    }

    /**
     * Lays out the image grid. Four images use two columns and any other count uses three. The
     * right padding narrows the grid to the column width.
     */
    private void setPicture(LinearLayout llPics, MyGridView gridView, final List<ImageBean> list, final int position) {
        if (list != null && !list.isEmpty()) {

            if (list.size() == 4) {
                gridView.setNumColumns(2);
                // The right padding is the screen width minus (90dp in pixels + 15) per column.
                // For example, on a 1080-pixel screen where 90dp is 270 pixels, two columns leave
                // 1080 - 285 * 2 = 510.
                int right = RCSApp.screen_width - (Utility.dip2px(mContext, 90.0F) + 15) * 2;
                llPics.setPadding(0, 0, right, 0);
            } else {
                int right = RCSApp.screen_width - (Utility.dip2px(mContext, 90.0F) + 15) * 3;
                llPics.setPadding(0, 0, right, 0);
                gridView.setNumColumns(3);

            }

            gridView.setSelector(android.R.color.transparent);
            // Passes the image list with 9 and 0 to MomentShowAdapter.
            gridView.setAdapter(new MomentShowAdapter((Activity) mContext, list, 9, 0));

            // A tap on empty grid space opens the moment's detail screen, as a tap on the text
            // does, and reports the touch as handled.
            gridView.setOnTouchBlankPositionListener(new MyGridView.OnTouchBlankPositionListener() {
                @Override
                public boolean onTouchBlankPosition() {
                    if (position >= 0) {
                        Intent intent = new Intent(mContext, MomentDetailActivity.class);
                        intent.putExtra("moment", mMoments.get(position));
                        intent.putExtra("position", position);
                        ((Activity) mContext).startActivityForResult(intent, 1004);
                    }
                    return true;
                }
            });

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(mContext, CheckBigPicActivity.class);
                    // The whole list goes to the picture viewer, which opens at the tapped grid
                    // index.
                    intent.putParcelableArrayListExtra("pic_path", (ArrayList) list);
                    intent.putExtra("current_position", position);
                    mContext.startActivity(intent);

                }
            });
            // Stores the image list on the container as its tag.
            llPics.setTag(list);
        }
    }

    /**
     * Sets the shared moment field first, so a no-argument token request uses this moment. The
     * parser captures its own final copy, the tapped view and the position.
     */
    private void likeMoment(MomentBean momentTem, final int position, final View v) {
        this.moment = momentTem;
        final MomentBean moment = momentTem;

        likeParse = new MomentParser() {

            @Override
            public void onFinish(Object t) {
                // Any finished answer resets the shared retry counter. A result of 1 flips the
                // local like state to match what the server accepted.
                if (t != null && t instanceof BaseResult) {
                    notifyTryTimes = 0;
                    BaseResult result = (BaseResult) t;
                    if (result.getResult() == 1) {
                        int likeNum = moment.getLike_num();
                        // Unliking clears the flag and lowers the count without going below 0. It
                        // then removes the first liker whose id equals uid + "_" + group code.
                        if ("1".equals(moment.getLiked())) {
                            moment.setLiked("0");
                            if (likeNum > 0) {
                                moment.setLike_num(likeNum - 1);
                            }
                            String id = ProfileDO.getInstance().getUid() + "_" + ProfileDO.getInstance().getGroupCode();
                            for (int i = 0; i < moment.getLikesList().size(); i++) {
                                UserInfo currentUser = moment.getLikesList().get(i).getUserinfo();
                                if (currentUser.getId().equals(id)) {
                                    moment.getLikesList().remove(i);
                                    break;
                                }
                            }

                        } else {
                            // Liking sets the flag, adds one to the count and puts a liker built
                            // from the profile at index 0, so the current user's name appears
                            // first in the praisers line.
                            moment.setLiked("1");
                            moment.setLike_num(likeNum + 1);
                            UserInfo myself = new UserInfo();
                            String id = ProfileDO.getInstance().getUid() + "_" + ProfileDO.getInstance().getGroupCode();
                            myself.setId(id);
                            myself.setName(ProfileDO.getInstance().getName());
                            myself.setGid(ProfileDO.getInstance().getGroupCode());
                            myself.setLeaderPhoneVisibility(1);
                            myself.setPhone(ProfileDO.getInstance().getUid());
                            myself.setAvatar(ProfileDO.getInstance().getAvatarUrl());
                            List<String> orgname = new ArrayList<String>();
                            // Each department name is shown with the company name in parentheses
                            // after it.
                            for (String str : ProfileDO.getInstance().getDepartmentName()) {
                                orgname.add(str + "(" + ProfileDO.getInstance().getStarffComanyName() + ")");
                            }
                            myself.setOrgname(orgname);

                            LikerBean newLiker = new LikerBean();
                            newLiker.setCreate_time("");
                            newLiker.setLike_id("");
                            newLiker.setUserinfo(myself);
                            if (moment.getLikesList() == null) {
                                moment.setLikesList(new ArrayList<LikerBean>());
                            }
                            moment.getLikesList().add(0, newLiker);
                        }
                        // Saves the changed moment through MomentResolver and redraws every row,
                        // which rebinds the counter, icon and likers.
                        MomentResolver resolver = new MomentResolver(mContext);
                        resolver.updateMoment(moment);
                        notifyDataSetChanged();
                        v.setEnabled(true);
                        return;
                    } else if (result.getResult() == ErrorCode.CODE_MOMENT_DELETE) {
                        ToastUtil.showToast((Activity) mContext, mContext.getString(R.string.moment_deleted));
                        mCallback.callback(moment);
                        v.setEnabled(true);
                        return;
                    }
                }
                // Reached when the answer is not a BaseResult or has any other result code. It
                // shows the network toast and enables the counter again.
                ToastUtil.showToast((Activity) mContext, EmojiManager.addSmileySpans("啊哦！网络不给力\ud83d\ude2d"));
                v.setEnabled(true);
            }

            @Override
            public void onFailed(Object t) {
                if (t != null && t instanceof Integer) {
                    int result = (Integer) t;
                    // Code 1002 fetches a token again, up to twice, using this same parser and
                    // moment. For example, with the counter at 0 the first two 1002 failures
                    // retry, and a third one gives up. The counter is shared by all rows.
                    if (result == 1002 && notifyTryTimes < 2) {
                        notifyTryTimes++;
                        notifyGetTokenAndRequest(this, moment);
                    } else {
                        notifyTryTimes = 0;
                        v.setEnabled(true);
                        ToastUtil.showToast((Activity) mContext, EmojiManager.addSmileySpans("啊哦！网络不给力\ud83d\ude2d"));
                    }
                } else {
                    notifyTryTimes = 0;
                    v.setEnabled(true);
                    ToastUtil.showToast((Activity) mContext, EmojiManager.addSmileySpans("啊哦！网络不给力\ud83d\ude2d"));
                }
            }
        };

        // An empty stored token goes straight to the token path through the moment and likeParse
        // fields set above.
        String token = RCSSharedPreferences.getString("https_token", "");

        if (TextUtils.isEmpty(token)) {
            notifyGetTokenAndRequest();
        } else {
            MomentBean liker = moment;
            MomentRequestPostTask likeTask = new MomentRequestPostTask(token, MomentRequestType.like_it, mContext, likeParse);
            likeTask.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
            likeTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
            String operation;
            // liked "0" or null sends "1" (like). Any other value sends "-1" (unlike).
            if (liker.getLiked() == null || liker.getLiked().equals("0")) {
                operation = "1";
            } else {
                operation = "-1";
            }
            likeTask.addNameValuePair("moment_id", liker.getMoment_id());
            likeTask.addNameValuePair("like", operation);
            likeTask.addNameValuePair("owner_id", liker.getOwner_id());
            // Posts gid, uid, moment_id, owner_id and the like operation to the like URL,
            // authenticated with the stored token.
            likeTask.execute(UrlUtil.getLike());
        }
    }

    /**
     * Uses the adapter's current moment and likeParse, which likeMoment has just set.
     */
    private void notifyGetTokenAndRequest() {
        notifyGetTokenAndRequest(likeParse, moment);
    }

    /**
     * Runs a MomentTask against UrlUtil.OAUTH_TOKEN and gives it the like request type, the like
     * URL, the parser and the moment.
     */
    private void notifyGetTokenAndRequest(MomentParser parser, MomentBean bean) {
        new MomentTask(MomentRequestType.like_it, mContext, parser, UrlUtil.getLike(), bean).execute(UrlUtil.OAUTH_TOKEN);
    }
}
