/*
 * Holder of a single account string, filled through its setter.
 */
package com.evrerel.chinamobile.redpacket.data;

/**
 * 绑定的收款账号（get_account 的回复）。
 */
public class BindInfo {
	private String account;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
