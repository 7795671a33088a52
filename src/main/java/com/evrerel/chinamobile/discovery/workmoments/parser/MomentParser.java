/*
 * Callback that receives a request's parsed result or a failure value.
 */
package com.evrerel.chinamobile.discovery.workmoments.parser;

public interface MomentParser {

	public abstract void onFinish(Object result);
	
	public abstract void onFailed(Object e);
}
