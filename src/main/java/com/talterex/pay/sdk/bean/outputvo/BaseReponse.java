/*
 * Holds the result code and message shared by service replies; the no-argument constructor leaves
 * both null for setters to fill.
 */
package com.talterex.pay.sdk.bean.outputvo;

/**
 * 支付服务回复的公共部分：result_code 为 "200" 表示成功。
 */
public class BaseReponse {
	String result_code;
	String result_msg;

	/**
	 * Declared explicitly because the two-argument constructor would otherwise remove the default
	 * one.
	 */
	public BaseReponse() {
	}

	public BaseReponse(String result_code, String result_msg) {
		this.result_code = result_code;
		this.result_msg = result_msg;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;
	}
}
