/*
 * Builds a GetNewTokenRequest from the platform id, account phone and verify time, leaving
 * verify_code unset; UpdateToken.exeute fills that field in when it signs a request.
 */
package com.talterex.pay.sdk.util;

import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;

public class UpdateTokenUtil {
	
	public static GetNewTokenRequest getTokenRequestOj(String platform_id,String account_phone,String verify_time){
	GetNewTokenRequest getNewTokenRequest = new GetNewTokenRequest();
	getNewTokenRequest.setPlatform_id(platform_id);
	getNewTokenRequest.setAccount_phone(account_phone);
	getNewTokenRequest.setVerify_time(verify_time);
	return getNewTokenRequest;
	}
	

	
}
