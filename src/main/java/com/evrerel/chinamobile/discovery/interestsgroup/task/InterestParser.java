/*
 * Callbacks by which InterestTask delivers a parsed result or a failure.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

public interface InterestParser {

	/**
	 * 访问成功后解析
	 */
	void onFinish(Object object);

	/**
	 * 访问失败后回调
	 */
	void onFailed(Object object);

}
