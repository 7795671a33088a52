/*
 * Creates a WithDrawRequest with all seven constructor arguments null, so every field starts
 * unset.
 */
package com.talterex.pay.sdk.bean.inputvo;

/**
 * 提现请求：提到哪个支付宝账号、多少钱。字段同 WithDrawRequest，由调用方逐个设置。
 */
public class DrawCashBean extends WithDrawRequest {

	public DrawCashBean() {
		super(null, null, null, null, null, null, null);
	}
}
