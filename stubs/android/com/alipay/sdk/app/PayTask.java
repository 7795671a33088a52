/*
 * Stand-in for the Alipay SDK (payment; not served by any registry). No payment is made here:
 * every order comes back unpaid, as the user leaving the payment ("6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={};result={}";
	}
}
