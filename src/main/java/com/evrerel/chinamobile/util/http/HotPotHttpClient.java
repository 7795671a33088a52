/*
 * Lazily creates one shared DefaultHttpClient over a pooled connection manager, with 30-second
 * connect and read timeouts, and shuts it down on request. Both methods lock the class, so
 * creation and shutdown never interleave. After a shutdown the next getHttpClient call builds a
 * fresh client, so references to the old client should not be reused.
 */
package com.evrerel.chinamobile.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 全应用共用的 HttpClient（连接池，保留会话 Cookie）。
 */
public class HotPotHttpClient {
	private static final int TIMEOUT = 30 * 1000;
	private static DefaultHttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			// At most 20 open connections in total and 10 to any one route.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			httpClient = new DefaultHttpClient(manager);
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		}
		return httpClient;
	}

	public static synchronized void closeHttpConnection() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
}
