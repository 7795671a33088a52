package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.activity.SelectContactCommonActivity;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MessageActivity extends Activity implements XListView.IXListViewListener {
    private XListView mListView;
    private MessageAdapter mAdapter;
    private MyEditText mEditText;
    private TextView mTitleView;
    private Conversation mConversation;
    private String mCurrentRecipient;
    private VoiceRecorder voiceRecorder;
    private boolean isFirst; // 输入框是否已获取过焦点

    private boolean isBottom = true; // 判断是否到了列表底部
    private boolean isFirstLoad; // 判断聊天界面进出后 是否是第一次加载
    private boolean isScoll = false; // 判断是否是滑动ListView触发的点击

    private PowerManager.WakeLock wakeLock;

    private View recordingContainer;

    /**
     * Static, so the selection is shared by all instances. An empty map means no message is
     * selected, and both delete and forward refuse to run on it.
     */
    private static ConcurrentHashMap<Integer, RcsMessage> mRcsMap = new ConcurrentHashMap<Integer, RcsMessage>();

    private View rl_bottom, rl_more_bottom;
    private TextView recordingHint;
    private ImageView ivDelete;
    private ImageView ivReply;

    private int small_img_width_3, small_img_width_4;
    private DisplayMetrics mDisplayMetrics;

    private MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Filled with delete operations and applied together in executeDeleteOpertions.
     */
    private ArrayList<ContentProviderOperation> deleteMessageOpts = new ArrayList<ContentProviderOperation>();// 批量删除操作列表

    private Dialog mLoadingDialog;

    // 输入"@"时是否打开群成员提醒选择界面
    private boolean isDraftRemind = true;

    private boolean showSelectCheck = false;

    private HashMap<String, String> remindHash = new HashMap<String, String>();

    private void initView() {
        mTitleView = ((TextView) findViewById(R.id.message_img_back));
        rl_bottom = findViewById(R.id.rl_bottom);
        rl_more_bottom = findViewById(R.id.rl_more_bottom);
        mListView = (XListView) findViewById(R.id.list_message);
        mEditText = (MyEditText) findViewById(R.id.et_sendmessage);
        ivDelete = (ImageView) findViewById(R.id.msg_detail_delete);// 批量删除
        ivReply = (ImageView) findViewById(R.id.msg_detail_reply);// 批量转发
        voiceRecorder = new VoiceRecorder(this, micImageHandler);
        // Dim screen wake lock, created here; this method never acquires it.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

        recordingContainer = findViewById(R.id.im_talk_voice_layout);
        recordingHint = (TextView) findViewById(R.id.im_send_cancel_text);

        mListView.setXListViewListener(this);
        // Mode 0 disables transcript mode, so new items do not scroll the list on their own.
        mListView.setTranscriptMode(0);

        /* 初始化表情Grid */
        findViewById(R.id.message_emoji).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {

                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));

                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(),
                        findViewById(R.id.ll_face_container), mEditText, 0);
            }
        });

        findViewById(R.id.message_emoji_new).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {

                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));

                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(),
                        findViewById(R.id.ll_face_container), mEditText, 1);
            }
        });
        findViewById(R.id.message_emoji_migu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {

                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#f2f2f2"));

                EmojiManager.initEmojiGrid(getApplicationContext(),
                        findViewById(R.id.ll_face_container), mEditText, 2);
            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRcsMap.isEmpty()) {
                    Toast.makeText(MessageActivity.this, R.string.msg_msg_no_select, Toast.LENGTH_SHORT).show();
                } else {
                    View.OnClickListener okEvent = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion runs off the main thread and signals completion by sending
                            // what 1 to myDeleteHandler; the loading dialog is shown from a second
                            // thread started at the same time.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    onDeleteMultiMessage();
                                    myDeleteHandler.sendEmptyMessage(1);
                                }
                            }).start();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is built on a worker thread, so that thread needs
                                    // its own Looper; Looper.loop() keeps it running after show().
                                    Looper.prepare();
                                    mLoadingDialog = DialogFactory.getLoadingDialog(MessageActivity.this, "正在删除消息…",
                                            false, null);
                                    mLoadingDialog.show();
                                    Looper.loop();
                                }
                            }).start();
                        }
                    };
                    Dialog ab = DialogFactory.getConfirmDialog(MessageActivity.this, R.string.dialog_title_default,
                            R.string.dialog_delete_multi_message_prompt_content, R.string.btn_subject_cancel,
                            R.string.chatting_delete, null, okEvent);
                    ab.show();
                }

            }
        });

        ivReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRcsMap.isEmpty()) {
                    Toast.makeText(MessageActivity.this, R.string.msg_msg_no_select, Toast.LENGTH_SHORT).show();
                } else {
                    // Called only when at least one message is selected in mRcsMap.
                    onForwardMessage(-1);
                }
            }
        });

        // 监听消息list滑动事件状态
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isBottom is recomputed on every scroll-state change.
                isScrollCompleted();
                // 由点击触发的滑动不做键盘隐藏
                if (isScoll) {
                    isScoll = false;
                } else {
                    hideSoftInput();
                }

            }
        });

        // 监听EditText焦点
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only the first time focus arrives while isFirst is false. It shows the
                // keyboard and closes the emoji and more-buttons panels.
                if (hasFocus && !isFirst) {
                    isFirst = true;

                    showSoftInput();
                    if (findViewById(R.id.ll_face_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                        findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);// 隐藏表情框
                        findViewById(R.id.ll_face_container).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.ll_btn_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                    }

                    // 修改input框的背景后内边距会丢失，所以需要重新设置一下
                    int pb = findViewById(R.id.edittext_layout).getPaddingBottom();
                    int pt = findViewById(R.id.edittext_layout).getPaddingTop();
                    int pr = findViewById(R.id.edittext_layout).getPaddingRight();
                    int pl = findViewById(R.id.edittext_layout).getPaddingLeft();
                    findViewById(R.id.edittext_layout).setBackgroundResource(R.drawable.public_input_pre);
                    findViewById(R.id.edittext_layout).setPadding(pl, pt, pr, pb);

                }

            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send and voice buttons swap on whether the trimmed text is empty. Type 9
                // conversations never show the voice button, and a null conversation with no
                // "type" extra is handled like a normal one.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    if (mConversation != null && mConversation.getType() != 9) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_send).setVisibility(View.GONE);
                    } else if (mConversation != null) {
                        findViewById(R.id.btn_send).setVisibility(View.GONE);
                    }

                    if (mConversation == null && getIntent().getStringExtra("type") == null) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_send).setVisibility(View.GONE);
                    }

                } else {
                    if (mConversation != null && mConversation.getType() != 9) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
                        findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
                    } else if (mConversation != null) {
                        findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
                    }

                    if (mConversation == null && getIntent().getStringExtra("type") == null) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
                        findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
                    }
                }
                // 最多输入3000个字符
                final CharSequence ss = s;
                Editable editable = mEditText.getText();
                // Pasting past the limit, for example to 3005 characters, cuts the text to 3000,
                // re-applies smiley spans, and clamps a cursor at 3005 to 3000.
                if (editable.length() > 3000) {
                    Toast.makeText(MessageActivity.this, "消息最多输入3000字！", Toast.LENGTH_SHORT).show();
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String newStr = editable.toString().substring(0, 3000);

                    mEditText.setText(EmojiManager.addSmileySpans(newStr));
                    editable = mEditText.getText();

                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }

                // Only in type 1 conversations, and only while isDraftRemind is true:
                // substring(start) equals "@" only when a single "@" was typed at the end of the
                // text.
                if (isDraftRemind && mConversation != null && mConversation.getType() == 1) {
                    if (ss.toString().substring(start).equals("@")) {
                        // An "@" right after a letter or digit, as in "a@b", does not open the
                        // member picker; the result comes back with request code 107.
                        if (start == 0
                                || !ss.toString().substring(start - 1, start).matches("^[a-zA-Z0-9]")) {
                            Intent intent = new Intent(MessageActivity.this, GroupRemindContactListActivity.class);
                            intent.putExtra("GroupId", mCurrentRecipient);
                            startActivityForResult(intent, 107);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Deleting one character of a group draft: if it is the "\f" that ends a mention,
                // the whole mention is removed. For "hi @Bob\f", deleting index 7 finds "@" at 3,
                // so the key is "@Bob\f".
                if (mConversation != null && mConversation.getType() == 1 && count == 1
                        && count > after) {
                    String s1 = s.toString();
                    if (s1.substring(start, start + 1).equals("\f") && count == 1) {
                        int i = s1.lastIndexOf("@", start);

                        if (i > -1) {
                            String key = s1.substring(i, start + 1);
                            // replace() removes every copy of the key, not only the one being
                            // deleted, and the cursor is then moved to the end.
                            s1 = s1.replace(key, "");
                            mEditText.setText(s1);
                            mEditText.setSelection(s1.length());

                            // remindHash is keyed by the same "@...\f" text, so the entry is
                            // dropped together with the mention.
                            remindHash.remove(key);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any completed edit turns the "@" picker back on.
                isDraftRemind = true;
            }
        });
        // Tapping the edit box closes the emoji and more-buttons panels and marks the next scroll
        // as tap-driven.
        mEditText.setOnClickListener(new View.OnClickListener() { // 单击文本编辑框 隐藏表情框和更多按钮区域

            @Override
            public void onClick(View paramView) {
                isScoll = true;
                if (findViewById(R.id.ll_face_container).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);// 隐藏表情框
                    findViewById(R.id.ll_face_container).setVisibility(View.GONE);
                }
                if (findViewById(R.id.ll_btn_container).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                }
            }
        });

        // Marks that the next load is the first one since the screen was entered.
        isFirstLoad = true;

        // 语音按钮事件
        findViewById(R.id.btn_press_to_speak).setOnTouchListener(new PressToSpeakListen());

        mAdapter = new MessageAdapter(this, null, false);
        mListView.setAdapter(mAdapter);

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Thumbnail widths as fractions of the screen: on a 1080 px wide screen these are 270 and
        // 360.
        small_img_width_4 = mDisplayMetrics.widthPixels / 4;
        small_img_width_3 = mDisplayMetrics.widthPixels / 3;

        mAdapter.notifyDataSetChanged();
    }

    private void isScrollCompleted() { // 是否滑动到ListView底部
        // At the bottom means the last adapter item is visible and its view's bottom edge is
        // inside the list height.
        if (mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1)
                && mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight()) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    /**
     * 发起群组电话会议
     * 
     * @param view
     */
    public void onGroupCall(View view) {
        // No new conference can start while one is active.
        if (TeleConferenceManager.getInstance().isInConference()) {
            Toast.makeText(this, R.string.already_in_conference, Toast.LENGTH_SHORT).show();
            return;
        } else {
            UEProbAgent.onEvent(this, "CreateConference");

            // mConversation must be non-null here. If the conversation has no members, nothing
            // happens.
            String[] phoneNums = MessageService.mMembersMap.get(mConversation.getId());
            if (phoneNums != null && phoneNums.length > 0) {
                Bundle b = new Bundle();
                ArrayList<String> list = new ArrayList<String>();
                for (String phone : phoneNums) {
                    // Every number is normalised with formatPhoneNum before it goes into the
                    // contact picker list.
                    phone = MsgUtil.formatPhoneNum(phone);
                    list.add(phone);
                }
                b.putStringArrayList("key_contact_uid_list", list);
                // Request type 100 is passed to SelectContactCommonActivity along with the
                // members' numbers.
                b.putInt("request_type", 100);

                Intent intent = new Intent(this, SelectContactCommonActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    /**
     * 批量删除，更新信息
     */
    public void executeDeleteOpertions() {
        ContentResolver resolver = getContentResolver();
        try {
            // Any failure is only logged. The list is cleared either way, so operations that
            // failed are not kept for another try.
            resolver.applyBatch("com.evrerel.chinamobile.provider", deleteMessageOpts);
        } catch (Exception e) {
            MyLogger.getLogger(getLocalClassName()).e("", e);
        }
        deleteMessageOpts.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkLogger.Log("MessageAcitvity onStart");
        // The login-state action and the phone-state action, for incoming calls, go to one
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Login_state_chinamobile");
        filter.addAction("android.intent.action.PHONE_STATE"); // 来电事件
        registerReceiver(login_stateBroadcastReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("rename_subject_chinamobile");
        filter2.addAction("kick_member_chinamobile");
        filter2.addAction("invite_member_chinamobile");
        filter2.addAction("show_guide_chinamobile");
        // Each onStart registers a new MyBroadcastReceiver instance, and mBroadcastReceiver refers
        // only to the latest one.
        mBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(mBroadcastReceiver, filter2);
        // 设置当前会话的接收人
        MessageService.getService().setCurrentRecipient(mCurrentRecipient);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is refreshed on every resume, before the select-mode text is applied.
        updateTitleView();

        // In multi-select mode the title view shows "取消" in place of its usual text.
        if (showSelectCheck) {
            mTitleView.setText("取消");
        }
        UEProbAgent.onResume(this);
    }
}
