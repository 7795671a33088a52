/*
 * Logs the body returned by the inherited HTTP POST and passes it unchanged to the SynResultTask
 * given at construction once the request finishes.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class AppendOrCancelContactTask extends HttpPostTask {

	SynResultTask callBack;

	public AppendOrCancelContactTask(SynResultTask callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		MyLogger.getLogger().i("AppendOrCancelContactTask:" + result);
		// The callback gets result as is, including null or empty, so the caller must check it.
		callBack.getSynResultTask(result);
	}

	public interface SynResultTask {
		public void getSynResultTask(String result);
	}
}
