/*
 * Callback contract for receiving indoor location results and the notice that IMU calibration has
 * finished.
 */
package com.cmcc.indoorloc.inf;

import com.cmcc.indoorloc.InDoorLocation;

public interface OnGetIndoorLocListenner {
	/**
	 * 批量接口返回的结果 
	 * @param inDoorLocation
	 */
	void onReceiveIndoorLocation(InDoorLocation inDoorLocation);
	/**
	 * IMU校准完毕 回调函数
	 */
	void onReceiveImuClibFinished();
}
