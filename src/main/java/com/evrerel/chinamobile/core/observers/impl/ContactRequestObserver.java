/*
 * Implements all four IContactRequstObserver callbacks with empty bodies, so every task and result
 * passed in is ignored. A subclass can override only the callbacks it cares about and inherit
 * no-ops for the rest, without writing every interface method itself.
 */
package com.evrerel.chinamobile.core.observers.impl;

import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;

public class ContactRequestObserver implements IContactRequstObserver {

	@Override
	public void IContactRequstObserver_LoadOrgFinish(IContactTaskModel task,RequestResult result) {

	}

	@Override
	public void IContactRequstObserver_SearchFinish(IContactTaskModel task,RequestResult result) {

	}

	@Override
	public void IContactRequstObserver_LoadContactFinish(IContactTaskModel task,RequestResult result) {

	}
	
	@Override
	public void IContactRequstObserver_LoadMyDepartmentFinish(IContactTaskModel task,RequestResult result) {
		
	}

	

}
