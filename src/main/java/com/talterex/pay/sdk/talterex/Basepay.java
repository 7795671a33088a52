/*
 * Runs the shared payment-choice step. pay posts the chosen type to choose-pay with the stored
 * session cookie, then either builds a success reply for balance pay or hands the returned params
 * to a subclass's onPay. pay sets payTypes and doneCode, which generateRsponseJson then reads, and
 * the two helpers pull the quoted value after a key out of the params text.
 */
package com.talterex.pay.sdk.talterex;

import android.content.Context;
import android.util.Log;

import com.talterex.pay.sdk.Global;
import com.talterex.pay.sdk.bean.PayRequestParams;
import com.talterex.pay.sdk.exception.PayException;
import com.talterex.pay.sdk.http.HurlStack;
import com.talterex.pay.sdk.http.JsonObjectRequest;
import com.talterex.pay.sdk.http.ResponsePoster;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Basepay {

	/**
	 * pay sets this to "7" for balancepay or "2" for alipay; any other type keeps the previous
	 * value, which is null on a fresh instance.
	 */
	protected String payTypes;
	protected String doneCode = "";
	protected Context mContext;
	protected PayRequestParams mPayRequestParams;
	/**
	 * This field is static, so all instances share one value, and TalteRex's constructor
	 * overwrites it for every Basepay that logs afterwards.
	 */
	protected static String TAG = "Basepay";

	public Basepay(Context mContext, PayRequestParams mPayRequestParams) {
		super();
		this.mContext = mContext;
		this.mPayRequestParams = mPayRequestParams;
	}

	public String pay(PayRequestParams.PayTypes payType) throws JSONException, PayException {
		if (payType.equals(PayRequestParams.PayTypes.balancepay)) {
			payTypes = "7";
		} else if (payType.equals(PayRequestParams.PayTypes.alipay)) {
			payTypes = "2";
		}
		JSONObject jRequest = new JSONObject();
		jRequest.put("pay_type", payType.name());
		// method 1 = POST
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1, Global.URL_PAY_ROOT
				+ "/choose-pay.html", jRequest);
		Map<String, String> headers = new HashMap<String, String>();
		// Sends whatever Global.SESSION_ID holds, such as the cookie AdvPayRequest stores from its
		// reply.
		headers.put("Cookie", Global.SESSION_ID);
		jsonObjectRequest.setHeaders(headers);

		ResponsePoster<JSONObject> responsePoster = new ResponsePoster<JSONObject>();
		JSONObject result = responsePoster.postResponse(jsonObjectRequest, new HurlStack());
		Log.d(TAG, result.toString());
		int errorCode = result.getInt("errcode");
		String res = null;
		if (errorCode == 0) {
			String str = result.getString("params");
			// Balance pay finishes here with a success reply built locally. Other types take
			// doneCode from a quoted out_trade_no inside params, or an empty string when params has
			// none, and pass params to onPay.
			if (payType.equals(PayRequestParams.PayTypes.balancepay)) {
				doneCode = result.getString("DoneCode");
				res = generateRsponseJson("200", "支付成功");
			} else {
				try {
					doneCode = getAlipayValue(str, "out_trade_no");
				} catch (StringIndexOutOfBoundsException e) {
					doneCode = "";
				}
				Log.d(TAG, "result.url = " + str);
				res = onPay(str);
			}
		} else {
			// A nonzero errcode returns this plain text instead of the JSON that
			// generateRsponseJson builds.
			res = "服务器异常，攻城狮卖命修复，请重新尝试";
			Log.d(TAG, "result = " + res);
		}
		return res;
	}

	protected abstract String onPay(String str) throws JSONException;

	/**
	 * A JSONException is only printed, and the JSON built so far is still returned.
	 */
	protected String generateRsponseJson(String returnCode, String returnMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("returnCode", returnCode);
			json.put("returnMsg", returnMsg);
			json.put("orderId", mPayRequestParams.getOrderId());
			json.put("payTypes", payTypes);
			json.put("doneCode", doneCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * For str k="v" and key k, start is 2+0+1 = 3 and end is 3+1 = 4, which returns v. A missing
	 * key makes indexOf return -1, and substring(-1) then throws StringIndexOutOfBoundsException,
	 * which pay catches.
	 */
	protected String getAlipayValue(String str, String key) {
		int start = str.indexOf(key);
		start = str.substring(start).indexOf("\"") + start + 1;
		int end = start + str.substring(start).indexOf("\"");
		String res = str.substring(start, end);
		return res;
	}

	/**
	 * Finds the value the same way as getAlipayValue, URL-decodes it as UTF-8 and puts it back in
	 * place, so k="a%3Db" becomes k="a=b". On UnsupportedEncodingException the value is replaced
	 * by an empty string.
	 */
	protected String replaceAlipayValue(String str, String key) {
		int start = str.indexOf(key);
		start = str.substring(start).indexOf("\"") + start + 1;
		int end = start + str.substring(start).indexOf("\"");
		String res = str.substring(start, end);
		String res1 = "";
		try {
			res1 = URLDecoder.decode(res, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer(str);
		sb.delete(start, end);
		sb.insert(start, res1);
		return sb.toString();
	}

}
