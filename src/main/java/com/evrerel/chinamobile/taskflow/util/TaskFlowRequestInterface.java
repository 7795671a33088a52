/*
 * Gathers the callback types, one per kind of request. Most hand back the parsed TaskResult next
 * to the raw reply text, plus whatever objects the reply was decoded into.
 */
package com.evrerel.chinamobile.taskflow.util;

import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskResult;
import com.evrerel.chinamobile.taskflow.data.TaskUser;

import java.util.List;

/**
 * TaskFlowRequestEngine 各请求的回调。result 为应答原文，请求失败时为 null。
 */
public interface TaskFlowRequestInterface {

	interface CreateTaskCallback {
		void createTaskCallback(Task task, TaskResult taskResult, String result);
	}

	/**
	 * Receives a numeric code and the raw text rather than a parsed TaskResult.
	 */
	interface UpdateTaskCallback {
		void updateTaskCallback(int responseCode, String result);
	}

	interface DispatchTaskCallback {
		void dispatchTaskCallback(TaskResult taskResult, String result, TaskMessage taskMessage);
	}

	interface GetTimelineCallback {
		void getTimelineCallback(Task task, List<TaskMessage> statusList, TaskResult taskResult, String result);
	}

	/**
	 * Text statuses report an int result code together with the packet id, instead of a
	 * TaskResult.
	 */
	interface CreateTextDynamicCallback {
		void createTextDynamicCallback(int resultCode, String result, String packetID);
	}

	/**
	 * The only callback with two methods: implementers must handle both the final result and
	 * intermediate progress values.
	 */
	interface CreateMediaDynamicCallback {
		void createMediaDynamicCallback(TaskResult taskResult, String result, String packetID, long messageID);

		void uploadProgress(int progress);
	}

	interface BindTaskAndMailCallBack {
		void bindTaskAndMailCallBack(String result);
	}

	interface GetContactsCallback {
		void getContacts(List<TaskUser> users, TaskResult taskResult, String result);
	}

	interface SearchContactsCallback {
		void searchContacts(List<TaskUser> users, TaskResult taskResult, String result);
	}

	interface GetTaskListByUIDCallback {
		void getTaskListByUID(List<Task> taskList, TaskResult taskResult, String result);
	}
}
