package com.evrerel.chinamobile.teleconference;

/**
 * 远程会议添加情况
 * */

public enum ConferenceRequestStatus 
{
	/**
	 * The result passed to callbacks and listeners for create, add, kick and recall requests.
	 */
	SUCCESS, /** 会议增加成功*/
	FAILED, /** 会议增加失败*/
}
