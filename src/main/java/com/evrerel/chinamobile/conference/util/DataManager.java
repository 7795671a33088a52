/*
 * Eagerly built single instance that lets screens share the current map level and the indoor map
 * view; both stay null until their setter is called.
 */
package com.evrerel.chinamobile.conference.util;

import cmcc.indoormap.view.CMapView;

public class DataManager {
	private static DataManager instance = new DataManager();
	private String curMapLevel;
	private CMapView mView;
	
	private DataManager(){	
	}
	
	public static DataManager getInstance(){
		return instance;
	}

	
	public String getCurMapLevel() {
		return curMapLevel;
	}

	public void setCurMapLevel(String curMapLevel) {
		this.curMapLevel = curMapLevel;
	}

	public CMapView getmView() {
		return mView;
	}

	public void setmView(CMapView mview) {
		this.mView = mview;
	}
	
	

}
