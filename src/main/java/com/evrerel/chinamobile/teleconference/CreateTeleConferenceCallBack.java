package com.evrerel.chinamobile.teleconference;

import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;

/**
 * A creation callback that also reports invalid contacts, which
 * ITeleConferenceCallBack.onCreateMeeting has no argument for.
 */
public interface CreateTeleConferenceCallBack
{

	/**
	 * @param status
	 *            创建会议是否成功,失败时CreatConfInfo可忽略
	 * @param creatConfInfo
	 *            创建会议相关信息
	 * @param invalidStr
	 *            允许邀请的通讯录中的无效联系人
	 */
	public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo creatConfInfo, String invalidStr);

}
