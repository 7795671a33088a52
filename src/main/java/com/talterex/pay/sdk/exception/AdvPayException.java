package com.talterex.pay.sdk.exception;

/**
 * description：错误代码类
 */

public class AdvPayException extends Exception {

	/**
	 * Constructs an instance of <code>AdvPayException</code> with the specified
	 * detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public AdvPayException(String msg) {
		// Checked exception that carries only a message. Unlike PayException, it holds no network
		// response.
		super(msg);
	}
}
