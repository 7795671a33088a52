/*
 * Thin facade over IndoorLocEngine: each public method passes its call, with unchanged arguments,
 * to the one engine created in the constructor. The only logic of its own is that null listeners
 * are dropped.
 */
package com.cmcc.indoorloc;

import android.content.Context;

import com.cmcc.indoorloc.inf.OnGetIndoorLocListenner;

public class IndoorLocClient {
	
	/**
	 * Assigned once in the constructor, so it is never null afterwards.
	 */
	private IndoorLocEngine locEngine = null;
	
	public IndoorLocClient(Context context){
		locEngine = new IndoorLocEngine(context);
	}
	
	/**
	 * IMU校准
	 */
	public void imu_Calibration() {
		locEngine.imuCalibration();
	}
	
	public void pause() {
		locEngine.pause();
	}
	
	public void registerIndoorLocationListener(OnGetIndoorLocListenner listener) {
		// A null listener is ignored silently, so the engine never receives one.
		if (listener != null) {
			locEngine.registerListener(listener);
		}
	}
	
	public void reset() {
		locEngine.reset();
	}
	
	public void resume() {
		locEngine.resume();
	}
	
	/**
	 * Both values go to the engine as they are; their units are defined there.
	 */
	public void setInterval(int time, int error) {
		locEngine.setInterval(time, error);
	}
	
	public void setLocType(String strLocType) {
		locEngine.setLocType(strLocType);
	}
	
	/**
	 * set the building id for offline location
	 * 
	 */
	public void setOfflineLocBid(int bid) {
		locEngine.setOfflineLocBid(bid);
	}
	
	/**
	 * 是否开启PDR
	 */
	public void setPdr(boolean enable) {
		locEngine.setPdr(enable);
	}
	
	public void setPdrRestart() {
		locEngine.restartPdr();
	}
	
	/**
	 * 是否开启平滑轨迹
	 * 
	 */
	public void setSmooth(boolean isSmooth) {
		locEngine.setSmooth(isSmooth);
	}

	/**
	 * 设置是否使用定位白名单，设置为true则使用定位白名单
	 * @param useWhiteList
	 */
	public void setUseLocWhiteList(boolean useWhiteList) {
		locEngine.setUseLocWhiteList(useWhiteList);
	}

	/**
	 * 设置定位用户
	 * @param userName
	 */
	public void setXiaoYiUser(String userName) {
		locEngine.setXiaoYiUser(userName);

	}
	
	public void start() {
		locEngine.start();
	}
	
	public void stop() {
		locEngine.stop();
	}
}
