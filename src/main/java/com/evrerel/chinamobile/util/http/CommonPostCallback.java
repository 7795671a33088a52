/*
 * Receives the result string from a CommonPostTask; it is null when the request failed.
 */
package com.evrerel.chinamobile.util.http;

public interface CommonPostCallback {
    public void onResult(String result);
}
