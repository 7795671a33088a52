/*
 * Declares four completion callbacks, each receiving the IContactTaskModel that ran and its
 * RequestResult. A single observer can tell org, contact, search and my-department loads apart by
 * which method is invoked.
 */
package com.evrerel.chinamobile.core.observers;

import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.IObserverBase;

public interface IContactRequstObserver extends IObserverBase {
	public void IContactRequstObserver_LoadOrgFinish(IContactTaskModel task, RequestResult result);
	public void IContactRequstObserver_LoadContactFinish(IContactTaskModel task, RequestResult result);
	public void IContactRequstObserver_SearchFinish(IContactTaskModel task, RequestResult result);
	public void IContactRequstObserver_LoadMyDepartmentFinish(IContactTaskModel task, RequestResult result);
}
