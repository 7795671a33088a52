package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.ui.explorer.ExplorerActivity;
import com.evrerel.chinamobile.redpacket.activity.SendRedPacketActivity;
import com.evrerel.chinamobile.redpacket.data.NumData;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageActivity extends Activity implements XListView.IXListViewListener {
    private String mCurrentName = null;
    private String mCurrentImg = null;
    public String title = "";
    private Conversation mConversation;
    private String mCurrentRecipient;
    private String mPayId;
    private MyEditText mEditText;
    private XListView mListView;
    private MessageAdapter mAdapter;
    private MyBroadcastReceiver mBroadcastReceiver;
    private VoiceRecorder voiceRecorder;
    private View recordingContainer;
    private LocalBroadcastManager broadcastManager;
    private boolean mHasDraft = false;
    private boolean isMessageSend;
    private BroadcastReceiver mSendDiyExpressionReceiver;
    private PowerManager.WakeLock wakeLock;

    private Dialog mPhotoPermissionDialog;

    private boolean isRefreshing = false;
    private RedPacketParser groupNumParser;
    private int groupNumTryTimes = 0;
    private Dialog mWaitingDialog;

    private String mImagePath;

    private HashMap<String, String> remindHash = new HashMap<String, String>();

    @Override
    protected void onPause() {
        super.onPause();
        // Outside the screen, the list no longer scrolls to new items automatically. onSend
        // switches it back to ALWAYS_SCROLL.
        mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
        hideSoftInput();
        UEProbAgent.onPause(this);

        // WakeLock.release() on a lock that is not held throws, hence the check.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (VoiceRecorder.isPlaying && (VoiceRecorder.currentPlayListener != null)) {
            VoiceRecorder.currentPlayListener.stopPlayVoice();
        }

        // Any exception from stopping the recording is ignored so that onPause always completes.
        try {
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (login_stateBroadcastReceiver != null) {
            unregisterReceiver(login_stateBroadcastReceiver);
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        // Once the screen has stopped, the service no longer holds a current recipient.
        MessageService.getService().setCurrentRecipient(null);
    }
    private void hideWaitingDialog() {
        // The reference is cleared only when the dialog was showing.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    private void showWaitingDialog() {
        mWaitingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.mail_list_refreshing), true,
                null);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("MessageActivity", "MessageActivity onDestroy()");
        if (mSendDiyExpressionReceiver != null) {
            broadcastManager.unregisterReceiver(mSendDiyExpressionReceiver);
            mSendDiyExpressionReceiver = null;
        }
        // Leaving the conversation marks it read and turns its remind flag off.
        if (mConversation != null) {
            MessageService.getService().markConversationReaded(mConversation.getId());
            MsgUtil.setConversationRemind(mConversation.getId(), false);
        }
        hideWaitingDialog();
        clearImgList();

        // The cursor is closed and then detached from the adapter, so the adapter keeps no closed
        // cursor.
        if (mAdapter != null) {
            if (mAdapter.getCursor() != null) {
                mAdapter.getCursor().close();
            }
            mAdapter.changeCursor(null);
        }

        mCurrentName = null;
        mCurrentImg = null;

        onMessageActivityFinish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("MessageActivity", "MessageActivity onRestoreInstanceState()");
    }

    /** 发送文本消息 */
    public void onSend(View v) {
        if (mListView.getTranscriptMode() != XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
            mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        String msg = mEditText.getText().toString();
        // The input is cleared before the empty check, so an empty send still resets the field.
        mEditText.setText("");
        if (!TextUtils.isEmpty(msg)) {
            MyLogger.getLogger().e("MessageActivity send message:" + msg);
            if (mConversation != null) {
                isMessageSend = true;
                // Types 0 and 9 send to a single recipient, and type 1 sends through GroupInfo.
                // Any other type sends nothing, but the draft is still handled below.
                switch (mConversation.getType()) {
                    case 0:
                    case 9:
                        MessageService.getService().sendTextChatMessage(mCurrentRecipient, msg, 0,
                                mConversation.getType(), null, true);
                        break;
                    case 1:
                        MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
                        qInfo.mContributionId = mCurrentRecipient;
                        // Each stored key found in the message adds its accounts to the remind
                        // list, with ";"-joined values split back apart. For "@Li\f hi" and
                        // "@Li\f" -> "a1;b2", the reminds are [a1, b2].
                        if (remindHash != null && remindHash.size() > 0) {
                            List<String> list = new ArrayList<String>();
                            Iterator<Map.Entry<String, String>> iter = remindHash.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                String key = entry.getKey();
                                if (msg.contains(key)) {
                                    String value = entry.getValue();
                                    if (value.contains(";")) {
                                        String[] values = value.split(";");
                                        for (String s : values) {
                                            list.add(s);
                                        }
                                    } else {
                                        list.add(value);
                                    }
                                }
                            }
                            if (list != null && list.size() > 0) {
                                qInfo.setmReminds(list);
                            }
                            // The "\f" markers are replaced only after matching, so the text that
                            // is sent has spaces there. This happens only when remindHash holds
                            // entries.
                            msg = msg.replace("\f", " ");
                        }
                        MessageService.getService().sendTextMultlUserChatMessage(qInfo, msg, 0, null, true);
                        break;
                    default:
                        break;
                }
                // The draft flag is cleared only if the delete actually removed a row.
                if (mHasDraft) {
                    int deleted = MessageService.getService().deleteDraft(mConversation.getId());
                    if (deleted > 0) {
                        mHasDraft = false;
                    }
                }
            }
        }
    }

    /** 拍摄照片 */
    public void onSendPicture(View view) {
        if (PermissionUtil.isCameraAvailable()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final Uri fileUri = getOutputMediaFileUri(1); // create a file to save the image
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
            startActivityForResult(intent, 102);
        } else {
            showPermissionDialog(R.string.photo_permission_tip);
        }
    }

    /** 拍摄视频 */
    public void onSendVideo(View view) {
        if (PermissionUtil.isCameraAvailable()) {
            Intent intent = new Intent(MessageActivity.this, TakeVideoActivity.class);
            startActivityForResult(intent, 109);
        } else {
            showPermissionDialog(R.string.photo_permission_tip);
        }
    }

    /** 照片 */
    public void onSendPhoto(View view) {
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, MailAttachmentChoosePhotoActivity.class);
        intent.putExtra("from", 0);
        startActivityForResult(intent, 101);
    }

    /** 文件 */
    public void onSendFile(View view) {
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, ExplorerActivity.class);
        startActivityForResult(intent, 105);
    }

    private void showPermissionDialog(int res) {
        MyLogger.getLogger(getLocalClassName()).e("showPhotoPermissionDialog");
        // An existing dialog that is not showing is shown again. Otherwise a new one is built,
        // which also happens while the old one is still showing.
        if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog = DialogFactory.getNoticeDialog(this, res, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPhotoPermissionDialog.dismiss();
                }
            });
            // The dialog is not cancelable, so only its button closes it.
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 96:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;

            case 99:// 转发短信
                if (resultCode == RESULT_OK) {
                    Toast.makeText(MessageActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                }

                break;
            case 101:
                if (resultCode == MessageActivity.RESULT_OK && null != data) {
                    isMessageSend = true;
                    ArrayList<String> path_list = data.getExtras().getStringArrayList("path_list");

                    for (int i = 0; i < path_list.size(); i++) {
                        File file = new File(path_list.get(i));
                        // 10485760 bytes is 10 × 1024 × 1024, so a file of 10 MiB or more is
                        // skipped. A file that is too large or missing is skipped on its own, and
                        // the other paths are still sent.
                        if (file.length() >= 10485760L) {
                            Toast.makeText(MessageActivity.this,
                                    R.string.file_too_large_please_send_other_file, Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        // The size check comes first. For a path that does not exist, length()
                        // returns 0, so that path reaches this check.
                        if (!file.exists()) {
                            Toast.makeText(MessageActivity.this, R.string.file_not_exist_please_send_other_file,
                                    Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        int type = mConversation.getType();
                        MessageService.getService().sendFileMessage(mCurrentRecipient, path_list.get(i),
                                1, type, null, true, null);
                    }
                    findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                }
                break;
            case 102:
                Log.i(this.getClass().getName(), "capture_iamge_activity_result mImagePtah = " + mImagePath);
                // The camera writes to the Uri given as EXTRA_OUTPUT, so the result intent is not
                // read here. The captured file is found through mImagePath and shown for
                // confirmation under request 104.
                if (resultCode == MessageActivity.RESULT_OK) {
                    Intent intent = new Intent(MessageActivity.this, ImageBrowserActivity.class);
                    ArrayList<String> temList = new ArrayList<String>();
                    if (this.mImagePath != null && new File(this.mImagePath).exists()) {
                        temList.add(mImagePath);
                        intent.putExtra("image_from_type", 102);
                        intent.putStringArrayListExtra("path_list", temList);
                        startActivityForResult(intent, 104);
                    } else {
                        Toast.makeText(MessageActivity.this,
                                "照片保存出现错误，请重新拍摄！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // In the shown code, 108 is requested only by sendPacket when mConversation is null,
            // so the conversation is queried again before the request is handled like 104.
            case 108:
                queryConversation(mCurrentRecipient);
                // falls through
            case 104:
                // Request 104 sends mImagePath, the same path that was checked under 102.
                if (resultCode == MessageActivity.RESULT_OK) {
                    int type = mConversation.getType();
                    MessageService.getService().sendFileMessage(mCurrentRecipient, this.mImagePath,
                            1, type, null, true, null);
                    findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                }
                break;
            case 103:
                if (null != data) {
                    this.title = data.getStringExtra("title");

                }
                // The title view is refreshed even when no data came back, and it then keeps the
                // previous title.
                this.updateTitleView();
                break;
            case 105:
                if (resultCode == MessageActivity.RESULT_OK) {
                    ArrayList<String> file_source = data.getExtras().getStringArrayList("file_source");
                    isMessageSend = true;
                    for (int i = 0; i < file_source.size(); i++) {
                        if (!new File(file_source.get(i)).exists()) {
                            Toast.makeText(MessageActivity.this, R.string.file_not_exist_please_send_other_file,
                                    Toast.LENGTH_SHORT).show();
                            continue;
                        }

                        int type = mConversation.getType();
                        MessageService.getService().sendFileMessage(mCurrentRecipient, file_source.get(i),
                                6, type, null, true, null);
                    }
                }
                // The button container is hidden whatever the result was.
                findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                break;
            case 106:
            	// The conversation is looked up only if it does not exist yet.
            	if(mConversation == null){
            		queryConversation(mCurrentRecipient);
            	}
            	break;
            case 107:
                if (resultCode == MessageActivity.RESULT_OK && null != data) {
                    String name = data.getExtras().getString("remindName");
                    String imacct = data.getExtras().getString("remindImacct");
                    // The key is "@" + name + "\f", while only name + "\f" is appended to the
                    // text, so a match in onSend also needs the "@" to be in the text just before
                    // the name. The "\f" marks where the name ends.
                    String key = "@" + name + "\f";
                    Editable editable = mEditText.getEditableText();
                    String text = editable.append(name).append("\f").toString();
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                    // When the same name is picked again for a different account, the accounts are
                    // joined with ";". For example, picking name "Li" first with "a1" and then
                    // with "b2" stores "@Li\f" -> "a1;b2". Picking the same account twice keeps a
                    // single entry.
                    String oldImacct = remindHash.get(key);
                    if (TextUtils.isEmpty(oldImacct) || oldImacct.equals(imacct)) {
                        remindHash.put(key, imacct);
                    } else {
                        remindHash.put(key, oldImacct + ";" + imacct);
                    }
                }
                break;
            case 109:
                if (resultCode == MessageActivity.RESULT_OK) {
                    if (data != null) {
                        String filePath = data.getStringExtra("filename");
                        BitmapUtil.getVideoThumbnail(filePath, 0, 0,
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        MessageService.getService().sendFileMessage(mCurrentRecipient, filePath,
                                15, mConversation.getType(), null, true, null);
                    }
                }
                break;
            default:
                break;
        }

    }

    private void getBindInfo() {
        // This flag keeps a second tap from starting another request while one is running. Only
        // onFinish and the non-retried paths of onFailed clear it.
        if (!isRefreshing) {
            isRefreshing = true;
            showWaitingDialog();
            groupNumParser = new RedPacketParser() {

                @Override
                public void onFinish(Object obj) {
                    groupNumTryTimes = 0;
                    isRefreshing = false;
                    hideWaitingDialog();
                    if (obj != null && obj instanceof NumData) {
                        NumData num = (NumData) obj;
                        Intent intent = new Intent(MessageActivity.this, SendRedPacketActivity.class);
                        intent.putExtra("receiver", mCurrentRecipient);
                        intent.putExtra("payid", mPayId);
                        intent.putExtra("num", num.getNum());
                        intent.putExtra("type", "group");
                        startActivity(intent);
                    } else {
                        Toast.makeText(MessageActivity.this, getString(R.string.mail_network_error_login),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(Object obj) {
                    if (obj != null) {
                        if (obj instanceof ErrorResult) {
                            // A 401 is retried at most twice (counter 0 -> 1 -> 2), so three
                            // attempts in all. A retry always goes through the OAuth token task,
                            // and the waiting dialog stays shown until this callback finishes
                            // without returning early.
                            if (((ErrorResult) obj).getState_code() == 401 && groupNumTryTimes < 2) {
                                // retry while the waiting dialog stays shown
                                groupNumTryTimes++;
                                RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_group_num,
                                        MessageActivity.this, groupNumParser,
                                        RedPacketUrlUtil.getGroupNumUrl(mCurrentRecipient));
                                task.execute(UrlUtil.OAUTH_TOKEN);
                                return;
                            } else {
                                // The counter is reset here and on success, so the next
                                // getBindInfo call again gets two retries.
                                groupNumTryTimes = 0;
                                Toast.makeText(MessageActivity.this, ((ErrorResult) obj).getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {
                        Toast.makeText(MessageActivity.this, getString(R.string.mail_network_error_login),
                                Toast.LENGTH_SHORT).show();
                    }
                    // This is reached for any failure that is not retried, including a non-null
                    // result that is not an ErrorResult, which shows no toast.
                    hideWaitingDialog();
                    isRefreshing = false;
                }
            };
            // With no stored token, the request goes through the OAuth token task. Otherwise the
            // stored token is used directly for a GET.
            String token = RCSSharedPreferences.getString("https_token", "");
            if (TextUtils.isEmpty(token)) {
                RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_group_num, this, groupNumParser,
                        RedPacketUrlUtil.getGroupNumUrl(mCurrentRecipient));
                task.execute(UrlUtil.OAUTH_TOKEN);
            } else {
                RedPacketRequestGetTask getGroupTask = new RedPacketRequestGetTask(token,
                        RedPacketTaskType.get_group_num, this, groupNumParser);
                getGroupTask.execute(RedPacketUrlUtil.getGroupNumUrl(mCurrentRecipient));
            }
        }
    }

    public void sendPacket(View view) {
        if (mConversation != null) {
            int type = mConversation.getType();
            // Type 1 first fetches a number through getBindInfo. For any type other than 0 or 1,
            // nothing opens, but the container below is still hidden.
            if (type == 1) {
                getBindInfo();
            } else if (type == 0) {
                Intent intent = new Intent(this, SendRedPacketActivity.class);
                intent.putExtra("name", mCurrentName);
                intent.putExtra("image", mCurrentImg);
                intent.putExtra("receiver", mCurrentRecipient);
                intent.putExtra("payid", mPayId);
                intent.putExtra("type", "single");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, SendRedPacketActivity.class);
            intent.putExtra("receiver", mCurrentRecipient);
            intent.putExtra("payid", mPayId);
            intent.putExtra("name", mCurrentName);
            intent.putExtra("image", mCurrentImg);
            intent.putExtra("type", "single");
            // Started for a result only when no conversation exists, so that onActivityResult can
            // query it under request 108.
            startActivityForResult(intent, 108);
        }
        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
    }

}
