/*
 * Stores reminders through the app's content provider and keeps one summary conversation row, the
 * one with _type 4, in step with them. Queries build a SQL selection from whichever filters are
 * non-blank. Inserts and deletes notify observers of the reminder URI and then rewrite the summary
 * conversation, so it shows a reminder's text or a placeholder. A single shared instance comes
 * from getInstance and is used through the ReminderDAO interface.
 */
package com.evrerel.chinamobile.Reminder.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jsoup.helper.StringUtil;

@SuppressLint("SimpleDateFormat")
public class ContentProviderDAO implements ReminderDAO {
	private ContentResolver contentResolver;
	private Context mContext;

	private ContentProviderDAO(Context context) {
		mContext = context;
		contentResolver = context.getContentResolver();
	}

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static ContentProviderDAO mInstance;

	/**
	 * The Context from the first call is kept; later calls return the same instance and ignore
	 * their argument. Synchronized so that two concurrent first calls still create only one
	 * instance.
	 */
	public static synchronized ContentProviderDAO getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new ContentProviderDAO(ctx);
		}
		return mInstance;
	}

	/**
	 * 函数 功能：查询提醒
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public List<Reminder> getAlarmNotifications(String alarm_date,
			String weekDay, String repeatDay, String alarm_uuid,
			boolean containsNotNotify) {
		List<Reminder> alarms = new ArrayList<Reminder>();
		// Each filter below appends its clause and its argument together, so the arguments stay in
		// the same order as the ? placeholders in selector.
		List<String> selectionArgs = new ArrayList<String>();
		String selector = "";
		// Blank filters add nothing. If every filter is blank and containsNotNotify is true,
		// selector stays empty and all reminder rows are returned.
		if (!StringUtil.isBlank(alarm_date)) {
			selector = "_alarm_date=? ";
			selectionArgs.add(alarm_date);
		}
		if (!StringUtil.isBlank(alarm_uuid)) {
			if (StringUtil.isBlank(selector)) {
				selector = "alarm_uuid=?";
			} else {
				selector = selector + " and alarm_uuid=?";
			}
			selectionArgs.add(alarm_uuid);
		}
		// Matches dates with neither '-' nor '|' that contain weekDay anywhere. For example,
		// weekDay "3" becomes the argument "%3%". After an earlier filter this clause is joined
		// with "or", not "and".
		if (!StringUtil.isBlank(weekDay)) {
			if (StringUtil.isBlank(selector)) {
				selector = "_alarm_date not like '%-%' and _alarm_date not like '%|%' and _alarm_date like ?";
			} else {
				selector = selector
						+ " or (_alarm_date not like '%-%' and _alarm_date not like '%|%' and _alarm_date like ?)";
			}
			selectionArgs.add("%" + weekDay + "%");
		}
		// Matches dates that contain '|' and also contain the repeatDay substring, wrapped in % as
		// in the weekday case.
		if (!StringUtil.isBlank(repeatDay)) {
			if (StringUtil.isBlank(selector)) {
				selector = "_alarm_date like '%|%' and _alarm_date like ?";
			} else {
				selector = selector
						+ " or (_alarm_date like '%|%' and _alarm_date like ?)";
			}
			selectionArgs.add("%" + repeatDay + "%");
		}
		// Unless containsNotNotify is true, only rows whose _hasnotice is '1' are kept. This
		// clause has no placeholder, so selectionArgs is unchanged.
		if (containsNotNotify != true) {
			if (StringUtil.isBlank(selector)) {
				selector = "_hasnotice='1'";
			} else {
				selector = selector + " and _hasnotice='1'";
			}
		}

		// Rows come back ordered by _alarm_time. A null cursor gives an empty list, not null.
		Cursor query = contentResolver.query(RcsContract.Reminder.CONTENT_URI,
				null, selector,
				selectionArgs.toArray(new String[selectionArgs.size()]),
				"_alarm_time");
		if (query != null) {
			while (query.moveToNext()) {
				Reminder alarm = new Reminder();
				alarm.setPa_uuid(query.getString(query
						.getColumnIndex("_pa_uuid")));
				alarm.setText(query.getString(query
						.getColumnIndex("_text")));
				alarm.setType(query.getString(query
						.getColumnIndex("_type")));

				alarm.setAlarm_uuid(query.getString(query
						.getColumnIndex("alarm_uuid")));
				alarm.setAlarm_date(query.getString(query
						.getColumnIndex("_alarm_date")));

				alarm.setAlarm_time(query.getString(query
						.getColumnIndex("_alarm_time")));
				alarm.setAhead_time(query.getString(query
						.getColumnIndex("_ahead_time")));
				alarm.setRead(query.getString(query
						.getColumnIndex("_read")));
				alarm.setHasnotice(query.getString(query
						.getColumnIndex("_hasnotice")));
				alarms.add(alarm);
			}
			query.close();
		}
		return alarms;
	}

	/**
	 * 函数 功能：插入提醒
	 */
	@Override
	public boolean insertAlarmNotification(Reminder alarm) {
		// Returns true only when the provider insert yields a Uri and the summary conversation is
		// then updated or created.
		boolean isSuccess = false;
		ContentValues alarmValues = new ContentValues();
		alarmValues.put("_pa_uuid", alarm.getPa_uuid());
		alarmValues.put("_text", alarm.getText());
		alarmValues.put("_hasnotice", alarm.getHasnotice());
		alarmValues.put("_read", alarm.getRead());
		alarmValues.put("_type", alarm.getType());
		alarmValues
				.put("_alarm_date", alarm.getAlarm_date());
		alarmValues
				.put("_alarm_time", alarm.getAlarm_time());
		alarmValues
				.put("_ahead_time", alarm.getAhead_time());
		alarmValues
				.put("alarm_uuid", alarm.getAlarm_uuid());
		Uri insert = contentResolver.insert(RcsContract.Reminder.CONTENT_URI,
				alarmValues);
		if (insert != null) {
			contentResolver.notifyChange(RcsContract.Reminder.CONTENT_URI, null);
			isSuccess = updateConversationForNotification(alarm);
		}
		return isSuccess;

	}

	/**
	 * 函数 功能：更新提醒会话
	 */
	@Override
	public boolean updateConversationForNotification(Reminder alarm) {
		// Updates the single summary conversation if a row with _type 4 exists, and inserts one
		// otherwise. Observers of the conversation URI are notified only when that write succeeds.
		// The reminder's alarm_uuid is written into _date.
		ContentValues conValues = new ContentValues();
		conValues.put("_date", alarm.getAlarm_uuid());
		conValues.put("_hide", 0);
		String type = alarm.getType();
		String name = alarm.getPa_uuid();
		// An empty publisher id is replaced by a fixed label for self-created reminders. The name
		// is used only in the message content below.
		if (name.isEmpty()) {
			name = "自建提醒";
		}
		// The message content "name:text" is written only for type "10". For other types an update
		// leaves the existing content as it was.
		if ("10".equals(type)) {
			conValues.put("_msg_content_type", 0);
			conValues.put("_msg_content", name + ":"
					+ alarm.getText());
		}
		conValues.put("_msg_send_recv", 1);
		conValues.put("_msg_status", 5);
		conValues.put("_recipient_id", "-1");
		conValues.put("_top", 0);
		conValues.put("_type", 4);

		Cursor cursor = contentResolver.query(RcsContract.Conversation.CONTENT_URI, null,
				"_type='4'",
				null, null);
		boolean isSuccess = false;
		// The cursor only checks whether the row exists, and it is closed on both branches before
		// the write.
		if (cursor != null && cursor.moveToNext()) {
			int update = contentResolver.update(RcsContract.Conversation.CONTENT_URI, conValues, "_type='4'", null);
			cursor.close();
			if (update > 0) {
				contentResolver.notifyChange(RcsContract.Conversation.CONTENT_URI, null);
				isSuccess = true;
			}
		} else {
			if (cursor != null) {
				cursor.close();
			}
			Uri insert = contentResolver.insert(RcsContract.Conversation.CONTENT_URI,
					conValues);
			if (insert != null) {
				contentResolver.notifyChange(RcsContract.Conversation.CONTENT_URI, null);
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * 函数 功能：删除提醒
	 */
	@Override
	public boolean deleteAlarmNotification(String alarm_uuid) {
		String where = "alarm_uuid=?";
		int isSuccess = contentResolver.delete(RcsContract.Reminder.CONTENT_URI, where,
				new String[] { String.valueOf(alarm_uuid) });
		// Observers are notified and the summary conversation is refreshed only when at least one
		// row was deleted.
		if (isSuccess > 0) {
			contentResolver.notifyChange(RcsContract.Reminder.CONTENT_URI, null);
		}
		if (isSuccess > 0)
			updateConversation();
		return isSuccess > 0 ? true : false;

	}

	/**
	 * Refreshes the summary conversation after a delete. When there are reminders for today,
	 * whatever their _hasnotice value, the one with the earliest _alarm_time supplies the text.
	 * Otherwise the row gets a placeholder message and _date "0". Only rows whose _alarm_date
	 * equals today's yyyy-MM-dd string count, so weekday or repeating entries are not picked up
	 * here.
	 */
	private void updateConversation() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todaydate = sdf.format(new Date());
		List<Reminder> alarms = getAlarmNotifications(todaydate, null, null, null,
				true);
		if (alarms != null && alarms.size() > 0) {
			Reminder alarm = alarms.get(0);
			updateConversationForNotification(alarm);
		} else {
			ContentValues values = new ContentValues();
			values.put("_type", 4);
			values.put("_msg_content", "亲,暂无提醒哦!");
			values.put("_date", "0");
			int update = contentResolver.update(RcsContract.Conversation.CONTENT_URI, values, "_type='4'", null);

			if (update > 0) {
				contentResolver.notifyChange(RcsContract.Conversation.CONTENT_URI, null);
			}
		}
	}

	@Override
	public Hashtable<String, String> getNotifications() {
		// Maps each trimmed _alarm_date to its trimmed alarm_uuid. When two reminders share a
		// date, the row read last replaces the earlier one.
		Hashtable<String, String> map = new Hashtable<String, String>();
		Cursor query = contentResolver.query(RcsContract.Reminder.CONTENT_URI,
				new String[] { "alarm_uuid",
						"_alarm_date" }, null, null, null);
		if (query != null) {
			while (query.moveToNext()) {
				String alarm_uuuid = query.getString(
						query.getColumnIndex("alarm_uuid"))
						.trim();
				String alarm_date = query.getString(
						query.getColumnIndex("_alarm_date"))
						.trim();
				map.put(alarm_date, alarm_uuuid);
			}
			query.close();
		}
		return map;
	}

	@Override
	public int updateNotificationToNofify(Reminder alarm) {
		int update = -1;
		// Clears _hasnotice only for dates containing '-'. Any other date is only logged, and the
		// method returns -1.
		if (alarm.getAlarm_date().contains("-")) {
			ContentValues values = new ContentValues();
			values.put("_hasnotice", 0);
			String where = "alarm_uuid=?";
			update = contentResolver.update(RcsContract.Reminder.CONTENT_URI, values,
					where, new String[] { String.valueOf(alarm.getAlarm_uuid()) });
			// A count of 0 still passes the > -1 check, so observers are notified even when no row
			// matched the id.
			if (update > -1) {
				contentResolver.notifyChange(RcsContract.Reminder.CONTENT_URI, null);
			}
		} else {
			MyLogger.getLogger("all").d(
					"the notification is set repeate,update hasnotice faile!");
		}
		return update;

	}

}
