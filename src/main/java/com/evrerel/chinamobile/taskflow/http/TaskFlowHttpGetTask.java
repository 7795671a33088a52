/*
 * Builds a GET request from the first parameter and runs it through the base class's
 * execute(true).
 */
package com.evrerel.chinamobile.taskflow.http;

import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.client.methods.HttpGet;

/**
 * 任务服务器的 GET 请求：execute(url, sign)，sign 放在 x-sign 头中
 */
public class TaskFlowHttpGetTask extends HttpGetTask {

	@Override
	protected String doInBackground(String... params) {
		mHttpRequest = new HttpGet(params[0]);
		// When only a URL is given, no sign header is sent.
		if (params.length > 1) {
			mHttpRequest.addHeader("x-sign", params[1]);
		}
		return execute(true);
	}
}
