/*
 * Declares the persistence operations for tasks, their messages, push messages, audio and
 * pictures, plus several counters. DaoFactory supplies TaskDaoImpl as the implementation. Most
 * methods key on a primitive long taskId; queryTaskMembers takes a boxed Long instead.
 */
package com.evrerel.chinamobile.dao;

import android.net.Uri;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.data.TaskUser;

import java.util.ArrayList;
import java.util.List;

public interface TaskDao {

	/**
	 * Takes the task id and beforId and returns the matching messages as an ArrayList.
	 */
	public ArrayList<TaskMessage> queryTaskMessage(long taskId, long beforId);

	/**
	 * First of seven updateTaskTable overloads; they differ only in parameter lists, so a change
	 * to one does not reach the others.
	 */
	public void updateTaskTable(long taskId);

	/**
	 * Same as the overload below, but without a message id.
	 */
	public Uri insertMessage2db(TaskUser sender, long taskId, int type, String content, String packetId,
                                int state);

	public Uri insertMessage2db(TaskUser sender, long taskId, int type, String content, String packetId,
                                long messageId, int state);

	/**
	 * The plainest of the message-status updates; updateMessageTableStatus adds a success flag and
	 * time, updatePicMessage adds origin and thumbnail URLs, and updateAudioMessage adds an audio
	 * URL.
	 */
	public void updateMessageStatus(String packetId, long messageId);

	/**
	 * Mirrors the short insertMessage2db form, with an int length in place of state.
	 */
	public Uri insertAudio2db(TaskUser sender, long taskId, int type, String content, String packetId,
                              int length);

	public void updatePushMessageReadState(long taskId);

	/**
	 * Takes a list of messages for one task and returns an ArrayList of TaskMessage.
	 */
	public ArrayList<TaskMessage> insertTaskMessage(List<TaskMessage> list, long taskId);

	/**
	 * deadline is a boxed Long, so callers can pass null where a primitive would not compile.
	 */
	public Uri insertTaskTable(Task task, String taskName, List<ContactInfo> members, Long deadline,
                               int type, String description, String mailId);

	public boolean isContainTask(long taskId);

	/**
	 * This insertTaskTable overload builds the row from a TaskPushMessage and returns nothing,
	 * unlike the Task-based form that returns a Uri.
	 */
	public void insertTaskTable(TaskPushMessage temp);

	public String queryTaskMembers(Long taskId);

	public void insertTaskMessageTable(TaskPushMessage temp);

	public void insertTaskPushMessageTable(TaskPushMessage temp);

	public void deleteTaskStatus(long taskId);

	public void updateAudioRead(long taskId);

	public long queryTaskFirstMessageID(long taskId);

	public long queryTaskFinalMessageID(long taskId);

	public void updateMessageTableStatus(String packetId, long messageId, boolean success, long time);

	public void updateTaskTable(String content, int type, long taskId);

	public boolean isContainTaskPushmessage(String packetId);

	public void updateTaskTable(TaskPushMessage temp);

	public void updateTaskTable(String content, int type, String author, long taskId);

	public void deleteTask(long taskId);

	public void updateTaskTable(Task task, long deadline);

	public void updatePicMessage(String packetId, long messageId, boolean success,
                                 String originUrl, String thumbnailUrl, long time);

	public Task queryTaskInfo(long taskId);

	/**
	 * Each of the three edit flags is paired with a value parameter: taskName, newMembers and
	 * taskDes.
	 */
	public void updateTaskTable(Task task, String taskName, ArrayList<ContactInfo> newMembers, boolean editTaskName, boolean editTaskMember, boolean editTaskDes, String taskDes, long taskId);

	public int getUnreadMessageCount(long taskId);

	public void updateTaskTable(String content, int type, int complete, long createTime, long taskId, String loggerName);

	public int getHasUnreadMsgTaskNum();

	public int getTaskNum();

	public int getUnfinishedTaskNum();
	
	public int getFinishedTaskNum();
	
	public Task getNewTask();

	public void updateAudioMessage(String packetId, long messageId, boolean success, String audioUrl, long time);
}
