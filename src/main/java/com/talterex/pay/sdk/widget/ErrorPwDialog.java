/*
 * Dialog shown for a wrong password, titled with titleStr. Retry clears the grid and, depending on
 * flag, reopens ChangePwActivity for "0" or DrawCashActivity for "2", passing the flag as SetFlag.
 * Forget-password cancels the dialog and starts ForgetPWActivity with jsonObject serialized as
 * PwManagerStr. Back only clears the grid.
 */
package com.talterex.pay.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talterex.pay.sdk.activity.ChangePwActivity;
import com.talterex.pay.sdk.activity.DrawCashActivity;
import com.talterex.pay.sdk.activity.ForgetPWActivity;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class ErrorPwDialog extends Dialog {
	
	private int viewId;
	private Context context;
	private JSONObject jsonObject;
	private Handler handler;
	private GridPasswordView gridView;
	private ProgressDialogUtil progressDialogUtil;
	private String titleStr, flag;

	/**
	 * flag must be non-null, because retry calls flag.equals. jsonObject is only read on the
	 * forget-password path.
	 */
	public ErrorPwDialog(Context context, int viewId, int theme, JSONObject jsonObject, 
			Handler handler, GridPasswordView gridView, String titleStr, String flag) {
		super(context, theme);
		this.context = context;
		this.viewId = viewId;
		this.jsonObject = jsonObject;
		this.handler = handler;
		this.gridView = gridView;
		this.titleStr = titleStr;
		this.flag = flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(viewId);
		
		CenterTextView titleCT = (CenterTextView) findViewById(ResourceUtil.getId(context, "tv_hint"));
		titleCT.setText(titleStr);
		progressDialogUtil = new ProgressDialogUtil(context);
		TextView againTV = (TextView) findViewById(ResourceUtil.getId(context, "tv_retry"));
		TextView forgetTV = (TextView) findViewById(ResourceUtil.getId(context, "tv_forget_password"));
		
		againTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				gridView.clearPassword();
				// Example: flag "0" opens ChangePwActivity, while flag "1" matches neither branch,
				// so retry only dismisses the dialog and clears the grid.
				if (flag.equals("0")) {
					Intent intent = new Intent(context, ChangePwActivity.class);
		    		intent.putExtra("SetFlag", flag);
					// An existing instance on the back stack is reused and brought to the front,
					// and the activities above it are finished.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		context.startActivity(intent);
				} else if (flag.equals("2")) {
					Intent intent = new Intent(context, DrawCashActivity.class);
		    		intent.putExtra("SetFlag", flag);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    		context.startActivity(intent);
				}
			}
		});
		
		forgetTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses cancel() rather than dismiss(), so a registered cancel listener fires
				// before ForgetPWActivity starts.
				cancel();
				
				try {
					Intent intent = new Intent(context, ForgetPWActivity.class);
					intent.putExtra("PwManagerStr", jsonObject.toString());
					context.startActivity(intent);
				} catch (Exception e) {
					System.out.print("++++++++" + e.toString());
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		gridView.clearPassword();
	}

}
