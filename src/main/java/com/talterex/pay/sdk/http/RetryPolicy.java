package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

/**
 * description：
 * Retry policy for a request.
 */

public interface RetryPolicy {
	/**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     * @param error The error of the last attempt.
     */
    public void retry(PayException error) throws PayException;
}
