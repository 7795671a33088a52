/*
 * Posts or updates the single new-mail status-bar notification; tapping it opens the main tab
 * activity with notification type 5 and the account uuid. The ring and vibrate settings pick one
 * of four notification channels. When the call is not update-only, the same settings also set the
 * notification's default sound and vibration.
 */
package com.evrerel.chinamobile.mail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.mail.config.MailSetting;

/**
 * 新邮件通知栏提醒，点击进入主界面的消息页（notification_type 5）
 */
public class MailNotification {
	/**
	 * Used both as the notification id and as the PendingIntent request code, so each call
	 * replaces the previous mail notification instead of stacking a new one.
	 */
	private static final int NOTIFY_ID = 105;
	private static MailNotification instance;

	public static synchronized MailNotification getInstance() {
		if (instance == null) {
			instance = new MailNotification();
		}
		return instance;
	}

	/**
	 * @param bOnlyUpdate 只更新内容，不响铃振动
	 * @param bAutoCancel 点击后消除
	 */
	public void SetNotification(String ticker, String title, String content, boolean bOnlyUpdate,
			boolean bAutoCancel, String uuid) {
		Context context = RCSApp.getInstance();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean ring = MailSetting.isRing;
		boolean vibrate = MailSetting.isVibrate;
		// Ring and vibrate give "mail", ring only "mail_ring", vibrate only "mail_vibrate", and
		// neither "mail_silent". Separate ids are needed because Android fixes a channel's sound
		// and vibration once it is created.
		String channelId = ring && vibrate ? "mail" : "mail_" + (ring ? "ring" : vibrate ? "vibrate" : "silent");
		NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);
		if (!ring) {
			channel.setSound(null, null);
		}
		// Vibration is set explicitly only when a setting is off; with both on, the channel keeps
		// its defaults.
		if (!ring || !vibrate) {
			channel.enableVibration(vibrate);
		}
		nm.createNotificationChannel(channel);
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("notification_type", 5);
		intent.putExtra("uuid", uuid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT swaps this call's uuid extra into the existing PendingIntent; the
		// platform requires the mutability flag.
		PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context, channelId).setSmallIcon(R.drawable.app_icon_small)
				.setTicker(ticker).setContentTitle(title).setContentText(content).setContentIntent(pi)
				.setAutoCancel(bAutoCancel).setOnlyAlertOnce(bOnlyUpdate);
		// setOnlyAlertOnce above already silences repeat alerts for updates, so defaults are
		// applied only to a fresh alert.
		if (!bOnlyUpdate) {
			int defaults = 0;
			if (MailSetting.isRing) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (MailSetting.isVibrate) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
		}
		nm.notify(NOTIFY_ID, builder.build());
	}
}
