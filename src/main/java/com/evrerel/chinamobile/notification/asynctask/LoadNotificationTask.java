/*
 * Requests a page of notifications by HTTP GET and passes the raw response string to a
 * LoadNotificationCallback. setData must add the query parameters before the task runs, and the
 * type is always "1".
 */
package com.evrerel.chinamobile.notification.asynctask;

import com.evrerel.chinamobile.notification.callback.LoadNotificationCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

public class LoadNotificationTask extends HttpGetTask{
	
	private static final String NOTIFICATION_TYPE = "1";
	LoadNotificationCallback cb;
	
	public LoadNotificationTask(){
		super();
	}
	
	public LoadNotificationTask(LoadNotificationCallback cb){
		super();
		this.cb = cb;
	}
	
	/**
	 * Each call sends only one of smaller_than or bigger_than, so id acts as the bound in one
	 * direction only.
	 */
	public void setData(String id, String count, boolean isHistory){

		addNameValuePair("type", NOTIFICATION_TYPE);
		
		addNameValuePair("count", count);
		
		// history loads page backwards from id, otherwise fetch newer ones
		if(isHistory){
			addNameValuePair("smaller_than", id);
		}else{
			addNameValuePair("bigger_than", id);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		try{
			// The response goes to the callback unparsed; a failure inside the callback is logged
			// together with the response.
			cb.onGetNotification(result);
		}catch(Exception e){
			MyLogger.getLogger("all").e("",e);
			MyLogger.getLogger("all").d("response content:"+result);
		}
	}

	
}
