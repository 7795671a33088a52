/*
 * Holds mail refresh and notification preferences as static fields that the rest of the app reads
 * directly, with defaults set by the field initializers. Init overwrites each field from
 * RCSSharedPreferences and passes the field's current value as the fallback.
 * writeMailConfigToSharedPreferences stores the same eight keys back. Changes made to the fields
 * stay in memory only until the write method runs.
 */
package com.evrerel.chinamobile.mail.config;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.RCSSharedPreferences.MailSettingKeys;

/**
 * 邮件及消息提醒设置，各项以静态字段供读取，Init 从 RCSSharedPreferences 载入，
 * writeMailConfigToSharedPreferences 写回。refreshRate 以分钟计。
 */
public class MailSetting {
	public static boolean isRefresh = true;
	public static int refreshRate = 5;
	public static boolean isNotify = true;
	public static boolean isVibrate = true;
	public static boolean isRing = true;
	public static boolean isNoDisturbing = false;
	/**
	 * Start and end of the quiet period as "HH:mm" text; the defaults run from 22:00 to 08:00,
	 * across midnight.
	 */
	public static String strNoDisturbingStart = "22:00";
	public static String strNoDisturbingEnd = "08:00";

	/**
	 * The instance carries no state of its own, because the settings live in the static fields;
	 * getInstance only supplies a receiver for Init and the write method.
	 */
	private static MailSetting instance;

	public static synchronized MailSetting getInstance() {
		if (instance == null) {
			instance = new MailSetting();
		}
		return instance;
	}

	/**
	 * Because each read falls back to the current field value, a key that was never saved keeps
	 * its initializer default; for example, refreshRate stays 5.
	 */
	public void Init() {
		isRefresh = RCSSharedPreferences.getBoolean(MailSettingKeys.IS_REFRESH, isRefresh);
		refreshRate = RCSSharedPreferences.getInt(MailSettingKeys.REFRESH_RATE, refreshRate);
		isNotify = RCSSharedPreferences.getBoolean(MailSettingKeys.IS_NOTIFY, isNotify);
		isVibrate = RCSSharedPreferences.getBoolean(MailSettingKeys.IS_NOTIFY_VIBRATE, isVibrate);
		isRing = RCSSharedPreferences.getBoolean(MailSettingKeys.IS_NOTIFY_RING, isRing);
		isNoDisturbing = RCSSharedPreferences.getBoolean(MailSettingKeys.IS_NO_DISTURBING, isNoDisturbing);
		strNoDisturbingStart = RCSSharedPreferences.getString(MailSettingKeys.NO_DISTURBING_START, strNoDisturbingStart);
		strNoDisturbingEnd = RCSSharedPreferences.getString(MailSettingKeys.NO_DISTURBING_END, strNoDisturbingEnd);
	}

	public void writeMailConfigToSharedPreferences() {
		RCSSharedPreferences.putBoolean(MailSettingKeys.IS_REFRESH, isRefresh);
		RCSSharedPreferences.putInt(MailSettingKeys.REFRESH_RATE, refreshRate);
		RCSSharedPreferences.putBoolean(MailSettingKeys.IS_NOTIFY, isNotify);
		RCSSharedPreferences.putBoolean(MailSettingKeys.IS_NOTIFY_VIBRATE, isVibrate);
		RCSSharedPreferences.putBoolean(MailSettingKeys.IS_NOTIFY_RING, isRing);
		RCSSharedPreferences.putBoolean(MailSettingKeys.IS_NO_DISTURBING, isNoDisturbing);
		RCSSharedPreferences.putString(MailSettingKeys.NO_DISTURBING_START, strNoDisturbingStart);
		RCSSharedPreferences.putString(MailSettingKeys.NO_DISTURBING_END, strNoDisturbingEnd);
	}
}
