/*
 * Posts and removes the ongoing status-bar notification shown during a teleconference, using the
 * fixed id 101 for both the notification and its pending intent. Showing it again replaces the
 * earlier copy, and cancelNotification removes it. The class is a lazily created singleton with no
 * state, and both methods use the application context from RCSApp.
 */
package com.evrerel.chinamobile.teleconference;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.TaskStackBuilder;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.MainTabActivity;

public class ConferenceNotificationMgr
{
	private static ConferenceNotificationMgr instance = null;

	/**
	 * The instance is created on the first call and holds no fields, so one object serves every
	 * caller.
	 */
	public static ConferenceNotificationMgr getInstance()
	{
		if (instance == null)
		{
			instance = new ConferenceNotificationMgr();
		}
		return instance;
	}

	private ConferenceNotificationMgr()
	{

	}

	/**
	 * 通话过程中持续在通知栏显示
	 */
	public void showConferenceNotification()
	{
		Context mContext = RCSApp.getInstance();
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(mContext);
		builder.setSmallIcon(R.drawable.conference_notification_small_icon);
		builder.setContentTitle(mContext.getString(R.string.conference_title));
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setOngoing(true);
		builder.getNotification().flags |= Notification.FLAG_NO_CLEAR;
		Bitmap blm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon_small);
		builder.setLargeIcon(blm);
		builder.setContentText(mContext.getString(R.string.enter_conference));
		builder.setTicker(mContext.getString(R.string.conference_tick));
		builder.setAutoCancel(false);
		Intent notificationIntent = new Intent(mContext, MainTabActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

		// Action MAIN with category LAUNCHER makes a tap open MainTabActivity as a launcher start;
		// the extra notification_type 0 is the same one
		// TeleConferenceManager.startConferenceActivity sends when the main activity is not yet
		// initialised.
		notificationIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.putExtra("notification_type", 0);
		stackBuilder.addNextIntent(notificationIntent);
		// With request code 101 and FLAG_UPDATE_CURRENT, an existing pending intent is reused and
		// its extras are replaced, not duplicated.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(101, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);
		// Cancelling first removes any earlier copy under the same id before the new one is
		// posted.
		nm.cancel(101);
		nm.notify(101, builder.build());
	}

	/**
	 * 消除会议持续通知栏
	 */
	public void cancelNotification()
	{
		NotificationManager nm = (NotificationManager) RCSApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id 101 as showConferenceNotification; cancelling when nothing is shown has
		// no effect.
		nm.cancel(101);
	}
}
