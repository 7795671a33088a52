/*
 * Posts a phone number and a login_type as form pairs, then logs the raw response and passes it to
 * the OALoginCallBack given at construction.
 */
package com.evrerel.chinamobile.discovery.gongwen.asynctask;

import com.evrerel.chinamobile.discovery.gongwen.callback.OALoginCallBack;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class OALoginTask extends HttpPostTask {
	OALoginCallBack cb;

	public OALoginTask(){

	}
	public OALoginTask(OALoginCallBack oaLoginCallBack){
		cb = oaLoginCallBack;
	}

	public void setData(String phone,String login_type){
		addNameValuePair("phone", phone);
		addNameValuePair("login_type", login_type);
	}

	@Override
	protected void onPostExecute(String result) {
		// Callback exceptions are caught and logged rather than propagated.
		try {
			MyLogger.getLogger("OALoginTask").e("result="+result);
			cb.getData(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("",e);
		}
	}
}
