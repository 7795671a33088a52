/*
 * Posts the OA token and a page number as form pairs, then logs the raw response and passes it to
 * the GetTaskDataCallBack. GongWenTypeFragment sends "1" for a refresh and the next page number
 * when paging.
 */
package com.evrerel.chinamobile.discovery.gongwen.asynctask;

import com.evrerel.chinamobile.discovery.gongwen.callback.GetTaskDataCallBack;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class GetTaskDataTask extends HttpPostTask {
	GetTaskDataCallBack cb;

	public GetTaskDataTask(){

	}
	public GetTaskDataTask(GetTaskDataCallBack callback){
		cb = callback;
	}

	public void setData(String oa_token,String page){
		addNameValuePair("oa_token", oa_token);
		addNameValuePair("page", page);
	}

	@Override
	protected void onPostExecute(String result) {
		// Callback exceptions are logged here, so a parsing error never escapes the task.
		try {
			MyLogger.getLogger("GetTaskDataTask").e("result="+result);
			cb.getData(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("",e);
		}
	}
}
