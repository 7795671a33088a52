/*
 * Base checked exception for request failures; it can also carry the NetworkResponse that led to
 * the failure, as ServerError does.
 */
package com.talterex.pay.sdk.exception;

import com.talterex.pay.sdk.http.NetworkResponse;

/**
 * description：错误代码类
 */

public class PayException extends Exception {
    /**
     * Non-null only when built with the NetworkResponse constructor; every other constructor sets
     * it to null.
     */
    public final NetworkResponse networkResponse;

    public PayException() {
        networkResponse = null;
    }

    public PayException(NetworkResponse response) {
        networkResponse = response;
    }

    public PayException(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public PayException(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public PayException(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
