/*
 * Runs an HTTP GET through HttpGetTask and forwards the response string to a GetCodeCallback.
 */
package com.evrerel.chinamobile.desktop;

import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

public class GetNewVerificationCodeTask extends HttpGetTask {

	GetCodeCallback cb;

	public GetNewVerificationCodeTask(){
		
	}
	
	public GetNewVerificationCodeTask(GetCodeCallback callback) {
		this.cb = callback;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// With the no-argument constructor cb stays null; the resulting exception is caught
			// and logged, so no callback runs.
			cb.onGetCode(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}
}
