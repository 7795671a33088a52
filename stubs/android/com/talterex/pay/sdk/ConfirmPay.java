/*
 * Stand-in for the wallet payment gateway's client (billing; its gateway cannot be had). It takes
 * the order and never pays it: the caller always gets the result "unpaid" back, through the callback
 * intent that the pay SDK uses for its other results.
 */
package com.talterex.pay.sdk;

import android.content.Context;

import com.talterex.pay.sdk.util.ResultCallback;
import com.talterex.pay.sdk.util.SignUtil;

public class ConfirmPay {

	private final Context context;
	private final int mode;
	private final String payType;

	/**
	 * @param mode 2 for charging or Alipay, 7 for the wallet
	 * @param xml the order, as OPPPay builds it
	 * @param url the gateway's address
	 * @param payType "1" or "2"
	 */
	public ConfirmPay(Context context, int mode, String xml, String url, String payType) {
		this.context = context;
		this.mode = mode;
		this.payType = payType;
	}

	public void pay() {
		// a charge of the wallet (mode 2, pay type "2") reports to the wallet, a payment to the red packet
		String action = mode == 2 && "2".equals(payType) ? "com.evrerel.chinamobile.recharge" : "chinamobile.send.redpacket";
		ResultCallback.sendIntentCallback(context, action, SignUtil.generateRsponseJson("401", "未支付"));
	}
}
