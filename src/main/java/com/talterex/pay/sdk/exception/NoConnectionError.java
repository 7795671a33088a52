/*
 * Signals a network connection failure as a PayException, optionally wrapping its underlying
 * cause.
 */
package com.talterex.pay.sdk.exception;

/**
 * description：网络异常
 */

public class NoConnectionError extends PayException {

    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
