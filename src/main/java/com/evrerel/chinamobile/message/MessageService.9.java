package com.evrerel.chinamobile.message;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.util.TaskNotification;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService implements ConnectionListener {

	private MyLogger logger = MyLogger.getLogger("MessageService");

	private Context mContext = RCSApp.getInstance();

	/**
	 * Static, so it is shared by every MessageService instance. Entries are added on the work
	 * handler's thread.
	 */
	public static HashMap<Integer, MyFileDownLoadAsyncTask> mTaskDownMap = new HashMap<Integer, MyFileDownLoadAsyncTask>();

	public interface GroupListener {
		void onGroupQuit(boolean success);

		void onRenameSubject(GroupInfo groupInfo, boolean success);

		void onKickGroup(GroupInfo groupInfo, boolean success);
	}

	public interface AddUsersListener {
		public void onAddUsersSuccess(String contributionid);

		public void onAddUsersFailed(int reason);
	}

	public interface CreateGroupListener {
		/**
		 * Failure reasons passed to onGroupCreateFailed. 0 means no reason given.
		 */
		public static final int REASON_NON = 0;
		public static final int REASON_SESS_ESATB_FAIL = -1;
		public static final int REASON_SESS_CANCEL = -2;

		void onGroupCreateSuccess(int roomtype, String contribution_id);

		void onGroupCreateFailed(int reason);
	}

	/**
	 * Extends Serializable so a listener can be stored in a Bundle.
	 */
	public interface FileTransferListener extends Serializable {
		public void onFileTransferCompleted(boolean success, String path);

		public void onFileTransferProgress(int id, int totalSize, int currentSize);
	}

	private class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			logger.d("handleMessage " + msg.what);
			// Every case runs inside this catch, so a bad payload or a failed operation is only
			// logged and the handler thread keeps processing later messages.
			try {
				switch (msg.what) {
				case 109:
					doSendOnlinePacket();
					break;

				case 108:
					// Conference data is loaded on its own thread so it does not hold up the
					// messages queued behind it on this handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							doInitConferenceData();
						}
					}).start();
					break;

				case 200:
					logger.e("单条接收单聊消息");
					onChatRecvMsg((Message) msg.obj);
					break;
				case 201:
					logger.e("单条接收群消息");
					onMucRecvMsg((Message) msg.obj);
					break;
				case 205:
					Bundle dataRecv = (Bundle) msg.obj;
					// isAfter picks the shorter onFileRecvDone overload. That overload takes no
					// name or url, passes true as its last flag, and ignores isSyn.
					if (!dataRecv.getBoolean("isAfter")) {
						onFileRecvDone(dataRecv.getBoolean("isgroup"), dataRecv.getString("packetId"), dataRecv.getString("contribution_id"),
								dataRecv.getString("address"), dataRecv.getString("contact"), dataRecv.getString("content"), dataRecv.getLong("time"),
								dataRecv.getInt("content_type"), dataRecv.getString("trsfId"), dataRecv.getString("name"), dataRecv.getString("url"),
								dataRecv.getBoolean("isSyn"));
					} else {
						onFileRecvDone(dataRecv.getBoolean("isgroup"), dataRecv.getString("packetId"), dataRecv.getString("contribution_id"),
								dataRecv.getString("address"), dataRecv.getString("contact"), dataRecv.getString("content"), dataRecv.getLong("time"),
								dataRecv.getInt("content_type"), dataRecv.getString("trsfId"), true);
					}
					break;

				case 140:
					doEnableDeliverReceiptPacket();
					break;

				case 107:
					doMarkAllSendingMessageToFailed();
					break;

				case 103:
					doMarkConversationTop(msg.arg1, msg.arg2 == 1);
					break;

				case 102:
					doDeleteMessage(msg.arg1, msg.arg2);
					break;

				case 104:
					doDeleteAllMessageInConv(msg.arg1, true);
					break;

				case 101:
					doMarkConversationRead(msg.arg1);
					break;

				case 100:
					doDeleteConversation(msg.arg1, msg.arg2);
					break;
				case 130:
					CreateGroupInfo info = (CreateGroupInfo) msg.obj;
					doCreateMutilUserChat(info);
					break;

				case 113:
					doAddMultiUsersToGroup(msg.getData().getString("contribution_id"), msg.getData().getStringArray("addresses"),
							(AddUsersListener) msg.obj);
					break;

				// With no network the request is dropped without calling the GroupListener, so the
				// caller gets no result at all. The same applies to 111 and 141.
				case 110:
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						doQuitGroup((GroupInfo) msg.obj);
					}
					break;
				case 111:
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						doKickGroup((GroupInfo) msg.obj);
					}
					break;
				case 112:
					doRenameGroup((GroupInfo) msg.obj);
					break;
				case 142:
					doEnterIntoGroup((CreateGroupInfo) msg.obj);
					break;
				case 141:
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						doKickMutiGroup((GroupInfo) msg.obj);
					}
					break;
				case 207:
					Bundle dataMsg = (Bundle) msg.obj;
					// arg1 == 10 marks a task flow notification
					if (msg.arg1 == 10) {
						TaskPushMessage pushmessage = (TaskPushMessage) dataMsg.getParcelable("pushmessage");
						TaskNotification.getInstance(mContext).showTaskFlowNotification(pushmessage);
					} else {
						showMessageNotifation(msg.arg1, dataMsg.getString("name"), dataMsg.getString("message"), dataMsg.getString("address"), dataMsg
								.getInt("content_type"), dataMsg.getInt("conversationNum"), dataMsg.getInt("unread"));
					}
					break;
				case 208:
					Bundle dataImg = msg.getData();
					new ImageDownLoadAsyncTask((Activity) msg.obj, dataImg.getString("address"), dataImg.getString("url"), dataImg.getString("filePath"),
							(ImageBrowserActivity.MyFetchFileListener) dataImg.getSerializable("file_listener")).execute();
					break;
				case 209:
					Bundle dataImg2 = msg.getData();
					MyFileDownLoadAsyncTask myFileDownLoadAsyncTask = new MyFileDownLoadAsyncTask(dataImg2.getInt("id"), dataImg2.getString("url"),
							dataImg2.getString("filePath"), (FileTransferListener) msg.obj);
					// The task is registered by id before it starts, so other code can find it
					// through the shared static map. A repeated id replaces the earlier entry, and
					// the earlier task keeps running.
					mTaskDownMap.put(dataImg2.getInt("id"), myFileDownLoadAsyncTask);
					myFileDownLoadAsyncTask.execute();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				MyLogger.getLogger("workhandle").d("" + ex.toString());
			}
		}
	}

	private class CreateGroupInfo {
		public String mSubject;
		public String[] mAddressArray;
		public CreateGroupListener mCreateListener;
		public int roomType;
		public String picture;
		public String nickname;
		public String roomid;
		public String label;
		public String describe;
	}

	public static class GroupInfo {
		public GroupListener groupListener;
		public String mContributionId;
		public String mTele;
		public ArrayList<String> mTeles;
		public String mGroupName;

		/**
		 * A null list is kept as is. The getter returns the same list object that was set, not a
		 * copy.
		 */
		private List<String> mReminds;

		public List<String> getmReminds() {
			return mReminds;
		}

		public void setmReminds(List<String> mReminds) {
			this.mReminds = mReminds;
		}
	}

	/**
	 * Pinning takes maxPriority + 1 and bumps the shared counter, so the conversation pinned most
	 * recently gets the highest _top value. Unpinning writes 0 and leaves the counter alone, so
	 * the counter only grows while the process lives.
	 */
	private void doMarkConversationTop(int conversationId, boolean top) {
		logger.d("MS<doMarkConversationTop> conversation id: " + conversationId);
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		int newTopValue = top ? ConversationListActivity.maxPriority + 1 : 0;
		if (top) {
			ConversationListActivity.maxPriority++;
		}
		values.put("_top", newTopValue);
		cr.update(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), values, null, null);
	}

	private void doDeleteMessage(int conversationId, int messageId) {
		logger.d("MS<doMarkConversationRead> conversation id: " + conversationId + ", message id: " + messageId);
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, messageId), new String[] { "_content_type", "_content" }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("_content_type"));
				// content type 2 keeps its payload in a local file
				if (type == 2) {
					String voicePath = cursor.getString(cursor.getColumnIndexOrThrow("_content"));
					File file = new File(voicePath);
					if (file.exists()) {
						logger.d("MS<doMarkConversationRead> delete file: " + voicePath);
						file.delete();
					}
				}
			}
			cursor.close();
		}

		// The local file is removed above, before the row. The row is the only place that holds
		// the path, so deleting the row first would leave the file unreachable.
		int num = cr.delete(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, messageId), null, null);
		if (num == 0) {
			logger.e("The message try to delete is not exist, message id = " + messageId);
		} else {
			int conversationTotalMessageCount = 0;
			cursor = cr.query(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), new String[] { "_total_count" }, null,
					null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					conversationTotalMessageCount = cursor.getInt(cursor.getColumnIndexOrThrow("_total_count"));
				}
				cursor.close();
			}
			// Clamped at 0 so a missing conversation row or a stale count never stores a negative
			// total.
			int newConversationTotalMessageCount = Math.max(conversationTotalMessageCount - 1, 0);
			// update conversation
			String conId = String.valueOf(conversationId);
			String[] projection = new String[] { "_id", "_content", "_content_type", "_status", "_time", "_send_recv" };
			String selection = "_id IN ( SELECT _id FROM message WHERE _conversation_id = ?  ORDER BY _time DESC  LIMIT 1 ) ";
			cursor = cr.query(RcsContract.Message.CONTENT_URI, projection, selection, new String[] { conId }, null);
			if (cursor != null) {
				logger.d("remain size: " + cursor.getCount());
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					// Assumes message ids rise with time. If the newest remaining message has a
					// smaller id than the deleted one, the deleted message was the latest, so the
					// conversation's preview fields must be copied from the new latest.
					if (id < messageId) {
						logger.d("Latest message is deleted, update conversation now!");
						ContentValues values = new ContentValues();
						values.put("_total_count", newConversationTotalMessageCount);
						values.put("_msg_content", cursor.getString(cursor.getColumnIndexOrThrow("_content")));
						values.put("_msg_content_type", cursor.getInt(cursor.getColumnIndexOrThrow("_content_type")));
						values.put("_msg_status", cursor.getInt(cursor.getColumnIndexOrThrow("_status")));
						values.put("_date", cursor.getLong(cursor.getColumnIndexOrThrow("_time")));
						values.put("_msg_send_recv", cursor.getInt(cursor.getColumnIndexOrThrow("_send_recv")));
						cr.update(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), values, null, null);
					} else {
						logger.d("Latest message is still there, only update conversation's total count to " + newConversationTotalMessageCount);
						ContentValues values = new ContentValues();
						values.put("_total_count", newConversationTotalMessageCount);
						cr.update(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), values, null, null);
					}
				} else {
					// No messages remain, so the summary is reset to an empty preview with status
					// and direction -1, and the unread count is cleared too.
					logger.d("all message is deleted, update conversation now!");
					ContentValues values = new ContentValues();
					values.put("_total_count", 0);
					values.put("_unread_count", 0);
					values.put("_msg_content", "");
					values.put("_msg_status", -1);
					values.put("_msg_send_recv", -1);
					cr.update(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), values, null, null);
				}
				cursor.close();
			}
		}
	}

	private void doMarkConversationRead(int conversationId) {
		logger.d("MS<doMarkConversationRead> id: " + conversationId);
		Cursor cursor = mContext.getContentResolver().query(RcsContract.Conversation.CONTENT_URI, new String[] { "_unread_count" }, "_id = ? ",
				new String[] { String.valueOf(conversationId) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				// The notification with id 0 is cancelled only when this conversation had unread
				// messages. The unread count below is zeroed either way.
				if (cursor.getInt(0) > 0) {
					NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(0);
				}
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("_unread_count", 0);
		mContext.getContentResolver().update(RcsContract.Conversation.CONTENT_URI, values, "_id = ? ",
				new String[] { String.valueOf(conversationId) });
	}

	private void doDeleteConversation(int conversationId, int messageType) {
		logger.d("MS<doDeleteConversation> id: " + conversationId);
		// type 8 is the notification conversation, which has no messages of its own
		if (messageType != 8) {
			doDeleteAllMessageInConv(conversationId, false);
		} else {
			mContext.getContentResolver().delete(RcsContract.Notification.CONTENT_URI, null, null);
		}
		mContext.getContentResolver().delete(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), null, null);
	}

	// _notify keeps the receive flag in the tens digit and the detail flag in the ones digit
	public void updateRecipientNotifyReceive(String address, boolean isChecked) {
		int recipientId = -1;
		String query_str = "_address = ?";
		Cursor cur = RCSApp.getInstance().getContentResolver()
				.query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, query_str,
						new String[] { String.valueOf(address) }, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				recipientId = cur.getInt(0);
				cur.close();
			} else
				cur.close();
		}
		logger.d("MS<updateRecipientNotifyReceive>  address: " + address + ",recipientId:" + recipientId);
		if (recipientId != -1) {

			// These defaults of 1 apply only if the second lookup returns no row. The row was
			// found just above, so they are normally overwritten.
			int notifyReceive = 1;
			int notifyReceiveDetail = 1;
			Cursor cursor = mContext.getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_notify" }, "_address = ? ",
					new String[] { String.valueOf(address) }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					notifyReceive = cursor.getInt(0);
					notifyReceiveDetail = notifyReceive % 10;
					notifyReceive = notifyReceive / 10;
				}
				cursor.close();
			}
			if (isChecked) {
				notifyReceive = 1;
			} else {
				notifyReceive = 0;
			}
			ContentValues values = new ContentValues();
			values.put("_notify", notifyReceive * 10 + notifyReceiveDetail);
			mContext.getContentResolver().update(RcsContract.Recipient.CONTENT_URI, values, "_address = ? ", new String[] { String.valueOf(address) });
		}
	}

	/**
	 * This is the mirror of updateRecipientNotifyReceive. It rewrites only the ones digit of
	 * _notify and keeps the tens digit.
	 */
	public void updateRecipientNotifyDetailReceive(String address, boolean isChecked) {
		int recipientId = -1;
		String query_str = "_address = ?";
		Cursor cur = RCSApp.getInstance().getContentResolver()
				.query(RcsContract.Recipient.CONTENT_URI, new String[] { "_id", "_address_type", "_address", "_notify" }, query_str,
						new String[] { String.valueOf(address) }, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				recipientId = cur.getInt(0);
				cur.close();
			} else
				cur.close();
		}
		logger.d("MS<updateRecipientNotifyReceive>  address: " + address + ",recipientId:" + recipientId);
		if (recipientId != -1) {
			int notifyReceive = 1;
			int notifyReceiveDetail = 1;
			Cursor cursor = mContext.getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[] { "_notify" }, "_address = ? ",
					new String[] { String.valueOf(address) }, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					notifyReceive = cursor.getInt(0);
					notifyReceiveDetail = notifyReceive % 10;
					notifyReceive = notifyReceive / 10;
				}
				cursor.close();
			}
			if (isChecked) {
				notifyReceiveDetail = 1;
			} else {
				notifyReceiveDetail = 0;
			}
			ContentValues values = new ContentValues();
			values.put("_notify", notifyReceive * 10 + notifyReceiveDetail);
			mContext.getContentResolver().update(RcsContract.Recipient.CONTENT_URI, values, "_address = ? ", new String[] { String.valueOf(address) });
		}
	}

	/**
	 * Only a quit (type 3) removes the group locally through onQuitInGroup. Other types just
	 * report the result.
	 */
	private void doQuitGroupInner(GroupInfo qInfo, boolean isOk, int smgType) {

		if (isOk) {
			String contribution_id = qInfo.mContributionId;
			if (smgType == 3) {
				onQuitInGroup(contribution_id);
			}
			notifyGroupQuitResult(qInfo, smgType, true);
		} else {
			notifyGroupQuitResult(qInfo, smgType, false);
		}
	}

	/**
	 * On success the new subject is written locally before the listener hears of it. A failure
	 * leaves the stored subject as it was.
	 */
	private void doRenameGroupInner(GroupInfo qInfo, boolean isOk, int smgType) {
		if (isOk) {
			ContentValues values = new ContentValues();
			values.put("_subject", qInfo.mGroupName);
			mContext.getContentResolver().update(RcsContract.Group.CONTENT_URI, values, "_contribution_id = ?",
					new String[] { String.valueOf(qInfo.mContributionId) });
			notifyGroupQuitResult(qInfo, smgType, true);
		} else {
			notifyGroupQuitResult(qInfo, smgType, false);
		}
	}

	/**
	 * Returns null when no group row matches. Otherwise the stored chairman is passed through
	 * MsgUtil.formatPhoneNum.
	 */
	public String getGroupChairManNumber(String contribution_id) {
		Cursor cursor = mContext.getContentResolver()
				.query(RcsContract.Group.CONTENT_URI, new String[] { "_chairman", "_members" }, "_contribution_id = ?",
						new String[] { String.valueOf(contribution_id) }, null);
		String chairMan = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				chairMan = cursor.getString(0);
				chairMan = MsgUtil.formatPhoneNum(chairMan);
			}
			cursor.close();
		}
		return chairMan;
	}

	public String getGroupSubject(String contribution_id) {
		// Falls back to the contribution id itself when no group row matches, so the caller always
		// has something to display.
		String subject = contribution_id;
		Cursor cur = mContext.getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[] { "_subject" }, "_contribution_id = ?",
				new String[] { contribution_id }, null);
		if (cur != null) {
			if (cur.moveToNext()) {
				subject = cur.getString(0);
			}
			cur.close();
		}
		return subject;
	}

	/**
	 * Maps the operation type to a callback: 3 is quit, 5 is kick, 6 is rename. Any other type, or
	 * a null listener, produces no callback.
	 */
	private void notifyGroupQuitResult(GroupInfo qInfo, int smgType, boolean result) {
		if (qInfo.groupListener != null) {
			switch (smgType) {
			case 3:
				qInfo.groupListener.onGroupQuit(result);
				break;
			case 5:
				qInfo.groupListener.onKickGroup(qInfo, result);
				break;
			case 6:
				qInfo.groupListener.onRenameSubject(qInfo, result);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every absent key becomes an empty string, so a partial object still inserts a contact. A
	 * JSON error is only logged, and no contact is inserted.
	 */
	private void doInsertSecretar(JSONObject secretarObject) {
		try {
			String phone = "";
			if (secretarObject.has("phone")) {
				phone = secretarObject.getString("phone");
			}
			String email = "";
			if (secretarObject.has("email")) {
				email = secretarObject.getString("email");
			}
			String imacct = "";
			String avatarimgurl = "";
			if (secretarObject.has("avatarimgurl")) {
				avatarimgurl = secretarObject.getString("avatarimgurl");
			}
			if (secretarObject.has("imacct")) {
				imacct = secretarObject.getString("imacct");
			}
			String name = "";
			if (secretarObject.has("name")) {
				name = secretarObject.getString("name");
			}
			ContactInfo secretarContactInfo = new ContactInfo();
			secretarContactInfo.name = name;
			secretarContactInfo.imacct = imacct;
			secretarContactInfo.imag = avatarimgurl;
			secretarContactInfo.tele = phone;
			secretarContactInfo.email = email;
			ContactsUtil.getInstance(RCSApp.getInstance()).insertCollectTable(secretarContactInfo);
		} catch (JSONException e) {
			MyLogger.getLogger("all").e("", e);
		}
	}
}
