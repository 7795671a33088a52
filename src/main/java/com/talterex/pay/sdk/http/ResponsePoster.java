package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

/**
 * description：Message poster responsible to interaction with the HTTP stack, result of request
 */

public class ResponsePoster<T> {

	/**
	 * Runs the request synchronously on the calling thread. Returns the parsed result or throws
	 * its error.
	 */
	public T postResponse(final Request<T> request, HttpStack httpStack) throws PayException {
		// start running the HTTP request 
		BasicNetwork network = new BasicNetwork(httpStack);
		Response<T> response = null;

		try {
			NetworkResponse networkResponse = network.performRequest(request);
			response = request.parseNetworkResponse(networkResponse);
		} catch (PayException e) {
			// The network failure becomes the cause of a new PayException.
			response = Response.error(new PayException(e));
		}
		if (response.isSuccess()) {
			return response.result;
		} else {
			throw response.error;
		}
	}
}
