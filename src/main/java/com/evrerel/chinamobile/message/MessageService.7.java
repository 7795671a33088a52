package com.evrerel.chinamobile.message;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.SplashActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.FileUploadInfo;
import com.evrerel.chinamobile.util.MyLogger;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MessageService implements ConnectionListener {

	private MyLogger logger = MyLogger.getLogger("MessageService");
	private MessageSender mSender;
	private WorkHandler mWorkHandler;
	private String myJid;
	private Context mContext = RCSApp.getInstance();
	private FileSender fSender;

	/**
	 * Carries a create or enter request to the work handler in Message.obj. The interest-group
	 * fields are set only by createInterestGroup and enterIntoGroup.
	 */
	private class CreateGroupInfo {
		public CreateGroupListener mCreateListener;
		public String mSubject;
		public String[] mAddressArray;
		public int roomType;
		public String label;
		public String describe;
		public String picture;
		public String nickname;
		public String roomid;

	}
	public interface CreateGroupListener {
		// Reason: other undefined error
		static final int REASON_NON = 0;
		// Reason: establish session error
		static final int REASON_SESS_ESATB_FAIL = -1;
		// Reason: session cancelled
		static final int REASON_SESS_CANCEL = -2;

		public void onGroupCreateSuccess(int threadId, String groupJid);

		public void onGroupCreateFailed(int reason);
	}

	public interface FileTransferListener extends Serializable {
		public void onFileTransferProgress(int transfered, int total, int percent);

		public void onFileTransferCompleted(boolean success, String path);
	}

	public interface OnGroupListener {
		public void onSuccess();
		public void onError(String msg);
	}
	/**
	 * Request object for group operations. The meaning of mTele depends on the operation that
	 * fills it.
	 */
	public static class GroupInfo {
		public String mContributionId;
		public GroupListener groupListener;
		public String mTele;
		public ArrayList<String> mTeles;
		public String mGroupName;
		private List<String> mReminds;

		public List<String> getmReminds() {
			return mReminds;
		}

		public void setmReminds(List<String> mReminds) {
			this.mReminds = mReminds;
		}

	}

	public interface GroupListener {
		/**
		 * rename Group callback
		 * 
		 * @param qInfo
		 *            group info
		 */
		public void onRenameSubject(GroupInfo qInfo, boolean success);

		/**
		 * group exit callback
		 */
		public void onGroupQuit(boolean success);

		/**
		 * group kick member callback
		 * 
		 * @param qInfo
		 *            group info
		 */
		public void onKickGroup(GroupInfo qInfo, boolean success);
	}

	public interface AddUsersListener {

		public void onAddUsersSuccess(String contributionId);

		public void onAddUsersFailed(int reason);
	}

	public void sendTextChatMessage(String recipent, String text, int remindIndex, int format, Uri uri, boolean isPreSend) {
		Chat chat = getChat(recipent, format);
		mSender.sendChatMessage(recipent, chat, text, remindIndex, format, uri, isPreSend);
	}

	public void sendTextMultlUserChatMessage(GroupInfo qInfo, String text, int remindIndex, Uri uri, boolean isPreSend) {
		String roomId = qInfo.mContributionId;
		MultiUserChat muc = getMuc(roomId);
		mSender.sendMutiChatMessage(roomId, muc, text, remindIndex, uri, isPreSend, qInfo);

	}
	public void sendFileMessage(String path, String fileName, int length, int format, Uri uri, boolean isPreSend,
			FileTransferListener l) {
		// Without a uri, or when pre-sending, preSendFile creates the record, and its uri replaces
		// the argument before upload.
		if (uri == null || isPreSend) {
			uri = fSender.preSendFile(path, format, fileName, length, false);
		}
		// The file type is derived from the length alone.
		int fileType = MsgUtil.getType(length);
		fSender.doUploadFileAndSend(fileName, fileType, uri, l, path, length, format);
	}

	public void onForwardFile(FileUploadInfo fileUploadInfo, String path, int length, int format) {
		fSender.doForwardFile(fileUploadInfo, path, length, format);
		
	}
	/**
	 * Delete the conversation from the message list.
	 */

	public void deleteConversation(int conversationId, int type) {
		// Negative ids are ignored. Without a work handler the request is dropped; the work is
		// done asynchronously as code 100.
		if (conversationId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 100;
			msg.arg1 = conversationId;
			msg.arg2 = type;
			msg.sendToTarget();
		}
	}

	/**
	 * Mark a conversation as read.
	 */
	public void markConversationReaded(int conversationId) {
		if (conversationId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 101;
			msg.arg1 = conversationId;
			msg.sendToTarget();
		}
	}

	/**
	 * Delete a message from a conversation.
	 */
	public void deleteMessage(int conversationId, int messageId) {
		if (conversationId < 0 || messageId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 102;
			msg.arg1 = conversationId;
			msg.arg2 = messageId;
			msg.sendToTarget();
		}
	}

	/**
	 * Mark a conversation as top or cancel the top status.
	 */
	public void markConversationAsTop(int conversationId, boolean is_top) {
		if (conversationId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 103;
			msg.arg1 = conversationId;
			// arg2 carries the flag as 1 for top and 0 for not top.
			msg.arg2 = is_top ? 1 : 0;
			msg.sendToTarget();
		}
	}

	/**
	 * Delete all messages in a conversation.
	 */
	public void deleteAllMessagesInConversation(int conversationId) {
		if (conversationId < 0) {
			return;
		}

		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 104;
			msg.arg1 = conversationId;
			msg.sendToTarget();
		}
	}

	/**
	 * Mark all sending messages as failed.
	 */
	public void markAllSendingMessageFailed() {
		android.os.Message msg = mWorkHandler.obtainMessage();
		msg.what = 107;
		msg.sendToTarget();

	}

	/**
	 * A null listener, empty subject or empty address list is dropped without calling the
	 * listener.
	 */
	public void createMultiUserChat(CreateGroupListener listener, String subject, String[] addressArray) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(subject) || (addressArray == null || addressArray.length == 0)) {
            return;
        }

        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = 130;
        CreateGroupInfo state = new CreateGroupInfo();
        state.mCreateListener = listener;
        state.mSubject = subject;
        state.mAddressArray = addressArray;
        msg.obj = state;
        msg.sendToTarget();
    }

    public void createInterestGroup(CreateGroupListener listener, String subject, String[] addressArray, String lable, String describe, String picture) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(subject) || (addressArray == null || addressArray.length == 0)) {
            return;
        }

        android.os.Message msg = mWorkHandler.obtainMessage();
        // Shares code 130 with createMultiUserChat. roomType 1 tells the two apart; the plain
        // group keeps the int default of 0.
        msg.what = 130;
        CreateGroupInfo state = new CreateGroupInfo();
        state.mCreateListener = listener;
        state.mSubject = subject;
        state.mAddressArray = addressArray;
        state.roomType = 1;
        state.label = lable;
        state.describe = describe;
        state.picture = picture;
        msg.obj = state;
        msg.sendToTarget();
    }

    /**
     * Errors are only printed, and no result is passed back to the caller.
     */
    public void slientGroup(String roomid, boolean setSlient, OnGroupListener mListener) {
        MultiUserChat muc = getMuc(roomid);
        try {
            muc.slientGroup(myJid, setSlient);
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * bean must be non-null; its name, subject, description, url and jid fill the request sent as
     * code 142.
     */
    public void enterIntoGroup(InterestsGroupBean bean, String nickName , CreateGroupListener mListener) {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = 142;
        CreateGroupInfo state = new CreateGroupInfo();
        state.mCreateListener = mListener;
        state.mSubject = bean.getName();
        state.roomType = 1;
        state.label = bean.getSubject();
        state.describe = bean.getDesc();
        state.picture = bean.getUrl();
        state.nickname = nickName;
        state.roomid = bean.getJid();
        msg.obj = state;
        msg.sendToTarget();
    }

    /**
     * The room is entered before the local conversation row is inserted, so a failed enter leaves
     * no row. Any failure, the insert included, reaches the listener as a failure.
     */
    private void doEnterIntoGroup(CreateGroupInfo info) {
        String roomId = info.roomid;
        CreateGroupListener mListener = info.mCreateListener;
        MultiUserChat muc = getMuc(info.roomid);
        try {
            muc.enterInto(info.nickname);
            int threadId = MessageService.onCreateMUCDBInsert(roomId, info.mSubject, null, StringUtils
                    .removeAppKey(ProfileDO.getInstance().getImacct()), RCSApp.getInstance(), false, info, false);
            mListener.onGroupCreateSuccess(threadId, roomId);
        } catch (XMPPException.XMPPErrorException e) {
            // Only this exact server message maps to reason 40008; every other XMPP error maps to
            // REASON_NON.
            if (e.getMessage() != null && e.getMessage().equals("forbidden the room is full")) {
                // room is full
                mListener.onGroupCreateFailed(40008);
            } else {
                mListener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
            }
        } catch (Exception e) {
            mListener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
        }
    }
    
	/**
	 * Get the conversation id corresponding to the parameters
	 * 
	 * @return The conversation id
	 */
	public int ensureConversationExists(int type, String address, String[] recipients, int group) {
		int ensureThreadId = -1;
		// Group 2 resolves by the recipients array and ignores address. Every other value resolves
		// by address and ignores recipients.
		if (group == 2) {
			ensureThreadId = MsgUtil.getConversationIdByMulti(type, recipients, group);

		} else {
			ensureThreadId = MsgUtil.getConversationId(type, address, group);
		}
		return ensureThreadId;
	}

	/**
	 * Save a draft to conversation
	 * 
	 * @param conversationId
	 *            The conversation id what you want to insert into a draft
	 * @param content
	 *            The content of draft
	 */
	public void saveDraftMessage(int conversationId, String address, String content) {
		// Drafts are message rows with _status 0. Only the first such row is read. If its content
		// equals the new content, nothing is written and its _time is kept. Otherwise that row is
		// deleted and a fresh row is inserted with the current time. With no draft row, the new
		// one is simply inserted. If the query returns null, nothing is saved.
		if (conversationId == -1) {
			return;
		}
		ContentResolver cr = mContext.getContentResolver();
		String[] projection = {  "_id", "_content" };
		Cursor t9search_cursor = cr.query(RcsContract.Message.CONTENT_URI, projection,
				"_conversation_id = ? AND _status = ? ",
				new String[] { String.valueOf(conversationId), String.valueOf(0) },
				null);
		int id = 0;
		String draftContent = null;
		if (t9search_cursor != null) {
			if (t9search_cursor.getCount() > 0) {
				while (t9search_cursor.moveToNext()) {
					id = t9search_cursor.getInt(0);
					draftContent = t9search_cursor.getString(1);
					break;
				}
				// content must not be null here; equals is called on it.
				if (content.equals(draftContent)) {
					logger.d("draft is not changed, return");
					t9search_cursor.close();
					return;
				} else {
					Uri delUri = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id);
					cr.delete(delUri, null, null);
				}
			}
			ContentValues values = new ContentValues();
			values.put("_content", content);
			values.put("_content_type", 0);
			values.put("_conversation_id", conversationId);
			values.put("_read", 0);
			values.put("_send_recv", 0);
			values.put("_address", address);
			values.put("_status", 0);
			values.put("_time", MsgUtil.getCurrentTime());
			cr.insert(RcsContract.Message.CONTENT_URI, values);
			t9search_cursor.close();
		}
	}

	/**
	 * Same as the three-argument form, but stores reminds in _backup1. Only the content is
	 * compared, so a change in reminds alone does not rewrite the row.
	 */
	public void saveDraftMessage(int conversationId, String address, String content, String reminds) {
		if (conversationId == -1) {
			return;
		}
		ContentResolver cr = mContext.getContentResolver();
		String[] projection = {  "_id", "_content" };
		Cursor t9search_cursor = cr.query(RcsContract.Message.CONTENT_URI, projection,
				"_conversation_id = ? AND _status = ? ",
				new String[] { String.valueOf(conversationId), String.valueOf(0) },
				null);
		int id = 0;
		String draftContent = null;
		if (t9search_cursor != null) {
			if (t9search_cursor.getCount() > 0) {
				while (t9search_cursor.moveToNext()) {
					id = t9search_cursor.getInt(0);
					draftContent = t9search_cursor.getString(1);
					break;
				}
				if (content.equals(draftContent)) {
					logger.d("draft is not changed, return");
					t9search_cursor.close();
					return;
				} else {
					Uri delUri = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id);
					cr.delete(delUri, null, null);
				}
			}
			ContentValues values = new ContentValues();
			values.put("_content", content);
			values.put("_content_type", 0);
			values.put("_conversation_id", conversationId);
			values.put("_read", 0);
			values.put("_send_recv", 0);
			values.put("_address", address);
			values.put("_status", 0);
			values.put("_time", MsgUtil.getCurrentTime());
			values.put("_backup1", reminds);
			cr.insert(RcsContract.Message.CONTENT_URI, values);
			t9search_cursor.close();
		}
	}

	/**
	 * Save a draft to conversation
	 */
	public void saveDraftMessage(String address, String[] recipients, String content, int type) {
		int conversationId = -1;
		// Type 0 and 1 look up by address with group 0 or 1. Any other type looks up by recipients
		// with group 2, as ensureConversationExists does.
		if (type == 0) {
			conversationId = MsgUtil.getConversationId(0, address, 0);
		} else if (type == 1){
			conversationId = MsgUtil.getConversationId(1, address, 1);
		}  else {
			conversationId = MsgUtil.getConversationIdByMulti(type, recipients, 2);
		}
		saveDraftMessage(conversationId, address, content);

	}

	public int deleteDraft(int conversationId) {
		logger.d("deleteDraft , conversationId:" + conversationId);
		if (conversationId == -1) {
			return 0;
		}
		Uri deleteConvUri = RcsContract.Message.CONTENT_URI;
		final String selection = "_conversation_id = ? AND _status = 0";
		// Returns the number of draft rows removed, or 0 without touching the provider for id -1.
		return mContext.getContentResolver().delete(deleteConvUri, selection, new String[] { String.valueOf(conversationId) });
	}

	public void deleteDraftAfterOnActivityFinish(int conversationId) {
		logger.d("deleteDraftAfterOnActivityFinish , conversationId:" + conversationId);
		if (conversationId == -1) {
			return;
		}
		ContentResolver cr = mContext.getContentResolver();
		final String selection = "_conversation_id = ? AND _status = 0";
		Cursor cursor = cr.query(RcsContract.Message.CONTENT_URI, new String[] { "_id" }, selection, new String[] { String.valueOf(conversationId) },
				null);
		int messageId = -1;
		if (cursor != null)
			if (cursor.moveToNext()) {
				messageId = cursor.getInt(cursor.getColumnIndex("_id"));
				logger.d("deleteDraftAfterOnActivityFinish , conversationId:" + conversationId + ",messageId:" + messageId);
				// Removal goes through the work handler as message 102, so the row may still exist
				// when this method returns. Only the first draft row is removed.
				deleteMessage(conversationId, messageId);
			}
		if (cursor != null)
			cursor.close();
	}

	public void quitGroup(String roomid, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 110;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}
	/**
	 * An empty room id is answered at once with onGroupQuit(false), the same callback quitGroup
	 * uses. mTele carries the member jid to remove.
	 */
	public void kickGroup(String roomid, String jid, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 111;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			qInfo.mTele = jid;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}

	/**
	 * mTeles carries the members to remove in one request, sent as code 141.
	 */
	public void kickMutiGroup(String roomid, ArrayList<String> teles, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 141;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			qInfo.mTeles = teles;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}
	/**
	 * Here mTele carries the sender id and mGroupName the new subject.
	 */
	public void renameSubject(String roomid, String fromId, String newSubject, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 112;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			qInfo.mTele = fromId;
			qInfo.mGroupName = newSubject;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}

	/**
	 * An empty id is dropped without calling the listener. The ids travel in the Bundle under
	 * "contribution_id" and "addresses", and the listener travels in obj.
	 */
	public void addMultiUsersToGroup(String contributionId, String[] addresses, AddUsersListener listener) {
		if (!TextUtils.isEmpty(contributionId)) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = 113;
			Bundle bundle = new Bundle();
			bundle.putString("contribution_id", contributionId);
			bundle.putStringArray("addresses", addresses);
			msg.setData(bundle);
			msg.obj = listener;
			msg.sendToTarget();
		}
	}


	private void showMessageNotifation(int addressType, String title, String tickerText, String address,
                                       int msgType, int conv_count, int unreadCount) {
        // silent groups get no notification, except for content type 12
        if (addressType == 1 && MsgUtil.isGroupSilent(address) && msgType != 12) {
            return;
        }

        int icon = R.drawable.public_icon_tabbar_msg_pre;
        String finalTickerText;
        switch (msgType) {
            case 1:
                finalTickerText = mContext.getString(R.string.message_content_type_picture);
                break;
            case 2:
                finalTickerText = mContext.getString(R.string.message_content_type_audio);
                break;
            case 6:
                finalTickerText = mContext.getString(R.string.message_content_type_file);
                break;
            case 15:
                finalTickerText = mContext.getString(R.string.message_content_type_little_video);
                break;
            default: {
                finalTickerText = tickerText.length() > 100 ? tickerText.substring(0, 100) : tickerText;
                break;
            }
        }

        String notifyTitle;
        String notifyText;

        // One conversation: the title carries the unread count and the text is "title:body".
        // Several conversations: the title is the app name and the text carries both counts.
        if (conv_count == 1) {
            notifyTitle = String.format(mContext.getString(R.string.notification_title_im_unread), String.valueOf(unreadCount));
            notifyText = title + ":" + finalTickerText;
        } else {
            notifyTitle = mContext.getString(R.string.app_name);
            notifyText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread), String.valueOf(conv_count), String.valueOf(unreadCount));
        }

        // Vibrate pattern: start at once, vibrate 150 ms, pause 100 ms, vibrate 150 ms.
        long[] vv = new long[]{0, 150, 100, 150};
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(icon)
                .setContentTitle(notifyTitle)
                .setContentText(EmojiManager.addSmileyTipSpans(notifyText))
                .setTicker(EmojiManager.addSmileyTipSpans(notifyText))
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon_small))
                .setContentInfo(String.valueOf(unreadCount))
                .setDefaults(Notification.DEFAULT_LIGHTS);

       
	        if (MailSetting.isNoDisturbing) {
	        	// With no-disturb on and checkDisturbing() true, neither the vibration nor
	        	// getDefaultFlag() is applied, so only DEFAULT_LIGHTS from the builder remains.
	        	if(!checkDisturbing()) {
        			if (MailSetting.isVibrate) {
        				builder.setVibrate(vv);
        			} 
        			// setDefaults replaces the earlier DEFAULT_LIGHTS value rather than adding to
        			// it.
        			builder.setDefaults(getDefaultFlag());
        		}
        		
	        } else {
    			if (MailSetting.isVibrate) {
    				builder.setVibrate(vv);
    			} 
    			builder.setDefaults(getDefaultFlag());
    		}
            

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = null;

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        if (conv_count == 1) {
			resultIntent = new Intent(mContext, SplashActivity.class);
            // addressType is passed as both the type and the group argument, matching the lookups
            // in saveDraftMessage.
            int conversationId = MsgUtil.getConversationId(addressType, address, addressType);
            if (addressType != 1) {
                resultIntent.putExtra("title", title);
            } else {
                // For groups the title passed to the screen is replaced by the group subject, not
                // the sender title.
                title = MsgUtil.getGroupSubject(address);
                resultIntent.putExtra("title", title);
            }
	        resultIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.putExtra("notification_type", 4);
            resultIntent.putExtra("conversation", conversationId);
	        stackBuilder.addNextIntent(resultIntent);
        } else {
            resultIntent = new Intent(mContext, SplashActivity.class);
            resultIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.putExtra("notification_type", 2);
            stackBuilder.addNextIntent(resultIntent);
        }

        // Request code and notification id are both 103, so every message replaces the one
        // notification. FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent,
        // and the cancel before notify removes the old entry first.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(103, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        nm.cancel(103);
        nm.notify(103, builder.build());

	}

}
