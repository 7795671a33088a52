/*
 * Payment channel that opens WebActivity, passing the payment URL as the "url" extra.
 */
package com.talterex.pay.sdk.tenpay;

import android.content.Context;
import android.content.Intent;

import com.talterex.pay.sdk.activity.WebActivity;
import com.talterex.pay.sdk.bean.PayRequestParams;
import com.talterex.pay.sdk.talterex.Basepay;

public class Tenpay extends Basepay {
	
	private Intent intent;
	public Tenpay(Context context, PayRequestParams mPayRequestParams) {
		super(context, mPayRequestParams);
		TAG = "Tenpay";
	}
	
	@Override
	protected String onPay(String payUrl) {
		// The cached intent makes later calls on the same instance skip the launch, although
		// payUrl is still returned.
		if (intent == null) {
			intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("url", payUrl);
			mContext.startActivity(intent);
		}
		return payUrl;
	}
	
}
