/*
 * Screen for composing a work moment from text plus either pictures or a single video, then
 * uploading the media and posting the moment. Launch extras pick the mode, and the right title
 * button runs clickRight, which validates input and calls uploadFile. Upload callbacks store the
 * returned media string and call publishMoment, which fills the shared moment bean and posts it
 * with a cached token or through getTokenAndRequest. publishParser handles the reply, retrying up
 * to twice on code 1002. Every failure path re-enables the send button and dismisses the loading
 * dialog.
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
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.evrerel.chinamobile.discovery.workmoments.task.UploadPicTask;
import com.evrerel.chinamobile.discovery.workmoments.util.TxtUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.PickViewForMoment;
import com.evrerel.chinamobile.discovery.workmoments.view.ResizeLayout;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.util.TextUtils;

public class MomentPublishActivity extends BaseNewActivity {
    Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Media string returned by the picture upload callback; publishMoment copies it into moment
     * only in "img" mode and when it is not empty.
     */
    String img;
    PickViewForMoment mPickView;
    EditText mContent;
    private Context mContext;

    /**
     * Built in stages: the video upload callback sets its video, and publishMoment fills in the
     * text, profile data and id.
     */
    MomentBean moment;

    /**
     * 是img还是video
     */
    private String type;
    /**
     * Character limit enforced in clickRight; the number is also formatted into the too-long
     * toast.
     */
    private final int MAX_NUM = 2000;

    Dialog mDialog;
    Dialog mConfirmDialog;
    View mEmojiContainer;
    ResizeLayout mFuctionLayout;
    /**
     * Set when the emoji panel is opened so that the keyboard-hidden event caused by hideSoftInput
     * does not immediately close the panel again; it is consumed by the first such event.
     */
    boolean isEmojiClick = false;
    /**
     * Text that setChars writes back into the input field.
     */
    CharSequence mChars = "";

    /**
     * Rebuilt on every publishMoment call; getTokenAndRequest and the 1002 retry reuse this
     * instance, so publishMoment must run before either of them.
     */
    MomentParser publishParser;
    /**
     * Time of the last rejected over-length send, used to throttle the too-long toast.
     */
    long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_publish);
        mContext = this;
        // initView must come first because initData configures mPickView, which initView looks up.
        initView();
        initData();
    }


    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("");
        tvLeftText.setText(R.string.moment_publish);
        mPickView = (PickViewForMoment) findViewById(R.id.pics);
        mContent = (EditText) findViewById(R.id.et_content);
        mEmojiContainer = findViewById(R.id.ll_face_container);
        mFuctionLayout = (ResizeLayout) findViewById(R.id.ll_input_helper);
        mPickView.setContext(this);
        findViewById(R.id.message_emoji_new).setOnClickListener(this);
        findViewById(R.id.message_emoji).setOnClickListener(this);
        mContent.setOnClickListener(this);
        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The layout reports keyboard state changes; only the hidden state is handled.
        mFuctionLayout.setOnKeyboardStateChangedListener(new ResizeLayout.IOnKeyboardStateChangedListener() {
            @Override
            public void onKeyboardStateChanged(final int state) {
                logger.info(" keyboard state = " + state);
                if (state == -3) { //软键盘隐藏状态
                    // Hiding the keyboard because the emoji button was tapped keeps the panel
                    // open, while any other hide closes it.
                    if (isEmojiClick) {
                        isEmojiClick = false;
                    } else {
                        mEmojiContainer.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private void initData() {
        moment = new MomentBean();
        // The "from" extra selects the mode; any value other than "img" or "video", including a
        // missing extra, closes the screen at once.
        type = getIntent().getStringExtra("from");
        if ("img".equals(type)) {
            mPickView.setType(0);
        } else if ("video".equals(type)) {
            // In video mode the recorded file path comes from the "filename" extra and is handed
            // to the picker together with mode 1.
            String videoPath = getIntent().getStringExtra("filename");
            mPickView.setType(1, videoPath);
            mPickView.refreshAdapter();
        } else {
            finish();
        }
    }

    public void SetEmojiContainerGone() {
        mEmojiContainer.setVisibility(View.GONE);
    }


    /**
     * Replaces the field text with mChars and restores the cursor. With isOver the cursor goes to
     * the end; otherwise it returns to the previous selection end, clamped to the editable's
     * length. Example: cursor at 10 and a new length of 6 gives 6.
     */
    private void setChars(boolean isOver) {
        Editable editable = mContent.getText();
        /** 得到光标结束位置 */
        int selEndIndex = Selection.getSelectionEnd(editable);
        mContent.setText(mChars);
        int newLen = editable.length();
        if (selEndIndex > newLen) {
            selEndIndex = editable.length();
        }
        if (isOver) {
            mContent.setSelection(mContent.length()); // 设置新光标所在的位置
        } else {
            mContent.setSelection(selEndIndex);// 设置新光标所在的位置
        }
        MyLogger.getLogger(getClass().getName()).i("onTExtChanged length = " + mChars.length());
    }

    public void deleteInput(View view) {
        mContent.setText("");
    }

    /**
     * Toggles the emoji panel after hiding the keyboard. On opening, it highlights the
     * message_emoji tab, loads its grid with -1 and sets isEmojiClick so the keyboard listener
     * leaves the panel visible.
     */
    public void onEmojiChange(View view) {
        logger.info("onEmojiChange");
        hideSoftInput();
        if (mEmojiContainer.getVisibility() == View.VISIBLE) {
            mEmojiContainer.setVisibility(View.GONE);
        } else {
            mEmojiContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
            findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
            EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), mContent, -1);
            isEmojiClick = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored; only RESULT_OK results reach the picker view
        // together with the request code.
        if (resultCode == RESULT_OK) {
            mPickView.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The two emoji tabs swap highlight colours and reload the grid with -1 or 1. Tapping the
        // text field closes an open emoji panel so the keyboard can take its place.
        switch (v.getId()) {
            case R.id.message_emoji:
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), mContent, -1);
                break;
            case R.id.message_emoji_new:
                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(), findViewById(R.id.ll_face_container), mContent, 1);
                break;
            case R.id.et_content:
                if (mEmojiContainer.getVisibility() == View.VISIBLE) {
                    mEmojiContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel. Then, because checkContent is true only when nothing
        // has been entered, a draft with text or pictures asks for confirmation, while an empty
        // one leaves directly.
        if (mEmojiContainer.getVisibility() == View.VISIBLE) {
            mEmojiContainer.setVisibility(View.GONE);
        } else if (!checkContent()) {
            showConfirmDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showConfirmDialog() {
        // The dialog is created lazily once and reused; its confirm button finishes the activity,
        // and the isShowing check keeps it from being shown twice.
        if (mConfirmDialog == null) {
            mConfirmDialog = DialogFactory.getConfirmDialog(this, R.string.dialog_title_default, R.string.confirm_back, R.string.cancel, R.string.btn_subject_confirm, null, new View.OnClickListener() {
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
        // Checks run in this order: network, empty input, blank text, length. Only input that
        // passes all four reaches uploadFile.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_ill, Toast.LENGTH_LONG).show();// 网络不佳
            return;
        }
        if (checkContent()) {
            Toast.makeText(this, R.string.no_moment_content, Toast.LENGTH_LONG).show();// 内容为空
            return;
        }

        if (mContent.getText() != null && !TextUtils.isEmpty(mContent.getText().toString()) && TxtUtil.match("[ \n]*", mContent.getText().toString())) {
            Toast.makeText(this, R.string.publish_illegal, Toast.LENGTH_LONG).show(); //内容只有空格或换行
            return;
        }

        if (mContent.getText().length() > MAX_NUM) {
            // The toast shows only if more than 3000 ms have passed since the previous rejected
            // attempt, and every rejected attempt resets the timer. Example: attempts at 0 ms
            // (first, toast), 1000 ms (no toast) and 5000 ms (4000 ms gap, toast).
            if (time == 0 || System.currentTimeMillis() - time > 3000) {
                Toast.makeText(mContent.getContext(), (mContent.getContext().getString(R.string.content_too_long, MAX_NUM)), Toast.LENGTH_LONG).show();
            }

            time = System.currentTimeMillis();
            return;
        }
        uploadFile();
    }

    /**
     * True means there is nothing to publish: the text is empty and the picker reports no URLs.
     */
    private boolean checkContent() {
        String content = mContent.getText().toString();
        return TextUtils.isEmpty(content) && mPickView.getPicUrls().size()<1;
    }

    private void uploadFile() {
        // Disabling send blocks duplicate submissions while work is in flight; cancelling the
        // loading dialog or any failure callback enables it again.
        tvRight.setEnabled(false);
        if (mDialog == null) {
            mDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.is_sending_moment), false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tvRight.setEnabled(true);
                }
            });
        }
        mDialog.show();
        // An empty "npafs_address" preference selects the UploadPicTask path; otherwise
        // NewUploadPicTask uploads to that address.
        String url = RCSSharedPreferences.getString("npafs_address", "");
        List<String> urls = mPickView.getPicUrls();
        // Text-only moments skip uploading and publish straight away.
        if (urls == null || urls.isEmpty()) {
            publishMoment();
            return;
        }
        // In video mode only the first URL is uploaded, and only when it is not the "add_pic"
        // placeholder. The returned string becomes moment's video before publishing.
        if ("video".equals(type) && !TextUtils.isEmpty(urls.get(0)) && !urls.get(0).equals("add_pic")){
            logger.info("upload video ," + urls.get(0).toString());

            NewUploadPicTask uploadPicTask = new NewUploadPicTask(new NewUploadPicTask.UploadPicListener() {
                @Override
                public void onFinish(String info) {
                    if (!TextUtils.isEmpty(info)) {
                        moment.setVideo(info);
                        publishMoment();
                    }else {
                        ToastUtil.showMessage(MomentPublishActivity.this,"视频上传失败");
                        tvRight.setEnabled(true);
                        mDialog.dismiss();
                    }
                }
            }, new File[]{new File(urls.get(0))},"video");
            uploadPicTask.execute(url);

        }else{
            // The array has one slot per URL, but slots whose URL is "add_pic" are not filled with
            // a file.
            File[] files = new File[urls.size()];
            logger.info("upload pic ,"+urls.toArray().toString());
            for (int i = 0; i < files.length; i++) {
                String picPaht = urls.get(i);
                if (!picPaht.equals("add_pic")) {
                    File file = new File(picPaht);
                    files[i] = file;
                }
            }
            MyLogger.getLogger(this.getClass().getName()).i("file length = " + files.length);

            if (android.text.TextUtils.isEmpty(url)) {
                if (files.length > 0) {
                    new UploadPicTask(new UploadPicTask.UploadPicListener() {
                        @Override
                        public void onFinish(String img) {
                            if (!TextUtils.isEmpty(img)) {
                                MomentPublishActivity.this.img = img;
                                publishMoment();
                            } else {
                                Toast.makeText(MomentPublishActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show(); //上传失败
                                tvRight.setEnabled(true);
                                mDialog.dismiss();
                            }
                        }
                    }).execute(files);
                }
            }else {
                // Same handling as the branch above, but the upload goes to the configured address
                // with the "img" kind.
                NewUploadPicTask uploadPicTask = new NewUploadPicTask(new NewUploadPicTask.UploadPicListener() {
                    @Override
                    public void onFinish(String img) {
                        if (!TextUtils.isEmpty(img)) {
                            MomentPublishActivity.this.img = img;
                            publishMoment();
                        } else {
                            Toast.makeText(MomentPublishActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show(); //上传失败
                            tvRight.setEnabled(true);
                            mDialog.dismiss();
                        }
                    }
                }, files,"img");
                uploadPicTask.execute(url);
            }
        }

    }

    /**
     * Reached either directly for text-only moments or from an upload callback after the media
     * string has been stored. Profile data comes from the ProfileDO singleton, and the creation
     * time is formatted as "yyyy-MM-dd HH:mm:ss".
     */
    private void publishMoment(){
        moment.setUserinfo(new UserInfo());
        ProfileDO profile = ProfileDO.getInstance();
        moment.setAvatar(profile.getAvatarUrl());
        // Text is trimmed before sending, although clickRight measured the untrimmed length.
        moment.setContent(mContent.getText().toString().trim());
        List<String> orgname = new ArrayList<String>();

        orgname.add(profile.getCompanyName());
        moment.getUserinfo().setOrgname(orgname);
        moment.setCreate_time(DateUtil.getTimeStr(new Date(),"yyyy-MM-dd HH:mm:ss"));
        if (type.equals("img")&&!TextUtils.isEmpty(img)){
            moment.setImg(img);
        }
        // A video moment without an uploaded video is not posted; the button and dialog are
        // restored instead.
        if (type.equals("video")&&TextUtils.isEmpty(moment.getVideo())){
            ToastUtil.showMessage(mContext,"视频上传失败");
            tvRight.setEnabled(true);
            hideDialog();
        }else {
            moment.getUserinfo().setName(profile.getName());
            moment.getUserinfo().setId(profile.getUid());
            moment.getUserinfo().setGid(profile.getGroupCode());
            moment.getUserinfo().setAvatar(profile.getAvatarUrl());

            // The moment id is the current time in milliseconds, as text.
            moment.setMoment_id(System.currentTimeMillis() + "");
            publishParser = new MomentParser() {
                @Override
                public void onFinish(Object obj) {
                    // A BaseResult with result 1 notifies work-moment observers synchronously and
                    // closes the screen. Any other BaseResult result only falls through to the
                    // cleanup below. A reply that is not a BaseResult shows the network toast.
                    if (obj instanceof BaseResult){
                        // A received reply ends the token retry sequence, so the next publish
                        // starts counting from zero.
                        tryTimes = 0;
                        BaseResult br = (BaseResult)obj;
                        if (br.getResult() == 1) {
                            MessageManager.getInstance().syncNotify(MessageID.OBSERVER_WORKMOMENT, new MessageManager.Caller<IWorkMomentRequstObserver>() {
                                @Override
                                public void call() {
                                    ob.IWorkMomentRequstObserver_PublishWorkMomentFinish(RequestResult.SUCCESS);
                                }
                            });
                            MomentPublishActivity.this.finish();
                        }
                    }else{
                        Toast.makeText(MomentPublishActivity.this, EmojiManager.addSmileySpans("网络太烂了\uD83D\uDE2D 请重新发送吧"), Toast.LENGTH_LONG).show();
                    }
                    tvRight.setEnabled(true);
                    hideDialog();
                }

                @Override
                public void onFailed(Object obj) {
                    // 1002：token失效，重新获取token后重试
                    if (obj!=null&&obj instanceof Integer&&((Integer) obj)==1002&&tryTimes<2){
                        tryTimes++;
                        getTokenAndRequest();
                    }else {
                        tryTimes = 0;
                        tvRight.setEnabled(true);
                        hideDialog();
                        Toast.makeText(MomentPublishActivity.this, EmojiManager.addSmileySpans("网络太烂了\uD83D\uDE2D 请重新发送吧"), Toast.LENGTH_LONG).show();
                    }

                }
            };

            // A token cached under "https_token" is used directly. An empty one is fetched first
            // through getTokenAndRequest, which posts the moment itself.
            String token = RCSSharedPreferences.getString("https_token","");
            if (android.text.TextUtils.isEmpty(token)){
                getTokenAndRequest();
            }else {
                // Form fields sent with the publish request; img and video come from moment and
                // are set only in their own mode.
                MomentRequestPostTask postTask = new MomentRequestPostTask(token, MomentRequestType.moment_publish, this, publishParser);
                postTask.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
                postTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());
                postTask.addNameValuePair("content", moment.getContent());
                postTask.addNameValuePair("img", moment.getImg());
                postTask.addNameValuePair("video", moment.getVideo());
                postTask.addNameValuePair("father_id", moment.getFather_id());
                postTask.addNameValuePair("father_owner_id", "");
                postTask.execute(UrlUtil.publish_moment());
            }
        }
    }

    /**
     * Counts token refreshes across onFailed calls for the current publish; it is reset on any
     * finished reply or final failure.
     */
    private int tryTimes = 0;

    private void getTokenAndRequest(){
        // Runs MomentTask against the OAuth token URL and gives it the publish URL, the moment and
        // publishParser, so the publish reply reaches the same callbacks.
        new MomentTask(MomentRequestType.moment_publish,this,publishParser,UrlUtil.publish_moment(),moment).execute(UrlUtil.OAUTH_TOKEN);
    }

    public void hideDialog() {
        // Safe to call before the dialog exists or after it has been dismissed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the text field's window token, so it affects only the keyboard attached to this
        // screen's window.
        imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0); // 强制隐藏键盘
    }

}
