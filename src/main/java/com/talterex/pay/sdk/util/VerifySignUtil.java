/*
 * Passes its twelve string arguments, in the same order, to VerifySignSuccessXml and returns the
 * XML text that object builds.
 */
package com.talterex.pay.sdk.util;

import com.talterex.pay.sdk.xml.VerifySignSuccessXml;

/**
 * 支付宝验签通过后回给支付平台的 XML。
 */
public class VerifySignUtil {

	/**
	 * Arguments go through by position, so two swapped strings change the XML without any error.
	 */
	public static String getVerifySignSuccessXml(String type, String transactionId, String status, String orderId,
			String payAmount, String doneCode, String payDate, String returnCode, String transactionDate, String originId,
			String returnMsg, String version) {
		return new VerifySignSuccessXml(type, transactionId, status, orderId, payAmount, doneCode, payDate, returnCode,
				transactionDate, originId, returnMsg, version).getXml();
	}
}
