/*
 * Declares eight callbacks for an IObserverBase observer. The network one carries isConnected and
 * isReady flags, the SD-card one a single isMounted flag, and the other six take no arguments.
 */
package com.evrerel.chinamobile.core.observers;

import com.evrerel.chinamobile.core.messagemgr.IObserverBase;

public interface IAppObserver extends IObserverBase {

	public void IAppObserver_NetworkStateChanged(boolean isConnected, boolean isReady);
	public void IAppObserver_SDCardStateChanged(boolean isMounted);
	
	public void IAppObserver_InitFinished();
	
	public void IAppObserver_PrepareExitApp();
	
	public void IAppObserver_OnLowMemory();
	public void IAppObserver_OnUpdateDatabase();
	
    public void IAppObserver_OnForground();
	
    public void IAppObserver_OnBackground();
}
