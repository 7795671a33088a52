/*
 * HTTP POST task that asks for a verification code for one phone number and hands the raw response
 * string to a GetCodeCallback.
 */
package com.evrerel.chinamobile.register.asynctask;

import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class GetVerificationCodeTask extends HttpPostTask {

	GetCodeCallback cb;

	public GetVerificationCodeTask() {
	}

	public GetVerificationCodeTask(GetCodeCallback cb) {
		this.cb = cb;
	}

	/**
	 * Adds the number as the "phone" request parameter.
	 */
	public void setData(String phonenum) {
		addNameValuePair("phone", phonenum);
		
	}

	@Override
	protected void onPostExecute(String result) {
		// Any exception from the callback, including a null cb from the no-argument constructor,
		// is logged and swallowed.
		try {
			cb.onGetCode(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}
}
