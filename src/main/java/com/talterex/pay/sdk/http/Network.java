package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

/**
 * description：
 * An interface for performing requests.
 */

public interface Network {
	/**
     * Performs the specified request.
     * @param request Request to process
     * @return A {@link NetworkResponse} with the response data
     * @throws PayException on errors
     */
	public NetworkResponse performRequest(Request<?> request) throws PayException;
}
