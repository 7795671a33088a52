package com.evrerel.chinamobile.more.task;

import android.text.TextUtils;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.commom.INotifyListener;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLuntanNumTask extends HttpGetTask {
	INotifyListener iNotifyListener;
	public GetLuntanNumTask(INotifyListener iNotifyListener) {
		this.iNotifyListener = iNotifyListener;
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			MyLogger.getLogger().d("获取论坛未读失败");
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("success") == 1) {
					int num = jsonObject.getJSONObject("data").getInt("newmsg");
					RCSSharedPreferences.putInt("luntan_num", num);
					iNotifyListener.onSuccess(num);
				}

			} catch (JSONException e) {
				MyLogger.getLogger().d("获取论坛错误：" + e.toString());
			}
		}

	}
}
