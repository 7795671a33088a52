/*
 * Confirmation dialog tied to a GridPasswordView, whose layout must supply the no_cancel and
 * yes_cancel views. Declining just dismisses the dialog. Confirming opens ManagePwActivity and
 * then dismisses. Pressing back also empties the password grid, so the user starts typing again.
 */
package com.talterex.pay.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talterex.pay.sdk.activity.ManagePwActivity;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class CancelDialog extends Dialog {

	private int viewId;
	private Context context;
	private JSONObject jsonObject;
	private Handler handler;
	private GridPasswordView gridView;
	
	/**
	 * viewId is the layout given to setContentView in onCreate. gridView must not be null, because
	 * onBackPressed clears it.
	 */
	public CancelDialog(Context context, int viewId, int theme, GridPasswordView gridView) {
		super(context, theme);
		this.context = context;
		this.viewId = viewId;
		this.gridView = gridView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(viewId);
		TextView noCancelTV = (TextView) findViewById(ResourceUtil.getId(context, "no_cancel"));
		TextView cancelTV = (TextView) findViewById(ResourceUtil.getId(context, "yes_cancel"));
		
		noCancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ManagePwActivity.class);
				// With CLEAR_TOP plus SINGLE_TOP, an existing ManagePwActivity on the back stack
				// is brought to the front and receives the intent, and the activities above it are
				// finished.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
                dismiss();
			}
		});
		
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		gridView.clearPassword();
	}
}
