/*
 * Declares the reminder storage operations: filtered queries, insert, delete, a date-to-id map,
 * clearing the notify flag and refreshing the summary conversation.
 */
package com.evrerel.chinamobile.Reminder.data;

import java.util.Hashtable;
import java.util.List;

public interface ReminderDAO {
	List<Reminder> getAlarmNotifications(String alarm_date, String weekDay,
			String repeatDay, String alarm_uuid, boolean containsNotNotify);

	boolean insertAlarmNotification(Reminder notification);

	boolean deleteAlarmNotification(String alarm_uuid);

	Hashtable<String, String> getNotifications();

	int updateNotificationToNofify(Reminder alarm);
	
	boolean updateConversationForNotification(Reminder alarm);
}
