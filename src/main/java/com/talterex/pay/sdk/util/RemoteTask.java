package com.talterex.pay.sdk.util;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * Each method posts its JSON to one endpoint and reports back through the given handler with its
 * own request code, 0 to 8 in declaration order. A handler tells replies apart by that code, so
 * codes must stay unique and match what the handlers switch on. The pay server's root is the SDK's
 * "urlhost" setting (GlobalParamsUtil.getUrlPayRoot).
 */
public class RemoteTask {
	public static void getUserInfo(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer getUserInfoTask = new LoadDataFromServer(
				context);
		getUserInfoTask.getDataWithHandler(1, jsonObject,
				GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/queryUserInfo.html", handler,
				0);
	}
	/**
	 * 设置支付密码
	 * @param context
	 * @param jsonObject 参数 
	 * @param handler 用于显示结果
	 */
	public static void setPayPassword(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer setPayPasswordTask = new LoadDataFromServer(
				context);
		setPayPasswordTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/setChargecode.html",
				handler, 1);
	}
	/**
	 * 修改支付密码
	 */
	public static void changePayPassword(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer changePayPasswordTask = new LoadDataFromServer(
				context);
		changePayPasswordTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/editChargecode.html",
				handler, 2);
	}
	/**
	 * 支付密码验证
	 * @param handler
	 */
	public static void verifyPayPassword(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer verifyPayPasswordTask = new LoadDataFromServer(
				context);
		verifyPayPasswordTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/verifyChargecode.html",
				handler, 3);
	}
	/**
	 * 获取短信验证码
	 */
	public static void getMessageCode(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer getVerifyCodeTask  = new LoadDataFromServer(
				context);
		getVerifyCodeTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/createMessageCode.html",
				handler, 4);
	}
	/**
	 * 短信验证码验证
	 */
	public static void verifyMessageCode(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer verifyVerifyCodeTask = new LoadDataFromServer(
				context);
		verifyVerifyCodeTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/verifyMessageCode.html",
				handler, 5);
	}
	/**
	 * 提现
	 */
	public static void withDraw(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer withDrawTask = new LoadDataFromServer(
				context);
		withDrawTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/drawCash.html",
				handler, 6);
	}
	/**
	 * 获取新的TOKEN
	 * @param context
	 */
	public static void getNewToken(JSONObject jsonObject,Handler handler,Context context) {
		LoadDataFromServer newTokenTask = new LoadDataFromServer(
				context);
		// Code 7 is the case UpdateToken's handler listens for; changing it here means changing it
		// there too.
		newTokenTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/recreateToken.html",
				handler, 7);
	}
	/**
	 * 验证TOKEN是否过期
	 * @param context
	 */
	public static void isTokenOutOfDate(JSONObject jsonObject,Handler handler,Context context){
		LoadDataFromServer isTokenOutOfDateTask= new LoadDataFromServer(context);
		// Code 8 is the last one used; a new endpoint needs a code not yet taken.
		isTokenOutOfDateTask.getDataWithHandler(1, jsonObject, GlobalParamsUtil.getUrlPayRoot(context) + "/redpacket/api/verifyToken.html",handler, 8);
	}
	
	
	
}
