package com.evrerel.chinamobile.more.task;

import com.evrerel.chinamobile.more.callback.GetBonusCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class SetInviteCodeTask extends HttpPostTask {
	GetBonusCallback callback;

	public SetInviteCodeTask(GetBonusCallback cb) {
		callback = cb;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			callback.onGetBonus(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}

}
