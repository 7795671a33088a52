package com.evrerel.chinamobile.teleconference;

/**
 * 远程会议事件监听回调接口
 * */
public interface IConferenceListener 
{
	/**
	 * 会议状态信息更新
	 * */
	public void onNotify();
	
	/**
	 * 会议结束
	 * */
	public void onRelease();
	
	/**
	 * 会议添加成员
	 * */
	public void onAdd(ConferenceRequestStatus status);
	
	/**
	 * 会议删除成员
	 * */
	public void onKick(ConferenceRequestStatus status);
	
	/**
	 * 会议重新呼叫
	 * */
	public void onReCall(ConferenceRequestStatus status);
	
	/**
	 * 计时器信息改变
	 * */
	public void onTimeUpdate(String time);
	
	/**
	 * view改变
	 * */
	public void onViewChange();
	
}
