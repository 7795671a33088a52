/*
 * Posts an OA token and a trace instance id as form pairs, then logs the raw response and passes
 * it to the StepCheckGongWenCallBack. It uses the same two form pairs as LoadGWDataTask.
 */
package com.evrerel.chinamobile.discovery.gongwen.asynctask;

import com.evrerel.chinamobile.discovery.gongwen.callback.StepCheckGongWenCallBack;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class StepCheckGongWenTask extends HttpPostTask {
    StepCheckGongWenCallBack cb;

	public StepCheckGongWenTask(){

	}
    public StepCheckGongWenTask(StepCheckGongWenCallBack callback){
        cb = callback;
    }

	public void setData(String oa_token,String traceInstanceIndexId){
		addNameValuePair("oa_token", oa_token);
		addNameValuePair("traceInstanceIndexId", traceInstanceIndexId);
	}

    @Override
    protected void onPostExecute(String result) {
        // Any exception from the callback is caught and logged, including the one from a null cb
        // left by the no-argument constructor.
        try {
	        MyLogger.getLogger("StepCheckGongWenTask").e("result="+result);
            cb.getData(result);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
    }
}
