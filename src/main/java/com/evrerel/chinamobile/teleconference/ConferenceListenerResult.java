package com.evrerel.chinamobile.teleconference;

/**
 * 远程会议事件监听回调类型
 * */
public enum ConferenceListenerResult
{
	/**
	 * notifyAllListener maps each value to one IConferenceListener method.
	 */
	NOTIFY, /** 会议信息更新*/
	RELEASE, /** 会议结束*/
	ADD, /** 会议添加成员*/
	KICK, /** 会议剔除成员*/
	RECALL, /** 会议再次呼叫*/
	VIEW_CHANGE, /** 会议view 改变*/
	TIME_UPDATE, /** 会议计时器改变*/
}
