/*
 * Sends the conference id, phone, caller and callee as a form POST to remove a member, then
 * reports onKickMembers to the callback. SUCCESS comes only when the reply's status is 1.
 */
package com.evrerel.chinamobile.teleconference.asynctask;

import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.ITeleConferenceCallBack;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import org.json.JSONObject;

public class KickTask extends HttpPostTask {
	ITeleConferenceCallBack cb;
	public KickTask(){}
	public KickTask(ITeleConferenceCallBack cb){
		this.cb = cb;
	}
	public void setData(String confId, String phone, String caller, String callee) {
		addNameValuePair("confId", confId);
		addNameValuePair("phone", phone);
		addNameValuePair("caller", caller);
		addNameValuePair("callee", callee);
	}
	
	
	@Override
	protected void onPostExecute(String data) {
		JSONObject json;
		try {
			json = new JSONObject(data);
			// getInt throws when status is missing or not numeric, so that case reaches the catch
			// block and reports FAILED.
			int status = json.getInt("status");
			if (cb != null) {
				if (status == 1) {
					cb.onKickMembers(ConferenceRequestStatus.SUCCESS);
				} else {
					cb.onKickMembers(ConferenceRequestStatus.FAILED);
				}
			}

		} catch (Exception e) {
			// Any parse error logs the raw body and reports FAILED, if a callback was given.
			MyLogger.getLogger("all").d("response content:" + data);
			if (cb != null) {
				cb.onKickMembers(ConferenceRequestStatus.FAILED);
			}
		}
	}
}
