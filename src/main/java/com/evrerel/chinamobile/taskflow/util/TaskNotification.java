/*
 * Keeps one application-wide instance that holds the application context. onTaskReceiveMessage
 * writes a push into the task database, and showTaskFlowNotification posts the system
 * notification; the two are separate calls.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.dao.TaskDao;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;

/**
 * 任务推送：不在当前打开的任务中的推送存入任务库（任务列表随之刷新），并在通知栏提醒
 */
public class TaskNotification {
	private static final int NOTIFY_ID = 102;
	/** 推送类型：删除任务 */
	private static final int DELETE_TASK = 5;
	private static TaskNotification instance;
	private final Context mContext;

	private TaskNotification(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized TaskNotification getInstance(Context context) {
		if (instance == null) {
			instance = new TaskNotification(context);
		}
		return instance;
	}

	/** 存入一条推送：同一推送（packetid）只处理一次 */
	public void onTaskReceiveMessage(String body) {
		TaskPushMessage push = new TaskPushMessage(body);
		TaskDao dao = DaoFactory.getTaskDaoInstance(mContext);
		// The push is recorded before its effects, so a second delivery with the same packetid
		// returns here and changes nothing.
		if (dao.isContainTaskPushmessage(push.getPacketId())) {
			return;
		}
		dao.insertTaskPushMessageTable(push);
		// A delete push removes the task and stops, adding no timeline entry.
		if (push.getContentType() == DELETE_TASK) {
			dao.deleteTask(push.getTaskID());
			return;
		}
		// Any other push updates the existing task row or creates one, then adds the timeline
		// entry.
		if (dao.isContainTask(push.getTaskID())) {
			dao.updateTaskTable(push);
		} else {
			dao.insertTaskTable(push);
		}
		dao.insertTaskMessageTable(push);
	}

	/** 通知栏提醒，点击打开任务列表（主界面 notification_type 1） */
	public void showTaskFlowNotification(TaskPushMessage push) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = mContext.getString(R.string.task_notification_title);
		// Creating a channel whose id already exists does not make a second one, so repeating this
		// on every call is harmless. Channels and this Builder constructor need API 26.
		nm.createNotificationChannel(new NotificationChannel("task", title, NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(mContext, MainTabActivity.class);
		intent.putExtra("notification_type", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NOTIFY_ID serves as both the request code and the notification id, so each new
		// notification replaces the last one, and FLAG_UPDATE_CURRENT refreshes the pending
		// intent's extras.
		PendingIntent pi = PendingIntent.getActivity(mContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(mContext, "task").setSmallIcon(R.drawable.app_icon_small)
				.setContentTitle(title).setContentText(push.getTaskName() + ": " + push.getContent())
				.setContentIntent(pi).setAutoCancel(true).build();
		nm.notify(NOTIFY_ID, notification);
	}
}
