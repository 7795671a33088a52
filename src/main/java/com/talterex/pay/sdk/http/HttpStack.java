package com.talterex.pay.sdk.http;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Returns the raw Apache HttpResponse. Transport failures come back as IOException.
 */
public interface HttpStack {
    /**
     * Performs an HTTP request with the given parameters.
     */
    HttpResponse performRequest(Request<?> request) throws IOException;
}
