/*
 * Implements every AuthRequestHandler callback as a no-op, so authentication events passed to it
 * have no effect.
 */
package com.evrerel.chinamobile.desktop;

import org.json.JSONObject;

public class Login implements AuthRequestHandler {

	@Override
	public void onAuthVerifySuccess(JSONObject jobj, String uid, String dealCode) {
	}

	@Override
	public void onAuthRequestStart(String uid) {

	}

	@Override
	public void onAuthVerifyFailed(int responseCode, String resStr) {
	}

	@Override
	public void onUserCanceled() {

	}

}
