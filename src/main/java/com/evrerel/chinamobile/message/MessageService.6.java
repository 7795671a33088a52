package com.evrerel.chinamobile.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.SplashActivity;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageService implements ConnectionListener {

    private MyLogger logger = MyLogger.getLogger("MessageService");
    /**
     * Static and shared by all instances, keyed by conversation id.
     */
    public static HashMap<Integer, String[]> mMembersMap = new HashMap<>();

    /**
     * Zero-length array used only as a monitor for the current recipient and task id.
     */
    private final byte[] mLock = new byte[0];
    private String mCurrentRecipient;
    private long mCurrentTaskId;
    private Context mContext = RCSApp.getInstance();
    private MessageSender mSender;
    private FileSender fSender;
    private WorkHandler mWorkHandler;

    private void showZiXunPushNotification(String content) {
        // The counter is incremented and stored before the payload is parsed. A push whose JSON
        // lacks a required field is still counted and broadcast, but it throws below and shows no
        // notification.
        int num = RCSSharedPreferences.getInt("info_push_num", 0);
        num += 1;
        RCSSharedPreferences.putInt("info_push_num", num);
        // 更新最新的消息数目
        Intent unReadIntent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
        unReadIntent.putExtra("type", 3);
        unReadIntent.putExtra("count", 1);
        mContext.sendBroadcast(unReadIntent);

        try {
            String msg_content = "";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(content.getBytes("UTF-8")), "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("msg_content".equals(nodeName)) {
                            msg_content = xpp.nextText();
                        }
                        break;
                }
                eventType = xpp.next();
            }

            // Only the last msg_content element is kept. An empty or missing element leaves the
            // counter raised but posts nothing.
            if (!TextUtils.isEmpty(msg_content)) {
                JSONObject json = new JSONObject(msg_content);
                int newsId = json.getInt("newsId");
                // required fields; their values are not used
                json.getString("newsType");
                String title = json.getString("title");
                json.getString("type");
                int isLock = json.getInt("isLock");

                String info_ = "小移资讯推送内容概要";
                String contentTitle = "小移资讯";
                String ticker = "小移资讯有新的推送啦";

                // Vibrates 150 ms at once, pauses 100 ms, then vibrates 150 ms.
                long[] vv = {0, 150, 100, 150};
                NotificationCompat.Builder b = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(title.isEmpty() ? "" : title)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.app_icon_small))
                .setContentInfo(String.valueOf(num))
                .setDefaults(Notification.DEFAULT_LIGHTS);

                if (MailSetting.isNoDisturbing) {
                    boolean ishave = checkDisturbing();
                    if (!ishave) {
                        if (MailSetting.isVibrate) {
                            b.setVibrate(vv);
                        }
                        // setDefaults replaces the earlier DEFAULT_LIGHTS, so the result holds
                        // only DEFAULT_SOUND or nothing.
                        b.setDefaults(getDefaultFlag());
                    }
                } else {
                    if (MailSetting.isVibrate) {
                        b.setVibrate(vv);
                    }
                    b.setDefaults(getDefaultFlag());
                }
                // newsId is appended to the article path, followed by native=1.
                String newsUrl = "http://news.example/news/?/m/article/" + newsId + "?native=1";

                NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                Intent intent1 = new Intent(mContext, SplashActivity.class);
                intent1.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Bundle bundle = new Bundle();

                // With exactly one pending push, tapping opens that article directly (type 8
                // carries url, title and id). With more than one, type 9 carries no article data.
                if (num == 1) {
                    bundle.putString("url", newsUrl);
                    bundle.putString("title", title);
                    bundle.putString("content", info_);
                    bundle.putInt("id", newsId);
                    intent1.putExtra("isLock", isLock);
                    intent1.putExtras(bundle);
                    intent1.putExtra("notification_type", 8);
                    stackBuilder.addNextIntent(intent1);
                } else if (num > 1) {
                    intent1.putExtra("notification_type", 9);
                    stackBuilder.addNextIntent(intent1);
                } else {
                    return;
                }
                PendingIntent result = stackBuilder.getPendingIntent(105, PendingIntent.FLAG_UPDATE_CURRENT);
                b.setContentIntent(result);
                // Id 105 is used for both the PendingIntent request code and the notification.
                // Cancelling first makes this a fresh post rather than a silent update of the
                // existing one.
                nm.cancel(105);
                nm.notify(105, b.build());

                RCSSharedPreferences.putInt("info_push_num", num);
            }
        } catch (Exception e) {
            MyLogger.getLogger("MessageService").e("showZiXunPushNotification", e);
        }

    }

    /**
     * Returns DEFAULT_SOUND when ringing is enabled, otherwise 0.
     */
    private int getDefaultFlag() {
        boolean isDefaultRing = MailSetting.isRing;
        int i = 0;
        if (isDefaultRing) {
            i += Notification.DEFAULT_SOUND;
        }
        return i;
    }

    /**
     * Returns true when the current time falls inside the quiet window, so the caller adds no
     * sound or vibration. Times are compared as "HH:mm" on the same day. For example, with start
     * 22:00 and end 07:00, the window wraps midnight: 23:30 gives true and 12:00 gives false. With
     * start 12:00 and end 14:00, both bounds are excluded, so 12:00 itself gives false.
     */
    private boolean checkDisturbing() {
        boolean ishave = true;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simp = new SimpleDateFormat("HH:mm");
        String strDate = simp.format(date);

        String strDateStart = MailSetting.strNoDisturbingStart;
        String strDateEnd = MailSetting.strNoDisturbingEnd;

        try {
            java.util.Date start = simp.parse(strDateStart);
            java.util.Date end = simp.parse(strDateEnd);
            java.util.Date d = simp.parse(strDate);
            // The window wraps midnight when end is before start. Any time not within [end, start]
            // then counts as quiet. If the wrap test fails, the strict-between test below cannot
            // pass for a wrapping window, so the result is false.
            if (end.getTime() < start.getTime()
                    && !(d.getTime() <= start.getTime() && d.getTime() >= end.getTime())) {
                ishave = true;
            } else {
                if (d.getTime() > start.getTime() && d.getTime() < end.getTime()) {
                    ishave = true;
                } else {
                    ishave = false;
                }
            }
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        }
        return ishave;
    }

    // 群消息提醒
    private void showGroupChatNotification(String cid, String from, String message, int mediaType, int venderNum, int msgNum) throws OutOfMemoryError {
        //首先从设置中获取消息通知过滤状态
        if (MsgUtil.isGroupSilent(cid) && mediaType != 12) {
            return;
        }
        if (message == null) {
            return;
        }
        String member;
        String group;
        String title;
        String contentText;
        switch (mediaType) {
            case 1:
                message = mContext.getString(R.string.message_content_type_picture);
                break;
            case 15:
                message = mContext.getString(R.string.message_content_type_little_video);
                break;
            case 2:
                message = mContext.getString(R.string.message_content_type_audio);
                break;
            case 6:
                message = mContext.getString(R.string.message_content_type_file);
                break;
            default:
                // Plain text is cut to at most 100 characters. Media types are replaced by a fixed
                // label.
                if (message.length() > 100) {
                    message = message.substring(0, 100);
                }
        }
        ContactInfo sender = ContactsUtil.getInstance(mContext).getContactByImacct(from);

        Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI,
                new String[]{"_subject"}, "_contribution_id = ?", new String[]{String.valueOf(cid)}, null);

        if (c != null) {
            if (c.moveToNext()) {
                group = c.getString(0) + ":";
            } else {
                group = "群消息:";
            }
            c.close();
        } else {
            group = "群消息:";
        }
        // When the sender is not a known contact, the ticker is prefixed with the group label
        // instead.
        if (sender == null) {
            member = group;
        } else {
            member = sender.name;
        }
        // When venderNum is 1, the notification shows the message itself. Otherwise it is a
        // summary of venderNum and msgNum, with the group prefix cleared.
        if (venderNum == 1) {
            title = String.format(mContext.getString(R.string.notification_title_group_im_unread), String.valueOf(msgNum));
            contentText = message;
        } else {
            title = mContext.getString(R.string.app_name);
            group = "";
            contentText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread)
                    , String.valueOf(venderNum), String.valueOf(msgNum));
        }
        long[] vv = {0, 150, 100, 150};
        NotificationCompat.Builder b = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre)
        .setContentTitle(title)
        .setContentText(group + EmojiManager.addSmileyTipSpans(contentText))
        .setTicker(member + EmojiManager.addSmileyTipSpans(message))
        .setAutoCancel(true)
        .setLargeIcon(BitmapFactory.decodeResource(
                mContext.getResources(), R.drawable.app_icon_small))
        .setContentInfo(String.valueOf(msgNum))
        .setDefaults(Notification.DEFAULT_LIGHTS);
        //先取出用户设置的过滤参数
        if (MailSetting.isNoDisturbing) {

            boolean ishave = checkDisturbing();
            if (!ishave) {
                if (MailSetting.isVibrate) {
                    b.setVibrate(vv);
                }
                b.setDefaults(getDefaultFlag());
            }
        } else {
            if (MailSetting.isVibrate) {
                b.setVibrate(vv);
            }
            b.setDefaults(getDefaultFlag());
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        if (venderNum == 1) {
            int conv_id = MsgUtil.getConversationId(1, cid, 1);
            if (conv_id == -1) {
                logger.e("MS showGroupNotification ,conversationId==-1");
                return;
            } else {
                Conversation conv = MsgUtil.getConversationById(conv_id);
                // On a cache miss, the conversation is loaded from the provider and added to the
                // cache.
                if (conv == null) {
                    Cursor conCursor = mContext.getContentResolver().query(
                            ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conv_id),
                            Conversation.sRcsConversationColumns, null, null, null);
                    if (conCursor != null) {
                        conCursor.moveToNext();
                        conv = new Conversation(conCursor);
                        ConversationCache.getInstance().saveConversationIfNotExist(conv);
                        conCursor.close();
                    }
                }
                StringBuilder sb = new StringBuilder();

                Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{"_subject", "_members"}, "_contribution_id = ?", new String[]{String.valueOf(cid)}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        sb.append(cursor.getString(0));
                    } else {
                        sb.append(conv.getDisplayName());
                    }
                    cursor.close();
                } else {
                    sb.append(conv.getDisplayName());
                }
                Intent normalIntent = new Intent(mContext, SplashActivity.class);
                normalIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                normalIntent.putExtra("notification_type", 4);
                normalIntent.putExtra("conversation", conv.getId());
                normalIntent.putExtra("title", sb.toString());
                stackBuilder.addNextIntent(normalIntent);
            }
        } else {
            Intent resultIntent = new Intent(mContext, SplashActivity.class);
            resultIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.putExtra("notification_type", 2);
            stackBuilder.addNextIntent(resultIntent);
        }
        PendingIntent result = stackBuilder.getPendingIntent(103, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(result);
        // Group chat and group letter notifications share id 103, so each replaces the other.
        nm.cancel(103);
        nm.notify(103, b.build());

    }

    // 显示群邮件消息通知
    private void showGroupLetterNotification(String cid, String from, String message, int mediaType, int venderNum, int msgNum)
            throws OutOfMemoryError {
        if (message == null) {
            return;
        }

        String mailLetter = mContext.getString(R.string.message_content_type_letter);
        String member;
        String group;
        String title;
        String contentText;

        ContactInfo sender = ContactsUtil.getInstance(mContext).getContactByImacct(from);

        Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI,
                new String[]{"_subject"}, "_contribution_id = ?", new String[]{String.valueOf(cid)}, null);

        if (c != null) {
            if (c.moveToNext()) {
                group = c.getString(0) + ":";
            } else {
                group = "群消息:";
            }
            c.close();
        } else {
            group = "群消息:";
        }
        if (sender == null) {
            member = group;
        } else {
            member = sender.name + ":";
        }

        if (venderNum == 1) {
            title = String.format(mContext.getString(R.string.notification_title_group_im_unread), String.valueOf(msgNum));
            // Letter details appear only when detail display is on globally and allowed for this
            // group. Otherwise a generic new-message text is used, and the ticker below follows
            // the same rule.
            if (RCSApp.NOTIFY_SHOW_DETAIL) {
                if (MsgUtil.isRecipientNotifyDetailReceive(cid, 1)) {
                    contentText = mailLetter;
                } else {
                    contentText = mContext.getString(R.string.a_new_msg_notify);
                }
            } else {
                contentText = mContext.getString(R.string.a_new_msg_notify);
            }
        } else {
            title = mContext.getString(R.string.app_name);
            group = "";
            contentText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread)
                    , String.valueOf(venderNum), String.valueOf(msgNum));
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(mContext)
        .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre)
        .setContentTitle(title)
        .setContentText(group + EmojiManager.addSmileyTipSpans(contentText))
        .setTicker(RCSApp.NOTIFY_SHOW_DETAIL &&
                MsgUtil.isRecipientNotifyDetailReceive(cid, 1)
                ? member + EmojiManager.addSmileyTipSpans(mailLetter) : mContext.getString(R.string.a_new_msg_notify))
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.app_icon_small))
                        .setContentInfo(String.valueOf(msgNum))
                        .setDefaults(Notification.DEFAULT_LIGHTS);

        // This runs regardless of quiet hours and the vibrate setting. It also replaces
        // DEFAULT_LIGHTS.
        b.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        if (venderNum == 1) {
            int conv_id = MsgUtil.getConversationId(1, cid, 1);
            if (conv_id == -1) {
                logger.e("MS showGroupNotification ,conversationId==-1");
                return;
            } else {
                Conversation conv = MsgUtil.getConversationById(conv_id);
                StringBuilder sb = new StringBuilder();

                Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{"_subject", "_members"}, "_contribution_id = ?", new String[]{String.valueOf(cid)}, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        sb.append(cursor.getString(0));
                    } else {
                        sb.append(conv.getDisplayName());
                    }
                    cursor.close();
                } else {
                    sb.append(conv.getDisplayName());
                }
                // Unlike group chat, the letter notification opens MainTabActivity directly.
                Intent normalIntent = new Intent(mContext, MainTabActivity.class);
                normalIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                normalIntent.putExtra("notification_type", 4);
                normalIntent.putExtra("conversation", conv.getId());
                normalIntent.putExtra("title", sb.toString());
                stackBuilder.addNextIntent(normalIntent);
            }
        } else {
            Intent resultIntent = new Intent(mContext, MainTabActivity.class);
            resultIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.putExtra("notification_type", 2);
            stackBuilder.addNextIntent(resultIntent);
        }
        PendingIntent result = stackBuilder.getPendingIntent(103, PendingIntent.FLAG_UPDATE_CURRENT);
        b.setContentIntent(result);
        nm.cancel(103);
        nm.notify(103, b.build());
    }

    private void doVibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 50 ms, vibrates 100, pauses 50, vibrates 100. The -1 means no repeat.
        long[] pattern = {50, 100, 50, 100};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public void reconnectingIn(int seconds) {
        // Marks the sender as reconnecting until reconnectionSuccessful clears it.
        mSender.setReconnecting(true);
        logger.d("reconnectingIn:"+seconds);
    }

    @Override
    public void connected(XMPPConnection connection) {
        logger.w("01 ,connected,id:" + connection.getConnectionID());
    }

    @Override
    public void authenticated(XMPPConnection connection) {
        logger.w("02,authenticated:" + connection.isAuthenticated());
        // Login state 2 is sent once authenticated, and 0 when the connection closes.
        sendLoginStateBroadcast(2);
    }

    @Override
    public void connectionClosed() {
        logger.w("connectionClosed normal ,or reconnect aborted");
        sendLoginStateBroadcast(0);
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        logger.e("connectionClosedOnError" + e.toString());
        // A conflict is detected only by this exact message text.
        boolean conflict = "stream:error (conflict)".equals(e.getMessage());
        doConnectionClosedOnError();
        if (conflict) {
            logger.d("======账号conflict=======");
            // 被踢
            RCSApp.ALLOW_SHOW_DEACTED_LOGOUT_DIALOG = true;
            Intent it = new Intent("user_conflict_chinamobile");
            RCSApp.getInstance().sendBroadcast(it);
        } else {
            sendLoginStateBroadcast(0);
        }
    }

    @Override
    public void reconnectionSuccessful() {
        logger.d("03,reconnectionSuccessful");
        // The exceptions are caught and logged so that nothing propagates back into the connection
        // listener.
        try {
            // The sender is re-enabled only after initEnableSys. Messages left unanswered before
            // the drop are then resent.
            initEnableSys();

            mSender.setReconnecting(false);
            //对于重连之前没发送成功的消息，再次尝试发送出去
            mSender.sendAllNoRespondMsg();
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        logger.d("reconnectionFailed");
    }

    public void onUpdateMemberInGroup(MultiUserChat muc, int conversationId, String contributionId) {
        ArrayList<String> members = null;
        try {
            members = MsgUtil.getMemberListWithOwnerfromServer(getMuc(contributionId));
        } catch (XMPPException e1) {
            e1.printStackTrace();
        }
        // Members are stored as one ";"-joined string, for example [a, b] gives "a;b". The list
        // must hold at least one member for the trailing separator to be cut.
        if (members != null) {
            // Conversation id -1 means no conversation. The database row is still updated, but the
            // shared map is not.
            if (conversationId != -1) {
                mMembersMap.put(conversationId, members.toArray(new String[members.size()]));
            }

            StringBuilder mem = new StringBuilder();
            for (String who : members) {
                mem.append(who).append(";");
            }
            ContentValues cv = new ContentValues();
            cv.put("_members", mem.substring(0, mem.length() - 1));
            mContext.getContentResolver().update(RcsContract.Group.CONTENT_URI,
                    cv, "_contribution_id = ?", new String[]{String.valueOf(contributionId)});
        }
    }

    private void onUpdateSubjectInGroup(String sub, int conversationId, String contributionID) {
        ContentValues cv = new ContentValues();
        cv.put("_subject", sub);
        mContext.getContentResolver().update
                (RcsContract.Group.CONTENT_URI, cv, "_contribution_id = ?", new String[]{String.valueOf(contributionID)});
    }

    private void onQuitInGroup(String groupid) {
        ContentValues cv = new ContentValues();
        // _quit is 1 after leaving the group and 0 after joining, matched by contribution id.
        cv.put("_quit", 1);
        String where = "_contribution_id = ? ";
        mContext.getContentResolver().
                update(RcsContract.Group.CONTENT_URI, cv, where, new String[]{groupid});
    }

    private void onAddInGroup(String groupid) {
        ContentValues cv = new ContentValues();
        cv.put("_quit", 0);
        String where = "_contribution_id = ? ";
        mContext.getContentResolver().
                update(RcsContract.Group.CONTENT_URI, cv, where, new String[]{groupid});
    }

    public void release() {
        // Each part may not have been created, hence the null checks. Quitting the looper stops
        // the work handler's thread loop.
        if (mWorkHandler != null) {
            mWorkHandler.getLooper().quit();
        }
        if (mSender != null) {
            mSender.stop();
        }
        if (fSender != null) {
            fSender.stop();
        }
    }

    public void setCurrentRecipient(String address) {
        // Writes happen under mLock, so readers holding the same lock see the latest value.
        synchronized (mLock) {
            mCurrentRecipient = address;
        }
    }

    public void setmCurrentTaskId(long mCurrentTaskId) {
        synchronized (mLock) {
            this.mCurrentTaskId = mCurrentTaskId;
        }
    }
}
