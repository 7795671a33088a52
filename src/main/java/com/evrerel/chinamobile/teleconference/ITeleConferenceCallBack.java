package com.evrerel.chinamobile.teleconference;

import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;

/**
 * The result callback given to JoinConfTask and KickTask. TeleConferenceManager passes add and
 * kick results on to its listeners.
 */
public interface ITeleConferenceCallBack {

	/**
	 * @param status
	 *            创建会议是否成功
	 * @param creatConfInfo
	 *            创建会议相关信息
	 */
	public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo creatConfInfo);

	/**
	 * @param status
	 *            添加会议成员是否成功
	 */
	public void onAddMeetingMembers(ConferenceRequestStatus status);
	
	/**
	 * @param status
	 *            删除会议成员是否成功
	 */
	public void onKickMembers(ConferenceRequestStatus status);

}
