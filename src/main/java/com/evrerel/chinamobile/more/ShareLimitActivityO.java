/*
 * Shows the user's invite code and a tip with two red-highlighted phrases, and opens a share sheet
 * for a link signed with the user's id. onCreate builds the signed URL once and stores it in
 * mShareUrl. onInvite creates a single ShareMomentWindow around that URL on first tap and reuses
 * it afterwards. Showing the window dims the activity to half opacity, and its dismiss listener
 * restores full opacity, so every route that closes it (success callback, back press) also undims
 * the screen. UEProbAgent is told of each resume and pause.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.view.ShareMomentWindow;
import com.evrerel.chinamobile.util.imageloader.MD5;

public class ShareLimitActivityO extends Activity {
	
	/**
	 * Empty when the intent has no "share" extra; otherwise it is that extra with phone and sign
	 * query parameters appended.
	 */
	private String mShareUrl;
	TextView tvCode;
	TextView tvTip;
	ShareMomentWindow mShareWindow;
	RelativeLayout mParent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_limit);
		Intent mIntent = getIntent();
		String code = mIntent.getStringExtra("InviteCode");
		mShareUrl = mIntent.getStringExtra("share");
        if(TextUtils.isEmpty(mShareUrl)){
        	mShareUrl = "";
        }else{
			// The sign is MD5.Md5 of the uid followed by a fixed suffix. The parameters start with
			// an ampersand, so the incoming URL must already contain a query string.
			String key = ProfileDO.getInstance().getUid() + "YOUR_SIGN_SALT";
            String sign = MD5.Md5(key);
            mShareUrl = mShareUrl + "&phone="+ProfileDO.getInstance().getUid()+"&sign=" +sign;
        }
           
		
		tvCode = (TextView) findViewById(R.id.tv_invite_code);
		tvTip = (TextView) findViewById(R.id.tip1);
		mParent = (RelativeLayout) this.findViewById(R.id.rl_parent);
		
		tvCode.setText(code);
		
		String tip1 = "        亲爱哒，你是小移的老朋友啦！想要获得更多红包，快将你的邀请码分享给其他新用户，就可以领取现金红包啦！邀请越多，红包越多！";
		SpannableStringBuilder style1 = new SpannableStringBuilder(tip1);
		// Span offsets are character indices into tip1, counting the eight leading spaces, so any
		// edit to the text must shift them. EXCLUSIVE_INCLUSIVE means text inserted at a span's
		// end takes its color.
		style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tip_red)),26,30,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tip_red)),58,68,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvTip.setText(style1);
	}

	public void onBack(View v){
		finish();
	}
	
	public void onInvite(View v){
		
			// Built only once per activity, so the share text and URL captured here stay fixed for
			// later taps.
			if (null == mShareWindow) {
				mShareWindow = new ShareMomentWindow(ShareLimitActivityO.this,false,"", mShareUrl
						, getResources().getString(R.string.laxin_content),getResources().getString(R.string.laxin_content), ProfileDO.getInstance().getName()+getResources().getString(R.string.laxin_title),mParent);
				
				mShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
					}
				});
				mShareWindow.setSelectMoedListener(new ShareMomentWindow.OnSelectModeListener() {

					@Override
					public void success() {
						if (mShareWindow != null && mShareWindow.isShowing()) {
							mShareWindow.dismiss();
						}
					}
					
					@Override
					public void failed() {
					}

					@Override
					public void onDelete() {
					}
				});
			}
		
			// Dimming runs after every show, including when the window is reused; the dismiss
			// listener set above undoes it.
			mShareWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);

			WindowManager.LayoutParams lp = getWindow()
					.getAttributes();
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
		
	}
	
	@Override
	public void onBackPressed() {
		// A back press first closes an open share window, which goes through the same dismiss
		// listener; only a press with no window showing leaves the activity.
		if (mShareWindow != null && mShareWindow.isShowing()) {
			mShareWindow.dismiss();
		} else {
			super.onBackPressed();
		}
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
