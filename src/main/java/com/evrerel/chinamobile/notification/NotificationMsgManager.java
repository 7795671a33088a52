/*
 * Stores and reads notification messages through the app's content provider, and keeps one
 * conversation row (_type 8) that sums them up. An incoming push goes through doNotificationMsg,
 * then insertNotificationMsg and insertOrUpdateConversationMsg; messages whose JSON type is 11, 14
 * or 12 go instead to WeeklyMsgManager with codes 1, 2 and 3. Older history is fetched by
 * insertOfflineNotifications, which batch-inserts the server's notices through doPullOrLoadMore.
 * In the notification table, _read 1 marks a row as unread: getUnreadCount counts it and the list
 * readers reset it to 0. getInstance must run with a Context before any other method, because it
 * fills the static resolver and context on first use.
 */
package com.evrerel.chinamobile.notification;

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
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.cmccWeekly.WeeklyMsgManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.notification.asynctask.LoadNotificationTask;
import com.evrerel.chinamobile.notification.callback.LoadNotificationCallback;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotificationMsgManager {

    /**
     * Built lazily by getInstance and never reset, so the context given on the first call stays in
     * use for every later caller.
     */
    private static NotificationMsgManager instance = null;
    private static ContentResolver contentResolver = null;
    private static Context mContext;
    /**
     * Set by insertNotificationMsg from mCurrentRecipient and read later by showNotification, so
     * the latest insert decides whether the next system notification appears.
     */
    private boolean asRead = false;
    /**
     * Set through setCurrentRecipient; only the value "2" makes new plain notifications count as
     * read.
     */
    private String mCurrentRecipient;
    /**
     * These three flags and lastMsg are written by insertOfflineNotifications from the message it
     * was given.
     */
    boolean isCmccWeekly, isStudyly, isWaishi;
    NotificationMessage lastMsg;

    /**
     * ctx is stored only when the instance is first created; the argument of every later call is
     * ignored.
     */
    public static NotificationMsgManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new NotificationMsgManager();

            mContext = ctx;
            contentResolver = mContext.getContentResolver();
        }
        return instance;
    }

    /**
     * Flagged messages are handed to WeeklyMsgManager. Otherwise the single _type 8 conversation
     * row is upserted: the cursor only tells whether that row exists, and the row is then updated
     * in place or inserted. Its unread and total counts are recomputed from the notification
     * table, so they include a message only if insertNotificationMsg stored it first.
     */
    public boolean insertOrUpdateConversationMsg(NotificationMessage msg) {
        boolean isCmccWeekly = msg.isCmccWeekly();
        boolean isStudyly = msg.isStudyly();
        boolean isWaishi = msg.isWaishi();
        // The checks run in this order, so a message carrying more than one flag takes the first
        // match: isCmccWeekly 1, isStudyly 2, isWaishi 3.
        if (isCmccWeekly) {
            return WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertOrUpdateWeeklyConversationMsg(msg, 1);
        } else if (isStudyly) {
            return WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertOrUpdateWeeklyConversationMsg(msg, 2);
        } else if (isWaishi) {
            return WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertOrUpdateWeeklyConversationMsg(msg, 3);
        } else {
            String cWhere = "_type='8'";
            Cursor cursor = contentResolver.query(RcsContract.Conversation.CONTENT_URI,
                    null, cWhere, null, null);
            try {
                ContentValues nmvalues = new ContentValues();
                nmvalues.put("_msg_content", msg.getTitle());
                // _date is the message time in milliseconds, parsed from the same yyyy-MM-dd
                // HH:mm:ss text that doNotificationMsg and doPullOrLoadMore produce.
                nmvalues.put("_date", Utility.stringToLong(msg.getTime(), "yyyy-MM-dd HH:mm:ss"));
                nmvalues.put("_hide", 0);
                nmvalues.put("_type", 8);
                // Both counts come from fresh queries over the _type 0 rows of the notification
                // table.
                nmvalues.put("_unread_count", getUnreadCount());
                nmvalues.put("_recipient_id", "notification");
                nmvalues.put("_msg_status", 5);
                nmvalues.put("_total_count", getTotalCount());
                if (cursor != null && cursor.moveToNext()) {
                    contentResolver.update(RcsContract.Conversation.CONTENT_URI, nmvalues, cWhere, null);
                } else {
                    contentResolver.insert(RcsContract.Conversation.CONTENT_URI, nmvalues);
                }
            } catch (Exception e) {
                MyLogger.getLogger("all").e("", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Runs even when the upsert failed and was only logged, so this branch always returns
            // true; whether anything is shown still depends on asRead.
            showNotification(msg.getTitle());
            return true;
        }
    }

    /**
     * Stores one pushed message. Flagged messages go to WeeklyMsgManager. The rest become a
     * notification row with _receive 1, and after a successful insert a local broadcast carries
     * the message to listeners. Returns false when the provider gives back no Uri or the weekly
     * manager reports false.
     */
    public boolean insertNotificationMsg(NotificationMessage msg) {
        msg.getMsgId();
        boolean res = false;
        boolean isCmccWeekly = msg.isCmccWeekly();
        boolean isStudy = msg.isStudyly();
        boolean isWaishi = msg.isWaishi();
        if (isCmccWeekly) {
            res = WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertWeeklyMsg(msg, 1);
        } else if (isStudy) {
            res = WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertWeeklyMsg(msg, 2);
        } else if (isWaishi) {
            res = WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertWeeklyMsg(msg, 3);
        } else {
            // asRead is true only while the current recipient is "2", the same value
            // showNotification passes to showTeamNotification; a null recipient means unread.
            if (mCurrentRecipient != null) {
                asRead = mCurrentRecipient.equals("2");
            } else {
                asRead = false;
            }
            ContentValues pmvalues = new ContentValues();
            pmvalues.put("_creat_time", msg.getTime());
            // Millisecond copy of the time, used by getNMessage for ordering and by
            // queryFromDatabase for comparison.
            pmvalues.put("_time_millisecond", Utility.stringToLong(msg.getTime(), "yyyy-MM-dd HH:mm:ss"));
            pmvalues.put("_content", msg.getContent());
            pmvalues.put("_pic_url", msg.getPicURL());
            pmvalues.put("_title", msg.getTitle());
            pmvalues.put("_msg_id", msg.getMsgId());
            pmvalues.put("_is_url", msg.getIsUrl());
            pmvalues.put("_receive", 1);
            // Note the inversion: _read 0 means read and 1 means unread, matching getUnreadCount's
            // filter. Example: recipient "2" gives asRead true and _read 0, so the row stays out
            // of the unread count.
            pmvalues.put("_read", (asRead) ? 0 : 1);
            Uri uri = contentResolver.insert(RcsContract.Notification.CONTENT_URI, pmvalues);
            // The broadcast is sent only after the row exists, so receivers that query the
            // provider will find it.
            if (uri != null) {
                sentInsertedBroadcast(msg);
                res = true;
            } else {
                res = false;
            }

        }
        return res;
    }

    /**
     * Sends a single message to in-process receivers under action
     * insert_notification_message_broadcast, keyed insertedNotificationMsg.
     */
    private void sentInsertedBroadcast(NotificationMessage msg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent();
        intent.setAction("insert_notification_message_broadcast");
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("insertedNotificationMsg", msg);
        intent.putExtras(mBundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * List form used by doPullOrLoadMore: action insert_list_broadcast, key notificationMsgList.
     */
    private void sentInsertedBroadcast(ArrayList<NotificationMessage> mList) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent();
        intent.setAction("insert_list_broadcast");
        Bundle mBundle = new Bundle();
        mBundle.putParcelableArrayList("notificationMsgList", mList);
        intent.putExtras(mBundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Builds a message from a pushed XML document. create_time and msg_digest fill the time and
     * content directly, while msg_content holds a JSON object with title, id, isUrl, picUrl and
     * type. Any parse error is logged, and the partly filled object is returned rather than null.
     */
    public NotificationMessage doNotificationMsg(String message) {
        //将接收到的message字符串转化为NotificationMessage对象，并返回此对象。
        NotificationMessage notificationMsg = new NotificationMessage();
        XmlPullParserFactory factory;
        XmlPullParser parser;
        String msgContent = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            // The text of each matched element is read with nextText, which leaves the parser on
            // that element's end tag before parser.next moves on.
            parser.setInput(new ByteArrayInputStream(message.toString().getBytes("UTF-8")), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("msg_content".equals(nodeName)) {
                            msgContent = parser.nextText();
                        } else if ("create_time".equals(nodeName)) {
                            String createTime = parser.nextText();
                            notificationMsg.setTime(createTime);
                        } else if ("msg_digest".equals(nodeName)) {
                            String msg_digest = parser.nextText();
                            notificationMsg.setContent(msg_digest);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // Without a msg_content element, the title, id and flags stay unset, and the insert
            // methods treat the message as a plain notification.
            if (!TextUtils.isEmpty(msgContent)) {
                JSONObject msgObj = new JSONObject(msgContent);
                notificationMsg.setTitle(msgObj.getString("title"));
                // getString throws when title or id is missing; the catch below then returns
                // whatever was set up to that point.
                notificationMsg.setMsgId(msgObj.getString("id"));
                notificationMsg.setIsUrl(CommonUtil.getJsonStringValue("isUrl", "", msgObj));
                notificationMsg.setPicURL(CommonUtil.getJsonStringValue("picUrl", "", msgObj));
                // type defaults to 1 when absent, and only one of the three comparisons can match.
                // Example: type 14 sets only the study flag, so insertNotificationMsg sends the
                // message to WeeklyMsgManager with code 2.
                if (CommonUtil.getJsonIntValue("type", 1, msgObj) == 11) {
                    notificationMsg.setIsCmccWeekly(true);
                }
                if (CommonUtil.getJsonIntValue("type", 1, msgObj) == 14) {
                    notificationMsg.setIsStudyly(true);
                }
                if (CommonUtil.getJsonIntValue("type", 1, msgObj) == 12) {
                    notificationMsg.setIsWaishi(true);
                }
                if (msgObj.optString("picUrl") != null) {
                    notificationMsg.setPicURL(msgObj.getString("picUrl"));
                }
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        return notificationMsg;
    }

    /**
     * Counts unread plain notifications: rows with _type 0 and _read '1'. The count is read only
     * after a successful move, so an empty result gives 0.
     */
    public int getUnreadCount() {
        String where = "_read='1'"
                + " and " + "_type=0";
        int counts = 0;

        Cursor qCursor = contentResolver.query(
                RcsContract.Notification.CONTENT_URI, null,
                where, null, null);
        if (qCursor != null && qCursor.moveToNext()) {
            counts = qCursor.getCount();
        }
        if (qCursor != null) {
            qCursor.close();
        }
        return counts;
    }

    /**
     * Counts every _type 0 notification row; rows that doPullOrLoadMore stores with _type 1, 2 or
     * 3 are left out.
     */
    public int getTotalCount() {
        String selector = "_type=0";
        int counts = 0;

        Cursor qCursor = contentResolver.query(
                RcsContract.Notification.CONTENT_URI, null,
                selector, null, null);
        if (qCursor != null && qCursor.moveToNext()) {
            counts = qCursor.getCount();
        }
        if (qCursor != null) {
            qCursor.close();
        }
        return counts;
    }

    /**
     * Returns the rows still flagged _receive 1 and resets _receive and _read to 0 on each one by
     * _id. A second call therefore no longer returns them, and they stop counting as unread.
     */
    public List<NotificationMessage> getNMessageList() {
        List<NotificationMessage> mList = new ArrayList<NotificationMessage>();

        String selector = "_receive='1'";
        Cursor qCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null,
                selector, null, null);
        NotificationMessage NMessage;
        try {
            while (qCursor != null && qCursor.moveToNext()) {
                NMessage = new NotificationMessage();
                NMessage.setContent(qCursor.getString(qCursor.getColumnIndex("_content")));

                NMessage.setPicURL(qCursor.getString(qCursor.getColumnIndex("_pic_url")));
                NMessage.setTime(qCursor.getString(qCursor.getColumnIndex("_creat_time")));
                NMessage.setTitle(qCursor.getString(qCursor.getColumnIndex("_title")));
                NMessage.setMsgId(qCursor.getString(qCursor.getColumnIndex("_msg_id")));
                NMessage.setIsUrl(qCursor.getString(qCursor.getColumnIndex("_is_url")));
                mList.add(NMessage);
                // The _id comes from the table, so the update targets that single row while the
                // cursor is still open.
                String id = qCursor.getString(qCursor.getColumnIndex("_id"));
                String where = "_id=" + id;
                ContentValues values = new ContentValues();
                values.put("_receive", 0);
                values.put("_read", 0);
                contentResolver.update(RcsContract.Notification.CONTENT_URI, values, where, null);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        } finally {
            if (qCursor != null) {
                qCursor.close();
            }
        }
        return mList;
    }

    /**
     * Returns every row whatever its _type, ordered by the _creat_time text; the yyyy-MM-dd
     * HH:mm:ss format sorts as text in time order. Afterwards every unread row is marked read.
     */
    public List<NotificationMessage> getAllMessage() {
        List<NotificationMessage> mList = new ArrayList<NotificationMessage>();
        Cursor qCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null,
                null, null, "_creat_time");
        // This second cursor covers every row with _read 1 of any type, not only the rows being
        // returned.
        String selector = "_read=1";
        Cursor wCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null, selector,
                null, null);
        try {
            while (qCursor != null && qCursor.moveToNext()) {
                NotificationMessage NMessage = new NotificationMessage();
                NMessage.setContent(qCursor.getString(qCursor.getColumnIndex("_content")));
                NMessage.setPicURL(qCursor.getString(qCursor.getColumnIndex("_pic_url")));
                NMessage.setTime(qCursor.getString(qCursor.getColumnIndex("_creat_time")));
                NMessage.setTitle(qCursor.getString(qCursor.getColumnIndex("_title")));
                NMessage.setMsgId(qCursor.getString(qCursor.getColumnIndex("_msg_id")));
                NMessage.setIsUrl(qCursor.getString(qCursor.getColumnIndex("_is_url")));
                mList.add(NMessage);
            }
            while (wCursor != null && wCursor.moveToNext()) {
                String id = wCursor.getString(wCursor.getColumnIndex("_id"));
                String where = "_id=" + id;
                ContentValues values = new ContentValues();
                values.put("_receive", 0);
                values.put("_read", 0);
                contentResolver.update(RcsContract.Notification.CONTENT_URI, values, where, null);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        } finally {
            if (qCursor != null) {
                qCursor.close();
            }
            if (wCursor != null) {
                wCursor.close();
            }
        }

        return mList;
    }

    /**
     * Zeroes only the conversation row's unread count; the notification rows keep their _read
     * values, so the next insertOrUpdateConversationMsg recomputes the count from them. Returns
     * true for any non-negative update count, including 0 when no _type 8 row exists.
     */
    public boolean clearUnreadStatus() {
        ContentValues cValues = new ContentValues();
        cValues.put("_unread_count", 0);
        String cWhere = "_type='8'";
        int result = contentResolver.update(RcsContract.Conversation.CONTENT_URI, cValues, cWhere,
                null);
        return result >= 0;

    }

    /**
     * Affects only later insertNotificationMsg calls, through asRead.
     */
    public void setCurrentRecipient(String currentRecipient) {
        mCurrentRecipient = currentRecipient;
    }

    /**
     * Shows a system notification only when RCSApp.NOTIFY_RECEVICE is set and the last
     * insertNotificationMsg left asRead false.
     */
    public void showNotification(String titile) {
        if (RCSApp.NOTIFY_RECEVICE && !asRead) {
            MessageService.getService().showTeamNotification("2", titile, 0);
        }
    }

    /**
     * The id passed to cancel has to match the one the notification was posted with.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(103);
    }

    /**
     * Parses a reply of the form {"notices":[...]} and writes every notice in one provider batch.
     * The array is walked from the last index to the first, so each mLast variable ends up holding
     * the lowest-index notice of its kind. That notice then refreshes its kind's conversation.
     */
    public void doPullOrLoadMore(String result, boolean isOffline, boolean isCmccWeekly, boolean isStudyly, boolean isWaishi) {
        MyLogger.getLogger().i("get notification result: " + result);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ArrayList<NotificationMessage> notificationList = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            JSONObject json = new JSONObject(result);
            JSONArray data = json.getJSONArray("notices");
            NotificationMessage mLastWeekly = null, mLastNotify = null, mLastStudyly = null, mLastWaishi = null;
            for (int i = data.length() - 1; i >= 0; i--) {
                String msgId = CommonUtil.getJsonStringValue("id", "", data.getJSONObject(i));
                NotificationMessage item = new NotificationMessage();
                item.setMsgId(msgId);
                item.setIsUrl("1");
                item.setPicURL(CommonUtil.getJsonStringValue("iconurl", "", data.getJSONObject(i)));
                // create_at is in seconds, and appending "000" gives milliseconds as text.
                // Example: "1200" becomes "1200000", which is 1200000 ms. A missing create_at
                // gives "000", which parses to 0.
                String time = CommonUtil.getJsonStringValue("create_at", "", data.getJSONObject(i)) + "000";
                Calendar c = Calendar.getInstance();
                long millis = Long.parseLong(time);
                c.setTimeInMillis(millis);
                // Formatted in the device's default time zone, with the same pattern that
                // insertOrUpdateConversationMsg parses back.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeText = format.format(c.getTime());
                item.setTime(timeText);
                item.setTitle(CommonUtil.getJsonStringValue("title", "", data.getJSONObject(i)));
                item.setContent(CommonUtil.getJsonStringValue("overview", "", data.getJSONObject(i)));
                notificationList.add(item);
                ContentValues pmvalues = new ContentValues();
                pmvalues.put("_creat_time", timeText);
                // Stored here as the millisecond string, while insertNotificationMsg stores a
                // parsed long.
                pmvalues.put("_time_millisecond", time);
                pmvalues.put("_content", CommonUtil.getJsonStringValue("overview", "", data.getJSONObject(i)));
                pmvalues.put("_pic_url", CommonUtil.getJsonStringValue("iconurl", "", data.getJSONObject(i)));
                pmvalues.put("_title", CommonUtil.getJsonStringValue("title", "", data.getJSONObject(i)));
                pmvalues.put("_msg_id", msgId);
                pmvalues.put("_is_url", "1");
                pmvalues.put("_receive", 1);
                int type = CommonUtil.getJsonIntValue("type", 0, data.getJSONObject(i));

                // Server types 11, 14 and 12 map to _type 1, 2 and 3. Any other type leaves _type
                // out of the values and counts as a plain notification.
                if (type == 11) {
                    pmvalues.put("_type", 1);
                    mLastWeekly = item;
                } else if (type == 14) {
                    pmvalues.put("_type", 2);
                    mLastStudyly = item;
                } else if (type == 12) {
                    pmvalues.put("_type", 3);
                    mLastWaishi = item;
                } else {
                    mLastNotify = item;
                }
                // Offline notices are stored as unread (_read 1) and live ones as read.
                if (isOffline) {
                    pmvalues.put("_read", 1);
                } else {
                    pmvalues.put("_read", 0);
                }
                ops.add(ContentProviderOperation.newInsert(RcsContract.Notification.CONTENT_URI)
                        .withValues(pmvalues).build());
            }

            // Listeners are told before applyBatch runs. The batch names the provider authority
            // directly, and nothing is written when the array is empty.
            if (notificationList.size() > 0) {
                sentInsertedBroadcast(notificationList);
                contentResolver.applyBatch("com.evrerel.chinamobile.provider", ops);
            }
            // Each kind's conversation is refreshed once, with one representative notice, rather
            // than once per notice.
            if (mLastWeekly != null) {
                WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertOrUpdateWeeklyConversationMsg(mLastWeekly, 1);
            }

            if (mLastStudyly != null) {
                WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertOrUpdateWeeklyConversationMsg(mLastStudyly, 2);
            }
            if (mLastWaishi != null) {
                WeeklyMsgManager.getInstance(RCSApp.getInstance()).insertOrUpdateWeeklyConversationMsg(mLastWaishi, 3);
            }

            if (mLastNotify != null) {
                // getInstance returns this same object, because the context has already been set.
                getInstance(mContext).insertOrUpdateConversationMsg(mLastNotify);
            }

        } catch (JSONException | RemoteException e) {
            MyLogger.getLogger("Exception").e("", e);
        } catch (OperationApplicationException e) {
            MyLogger.getLogger("Exception").e("", e);
        } finally {

            // The ops list is not used after this method returns.
            ops.clear();
            MyLogger.getLogger().i("notification insert finish! ");
        }
    }

    /**
     * Counts stored notifications of any _type whose _time_millisecond is older than that of the
     * row holding msgId.
     */
    public int queryFromDatabase(String msgId) {
        int count = 0;
        // msgId is quoted as an SQL literal before being embedded in the raw query
        String quotedMsgId = msgId == null ? "null" : DatabaseUtils.sqlEscapeString(msgId);
        // If no row has msgId, or msgId is null, the subquery or the equality gives SQL NULL, the
        // comparison is never true, and the count is 0. If several rows share msgId, SQLite uses
        // the first row the subquery returns.
        String sql = "select count(*) as counts from notification where _time_millisecond < (select _time_millisecond from notification where _msg_id = " + quotedMsgId + ")";
        Cursor cursor = RcsProvider.rawQuery(sql);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(0);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the newest num plain (_type 0) notifications, newest first, then marks every unread
     * row of any type as read. num is an int, so the LIMIT clause gets only digits; a negative num
     * means no limit in SQLite.
     */
    public List<NotificationMessage> getNMessage(int num) {
        List<NotificationMessage> mList = new ArrayList<NotificationMessage>();

        String sql = "select * from notification where _type = 0 order by _time_millisecond desc limit " + num;
        Cursor qCursor = RcsProvider.rawQuery(sql);
        NotificationMessage NMessage;
        String selector = "_read=1";
        Cursor wCursor = contentResolver.query(RcsContract.Notification.CONTENT_URI, null,
                selector, null, null);
        try {
            while (qCursor != null && qCursor.moveToNext()) {
                NMessage = new NotificationMessage();
                NMessage.setContent(qCursor.getString(qCursor.getColumnIndex("_content")));
                NMessage.setPicURL(qCursor.getString(qCursor.getColumnIndex("_pic_url")));
                NMessage.setTime(qCursor.getString(qCursor.getColumnIndex("_creat_time")));
                NMessage.setTitle(qCursor.getString(qCursor.getColumnIndex("_title")));
                NMessage.setMsgId(qCursor.getString(qCursor.getColumnIndex("_msg_id")));
                NMessage.setIsUrl(qCursor.getString(qCursor.getColumnIndex("_is_url")));
                mList.add(NMessage);

            }
            while (wCursor != null && wCursor.moveToNext()) {
                String id = wCursor.getString(wCursor.getColumnIndex("_id"));
                String where = "_id=" + id;
                ContentValues values = new ContentValues();
                values.put("_receive", 0);
                values.put("_read", 0);
                contentResolver.update(RcsContract.Notification.CONTENT_URI, values, where, null);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        } finally {
            if (qCursor != null) {
                qCursor.close();
            }
            if (wCursor != null) {
                wCursor.close();
            }

        }
        MyLogger.getLogger().i("notification list size: " + mList.size());
        return mList;
    }

    /**
     * Loads older notifications from the server, relative to the given message. The request asks
     * for count - 1 notices with ids below NMessage's id. Example: count 10 requests 9, and
     * NMessage itself is stored afterwards to make 10.
     */
    public void insertOfflineNotifications(int count, final NotificationMessage NMessage) {
        isCmccWeekly = NMessage.isCmccWeekly();
        isStudyly = NMessage.isStudyly();
        isWaishi = NMessage.isWaishi();
        lastMsg = NMessage;
        // Runs only on a non-empty reply, in which case the fetched notices are stored as unread.
        // NMessage is then inserted and its conversation refreshed, so the last write to the
        // conversation uses NMessage. An empty reply means NMessage itself is not stored.
        LoadNotificationTask task = new LoadNotificationTask(new LoadNotificationCallback() {
            @Override
            public void onGetNotification(String result) {
                if (!TextUtils.isEmpty(result)) {
                    doPullOrLoadMore(result, true, NMessage.isCmccWeekly(), NMessage.isStudyly(), NMessage.isWaishi());
                    insertNotificationMsg(NMessage);
                    insertOrUpdateConversationMsg(NMessage);
                }
            }
        });
        String args = URLHandler.getReqeust("notices",
                "type", "1",
                "count", Integer.toString(count - 1),
                "smaller_than", NMessage.getMsgId());

        // A one-thread pool runs the task; calling shutdown right after submitting lets the queued
        // task finish but accepts no new work.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        task.executeOnExecutor(executor, args);
        executor.shutdown();
    }
}
