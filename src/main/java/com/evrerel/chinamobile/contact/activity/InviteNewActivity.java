/*
 * Shows the user's invite code and lets them share it by SMS or WeChat through the Umeng social
 * SDK. onCreate binds the views, registers the WeChat, WeChat moments and SMS platforms with
 * preset WeChat content, and then runs init. init draws the coloured heading and requests invite
 * data from the EAS server. When the data parses, the code, the signed share URL and the SMS text
 * are filled in and the share rows are made clickable. When parsing fails, a retry panel is shown
 * instead. Clicks log an event and call handleShare, which reports problems as toasts through
 * mHandler.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.more.callback.GetShareCallback;
import com.evrerel.chinamobile.more.data.CheckBean;
import com.evrerel.chinamobile.more.task.GetShareDataTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.smackx.XMPPLoginConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class InviteNewActivity extends Activity{
	
	@Bind(R.id.iv_back)
	ImageView ivBack;
	@Bind(R.id.tv_left_title)
	TextView tvLeftTitle;
	@Bind(R.id.tv_right)
	TextView tvRight;
	@Bind(R.id.iv_load_failed)
	ImageView ivLoadFailed;
	@Bind(R.id.tv_loading_failed)
	TextView tvLoadingFailed;
	@Bind(R.id.btn_loading_failed)
	Button btnLoadingFailed;
	@Bind(R.id.rl_load_failed)
	RelativeLayout rlLoadFailed;
	@Bind(R.id.tv_name)
	TextView tvName;
	@Bind(R.id.tv_invite_code)
	TextView tvInviteCode;
	@Bind(R.id.rl_msg)
	RelativeLayout rlMsg;
	@Bind(R.id.rl_wechat)
	RelativeLayout rlWechat;
	
	
	
	
	private static final int TOAST_MSG = 1;
	private String name;
	/**
	 * Stays empty until the invite data arrives. initSmsShare substitutes it for %inviteCode, so
	 * the SMS text is built only after that point.
	 */
	private String invitecode = "";
	//share
	private UMSocialService mController;
	private Handler mHandler;
	/**
	 * One WeChat content object is shared by all steps. initShare fills its text, title and image,
	 * and requestShareData later adds the target URL and registers it again.
	 */
	WeiXinShareContent weixinContent = new WeiXinShareContent();
	private String wxShareUrl;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_contact);
		ButterKnife.bind(this);
		initShare();
		init();
	}
	
	private void initShare() {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The SDK's own toasts are turned off. The success toast in handleShare replaces them.
		mController.getConfig().closeToast();
		// 微信分享
		String appID = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this, appID, appSecret);
		wxHandler.addToSocialSDK();
		// A second WeChat handler, set with setToCircle(true), registers the moments platform
		// separately from the chat platform.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appID, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);
		wxCircleHandler.showCompressToast(false);

		// 微信上分享文本内容
		String wxShareContent = getResources().getString(R.string.share_friend_content_new);
		weixinContent.setShareContent(wxShareContent);

		// 分享标题
		String title = ProfileDO.getInstance().getName() + getResources().getString(R.string.share_circle_title_new);
		weixinContent.setTitle(title);

		// 分享缩略图
		weixinContent.setShareImage(new UMImage(this, R.drawable.yiqi_cmcc1));
		mController.setShareMedia(weixinContent);

		// 添加短信分享平台
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

	}
	
	private void initSmsShare() {
		SmsShareContent SmsShareContent = new SmsShareContent();
		// The template comes from preferences, and its %name and %inviteCode placeholders are
		// replaced. If the preference is missing, the message is empty.
		String smsContent = RCSSharedPreferences.getString("sms_invite_message", "");
		smsContent = smsContent.replace("%name", ProfileDO.getInstance().getName()).replace("%inviteCode", invitecode);
		SmsShareContent.setShareContent(smsContent);
		mController.setShareMedia(SmsShareContent);
	}
	
	private void handleShare(SHARE_MEDIA platform){
		
		// Each WeChat target first checks the config's SSO handler to see whether the client is
		// installed. The network check is skipped for SMS, which can be sent offline. Every
		// blocked case only shows a toast.
		if ((platform == SHARE_MEDIA.WEIXIN) && !mController.getConfig().getSsoHandler(10086).isClientInstalled()) {
			changeHandlerMessage(getResources().getString(R.string.share_no_install_wx));
		} else if ((platform == SHARE_MEDIA.WEIXIN_CIRCLE) &&!mController.getConfig().getSsoHandler(10085).isClientInstalled()) {
			changeHandlerMessage(getResources().getString(R.string.share_no_install_wx));
		}else if(!NetworkUtil.isNetworkAvailable(this) && platform != SHARE_MEDIA.SMS){
			changeHandlerMessage(getResources().getString(R.string.hint_network_error));
		} else {

			mController.postShare(this, platform, new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {
					MyLogger.getLogger().e("开始分享");
				}

				@Override
				public void onComplete(SHARE_MEDIA arg0, int eCode, SocializeEntity arg2) {
					MyLogger.getLogger().e("ecode=" + eCode);

					// Only eCode 200 shows a success toast. Any other code is just logged.
					if (eCode == 200) {
						Toast.makeText(InviteNewActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}
	
	private void changeHandlerMessage(String str) {
		// This needs mHandler, which init creates as its last step. handleShare reaches this only
		// from clicks, which come after onCreate has finished.
		Message m = mHandler.obtainMessage();
		m.what = TOAST_MSG;
		m.obj = str;
		mHandler.sendMessage(m);
	}
	
	private void init() {
		tvLeftTitle.setText("分享");
		tvRight.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();
		if (intent != null) {
			name = intent.getStringExtra("name");
		}
		String inviteDes = "分享你的邀请码给" + (name == null ? "" : name) + "\n即刻带Ta体验「小移人家」";
		int length = 0;
		if (!TextUtils.isEmpty(name)) {
			length = name.length();
		}
		// "分享你的邀请码给" is 8 characters, so the name starts at offset 8. A 2-character name is
		// coloured over 8 to 10. An empty or missing name gives a zero-length span. "Ta" stands four
		// characters after the name, over 14 to 16 for a 2-character name.
		SpannableStringBuilder style = new SpannableStringBuilder(inviteDes);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_yellow)), 8, 8 + length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tv_yellow)), 12 + length, 14 + length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvName.setText(style);
		
		requestShareData();
		
		// The Handler is created in onCreate, so it is tied to the main thread and its toasts are
		// shown there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TOAST_MSG:
					Toast.makeText(InviteNewActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void showloadFailed() {
		rlLoadFailed.setVisibility(View.VISIBLE);
	}
	private void showloadSuccess() {
		rlLoadFailed.setVisibility(View.GONE);
	}
	
	private void requestShareData(){
		GetShareDataTask getShareDataTask = new GetShareDataTask(new GetShareCallback() {
			
			@Override
			public void onGetShareData(String json) {
				MyLogger.getLogger().i("invite data: " + json);
				CheckBean checkBean;
				try {
					checkBean = JSON.parseObject(json, CheckBean.class);
				} catch (RuntimeException e) {
					checkBean = null;
				}
				if(checkBean != null){
					invitecode = checkBean.getData();
					wxShareUrl = checkBean.getShare_url();
					// Query parameters are added only to a non-empty URL. They are phone=uid and
					// sign, where sign is the MD5 of the uid joined with a fixed suffix. An empty
					// or missing URL becomes "".
					if (TextUtils.isEmpty(wxShareUrl)) {
						wxShareUrl = "";
					} else {
						String sign = MD5.Md5(ProfileDO.getInstance().getUid() + "YOUR_SHARE_SIGN_SALT");
						wxShareUrl = wxShareUrl + "&phone=" + ProfileDO.getInstance().getUid() + "&sign=" + sign;
					}
					weixinContent.setTargetUrl(wxShareUrl);
					mController.setShareMedia(weixinContent);
					tvInviteCode.setText(invitecode);
					tvInviteCode.setVisibility(View.VISIBLE);
					// Runs after invitecode is assigned, so the SMS template receives the real
					// code.
					initSmsShare();
					rlMsg.setClickable(true);
					rlWechat.setClickable(true);
					showloadSuccess();
				}else{
					showloadFailed();
				}
			}
		});
		String easAddress = XMPPLoginConfig.getInstance().getEasAddress();
		String url = easAddress + "inviteCode/check";
		getShareDataTask.execute(url);
	}
	
	@OnClick({R.id.iv_back, R.id.btn_loading_failed,R.id.rl_msg, R.id.rl_wechat})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_loading_failed:
			// Hides the failure panel before asking again. A second failure shows it again.
			showloadSuccess();
			requestShareData();
			break;
		case R.id.rl_msg:
			UEProbAgent.onEvent(this, "messageinvitation");
			handleShare(SHARE_MEDIA.SMS);
			break;
		case R.id.rl_wechat:
			UEProbAgent.onEvent(this, "friendsinvitation");
			handleShare(SHARE_MEDIA.WEIXIN);
			break;

		default:
			break;
		}
	}
	
	
}
