/*
 * Receives the raw response string of a register request.
 */
package com.evrerel.chinamobile.register.callback;

public interface RegisterCallback {
	public void onRegister(String result);
}
