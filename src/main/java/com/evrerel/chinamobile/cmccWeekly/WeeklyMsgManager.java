/*
 * Stores weekly-style notices in the app's notification table and keeps one summary conversation
 * row per category. A single instance holds a static Context and ContentResolver, both fixed by
 * the first getInstance call. Categories 2 and 3 map to notification _type 2 and 3 and to
 * conversation _type 14 and 15; any other category maps to 1 and 13. doPullOrLoadMore
 * batch-inserts notices parsed from JSON, while insertWeeklyMsg inserts one notice and broadcasts
 * it locally. insertOrUpdateWeeklyConversationMsg recounts the category and may show a
 * notification. That notification depends on asRead, which only insertWeeklyMsg sets, from the
 * recipient passed to setCurrentRecipient.
 */
package com.evrerel.chinamobile.cmccWeekly;

import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.notification.NotificationMsgManager;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyMsgManager {



	private static WeeklyMsgManager instance = null;
	private static ContentResolver contentResolver;
	private static Context mContext;
	NotificationMessage lastMsg;


	private String mCurrentRecipient;
	private static final String IS_WEEKLY_PAGE = "3";
	private boolean asRead = false;

	/**
	 * The context from the first call is kept for the life of the process, and context arguments
	 * on later calls are ignored.
	 */
	public static WeeklyMsgManager getInstance(Context context) {
		if (instance == null) {
			instance = new WeeklyMsgManager();
			mContext = context;
			contentResolver = mContext.getContentResolver();
		}
		return instance;
	}
	/**
	 * The unread and total counts are read from the notification table, so the notice should be
	 * inserted before this call if the counts are to include it. If a conversation row of this
	 * _type exists it is updated; otherwise one is inserted.
	 */
	public boolean insertOrUpdateWeeklyConversationMsg(NotificationMessage msg, int type){

		int conversationType = 13;
		if(type == 2){
			conversationType = 14;
		}
		if(type == 3){
			conversationType = 15;
		}
		Cursor cursor = contentResolver.query(RcsContract.Conversation.CONTENT_URI, null, "_type='"+conversationType+"'", null, null);
		try {

			ContentValues nmvalues = new ContentValues();
			nmvalues.put("_msg_content", msg.getTitle());
			nmvalues.put("_date", Utility.stringToLong(msg.getTime(), "yyyy-MM-dd HH:mm:ss"));
			nmvalues.put("_hide", 0);
			nmvalues.put("_type", conversationType);
			nmvalues.put("_unread_count", getUnreadCount(type));
			nmvalues.put("_recipient_id", "notification");
			nmvalues.put("_msg_status", 5);
			nmvalues.put("_total_count", getTotalCount(type));

			// moveToNext is used only to test whether at least one matching conversation row
			// exists.
			if(cursor != null && cursor.moveToNext()) {
				contentResolver.update(RcsContract.Conversation.CONTENT_URI,nmvalues,"_type='"+conversationType+"'",null);
			}else {
				contentResolver.insert(RcsContract.Conversation.CONTENT_URI, nmvalues);
			}

		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally{
			if (cursor != null) {
				cursor.close();

			}

		}
		// Runs even when the update above threw, since that exception is caught and logged. The id
		// passed is type+2: category 1 gives "3", 2 gives "4" and 3 gives "5".
		showNotification(msg.getTitle(),type+2);
		return true;
	}

	public boolean insertWeeklyMsg(NotificationMessage msg,int type) {
		int notificationType = 1;
		msg.getMsgId();
		// asRead is true only while the current recipient equals "3", the weekly page. The notice
		// is then stored as read, and showNotification stays silent.
		if (mCurrentRecipient != null) {
			asRead = mCurrentRecipient.equals(IS_WEEKLY_PAGE);
		} else {
			asRead = false;
		}
		if(type==2){
			notificationType = 2;
		}
		if(type==3){
			notificationType = 3;
		}

		boolean result = false;

		ContentValues pmvalues = new ContentValues();
		pmvalues.put("_creat_time", msg.getTime());
		pmvalues.put("_time_millisecond", Utility.stringToLong(msg.getTime(), "yyyy-MM-dd HH:mm:ss"));
		pmvalues.put("_content", msg.getContent());
		pmvalues.put("_pic_url", msg.getPicURL());
		pmvalues.put("_title", msg.getTitle());
		pmvalues.put("_msg_id", msg.getMsgId());
		pmvalues.put("_is_url", msg.getIsUrl());
		pmvalues.put("_receive", 1);
		pmvalues.put("_type", notificationType);
		// In this table _read 1 marks a notice as unread and 0 as read. getUnreadCount and
		// getNMessage both rely on this meaning.
		pmvalues.put("_read", asRead ? 0 : 1);

		// The broadcast is sent only when the provider returns a Uri for the new row.
		Uri ret = contentResolver.insert(RcsContract.Notification.CONTENT_URI, pmvalues);
		if (ret != null) {
			result = true;
			sentInsertedBroadcast(msg);
		}

		return result;
	}

	private void sentInsertedBroadcast(NotificationMessage msg) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		Intent intent = new Intent();
		// Local receivers tell a single inserted message from a whole list (the
		// insert_weekly_list_broadcast action below) by this action string.
		intent.setAction("insert_weekly_message_broadcast");
		Bundle mBundle = new Bundle();
		mBundle.putParcelable("insertedWeeklyMsg", msg);
		intent.putExtras(mBundle);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void sentInsertedBroadcast(ArrayList<NotificationMessage> mList) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		Intent intent = new Intent();
		intent.setAction("insert_weekly_list_broadcast");
		Bundle mBundle = new Bundle();
		mBundle.putParcelableArrayList("weeklyMsgList", mList);
		intent.putExtras(mBundle);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Counts rows with _read 1 for the category; a type other than 2 or 3 falls back to _type 1.
	 * moveToNext only checks that the result is not empty, and getCount then gives the full count,
	 * so three unread rows return 3 and none return 0.
	 */
	public int getUnreadCount(int type) {
		Cursor qCursor = null;
		int unreadCount = 0;
		String where = "";
		if (type==2) {
			where = "_read='1' and _type=2";
		}else if(type==3) {
			where = "_read='1' and _type=3";
		}else{
			where = "_read='1' and _type=1";
		}
		qCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null, where, null, null);

		if (qCursor != null && qCursor.moveToNext()) {
			unreadCount = qCursor.getCount();
		}

		if (qCursor != null) {
			qCursor.close();
		}
		return unreadCount;
	}
	public int getTotalCount(int type) {
		Cursor qCursor = null;
		int totalCount = 0;
		String selector = "";
		// The type goes straight into _type, with no fallback as in getUnreadCount. For example,
		// type 5 matches no notices and returns 0.
		selector = "_type=" + type;
		qCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null, selector, null, null);
		if (qCursor != null && qCursor.moveToNext()) {
			totalCount = qCursor.getCount();
		}
		if (qCursor != null) {
			qCursor.close();
		}
		return totalCount;
	}

	/**
	 * Only the summary row's _unread_count is zeroed; the _read flags of the notices are left as
	 * they are. Any non-negative update count, including 0 rows matched, counts as success.
	 */
	public boolean clearUnreadStatus(int type) {
		ContentValues cValues = new ContentValues();
		cValues.put("_unread_count", 0);

		String cWhere = "_type='13'";
		if(type ==2){
			cWhere = "_type='14'";
		}
		if(type ==3){
			cWhere = "_type='15'";
		}
		int result = contentResolver.update(RcsContract.Conversation.CONTENT_URI, cValues, cWhere, null);
		return result >= 0;
	}

	public void setCurrentRecipient(String currentRecipient) {
		this.mCurrentRecipient = currentRecipient;
	}
	/**
	 * The type received here is the notification id string from
	 * insertOrUpdateWeeklyConversationMsg, that is, category+2. Nothing is shown unless the global
	 * RCSApp.NOTIFY_RECEVICE flag is on and the last insertWeeklyMsg set asRead to false.
	 */
	public void showNotification(String titile,int type) {
		if (RCSApp.NOTIFY_RECEVICE && !asRead) {
			MessageService.getService().showTeamNotification(String.valueOf(type), titile, 0);
		}
	}

	public void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(103);
	}

	/**
	 * Each element of the "notices" array becomes a NotificationMessage and one insert operation.
	 * Server type 11 maps to _type 1, 14 to 2 and 12 to 3. When isOffline is true, rows are stored
	 * with _read 1 (unread); otherwise they are stored as read.
	 */
	public void doPullOrLoadMore(String result,boolean isOffline,boolean isPop)
	{
		MyLogger.getLogger().i("get notification result: " + result);
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ArrayList<NotificationMessage> notificationList = new ArrayList<NotificationMessage>();
        ContentResolver contentResolver = mContext.getContentResolver();

		try {
			JSONObject json = new JSONObject(result);
			JSONArray data = json.getJSONArray("notices");
			NotificationMessage mLastNotify = null;//每次insert数据库后将最后一条公告存入会话
			for (int i = 0; i < data.length(); i++) {

				String msgId = CommonUtil.getJsonStringValue("id", "",data.getJSONObject(i));
				NotificationMessage item = new NotificationMessage();
				item.setMsgId(msgId);
				item.setIsUrl("1");
				item.setPicURL(CommonUtil.getJsonStringValue("iconurl", "",data.getJSONObject(i)));
				//create_at 生成时间 * 13位的毫秒值
				String time = CommonUtil.getJsonStringValue("create_at", "",data.getJSONObject(i));
				// create_at holds seconds, and appending "000" turns it into milliseconds:
				// "1500000000" becomes "1500000000000".
				time = time + "000";
				Calendar c = Calendar.getInstance();
				long millis = Long.parseLong(time);
				c.setTimeInMillis(millis);

				// Produces the same "yyyy-MM-dd HH:mm:ss" text that insertWeeklyMsg parses with
				// Utility.stringToLong, in the default time zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String timeText = dateFormat.format(c.getTime());

				item.setTime(timeText);
				//title 标题
				item.setTitle(CommonUtil.getJsonStringValue("title", "",data.getJSONObject(i)));
				//overview 摘要
				item.setContent(CommonUtil.getJsonStringValue("overview", "",data.getJSONObject(i)));
				notificationList.add(item);

				ContentValues pmvalues = new ContentValues();
				pmvalues.put("_creat_time", timeText);
				pmvalues.put("_time_millisecond", time);
				pmvalues.put("_content", CommonUtil.getJsonStringValue("overview", "",data.getJSONObject(i)));
				pmvalues.put("_pic_url", CommonUtil.getJsonStringValue("iconurl", "",data.getJSONObject(i)));
				pmvalues.put("_title", CommonUtil.getJsonStringValue("title", "",data.getJSONObject(i)));
				pmvalues.put("_msg_id", msgId);
				pmvalues.put("_is_url", "1");

				pmvalues.put("_receive", 1);
				int type = 	CommonUtil.getJsonIntValue("type",0,data.getJSONObject(i));
				if(type == 11) {
					pmvalues.put("_type", 1);
					item.setIsCmccWeekly(true);
				}else if(type == 14){
					pmvalues.put("_type",2);
					item.setIsStudyly(true);
				}else if(type ==12){
					pmvalues.put("_type",3);
					item.setIsWaishi(true);
				}else{
					// A notice of any other server type is still inserted, but with no _type
					// value. Only the last such notice in array order reaches the general
					// conversation through NotificationMsgManager.
					mLastNotify = item;
				}

				if (isOffline) {
					pmvalues.put("_read", 1);
				} else {
					pmvalues.put("_read", 0);
				}

				ops.add(ContentProviderOperation.newInsert(RcsContract.Notification.CONTENT_URI).withValues(pmvalues).build());
			}

			// The parsed list is broadcast before applyBatch runs, so receivers get the items from
			// the intent itself. The batch authority string must match the provider that serves
			// RcsContract.Notification.
			if (notificationList.size() > 0) {
				sentInsertedBroadcast(notificationList);
				contentResolver.applyBatch("com.evrerel.chinamobile.provider", ops);

			}

			if (mLastNotify != null) {
				NotificationMsgManager.getInstance(mContext).insertOrUpdateConversationMsg(mLastNotify);
			}

		}catch (JSONException e) {
			MyLogger.getLogger("Exception").e("", e);
		}catch (RemoteException e)
    	{
    		MyLogger.getLogger("Exception").e("",e);
    	} catch (OperationApplicationException e)
    	{
    		MyLogger.getLogger("Exception").e("",e);
    	} finally {
			// Exceptions other than the three caught types still propagate once this cleanup has
			// run.
			ops.clear();
			MyLogger.getLogger().i("notification insert finish! ");
		}
	}

	//通过msgid查找本地表，滑动的那条信息在表中排多少位
	public int queryFromDatabase(String msgid,int type){
		// Returns how many notices of the same _type are older than the given message, which is
		// its zero-based position in ascending time order; for example, the third-oldest gives 2.
		// The id is escaped with sqlEscapeString. A null id becomes SQL null, so the subquery
		// matches nothing and the count is 0. A null cursor also gives 0.
		String msgIdLiteral = msgid == null ? "null" : DatabaseUtils.sqlEscapeString(msgid);
		String sql = "select count(*) as counts from notification where _time_millisecond < (select _time_millisecond from notification where _msg_id = " + msgIdLiteral + ") and _type = " + type;
		int index = 0;
		Cursor cursor = RcsProvider.rawQuery(sql);
		if(cursor!=null && cursor.moveToFirst()){
			index = cursor.getInt(0);
			cursor.close();
		}else if(cursor!=null){
			cursor.close();
		}
		return index;

	}
	//滑动时查询本地并将未读改成已读
	public List<NotificationMessage> getNMessage(int num,int type) {
		// Returns the newest num notices of the given type, newest first. It also marks every
		// unread notice (_read 1) of every type as read, setting _read and _receive to 0.
		List<NotificationMessage> mList = new ArrayList<>();
		String sql = "select * from notification where _type = " + type + " order by _time_millisecond desc limit " + num;
		Cursor qCursor = RcsProvider.rawQuery(sql);
		String selector = "_read"
				+ "="
				+ "1";

		Cursor wCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null, selector, null, null);
		try {
			while (qCursor != null && qCursor.moveToNext()) {

				NotificationMessage NMessage = new NotificationMessage();
				// Only these six columns are copied into each item, so the category flags such as
				// setIsCmccWeekly are not set.
				NMessage.setContent(qCursor.getString(qCursor.getColumnIndex("_content")));
				NMessage.setPicURL(qCursor.getString(qCursor.getColumnIndex("_pic_url")));
				NMessage.setTime(qCursor.getString(qCursor.getColumnIndex("_creat_time")));
				NMessage.setTitle(qCursor.getString(qCursor.getColumnIndex("_title")));
				NMessage.setMsgId(qCursor.getString(qCursor.getColumnIndex("_msg_id")));
				NMessage.setIsUrl(qCursor.getString(qCursor.getColumnIndex("_is_url")));

				mList.add(NMessage);
			}
			while (wCursor!=null && wCursor.moveToNext()) {

				String id = wCursor.getString(wCursor.getColumnIndex("_id"));
				// Each unread row is updated on its own by its _id, one provider update per row.
				String where = "_id" + "=" + id;
				ContentValues values = new ContentValues();
				values.put("_receive", 0);
				values.put("_read",0);
				contentResolver.update(RcsContract.Notification.CONTENT_URI, values, where, null);
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			if (qCursor != null ) {
				qCursor.close();
			}
			if (wCursor != null ) {
				wCursor.close();
			}
		}
		MyLogger.getLogger().i("notification list size: " + mList.size());
		return mList;
	}
}
