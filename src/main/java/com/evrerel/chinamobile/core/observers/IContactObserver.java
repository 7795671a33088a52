/*
 * Declares two argument-free callbacks, FirstLoadFinish and LoadFinish, for an IObserverBase
 * observer.
 */
package com.evrerel.chinamobile.core.observers;

import com.evrerel.chinamobile.core.messagemgr.IObserverBase;

public interface IContactObserver extends IObserverBase {

	public void IContactObserver_FirstLoadFinish();
	
	public void IContactObserver_LoadFinish();

}
