/*
 * Sends the caller and callee as a form POST to create a conference, then parses the JSON reply
 * into a CreatConfInfo. The result goes to whichever callback type the constructor received.
 * setData must run before the task executes so the parameters are included.
 */
package com.evrerel.chinamobile.teleconference.asynctask;

import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.CreateTeleConferenceCallBack;
import com.evrerel.chinamobile.teleconference.ITeleConferenceCallBack;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import org.json.JSONObject;

public class CreatConfTask extends HttpPostTask {
	CreateTeleConferenceCallBack createTeleConferenceCallBack;
	ITeleConferenceCallBack cb;

	public CreatConfTask() {
	}

	public CreatConfTask(ITeleConferenceCallBack cb) {
		this.cb = cb;

	}

	public CreatConfTask(CreateTeleConferenceCallBack createTeleConferenceCallBack) {
		this.createTeleConferenceCallBack = createTeleConferenceCallBack;
	}

	/**
	 * The values are added as name/value form pairs through HttpPostTask.
	 */
	public void setData(String caller, String callee) {
		addNameValuePair("caller", caller);
		addNameValuePair("callee", callee);
	}

	@Override
	protected void onPostExecute(String messageBody) {
		try {
			JSONObject json = new JSONObject(messageBody);
			CreatConfInfo info = new CreatConfInfo();

			// Missing keys fall back to 0 for status and null for the strings.
			int status = CommonUtil.getJsonIntValue("status", 0, json);
			String phone = CommonUtil.getJsonStringValue("phone", null, json);
			String msg = CommonUtil.getJsonStringValue("msg", null, json);
			String conferenceId = CommonUtil.getJsonStringValue("conferenceId", null, json);

			info.setConferenceId(conferenceId);
			info.setMsg(msg);
			info.setPhone(phone);
			info.setStatus(status);

			// The CreateTeleConferenceCallBack gets SUCCESS whenever the JSON parses, even if
			// status is not 1, so it must check info.getStatus. The ITeleConferenceCallBack gets
			// SUCCESS only when status is 1.
			if (createTeleConferenceCallBack != null) {
				createTeleConferenceCallBack.onCreateMeeting(ConferenceRequestStatus.SUCCESS, info, msg);
			} else if (cb != null) {
				if (status == 1) {
					cb.onCreateMeeting(ConferenceRequestStatus.SUCCESS, info);
				} else {
					cb.onCreateMeeting(ConferenceRequestStatus.FAILED, info);
				}

			}
		} catch (Exception e) {
			// A reply that is null or not valid JSON is logged together with the body. Both
			// callbacks then receive FAILED with null info, and the create callback also gets a
			// fixed failure message.
			MyLogger.getLogger("all").e("", e);
			MyLogger.getLogger("all").d("response content:" + messageBody);
			if (cb != null) {
				cb.onCreateMeeting(ConferenceRequestStatus.FAILED, null);
			}
			if (createTeleConferenceCallBack != null) {
				createTeleConferenceCallBack.onCreateMeeting(ConferenceRequestStatus.FAILED, null, "电话会议创建失败");
			}
		}
	}
}
