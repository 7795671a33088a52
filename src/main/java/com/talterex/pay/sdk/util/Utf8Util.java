/*
 * URL-encodes a string as UTF-8: a space becomes "+" and each non-ASCII character becomes its %XX
 * bytes.
 */
package com.talterex.pay.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 放进支付请求的中文按 UTF-8 编码。
 */
public class Utf8Util {

	public static String getUTF8String(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
