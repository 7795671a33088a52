/*
 * Receives the raw response string of a verify request.
 */
package com.evrerel.chinamobile.register.callback;

public interface VerifyCallback {
	public void onVerify(String result);
}
