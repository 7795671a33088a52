/*
 * Posts a cancel with an OA token, a trace instance id and an opinion text as form pairs. It then
 * logs the raw response and passes it to the CancelGongwenCallBack given at construction.
 */
package com.evrerel.chinamobile.discovery.gongwen.asynctask;

import com.evrerel.chinamobile.discovery.gongwen.callback.CancelGongwenCallBack;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class CancleGongwenTask extends HttpPostTask{
	CancelGongwenCallBack cb;

	public CancleGongwenTask(){

	}
	public CancleGongwenTask(CancelGongwenCallBack callback){
		cb = callback;
	}

	public void setData(String oa_token,String traceInstanceIndexId,String opinion){
		addNameValuePair("oa_token", oa_token);
		addNameValuePair("traceInstanceIndexId", traceInstanceIndexId);
		addNameValuePair("opinion", opinion);
	}

	@Override
	protected void onPostExecute(String result) {
		// Any exception from the callback is caught and logged instead of propagated, including
		// the one from a null cb left by the no-argument constructor.
		try {
			MyLogger.getLogger("CancleGongwenTask").e("result="+result);
			cb.getData(result);
		} catch (Exception e) {
			MyLogger.getLogger("all").e("",e);
		}
	}
}
