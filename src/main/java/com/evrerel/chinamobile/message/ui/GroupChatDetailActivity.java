/*
 * Shows and edits the details of a chat: the member grid, pin and notification switches, group
 * name, the user's group nickname and group picture, plus actions to add, remove or transfer
 * members, clear history and quit. The static showDetail launchers pass a conversation id, title
 * and address as extras, and onCreate takes one of three paths: a type 1 (group) conversation,
 * another conversation, or an address only. Member data flows from MessageService, MsgUtil, a
 * worker thread or GetTeleInfoTask into contactList. doShowGridView dedupes that list and puts the
 * chairman first before the inner adapter draws it with trailing action cells. MessageService
 * reports quit, kick and rename results through the GroupListener callbacks, and each one posts
 * its work onto mHandler so views and dialogs change on the main thread.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.contact.activity.GroupChatContactListActivity;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.activity.XiaoyiFriendDetailActivity;
import com.evrerel.chinamobile.contact.asyncTask.GetTeleInfoTask;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.RecipientCache;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.GroupBean;
import com.evrerel.chinamobile.message.task.MessageAndEasTask;
import com.evrerel.chinamobile.message.task.MsgUrlUtil;
import com.evrerel.chinamobile.message.task.NickNameMotifyTask;
import com.evrerel.chinamobile.more.ProfileCaptureActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.UploadFileTask;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.ExpandableHeightGridView;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.evrerel.smackx.XMPPLoginConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatDetailActivity extends Activity implements RecipientCache.ContactChangeListener,
        MessageService.GroupListener {
    /**
     * Ids for the managed dialogs built in onCreateDialog. DIALOG_ID_QUIT_PROGRESS is also the
     * request code for the owner-transfer screen that onTransfer starts and onActivityResult
     * handles.
     */
    private static final int DIALOG_ID_QUIT_PROGRESS = 1000;
    private static final int DIALOG_ID_RENAME_SUBJECT = 1001;
    private static final int DIALOG_GROUP_RENAME_PROGRESS = 1002;
    private static final int DIALOG_KICK_MEMBER = 1003;
    private static final int DIALOG_ID_RENAME_NICK = 1004;

    /**
     * Extra keys shared by the launchers, onCreate and the result intents returned by doBack and
     * onKeyDown.
     */
    private static final String INTENT_KEY_ADDRESSES = "address";
    private static final String INTENT_KEY_TITLE = "title";

    /**
     * Shared by all instances: the address-based showDetail sets them, and showGridView(String)
     * reads them to name and picture the fallback member entry when GetTeleInfoTask returns only
     * ids.
     */
    private static String friendName;
    private static String friendImg;

    /**
     * Upload limit for the group picture: 5 * 1024 * 1024 = 5,242,880 bytes. A larger file stops
     * in onActivityResult before any dialog or upload starts.
     */
    private final int MAX_AVSTA_SIZE = 5 * 1024 * 1024;

    /**
     * When set and a conversation exists, the grid shows members only with no action cells, and
     * tapping a member opens XiaoyiFriendDetailActivity.
     */
    private boolean isXiaoyiFriend = false;

    /**
     * Launches with the conversation id as an int extra, so onCreate takes a conversation path. No
     * address extra is added here.
     */
    public static void showDetail(Activity context,
                                  Conversation conversation, String title, int requestCode) {
        Intent intent = new Intent(context, GroupChatDetailActivity.class);
        intent.putExtra("conversation", conversation.getId());
        intent.putExtra("title", title);
        if (MsgUtil.isXiaoyiFriend(conversation.getmRecipientInfo().getAppKeys())) {
            intent.putExtra("is_xiaouyi_friend", true);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Address-based launch with an optional conversation. Without a conversation, onCreate falls
     * to the address-only path with nothing pinned. Also stores the title and the conversation
     * picture in the static fields used by the fallback member entry.
     */
    public static void showDetail(Activity context, Conversation conversation,
                                  String address, String title) {
        Intent intent = new Intent(context, GroupChatDetailActivity.class);
        intent.putExtra(INTENT_KEY_ADDRESSES, address);
        intent.putExtra(INTENT_KEY_TITLE, title);
        if (conversation != null) {
            intent.putExtra("conversation", conversation.getId());
            friendImg = conversation.getUrl();
            if (MsgUtil.isXiaoyiFriend(conversation.getmRecipientInfo().getAppKeys())) {
                intent.putExtra("is_xiaouyi_friend", true);
            }
        }
        context.startActivityForResult(intent, 96);
        friendName = title;
    }

    private Conversation conversation;
    private Intent mIntent;
    private ExpandableHeightGridView mContactGridView;
    private View mgridShadow;
    private Switch setTopSwitch;
    private Switch receiveSwitch;
    private String title;
    private RelativeLayout rlModifyGroupName;
    private RelativeLayout rlModifyMineName;
    private TextView tvGroupChatName;
    private TextView tvNickName;
    private String nickname;    // 用户在群内的昵称
    private boolean isSilent;
    /**
     * The group's address. It is set only on the group path in onCreate and is the room id for
     * every group server call here.
     */
    private String contributionId;
    private String groupChairManNumber = null;//群主的号码
    /**
     * Members shown in the grid. After doShowGridView it has no duplicate numbers, and the entry
     * matching the chairman number is first; onClearToChat, onTransfer and the member row send
     * index 0 as host. The worker thread and the GetTeleInfoTask callback replace the field with a
     * new list rather than changing the existing one.
     */
    private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
    private ArrayList<String> idList = new ArrayList<String>();
    private SimpleContactGridViewAdapter mContactGridViewAdapter;
    /**
     * Number and name of the member last tapped in remove mode. The kick confirm reads tele, and
     * the kick notice in onKickGroup reads name.
     */
    private String tele;
    private String name;
    private Context mContext;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper.
     * getContactAndShow sends 1 for a non-empty member list and 0 for failure, and the listener
     * callbacks post their runnables here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && contactList != null && contactList.size() > 0) {
                doShowGridView();
            } else {
                Toast.makeText(GroupChatDetailActivity.this, "群成员获取失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Owner-transfer row. It is visible only while the chairman number contains the signed-in
     * user's uid.
     */
    private RelativeLayout rlModifyPower;

    /**
     * 群头像部分
     */
    private RoundImageView ivImageGroup;
    private RelativeLayout rlImageGroup;

    /**
     * Kept so onDestroy and the list's item handler can dismiss it.
     */
    private Dialog choseImageDialog;
    /**
     * Request codes for the picture flow. Picking (1) or capturing (2) produces a file that goes
     * to ProfileCaptureActivity under code 3, and the result of code 3 is uploaded.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    public static final int REQUEST_CODE_CAPTURE_PIC = 3;

    /**
     * Nickname edit dialog, kept so onDestroy can dismiss it if it is still showing.
     */
    private Dialog modifyDialog;
    private RelativeLayout rlNum;

    /**
     * Loads the chairman number and the full member list off the main thread and reports the
     * outcome to mHandler. Nothing is sent when contributionId is empty, so the loading shade
     * stays visible. Flagging the first entry as chairman is only a default; doShowGridView clears
     * it and marks the entry that matches the chairman number.
     */
    private void getContactAndShow() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(contributionId)) {
                    try {
                        groupChairManNumber = MessageService.getService().getGroupChairManNumber(contributionId);
                        contactList = MsgUtil.getMemberListWithOwner(contributionId);
                        if (contactList != null && contactList.size() > 0) {
                            contactList.get(0).setGroupChairMan(true);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        // Any exception, including a service error, is reported the same way as an
                        // empty list.
                        MyLogger.getLogger("getContactAndShow").d(e.toString());
                        mHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    private void doShowGridView() {
        //去掉重复的成员，把群主移动到第一位，并调用contactInfo中setGroupChairman方法标记群主

        HashSet<String> hash = new HashSet<String>();
        // The default flag from the loader is cleared first, so only the matched entry keeps it. A
        // duplicate is removed in place and i steps back, so the entry that slid into slot i is
        // still checked. Moving the chairman to 0 shifts earlier entries right by one, so slot i
        // then holds an entry already visited. Example with chairman C: [A,B,C,B] becomes
        // [C,A,B,B] at i=2, then the second B is dropped at i=3, leaving [C,A,B]. Null entries are
        // skipped and kept.
        contactList.get(0).setGroupChairMan(false);
        boolean isCheck = true;
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i) != null) {
                String tel = contactList.get(i).tele;
                if (hash.contains(tel)) {
                    contactList.remove(i);
                    i--;
                } else {
                    hash.add(tel);
                    // Uses a contains test rather than equality, and isCheck limits the move to
                    // the first matching entry.
                    if (isCheck && (groupChairManNumber != null) && (groupChairManNumber.contains(tel))) {
                        isCheck = false;
                        contactList.get(i).setGroupChairMan(true);
                        ContactInfo cn = contactList.get(i);
                        contactList.remove(i);
                        contactList.add(0, cn);
                    }
                }
            }
        }

        TextView tv_tv_group_number = (TextView) findViewById(R.id.tv_group_member_num);
        // The count reflects the deduped list; three entries show 3人.
        tv_tv_group_number.setText(contactList.size() + "人");
        // The member row is clickable only with more than one member. It opens the full list and
        // sends the first entry as host only when a chairman number is known.
        if (contactList.size() > 1) {
            rlNum.setVisibility(View.VISIBLE);
            rlNum.setBackgroundResource(R.drawable.public_bg_white);

            rlNum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupChatDetailActivity.this, GroupChatContactListActivity.class);
                    if (groupChairManNumber != null) {
                        intent.putExtra("key_groupchat_host", (Parcelable) contactList.get(0));
                    }
                    intent.putExtra("key_groupchat_contact_list", contactList);
                    startActivity(intent);
                }
            });
        } else {
            rlNum.setVisibility(View.GONE);
            rlNum.setOnClickListener(null);
        }

        mgridShadow.setVisibility(View.GONE);
        // The adapter is created once with the current list; later calls only notify it.
        if (mContactGridViewAdapter == null) {
            mContactGridViewAdapter = new SimpleContactGridViewAdapter(this, R.layout.public_simple_contact_grid_item, contactList);
            mContactGridView.setAdapter(mContactGridViewAdapter);
        } else {
            mContactGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views are found and listeners attached before any switch is set, so
        // each setChecked call below already fires its listener when it changes the state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_detail);
        mContext = this;

        mIntent = getIntent();
        findViews();
        setOnClickEvents();
        title = mIntent.getStringExtra("title");

        // A missing extra counts as false.
        if (mIntent.hasExtra("is_xiaouyi_friend")) {
            isXiaoyiFriend = mIntent.getBooleanExtra("is_xiaouyi_friend", false);
        } else {
            isXiaoyiFriend = false;
        }

        // -1 marks a launch without a conversation id and leads to the address-only branch at the
        // end.
        if (mIntent.getIntExtra("conversation", -1) != -1) {
            int conversationId = mIntent.getIntExtra("conversation", -1);
            conversation = MsgUtil.getConversationById(conversationId);

            if (conversation != null) {
                // A type 1 conversation is handled as a group. Its recipient address becomes
                // contributionId, and the group name, picture, nickname and owner rows are filled.
                if (conversation.getType() == 1) {
                    contributionId = conversation.getmRecipientInfo().getAddress();
                    groupChairManNumber = MessageService.getService().getGroupChairManNumber(
                            contributionId);
                    tvGroupChatName.setText(MessageService.getService().getGroupSubject(conversation.getmRecipientInfo().getAddress()));
                    nickname = mIntent.getStringExtra("nickname");
                    groupBean = MsgUtil.getGroupBeanById(contributionId);
                    // All group UI below depends on the locally stored GroupBean. When none is
                    // found, the screen keeps its layout defaults and the loading shade.
                    if (groupBean != null) {
                        if (groupChairManNumber != null && groupChairManNumber.contains(ProfileDO.getInstance().getUid())) {
                            rlModifyPower.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(groupBean.getImgUrl())) {
                            ImageLoaderHelper.showGroupImage(ivImageGroup, groupBean.getImgUrl());
                        } else {
                            ivImageGroup.setImageResource(R.drawable.group_img_detail);
                        }

                        // Without a nickname extra, the profile name is shown as the group
                        // nickname.
                        if (TextUtils.isEmpty(nickname)) {
                            tvNickName.setText(ProfileDO.getInstance().getName());
                        } else {
                            tvNickName.setText(nickname);
                        }
                        boolean groupQuit = conversation.getmRecipientInfo().isQuitedGroup();
                        // For a group already left, the member grid and quit button are hidden and
                        // no contact listener is attached.
                        if (groupQuit) {
                            updateViewWhenGroupIsQuit();
                        } else {
                            setTopSwitch.setChecked(conversation.isTopConversation());
                            RecipientCache.getInstance().addContactChangeListener(this);
                            // A member list passed by the caller is used as given, with its first
                            // entry taken as chairman until doShowGridView reorders it. Otherwise
                            // showGridView starts a fetch.
                            ArrayList<ContactInfo> contactInfos = mIntent.getParcelableArrayListExtra("contactlist");
                            if (contactInfos != null && contactInfos.size() > 0) {
                                contactInfos.get(0).setGroupChairMan(true);
                                contactList = contactInfos;
                            }
                            showGridView(false);
                        }
                        // isSilent is assigned before setChecked, so the listener sees no change
                        // and does not resend the silence request. It still stores the
                        // per-recipient notify setting.
                        isSilent = MsgUtil.isGroupSilent(contributionId);
                        receiveSwitch.setChecked(isSilent);
                    }
                } else {
                    // Non-group conversation: there is no group picture, and the member comes from
                    // the single address in the intent.
                    rlImageGroup.setVisibility(View.GONE);
                    setTopSwitch.setChecked(conversation.isTopConversation());
                    RecipientCache.getInstance().addContactChangeListener(this);

                    receiveSwitch.setChecked(MsgUtil.isRecipientNotifyReceive(mIntent.getStringExtra(INTENT_KEY_ADDRESSES), 0));
                    showGridView(mIntent.getStringExtra(INTENT_KEY_ADDRESSES));
                    updateViewWhenMulti();
                    findViewById(R.id.rl_recipient_msg_notify).setVisibility(View.GONE);

                }
            }
        } else {
            // Address-only launch. Nothing is pinned, and the pin listener does nothing without a
            // conversation.
            setTopSwitch.setChecked(false);
            RecipientCache.getInstance().addContactChangeListener(this);

            receiveSwitch.setChecked(MsgUtil.isRecipientNotifyReceive(mIntent.getStringExtra(INTENT_KEY_ADDRESSES), 0));
            showGridView(mIntent.getStringExtra(INTENT_KEY_ADDRESSES));
            updateViewWhenMulti();
            findViewById(R.id.rl_recipient_msg_notify).setVisibility(View.GONE);
        }
    }

    /**
     * Only looks up views. The grid expands to full height, and the loading shade stays visible
     * until doShowGridView or the local-contact path hides it.
     */
    private void findViews() {
        mContactGridView = (ExpandableHeightGridView) findViewById(R.id.im_person_grid);
        mContactGridView.setExpanded(true);
        mgridShadow = findViewById(R.id.im_person_grid_shadow);
        setTopSwitch = (Switch) findViewById(R.id.switch_group_chat_detail_mark_top_group);
        rlNum = (RelativeLayout) findViewById(R.id.rl_group_member);
        receiveSwitch = (Switch) findViewById(R.id.switch_new_msg_notify_receive);
        tvGroupChatName = (TextView) findViewById(R.id.tv_group_chat_name);
        tvNickName = (TextView) findViewById(R.id.tv_group_nick_name);

        ivImageGroup = (RoundImageView) findViewById(R.id.iv_group_chat_img);
        rlImageGroup = (RelativeLayout) findViewById(R.id.rl_group_chat_img);
        rlModifyGroupName = (RelativeLayout) findViewById(R.id.rl_group_chat_name);
        rlModifyMineName = (RelativeLayout) findViewById(R.id.rl_group_modify_name);
        rlModifyPower = (RelativeLayout) findViewById(R.id.rl_group_roomowner_transfer);
        mgridShadow.setVisibility(View.VISIBLE);
    }

    private GroupBean groupBean;

    private void setOnClickEvents() {
        setTopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves pinning through MessageService and mirrors it on the in-memory
                // conversation, so later reads agree without a reload.
                if (conversation != null) {
                    MessageService.getService().markConversationAsTop(conversation.getId(), isChecked);
                    conversation.setTopConversation(isChecked);
                }
            }
        });
        receiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The silence change goes to the server only for a group, and only when it differs
                // from isSilent. This suppresses the echo from onCreate's setChecked.
                if (conversation != null && conversation.getType() == 1
                        && contributionId != null && isChecked != isSilent) {//屏蔽/取消屏蔽群消息
                    MsgUtil.setGroupSilent(isChecked, contributionId);
                    isSilent = isChecked;
                    silentGroup(contributionId, isChecked);
                }
                // The per-recipient notify setting is stored on every toggle. It is keyed by the
                // conversation address when a conversation id was passed, otherwise by the
                // intent's address.
                if (mIntent.getIntExtra("conversation", -1) != -1) {
                    MessageService.getService()
                            .updateRecipientNotifyReceive(
                                    conversation.getmRecipientInfo().getAddress(), isChecked);
                } else {
                    MessageService.getService().updateRecipientNotifyReceive(
                            mIntent.getStringExtra(INTENT_KEY_ADDRESSES), isChecked);
                }
            }
        });
        rlModifyGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Managed dialog: it is built once in onCreateDialog and reused by later calls.
                showDialog(DIALOG_ID_RENAME_SUBJECT);
            }
        });

        rlImageGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChoseImagedialog();
            }
        });

        rlModifyMineName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyMineName();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's resume to UEProbAgent, paired with the pause report below.
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (modifyDialog != null && modifyDialog.isShowing()) {
            modifyDialog.dismiss();
        }
        RecipientCache.getInstance().removeContactChangeListener(this);
        super.onDestroy();
        hideDialog(choseImageDialog);
    }

    /**
     * Sends the silence change from a new thread. Its success and error callbacks are empty, so
     * the local setting saved by the switch is not touched by the server's answer.
     */
    private void silentGroup(final String contributionId, final boolean isChecked) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageService.getService().slientGroup(contributionId, isChecked, new MessageService.OnGroupListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });

            }
        }).start();
    }

    /**
     * Fills the grid for a single address. A local contact found by IM account is shown at once
     * through a new adapter. Otherwise GetTeleInfoTask queries the contact server on the serial
     * executor. Its callback either adds one entry built from the first returned id plus the
     * static name and picture, or replaces the list with the returned contacts, and then redraws
     * through doShowGridView.
     */
    private void showGridView(String phoneNum) {
        // Starts from empty so a repeated call does not keep the previous member.
        contactList.clear();
        if (!TextUtils.isEmpty(phoneNum)) {
            ContactInfo contact = ContactsUtil.getInstance(this).getContactByImacct(phoneNum);
            if (contact != null) {
                contactList.add(contact);
            }
            // The formatted number is used only for the server lookup; the local lookup uses the
            // raw address.
            String formattedNum = MsgUtil.formatPhoneNum(phoneNum);

            if (contactList.size() == 0) {

                GetTeleInfoTask mGetContactInfoTask = new GetTeleInfoTask(formattedNum,
                        new GetTeleInfoTask.TeleInfoCallBack() {
                            @Override
                            public void getIdList(List<Long> list) {
                                ContactInfo info = new ContactInfo();
                                info.imag = friendImg;
                                info.name = friendName;
                                info.tele = "" +list.get(0);
                                contactList.add(info);
                                doShowGridView();
                            }

                            @Override
                            public void getTeleInfo(ArrayList<ContactInfo> list) {
                                if (list != null && list.size() > 0) {
                                    contactList = list;
                                    doShowGridView();
                                }
                            }
                        });
                mGetContactInfoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, ContactsUtil.CONTACT_CONTACT_SERVER + formattedNum);

            } else {
                mgridShadow.setVisibility(View.GONE);

                mContactGridViewAdapter = new SimpleContactGridViewAdapter(this, R.layout.public_simple_contact_grid_item, contactList);
                mContactGridView.setAdapter(mContactGridViewAdapter);
            }
        }
    }

    /**
     * Needs a conversation, because its id is read first to ask MessageService to check members
     * and to read the cached member array.
     */
    private void showGridView(boolean isShowMinus) {
        //刷新群成员列表，本地还没有成员时到后台查询群成员
        MessageService.getService().checkMembers(conversation.getId());
        String[] phoneArray = MessageService.mMembersMap.get(conversation.getId());
        ArrayList<String> teles = new ArrayList<String>();
        if (phoneArray != null) {
            if (conversation != null) {
                groupChairManNumber = MessageService.getService().getGroupChairManNumber(
                        conversation.getmRecipientInfo().getAddress());
                if (groupChairManNumber != null) {
                    teles.add(MsgUtil.formatPhoneNum(groupChairManNumber));
                }
            }
            for (String phoneNum : phoneArray) {
                if (groupChairManNumber != null) {
                    if (!phoneNum.contains(groupChairManNumber)) {
                        teles.add(MsgUtil.formatPhoneNum(phoneNum));
                    }
                } else {
                    teles.add(MsgUtil.formatPhoneNum(phoneNum));
                }
            }
        }
        // An empty list starts the background fetch in getContactAndShow. A filled list is
        // deduped, reordered and redrawn at once.
        if (contactList.size() == 0) {
            getContactAndShow();
        } else {
            doShowGridView();
        }
    }

    /**
     * Friend mode parses tele as a long, so tele must hold only digits. Otherwise
     * ContactsDetailActivity receives tele as contactId with request_type 2.
     */
    public void showContactDetail(ContactInfo contactInfo) {
        if (contactInfo == null) {
            Toast.makeText(getApplicationContext(), "该联系人不存在", Toast.LENGTH_LONG).show();
        } else {
            if (isXiaoyiFriend) {
                Intent intent = new Intent(mContext, XiaoyiFriendDetailActivity.class);
                intent.putExtra("id", Long.valueOf(contactInfo.tele));
                intent.putExtra("type", "friend");
                startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("request_type", 2);
                bundle.putString("contactId", contactInfo.tele);
                Intent intent = new Intent(this, ContactsDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the contact selector for this group with the current members' numbers preselected,
     * then finishes this screen.
     */
    public void onAppendToChat(View v) {
        ArrayList<String> list = new ArrayList<String>();
        Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
        intent.putExtra("key_request_from", 101);
        intent.putExtra("contribution_id", conversation.getmRecipientInfo().getAddress());
        for(int i=0;i<contactList.size();i++){
            list.add(contactList.get(i).tele);
        }
        intent.putExtra("key_selected_uid_list",list);
        startActivity(intent);
        finish();
    }

    /**
     * Relies on doShowGridView having put the chairman at index 0, which is sent as host. The
     * screen finishes after the removal list starts.
     */
    public void onClearToChat(View v) {
        Intent intent = new Intent(this, GroupKickContactListActivity.class);
        intent.putExtra("key_groupchat_host", contactList.get(0));
        intent.putExtra("key_groupchat_contact_list", contactList);
        intent.putExtra("contribution_id", conversation
                .getmRecipientInfo().getAddress());
        intent.putExtra("conversationId", conversation.getId());
        startActivity(intent);
        finish();
    }

    /**
     * Deletion happens only after confirmation. With no conversation, confirming just reports that
     * there is nothing to clear.
     */
    public void onClearChatRecords(View v) {
        View.OnClickListener okEvent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (conversation != null) {
                    MessageService.getService().deleteAllMessagesInConversation(conversation.getId());
                    Toast.makeText(GroupChatDetailActivity.this, R.string.clear_chat_records_done, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupChatDetailActivity.this, R.string.no_more_chat_records, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Dialog dlg = DialogFactory.getConfirmDialog(this, R.string.dialog_title_default,
                R.string.dialog_clear_message_prompt_content, R.string.btn_subject_cancel,
                R.string.btn_subject_confirm, null, okEvent);
        dlg.show();


    }

    /**
     * Returns RESULT_CANCELED with the current title, which onRenameSubject updates after a
     * successful rename.
     */
    public void doBack(View v) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        intent.putExtra(INTENT_KEY_TITLE, title);
        finish();
    }

    @Override
    public void onContactChanged() {
        if (conversation != null) {
            showGridView(false);
        }
    }

    public void onTransfer(View view) {
        // Opens the member list in transfer mode (type 1) for this room. The chosen owner comes
        // back under request code DIALOG_ID_QUIT_PROGRESS in a tele extra.
        Intent intent = new Intent(this, GroupChatContactListActivity.class);
        if (groupChairManNumber != null) {
            intent.putExtra("key_groupchat_host", contactList.get(0));
        }
        intent.putExtra("key_groupchat_contact_list", contactList);
        intent.putExtra("type", 1);
        intent.putExtra("roomId", contributionId);
        startActivityForResult(intent, DIALOG_ID_QUIT_PROGRESS);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog mLoadingDialog;
        if (id == DIALOG_ID_QUIT_PROGRESS) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this,
                    getString(R.string.dialog_title_quit_group_progress), false, null);
        } else if (id == DIALOG_ID_RENAME_SUBJECT) {
            mLoadingDialog = new Dialog(this, R.style.Theme_CustomDialog);
            final View dialogview = LayoutInflater.from(this).inflate(
                    R.layout.dialog_message_input_group_subject, null);
            ((TextView) dialogview.findViewById(R.id.ani_img))
                    .setText(R.string.dialog_group_rename_aniImg);
            mLoadingDialog.setContentView(dialogview);
            final EditText etSubjectView = (EditText) dialogview.findViewById(R.id.et_subject);
            etSubjectView.setText(MessageService.getService().getGroupSubject(
                    conversation.getmRecipientInfo().getAddress()));
            etSubjectView.setSelection(etSubjectView.getText().length());

            // Overrides the standard length check entirely. The StringUtils.getCharacterNum counts
            // of the existing text plus the insertion must not exceed 60. Example: existing 58
            // plus inserted 4 gives 62, so the insertion is dropped and a toast shown; 58 plus 2
            // gives 60, so it is kept.
            InputFilter[] filters = {new InputFilter.LengthFilter(60) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                           int dstart, int dend) {
                    int destLen = StringUtils.getCharacterNum(dest.toString());
                    int sourceLen = StringUtils.getCharacterNum(source.toString());
                    if (destLen + sourceLen > 60) {
                        Toast.makeText(GroupChatDetailActivity.this, "群名称最多输入30个字！", Toast.LENGTH_SHORT).show();
                        source = "";
                    }
                    return source;
                }
            }};

            etSubjectView.setFilters(filters);

            // Focuses the field and requests the keyboard while the dialog is built.
            etSubjectView.requestFocus();
            InputMethodManager imm = (InputMethodManager) etSubjectView.getContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(etSubjectView, 0);

            Button okButton = (Button) dialogview.findViewById(R.id.dialog_ok_btn);
            final Dialog mLoadingDialog1 = mLoadingDialog;
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String subject = etSubjectView.getEditableText().toString();
                    // A blank or whitespace-only name is refused, and the dialog stays open.
                    if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())) {
                        Toast.makeText(GroupChatDetailActivity.this, R.string.toast_can_use_empty_subject, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mLoadingDialog1.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dialogview.getWindowToken(), 0);
                    if (conversation != null) {
                        String contributionId = conversation.getmRecipientInfo().getAddress();
                        subject = etSubjectView.getText().toString();
                        // The result arrives in onRenameSubject because this activity is passed as
                        // the listener.
                        MessageService.getService().renameSubject(contributionId,
                                StringUtils.removeAppKey(ProfileDO.getInstance().getImacct()),
                                subject, GroupChatDetailActivity.this);
                    }
                }
            });
            Button cancelButton = (Button) dialogview.findViewById(R.id.dialog_cancel_btn);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingDialog1.dismiss();
                }
            });
            mLoadingDialog.setCancelable(true);
        } else if (id == DIALOG_GROUP_RENAME_PROGRESS) {
            mLoadingDialog = DialogFactory.getLoadingDialog(this,
                    getString(R.string.dialog_group_rename_progress), false, null);
        } else if (DIALOG_KICK_MEMBER == id) {
            // The confirm handler reads tele when tapped, not when the dialog is built. The reused
            // dialog therefore targets the member most recently chosen in showContact. The outcome
            // arrives in onKickGroup.
            mLoadingDialog = DialogFactory.getConfirmDialog(this, "确认提示", "确定将成员移出群", "取消", "确认",
                    null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MessageService.getService().kickGroup(contributionId, tele, GroupChatDetailActivity.this);
                        }
                    });
        } else {
            mLoadingDialog = super.onCreateDialog(id);
        }
        return mLoadingDialog;
    }

    /**
     * The progress dialog is shown before either path because onGroupQuit always dismisses it, and
     * dismissDialog needs a dialog created through showDialog. Without network, the failure path
     * runs at once with no server call.
     */
    public void onQuitGroup(View view) {
        if (conversation != null) {
            View.OnClickListener okEvent = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(DIALOG_ID_QUIT_PROGRESS);
                    if (NetworkUtil.isNetworkAvailable(GroupChatDetailActivity.this)) {
                        MessageService.getService().quitGroup(
                                conversation.getmRecipientInfo().getAddress(),
                                GroupChatDetailActivity.this);
                    } else {
                        onGroupQuit(false);
                    }
                }
            };
            Dialog dlg = DialogFactory.getConfirmDialog(this, R.string.dialog_title_default,
                    R.string.dialog_quit_group_prompt_content, R.string.btn_subject_cancel,
                    R.string.btn_subject_confirm, null, okEvent);
            dlg.show();
        }
    }

    /**
     * Opens an edit dialog prefilled with the current nickname. Blank input, or input with a
     * space, carriage return, newline or tab, is refused and the dialog stays open. doRenameNick
     * sends the name after the uid and one space, so the accepted name adds no further spaces.
     */
    private void modifyMineName() {
        modifyDialog = DialogFactory.getEditDialog(
                GroupChatDetailActivity.this, null,
                "请输入新的昵称：",
                20, nickname, null, null, null,
                null, new DialogFactory.DialogCallback() {
                    @Override
                    public void onCallback(String result) {
                        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(result.trim())) {
                            Toast.makeText(GroupChatDetailActivity.this, R.string.toast_can_use_empty_subject, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (result.contains(" ") || result.contains("\r") || result.contains("\n") || result.contains("\t")) {
                            Toast.makeText(GroupChatDetailActivity.this, "昵称中含有非法字符", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The dialog closes as soon as the request starts; doRenameNick reports
                        // success or failure by toast.
                        doRenameNick(result);
                        modifyDialog.dismiss();
                    }
                });
        modifyDialog.show();
    }

    /**
     * Posts roomname, username and nickname as JSON to the openfire nicknamemodify action at the
     * EAS address. The nickname value is the uid, one space, then the new name; uid 1001 and name
     * Li give "1001 Li". The label, the user's grid entry and the nickname field change only on
     * success.
     */
    private void doRenameNick(final String modifyName) {
        NickNameMotifyTask task = new NickNameMotifyTask(new NickNameMotifyTask.NickNameMotifyParser() {
            @Override
            public void onFinish() {
                tvNickName.setText(modifyName);
                doUpdateContact(modifyName);
                nickname = modifyName;
                Toast.makeText(GroupChatDetailActivity.this, "修改群昵称成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail() {

                Toast.makeText(GroupChatDetailActivity.this, "修改群昵称失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
        String url = XMPPLoginConfig.getInstance().getEasAddress() + "openfire/plugins?action=nicknamemodify";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("roomname", StringUtils.getStringWithAppKey(contributionId));

            String imacct = StringUtils
                    .getStringWithAppKey(ProfileDO.getInstance().getImacct());
            jsonObject.put("username", imacct);
            String name = ProfileDO.getInstance().getUid() + " " + modifyName;
            jsonObject.put("nickname", name);
            task.addJsonEntity(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(GroupChatDetailActivity.this, "修改群昵称失败，请重试", Toast.LENGTH_SHORT).show();
        }
        task.execute(url);
    }

    /**
     * Finds the signed-in user's entry by tele equal to the profile uid, renames only the first
     * match, and redraws the grid.
     */
    private void doUpdateContact(String nickname) {
        for (ContactInfo contactInfo : contactList) {
            if (contactInfo.tele.equals(ProfileDO.getInstance().getUid())) {
                contactInfo.name = nickname;
                break;
            }
        }

        doShowGridView();
    }

    private void doUpdateGroupImage(String imgUrl) {

    }

    @Override
    public void onGroupQuit(final boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Toast.makeText(GroupChatDetailActivity.this,
                            R.string.toast_quit_group_success, Toast.LENGTH_LONG).show();
                    RecipientCache.getInstance().refreshGroupRecipient();
                    RCSApp.getInstance()
                            .getContentResolver()
                            .delete(RcsContract.Conversation.CONTENT_URI,
                                    "_id = '" + conversation.getId() + "'", null);
                    MessageService.mMembersMap.remove(conversation.getId());
                    MessageService.getService().deleteAllMessagesInConversation(conversation.getId());
                    MessageService.getService().deleteConversation(conversation.getId(),
                            conversation.getType());

                    Intent intent = new Intent();
                    intent.setClass(GroupChatDetailActivity.this, MainTabActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(GroupChatDetailActivity.this,
                            R.string.toast_quit_group_failed, Toast.LENGTH_LONG).show();
                }
                dismissDialog(DIALOG_ID_QUIT_PROGRESS);
            }
        });
    }

    @Override
    public void onKickGroup(final MessageService.GroupInfo qInfo, final boolean result) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (result) {
                    // Nothing is written or announced when the conversation has no cached member
                    // array.
                    if (MessageService.mMembersMap.containsKey(conversation.getId())) {
                        String[] members = MessageService.mMembersMap.get(conversation.getId());
                        ArrayList<String> TempList = new ArrayList<String>();
                        for (String member : members) {
                            if (!member.equals(qInfo.mTele.split("@")[0])) {
                                TempList.add(member);
                            }
                        }

                        String[] newMembers = new String[TempList.size()];
                        TempList.toArray(newMembers);
                        MessageService.mMembersMap.put(conversation.getId(), newMembers);

                        StringBuilder sb = new StringBuilder();
                        for (String addr : newMembers) {
                            sb.append(addr).append(";");
                        }
                        ContentValues values = new ContentValues();
                        values.put("_members", sb.substring(0, sb.length() - 1));
                        getContentResolver().update(RcsContract.Group.CONTENT_URI, values,
                                "_contribution_id = ?", new String[]{qInfo.mContributionId});

                        Toast.makeText(GroupChatDetailActivity.this, "移除成功", Toast.LENGTH_SHORT)
                                .show();
                        ContentValues values1 = new ContentValues();
                        values1.put("_content_type", 5);
                        values1.put("_packet_id", "");
                        // name was stored when the member's cell was tapped, so the notice names
                        // that member.
                        values1.put("_content", "你将" + name + "移出了群聊");
                        values1.put("_conversation_id", conversation.getId());
                        values1.put("_read", 0);
                        values1.put("_send_recv", 1);
                        values1.put("_address", "");
                        values1.put("_status", 5);
                        values1.put("_time", System.currentTimeMillis());
                        getContentResolver().insert(RcsContract.Message.CONTENT_URI, values1);
                    }

                } else {
                    Toast.makeText(GroupChatDetailActivity.this, "移除不成功", Toast.LENGTH_SHORT).show();
                }
                showGridView(true);
            }
        });

    }

    @Override
    public void onRenameSubject(final MessageService.GroupInfo qInfo, final boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    tvGroupChatName.setText(qInfo.mGroupName);
                    ConversationListActivity.mGroupMap.put(qInfo.mContributionId, qInfo.mGroupName);
                    ContentValues values = new ContentValues();
                    values.put("_content_type", 5);
                    values.put("_content",
                            (ProfileDO.getInstance().getName() + "修改群名称为:" + qInfo.mGroupName));
                    values.put("_conversation_id", conversation.getId());
                    values.put("_read", 0);
                    values.put("_send_recv", 0);
                    values.put("_address", qInfo.mContributionId);
                    values.put("_status", 2);
                    values.put("_time", MsgUtil.getCurrentTime());

                    RCSApp.getInstance().getContentResolver()
                            .insert(RcsContract.Message.CONTENT_URI, values);
                    title = qInfo.mGroupName;
                } else {
                    Toast.makeText(GroupChatDetailActivity.this, "修改群主题失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    private void updateViewWhenGroupIsQuit() {
        // Used for a group already left: members cannot be viewed and the group cannot be quit
        // again.
        findViewById(R.id.rl_group_member_view).setVisibility(View.GONE);
        findViewById(R.id.group_chat_quit_group).setVisibility(View.GONE);
    }

    private void updateViewWhenMulti() {
        // Layout for non-group and address-only screens. Both callers in onCreate hide the notify
        // row again right after this call.
        findViewById(R.id.rl_recipient_msg_notify).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_group_chat_name).setVisibility(View.GONE);
        findViewById(R.id.rl_group_modify_name).setVisibility(View.GONE);
        findViewById(R.id.group_chat_quit_group).setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends the screen exactly as doBack does and returns the current title. Other
        // keys get the default handling.
        boolean consumed;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            intent.putExtra(INTENT_KEY_TITLE, title);
            finish();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Draws member cells followed by action cells. getCount decides how many cells exist, and
     * getView picks by position whether a cell is a member or a button.
     */
    class SimpleContactGridViewAdapter extends ArrayAdapter<ContactInfo> {
        private ImageView imageMinus;
        private TextView text;
        private ImageView ivAdmin;

        public SimpleContactGridViewAdapter(Context context, int textViewResourceId,
                                            List<ContactInfo> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public int getCount() {
            // Also refreshes isGroup and isAdmin, which getView reads. Admin means the chairman
            // number contains the user's uid and there is more than one member. A group admin with
            // fewer than 7 members gets add and remove cells (size+2); other groups under 8 get
            // one cell (size+1); larger groups are capped at 8. Example: an admin with 5 members
            // gets 7 cells: 0–4 members, 5 add, 6 remove.
            if (conversation != null) {
                if (isXiaoyiFriend) {
                    return contactList.size();
                }
                isGroup = conversation.getType() == 1;
                isAdmin = groupChairManNumber != null
                        && groupChairManNumber.contains(ProfileDO.getInstance().getUid())
                        && contactList.size() > 1;
                if (isGroup) {
                    if (isAdmin && contactList.size() < 7) {
                        return contactList.size() + 2;
                    } else if (contactList.size() < 8) {
                        return contactList.size() + 1;
                    } else {
                        // Cap case: a non-admin group of 10 gets 8 cells, the last being an add
                        // button, so only members 0 to 6 are drawn.
                        return 8;
                    }
                }
            }

            // Non-group and conversation-less screens add one create-group cell after the members.
            return contactList.size() + 1;
        }

        private boolean isGroup;
        private boolean isAdmin;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.public_simple_contact_grid_item, null);
            ImageView image = (ImageView) convertView.findViewById(R.id.img_photo);
            text = (TextView) convertView.findViewById(R.id.txt_name);
            imageMinus = (ImageView) convertView.findViewById(R.id.img_minus);
            ivAdmin = (ImageView) convertView.findViewById(R.id.iv_admin);
            if (isXiaoyiFriend) {
                showContact(position, image);
            } else if (position == getCount() - 1) {
                if (isGroup) {
                    if (isAdmin) {
                        addButton(image, "删除", R.drawable.address_btn_subtract, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClearToChat(v);
                            }
                        });
                    } else {
                        addButton(image, "添加", R.drawable.address_btn_plus, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onAppendToChat(v);
                            }
                        });
                    }
                } else {
                    // Offers to create a group from the current members. Their numbers, plus "tele
                    // name" strings, go to the selector under request code 97.
                    addButton(image, "创建群聊", R.drawable.address_btn_plus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> list = new ArrayList<String>();
                            ArrayList<String> dolist = new ArrayList<String>();
                            Intent intent = new Intent(GroupChatDetailActivity.this, SelectContactTreeNewActivity.class);
                            intent.putExtra("key_request_from", 101);
                            for (int i = 0; i < contactList.size(); i++) {
                                dolist.add(contactList.get(i).tele + " " + contactList.get(i).name);
                                list.add(contactList.get(i).tele);
                            }
                            intent.putExtra("key_selected_uid_list", list);

                            intent.putStringArrayListExtra("contactInfo", dolist);
                            startActivityForResult(intent, 97);
                        }
                    });
                }

            } else if (position == getCount() - 2) {
                // Second-to-last cell: the add button for an admin, whose remove button is last;
                // otherwise an ordinary member.
                if (isAdmin) {
                    addButton(image, "添加", R.drawable.address_btn_plus, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onAppendToChat(v);
                        }
                    });
                } else {
                    showContact(position, image);
                }
            } else {
                showContact(position, image);
            }
            return convertView;
        }

        private void showContact(int position, ImageView image) {
            // The item comes from the adapter's own list, which is the list given at construction.
            // In remove mode a tap stores the member in tele and name and opens the kick confirm,
            // but only for a group; otherwise it opens the member's details. The chairman badge is
            // set only when a conversation exists.
            final ContactInfo contact = getItem(position);
            text.setText(contact.name);
            contact.showAvatar(image, getContext());
            image.setTag(contact.name);

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (contact.getShowMinus()) {
                        tele = contact.tele;
                        name = contact.name;
                        if (contributionId != null) {
                            showDialog(DIALOG_KICK_MEMBER);
                        }
                    } else {
                        showContactDetail(contact);
                    }
                }
            });

            imageMinus.setVisibility(contact.getShowMinus() ? View.VISIBLE : View.GONE);
            if (conversation != null) {
                ivAdmin.setVisibility(contact.isGroupChairMan() ? View.VISIBLE : View.GONE);
            }

        }

        private void addButton(ImageView image, String butName, int drawable, View.OnClickListener clickListener) {
            // Turns the avatar image into a labelled action button with the given drawable as its
            // background.
            image.setClickable(true);
            image.setOnClickListener(clickListener);
            text.setText(butName);
            image.setBackgroundResource(drawable);
        }
    }

    //	图片头像设置
    private void showChoseImagedialog() {
        // Offers album (position 0) or camera (position 1). Each choice starts its activity and
        // then closes this dialog.
        choseImageDialog = DialogFactory.getListDialog(
                GroupChatDetailActivity.this,
                getResources().getString(R.string.getphoto), new String[]{
                        "从相册选取", "拍照"}, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        getImage();
                        hideDialog(choseImageDialog);
                        break;
                    case 1:
                        getImageFromCamera();
                        hideDialog(choseImageDialog);
                        break;
                    default:
                        break;
                }
            }
        });
        choseImageDialog.show();
    }

    private void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void getImage() {
        // Uses the mail photo picker with from=2. Only the first path in its result list is passed
        // on to ProfileCaptureActivity.
        Intent intent = new Intent(GroupChatDetailActivity.this, MailAttachmentChoosePhotoActivity.class);
        intent.putExtra("from", 2);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    protected void getImageFromCamera() {
        // Needs mounted external storage. The camera writes to the fixed file avstar000.jpg under
        // RCSApp.MTC_DATA_PATH through the "output" extra (MediaStore.EXTRA_OUTPUT), and
        // onActivityResult reads the same path back.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            File imageFile = new File(RCSApp.MTC_DATA_PATH + "/"
                    + "avstar000.jpg");
            Uri imageUri = Uri.fromFile(imageFile);
            getImageByCamera.putExtra("orientation", 0);
            getImageByCamera.putExtra("output", imageUri);
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);

        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. The picture flow chains picker or camera, then
        // ProfileCaptureActivity, then upload; super runs for every result.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(mContext, ProfileCaptureActivity.class);
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    intent.putExtra("file", data.getStringArrayListExtra("path_list").get(0));
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
                    break;
                case REQUEST_CODE_CAPTURE_CAMEIA:
                    String tmp = RCSApp.MTC_DATA_PATH + "/avstar000.jpg";
                    intent.putExtra("file", tmp);
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
                    break;
                case REQUEST_CODE_CAPTURE_PIC:
                    // The processed image path arrives under bitmap. Files above MAX_AVSTA_SIZE
                    // stop here with a toast.
                    String picPath = data.getStringExtra("bitmap");
                    File picFile = new File(picPath);
                    if (picFile.length() > MAX_AVSTA_SIZE) {
                        ToastUtil.showMessage(RCSApp.getInstance(), "亲，上传图片不可超过5M哦");
                        return;
                    }
                    String s = RCSApp.MTC_DATA_PATH + "/" + "eqiGroupImg.jpg";
                    // This dialog cannot be cancelled and stays up until modifyGroupImage reaches
                    // one of its outcomes.
                    uploadingDialog = DialogFactory.getLoadingDialog(this,
                            getString(R.string.hint_uploading_avst), false, null);
                    uploadingDialog.setCanceledOnTouchOutside(false);
                    uploadingDialog.setCancelable(false);
                    uploadingDialog.show();
                    // The upload target comes from the npafs_address preference.
                    String url = RCSSharedPreferences.getString("npafs_address", "");
                    modifyGroupImage(picFile, url);
                    break;
                case DIALOG_ID_QUIT_PROGRESS:
                    // Owner-transfer result. The returned tele becomes the chairman number, the
                    // transfer row stays visible only if it still contains the user's uid, and the
                    // grid is reordered so the new owner is first.
                    groupChairManNumber = data.getStringExtra("tele");
                    if (groupChairManNumber.contains(ProfileDO.getInstance().getUid())) {
                        rlModifyPower.setVisibility(View.VISIBLE);
                    } else {
                        rlModifyPower.setVisibility(View.GONE);
                    }
                    doShowGridView();
                    Toast.makeText(this, "群主转让成功", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Dialog uploadingDialog;

    /**
     * Works in two steps. UploadFileTask sends the file, and its ImageBean result feeds
     * MessageAndEasTask, which posts this room's small link to the roompicturemodify server
     * action. On success the real link is displayed and stored through MsgUtil.updateGroupPic. The
     * uploading dialog is dismissed on success and on failure of either step.
     */
    private void modifyGroupImage(File file, String url) {

        UploadFileTask task = new UploadFileTask(new UploadFileTask.UploadFileListenr() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFinish(Object result) {
                // A null result means the upload failed, and the server action is not called.
                if (result != null) {
                    final String url = ((ImageBean) result).getReal_link();
                    MessageAndEasTask task = new MessageAndEasTask(
                            new MessageAndEasTask.CommonParser() {
                                @Override
                                public void onFinish() {
                                    ToastUtil.showMessage(mContext, "更新群头像成功");
                                    ImageLoaderHelper.showGroupImage(ivImageGroup, url);
                                    MsgUtil.updateGroupPic(contributionId, url);
                                    if (uploadingDialog != null
                                            && uploadingDialog.isShowing()) {
                                        uploadingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFail() {
                                    ToastUtil.showMessage(mContext, "更新群头像失败");
                                    if (uploadingDialog != null
                                            && uploadingDialog.isShowing()) {
                                        uploadingDialog.dismiss();
                                    }
                                }
                            },
                            1,
                            contributionId,
                            ((ImageBean) result).getSmall_link());
                    task.execute(MsgUrlUtil
                            .getMessageServer("roompicturemodify"));

                } else {
                    ToastUtil.showMessage(mContext, R.string.group_upload_picture_failed);
                    if (uploadingDialog != null && uploadingDialog.isShowing()) {
                        uploadingDialog.dismiss();
                    }
                }
            }

        }, file, 1);
        task.execute(url);

    }

}
