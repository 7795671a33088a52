/*
 * Invite screen that shows the user's invite code and invite count, and offers four ways to spread
 * a signed invite link: WeChat chat, WeChat Moments, clipboard copy and a face-to-face popup.
 * onCreate binds views through ButterKnife, then init reads a ShareBean from the intent and builds
 * mUrl by appending phone and sign. Every click goes through onClick. The two WeChat routes first
 * call initShare to set up the Umeng service and WeChat handlers and rebuild both share contents;
 * share then checks the network and client install before posting. UEProbAgent records each
 * resume, pause and share choice.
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
import com.evrerel.chinamobile.more.data.ShareBean;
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

/**
 * 邀请你一起  分享UI
 */
public class ShareXiaoyiActivity extends Activity implements View.OnClickListener {

    /**
     * Stays zero unless a ShareBean supplies a count, so the label reads 0 people when the bean is
     * absent.
     */
    private int inviteNum;
    private String inviteCode;
    /**
     * Signed invite link; it is an empty string when the bean has no URL, and then no parameters
     * are added.
     */
    private String mUrl;
    private Context mContext;
    /**
     * Created on the first WeChat click by initShare and reused afterwards. share reads it, so
     * share must only run after initShare.
     */
    private UMSocialService mController;
    private UMWXHandler wxHandler;
    private UMWXHandler wxCircleHandler;
    private WeiXinShareContent weixinContent;
    private CircleShareContent circleMedia;
    @Bind(R.id.ll_share_friendcircle)
    LinearLayout llShareFriendcircle;
    @Bind(R.id.ll_copy_link)
    LinearLayout llCopyLink;
    @Bind(R.id.ll_share_face)
    LinearLayout llShareFace;
    @Bind(R.id.tv_invite_code)
    TextView tvInviteCode;
    @Bind(R.id.tv_invite_num)
    TextView tvInviteNum;
    @Bind(R.id.ll_share_wx)
    LinearLayout llShareWx;
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.ll_root_view)
    LinearLayout llRootView;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_xiaoyi);
        // Binding must run after setContentView and before init, because init writes into the
        // bound TextViews.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mContext = this;
        Intent mIntent = getIntent();
        // getExtras is read directly, so the launching intent must carry extras.
        ShareBean shareBean = mIntent.getExtras().getParcelable("ShareBean");
        if(null != shareBean){
        	inviteNum = shareBean.getData().getInviteNum();
            inviteCode = shareBean.getData().getInviteCode();
            mUrl = shareBean.getData().getShare_url();
        }
        
        if(TextUtils.isEmpty(mUrl)){
        	mUrl = "";
        }else{
			// MD5.Md5 of the uid plus a fixed suffix, appended with an ampersand, so mUrl must
			// already contain a query string.
			String key = ProfileDO.getInstance().getUid() + "YOUR_SIGN_SALT";
            String sign = MD5.Md5(key);
            mUrl = mUrl + "&phone="+ProfileDO.getInstance().getUid()+"&sign=" +sign;
        }
        
        // The layout's own text stays in place when no code was supplied.
        if (!TextUtils.isEmpty(inviteCode)) {
            tvInviteCode.setText(inviteCode);
        }
        String info = "我已成功邀请了" + inviteNum + "人";
        tvInviteNum.setText(info);
        
        tvLeftTitle.setText(mContext.getResources().getText(R.string.app_share));
        tvRight.setVisibility(View.INVISIBLE);
    }

    @OnClick({R.id.ll_share_wx, R.id.ll_share_friendcircle, R.id.ll_copy_link, R.id.ll_share_face, R.id.iv_back})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_share_wx:
                // Share content is rebuilt on every tap, so the profile name and strings are read
                // fresh each time.
                initShare(mUrl, getResources().getString(R.string.share_friend_content_new), getResources().getString(R.string.share_circle_content_new), ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new));
                UEProbAgent.onEvent(mContext, "sharetoweixin");
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_share_friendcircle:
                initShare(mUrl, getResources().getString(R.string.share_friend_content_new), getResources().getString(R.string.share_circle_content_new), ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new));
                UEProbAgent.onEvent(mContext, "sharetofriends");
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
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
        }
    }

    /**
     * 复制链接
     */
    private void doCopyLink() {
        String name = ProfileDO.getInstance().getName();
        // mUrl follows the sentence directly; with no URL, only the sentence is copied.
        String copyStr = name + "邀请你加入「小移人家」，与全国同事汇聚一堂" + mUrl;
        ClipData mClipData = ClipData.newPlainText("clip_text", copyStr);
        ClipboardManager cm = (ClipboardManager) RCSApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(mClipData);
        Toast.makeText(mContext, "复制链接成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 面对面扫码分享
     */
    private void doFaceShare() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View popView = mLayoutInflater.inflate(R.layout.view_share_face, null, true);
        // Passing true makes the popup focusable, so it takes the back key and touches. Together
        // with the background drawable and outside-touchable, this lets a tap outside close it. A
        // new popup is inflated on each tap and no reference to it is kept.
        final PopupWindow faceWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        faceWindow.setContentView(popView);
        faceWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_bg_light_nm));
        faceWindow.setOutsideTouchable(true);
        faceWindow.setAnimationStyle(R.style.basePopupWindow);
        popView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faceWindow.dismiss();
            }
        });
        faceWindow.showAtLocation(llRootView, Gravity.BOTTOM, 0, 0);
    }

    private void share(SHARE_MEDIA media) {
        // Checks run in order, so a missing network is reported before a missing client. The
        // install check reads the SSO handler for the chosen platform by the request code passed
        // to getSsoHandler.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.hint_network_error));
        } else if (media == SHARE_MEDIA.WEIXIN && !mController.getConfig().getSsoHandler(10086).isClientInstalled()) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_no_install_wx));
        } else if (media == SHARE_MEDIA.WEIXIN_CIRCLE && !mController.getConfig().getSsoHandler(10085).isClientInstalled()) {
            ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.share_no_install_wx));
        } else {
            mController.postShare(mContext, media, new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                    MyLogger.getLogger().e("开始分享");
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                    MyLogger.getLogger().e("ecode=" + eCode);
                    // Only code 200 shows a success toast; other codes are only logged.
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
     * 微信、朋友圈分享
     *
     * @param url
     * @param wxcontent
     * @param wxCircleContent
     */
    private void initShare(String url, String wxcontent, String wxCircleContent, String title) {
        // Always empty here, so both contents use the bundled drawable.
        String picurl = "";
        // The service and both handlers are created and added to the SDK only on the first call;
        // later calls reuse them and only replace the share content.
        if (null == mController) {
            mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        }

        mController.getConfig().closeToast();

        if (null == wxHandler) {
            wxHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
            wxHandler.addToSocialSDK();
        }

        if (null == wxCircleHandler) {
            wxCircleHandler = new UMWXHandler(mContext, "YOUR_WX_APP_ID",
                    "YOUR_WX_APP_SECRET");
            // The second handler differs only by setToCircle(true), which sends to Moments instead
            // of a chat.
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.addToSocialSDK();
        }
        wxHandler.showCompressToast(false);
        wxCircleHandler.showCompressToast(false);

        weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(wxcontent);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        if (TextUtils.isEmpty(picurl)) {
            weixinContent.setShareImage(new UMImage(mContext, R.drawable.yiqi_cmcc1));
        } else {
            weixinContent.setShareImage(new UMImage(mContext, picurl));
        }

        // 获取CircleShareContent对象
        circleMedia = new CircleShareContent();
        circleMedia.setShareContent(wxCircleContent);
        circleMedia.setTitle(wxCircleContent);
        if (TextUtils.isEmpty(picurl)) {
            circleMedia.setShareImage(new UMImage(mContext, R.drawable.yiqi_cmcc1));
        } else {
            circleMedia.setShareImage(new UMImage(mContext, picurl));
        }

        circleMedia.setTargetUrl(url);
        // Both contents are registered, and the platform passed to postShare decides which one is
        // sent.
        mController.setShareMedia(weixinContent);
        mController.setShareMedia(circleMedia);

    }
    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }
}
