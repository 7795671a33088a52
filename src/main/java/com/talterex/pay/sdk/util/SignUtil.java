/*
 * Builds and checks MD5 verification codes for pay parameters, and builds the small JSON result
 * that goes back to the caller. getVerifyCode sorts the parameters, joins them and appends a
 * token. verifyResponseVerifyCode rebuilds that string from a reply's JSON with the same token and
 * compares the result with the reply's own code.
 */
package com.talterex.pay.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求和回复的校验码：除 verify_code 外的各参数按名排序，以 key=value 用 & 连起来，末尾接上 token，取 MD5。
 */
public class SignUtil {

	public static String getVerifyCode(Map<String, String> params) {
		// The one-argument form signs with an empty token.
		return getVerifyCode(params, "");
	}

	public static String getVerifyCode(Map<String, String> params, String token) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts the keys in String order, which is case-sensitive. Both spellings of the
		// code field are skipped, so a map that already holds a code signs the same. For example,
		// {b=2, a=1, verify_code=x} with token t gives "a=1&b=2&t".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"verify_code".equals(e.getKey()) && !"verifyCode".equals(e.getKey())) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		// A null token counts as empty. The trailing & from the last pair stays in front of the
		// token.
		sb.append(token == null ? "" : token);
		return md5(sb.toString());
	}

	/** 回复里的 verify_code 是否和用同一 token 算出的一致 */
	public static boolean verifyResponseVerifyCode(JSONObject json, String token) {
		Map<String, String> params = new TreeMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every key of the reply goes in as text, its own verify_code included; getVerifyCode
			// then leaves that key out.
			params.put(key, json.optString(key));
		}
		// A reply without verify_code compares against "", which a 32-character digest never
		// equals, so the check is false.
		return getVerifyCode(params, token).equals(json.optString("verify_code"));
	}

	/** 回给调用方的结果 */
	public static String generateRsponseJson(String returnCode, String returnMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("returnCode", returnCode);
			json.put("returnMsg", returnMsg);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte is masked to 0-255 and written as two lowercase hex digits. The
				// 16 bytes of MD5 give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
