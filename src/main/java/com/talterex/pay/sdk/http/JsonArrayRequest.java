/*
 * Request that sends an optional JSON array body and parses the reply body as a JSONArray. Parse
 * failures are returned as error Responses, which ResponsePoster.postResponse then rethrows.
 */
package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * description：
 * Returns the raw JSONArray that was sent by the server.
 */

public class JsonArrayRequest extends JsonRequest<JSONArray> {

	/**
	 * The method code is 1 when a body is given and 0 when jsonRequest is null.
	 */
	public JsonArrayRequest(String url, JSONArray jsonRequest) {
		this(jsonRequest == null ? 0 : 1, url, jsonRequest);
	}
	
	public JsonArrayRequest(int method, String url, JSONArray jsonRequest) {
		super(method, url, (jsonRequest == null) ? null : jsonRequest.toString());
	}
	
	public JsonArrayRequest(int method, String url, String requestBody) {
        super(method, url, requestBody);
    }
	
	public JsonArrayRequest(int method, String url) {
        super(method, url);
    }
	
	public JsonArrayRequest(String url) {
		super(0, url);
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response<JSONArray> respon;
		String jsonString;
		// The body is decoded as UTF-8 and then parsed; a reply of "{}" throws JSONException,
		// which becomes an error Response wrapping it rather than a thrown exception.
		try {
			jsonString = new String(response.data, "UTF-8");
			respon = Response.success(new JSONArray(jsonString));
		} catch (UnsupportedEncodingException e) {
			respon = Response.error(new PayException(e));
		} catch (JSONException je) {
			respon = Response.error(new PayException(je));
		}
		return respon;
	}

}
