/*
 * Shows the groups the user has not quit, read in the background from the group provider and
 * sorted by type, and opens a group chat when a row is tapped. onCreate reads the "type" extra,
 * builds the views and the adapter, creates the query handler and registers the contact-request
 * observer; each onResume runs queryGroupList, and onQueryComplete hands the cursor to the
 * adapter. bindView fills each row and uses the shared fields isFlag, mPreGroupInfo and
 * mGapGroupInfo to put a gap above the first type-1 group that follows a type-0 group;
 * onContentChanged resets them before querying again. The observer and the portrait helpers draw a
 * combined group picture into an image view only while that view's tag still equals the request
 * key.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.PanoDiskCache;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.PortraitView;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import com.evrerel.chinamobile.util.StringUtils;

/**
 * Group list screen whose title, add button and row layout depend on the "type" extra; a click on
 * a row opens the matching group conversation in MessageActivity.
 */
public class ContactsGroupActivity extends Activity {
    /**
     * Intent extra key; when true, the add button is hidden even for type 0, because initViews
     * checks it after the type branch.
     */
    public static final String IS_HIDE_ADD_BUTTON = "is_hide_add_button";

    private static final MyLogger logger = MyLogger.getLogger("ContactsGroupActivity");

    /**
     * Column indexes into sGroupProjection; each must match the position of its name in that
     * array.
     */
    private static final int COLUMN_GROUP_ID = 0;
    private static final int COLUMN_GROUP_SUBJECT = 1;
    private static final int COLUMN_GROUP_CONTRIBUTION = 2;
    private static final int COLUMN_GROUP_MEMBERS = 3;
    private static final int COLUMN_GROUP_TYPE = 4;
    private static final int COLUMN_GROUP_DESCRIPTION = 5;
    private static final int COLUMN_GROUP_IMG = 6;
    private static final String[] sGroupProjection = new String[] {
        "_id", "_subject", "_contribution_id", "_members",
        "_type", "_description", "_img"};
    /**
     * Stays true until bindView finds the first type-1 row that directly follows a type-0 row;
     * only that first boundary is recorded.
     */
    private boolean isFlag = true;//尚未找到第一个兴趣群（用于显示分隔gap）

    /**
     * Token shared by startQuery and cancelOperation, so a new query drops the result of one still
     * in flight.
     */
    private static final int TOKEN_QUERY_GROUP_LIST = 100;

    public static final int REQ_SELECT_GROUP = 1000;
    private GroupQueryHandler mQueryHandler;
    private ListView mListView;
    private GroupAdapter mAdapter;
    private TextView mTitle;
    private ImageView addBtn;
    /**
     * Read from the "type" extra in initData and used only by initViews; any value other than 0
     * gets the type-1 title and no add button.
     */
    private int type = 0;//0:企业群 1: 兴趣群

    private Handler mHandler = new Handler();

    /**
     * The row bound just before the current one; bindView compares the two types to find where
     * type 0 ends and type 1 starts.
     */
    private GroupInfo mPreGroupInfo ; //上一条群组
    private GroupInfo mGapGroupInfo; //显示gap的群组信息
    /**
     * Set in onDestroy so that a query finishing late closes its cursor instead of handing it to
     * the adapter.
     */
    private boolean mDestroyed = false;

    private View.OnClickListener mGroupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Object tag = v.getTag();
            if (tag != null && tag instanceof GroupAdapter.ViewHolder) {
                GroupAdapter.ViewHolder vh = (GroupAdapter.ViewHolder) tag;
                GroupInfo groupInfo = vh.groupInfo;
                if (groupInfo != null) {
                    // Looks up or creates the conversation for the group's contribution id;
                    // nothing happens unless a positive id comes back.
                    int convId = MessageService.getService().ensureConversationExists(1, groupInfo.groupContributionId, null, 1);
                    if (convId > 0) {
                        Cursor cursor = getContentResolver().query(
                            ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, convId),
                            Conversation.sRcsConversationColumns, null, null, null);
                        if (cursor != null) {
                            // Reads the first row of the single-conversation query; the
                            // Conversation object is built from that row.
                            cursor.moveToNext();
                            Conversation conversation = new Conversation(cursor);
                            conversation.refresh(cursor);
                            // Keeps an entry already in the cache and adds this one only when none
                            // exists for it.
                            ConversationCache.getInstance().saveConversationIfNotExist(conversation);
                            cursor.close();

                            // Asks for the member list only when MessageService has none recorded
                            // for this conversation.
                            if (!MessageService.mMembersMap.containsKey(conversation.getId())) {
                                MessageService.getService().checkMembers(conversation.getId());
                            }

                            // Passes this activity's own "forward_message" and "reply_rcs" extras
                            // on to the chat, so a message being forwarded reaches the chosen
                            // group.
                            MessageActivity.startFromContactGroupIm(ContactsGroupActivity.this, conversation, getIntent().getStringExtra("forward_message"), groupInfo.groupName, getIntent().getBooleanExtra("reply_rcs", false));
                        }

                    }
                }
            }
        }
    };
    /**
     * Called when a contact load finishes; a list row view can be reused for another group, so the
     * result is drawn only if the view's tag still equals the key the load was started with.
     */
    private ContactRequestObserver observer = new ContactRequestObserver() {
        @Override
        public void IContactRequstObserver_LoadContactFinish(IContactTaskModel ictm, RequestResult result) {

            ContactInfoModel contactInfoModel = (ContactInfoModel) ictm;
            ImageView v = contactInfoModel.imageView;
            String key = contactInfoModel.key;

            // Compares enum names, so only SUCCESS builds a portrait; any other result shows the
            // default group avatar.
            if (result.name().equals(RequestResult.SUCCESS.name())) {

                if (v == null || key == null) return;
                if (v.getTag().equals(key)) {
                    // true adds the user's own avatar as the first tile when there are three or
                    // more members.
                    Bitmap b = createGroupPortrait(contactInfoModel.contactList, true);
                    if (b != null) {
                        // Stored on disk under the conversation key, so loadBitmap can show it
                        // next time without loading again.
                        PanoDiskCache.getInstance().addBitmapToCache(b, key);
                        v.setImageBitmap(b);
                    } else {
                        v.setImageResource(R.drawable.public_avatar_s_group);
                    }
                }
            } else {
                if (v == null || key == null) return;
                if (v.getTag().equals(key)) {
                    v.setImageResource(R.drawable.public_avatar_s_group);
                }
            }
        }
    };
    /**
     * Sets the bitmap from a message on each tracked image view whose tag equals the "key" string
     * in the message data, and drops that view from mImageViews.
     */
    private Handler mGroupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < mImageViews.size(); i++) {
                if (mImageViews.get(i).getTag().equals(msg.getData().getString("key"))) {
                    mImageViews.get(i).setImageBitmap((Bitmap) msg.obj);
                    mImageViews.remove(i);
                }
            }
        }
    };
    private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * Builds a combined avatar: one member gives that member's avatar, two give two thumbnails in
     * a two-slot layout, and three or more give up to three thumbnails in a four-slot layout. An
     * empty list matches no switch case and returns null. For example, five members including the
     * user, with isMyPortrait true, give the user's own avatar plus the first two other members.
     */
    public Bitmap createGroupPortrait (ArrayList<ContactInfo> memberlist, boolean isMyPortrait){
        Bitmap bit = null;
        if (memberlist.size() < 3) {// 少于3个成员时，取1个或组合2个成员头像
            switch (memberlist.size()) {
                case 1:
                    ContactInfo cb = memberlist.get(0);
                    if (cb != null) {
                        bit = cb.getAvatarBitmap(this);
                    } else {
                        bit = BitmapFactory.decodeResource(getResources(), R.drawable.public_avatar_s);
                    }
                    break;
                case 2:
                    ArrayList<Bitmap> portraitList = new ArrayList<Bitmap>();
                    List<BitmapUtil.MyBitmapEntity>mEntityList =  BitmapUtil.getBitmapEntitys(2);

                    for (ContactInfo conInfo : memberlist) {
                        if (conInfo != null) {
                            Bitmap portrait = conInfo.getAvatarBitmap(this);
                            // Each avatar is cut to a square whose side is the width of the first
                            // layout slot, so all tiles match.
                            portraitList.add(ThumbnailUtils.extractThumbnail(portrait, (int) mEntityList.get(0).width, (int) mEntityList.get(0).width));
                        }
                    }

                    bit = BitmapUtil.getCombineBitmaps(mEntityList, portraitList);
                    break;
            }
        } else {// 不少于3个成员时，最多组合3个头像
            ArrayList<Bitmap> portraitList = new ArrayList<Bitmap>();
            List<BitmapUtil.MyBitmapEntity>mEntityList =  BitmapUtil.getBitmapEntitys(4);

            if (isMyPortrait) {
                Bitmap myportrait = ContactInfo.getAvatarBitmap(ProfileDO.getInstance().getAvatarUrl(), ProfileDO.getInstance().getName());
                if (myportrait == null) {
                    myportrait = BitmapFactory.decodeResource(getResources(), R.drawable.public_avatar_s);
                }
                portraitList.add(ThumbnailUtils.extractThumbnail(myportrait, (int) mEntityList.get(0).width, (int) mEntityList.get(0).width));
            }

            for (ContactInfo conInfo : memberlist) {
                if (conInfo != null) {
                    // Skips the member whose account equals the user's own formatted account, so
                    // the user is not drawn a second time.
                    if (!conInfo.imacct.equals(CommonUtil.formatPhoneNum(StringUtils.removeAppKey(ProfileDO.getInstance().getImacct())))) {
                        Bitmap portrait = conInfo.getAvatarBitmap(this);
                        // Caps the picture at three tiles; with the user's avatar first, at most
                        // two other members get in.
                        if(portraitList.size()<3){
                            portraitList.add(ThumbnailUtils.extractThumbnail(portrait, (int) mEntityList.get(0).width, (int) mEntityList.get(0).width));
                        }
                    }
                }
            }
            bit = BitmapUtil.getCombineBitmaps(mEntityList, portraitList);

        }

        return bit;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list_group);
        initData();
        initViews();
        mQueryHandler = new GroupQueryHandler(getContentResolver());
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
    }

    private void initData() {
        Intent i = this.getIntent();
        if (i != null) {
            type = i.getIntExtra("type", 0);
        }
    }

    @Override
    protected void onResume() {
        // The list is queried again on every resume, so groups joined or quit while the screen was
        // hidden show up.
        super.onResume();
        UEProbAgent.onResume(this);
        queryGroupList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending query, lets the adapter release its cursor, and detaches the
        // observer so no more load results reach this activity.
        super.onDestroy();
        mDestroyed = true;
        mQueryHandler.cancelOperation(TOKEN_QUERY_GROUP_LIST);
        mAdapter.changeCursor(null);
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
    }

    public void onBack(View v) {
        // Leaves with RESULT_CANCELED, so a caller waiting for a result gets no group back.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.titlebar_title_name);
        addBtn = (ImageView) findViewById(R.id.contact_add);
        // Type 0 shows the add button, which opens SelectContactTreeNewActivity with request code
        // 101 in "key_request_from".
        if (type == 0) {
            mTitle.setText("我的群组");
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsGroupActivity.this, SelectContactTreeNewActivity.class);
                    intent.putExtra("key_request_from", 101);
                    startActivity(intent);
                }

            });
        } else {
            mTitle.setText("兴趣群");
            addBtn.setVisibility(View.GONE);
            addBtn.setOnClickListener(null);
        }

        mListView = (ListView) findViewById(R.id.activity_contact_list_index_expandableList);
        // The adapter starts with no cursor; rows appear only once onQueryComplete passes one in.
        mAdapter = new GroupAdapter(this, null, false);
        mListView.setAdapter(mAdapter);

        if (getIntent().getBooleanExtra(IS_HIDE_ADD_BUTTON, false)) {
            addBtn.setVisibility(View.GONE);
        }
    }

    /**
     * On a new thread, builds the id list from the user's own uid plus the members at indexes 1
     * and 2, skipping index 0; for five members that gives uid, m[1], m[2]. It then asks
     * ContactsUtil to load and draw them into v under ConversationId, and records the member count
     * for loadBitmap.
     */
    private void getPortraitAndSaveSync (final RoundImageView v, final String ConversationId,
                                                final String[] storedmemberlist, boolean isIncludeSelf){
        new Thread(new Runnable() {
            public void run() {
                ArrayList<String> tele = new ArrayList<String>();
                // 自己的uid加上最多两个其他成员
                tele.add(ProfileDO.getInstance().getUid());
                // Starting at 1 and stopping before 3 adds at most two other members.
                for(int i=1;i<storedmemberlist.length&&i<3;i++){
                    tele.add(MsgUtil.formatPhoneNum(storedmemberlist[i]));
                }
                ContactsUtil.getInstance(ContactsGroupActivity.this).loadContactFromServerAndDraw(tele.toArray(new String[tele.size()]), v, ConversationId);
                MessageService.mPortraitCountMap.put(ConversationId, storedmemberlist.length);
            }
        }).start();

    }
    /**
     * With no member list it shows the default group avatar with radius 90. Otherwise it shows the
     * placeholder and then either the disk-cached picture or a new load. The cache is trusted when
     * no count is recorded but a file exists, when the count is unchanged, or when both old and
     * new counts are at least three, since only three tiles are drawn. A change that crosses
     * three, such as 2 to 3, always triggers a new load.
     */
    public void loadBitmap(RoundImageView v, String ConversationId, String[] memberlist) {
        if (memberlist != null) {
            v.setImageResource(R.drawable.public_avatar_s_group);
            if (MessageService.mPortraitCountMap.get(ConversationId) == null) {
                if(PanoDiskCache.getInstance().getBitmapFromDisk(ConversationId)==null){
                    v.setTag(ConversationId);
                    getPortraitAndSaveSync(v, ConversationId, memberlist, true);
                }else{
                    MessageService.mPortraitCountMap.put(ConversationId, memberlist.length);
                    v.setImageBitmap(PanoDiskCache.getInstance().getBitmapFromDisk(ConversationId));
                }
            } else if (MessageService.mPortraitCountMap.get(ConversationId) != memberlist.length ){
                // Example: a recorded count of 4 and a new count of 6 reuse the cached picture; a
                // recorded count of 2 and a new count of 3 skip this branch and load again.
                if (MessageService.mPortraitCountMap.get(ConversationId) >= 3 && memberlist.length >= 3){
                    if(PanoDiskCache.getInstance().getBitmapFromDisk(ConversationId)==null){
                        v.setTag(ConversationId);
                        getPortraitAndSaveSync(v, ConversationId, memberlist, true);
                    }else{
                        MessageService.mPortraitCountMap.put(ConversationId, memberlist.length);
                        v.setImageBitmap(PanoDiskCache.getInstance().getBitmapFromDisk(ConversationId));
                    }
                } else {
                    v.setTag(ConversationId);
                    getPortraitAndSaveSync(v, ConversationId, memberlist, true);
                }
            } else if(PanoDiskCache.getInstance().getBitmapFromDisk(ConversationId)==null){
                v.setTag(ConversationId);
                getPortraitAndSaveSync(v, ConversationId, memberlist, true);
            }else {
                MessageService.mPortraitCountMap.put(ConversationId, memberlist.length);
                v.setImageBitmap(PanoDiskCache.getInstance().getBitmapFromDisk(ConversationId));
            }
        } else {
            v.setRect_adius(90);
            v.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.public_avatar_s_group));
        }
    }

    /**
     * 获取群聊头像
     */
    private Bitmap getGroupPortrait(String ConversationId, final String[] storedmemberlist,
                                    boolean isIncludeSelf) {

        // Builds the picture through PortraitView and records the member count under the
        // conversation id, the same record loadBitmap compares against.
        Bitmap portraitBitmap = PortraitView.createGroupPortrait(storedmemberlist, this,
                isIncludeSelf);

        MessageService.mPortraitCountMap.put(ConversationId, storedmemberlist.length);

        return portraitBitmap;
    }

    /**
     * Binds group rows from the provider cursor; constructed with autoRequery false, CursorAdapter
     * registers a content observer, so onContentChanged below runs when the group data changes.
     */
    private class GroupAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        public GroupAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.group_item, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
           // A fresh snapshot of the cursor's current row, taken on every bind.
           GroupInfo gInfo = new GroupInfo(cursor);
            // The holder is made once per inflated view; recycled views keep theirs, so
            // findViewById runs only on first use.
            if (view.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.ivPortrait = (RoundImageView) view.findViewById(R.id.group_portrait);
                holder.tvName = (TextView) view.findViewById(R.id.group_name);
                holder.view_gap = view.findViewById(R.id.view_gap);
                holder.tvName1 = (TextView) view.findViewById(R.id.group_name1);
                holder.tvDes1 = (TextView) view.findViewById(R.id.group_des1);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();

            // Rows come in _type ascending order, so the first type-1 row that follows a type-0
            // row marks where the second section starts.
            if (isFlag && gInfo != null && mPreGroupInfo != null) {//找出第一个兴趣群，在其上方显示gap
                if (gInfo.type == 1 && mPreGroupInfo.type == 0) {
                    mGapGroupInfo = gInfo;
                    isFlag = false;
                }
            }

            // Matched by groupId rather than by position, so the gap stays with that group
            // whenever its row is bound again.
            if (mGapGroupInfo != null && mGapGroupInfo.groupId == gInfo.groupId) {
                holder.view_gap.setVisibility(View.VISIBLE);
            } else {
                holder.view_gap.setVisibility(View.GONE);
            }


            // Type-0 rows show only the name line; all other types show name and description lines
            // and a round portrait with radius 90.
            if (gInfo.type == 0) {
                holder.tvName1.setVisibility(View.GONE);
                holder.tvDes1.setVisibility(View.GONE);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvName.setText(gInfo.groupName);
                if (TextUtils.isEmpty(gInfo.img)) {
                    // With no image URL, a bundled drawable is shown through the same loader.
                    ImageLoader.getInstance().displayImage("drawable://2130838163", holder.ivPortrait);
                } else {
                    ImageLoader.getInstance().displayImage(gInfo.img, holder.ivPortrait);
                }

            } else {
                holder.ivPortrait.setRect_adius(90);
                holder.tvName1.setVisibility(View.VISIBLE);
                holder.tvDes1.setVisibility(View.VISIBLE);
                holder.tvName.setVisibility(View.GONE);
                holder.tvName1.setText(gInfo.groupName);
                holder.tvDes1.setText(gInfo.des);
                if (TextUtils.isEmpty(gInfo.img)) {
                    ImageLoader.getInstance().displayImage("drawable://2130838633", holder.ivPortrait);
                } else {
                    ImageLoader.getInstance().displayImage(gInfo.img, holder.ivPortrait);
                }

            }
            // The click listener reads this field from the view tag to learn which group was
            // tapped.
            holder.groupInfo = gInfo;
            view.setOnClickListener(mGroupClickListener);
            // Remembered as the previous row for the next bindView call.
            mPreGroupInfo = gInfo;
        }

        @Override
        protected void onContentChanged() {
            logger.d("--------------- [GroupList] onContentChanged() ---------------");
            isFlag = true;
            mPreGroupInfo = null;
            mGapGroupInfo = null;
            queryGroupList();
        }

        private class ViewHolder {
            RoundImageView ivPortrait;
            TextView tvName;
            GroupInfo groupInfo;
            View view_gap;
            TextView tvName1;
            TextView tvDes1;
        }

    }

    /**
     * Runs the group query off the main thread and hands the result to the adapter.
     */
    private class GroupQueryHandler extends AsyncQueryHandler {

        public GroupQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // After onDestroy the adapter no longer takes cursors, so this one is closed here.
            if (mDestroyed) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            if (token == TOKEN_QUERY_GROUP_LIST) {
                // changeCursor also closes the cursor the adapter held before.
                mAdapter.changeCursor(cursor);
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }

    }

    /**
     * Cancels any query in flight, then asks for groups whose _quit column is "0", sorted by _type
     * ascending; the gap logic in bindView relies on that order.
     */
    private void queryGroupList() {
        mQueryHandler.cancelOperation(TOKEN_QUERY_GROUP_LIST);
        String selection = "_quit=?";
        String args[] = new String[] {
            "0"
        };
        mQueryHandler.startQuery(TOKEN_QUERY_GROUP_LIST, null, RcsContract.Group.CONTENT_URI, sGroupProjection, selection,
        		args, "_type ASC ");
    }

    /**
     * Snapshot of one group row; a null or closed cursor leaves the defaults, such as groupId -1
     * and empty des and img.
     */
    private class GroupInfo {
        public GroupInfo(Cursor cursor) {
            if (cursor == null) return;
            if (!cursor.isClosed()) {
                groupId = cursor.getInt(COLUMN_GROUP_ID);
                groupName = cursor.getString(COLUMN_GROUP_SUBJECT);
                groupContributionId = cursor.getString(COLUMN_GROUP_CONTRIBUTION);
                des = cursor.getString(COLUMN_GROUP_DESCRIPTION);
                type = cursor.getInt(COLUMN_GROUP_TYPE);
                img = cursor.getString(COLUMN_GROUP_IMG);
                String memList = cursor.getString(COLUMN_GROUP_MEMBERS);
                if (!TextUtils.isEmpty(memList)) {
                    // Members are stored separated by ";"; an empty or null column leaves
                    // groupMemberList null.
                    groupMemberList = memList.split(";");
                }
            }

        }

        public int groupId = -1;
        public String groupName;
        public String groupContributionId;
        public String[] groupMemberList;
        public String des = "";
        public int type = 0;//0:企业群 1: 兴趣群
        public String img = "";

    }
}
