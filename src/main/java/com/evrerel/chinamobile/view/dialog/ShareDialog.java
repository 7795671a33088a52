/*
 * Share sheet shown as a dialog, with share rows for WeChat and SMS plus a cancel button. Every
 * constructor calls init, which inflates the share layout once and routes its three controls'
 * clicks to this class. The inflated view is attached in show(), after the dialog has been shown.
 * A click on a share row calls the matching callback on the listener set through
 * setSelectMoedListener. A click on cancel dismisses the dialog.
 */
package com.evrerel.chinamobile.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

public class ShareDialog extends BaseAlertDialog implements View.OnClickListener {
	
	OnSelectMoedListener selectMoedListener;
	
	Context mContext;
	Window mWindow;
	
	View mView;
	
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public ShareDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		init();
	}


	public ShareDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	/**
	 * Called by each constructor after mContext is set, because the inflater needs that context.
	 */
	private void init(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_share, null);
		LinearLayout llShareWX = (LinearLayout) mView.findViewById(R.id.ll_share_wx);
		LinearLayout llShareSMS = (LinearLayout) mView.findViewById(R.id.ll_share_sms);
		TextView tvCancel = (TextView)mView.findViewById(R.id.tv_cancel);
		llShareWX.setOnClickListener(this);
		llShareSMS.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		// The view is placed into the dialog window each time show() runs, after super.show() has
		// created the window.
		mWindow = getWindow();
		mWindow.setContentView(mView);
	}

	/**
	 * Share clicks leave the dialog open; if no listener has been set they do nothing.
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
