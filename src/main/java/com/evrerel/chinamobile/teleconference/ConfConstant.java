/*
 * Shared string constants: seven lower-case words and the single-digit participant status codes
 * that TeleConferenceManager.sendNotification compares with a pushed participant's status.
 */
package com.evrerel.chinamobile.teleconference;

public class ConfConstant {
	public static final String BEGIN="begin";
	public static final String END="end";
	public static final String STATUS="status";
	public static final String CALLEE="callee";
	public static final String ISCALLER="iscaller";
	public static final String MUTE="mute";
	public static final String SPEAK="speak";
	
	/**
	 * Codes are compared with equals, so pushed text must match exactly; sendNotification maps "0"
	 * and "1" to WAITING and "2" to CALLING, and treats any other code as the end of the
	 * conference.
	 */
	public static final String WAITING="0";//等待加入
	public static final String INVITING="1";//正在邀请
	public static final String CALLING="2";//已加入
	public static final String EXITED="3";//已退出
	public static final String INVITE_FAILED="4";//邀请失败
	public static final String DELETED="5";//被主持人删除
	public static final String HOST_END="6";//主持人结束会议
	public static final String UNKNOW="9";//(未接通的)被叫方没有推送状态，主叫方默认为此状态
}
