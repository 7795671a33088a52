/*
 * Callback set for one account-auth attempt: start, success with JSON result and key, typed
 * failure, or user cancel.
 */
package com.evrerel.chinamobile.desktop;

import org.json.JSONObject;

/**
 * 账号认证登录的回调接口
 */
public interface AuthRequestHandler {
	public void onAuthVerifySuccess(JSONObject result, String key, String account);
	
	public void onAuthVerifyFailed(int type, String error);
	
	public void onAuthRequestStart(String account);
	
	public void onUserCanceled();
}
