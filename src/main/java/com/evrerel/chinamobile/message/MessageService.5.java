package com.evrerel.chinamobile.message;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.SplashActivity;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smckx.extension.MessageAggregationExtension;
import com.evrerel.chinamobile.util.MyLogger;
import java.io.Serializable;
import java.util.HashMap;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MessageService implements ConnectionListener {

    /**
     * Static, so the member cache is shared by every instance and outlives it.
     */
    public static HashMap<Integer, String[]> mMembersMap = new HashMap<>();
    private MyLogger logger = MyLogger.getLogger("MessageService");
    private String mCurrentRecipient;
    /**
     * A zero-length array used only as a monitor for mCurrentRecipient.
     */
    private final byte[] mLock = new byte[0];
    private Context mContext = RCSApp.getInstance();
    private WorkHandler mWorkHandler;

    public interface FileTransferListener extends Serializable {
        void onFileTransferCompleted(boolean success, String result);

        void onFileTransferProgress(int id, int current, int total);
    }

    public void doFileDownload(int id, String url, String filePath, final FileTransferListener fileTransferListener) {
        // The download runs on the work handler's thread under code 209. The listener travels in
        // obj and the parameters in the bundle.
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = 209;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("url", url);
        bundle.putString("filePath", filePath);
        msg.setData(bundle);
        msg.obj = fileTransferListener;
        msg.sendToTarget();
    }

    private void onFileRcvMsg(int conversationType, DefaultPacketExtension ex, String roomId, String contact, Message message, boolean unRead) {
        // Only conversation types 0 and 1 start a download; any other value does nothing. Both
        // branches build the same tasks.
        if (conversationType == 0) {
            String middleDownloadUrl = ex.getValue("middle_link");
            // The full-size link is the original link with "real/" inserted after every
            // "/original/". For example, ".../original/a.jpg" becomes ".../original/real/a.jpg".
            String realDownloadUrl = ex.getValue("original_link").replace("/original/", "/original/real/");
            // For fileType 2 only the original link is fetched, with no second URL and mode 2.
            // Every other type fetches the middle link first and passes the real link along with
            // mode 1. A missing or non-numeric fileType throws NumberFormatException.
            if (Integer.parseInt(ex.getValue("fileType")) == 2) {
                new FileDownLoadAsyncTask(conversationType, ex.getValue("original_link"), null,
                        ex.getValue("fileName"), contact, roomId, 2, unRead, message).execute();
            } else {
                new FileDownLoadAsyncTask(conversationType, middleDownloadUrl, realDownloadUrl,
                        ex.getValue("fileName"), contact, roomId, 1, unRead, message).execute();
            }
        } else if (conversationType == 1) {
            String middleDownloadUrl = ex.getValue("middle_link");
            String realDownloadUrl = ex.getValue("original_link").replace("/original/", "/original/real/");
            if (Integer.parseInt(ex.getValue("fileType")) == 2) {
                new FileDownLoadAsyncTask(conversationType, ex.getValue("original_link"), null,
                        ex.getValue("fileName"), contact, roomId, 2, unRead, message).execute();
            } else {
                new FileDownLoadAsyncTask(conversationType, middleDownloadUrl, realDownloadUrl,
                        ex.getValue("fileName"), contact, roomId, 1, unRead, message).execute();
            }
        }
    }

    private void onFileRecvDone(boolean isGroup, String packetId, String contribution_id, String address,
            String contact, String content, long time, int content_type, String trsfId, String name, String url,
            boolean isSyn) {
        logger.d("FileRecvDone<onFileRecvDone>" + " address:" + address + ",content:" + content + ",time:" + time
                + ",content_type:" + content_type);
        int id;
        // Groups are looked up with type 1 and single chats with type 0; -1 means no conversation,
        // and nothing is stored.
        if (isGroup) {
            id = MsgUtil.getConversationId(1, address, 1);
        } else {
            id = MsgUtil.getConversationId(0, address, 0);
        }
        if (id != -1) {
            boolean asRead;
            synchronized (mLock) {
                // mCurrentRecipient is read only under mLock. A message counts as read if its
                // conversation is the one currently open, or if it is a sync copy.
                if (address.equals(mCurrentRecipient) || (isSyn)) {
                    asRead = true;
                } else {
                    asRead = false;
                }
            }
            ContentValues values = new ContentValues();
            values.put("_content", content);
            values.put("_packet_id", packetId);
            values.put("_content_type", content_type);
            values.put("_conversation_id", id);
            // The read flag is stored inverted: 0 means read and 1 means unread. The same encoding
            // is used in onChatRecvMsg.
            values.put("_read", asRead ? 0 : 1);
            values.put("_send_recv", isSyn ? 0 : 1);

            // Without a contribution_id the address itself is stored; with one, the sender contact
            // is stored instead.
            if (contribution_id == null)
                values.put("_address", address);
            else
                values.put("_address", contact);

            // A synced copy is stored as sent (send_recv 0, status 2), the same pair onChatRecvMsg
            // uses for messages echoed from the user's own account.
            values.put("_status", isSyn ? 2 : 5);
            values.put("_time", time);
            values.put("_message_from_name", name);
            values.put("_message_from_url", url);
            if (trsfId != null) {
                values.put("_trsfId", trsfId);
            }
            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

            if (!asRead) {
                int conversationNum = MsgUtil.getConversationNum();
                // No notification is queued while there are no conversations at all.
                if (conversationNum != 0) {
                    int unread = MsgUtil.getConversationUnreadNum();
                    // Any update still pending under code 207 is dropped first, so a burst of
                    // incoming files yields one update, posted 500 ms after the last. The counts
                    // it carries are the ones read just above.
                    mWorkHandler.removeMessages(207);
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    msg.what = 207;
                    Bundle bundle = new Bundle();
                    bundle.putInt("conversationNum", conversationNum);
                    bundle.putInt("unread", unread);
                    bundle.putString("message", content);
                    bundle.putString("name", name);
                    if (isGroup) {
                        bundle.putString("contributionId", address);
                        bundle.putString("address", contact);
                        bundle.putInt("content_type", content_type);
                        msg.arg1 = 1;
                    } else {
                        bundle.putString("address", address);
                        bundle.putInt("content_type", content_type);
                        msg.arg1 = 0;
                    }
                    msg.obj = bundle;
                    mWorkHandler.sendMessageDelayed(msg, 500);
                }
            }
        }
    }

    /**
     * This overload inserts nothing. It only rewrites _content on rows whose packet id matches,
     * and changes zero rows if none does.
     */
    private void onFileRecvDone(boolean isGroup, String packetId, String contribution_id, String address,
            String contact, String content, long time, int content_type, String trsfId, boolean isSyn) {
        ContentValues values = new ContentValues();
        values.put("_content", content);
        // Update DB
        mContext.getContentResolver().update(RcsContract.Message.CONTENT_URI, values, "_packet_id=?",
                new String[]{packetId});
    }

    /**
     * Fills file-specific columns into values according to fileType, and always returns true.
     * Types not listed leave values unchanged.
     */
    private boolean insertFileMessage(DefaultPacketExtension ex, int content_type, ContentValues values) {
        switch (content_type) {
            case 1:
                float scale = 1;
                if (ex.getValue("height") != null) {
                    // _scale holds height/width, stored as text. For example, height 300 and width
                    // 400 gives "0.75"; it stays 1 when no height is sent.
                    scale = Float.parseFloat(ex.getValue("height")) / Float.parseFloat(ex.getValue("width"));
                }
                values.put("_content_type", 1);
                values.put("_scale", "" + scale);
                values.put("_thumb_url", ex.getValue("middle_link"));
                values.put("_trsfId", ex.getValue("original_link"));
                break;

            case 2:
                int duration = 0;
                if (ex.getValue("duration") != null) {
                    duration = Integer.parseInt(ex.getValue("duration"));
                }
                values.put("_content_type", 2);
                // For voice, _scale holds the duration rather than a ratio, and _trsfId holds the
                // file name rather than a link.
                values.put("_scale", duration);
                values.put("_thumb_url", ex.getValue("original_link"));
                values.put("_trsfId", ex.getValue("fileName"));
                break;

            case 4:
                values.put("_thumb_url", ex.getValue("middle_link"));
                values.put("_trsfId", ex.getValue("original_link"));
                // Type 4 is stored as content type 15, which showChatNotification labels with the
                // little-video string.
                values.put("_content_type", 15);
                break;
            case 6:
                // Stored as "name;length", for example "a.pdf;2048".
                values.put("_content", ex.getValue("fileName") + ";" + ex.getValue("fileLength"));
                values.put("_trsfId", ex.getValue("original_link"));
                values.put("_content_type", 6);
                break;
            default:
                break;
        }
        return true;
    }

    private void onChatRecvMsg(Message message) {
        // A packet with no sender goes straight to FeatherLetterManager with conversation id and
        // type -1.
        if (message.getFrom() == null) {
            ContentValues values = new ContentValues();
            FeatherLetterManager.getInstance(RCSApp.getInstance()).insertLetterMsg(message, values,
                    -1, -1);
        } else {
            // Only the part before '@' is kept; for example, "123@host/res" gives "123".
            String from = message.getFrom().split("@")[0];
            String username = null, exact_www_url = null;
            int send_recv_status = 1;
            int msg_status = 5;

            // Echoes from the user's own account are dropped unless they carry a forward address.
            // That address, minus its app key, becomes the peer, and the row is stored as sent.
            if (from.contains(ProfileDO.getInstance().getUid())) {
                if (TextUtils.isEmpty(message.getForward())) {
                    return;
                }

                send_recv_status = 0;
                from = StringUtils.removeAppKey(message.getForward().split("@")[0]);
                msg_status = 2;
                // The result here is not used; getConversationId below supplies the id.
                MsgUtil.getSynConversationId(0, from, 0);
            }
            logger.i("ListenerService <onChatRecvMsg>" + from + ", " + message.getBody());
            int id = MsgUtil.getConversationId(0, from, 0);
            if (id != -1) {
                // Packets already stored, by packet id, are ignored, so a redelivered message adds
                // no second row.
                if (!MsgUtil.isMessageAlreadyExist(message.getPacketID())) {
                    MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x",
                            "jabber:x:profile");

                    if (profileInfo != null) {
                        username = profileInfo.getUsername();
                        exact_www_url = profileInfo.getImageurl();
                        logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", "
                                + profileInfo.getImageurl());
                    }

                    boolean markAsread;
                    synchronized (mLock) {
                        markAsread = from.equals(mCurrentRecipient);
                    }
                    ContentValues values = new ContentValues();
                    // Content starts empty and is filled in by the branch that recognises the
                    // message.
                    values.put("_content", "");
                    values.put("_packet_id", message.getPacketID());
                    values.put("_address", from);
                    values.put("_read", markAsread ? 0 : 1);
                    values.put("_send_recv", send_recv_status);
                    values.put("_status", msg_status);
                    values.put("_time", message.getTimeStamp());
                    values.put("_conversation_id", id);
                    values.put("_message_from_name", username);
                    values.put("_message_from_url", exact_www_url);

                    MessageAggregationExtension messageAggregationExtension = (MessageAggregationExtension) message
                            .getExtension("x", "jabber:x:messageAggregation");
                    if (messageAggregationExtension != null) {
                        values.put("_message_logo", messageAggregationExtension.getAppIcon());
                        MsgUtil.updateRecipientInfoAppkey(from, messageAggregationExtension.getAppKey());
                    }

                    // Handlers are tried in a fixed order: file extension, red packet, expression,
                    // up red packet, then plain text. A non-null result means that handler filled
                    // values, so later handlers are skipped. File and up-red-packet rows are
                    // inserted without a notification here.
                    PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
                    if (exFileMessage != null) {
                        DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
                        int content_type = Integer.parseInt(ex.getValue("fileType"));
                        insertFileMessage(ex, content_type, values);
                        // 语音类消息
                        if (content_type == 2) {
                            // Voice messages are also passed to FeatherLetterManager, but the row
                            // below is inserted whatever that call does.
                            FeatherLetterManager.getInstance(RCSApp.getInstance()).insertLetterMsg(message, values, id,
                                    10);
                        }
                        mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                    } else {
                        String contentResult = insertRedPacketInfo(message, values);
                        if (contentResult != null) {
                            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                            sendMessageToNotification(contentResult, from, username,
                                    13, 0, markAsread);
                        } else {
                            contentResult = insertExpressionInfo(message, values);
                            if (contentResult != null) {
                                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                                sendMessageToNotification(contentResult, from, username,
                                        14, 0, markAsread);
                            } else {
                                contentResult = insertUpRedPacketInfo(message, values);
                                if (contentResult != null) {
                                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                                } else {
                                    // 文本数据
                                    values.put("_content_type", 0);
                                    // 文本类型消息
                                    boolean feather = FeatherLetterManager.getInstance(RCSApp.getInstance())
                                            .insertLetterMsg(message, values, id, 11);
                                    // A text row is inserted and notified only when
                                    // insertLetterMsg returns true.
                                    if (feather) {
                                        values.put("_content", message.getBody());
                                        mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                                        sendMessageToNotification(message.getBody(), from, username,
                                                0, 0, markAsread);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows conversation, then recipient (column 1 of the conversation row), then group by
     * contribution id, and caches the ';'-separated member list under the conversation id. If any
     * lookup finds no row, an existing entry is kept unchanged. Cursors close innermost first.
     */
    public void checkMembers(int mConversationId) {
        Cursor cur = mContext.getContentResolver().query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns, "_id = " + mConversationId, null, null);
        if (cur != null && cur.moveToNext()) {
            Cursor re_cur = mContext.getContentResolver().query(RcsContract.Recipient.CONTENT_URI,new String[]{"_address"}, "_id =" + cur.getInt(1), null, null);
            if(re_cur != null && re_cur.moveToNext()){
                Cursor gp_cur = mContext.getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{"_members"}, "_contribution_id = ?", new String[]{re_cur.getString(0)}, null);
                if(gp_cur != null && gp_cur.moveToNext()){
                    String[] members = gp_cur.getString(0).split(";");
                    if (members != null) {
                        mMembersMap.put(mConversationId, members);
                    }
                }
                if (gp_cur != null) {
                    gp_cur.close();
                }
            }
            if(re_cur != null){
                re_cur.close();
            }
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Media types replace the text with a localized label, and text is cut to 100 characters. The
     * name shown is the contact name, else the given name, else the raw address.
     */
    private void showChatNotification(String mAddress, String message, int type, int conversationNum, int unread,
            String name) throws OutOfMemoryError {
        switch (type) {
            case 1:
                message = mContext.getString(R.string.message_content_type_picture);
                break;
            case 2:
                message = mContext.getString(R.string.message_content_type_audio);
                break;
            case 6:
                message = mContext.getString(R.string.message_content_type_file);
                break;
            case 15:
                message = mContext.getString(R.string.message_content_type_little_video);
                break;
            default:
                if (message.length() > 100) {
                    message = message.substring(0, 100);
                }
                break;
        }

        ContactInfo contactInfo = ContactsUtil.getInstance(mContext).getContactByImacct(mAddress);
        String addr = mAddress;
        if (contactInfo != null) {
            addr = contactInfo.name;
        } else if (name != null) {
            addr = name;
        }

        String title, contentText;
        // With one conversation, the sender and text appear only when both the global flag and the
        // recipient's setting allow it. With several, only counts are shown.
        if (conversationNum == 1) {
            title = String.format(mContext.getString(R.string.notification_title_im_unread), String.valueOf(unread));
            if (RCSApp.NOTIFY_SHOW_DETAIL && MsgUtil.isRecipientNotifyDetailReceive(mAddress, 0)) {
                contentText = addr + ":" + message;
            } else {
                contentText = mContext.getString(R.string.a_new_msg_notify);
            }
        } else {
            title = mContext.getString(R.string.app_name);
            contentText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread),
                    String.valueOf(conversationNum), String.valueOf(unread));
        }
        // Pattern in milliseconds: no delay, vibrate 150, pause 100, vibrate 150.
        long[] vv = { 0, 150, 100, 150 };
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre).setContentTitle(title)
                .setContentText(EmojiManager.addSmileyTipSpans(contentText))
                .setTicker(RCSApp.NOTIFY_SHOW_DETAIL && MsgUtil.isRecipientNotifyDetailReceive(mAddress, 0) ? addr
                        + ":" + EmojiManager.addSmileyTipSpans(message) : mContext.getString(R.string.a_new_msg_notify))
                .setAutoCancel(true)
                .setLargeIcon(
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.app_icon_small)).setContentInfo(String.valueOf(unread))
                .setDefaults(Notification.DEFAULT_LIGHTS);
        // In no-disturb mode, vibration and sound defaults are applied only outside the quiet
        // period; otherwise only the lights set above remain. setDefaults replaces the earlier
        // flags rather than adding to them.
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
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // A single conversation passes its address and title so that one chat can open (type 3).
        // Several conversations pass type 2 only.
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
        // Fixed request code 103 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(103,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        // Cancelling id 103 before posting it again replaces the earlier notification, so only one
        // chat notification is ever shown.
        notificationManager.cancel(103);
        notificationManager.notify(103, builder.build());
    }

    /**
     * Same layout as the chat notification, but the text is always the letter label.
     */
    private void showLetterNotification(String mAddress, String message, int type, int conversationNum, int unread,
            String name) throws OutOfMemoryError {
        String string = mContext.getString(R.string.message_content_type_letter);

        ContactInfo contactInfo = ContactsUtil.getInstance(mContext).getContactByImacct(mAddress);
        String addr = mAddress;
        if (contactInfo != null) {
            addr = contactInfo.name;
        } else if (name != null) {
            addr = name;
        }

        String title, contentText;
        if (conversationNum == 1) {
            title = String.format(mContext.getString(R.string.notification_title_im_unread), String.valueOf(unread));
            if (RCSApp.NOTIFY_SHOW_DETAIL && MsgUtil.isRecipientNotifyDetailReceive(mAddress, 0)) {
                contentText = addr + ":" + string;
            } else {
                contentText = mContext.getString(R.string.a_new_msg_notify);
            }
        } else {
            title = mContext.getString(R.string.app_name);
            contentText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread),
                    String.valueOf(conversationNum), String.valueOf(unread));
        }
        long[] ls = { 0, 150, 100, 150 };
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre).setContentTitle(title)
                .setContentText(EmojiManager.addSmileyTipSpans(contentText))
                .setTicker(RCSApp.NOTIFY_SHOW_DETAIL && MsgUtil.isRecipientNotifyDetailReceive(mAddress, 0) ? addr
                        + ":" + EmojiManager.addSmileyTipSpans(string) : mContext.getString(R.string.a_new_msg_notify))
                .setAutoCancel(true)
                .setLargeIcon(
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.app_icon_small)).setContentInfo(String.valueOf(unread))
                .setDefaults(Notification.DEFAULT_LIGHTS);

        // Sound is applied with no no-disturb check, and it replaces the DEFAULT_LIGHTS set above.
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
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
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(103,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        // Shares id 103 with chat notifications, so each replaces the other.
        notificationManager.cancel(103);
        notificationManager.notify(103, builder.build());
    }

}
