/*
 * Stand-in for the wallet payment gateway's client (billing; its gateway cannot be had). It takes
 * the order and never pays it: the caller always gets the result "unpaid" back, through the same
 * callback intent that the pay SDK uses for its other results.
 */
package com.talterex.pay.sdk;

import android.content.Context;

import com.talterex.pay.sdk.util.ResultCallback;
import com.talterex.pay.sdk.util.SignUtil;

public class ConfirmPay {

	private final Context context;

	/**
	 * @param mode 2 for charging or Alipay, 7 for the wallet
	 * @param xml the order, as OPPPay builds it
	 * @param url the gateway's address
	 * @param payType "1" or "2"
	 */
	public ConfirmPay(Context context, int mode, String xml, String url, String payType) {
		this.context = context;
	}

	public void pay() {
		ResultCallback.sendIntentCallback(context, "chinamobile.send.redpacket", SignUtil.generateRsponseJson("401", "未支付"));
	}
}
