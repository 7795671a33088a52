package com.talterex.pay.sdk;

import com.talterex.pay.sdk.bean.PayRequestParams;

/**
 * 支付 SDK 在一个进程里共用的值。TOKEN、URL_PAY_ROOT、ORDER_ID、ORIGINAL_ID、BALANCE 由 GlobalParamsUtil
 * 从 "params" 设置里读出并缓存；SESSION_ID 是下单回复的会话 cookie；PUBLIC 是支付宝公钥。
 */
public class Global {
	public static String TOKEN;
	public static String URL_PAY_ROOT;
	public static String ORDER_ID;
	public static String ORIGINAL_ID;
	public static String BALANCE;
	public static String SESSION_ID;
	public static String PUBLIC;
	public static PayRequestParams payRequestParams;
}
