package com.evrerel.chinamobile.message;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.manager.FailMessageManager;
import com.evrerel.chinamobile.manager.HistoryMessageManager;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smackx.profile.MessageSystemInfo;
import com.evrerel.chinamobile.smckx.extension.RedPacketExtension;
import com.evrerel.chinamobile.smckx.extension.UnPackRedPakcetExtension;
import com.evrerel.chinamobile.teleconference.bean.ConferencePushMessage;
import com.evrerel.chinamobile.teleconference.bean.ParticipantInfo;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Receives chat messages, writes them to the message provider in batches and posts at most one
 * pending notification (what 207, 500 ms delay) on mWorkHandler. conn must be set before group
 * batches are written, because its service name builds the sender address.
 */
public class MessageService implements ConnectionListener {

	private MyLogger logger = MyLogger.getLogger("MessageService");

	private final byte[] mLock = new byte[0];

	private XMPPConnection conn = null;

	private WorkHandler mWorkHandler;

	private String mCurrentRecipient;

	/**
	 * Background job for a fetched history batch. Type 1 writes single-chat rows and type 2 writes
	 * group rows. Any other type does nothing.
	 */
	private class MyMessageRunnable implements Runnable {

		private List<Message> msgList;

		private int type;// 1单聊，2群聊

		public MyMessageRunnable(List<Message> msgList, int type) {
			this.msgList = msgList;
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case 1:
				doInsertRcsMessage(msgList);
				break;

			case 2:
				doInsertGroupMessage(msgList);
				break;

			}

		}

	}

	/**
	 * 事务处理批量插入-->单聊消息
	 */
	public void executeInsertOpertions(List<Message> msgList, String from, ArrayList<ContentValues> insertMessageOpts) {
		// Order matters here. The rows are bulk inserted first, then each message is checked for
		// file handling and a notification, and the caller's list is cleared last.
		MyLogger.getLogger().e("==事务插入单聊消息开始，executeInsertOpertions" + from + ",总数：" + msgList.size());
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		 // The conversation is looked up once for the whole batch. If it is -1, rows are still
		 // inserted but no notification is posted.
		 int id = MsgUtil.getConversationId(0, from, 0);
		try {
			int size = insertMessageOpts.size();
			logger.e("==事务执行插入单聊消息，实际总数：" + size);
			ContentValues[] values = insertMessageOpts.toArray(new ContentValues[size]);
			contentResolver.bulkInsert(RcsContract.Message.CONTENT_URI, values);
		} catch (Exception e) {
		}

		for (Message message : msgList) {
			PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
			if (exFileMessage != null) {
				DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
				// fileType must be numeric. A missing or non-numeric value throws
				// NumberFormatException outside the try, and the rest of the batch is not handled.
				if (Integer.parseInt(ex.getValue("fileType")) == 1) {
					onFileRcvMsg(0, ex, null, from, message, true);
				}
			}
			if (id != -1 && RCSApp.NOTIFY_RECEVICE && MsgUtil.isRecipientNotifyReceive(from, 0)) {
				int conversationNum = MsgUtil.getConversationNum();
				if (conversationNum != 0) {
					int unread = MsgUtil.getConversationUnreadNum();
					// 删除之前的通知消息，只发送最新一条
					mWorkHandler.removeMessages(207);
					MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x",
							"jabber:x:profile");
					if (profileInfo != null) {
						// Each message may queue a notification, but removeMessages(207) runs just
						// before. Within a batch only the last queued one survives.
						android.os.Message msg = mWorkHandler.obtainMessage();
						msg.what = 207;
						Bundle bundle = new Bundle();
						bundle.putInt("conversationNum", conversationNum);
						bundle.putInt("unread", unread);
						RedPacketExtension redPacketExtension =(RedPacketExtension) message.getExtension("x", "jabber:x:redpacketMessageExtention");
						UnPackRedPakcetExtension unRack =(UnPackRedPakcetExtension) message.getExtension("redpacket", "jabber:x:redpacketMessageExtention");
						PacketExtension expressionExtension=message.getExtension("x", "jabber:x:expressionExtention");
						if(redPacketExtension != null){
							bundle.putString("message", "[小移红包]"+redPacketExtension.getRedpacketMsg());
							
						}else if(unRack != null){
							bundle.putString("message", unRack.getRedpacketMsg());
						}else if(expressionExtension!=null){
							String code = message.getBody();
							String smiTip = MiguEmojiParser.getInstance(RCSApp.getInstance()).mSmileyTipRes.get(code);
							bundle.putString("message", smiTip);
						}else{ 
							bundle.putString("message", message.getBody());
						}
						
						bundle.putString("address", from);
						bundle.putString("name", profileInfo.getUsername());

						if (exFileMessage != null) {
							DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
							bundle.putInt("content_type", Integer.parseInt(ex.getValue("fileType")));
						} else {
							bundle.putInt("content_type", 0);
						}

						msg.arg1 = 0;// 标识是单聊
						msg.obj = bundle;
						// The 500 ms delay gives later messages in the same batch time to cancel
						// this one. A batch of N messages therefore shows one notification.
						mWorkHandler.sendMessageDelayed(msg, 500);
					}
				}
			}
		}
		RCSApp.getInstance().getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
		// This empties the caller's list, so the same list can be refilled for the next batch.
		insertMessageOpts.clear();

	}

	private void doInsertGroupMessage(List<Message> msgList) {
		// msgList must not be empty, because get(0) is read for the log.
		logger.d("开始批量插入群消息，doInsertGroupMessage" + msgList.get(0).getFrom());
		ArrayList<ContentValues> insertGroupMessageOpts = new ArrayList<ContentValues>();
		for (Message message : msgList) {
			// from has the form room@service/resource. A message with no "/" has no sender and is
			// skipped.
			String[] jid = message.getFrom().split("/");
			if (jid.length == 1) {
				continue;
			}
			String name = null;
			String url = null;
			String roomId = StringUtils.getIdFromAddress(jid[0], true);
			String fromJid = jid[1];
			// The resource must contain a space, or this throws ArrayIndexOutOfBoundsException.
			// For example, "x y" gives the nickname "y".
			String fromName = jid[1].split(" ")[1];
			// These defaults mark a received message. Own messages from PC switch to 0/2 below and
			// are stored as sent.
			int msgType = 1;
			int statusType = 5;

			MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x",
					"jabber:x:profile");
			if (profileInfo != null) {
				name = profileInfo.getUsername();
				url = profileInfo.getImageurl();
				// The nickname from the resource overrides the profile username when it is
				// non-empty.
				if (!TextUtils.isEmpty(fromName)) {
					name = fromName;
				}
				logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", "
						+ profileInfo.getImageurl());
			} else {
				logger.d("群聊中获取个人信息profileInfo为空");
			}

			MessageSystemInfo messageSystemInfo = (MessageSystemInfo) message.getExtension("x",
					"jabber:x:systemMessageExtention");

			// 自己发出的消息：来自PC端的按发送消息处理，其他端的只保留系统消息
			if (jid[1].contains(ProfileDO.getInstance().getUid())) {
				String fromFullJid = message.getFromFullJID();
				if (!TextUtils.isEmpty(fromFullJid) && fromFullJid.contains("PC")) {
					msgType = 0;
					statusType = 2;
				} else {
					if (messageSystemInfo == null) {
						continue;
					}
				}
			}

			// 会话不存在时跳过此消息
			int conversationId = MsgUtil.getConversationId(1, roomId,
					1);
			if (conversationId == -1) {
				continue;// ignore
			}
			// 判断此消息id数据库中是否存在
			if (MsgUtil.isMessageAlreadyExist(message.getPacketID())) {
				continue;
			}
			// 判断是否在当前聊天窗口
			boolean asRead;
			synchronized (mLock) {
				// mLock is held so that mCurrentRecipient is read consistently with writers on
				// other threads.
				if (roomId.equals(mCurrentRecipient) || jid[1].contains(ProfileDO.getInstance().getUid())) {// 在当前群聊，或者是自己发来的消息
					asRead = true;
				} else {
					asRead = false;
				}
			}

			// 插入到本地数据库
			ContentValues values = new ContentValues();
			values.put("_content", "");
			values.put("_packet_id", message.getPacketID());
			values.put("_address", fromJid);
			// When asRead is true the row gets 0, otherwise 1. Group config rows below are forced
			// to 0.
			values.put("_read", asRead ? 0 : 1);
			values.put("_send_recv", msgType);
			values.put("_status", statusType);
			values.put("_time", message.getTimeStamp());
			values.put("_conversation_id", conversationId);
			values.put("_message_from_name", name);// 昵称
			values.put("_message_from_url", url);

			PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
			
			if (exFileMessage != null) {// 群聊的文件
				DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
				int content_type = Integer.parseInt(ex.getValue("fileType"));
				insertFileMessage(ex, content_type, values);
				
				// Files of type 2 also go through insertLetterMsg with mode 10. A false result
				// ends the method before any row of this batch is written.
				if(content_type == 2){
					boolean result = FeatherLetterManager.getInstance(RCSApp.getInstance())
							.insertLetterMsg(message, values,conversationId,10);
					if(!result)return;
				}
				
			} else {				
				// 是否是群配置消息
				int insertGroupConfigResult = insertGroupConfig(roomId,message,fromName,conversationId,values);
				// A negative result means this is not a config message. 1 stores the row with
				// content type 5, and any other value drops the message.
				if(insertGroupConfigResult >= 0){
					if(insertGroupConfigResult == 1){
						values.put("_read", 0);
						values.put("_content_type", 5);
					}else{
						continue;
					}					
				}else{
				// 是否是群提醒信息
				String contentResult = insertRemindInfo(message,conversationId,values);
				// The first handler to return non-null fills the row: remind, red packet,
				// expression, then unpacked red packet. Otherwise the row becomes plain text (type
				// 0) and is kept only if insertLetterMsg accepts it.
				if(contentResult != null){
					
				}else{
				// 是否是红包消息
				if(insertRedPacketInfo(message,values) != null){
				}else{
				// 是否是自定义表情
				if(insertExpressionInfo(message,values) != null){
				}else{
				if(insertUpRedPacketInfo(message,values)!=null){
				}else{
					values.put("_content_type", 0);	
					boolean result = FeatherLetterManager.getInstance(RCSApp.getInstance())
							.insertLetterMsg(message, values,conversationId,11);
					if(result)
						values.put("_content",message.getBody());
					else
						continue;
				}
				}
				}
				}
				}
				
			}
			insertGroupMessageOpts.add(values);

		}		
		// This runs even when every message was skipped. In that case the insert gets an empty
		// array.
		executeInsertGroupOpertions(msgList,insertGroupMessageOpts);
	}

	/**
	 * 事务处理批量插入-->群聊消息
	 */
	public void executeInsertGroupOpertions(List<Message> msgList, ArrayList<ContentValues> insertGroupMessageOpts) {
		if (msgList != null && msgList.size() > 0) {
			logger.e("事务执行插入群消息，" + msgList.get(0).getFrom() + ",总数：" + msgList.size());
		} else {
			logger.e("事务执行插入群消息，but null");
		}
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
		try {
			int size = insertGroupMessageOpts.size();
			logger.e("事务执行插入群消息，实际总数：" + size);
			ContentValues[] values = insertGroupMessageOpts.toArray(new ContentValues[size]);
			contentResolver.bulkInsert(RcsContract.Message.CONTENT_URI, values);
		} catch (Exception e) {
		}
		String roomId=null;
		String fromJid = null;
		// With an empty list, roomId and fromJid stay null.
		if(msgList.size()!=0){
		String[] jid = msgList.get(0).getFrom().split("/");
		if (jid.length == 1) {
			return;
		}
		// The sender and room for file handling and the notification come from the first message
		// only.
		roomId = jid[0].split("@")[0];
		// 纠正jid
		if (!jid[1].contains("_")) {
			if (!jid[1].contains("+86")) {
				jid[1] = "+86" + jid[1];
			}
			// 加上用户切换前缀
			String code = ProfileDO.getInstance().getGroupCode();
			jid[1] = jid[1] + "_" + String.valueOf(code);
		}		
		fromJid = jid[1] + "@" + conn.getServiceName();
		}
		
		for (Message message : msgList) {
			// fileType 为 1 的文件消息交由 onFileRcvMsg 处理
			PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
			if (exFileMessage != null) {
				DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
				if (Integer.parseInt(ex.getValue("fileType")) == 1) {
					onFileRcvMsg(1, ex, roomId, fromJid.split("@")[0],message, true);
				}
			}
		}
		
		insertGroupMessageOpts.clear();
		RCSApp.getInstance().getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);

		int unread = MsgUtil.getConversationUnreadNum();
		int conversationNum = MsgUtil.getConversationNum();
		// The group notification carries only a generic text and is posted only while something is
		// unread.
		if (conversationNum != 0 && unread != 0) {
			// 删除之前的通知消息，只发送最新一条
			mWorkHandler.removeMessages(207);
				android.os.Message msg = mWorkHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("contributionId", roomId);

				bundle.putString("address", fromJid.split("@")[0]);
				bundle.putInt("conversationNum", conversationNum);
				bundle.putInt("unread", unread);
				bundle.putString("message", "有新消息");
				msg.what = 207;
				msg.arg1 = 1;// 标识群聊
				msg.obj = bundle;
				mWorkHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * count is the total to fetch, including this message. count - 1 older messages are requested
	 * before its guid, and a count of 1 or less does nothing.
	 */
	private void getChatHisttoryMessage(final Message message, int count, final boolean pullAgain) {
		if (count > 1) {
			String to = message.getFrom().split("@")[0];
			if (message.getFrom().contains(ProfileDO.getInstance().getUid())) {
				// For an own message sent from another device, the chat peer comes from the
				// forward address.
				if (!TextUtils.isEmpty(message.getForward())) {// 本人其他设备发出的消息
					to = message.getForward().split("@")[0];// 取该消息的聊天对象
				}
			}
			HistoryMessageManager
					.getInstance()
					.getChatMessages(to, message.getGuid(), count - 1, new HistoryMessageManager.HistoryMessageCallback() {
						@Override
						public void Success(List<Message> msgList) {
							MyLogger.getLogger().e("getChatHisttoryMessage getList listsize:" + msgList.size());
							// The triggering message is appended after the older ones, so it is
							// inserted last.
							msgList.add(message);// 最后添加消息
							// The insert runs on a new thread, not on the callback's thread.
							new Thread(new MyMessageRunnable(msgList, 1)).start();
							// On a retry, success or "requested all" removes the cached failure.
							// On error, only the first attempt caches it, so a failing retry does
							// not add it again.
							if (pullAgain) {// 重拉时移除本地缓存
								FailMessageManager.getInstance().deleteChatMessage(message);
							}
						}

						@Override
						public void RequestedAll() {
							if (pullAgain) {// 重拉时移除本地缓存
								FailMessageManager.getInstance().deleteChatMessage(message);
							}
						};

						@Override
						public void Error(int errorCode, int responseCode) {
							logger.e("获取单聊离线消息失败");
							MyLogger.getLogger().e("getChatHisttoryMessage 获取单聊离线消息失败");
							if (!pullAgain) {// 非重拉时，缓存失败消息
								FailMessageManager.getInstance().putChatMessage(message);
							}
						}
					});
		}
	}

	private void getGroupChatHisttoryMessage(final Message message, int count, final boolean pullAgain) {

		if (count > 1) {

			// The room id is the from address up to "@" plus the conference service name.
			HistoryMessageManager.getInstance().getGroupChatMessages(
					message.getFrom()
							.split("@" + XmppConfig.getInstance().getXmppConferenceServiceName())[0],
					message.getGuid(), count - 1, new HistoryMessageManager.HistoryMessageCallback() {
						@Override
						public void Success(List<Message> msgList) {
							msgList.add(message);// 最后添加消息
							new Thread(new MyMessageRunnable(msgList, 2)).start();
							if (pullAgain) {// 重拉时移除本地缓存
								FailMessageManager.getInstance().deleteGroupChatMessage(message);
							}
						}

						@Override
						public void RequestedAll() {
							if (pullAgain) {// 重拉时移除本地缓存
								FailMessageManager.getInstance().deleteGroupChatMessage(message);
							}
						};

						@Override
						public void Error(int errorCode, int responseCode) {
							logger.e("获取群离线消息失败");
							if (!pullAgain) {// 非重拉时，缓存失败消息
								FailMessageManager.getInstance().putGroupChatMessage(message);
							}
						}
					});
		}
	}

	/**
	 * Returns true only if some msgbiztype element's text is exactly TASKGROUP_NOTIFY_PUSH. A
	 * parse error or a null body returns false.
	 */
	private boolean isTaskFlowMessage(Message message) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(message.getBody().toString().getBytes("UTF-8")), "UTF-8");

			int eventType = parser.getEventType();
			String nodeName;
			String msgbiztype_node_value;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("msgbiztype".equals(nodeName)) {

						// nextText moves the parser to the end tag, so the next() below continues
						// after the element.
						msgbiztype_node_value = parser.nextText();

						if (!TextUtils.isEmpty(msgbiztype_node_value) && msgbiztype_node_value.equals("TASKGROUP_NOTIFY_PUSH")) {
							return true;
						}
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}

		return false;
	}

	/**
	 * Always returns a message object. Its participant list may be empty, or partial if the JSON
	 * fails midway.
	 */
	private ConferencePushMessage doConfMessage(String pushMsg) {
		String msgContent = null;
		String nodeName = null;
		ConferencePushMessage cMessage = new ConferencePushMessage();
		List<ParticipantInfo> parInfo = new ArrayList<ParticipantInfo>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(pushMsg.toString().getBytes("UTF-8")), "UTF-8");

			int eventType = parser.getEventType();
			// 取到 msg_content 的文本后即停止解析
			parseLoop: while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					nodeName = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if ("msg_content".equals(nodeName)) {
						msgContent = parser.getText();
						break parseLoop;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			// msg_content must be a JSON object holding a confPartnersStatus array. If the array
			// is missing, an exception is thrown and caught, and the list stays empty.
			if (!TextUtils.isEmpty(msgContent)) {
				JSONObject obj = new JSONObject(msgContent);
				JSONArray data = obj.getJSONArray("confPartnersStatus");
				for (int i = 0; i < data.length(); i++) {
					JSONObject status = data.getJSONObject(i);
					ParticipantInfo info = new ParticipantInfo();
					info.parsePushMessage(status);
					parInfo.add(info);
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
		cMessage.participantList = parInfo;
		return cMessage;
	}

}
