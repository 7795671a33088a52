/*
 * Holder of a single token string, filled through its setter.
 */
package com.evrerel.chinamobile.redpacket.data.response;

/**
 * 红包服务给出的支付 token，支付时交给支付 SDK。
 */
public class PayTokenBean {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
