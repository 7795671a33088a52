/*
 * A Basepay subclass whose onPay opens WebActivity with the returned params as its url extra and
 * returns those params as the pay result.
 */
package com.talterex.pay.sdk.talterex;

import android.content.Context;
import android.content.Intent;

import com.talterex.pay.sdk.activity.WebActivity;
import com.talterex.pay.sdk.bean.PayRequestParams;

public class TalteRex extends Basepay {

	private Intent intent;

	public TalteRex(Context context, PayRequestParams requestParams) {
		super(context, requestParams);
		TAG = TalteRex.class.getSimpleName();
	}

	@Override
	protected String onPay(String params) {
		// The intent check starts WebActivity at most once per instance.
		if (intent == null) {
			intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("url", params);
			mContext.startActivity(intent);
		}
		return params;
	}

}
