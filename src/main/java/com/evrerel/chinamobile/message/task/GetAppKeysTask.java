/*
 * Handles the response of an HTTP GET that returns app keys for contacts, and stores each key
 * against the matching recipient. When "status" is 1, the "data" string is parsed as a list of
 * AppKeyBean. Each bean's phone number is mapped to an imacct through MsgUtil, and that
 * recipient's app key is updated. Any parsing or update exception is printed, and no callback
 * reports the outcome.
 */
package com.evrerel.chinamobile.message.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.AppKeyBean;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import java.util.List;

public class GetAppKeysTask extends HttpGetTask{

	@Override
	protected void onPostExecute(String result) {
		// An empty or null response is ignored without any update.
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject responseJSON = JSON.parseObject(result);
				int status = responseJSON.getIntValue("status");
				// Any status other than 1 leaves all recipients unchanged.
				if(status==1){
					// 字符串转array，逐个更新联系人的appkey
					String data = responseJSON.getString("data");
					List<AppKeyBean> beans = JSON.parseArray(data, AppKeyBean.class);
					// An exception on one bean aborts the loop, so the beans after it are not
					// updated.
					for (AppKeyBean bean : beans){
						String imacct = MsgUtil.getImacctByPhone(bean.getPhone());
						MsgUtil.updateRecipientInfoAppkey(imacct, bean.getAppKey());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
