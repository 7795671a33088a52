package com.evrerel.chinamobile.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.SplashActivity;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smckx.extension.MessageAggregationExtension;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageService implements ConnectionListener {

    /**
     * A zero-length array used only as the monitor guarding mCurrentRecipient.
     */
    private final byte[] mLock = new byte[0];
    private static boolean isStopMsgNotity = false;

    private WorkHandler mWorkHandler;
    private Context mContext = RCSApp.getInstance();

    private String mCurrentRecipient;

    private MyLogger logger = MyLogger.getLogger("MessageService");

    /**
     * Stores the "type" field of the JSON in msg_content. A missing field or bad JSON is logged
     * and nothing is stored.
     */
    private void doFamilyMsg(String message) {
        String msgContent = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(message.toString().getBytes("UTF-8")),"UTF-8");
            int eventCode = xpp.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("msg_content".equals(name)) {
                            // nextText leaves the parser on the end tag, so the next() below moves
                            // past it. If the tag repeats, the last one wins.
                            msgContent = xpp.nextText();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = xpp.next();
            }
            // An absent or empty msg_content changes nothing.
            if (!TextUtils.isEmpty(msgContent)) {
                JSONObject object = new JSONObject(msgContent);
                int type = object.getInt("type");
                RCSSharedPreferences.putInt("family_type", type);
            }

        } catch (Exception e) {
            MyLogger.getLogger("doFamilyMsg").e("", e);
        }
    }

    /**
     * Only the presence of a non-empty msg_content matters here; its content is never parsed.
     */
    public void doCircleMsg(String message) {
        String msgContent = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(message.toString().getBytes("UTF-8")),"UTF-8");
            int eventCode = xpp.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("msg_content".equals(name)) {
                            msgContent = xpp.nextText();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = xpp.next();
            }
            if (!TextUtils.isEmpty(msgContent)) {
                // The stored count defaults to 0, so the first circle message stores 1.
                int item = RCSSharedPreferences.getInt("circle_notify_type", 0);
                item++;
                RCSSharedPreferences.putInt("circle_notify_type", item);
                Intent intent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
                intent.putExtra("type", 2);
                intent.putExtra("count", 1);
                intent.putExtra("CIRCLE_NOTIFY", 1);
                mContext.sendBroadcast(intent);

                Intent intentNotify = new Intent("refresh_moment_chinamobile");
                mContext.sendBroadcast(intentNotify);
            }

        } catch (Exception e) {
            MyLogger.getLogger("doCircleMsg").e("", e);
        }
    }

    public void doGroupTeamMsg(Message message) {
        int conv_id = 0;

        // All type-9 notices share one conversation row: the first existing one is reused,
        // otherwise one is created. If the query returns null, conv_id stays 0.
        Cursor cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Conversation.CONTENT_URI, new String[]{"_id"}, "_type= ?", new String[]{"9"}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                conv_id = cursor.getInt(0);
            } else {
                ContentValues values = new ContentValues();
                values.put("_recipient_id", -1);
                values.put("_type", 9);
                values.put("_date", MsgUtil.getCurrentTime());
                values.put("_msg_content_type", 0);
                values.put("_msg_content", "");
                values.put("_msg_status", -1);
                values.put("_msg_send_recv", -1);
                Uri uri = RCSApp.getInstance().getContentResolver().insert(RcsContract.Conversation.CONTENT_URI, values);
                // The new id is read from the second path segment of the returned URI. For
                // example, a path of /x/42 gives 42, so the insert must return a URI of that
                // shape.
                String idString = uri.getPathSegments().get(1);
                conv_id = Integer.parseInt(idString);
            }
            cursor.close();
        }

        try {
            String msgContent = null;
            ContentValues values = new ContentValues();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new ByteArrayInputStream(message.getBody().getBytes("UTF-8")),"UTF-8");
            int eventCode = xpp.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if ("msg_content".equals(name)) {
                            msgContent = xpp.nextText();
                        } else if ("create_time".equals(name)) {
                            // Every notify_type case below overwrites _time with the current time,
                            // so this value is kept only for unrecognised types.
                            values.put("_time", xpp.nextText());
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventCode = xpp.next();
            }

            if (!TextUtils.isEmpty(msgContent)) {
                // The notice counts as read only when the open conversation is the one with
                // address "1". It is read under mLock because another thread sets
                // mCurrentRecipient.
                boolean asRead = false;
                synchronized (mLock) {
                    if (mCurrentRecipient != null) {
                        asRead = mCurrentRecipient.equals("1");
                    }
                }
                JSONObject msgObj = new JSONObject(msgContent);

                // Runs before notify_type is parsed, so it happens even when the rest of the
                // notice fails.
                doInsertSecretar(msgObj);

                // notify_type arrives as a string. A non-numeric value throws, which is caught
                // below, and nothing is inserted.
                int notify_type = Integer.parseInt(msgObj.getString("notify_type"));
                switch (notify_type) {
                    case 1:
                        values.put("_content", msgObj.getString("notify_summary"));
                        values.put("_packet_id", -1);
                        values.put("_content_type", 0);
                        values.put("_conversation_id", conv_id);
                        // _read is stored inverted: 0 while the conversation with address "1" is
                        // open, 1 otherwise.
                        values.put("_read", asRead ? 0 : 1);
                        values.put("_send_recv", 1);
                        values.put("_address", "1");
                        values.put("_time", MsgUtil.getCurrentTime());
                        values.put("_status", 5);
                        break;
                    case 2:
                        String middle_url = msgObj.getString("notify_imgs");
                        // This default ratio is kept whenever imgs_measure is missing, empty or
                        // unparseable.
                        float scale = (float) 1.7;
                        try {
                            middle_url = msgObj.getString("notify_imgs").replace("original/real", "middle");
                            // Moves the file to its "middle" size, e.g. ".../original/real/a.jpg"
                            // becomes ".../middle/a_middle.jpg". With no "." in the URL this line
                            // throws, and the URL keeps only the path replacement from the line
                            // above.
                            middle_url = middle_url.substring(0, middle_url.lastIndexOf(".")) + "_middle" + middle_url.substring(middle_url.lastIndexOf("."), middle_url.length());
                            // getString throws when the key is missing, so a notice without
                            // imgs_measure lands in the empty catch and keeps the default scale.
                            if (msgObj.getString("imgs_measure") != null) {
                                String imgs_measure = msgObj.getString("imgs_measure");
                                if (!imgs_measure.equals("")) {
                                    // format: mimeType_height_width plus one trailing character
                                    String[] arrays = imgs_measure.substring(0, imgs_measure.length() - 1).split("_");
                                    // Scale is width over height, e.g. "jpg_200_300" plus one
                                    // trailing character gives 300 / 200 = 1.5. A zero height
                                    // yields Infinity rather than an exception.
                                    scale = (float) (Float.parseFloat(arrays[2]) / Float.parseFloat(arrays[1]));
                                }
                            }
                        } catch (Exception e) {

                        }

                        values.put("_content", "");
                        values.put("_packet_id", message.getPacketID());
                        values.put("_content_type", 1);
                        values.put("_conversation_id", conv_id);
                        values.put("_read", asRead ? 0 : 1);
                        values.put("_send_recv", 1);
                        values.put("_address", "1");
                        values.put("_status", 5);
                        values.put("_scale", scale);
                        values.put("_time", MsgUtil.getCurrentTime());
                        values.put("_thumb_url", middle_url);
                        values.put("_trsfId", msgObj.getString("notify_imgs"));
                        break;
                    case 3:
                        // A missing key makes getString throw; that ends in the outer catch, and
                        // the whole notice is dropped without an insert or a notification.
                        if (msgObj.getString("notify_summary") != null) {
                            values.put("_content", msgObj.getString("notify_summary"));
                        }

                        if (msgObj.getString("notify_imgs") != null) {//transferId
                            values.put("_trsfId", msgObj.getString("notify_imgs"));
                        }

                        if (msgObj.getString("notify_title") != null) {//title保存在backup1
                            values.put("_backup1", msgObj.getString("notify_title"));
                        }

                        String imgs_measure = msgObj.getString("imgs_measure");
                        if (!TextUtils.isEmpty(imgs_measure)) {
                            // Unlike case 2, a malformed imgs_measure here is not caught locally,
                            // so it drops the notice. _backup2 receives the width and _backup3 the
                            // height.
                            String[] arrays = imgs_measure.substring(0, imgs_measure.length() - 1).split("_");
                            String image_height = arrays[1];
                            String image_width = arrays[2];
                            values.put("_scale", Float.parseFloat(arrays[2]) / Float.parseFloat(arrays[1]));

                            values.put("_backup2", image_width);
                            values.put("_backup3", image_height);
                        }
                        values.put("_packet_id", -1);
                        values.put("_content_type", 9);
                        values.put("_conversation_id", conv_id);
                        values.put("_read", asRead ? 0 : 1);
                        values.put("_send_recv", 1);
                        values.put("_address", "1");
                        values.put("_time", MsgUtil.getCurrentTime());
                        values.put("_status", 5);
                        break;
                    default:
                        break;
                }
                // An unrecognised notify_type still inserts a row, holding only what the XML parse
                // put into values.
                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                if ((RCSApp.NOTIFY_RECEVICE || !asRead) && !isStopMsgNotity) {
                    // Removing any pending 207 message before posting a new delayed one collapses
                    // a burst of notices into one notification, carrying only the last notice that
                    // arrived within 500 ms.
                    mWorkHandler.removeMessages(207);
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("address", "1");
                    msg.what = 207;
                    // arg1 carries 9, the same value used for the shared conversation's _type.
                    msg.arg1 = 9;
                    // Every type other than 1 is sent as content_type 1, which makes
                    // showTeamNotification show the picture label instead of text.
                    if (Integer.parseInt(msgObj.getString("notify_type")) == 1) {
                        bundle.putString("message", msgObj.getString("notify_summary"));
                        bundle.putInt("content_type", 0);
                    } else {
                        bundle.putString("message", "");
                        bundle.putInt("content_type", 1);
                    }
                    msg.obj = bundle;
                    mWorkHandler.sendMessageDelayed(msg, 500);
                }
            }

        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    /**
     * Posts nothing when there are no conversations or no unread messages. A fixed id of 103 means
     * each call replaces the previous notification.
     */
    public void showTeamNotification(String mAddress, String message, int type) throws java.lang.OutOfMemoryError {
        int conversationNum = MsgUtil.getConversationNum();
        if (conversationNum == 0) {
            return;
        }

        int unread = MsgUtil.getConversationUnreadNum();
        if (unread != 0) {
            switch (type) {
                case 1:
                    message = mContext.getString(R.string.message_content_type_picture);
                    break;
                default:
                    // Text is cut to its first 100 characters.
                    if (message.length() > 100) {
                        message = message.substring(0, 100);
                    }
                    break;
            }
            String addr = "";
            // Addresses "1" to "5" map to fixed display names; any other address gets an empty
            // prefix.
            if (mAddress.equals("1")) {
                addr = "小移";
            } else if (mAddress.equals("2")) {
                addr = "公告";
            } else if (mAddress.equals("3")) {
                addr = "移周刊";
            } else if (mAddress.equals("4")) {
                addr = "两学一做";
            } else if (mAddress.equals("5")) {
                addr = "小移外事";
            }

            String title = "";
            String contentText = "";
            // With one conversation, the title shows the unread count and the body shows sender
            // and text. With several, the body summarises conversations and unread counts.
            if (conversationNum == 1) {
                title = String.format(mContext.getString(R.string.notification_title_im_unread), String.valueOf(unread));
                contentText = addr + ":" + message;
            } else {
                title = mContext.getString(R.string.app_name);
                contentText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread), String.valueOf(conversationNum), String.valueOf(unread));
            }

            // Vibration pattern in milliseconds: no delay, 150 on, 100 off, 150 on.
            long[] vv = {0, 150, 100, 150};
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre)
                    .setContentTitle(title)
                    .setContentText(EmojiManager.addSmileyTipSpans(contentText))
                    .setTicker(RCSApp.NOTIFY_SHOW_DETAIL ? addr + ":" + EmojiManager.addSmileyTipSpans(message) : mContext.getString(R.string.a_new_msg_notify))//仅仅是状态栏消息
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon_small))
                    .setContentInfo(String.valueOf(unread))//显示在右下角
                    .setDefaults(Notification.DEFAULT_LIGHTS);

            // When no-disturb is on, sound and vibration are added only if checkDisturbing()
            // returns false. setDefaults replaces the DEFAULT_LIGHTS set on the builder.
            if (MailSetting.isNoDisturbing) {
                if (!checkDisturbing()) {
                    if (MailSetting.isVibrate) {
                        builder.setVibrate(vv);
                    }
                    builder.setDefaults(getDefaultFlag());
                }
            } else {
                if (MailSetting.isVibrate) {
                    builder.setVibrate(vv);
                }
                builder.setDefaults(getDefaultFlag());
            }

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

            if (conversationNum == 1) {
                Intent resultIntent = new Intent(mContext, SplashActivity.class);
                resultIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                resultIntent.putExtra("contact_address", mAddress);
                resultIntent.putExtra("title", addr);
                resultIntent.putExtra("notification_type", 3);
                stackBuilder.addNextIntent(resultIntent);
            } else {
                Intent resultIntent = new Intent(mContext, SplashActivity.class);
                resultIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                resultIntent.putExtra("notification_type", 2);
                stackBuilder.addNextIntent(resultIntent);
            }

            // FLAG_UPDATE_CURRENT makes an existing PendingIntent with code 103 take the new
            // extras, such as the address and notification_type.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(103, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            // The old notification is cancelled first, so the new one is posted fresh under the
            // same id.
            notificationManager.cancel(103);
            notificationManager.notify(103, builder.build());
        }

    }

    /**
     * Converts a batch of chat messages into row values and hands them to executeInsertOpertions
     * in one call.
     */
    private void doInsertRcsMessage(List<Message> msgList) {
        logger.e("开始批量插入单聊消息，doInsertRcsMessage");
        ArrayList<ContentValues> insertMessageOpts = new ArrayList<ContentValues>();
        for (Message message : msgList) {

            logger.e("单聊消息id：" + message.getPacketID());

            // Keeps only the node before "@", e.g. "abc@host/res" gives "abc".
            String from = message.getFrom().split("@")[0];

            int msgType = 1;
            int statusType = 5;
            // A sender containing the user's own uid is stored as outgoing (send_recv 0, status 2)
            // under the forward address with its app key removed. Without a forward address, such
            // a message is skipped.
            if (from.contains(ProfileDO.getInstance().getUid())) {
                if (TextUtils.isEmpty(message.getForward())) {
                    continue;
                }
                msgType = 0;
                statusType = 2;
                from = StringUtils.removeAppKey(message.getForward().split("@")[0]);
                MsgUtil.getSynConversationId(0, from, 0);
            }

            logger.e("ListenerService <onChatRecvMsg>" + from + ", " + message.getBody());

            MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x", "jabber:x:profile");
            // Messages without a profile extension are dropped entirely.
            if (profileInfo != null) {
                String name = profileInfo.getUsername();
                String url = profileInfo.getImageurl();
                logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", " + profileInfo.getImageurl());

                int id = MsgUtil.getConversationId(0, from, 0);

                // -1 means no conversation exists for this sender, and the message is skipped.
                if (id != -1) {//消息处理

                    // The duplicate check looks only at stored rows, by packet id.
                    if (!MsgUtil.isMessageAlreadyExist(message.getPacketID())) {
                        boolean asRead = false;
                        synchronized (mLock) {
                            // A null mCurrentRecipient makes this false, so the message stays
                            // unread.
                            asRead = from.equals(mCurrentRecipient);
                        }

                        ContentValues values = new ContentValues();
                        values.put("_content", "");
                        values.put("_packet_id", message.getPacketID());
                        values.put("_address", from);
                        values.put("_read", asRead ? 0 : 1);
                        values.put("_send_recv", msgType);
                        values.put("_status", statusType);
                        values.put("_time", message.getTimeStamp());
                        values.put("_conversation_id", id);
                        values.put("_message_from_name", name);
                        values.put("_message_from_url", url);

                        //消息聚合扩展字段
                        MessageAggregationExtension messageAggregationExtension = (MessageAggregationExtension) message
                                .getExtension("x", "jabber:x:messageAggregation");
                        if (messageAggregationExtension != null) {
                            values.put("_message_logo", messageAggregationExtension.getAppIcon());
                            MsgUtil.updateRecipientInfoAppkey(from, messageAggregationExtension.getAppKey());
                        }


                        // File messages take priority. Type 2 is also handed to
                        // FeatherLetterManager with code 10, and the message is queued whatever
                        // that call returns.
                        PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
                        if (exFileMessage != null) {
                            DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
                            int content_type = Integer.parseInt(ex.getValue("fileType"));
                            insertFileMessage(ex, content_type, values);
                            if (content_type == 2) {
                                FeatherLetterManager.getInstance(RCSApp.getInstance()).insertLetterMsg(message, values, id, 10);
                            }
                            insertMessageOpts.add(values);
                            continue;
                        }

                        // The order of these checks sets precedence: file extension, then red
                        // packet, expression, up red packet, and plain text last. The first helper
                        // that returns non-null claims the message.
                        String contentResult = insertRedPacketInfo(message, values);
                        if (contentResult != null) {
                            insertMessageOpts.add(values);
                            continue;
                        }

                        contentResult = insertExpressionInfo(message, values);
                        if (contentResult != null) {
                            insertMessageOpts.add(values);
                            continue;
                        }

                        contentResult = insertUpRedPacketInfo(message, values);
                        if (contentResult != null) {
                            insertMessageOpts.add(values);
                            continue;
                        }

                        // Plain text is queued only when insertLetterMsg returns true; otherwise
                        // the message is dropped.
                        values.put("_content_type", 0);
                        boolean result = FeatherLetterManager.getInstance(RCSApp.getInstance()).insertLetterMsg(message, values, id, 11);
                        if (result) {
                            values.put("_content", message.getBody());
                            insertMessageOpts.add(values);
                        }

                    }
                }
            }

        }

        // The call is skipped only for an empty input list, which keeps get(0) valid. It still
        // runs when every message was filtered out, and it passes the first message's sender.
        if (msgList.size() != 0) {
            executeInsertOpertions(msgList, msgList.get(0).getFrom().split("@")[0], insertMessageOpts);
        }

    }

}
