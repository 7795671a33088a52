/*
 * Parses the raw string returned by PayTask into resultStatus, memo and result, and verifies the
 * signature inside result while it is built. Two static tables translate a status code into a
 * message and into a pay status from "0" to "3". A code missing from the pay status table gives
 * "-1".
 */
package com.talterex.pay.sdk.alipay;

import android.text.TextUtils;

import com.talterex.pay.sdk.Global;

import java.util.HashMap;
import java.util.Map;

public class PayResult {

	private String resultStatus;
	private String memo;
	private String result;
	private boolean checkSign;

	private static final Map<String, String> sResultStatus = new HashMap<String, String>();
	static {
		sResultStatus.put("9000", "支付成功");
		sResultStatus.put("8000", "正在处理中");
		sResultStatus.put("4000", "订单支付失败");
		sResultStatus.put("4001", "订单参数错误");
		sResultStatus.put("6001", "中途取消支付");
		sResultStatus.put("6002", "网络连接错误");
	}

	private static final Map<String, String> sPayStatus = new HashMap<String, String>();
	static {
		sPayStatus.put("9000", "0");// 支付成功
		sPayStatus.put("4000", "1");// 支付失败
		sPayStatus.put("8000", "2");// 正在处理
		sPayStatus.put("6001", "3");// 用户取消
	}

	public PayResult(String rawResult) {
		// An empty or null input leaves every field null and checkSign false.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// rawResult 形如 resultStatus={...};memo={...};result={...}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}

		checkSign = checkSign(result);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	private String gatValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between key={ and the last closing brace, so memo={ok} gives ok.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	/**
	 * 使用支付宝公钥验证返回结果，确保不是钓鱼网站
	 * 
	 * @param result
	 *            以 & 分隔、含 sign 与 sign_type 的返回内容
	 * @return 验签是否通过
	 */
	private boolean checkSign(String result) {
		boolean retVal = false;
		String sign_type = "", sign = "";
		StringBuffer sBuffer = new StringBuffer();
		String[] split = result.split("&");
		boolean flag = false;
		for (String part : split) {
			// sign_type is tested before sign because it also starts with sign. Each value drops
			// everything up to the first quote and also the last character, so sign="abc" gives
			// abc.
			if (part.startsWith("sign_type")) {
				sign_type = part.substring(part.indexOf("\"") + 1, part.length() - 1);
			} else if (part.startsWith("sign")) {
				sign = part.substring(part.indexOf("\"") + 1, part.length() - 1);
			} else {
				// All other parts are joined again with & in their original order to form the
				// signed content.
				if (flag) {
					sBuffer.append("&");
				}
				flag = true;
				sBuffer.append(part);
			}
		}

		String signContent = sBuffer.toString();
		// Only RSA signatures are checked against Global.PUBLIC; any other or missing sign_type
		// leaves the result false.
		if (sign_type.equalsIgnoreCase("RSA")) {
			retVal = Rsa.doCheck(signContent, sign, Global.PUBLIC);
		}
		return retVal;
	}

	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	/**
	 * @return the message for the given resultStatus code
	 */
	public String getResultStatusMsg(String resultStatusCode) {
		// Returns null for a code missing from the table, such as 5000.
		return sResultStatus.get(resultStatusCode);
	}

	/**
	 * @return the pay status for the given resultStatus code, "-1" if unknown
	 */
	public String getPayStatus(String resultStatusCode) {
		String payStatus = sPayStatus.get(resultStatusCode);
		// Unmapped codes such as 4001 or 6002 become "-1".
		if (payStatus == null) {
			payStatus = "-1";
		}
		return payStatus;
	}

	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

	public boolean getCheckSign() {
		return checkSign;
	}
}
