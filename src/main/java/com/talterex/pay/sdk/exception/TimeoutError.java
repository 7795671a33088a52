/*
 * PayException for requests that timed out, with an optional message.
 */
package com.talterex.pay.sdk.exception;

/**
 * description：请求超时异常
 */

public class TimeoutError extends PayException {
    public TimeoutError() {
        super();
    }

    public TimeoutError(String exceptionMessage) {
        super(exceptionMessage);
    }
}
