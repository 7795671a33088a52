/*
 * Sends a room-change request as a JSON POST body and reports the result to a CommonParser. The
 * constructor builds the body for either a picture change or an owner change and attaches it with
 * addJsonEntity, so the request is fixed before the task runs. In onPostExecute, a response "code"
 * of 200 means success; anything else, including an empty or unparseable body, means failure.
 */
package com.evrerel.chinamobile.message.task;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import com.evrerel.chinamobile.util.StringUtils;

public class MessageAndEasTask extends HttpPostTask{
	
	/**
	 * These are the only types the constructor recognises; any other value sends a body containing
	 * only "resource".
	 */
	public static final int MODIFY_PIC = 1;
	public static final int MODIFY_OWENER = 2;
	
	public interface CommonParser{
		void onFinish();
		void onFail();
	}
	
	private CommonParser parser;
	
	
	/**
	 * The pic argument carries the picture URL for MODIFY_PIC and the new owner for MODIFY_OWENER,
	 * and roomId is passed through StringUtils.getStringWithAppKey before being sent as
	 * "roomname".
	 */
	public MessageAndEasTask(CommonParser parser,int type, String roomId,String pic) {
		this.parser = parser;
		JSONObject jason = new JSONObject();
		try {
			if(type==MODIFY_PIC){
				jason.put("roomname", StringUtils.getStringWithAppKey(roomId));
				jason.put("pictureUrl", pic);
			}
			if(type==MODIFY_OWENER){
				jason.put("roomname", StringUtils.getStringWithAppKey(roomId));
				jason.put("newOwner", pic);
			}
			// "resource" is added for every type.
			jason.put("resource", "Smack");
		} catch (Exception e) {
			// On an exception, the body is still attached with whatever keys were put before it.
			MyLogger.getLogger("MessageAndEasTask").d(e.toString());
		}
		addJsonEntity(jason.toString());
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(TextUtils.isEmpty(result)){
			parser.onFail();
		}else{
			try {
				JSONObject json = JSON.parseObject(result);
				// A missing "code" reads as 0, which leads to onFail.
				int code = json.getIntValue("code");
				if(code==200){
				parser.onFinish();
				}else{
					parser.onFail();
				}
			} catch (Exception e) {
				MyLogger.getLogger("MessageAndEasTask").d("解析错误"+e.toString());
				parser.onFail();
			}
		}
	}

}
