/*
 * Plain holder for a status check result: an integer state code, a user id and a new-pack flag,
 * with no checks in any setter.
 */
package com.evrerel.chinamobile.redpacket.data;

public class CheckNewPackBean {

	private int state_code;
	
	private String uid;
	
	/**
	 * Starts false, so an unset flag reads as no new pack.
	 */
	private boolean newpack;
	
	
	public int getState_code() {
		return state_code;
	}

	public void setState_code(int state_code) {
		this.state_code = state_code;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isNewpack() {
		return newpack;
	}

	public void setNewpack(boolean newpack) {
		this.newpack = newpack;
	}
	

}
