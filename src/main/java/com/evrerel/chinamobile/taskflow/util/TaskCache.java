/*
 * Process-wide map from task id to Task, created lazily. All access goes through synchronized
 * methods, putting an existing id replaces its entry, and an unknown id returns null.
 */
package com.evrerel.chinamobile.taskflow.util;

import com.evrerel.chinamobile.taskflow.data.Task;

import java.util.HashMap;

/**
 * 任务列表读过的任务，按任务 id 缓存
 */
public class TaskCache {
	private static TaskCache instance;
	private final HashMap<Long, Task> tasks = new HashMap<Long, Task>();

	public static synchronized TaskCache getInstance() {
		if (instance == null) {
			instance = new TaskCache();
		}
		return instance;
	}

	public synchronized Task getTask(long id) {
		return tasks.get(id);
	}

	public synchronized void putTask(long id, Task task) {
		tasks.put(id, task);
	}
}
