/*
 * Notice that no payment password is set. Both btn_known and BaseDialog's iv_cancel icon simply
 * close it.
 */
package com.talterex.pay.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talterex.pay.sdk.util.ResourceUtil;

public class NoPasswordPayDialog extends BaseDialog {
	private Button btnKnown; 	
	public NoPasswordPayDialog(Context context) {
		super(context);
		dialogLayoutId= ResourceUtil.getLayoutId(context,"dialog_pay_type_choose_no_password");
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		btnKnown = (Button) findViewById(ResourceUtil.getId(context, "btn_known"));
		btnKnown.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super handles iv_cancel, and this method adds btn_known, which also just cancels.
		super.onClick(v);
		if(v.getId()==ResourceUtil.getId(context, "btn_known")){
			cancel();
		}
	}

}
