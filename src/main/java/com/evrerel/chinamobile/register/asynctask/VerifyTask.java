/*
 * HTTP POST task that sends a phone number, verification code and password, then hands the raw
 * response string to a VerifyCallback.
 */
package com.evrerel.chinamobile.register.asynctask;

import com.evrerel.chinamobile.register.callback.VerifyCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class VerifyTask extends HttpPostTask {
	VerifyCallback cb;

	public VerifyTask() {
	}

	public VerifyTask(VerifyCallback cb) {
		this.cb = cb;
	}

	/**
	 * The parameters are sent under the names "phone", "verifyCode" and "psd".
	 */
	public void setData(String phonenum, String vertifyCode,String psd) {
		addNameValuePair("phone", phonenum);
		addNameValuePair("verifyCode", vertifyCode);
		addNameValuePair("psd", psd);

	}

	@Override
	protected void onPostExecute(String result) {
		// Exceptions from the callback, including a null cb, are logged and swallowed.
		try {
			cb.onVerify(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}

}
