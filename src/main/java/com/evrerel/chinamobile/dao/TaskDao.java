package com.evrerel.chinamobile.dao;

import android.net.Uri;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.data.TaskUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage for tasks, their messages and push messages. Most lookups are keyed by a numeric taskId,
 * and push-message checks by message id.
 */
public interface TaskDao {

	public ArrayList<TaskMessage> queryTaskMessage(long taskId, long beforId);

	public void updateTaskTable(long taskId);

	/**
	 * Same as the overload below, but without an explicit time.
	 */
	public Uri insertMessage2db(TaskUser sender, long taskId, int type, String content, String msgId,
                                int state);

	public Uri insertMessage2db(TaskUser sender, long taskId, int type, String content, String msgId,
                                long time, int state);

	public void updateMessageStatus(String msgId, long taskId);

	public Uri insertAudio2db(TaskUser sender, long taskId, int type, String basofile, String msgId,
                              int state);

	public void updatePushMessageReadState(long sendTime);

	public ArrayList<TaskMessage> insertTaskMessage(List<TaskMessage> list, long taskId);

	/**
	 * sendTime is a boxed Long, so callers can pass null where a primitive would not compile.
	 */
	public Uri insertTaskTable(Task task, String member, List<ContactInfo> memberList, Long sendTime,
                               int direction, String sender, String content);

	public boolean isContainTask(long taskId);

	public void insertTaskTable(TaskPushMessage temp);

	/**
	 * Takes a boxed Long, unlike the other taskId lookups.
	 */
	public String queryTaskMembers(Long taskId);

	public void insertTaskMessageTable(TaskPushMessage temp);

	public void insertTaskPushMessageTable(TaskPushMessage temp);

	public void deleteTaskStatus(long taskId);

	public void updateAudioRead(long taskId);

	public long queryTaskFirstMessageID(long taskId);

	public long queryTaskFinalMessageID(long taskId);

	public void updateMessageTableStatus(String msgId, long taskId, boolean read, long sendTime);

	/**
	 * updateTaskTable has several overloads with different keys. Check the argument types to pick
	 * the right one.
	 */
	public void updateTaskTable(String msgId, int type, long taskId);

	public boolean isContainTaskPushmessage(String messageid);

	public void updateTaskTable(TaskPushMessage temp);

	public void updateTaskTable(String msgId, int type, String title, long taskId);

	public void deleteTask(long taskId);

	public void updateTaskTable(Task list, long sendTime);

	public void updatePicMessage(String photoPath, long taskId, boolean read,
                                 String bitmapPath, String oldPara, long newtime);

	public Task queryTaskInfo(long taskId);

	public void updateTaskTable(Task temp, String messageId, ArrayList<ContactInfo> list, boolean read, boolean readpush, boolean memberModify, String creatName, long lastDate);

	public int getUnreadMessageCount(long taskId);

	/**
	 * The parameters carry no meaningful names. Check the implementation for their order and
	 * meaning before calling.
	 */
	public void updateTaskTable(String param1, int param2, int param3, long param4, long param5, String param6);

	public int getHasUnreadMsgTaskNum();

	public int getTaskNum();

	public int getUnfinishedTaskNum();
	
	public int getFinishedTaskNum();
	
	public Task getNewTask();

	public void updateAudioMessage(String newFile, long taskId, boolean read, String oldFile, long newtime);
}
