package com.evrerel.chinamobile.taskflow.data;

import java.util.List;

public interface TaskFlowDAO {

	/**
	 * Persists one push message.
	 */
	public void insertTMessage(TaskPushMessage pushMessage);
	
	
	/**
	 * get all push message which is unread 
	 */
	public List<TaskPushMessage> getAllUnreadPushMessage();
}
