/*
 * Receives the raw response string when more weekly items are loaded.
 */
package com.evrerel.chinamobile.cmccWeekly.callback;

/**
 * 页面中，下拉加载更多的回调
 */
public interface LoadWeeklyCallback {

	public void onGetNotification(String result);

}
