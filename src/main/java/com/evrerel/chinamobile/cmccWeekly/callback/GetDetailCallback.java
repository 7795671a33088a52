/*
 * Receives the detail text of a weekly notice for display.
 */
package com.evrerel.chinamobile.cmccWeekly.callback;

/**
 * 页面中，获取周刊详情的callback
 */
public interface GetDetailCallback {
	public void showDetail(String detail);
}
