/*
 * Implements both IWorkMomentRequstObserver callbacks with empty bodies, so results are dropped. A
 * subclass may override just the one it needs.
 */
package com.evrerel.chinamobile.core.observers.impl;

import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.observers.IWorkMomentRequstObserver;

public class WorkMomentRequestObserver implements IWorkMomentRequstObserver {
	@Override
	public void IWorkMomentRequstObserver_LoadWorkMomentFinish(Object task,
			RequestResult result) {
	}

	@Override
	public void IWorkMomentRequstObserver_PublishWorkMomentFinish( RequestResult result) {
		
	}
}
