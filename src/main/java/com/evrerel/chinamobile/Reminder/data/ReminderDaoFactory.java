/*
 * Hands callers the shared ContentProviderDAO as a ReminderDAO; the private constructor stops
 * instantiation.
 */
package com.evrerel.chinamobile.Reminder.data;

import android.content.Context;

public class ReminderDaoFactory {

	private ReminderDaoFactory() {

	}

	public static ReminderDAO getNotificationsDAO(Context ctx) {
		return ContentProviderDAO.getInstance(ctx);
	}

}
