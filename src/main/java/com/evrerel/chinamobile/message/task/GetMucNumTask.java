/*
 * Handles an HTTP POST response by reading an integer "num" field and passing it to a
 * GetMucNumParser, or reporting failure when the body is empty or cannot be parsed.
 */
package com.evrerel.chinamobile.message.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class GetMucNumTask  extends HttpPostTask{
	
	public interface GetMucNumParser{
		void onFinish(int num);
		void onFail();
	}
	
	/**
	 * Must be non-null, because onPostExecute calls it on every path.
	 */
	private GetMucNumParser parser;
	
	public GetMucNumTask(GetMucNumParser parser) {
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
				// getIntValue yields 0 when "num" is absent, so a response without that field
				// reports onFinish(0) rather than onFail.
				int num = json.getIntValue("num");
				parser.onFinish(num);
			} catch (Exception e) {
				e.printStackTrace();
				parser.onFail();
			}
		}
	}

}
