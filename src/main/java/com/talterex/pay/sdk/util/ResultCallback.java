/*
 * Returns a result by starting an activity whose action is the caller's call_back string. It adds
 * result_response only when it holds non-blank text, and reuses an existing instance of the target
 * activity.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;
import android.content.Intent;

public class ResultCallback {
	/**
	 * 发送intent
	 * 
	 * @param call_back
	 * @param result_response
	 */
	public static void sendIntentCallback(Context context, String call_back,
			String result_response) {

		Intent mIntent = new Intent(call_back);
		if (result_response != null && !result_response.trim().equals("")) {
			mIntent.putExtra("result_response", result_response);
		}
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		context.startActivity(mIntent);

	}

}
