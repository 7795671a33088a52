package com.evrerel.chinamobile.teleconference;

/**
 * 远程会议相关状态
 * */
public enum ConferenceStatus
{
	/** 没有会议*/
	NULL, 
	/** 会议已创建但没有其他人加入*/
	WAITING, 
	/** 有人呼入已建立会议*/
	CALLING,
	/**本人接通 */
	OFF_HOOK,
	/** 会议结束*/
	RELEASE,
}
