/*
 * Request that sends an optional JSON object body and parses the reply body as a JSONObject. Parse
 * failures are returned as error Responses, which ResponsePoster.postResponse then rethrows.
 */
package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：
 * Returns the raw JSONObject that was sent by the server.
 */

public class JsonObjectRequest extends JsonRequest<JSONObject>{

	/**
	 * The method code is 1 when a body is given and 0 when jsonRequest is null.
	 */
	public JsonObjectRequest(String url, JSONObject jsonRequest) {
		this((jsonRequest == null) ? 0 : 1, url, jsonRequest);
	}
	
	public JsonObjectRequest(int method, String url, JSONObject jsonRequest) {
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString());
	}

    public JsonObjectRequest(int method, String url, String requestBody) {
        super(method, url, requestBody);
    }
	
	public JsonObjectRequest(int method, String url) {
		super(method, url);
	}
	
	public JsonObjectRequest(String url) {
		super(0, url);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> respon;
		String jsonString;
		// The body is decoded as UTF-8 and then parsed; a reply of "[1]" throws JSONException,
		// which becomes an error Response wrapping it rather than a thrown exception.
		try {
			jsonString = new String(response.data, "UTF-8");
			respon = Response.success(new JSONObject(jsonString));
		} catch (UnsupportedEncodingException e) {
			respon = Response.error(new PayException(e));
		}catch (JSONException je) {
            respon = Response.error(new PayException(je));
        }
		return respon;
	}
	
}
