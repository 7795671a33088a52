package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupDetailActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.featherLetter.activity.FeatherLetterActivity;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.GroupBean;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.message.task.GetMucNumTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

public class MessageActivity extends Activity implements XListView.IXListViewListener {

    private final static MyLogger logger = MyLogger.getLogger(MessageActivity.class.getSimpleName());

    private XListView mListView;
    private TextView mTitleView;
    private View rl_bottom;
    private View rl_more_bottom;
    private MessageAdapter mAdapter;
    private MessageQueryHandler mQueryHandler;
    private MyEditText mEditText;

    private Conversation mConversation;
    private String mCurrentRecipient;
    private String[] mAddresses = null;
    private int conversationId;
    /**
     * Page size for both the first query and each pull-to-refresh step.
     */
    private int numberSize = 20; // 一次最多加载20条消息
    private int startIndex;
    private int endPosition;
    private int totleCount;
    private boolean isLoading = false;

    private boolean mHasDraft = false;
    private boolean showSelectCheck = false;
    private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
    public String title = "";

    /**
     * Static, so the selected messages are shared by every instance of this activity. That is why
     * it is cleared whenever selection mode ends.
     */
    private static ConcurrentHashMap<Integer, RcsMessage> mRcsMap = new ConcurrentHashMap<Integer, RcsMessage>();

    private HashMap<String, String> remindHash = new HashMap<String, String>();

    public void doBack(View v) {
        // Same as the first Back-key branch: leaving multi-select mode must also drop the
        // selection, or stale checks would reappear.
        if (findViewById(R.id.rl_more_bottom).getVisibility() == View.VISIBLE) {
            rl_more_bottom.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
            showSelectCheck = false;
            // 清除选择的消息
            mRcsMap.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            onMessageActivityFinish();
            finish();
        }
    }

    public void doCall(View v) {
        // Only the part before the first "_" is dialled, with "+86" removed. For example,
        // "+8612345_x" dials "12345".
        String phoneNum = mCurrentRecipient.split("_")[0].replace("+86", "");
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }
    }

    public void showGroupDetail(View v) {
        hideSoftInput();
        if (mConversation != null) {
            // Only conversations of type 1 load a member list here.
            if (mConversation.getType() == 1) {
                showWaitingDialog();
                // The member list is fetched off the main thread. The result is reported to
                // handler as 1 when members were found, and 0 when the list is empty or the fetch
                // throws.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mCurrentRecipient)) {
                            try {
                                contactList = MsgUtil.getMemberListWithOwner(mCurrentRecipient);
                                if (contactList != null && contactList.size() > 0) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                MyLogger.getLogger("getContactAndShow").d(e.toString());
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    public void showContactsDetail(View v) {
        hideSoftInput();

        if (mConversation != null) {
            int type = mConversation.getType();
            if (type == 0) {
                GroupChatDetailActivity.showDetail(this, mConversation, mCurrentRecipient, title);
            } else if (type == 1) {
                GroupBean bean = MsgUtil.getGroupBeanById(mCurrentRecipient);
                // Groups whose bean type is 1 open the interest-group detail screen with src 2.
                // All other type 1 groups use the group chat detail.
                if (bean != null && bean.getType() == 1) {
                    Intent intent = new Intent(this, InterestsGroupDetailActivity.class);
                    InterestsGroupBean igb = new InterestsGroupBean();
                    igb.setDesc(bean.getDesc());
                    igb.setName(bean.getSubject());
                    igb.setUrl(bean.getImgUrl());
                    igb.setJid(bean.getJid());
                    intent.putExtra("group", igb);
                    intent.putExtra("src", 2);
                    intent.putExtra("conversation", mConversation.getId());
                    startActivity(intent);
                } else {
                    GroupChatDetailActivity.showDetail(this, mConversation, title, 103);
                }
            } else if (type == 2) {
                GroupChatDetailActivity.showDetail(this, mConversation, title, 103);
            }
        } else {
            // With no conversation row, details are shown only for a single recipient.
            if (mAddresses == null) {
                GroupChatDetailActivity.showDetail(this, mConversation, mCurrentRecipient, title);
            }
        }
    }

    private void onMessageActivityFinish() {
        String draftMessage = mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(draftMessage)) {
            if (mConversation != null) {
                // With mention entries, the draft keeps the untrimmed text. The entries are
                // flattened as "key value;" pairs, so {"a":"b","c":"d"} becomes "a b;c d;" in map
                // order.
                if (remindHash != null && remindHash.size() > 0) {
                    Iterator<Map.Entry<String, String>> iter = remindHash.entrySet().iterator();
                    StringBuilder sb = new StringBuilder();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        sb.append(key).append(" ").append(val).append(";");
                    }
                    MessageService.getService().saveDraftMessage(mConversation.getId(), mCurrentRecipient,
                            mEditText.getText().toString(), sb.toString());
                } else {
                    MessageService.getService().saveDraftMessage(mConversation.getId(), mCurrentRecipient, draftMessage);
                }
            } else {
                // Without a conversation row, the draft is saved against the recipient, with type
                // 0 for one address and type 2 when mAddresses is set.
                if (mAddresses == null) {
                    MessageService.getService().saveDraftMessage(mCurrentRecipient, null, draftMessage, 0);
                } else {
                    MessageService.getService().saveDraftMessage(mCurrentRecipient, mAddresses, draftMessage, 2);
                }
            }
        } else {
            // An empty box clears an old draft only if one was loaded and a conversation row
            // exists.
            if (mConversation != null && mHasDraft) {
                MessageService.getService().deleteDraftAfterOnActivityFinish(mConversation.getId());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            logger.d("Back key is pressed");

            View faceContainer = findViewById(R.id.ll_face_container);
            View btnContainer = findViewById(R.id.ll_btn_container);
            // Back closes one layer per press, in this order: multi-select bar, emoticon panel,
            // button panel. Each of these returns true so the press is consumed. Only when none is
            // open is the draft saved and the activity finished.
            if (findViewById(R.id.rl_more_bottom).getVisibility() == View.VISIBLE) {
                rl_more_bottom.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
                mTitleView.setText(title);
                showSelectCheck = false;
                // 清除选择的消息
                mRcsMap.clear();
                mAdapter.notifyDataSetChanged();
                return true;
            } else if (faceContainer.getVisibility() == View.VISIBLE) {
                // 如果表情布局打开,先关闭表情
                faceContainer.setVisibility(View.GONE);
                findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
                return true;
            } else if (btnContainer.getVisibility() == View.VISIBLE) {
                btnContainer.setVisibility(View.GONE);
                return true;
            } else {
                // The draft is saved before finish(). The event then still passes to super.
                onMessageActivityFinish();
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRefresh() {
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Pull-to-refresh is switched off only when the list already shows more rows than
        // totleCount and is scrolled to the top.
        if (mListView.getCount() > totleCount && mListView.getFirstVisiblePosition() == 0) {
            mListView.setPullRefreshEnable(false);
            mListView.stopRefresh();
        } else {
            // isLoading stops a second pull from queueing another query while one is pending.
            if (!isLoading) {
                isLoading = true;
                // Pages backwards by numberSize. For example, a startIndex of 45 becomes 25, then
                // 5. Once it is 20 or less, that remainder is kept in endPosition and loading
                // restarts from 0, so the last page is shorter.
                if (startIndex > numberSize) {
                    startIndex -= numberSize;
                } else {
                    endPosition = startIndex;
                    startIndex = 0;
                }
                // 延迟300ms再加载
                mQueryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryMessageList(mConversation.getId(), startIndex);
                        mListView.stopRefresh();
                    }
                }, 300);
            }
        }

    }

    @Override
    public void onLoadMore() {

    }

    private void loadVideoThumb(RcsMessage rcsMessage, ImageView imageView) {
        // 如果是自己发送的视频,在本地已经缓存了一张截屏图,直接用缓存的就好了
        if (rcsMessage.getSendOrRecv() == 0 && !TextUtils.isEmpty(rcsMessage.content)) {

            File imageFile = new File(rcsMessage.content + ".jpg");
            if (imageFile.exists()) {
                Uri imageUri = Uri.fromFile(imageFile);
                ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);
                return;
            }
        }

        ImageLoader.getInstance().displayImage(rcsMessage.getThumb_url(), imageView);
    }

    public static void showTeamGroup(Context context, String address, String name, boolean isFromFix) {
        Cursor conversationCursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns,
                "_type= 9", null, null);
        // Only the first row with _type 9 is used. Column 0 is read as the id and column 4 as the
        // message count, in the order of sRcsConversationColumns.
        if (conversationCursor != null && conversationCursor.moveToNext()) {
            int conversationId = conversationCursor.getInt(0);
            int messageCount = conversationCursor.getInt(4);

            // The welcome message is added only to an empty conversation, and only when isFromFix
            // is set.
            if (messageCount < 1) {
                insertWelcomeMessage(conversationId, isFromFix);
            }
            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("conversation", conversationId);
            intent.putExtra("title", "小移");
            // CLEAR_TOP brings an existing MessageActivity forward and removes the screens above
            // it, so no duplicate is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            conversationCursor.close();
        } else {
            if (conversationCursor != null) {
                conversationCursor.close();
            }

            ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            // The conversation is created with recipient -1 and a placeholder last message, so
            // later lookups by _type 9 find it.
            values.put("_recipient_id", -1);
            values.put("_type", 9);
            values.put("_date", MsgUtil.getCurrentTime());
            values.put("_msg_content_type", 0);
            values.put("_msg_content", "");
            values.put("_msg_status", -1);
            values.put("_msg_send_recv", -1);
            Uri result = contentResolver.insert(RcsContract.Conversation.CONTENT_URI, values);
            // The new id is taken from the second path segment of the returned Uri. For example,
            // ".../conversation/7" gives "7".
            String id = result.getPathSegments().get(1);
            int conversationId = Integer.parseInt(id);
            insertWelcomeMessage(conversationId, isFromFix);

            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("conversation", conversationId);
            intent.putExtra("title", "小移");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

    }

    private static void insertWelcomeMessage(int conversationId, boolean isFromFix) {
        if (isFromFix) {
            ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_content", "  Hi，你好，有什么需要我做的，直接告诉我吧。有好的建议或意见，也随时欢迎您提出。\n"
                + "  如需添加或修改通讯录信息，请把准确的姓名、手机号、OA邮箱、具体所在公司-部门-科室和职位信息告诉小移，" + "小移核实后会及时处理的。\n  小移祝您工作愉快~~");
            values.put("_content_type", 0);
            values.put("_conversation_id", conversationId);
            values.put("_read", 0);
            // Stored as an unread, received message from address "1". The FeedbackClick event is
            // logged only when it is inserted.
            values.put("_send_recv", 1);
            values.put("_address", "1");
            values.put("_status", 5);
            values.put("_time", MsgUtil.getCurrentTime());
            contentResolver.insert(RcsContract.Message.CONTENT_URI, values);
            UEProbAgent.onEvent(RCSApp.getInstance(), "FeedbackClick");
        }
    }

    public void onLetter(View view) {
        UEProbAgent.onEvent(this, "onLetterClick");

        Intent mIntent = new Intent(this, FeatherLetterActivity.class);
        if (mConversation == null) {
            mIntent.putExtra("recipient", mCurrentRecipient);
            mIntent.putExtra("conversation_type", 0);
            startActivityForResult(mIntent, 106);
        } else {
            // A group conversation first needs its member count from the server, so the letter
            // screen opens only from the task callback.
            if (mConversation.getType() == 1) {
                showWaitingDialog();
                GetMucNumTask mucNumTask = new GetMucNumTask(new GetMucNumTask.GetMucNumParser() {
                    @Override
                    public void onFinish(int count) {
                        hideWaitingDialog();
                        // Fewer than 2 members means the letter is refused with a tip dialog.
                        if (count < 2) {
                            Dialog dialog = DialogFactory.getTipDialog(MessageActivity.this, "提示", "群成员仅剩1人，鸡毛信暂不可用！", "确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                }
                            });
                            dialog.show();
                        } else {
                            // The count is stored before the activity opens.
                            FeatherLetterManager.getInstance(RCSApp.getInstance()).setMembersCount(mCurrentRecipient, count);
                            Intent mIntent = new Intent(RCSApp.getInstance(), FeatherLetterActivity.class);
                            mIntent.putExtra("recipient", mCurrentRecipient);
                            mIntent.putExtra("conversation_type", 1);
                            startActivityForResult(mIntent, 106);
                        }
                    }

                    @Override
                    public void onFail() {
                        hideWaitingDialog();
                        Toast.makeText(RCSApp.getInstance(), "获取群成员失败", Toast.LENGTH_SHORT).show();
                    }
                });

                String serverUrl = XmppConfig.getInstance().getXmppAddress();
                // The member count is requested from port 9090 of the XMPP host. The body is a
                // JSON object {"name": roomName}.
                String mucServiceUrl = "http://" + serverUrl + ":9090/plugins/service/getroomusersnum";

                try {
                    JSONObject jo = new JSONObject();
                    String roomName = StringUtils.getStringWithAppKey(mCurrentRecipient);
                    jo.put("name", roomName);
                    mucNumTask.addJsonEntity(jo.toString());
                    mucNumTask.addHeadValuePair("Content-Type", "application/json");
                    mucNumTask.execute(mucServiceUrl);
                } catch (Exception e) {
                    MyLogger.getLogger().d(e.toString());
                }
            } else {
                mIntent.putExtra("recipient", mCurrentRecipient);
                mIntent.putExtra("conversation_type", 0);
                startActivityForResult(mIntent, 106);
            }

        }

        // This runs right away, even while the member-count request is still pending.
        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);

    }

    // 根据两个备份字段计算鸡毛信的发送状态
    public int letterSendStatu(String isReply, String status) {
        // Returns 0 when isReply is null. It also returns 0 when status is neither null, "-1" nor
        // "-2", and for any other isReply under "-2".
        int statu = 0;
        if (isReply != null) {
            // With no status, the reply field alone decides: "0" gives 3, "-1" gives 4, "-2" gives
            // 5, and anything else gives 6.
            if (status == null) {
                if (isReply.equals("0")) {
                    statu = 3;
                } else if (isReply.equals("-1")) {
                    statu = 4;
                } else if (isReply.equals("-2")) {
                    statu = 5;
                } else {
                    statu = 6;
                }
            } else {
                // With status "-1", a reply of "0" still gives 3, and every other reply gives 1.
                if (status.equals("-1")) {
                    if (isReply.equals("0")) {
                        statu = 3;
                    } else {
                        statu = 1;
                    }
                } else if (status.equals("-2")) {
                    if (isReply.equals("-1")) {
                        statu = 4;
                    } else if (isReply.equals("-2")) {
                        statu = 2;
                    }
                }
            }
        }
        return statu;
    }


    private class MyItemOnClickListener implements View.OnLongClickListener {
        private MessageAdapter.ViewHolder convTag;
        /**
         * Three long-press menus: the full one with "to task", one without it, and one with only
         * forward and delete.
         */
        final String[] charSequences = { getResources().getString(R.string.menu_forward_message),
                getResources().getString(R.string.menu_copy_message), getResources().getString(R.string.menu_delete_message),
                getResources().getString(R.string.menu_message_to_task) };
        final String[] charSequences_another = { getResources().getString(R.string.menu_forward_message),
                getResources().getString(R.string.menu_copy_message), getResources().getString(R.string.menu_delete_message) };
        final String[] charSequences_other = { getResources().getString(R.string.menu_forward_message),
                getResources().getString(R.string.menu_delete_message) };

        public MyItemOnClickListener(final MessageAdapter.ViewHolder viewHolder) {
            this.convTag = viewHolder;
        }
    }

}
