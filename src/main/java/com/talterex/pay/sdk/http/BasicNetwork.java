/*
 * Sends a request through the HttpStack, copies the status, headers and body into a
 * NetworkResponse, and turns failures into PayException subtypes.
 */
package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.NoConnectionError;
import com.talterex.pay.sdk.exception.PayException;
import com.talterex.pay.sdk.exception.ServerError;
import com.talterex.pay.sdk.exception.TimeoutError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * description：
 * A Network that runs a request on an HttpStack: a 2xx reply becomes a NetworkResponse, anything
 * else a PayException.
 */
public class BasicNetwork implements Network {

	private final HttpStack mHttpStack;

	public BasicNetwork(HttpStack httpStack) {
		mHttpStack = httpStack;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws PayException {
		try {
			HttpResponse httpResponse = mHttpStack.performRequest(request);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Map<String, String> headers = new HashMap<String, String>();
			// Headers go into a map keyed by name, so a repeated header keeps only its last value.
			for (Header header : httpResponse.getAllHeaders()) {
				headers.put(header.getName(), header.getValue());
			}
			// A reply with no entity gets an empty array, not null.
			byte[] data = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
			NetworkResponse response = new NetworkResponse(statusCode, data, headers);
			// The response is built before this check, so a ServerError carries the status, body
			// and headers; for example, both 404 and 302 throw.
			if (statusCode < 200 || statusCode > 299) {
				throw new ServerError(response);
			}
			return response;
		} catch (SocketTimeoutException e) {
			// Caught before IOException because SocketTimeoutException is its subclass. Any other
			// I/O failure, including one while reading the body, becomes NoConnectionError.
			throw new TimeoutError(e.getMessage());
		} catch (IOException e) {
			throw new NoConnectionError(e);
		}
	}
}
