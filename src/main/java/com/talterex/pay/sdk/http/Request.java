package com.talterex.pay.sdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * description：
 * One HTTP request of the pay SDK: method code (0 GET, 1 POST), url, headers and body; a subclass
 * turns the raw reply into T.
 */
public abstract class Request<T> {

	private final int mMethod;
	private final String mUrl;
	private Map<String, String> mHeaders = new HashMap<String, String>();

	public Request(int method, String url) {
		mMethod = method;
		mUrl = url;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	/** The body to send, or null for none. */
	public byte[] getBody() {
		return null;
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
