/*
 * Lets the user write a work-moment post with text and one recorded video, then publishes it. A
 * video path comes either from the launching intent or from the recording screen started with
 * TAKE_VIDEO, and the path's .jpg snapshot is shown with play and delete controls. Sending checks
 * the network and the text length first. It then uploads the video through NewUploadPicTask and
 * stores the returned JSON on the shared MomentBean, and publishMoment posts that bean with a
 * stored token or fetches a token first. The parser callbacks retry token failures, notify
 * work-moment observers and close the screen on success, and otherwise re-enable sending and hide
 * the loading dialog.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IWorkMomentRequstObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.BaseNewActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestPostTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.task.NewUploadPicTask;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.ResizeLayout;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.FileUtility;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.util.TextUtils;

public class MomentPublishVideoActivity extends BaseNewActivity {

    /**
     * Upper limit on the post text, compared in clickRight against the EditText length, which
     * counts UTF-16 chars. An emoji made of a surrogate pair therefore uses two of the 2000.
     */
    public static final int MAX_NUM = 2000;

    private EditText etContent;
    /**
     * The one bean filled across the whole send flow: uploadFile sets its video, and publishMoment
     * adds user, content, time and id before posting.
     */
    private MomentBean moment;

    private MomentParser publishParser;
    private Dialog mConfirmDialog;
    private ResizeLayout mFuctionLayout;
    /**
     * Set when the emoji panel is opened, so that the keyboard-hidden callback that follows leaves
     * the panel visible once instead of hiding it.
     */
    private boolean isEmojiClick = false;
    private View mEmojiContainer;
    /**
     * Text that setChars writes back into the input; it starts empty.
     */
    private CharSequence mChars = "";
    private Context mContext;

    private ImageView ivAddVideo, ivSnapshot, ivPlay, ivDelete;
    private RelativeLayout rlPlay;
    private FrameLayout frame;

    /**
     * Local path of the recorded video, or null after a successful delete; the snapshot image is
     * expected at this path plus ".jpg".
     */
    private String filePath;
    /**
     * Request code for the recording screen; onActivityResult reads the new path only for this
     * code with RESULT_OK.
     */
    public static final int TAKE_VIDEO = 1001;

    private static final MyLogger sLogger = MyLogger.getLogger(MomentPublishVideoActivity.class.getSimpleName());

    private MediaController mediaController;

    private Dialog mDialog;

    /**
     * Counts the token-refresh retries after a 1002 failure; it is reset to 0 on any final
     * outcome.
     */
    private int tryTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_publish_video);
        mContext = this;
        moment = new MomentBean();
        mediaController = new MediaController(this);
        initView();

        if (getIntent() != null) {
            // A recording made before this screen opened arrives as the "filename" extra; without
            // it the add-video button stays shown.
            filePath = getIntent().getStringExtra("filename");
            if (!TextUtils.isEmpty(filePath)) {//获取到录制的视频时做展示
                showVideoSnap();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("");
        tvLeftText.setText(R.string.moment_publish);
        etContent = (EditText) this.findViewById(R.id.et_content);
        mEmojiContainer = findViewById(R.id.ll_face_container);
        mFuctionLayout = (ResizeLayout) this.findViewById(R.id.ll_input_helper);
        frame = (FrameLayout) findViewById(R.id.frame_video_view);
        rlPlay = (RelativeLayout) findViewById(R.id.rl_video_play);
        ivAddVideo = (ImageView) findViewById(R.id.iv_add_video);
        ivSnapshot = (ImageView) findViewById(R.id.iv_video_snapshot);
        ivPlay = (ImageView) findViewById(R.id.iv_video_play);
        ivDelete = (ImageView) findViewById(R.id.iv_video_delete);

        findViewById(R.id.message_emoji_new).setOnClickListener(this);
        findViewById(R.id.message_emoji).setOnClickListener(this);
        etContent.setOnClickListener(this);
        rlPlay.setOnClickListener(this);
        ivAddVideo.setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        // Any keyboard hide closes the emoji panel, except the one caused by onEmojiChange, which
        // only clears isEmojiClick.
        mFuctionLayout.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {

            @Override
            public void onKeyboardStateChanged(int state) {
                Logger.getLogger(getClass().getName()).info(" keyboard state = " + state);
                // -3: keyboard hidden
                if (state == -3) {
                    if (isEmojiClick) {
                        isEmojiClick = false;
                    } else {
                        mEmojiContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Replaces the input text with mChars while keeping the cursor: the old selection end is
     * clamped to the new length, or the cursor goes to the end when isOver is true.
     */
    private void setChars(boolean isOver) {
        Editable editable = etContent.getText();
        int selEndIndex = Selection.getSelectionEnd(editable);
        etContent.setText(mChars);
        int newLen = editable.length();
        if (selEndIndex > newLen) {
            selEndIndex = editable.length();
        }

        if (isOver) {
            etContent.setSelection(etContent.length());
        } else {
            etContent.setSelection(selEndIndex);
        }
        MyLogger.getLogger(getClass().getName()).i("onTExtChanged length = " + mChars.length());
    }

    public void deleteInput(View view) {
        etContent.setText("");
    }


    /**
     * Hides the soft keyboard before toggling the panel. When it opens the panel, it loads the
     * grid for the first tab and marks the click, so the keyboard-hidden event that follows does
     * not close the panel again.
     */
    public void onEmojiChange(View view) {
        Logger.getLogger(getClass().getName()).info("onEmojiChange");
        CommonUtil.hideInputMethod(mContext, etContent);
        if (mEmojiContainer.getVisibility() == View.VISIBLE) {
            mEmojiContainer.setVisibility(View.GONE);
        } else {
            mEmojiContainer.setVisibility(View.VISIBLE);

            findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
            findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
            EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), etContent, -1);
            isEmojiClick = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_VIDEO && resultCode == RESULT_OK) {
            // The recording screen returns the new path in the same "filename" extra that onCreate
            // reads, and showVideoSnap then swaps the add button for the preview.
            filePath = data.getStringExtra("filename");
            if (!TextUtils.isEmpty(filePath)) {
                showVideoSnap();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The two emoji tabs swap highlight backgrounds and reload the same grid container,
            // passing -1 or 1 as the last argument.
            case R.id.message_emoji:
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), etContent, -1);
                break;
            case R.id.message_emoji_new:
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), etContent, 1);
                break;
            // Tapping the text field while the emoji panel is open closes the panel so the
            // keyboard has the space.
            case R.id.et_content:
                if (mEmojiContainer.getVisibility() == View.VISIBLE)
                    mEmojiContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_add_video:
                startActivityForResult(new Intent(mContext, TakeVideoForMomentActivity.class).putExtra("from", "edit"), TAKE_VIDEO);
                break;
            case R.id.iv_video_delete:
                // filePath is cleared and the add-video view restored only when the file delete
                // succeeds; on failure the preview and path stay as they were.
                if (FileUtility.deleteFile(filePath)) {
                    ToastUtil.showMessage(mContext, "删除视频成功");
                    filePath = null;
                    showTakeView();
                } else {
                    ToastUtil.showMessage(mContext, "删除视频失败");
                }
                break;
            case R.id.rl_video_play:
                if (!TextUtils.isEmpty(filePath)) {
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    // The local video path is sent under the "thumbUrl" key, and "type" is set to
                    // "local".
                    intent.putExtra("thumbUrl", filePath).putExtra("type", "local");
                    startActivity(intent);
                } else
                    ToastUtil.showMessage(mContext, "获取视频地址错误");
                break;
        }
    }

    //加载视频快照
    private void showVideoSnap() {
        if (getIntent() != null) {
            ImageLoaderHelper.displayLocalImag(filePath + ".jpg", ivSnapshot, R.drawable.pic_load_failed);
            ivAddVideo.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
            ivSnapshot.setVisibility(View.VISIBLE);
            rlPlay.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showMessage(mContext, "录制视频失败");
        }
    }

    /**
     * Reverse of showVideoSnap: only the add-video button stays visible.
     */
    private void showTakeView() {
        ivAddVideo.setVisibility(View.VISIBLE);
        frame.setVisibility(View.GONE);
        ivSnapshot.setVisibility(View.GONE);
        rlPlay.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel. Only text is checked after that, so empty text
        // with a recorded video still leaves without asking.
        if (mEmojiContainer.getVisibility() == View.VISIBLE) {
            mEmojiContainer.setVisibility(View.GONE);
        } else {
            if (checkContent()) {
                super.onBackPressed();
            } else {
                showConfirmDialog();
            }
        }
    }

    private void showConfirmDialog() {
        // The dialog is built once and reused; its confirm button finishes the activity.
        if (mConfirmDialog == null) {
            mConfirmDialog = DialogFactory.getConfirmDialog(this,
                    R.string.dialog_title_default, R.string.confirm_back,
                    R.string.cancel, R.string.btn_subject_confirm, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
        if (!mConfirmDialog.isShowing()) {
            mConfirmDialog.show();
        }
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_ill, Toast.LENGTH_LONG).show();
        } else {

            if (etContent.getText().length() > MAX_NUM) {
                // The warning is throttled: time is updated on every over-long attempt, so a toast
                // appears only after more than 3000 ms without one. Example: taps at 0, 2000 and
                // 4500 ms show a toast only at 0, because 4500 - 2000 = 2500.
                if (time == 0 || System.currentTimeMillis() - time > 3000) {
                    Toast.makeText(etContent.getContext(), etContent.getContext().getString(R.string.content_too_long, MAX_NUM),
                            Toast.LENGTH_LONG).show();
                }
                time = System.currentTimeMillis();
            } else {
                uploadFile();
            }
        }
    }

    private long time;

    /**
     * 检查内容
     * */
    private boolean checkContent() {
        String content = etContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return true;
        } else {
            return false;
        }
    }

    private void uploadFile() {
        //上传文件，由于非文件不需要上传
        //发表内容
        tvRight.setEnabled(false);
        if (mDialog == null) {
            // The loading dialog is created once. Cancelling it re-enables sending but does not
            // stop a task already running.
            mDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_sending_moment), false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tvRight.setEnabled(true);
                }
            });
        }
        mDialog.show();
        // The upload server address comes from shared preferences and defaults to an empty string.
        String url = RCSSharedPreferences.getString("npafs_address", "");
        if (!TextUtils.isEmpty(filePath)) {//有视频时，上传视频
            File[] files = new File[1];
            File file = new File(filePath);
            files[0] = file;
            NewUploadPicTask task = new NewUploadPicTask(new NewUploadPicTask.UploadPicListener() {
                @Override
                public void onFinish(String jsonString) {
                    ToastUtil.showMessage(mContext, "视频上传成功");
                    moment.setVideo(jsonString);
                    publishMoment();
                }
            }, files, "video");

            task.execute(url);
        } else {
            // With no video path, publishMoment runs straight away, and its empty-video check ends
            // the attempt.
            publishMoment();
        }
    }

    private void publishMoment() {
        moment.setUserinfo(new UserInfo());
        ProfileDO profile = ProfileDO.getInstance();
        moment.setAvatar(profile.getAvatarUrl());
        moment.setContent(etContent.getText().toString().trim());
        List<String> orgname = new ArrayList<String>();
        orgname.add(profile.getCompanyName());
        moment.getUserinfo().setOrgname(orgname);
        moment.setCreate_time(DateUtil.getTimeStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // A moment is only posted with an uploaded video. With no video this shows the failure
        // toast and stops, and the send button is re-enabled so the user can retry.
        if (TextUtils.isEmpty(moment.getVideo())) {
            ToastUtil.showMessage(mContext, "视频上传失败");
            tvRight.setEnabled(true);
            hideDialog();
        } else {
            moment.getUserinfo().setName(profile.getName());
            moment.getUserinfo().setId(profile.getUid());
            moment.getUserinfo().setGid(profile.getGroupCode());
            moment.getUserinfo().setAvatar(profile.getAvatarUrl());
            // The moment id is the current time in milliseconds, as a string.
            moment.setMoment_id("" + System.currentTimeMillis());
            publishParser = new MomentParser() {
                @Override
                public void onFinish(Object obj) {
                    if (obj instanceof BaseResult) {
                        tryTimes = 0;
                        BaseResult br = (BaseResult) obj;
                        // Only a result of 1 counts as success. Observers are notified
                        // synchronously and then the screen finishes; any other code is shown in a
                        // toast.
                        if (br.getResult() == 1) {
                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_WORKMOMENT, new MessageManager.Caller<IWorkMomentRequstObserver>() {

                                @Override
                                public void call() {
                                    ob.IWorkMomentRequstObserver_PublishWorkMomentFinish(RequestResult.SUCCESS);
                                }
                            });
                            finish();
                        } else {
                            ToastUtil.showMessage(mContext, "发送失败" + br.getResult());
                        }
                    } else {
                        // Anything other than a BaseResult is reported as a network problem. The
                        // lines after this branch re-enable sending and hide the dialog in every
                        // case.
                        Toast.makeText(MomentPublishVideoActivity.this, EmojiManager.addSmileySpans("网络太烂了😭 请重新发送吧"), Toast.LENGTH_LONG).show();
                    }
                    tvRight.setEnabled(true);
                    hideDialog();
                }

                @Override
                public void onFailed(Object obj) {
                    if (obj != null && obj instanceof Integer) {
                        int result = (Integer) obj;
                        // A 1002 result triggers a token refresh and retry while tryTimes is below
                        // 2. The first and second 1002 raise tryTimes to 1 and 2 and retry, and a
                        // third 1002 falls through to the failure toasts.
                        if (result == 1002 && tryTimes < 2) {//token过期
                            tryTimes++;
                            getTokenAndRequest();
                            return;
                        }
                        ToastUtil.showMessage(mContext, "发送失败" + result);
                    }
                    // The final failure path resets the retry count, restores the button and
                    // dialog, and shows the network toast even after the code toast.
                    tryTimes = 0;
                    tvRight.setEnabled(true);
                    hideDialog();
                    Toast.makeText(MomentPublishVideoActivity.this, EmojiManager.addSmileySpans("网络太烂了😭 请重新发送吧"), Toast.LENGTH_LONG).show();
                }
            };
            String token = RCSSharedPreferences.getString("https_token", "");
            // With no stored token, the post goes through getTokenAndRequest instead; otherwise
            // the stored token is used directly.
            if (android.text.TextUtils.isEmpty(token)) {
                getTokenAndRequest();
            } else {
                MomentRequestPostTask postTask = new MomentRequestPostTask(token, MomentRequestType.moment_publish, MomentPublishVideoActivity.this, publishParser);
                postTask.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
                postTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
                postTask.addNameValuePair("content", moment.getContent());
                postTask.addNameValuePair("video", moment.getVideo());
                postTask.addNameValuePair("father_id", moment.getFather_id());
                // father_owner_id is always sent empty, while father_id comes from the bean.
                postTask.addNameValuePair("father_owner_id", "");
                postTask.execute(UrlUtil.publish_moment());
            }
        }
    }

    private void getTokenAndRequest() {
        // Runs the token request against OAUTH_TOKEN and hands MomentTask the publish URL, the
        // moment and the same parser, so the same callbacks handle the retry result.
        new MomentTask(MomentRequestType.moment_publish, MomentPublishVideoActivity.this, publishParser, UrlUtil.publish_moment(), moment).execute(UrlUtil.OAUTH_TOKEN);
    }


    /**
     * Dismisses the loading dialog only if it exists and is showing, so calling it more than once
     * has no effect.
     */
    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }


}
