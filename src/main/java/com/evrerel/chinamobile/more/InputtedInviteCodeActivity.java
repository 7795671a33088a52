/*
 * Shows the user's invite code and offers four ways to spread a signed invite link: a WeChat
 * friend share, a WeChat moments share through the Umeng social SDK, copying to the clipboard, or
 * a face-to-face popup. onCreate reads the code and link from the launching intent and fixes
 * mShareUrl, which every share path then reads. The WeChat paths always call initShare before
 * share, because share relies on mController, which only initShare creates. Each action and each
 * resume and pause also reports an event to the UEProbAgent probe.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.view.ShareMomentWindow;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class InputtedInviteCodeActivity extends Activity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;

    /**
     * Set once in onCreate. It is an empty string when no "share" extra was passed, otherwise the
     * link with phone and sign parameters added. onInvite, onClick and doCopyLink all read it.
     */
    private String mShareUrl;

    /**
     * The controller and both WeChat handlers stay null until the first WeChat row is tapped.
     * initShare then creates them once and reuses them on later taps.
     */
    private UMSocialService mController;
    private UMWXHandler wxHandler;
    private UMWXHandler wxCircleHandler;
    /**
     * Both share contents are built again on every initShare call, so they always carry the
     * strings passed in last.
     */
    private WeiXinShareContent weixinContent;
    private CircleShareContent circleMedia;
    private Context mContext;
    /**
     * Built lazily by onInvite and kept for reuse. onBackPressed checks it first, so back closes
     * this window before leaving the screen.
     */
    private ShareMomentWindow mShareWindow;
    @Bind(R.id.tv_invite_code)
    TextView tvInviteCode;
    @Bind(R.id.ll_share_wx)
    LinearLayout llShareWx;
    @Bind(R.id.ll_share_friendcircle)
    LinearLayout llShareFriendcircle;
    @Bind(R.id.ll_copy_link)
    LinearLayout llCopyLink;
    @Bind(R.id.ll_share_face)
    LinearLayout llShareFace;
    @Bind(R.id.ll_root_view)
    LinearLayout llRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inputted_invite_code);
        // Binding has to follow setContentView so the views exist, and has to come before
        // tvLeftTitle is used below, or that field is still null.
        ButterKnife.bind(this);
        mContext = this;
        tvLeftTitle.setText(R.string.invite_title);
        // INVISIBLE rather than GONE keeps the right-hand slot's space, so the title bar layout
        // does not shift.
        tvRight.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        String code = intent.getStringExtra("InviteCode");
        mShareUrl = intent.getStringExtra("share");
        if (TextUtils.isEmpty(mShareUrl)) {
            mShareUrl = "";
        } else {
            // Signed share link: MD5 of the uid plus a shared salt
            String sign = MD5.Md5(ProfileDO.getInstance().getUid() + "YOUR_SIGN_SALT");
            // The uid is what is sent as the phone value.
            mShareUrl = mShareUrl + "&phone=" + ProfileDO.getInstance().getUid() + "&sign=" + sign;
        }
        tvInviteCode.setText(code);
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * The window captures mShareUrl and the share strings on the first call only; later calls show
     * the same instance. While it is open, the activity is dimmed to alpha 0.5.
     */
    public void onInvite(View v) {
        if (mShareWindow == null) {
            mShareWindow = new ShareMomentWindow(InputtedInviteCodeActivity.this, false, "", mShareUrl, getResources().getString(R.string.share_friend_content_new), getResources().getString(R.string.share_circle_content_new), ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new), 1);
            mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Puts the activity back to full opacity however the window closes, whether by
                    // back, a successful share or an outside tap.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
            mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {

                @Override
                public void onDelete() {
                }

                // Dismissing here also fires the onDismiss above, which removes the dimming.
                @Override
                public void success() {
                    if (mShareWindow != null && mShareWindow.isShowing()) {
                        mShareWindow.dismiss();
                    }
                }

                @Override
                public void failed() {
                }
            });
        }
        // The window is shown first and the dimming applied after it; onDismiss undoes the
        // dimming.
        mShareWindow.showAtLocation(llRootView, Gravity.BOTTOM, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
    }

    /**
     * The ViewBinder routes all five bound click targets here, and the switch picks the action by
     * view id.
     */
    @OnClick({R.id.ll_share_wx, R.id.ll_share_friendcircle, R.id.ll_copy_link, R.id.ll_share_face, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_share_wx:
                // initShare runs before share on every tap, which ensures mController exists and
                // both contents hold the current link and texts.
                initShare(mShareUrl, getResources().getString(R.string.share_friend_content_new), getResources().getString(R.string.share_circle_content_new),
                        ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new));
                UEProbAgent.onEvent(mContext, "sharetoweixin");
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_share_friendcircle:
                initShare(mShareUrl, getResources().getString(R.string.share_friend_content_new), getResources().getString(R.string.share_circle_content_new),
                        ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new));
                UEProbAgent.onEvent(mContext, "sharetofriends");
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            // The copy and face-to-face rows need no SDK setup, so they skip initShare.
            case R.id.ll_copy_link:
                UEProbAgent.onEvent(mContext, "sharecopy");
                doCopyLink();
                break;
            case R.id.ll_share_face:
                UEProbAgent.onEvent(mContext, "sharetoface");
                doFaceShare();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the pasted text as the user's name, then a fixed invitation sentence, then the link.
     * For a name "A" and an empty link, only "A" plus the sentence is copied. It uses the
     * application's clipboard service and always confirms with a toast.
     */
    private void doCopyLink() {
        String name = ProfileDO.getInstance().getName();
        String textCopy = name + "邀请你加入「小移人家」，与全国同事汇聚一堂" + mShareUrl;
        ClipData clipData = ClipData.newPlainText("clip_text", textCopy);
        ClipboardManager cm = (ClipboardManager) RCSApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(clipData);
        Toast.makeText(mContext, "复制链接成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates a new popup on every tap: full width, content height and focusable. Setting a
     * background drawable together with outside-touchable lets a tap outside dismiss it. The
     * Cancel view inside also dismisses it.
     */
    private void doFaceShare() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_share_face, null, true);
        final PopupWindow faceWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        faceWindow.setContentView(contentView);
        faceWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_bg_light_nm));
        faceWindow.setOutsideTouchable(true);
        faceWindow.setAnimationStyle(R.style.basePopupWindow);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                faceWindow.dismiss();
            }
        });
        faceWindow.showAtLocation(llRootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Back first closes an open share window; only when none is showing does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mShareWindow != null && mShareWindow.isShowing()) {
            mShareWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks run in order: network first, then whether the WeChat client is installed for the
     * chosen platform, using the SSO handler looked up under that platform's key. Only if both
     * pass does it post. It must follow initShare, since mController is read here without a null
     * check.
     */
    private void share(SHARE_MEDIA platform) {
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.hint_network_error));
        } else if (platform == SHARE_MEDIA.WEIXIN && !mController.getConfig().getSsoHandler(10086).isClientInstalled()) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_no_install_wx));
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && !mController.getConfig().getSsoHandler(10085).isClientInstalled()) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_no_install_wx));
        } else {
            mController.postShare(mContext, platform, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                    MyLogger.getLogger().e("开始分享");
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    MyLogger.getLogger().e("ecode=" + eCode);
                    if (eCode == 200) {
                        if (eCode == 200) {
                            ToastUtil.showMessage(mContext, "分享成功");
                        }
                    }
                }
            });
        }
    }

    /**
     * The parameter mShareUrl shadows the field; callers pass the field itself.
     */
    private void initShare(String mShareUrl, String friendcontent, String circlecontent, String title) {
        String logo = "";
        if (mController == null)
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        // Turns off the SDK's own toasts, so user feedback comes from the ToastUtil calls in
        // share.
        mController.getConfig().closeToast();
        if (wxHandler == null) {
            wxHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            wxHandler.addToSocialSDK();
        }
        // This second handler is marked setToCircle for moments. Each handler is registered with
        // the SDK only once, when it is created.
        if (wxCircleHandler == null) {
            wxCircleHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
        }
        wxHandler.showCompressToast(false);
        wxCircleHandler.showCompressToast(false);
        weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(friendcontent);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(mShareUrl);
        // While logo is empty, the bundled drawable is used as the share image.
        if (TextUtils.isEmpty(logo)) {
            weixinContent.setShareImage(new UMImage(mContext, R.drawable.yiqi_cmcc1));
        } else {
            weixinContent.setShareImage(new UMImage(mContext, logo));
        }

        circleMedia = new CircleShareContent();
        circleMedia.setShareContent(circlecontent);
        // Moments uses circlecontent as both text and title, while the friend share uses the
        // name-based title.
        circleMedia.setTitle(circlecontent);
        if (TextUtils.isEmpty(logo)) {
            circleMedia.setShareImage(new UMImage(mContext, R.drawable.yiqi_cmcc1));
        } else {
            circleMedia.setShareImage(new UMImage(mContext, logo));
        }
        circleMedia.setTargetUrl(mShareUrl);
        // Both contents are registered, so one initShare call covers either WEIXIN or
        // WEIXIN_CIRCLE in share.
        mController.setShareMedia(weixinContent);
        mController.setShareMedia(circleMedia);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The probe agent's resume and pause calls are paired with the activity lifecycle, so each
        // visible period is reported.
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }
}
