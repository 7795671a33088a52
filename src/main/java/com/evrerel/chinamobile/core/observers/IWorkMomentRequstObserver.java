/*
 * Declares two callbacks: the load one gets the task as a plain Object plus its RequestResult,
 * while the publish one gets only the RequestResult.
 */
package com.evrerel.chinamobile.core.observers;

import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.IObserverBase;

public interface IWorkMomentRequstObserver extends IObserverBase {
	public void IWorkMomentRequstObserver_LoadWorkMomentFinish(Object task, RequestResult result);
	public void IWorkMomentRequstObserver_PublishWorkMomentFinish(RequestResult result);
}
