/*
 * Shows a notice that the balance is too low, built on BaseDialog. The constructor only chooses
 * the layout, and the buttons are bound later, when BaseDialog.onCreate reaches initEvent.
 */
package com.talterex.pay.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.talterex.pay.sdk.util.ResourceUtil;

public class BalanceNotEnoughPayDialog extends BaseDialog {
	private Button btnCancel; 	
	private Button btnGotoCharge;	
	public BalanceNotEnoughPayDialog(Context context) {
		super(context);
		// This must be set before show(), because BaseDialog.onCreate passes dialogLayoutId to
		// setContentView.
		dialogLayoutId= ResourceUtil.getLayoutId(context,"dialog_pay_type_choose_balance_not_enough");
	}

	
	@Override
	protected void initEvent() {
		super.initEvent();
		btnCancel = (Button) findViewById(ResourceUtil.getId(context, "btn_cancel"));
		btnGotoCharge = (Button) findViewById(ResourceUtil.getId(context, "btn_goto_charge"));
		btnCancel.setOnClickListener(this);
		btnGotoCharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseDialog.onClick handles the shared iv_cancel close icon first, so the checks below
		// only cover this layout's own buttons.
		super.onClick(v);
		if(v.getId()==ResourceUtil.getId(context, "btn_cancel")){
			cancel();
		}else if(v.getId()==ResourceUtil.getId(context, "btn_goto_charge")){
			
		}
	}
}
