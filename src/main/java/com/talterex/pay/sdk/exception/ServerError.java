/*
 * PayException for server-side failures, optionally holding the NetworkResponse that was received.
 */
package com.talterex.pay.sdk.exception;

import com.talterex.pay.sdk.http.NetworkResponse;

/**
 * description：服务异常
 */

public class ServerError extends PayException {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
