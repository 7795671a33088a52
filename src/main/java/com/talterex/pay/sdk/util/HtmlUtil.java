/*
 * Builds small HTML strings that wrap given text in an anchor or a span.
 */
package com.talterex.pay.sdk.util;

import android.text.TextUtils;

public class HtmlUtil {

	public static String concateLabelA(String url, String text) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<a ");
		// href is left out when url is null or empty, so concateLabelA("", "Pay") gives "<a
		// >Pay</a>" with a space before the closing bracket.
		if (!TextUtils.isEmpty(url)) {
			buffer.append("href=\"");
			buffer.append(url);
			buffer.append("\"");
		}
		buffer.append(">");
		buffer.append(text);
		buffer.append("</a>");
		return buffer.toString();
	}

	/**
	 * Null text is appended as the word "null", as StringBuffer.append does.
	 */
	public static String concateLabelSpan(String text) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<span>");
		buffer.append(text);
		buffer.append("</span>");
		return buffer.toString();
	}
}
