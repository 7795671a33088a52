/*
 * Share sheet shown as a popup window, offering WeChat, SMS and cancel. The constructor sizes the
 * popup to full width and content height. init then inflates the share layout, routes the three
 * controls' clicks here, and sets the background, outside touch, animation and content view. A
 * share click calls the listener set through setSelectMoedListener, if one has been set. A cancel
 * click dismisses the popup.
 */
package com.evrerel.chinamobile.view.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

public class ShareWindow extends PopupWindow implements View.OnClickListener {
	
	OnSelectMoedListener selectMoedListener;
	
	Context mContext;
	
	View mView;
	
	public ShareWindow(Context context){
		// No content view exists until init runs right after.
		super(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.mContext = context;
		init();
	}
	
	private void init(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_share, null);
		LinearLayout llShareWX = (LinearLayout) mView.findViewById(R.id.ll_share_wx);
		LinearLayout llShareSMS = (LinearLayout) mView.findViewById(R.id.ll_share_sms);
		TextView tvCancel = (TextView)mView.findViewById(R.id.tv_cancel);
		llShareWX.setOnClickListener(this);
		llShareSMS.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		// A transparent background drawable is set so that, on older platform versions, a touch
		// outside can dismiss the popup.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.style.basePopupWindow);
		this.setContentView(mView);
		mView.getAnimation();

	}
	

	/**
	 * Share clicks do not dismiss the popup; the listener decides what happens next.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_share_wx:
			if(selectMoedListener != null){
				selectMoedListener.onShareWX();
			}
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		case R.id.ll_share_sms:
			if(selectMoedListener != null){
				selectMoedListener.onShareSMS();
			}
			break;
		default:
			break;
		}
	}
	
	
	public void setSelectMoedListener(OnSelectMoedListener selectMoedListener) {
		this.selectMoedListener = selectMoedListener;
	}


	public interface OnSelectMoedListener{
		public void onShareWX();
		public void onShareSMS();
	}
	

}
