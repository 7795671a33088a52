/*
 * Fetches the detail of a notification by HTTP POST and hands its main text to a
 * GetDetailCallback. setData must add the noticeIds parameter before the task runs. When the
 * request completes, onPostExecute reads "main_text" from the first element of the response's
 * "data" array.
 */
package com.evrerel.chinamobile.notification.asynctask;

import com.evrerel.chinamobile.notification.callback.GetDetailCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDetailTask extends HttpPostTask{

	GetDetailCallback cb;
	
	public GetDetailTask(){
		super();
	}
	
	public GetDetailTask(GetDetailCallback cb){
		super();
		this.cb = cb;
	}
	
	public void setData(String id){
		addNameValuePair("noticeIds",id);
	}
	
	@Override
	protected void onPostExecute(String result) {
		try{
			// Any exception from the callback is logged along with the raw response instead of
			// being thrown.
			cb.showDetail(getMainText(result));
		}catch(Exception e){
			MyLogger.getLogger("all").e("",e);
			MyLogger.getLogger("all").d("response content:"+result);
		}
	}
	
	/**
	 * Returns "" when the response is not JSON, has no "data" array, the array is empty or
	 * "main_text" is missing, so the callback gets an empty string rather than an error.
	 */
	private String getMainText(String args){
		String result = "";
		try{
			JSONObject json = new JSONObject(args);
			JSONArray array = json.getJSONArray("data");
			JSONObject data = array.getJSONObject(0);
			result = data.getString("main_text");
		}catch(JSONException e){
			MyLogger.getLogger("Exception").e("",e);
		}	
		return result;
	}
}
