/*
 * Handles an HTTP POST response whose request body is set up by the caller, reporting success to a
 * NickNameMotifyParser only when the JSON field "code" is 200. An empty body, any other code, or a
 * parse error calls onFail instead.
 */
package com.evrerel.chinamobile.message.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class NickNameMotifyTask  extends HttpPostTask{
	
	public interface NickNameMotifyParser{
		void onFinish();
		void onFail();
	}
	
	/**
	 * Must be non-null, because onPostExecute calls it on every path.
	 */
	private NickNameMotifyParser parser;

	public NickNameMotifyTask(NickNameMotifyParser parser) {
		super();
		this.parser = parser;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(TextUtils.isEmpty(result)){
			parser.onFail();
		}else{
			try {
				JSONObject json = JSON.parseObject(result);
				// A missing "code" reads as 0 and is reported as a failure.
				int code = json.getIntValue("code");
				if(code==200){
				parser.onFinish();
				}else{
					parser.onFail();
				}
			} catch (Exception e) {
				MyLogger.getLogger("NickNameMotifyTask").d("解析错误"+e.toString());
				parser.onFail();
			}
		}
	}

}
