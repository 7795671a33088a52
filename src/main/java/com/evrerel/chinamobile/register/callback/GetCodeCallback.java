/*
 * Receives the raw response string of a verification-code request.
 */
package com.evrerel.chinamobile.register.callback;

public interface GetCodeCallback {
	public void onGetCode(String result);
}
