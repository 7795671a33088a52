package com.evrerel.chinamobile.more.task;

import com.evrerel.chinamobile.more.callback.GetShareCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

public class GetShareDataTask extends HttpGetTask {
	GetShareCallback callback;
	public GetShareDataTask(GetShareCallback cb) {
		callback = cb;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			callback.onGetShareData(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}

}
