/*
 * HTTP POST task that sends one "content" parameter and hands the raw response string to a
 * RegisterCallback.
 */
package com.evrerel.chinamobile.register.asynctask;

import com.evrerel.chinamobile.register.callback.RegisterCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class RegisterTask extends HttpPostTask {

	RegisterCallback cb;

	public RegisterTask() {

	}

	public RegisterTask(RegisterCallback cb) {
		this.cb = cb;
	}

	public void setData(String content) {
		addNameValuePair("content", content);
	}

	@Override
	protected void onPostExecute(String result) {
		// Exceptions from the callback, including a null cb, are logged to the "all" logger and
		// swallowed.
		try {
			cb.onRegister(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}

}
