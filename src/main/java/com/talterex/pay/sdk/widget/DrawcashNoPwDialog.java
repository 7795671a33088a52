/*
 * Notice dialog that shows a caller-supplied title in tv_hint. Its one action, tv_retry, closes
 * the dialog and empties the caller's GridPasswordView so digits can be typed again, and back does
 * the same clearing. tv_hint must be a CenterTextView, or the cast fails.
 */
package com.talterex.pay.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class DrawcashNoPwDialog extends Dialog {
	
	private int viewId;
	private Context context;
	private JSONObject jsonObject;
	private Handler handler;
	private GridPasswordView gridView;
	private ProgressDialogUtil progressDialogUtil;
	private String titleStr;
	private LinearLayout linearLayout;
	
	

	/**
	 * viewId is the layout passed to setContentView. gridView is used by both retry and back, so
	 * it must be non-null.
	 */
	public DrawcashNoPwDialog(Context context, int viewId, int theme, JSONObject jsonObject, 
			Handler handler, GridPasswordView gridView, String titleStr) {
		super(context, theme);
		this.context = context;
		this.viewId = viewId;
		this.jsonObject = jsonObject;
		this.handler = handler;
		this.gridView = gridView;
		this.titleStr = titleStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(viewId);
		
		CenterTextView titleCT = (CenterTextView) findViewById(ResourceUtil.getId(context, "tv_hint"));
		titleCT.setText(titleStr);
		progressDialogUtil = new ProgressDialogUtil(context);
		TextView againTV = (TextView) findViewById(ResourceUtil.getId(context, "tv_retry"));
		
		againTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The grid is emptied after the dialog closes, so the user returns to a blank
				// password entry.
				gridView.clearPassword();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		gridView.clearPassword();
	}

}
