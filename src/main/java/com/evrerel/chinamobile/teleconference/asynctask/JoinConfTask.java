/*
 * Sends the conference id, phone, caller and callee as a form POST to add a member, then reports
 * onAddMeetingMembers to the callback. A status of 1 maps to SUCCESS; any other status, or a reply
 * that fails to parse, maps to FAILED.
 */
package com.evrerel.chinamobile.teleconference.asynctask;

import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.ITeleConferenceCallBack;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import org.json.JSONObject;

public class JoinConfTask extends HttpPostTask {
	ITeleConferenceCallBack cb;
	public JoinConfTask(){}
	public JoinConfTask(ITeleConferenceCallBack cb){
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
			// A missing status key defaults to 0, which reports FAILED.
			int status = CommonUtil.getJsonIntValue("status", 0, json);
			if (cb != null) {
				if (status == 1) {
					cb.onAddMeetingMembers(ConferenceRequestStatus.SUCCESS);
				} else {
					cb.onAddMeetingMembers(ConferenceRequestStatus.FAILED);
				}
			}

		} catch (Exception e) {
			// A body that is not valid JSON is logged and reported as FAILED.
			MyLogger.getLogger("all").d("response content:" + data);
			if (cb != null) {
				cb.onAddMeetingMembers(ConferenceRequestStatus.FAILED);
			}
		}
	}
}
