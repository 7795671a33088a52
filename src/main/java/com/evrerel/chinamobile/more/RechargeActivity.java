/*
 * Lets the user recharge their wallet: it reads the amount from the text field and rejects
 * anything that is not a positive number. It then builds a pay request keyed to the profile uid
 * and hands it to OPPPay. Both public methods take a View, which is the shape of layout click
 * handlers, and both end by closing the screen.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.talterex.pay.sdk.OPPPay;
import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.Utf8Util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 钱包充值：填金额后交给支付 SDK 充值，结果由支付 SDK 回到“我的钱包”。
 */
public class RechargeActivity extends Activity {

	private EditText mAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		mAmount = (EditText) findViewById(R.id.et_amount);
	}

	/**
	 * Empty text, text that does not parse as a number, zero, or a negative value all fall through
	 * to the hint toast, and no request is made.
	 */
	public void onRecharge(View view) {
		String amount = mAmount.getText().toString();
		double value;
		try {
			value = TextUtils.isEmpty(amount) ? 0 : Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			value = 0;
		}
		if (value <= 0) {
			Toast.makeText(this, R.string.recharge_amount_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// One timestamp feeds both the order id and the transaction date, so the two always agree;
		// the id is "cz" followed by the milliseconds.
		long time = System.currentTimeMillis();
		OPPPayRequestParams params = new OPPPayRequestParams();
		params.setPlatformId("0003");
		params.setAccountCode(ProfileDO.getInstance().getUid());
		params.setAccountType("1");
		params.setOrderId("cz" + time);
		params.setPhoneNo(ProfileDO.getInstance().getUid());
		params.setOriginId("0003");
		params.setPayInfo(Utf8Util.getUTF8String("钱包充值"));
		params.setTransacitonDate(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)));
		// The amount is sent as the raw text the user typed, not the parsed double; "10.50" goes
		// out as "10.50".
		params.setPayAmount(amount);
		new OPPPay(this, BeanConvert.beanToMap(params), null).requestCharge();
		// The screen closes as soon as the request is handed over and does not wait for the
		// result.
		finish();
	}

	public void onBack(View view) {
		finish();
	}
}
