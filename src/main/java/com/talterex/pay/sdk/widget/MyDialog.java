/*
 * Result dialog that replaces the #### placeholder in pwresult_remind with phoneStr. Tapping ok
 * closes the dialog and finishes the hosting activity.
 */
package com.talterex.pay.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterex.pay.sdk.util.ResourceUtil;

public class MyDialog extends Dialog {

	private int viewId;
	private Context context;
	private String phoneStr;

	
	/**
	 * context must be an Activity, because the ok handler casts it in order to finish it. phoneStr
	 * must be non-null, or replace throws.
	 */
	public MyDialog(Context context, int viewId, int theme, String phoneStr) {
		super(context, theme);
		this.context = context;
		this.viewId = viewId;
		this.phoneStr = phoneStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(viewId);
		
		ImageView okIV = (ImageView) findViewById(ResourceUtil.getId(context, "ok"));
		TextView remindTV = (TextView) findViewById(ResourceUtil.getId(context, "pwresult_remind"));
		String remindStr = remindTV.getText().toString();
		// Example: "sent to ####" becomes "sent to " followed by phoneStr. Every occurrence of the
		// placeholder is replaced.
		remindStr = remindStr.replace("####", phoneStr);
		remindTV.setText(remindStr);
		
		okIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				((Activity) context).finish();
			}
		});
		
	}
	
	

}
