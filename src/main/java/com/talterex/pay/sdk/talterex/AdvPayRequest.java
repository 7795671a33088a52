/*
 * Posts an XML payload to the unified-pay endpoint inside the JSON body {"xml": ...} and stores
 * the reply's session cookie in Global.SESSION_ID, which Basepay sends as its Cookie header. The
 * request object is built once and reused, and each advPay call replaces its body.
 */
package com.talterex.pay.sdk.talterex;

import com.talterex.pay.sdk.Global;
import com.talterex.pay.sdk.exception.AdvPayException;
import com.talterex.pay.sdk.exception.PayException;
import com.talterex.pay.sdk.http.HurlStack;
import com.talterex.pay.sdk.http.JsonObjectRequest;
import com.talterex.pay.sdk.http.NetworkResponse;
import com.talterex.pay.sdk.http.Response;
import com.talterex.pay.sdk.http.ResponsePoster;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvPayRequest {

	private JsonObjectRequest jsonObjectRequest;
	private ResponsePoster<JSONObject> responsePoster;

	public AdvPayRequest() {
		responsePoster = new ResponsePoster<JSONObject>();
		// method 1 = POST; the session cookie of the reply is kept for later requests
		jsonObjectRequest = new JsonObjectRequest(1, Global.URL_PAY_ROOT + "/unified-pay.html") {
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				String sessionIdString = response.headers.get("Set-Cookie");
				if (sessionIdString != null) {
					// Keeps only the part before the first ';', so "sid=abc; Path=/" stores
					// "sid=abc". A header with no ';' is stored whole, and a missing header leaves
					// the previous SESSION_ID as it was.
					int index = sessionIdString.indexOf(";");
					Global.SESSION_ID = index >= 0 ? sessionIdString.substring(0, index) : sessionIdString;
				}
				return super.parseNetworkResponse(response);
			}
		};
	}

	public void advPay(String xml) throws PayException, JSONException, AdvPayException {
		JSONObject jRequest = new JSONObject();
		jRequest.put("xml", xml);
		jsonObjectRequest.setBody(jRequest.toString());
		JSONObject result = responsePoster.postResponse(jsonObjectRequest, new HurlStack());
		// A nonzero errcode becomes an AdvPayException holding the reply's xml field; a missing
		// key makes getInt or getString throw JSONException.
		int errorCode = result.getInt("errcode");
		if (errorCode != 0) {
			throw new AdvPayException(result.getString("xml"));
		}
	}

}
