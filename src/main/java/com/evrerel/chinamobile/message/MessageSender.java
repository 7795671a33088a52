/*
 * Sends outgoing XMPP chat messages and tracks their delivery state in the local message store.
 * Each send first inserts a local row (unless an existing row is being resent). It then builds a
 * Smack Message whose body and extensions depend on the message type, and hands a SendInfo to a
 * scheduled thread pool. A pool thread sends the packet and waits up to 12 seconds for the room's
 * copy (multi-user chat) or a delivery receipt (one-to-one); success writes status 2 and failure
 * status 3 back to the row. A timeout instead parks a retry runnable in mFailMsgMap keyed by
 * packet ID, which sendAllNoRespondMsg later reschedules. start must run before any send, because
 * it creates the executor that stop shuts down.
 */
package com.evrerel.chinamobile.message;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smack.GroupTeamExtension;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smackx.profile.MessageRemindInfo;
import com.evrerel.chinamobile.smckx.extension.ExpressionExtension;
import com.evrerel.chinamobile.smckx.extension.LetterExtension;
import com.evrerel.chinamobile.smckx.extension.MessageAggregationExtension;
import com.evrerel.chinamobile.util.MyLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.DeliveryReceiptFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import com.evrerel.chinamobile.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class MessageSender {

    private MyLogger logger = MyLogger.getLogger("MessageSender");

    private Context mContext;

    /**
     * Packet ID to a runnable that makes one more attempt for a timed-out message; worker threads
     * add and sendAllNoRespondMsg drains, so every access synchronizes on the map itself.
     */
    private HashMap<String, Runnable> mFailMsgMap = new HashMap<>();
    /**
     * Filled lazily by getAppKeysByAddress and cleared by start and stop, so a new session
     * re-reads app keys from MsgUtil.
     */
    private HashMap<String, String> mAppKeysMap = new HashMap<>(); // address ---> appkeys
    /**
     * Result codes of doSendMsgPacket, dispatched in onSendMsg and in the retry runnable.
     */
    private static final int SEND_FAIL_TYPE = -1;
    private static final int SEND_NORESPOND_TYPE = 0;
    private static final int SEND_SUC_TYPE = 1;
    private ScheduledExecutorService mScheduledExecutorService;
    private boolean isReconnecting = false;
    /**
     * Milliseconds to wait for the room copy or receipt; expiry surfaces as NoResponseException
     * and maps to SEND_NORESPOND_TYPE.
     */
    private static final int CUSTOM_DEFAULT_PACKET_REPLY_TIMEOUT = 12 * 1000;
    private static final int MAX_RCS_SEND_RETRY = 3;


    /**
     * Only the context is kept; it supplies the content resolver used for both the initial insert
     * and later status updates.
     */
    public MessageSender(Context context, MessageService serv) {
        mContext = context;
    }

    /**
     * Creates a fresh 10-thread pool; onSendMsg and sendAllNoRespondMsg submit to it, so calling
     * them before start fails on a null executor.
     */
    public void start() {
        mFailMsgMap.clear();
        mAppKeysMap.clear();
        mScheduledExecutorService = Executors.newScheduledThreadPool(10);
    }

    public void stop() {
        mFailMsgMap.clear();
        mAppKeysMap.clear();
        // After shutdown the pool rejects new tasks until start creates another, and clearing
        // mFailMsgMap drops any parked retries.
        mScheduledExecutorService.shutdown();
    }

    void sendChatMessage(String address, Chat chat, String content, int msgType, int conversationType, Uri msg_uri, boolean first) {

        // A convId of -1 means nothing is inserted or sent; the failure is only logged.
        int convId = MsgUtil.getConversationId(conversationType, address, conversationType);
        if (convId == -1) // illegal
            logger.e("MSender can not get conversation id, that's bad!");
        else { // normal

            Uri msgUri = null;
            // A new row is inserted when there is no uri or first is set; otherwise the given uri
            // is reused so a resend updates the same row instead of adding a duplicate.
            if (msg_uri == null || first)
                msgUri = preSendTextMessage(address, content, msgType, convId, conversationType);
            else
                msgUri = msg_uri;

            Message messagePacket = new Message();

            // Type 9 discards the packet created above and sends a group-team packet carrying only
            // GroupTeamExtension, without a body, profile or app-key extension.
            if (conversationType == 9) {
                messagePacket = getGroupTeamMessage(content);
            } else {
                messagePacket = getMessage(messagePacket, content, msgType);

                String appKeys = getAppKeysByAddress(address);
                // The aggregation extension is attached only when the recipient has non-empty app
                // keys.
                if (!TextUtils.isEmpty(appKeys)) {
                    MessageAggregationExtension messageAggregationExtension = new MessageAggregationExtension(appKeys);
                    messagePacket.addExtension(messageAggregationExtension);
                }
            }

            // The one-to-one branch of doSendMsgPacket waits for a "received" receipt naming this
            // packet ID, which this request asks the recipient to send.
            DeliveryReceiptManager.addDeliveryReceiptRequest(messagePacket);

            SendInfo sendInfo = new SendInfo(chat, conversationType, messagePacket, msgUri);
            onSendMsg(sendInfo);
        }
    }

    private String getAppKeysByAddress(String address) {
        // An empty or missing cache entry triggers a MsgUtil lookup; when the recipient is null
        // the cached value (null or empty) is returned and nothing is stored.
        String appkeys = mAppKeysMap.get(address);
        if (TextUtils.isEmpty(appkeys)) {
            RecipientInfo recipientInfo = MsgUtil.getRecipient(address);
            if (recipientInfo != null) {
                appkeys = recipientInfo.getAppKeys();
                mAppKeysMap.put(address, appkeys);
            }
        }

        return appkeys;
    }

    void sendMutiChatMessage(String address, MultiUserChat muc, String content, int msgType, Uri msg_uri, boolean first, MessageService.GroupInfo qInfo) {

        // Conversation type is fixed at 1, which routes doSendMsgPacket to the multi-user chat
        // branch.
        int convId = MsgUtil.getConversationId(1, address, 1);
        if (convId == -1) // illegal
            logger.e("MSender can not get conversation id, that's bad!");
        else { // normal

            Uri msgUri = null;
            if (msg_uri == null || first)
                msgUri = preSendTextMessage(address, content, msgType, convId, 1);
            else
                msgUri = msg_uri;

            Message messagePacket = new Message(muc.getRoom(), Message.Type.groupchat);
            messagePacket = getMessage(messagePacket, content, msgType);

            // qInfo is read directly here, so callers must pass a non-null one; a group name
            // replaces the body from getMessage with invite/quit text and adds the name as
            // subject, while the extensions stay.
            if (null != qInfo.mGroupName) {
                messagePacket.setBody(ByPaPlatformMsg.buildInviteOrQuitViewText(qInfo.mTele, qInfo, null, 6, false));
                messagePacket.addSubject(null, qInfo.mGroupName);
            }

            // Adds a remind extension only when qInfo lists at least one remind.
            addGroupInfoExtension(messagePacket, qInfo);

            SendInfo sendInfo = new SendInfo(muc, 1, messagePacket, msgUri);
            onSendMsg(sendInfo);
        }
    }

    private Uri preSendTextMessage(String address, String content, int msgType, int convId, int conversationType) {

        // The inserted row is outgoing (_send_recv 0), read (_read 0) and at status 1; the
        // returned uri is what updateMessageStatus later writes 2 or 3 into.
        ContentValues values = new ContentValues();
        values.put("_content", content);
        values.put("_content_type", msgType);
        values.put("_conversation_id", convId);
        values.put("_read", 0);
        values.put("_send_recv", 0);
        values.put("_address", address);
        values.put("_status", 1);
        values.put("_time", MsgUtil.getCurrentTime());

        // Letter messages get a _backup3 marker and a _backup2 of "-2"; for type 1 conversations
        // _backup2 becomes member count minus one, e.g. 5 members give 4, while a count of -1
        // keeps "-2".
        if (msgType == 11) {
            values.put("_backup3", "isLetter");
            values.put("_backup2", "-2");

            if (conversationType == 1) {
                int count = FeatherLetterManager.getInstance(RCSApp.getInstance()).getMembersCount(address);
                if (count == -1)
                    values.put("_backup2", "-2");
                else
                    values.put("_backup2", count - 1);
            }
        }

        // The stored content becomes the tip looked up by expression code and the code moves to
        // _backup1; a code absent from the tip map stores a null content.
        if (msgType == 14) {
            String tip = MiguEmojiParser.getInstance(RCSApp.getInstance()).mSmileyTipRes.get(content); // 表情对应的文字提示
            values.put("_content", tip);
            values.put("_backup1", content);
        }

        return mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
    }

    private Message getMessage(Message messagePacket, String content, int msgType) {

        // Type 0 sets the body as is; unknown types get no body but, like all types, still receive
        // the profile extension below.
        switch (msgType) {
            case 0:
                messagePacket.setBody(content);
                break;

            case 11:
                messagePacket = addLetterExtension(messagePacket);
                messagePacket.setBody(content);
                break;

            case 14:
                String tip = MiguEmojiParser.getInstance(RCSApp.getInstance()).mSmileyTipRes.get(content); // 表情对应的文字提示
                messagePacket = addExpressionExtension(messagePacket, content, tip);
                // The body is fixed text; the real expression code and its tip travel in
                // ExpressionExtension.
                messagePacket.setBody("[新版表情]");
                break;

            default:
                break;
        }

        messagePacket.addExtension(new MessageProfileInfo(ProfileDO.getInstance().getName(), ProfileDO.getInstance().getAvatarUrl()));
        return messagePacket;
    }

    private Message getGroupTeamMessage(String content) {
        Message messagePacket = new Message();

        GroupTeamExtension groupEx = new GroupTeamExtension();

        // The send time is formatted as yyyy-MM-dd HH:mm:ss and passed with the uid and group
        // code; the content becomes the reply summary, and the message id is set from the
        // profile's Imacct.
        Date date = new Date(MsgUtil.getCurrentTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        GroupTeamExtension.MsgContent msgContent = new GroupTeamExtension.MsgContent(
                ProfileDO.getInstance().getUid(), "1", sdf.format(date), ProfileDO.getInstance().getGroupCode());
        msgContent.setReplySummary(content);

        groupEx.setMsgContent(msgContent);
        groupEx.setMsgId(ProfileDO.getInstance().getImacct());
        groupEx.setSendVersion("1");

        messagePacket.addExtension(groupEx);

        return messagePacket;
    }

    private void onSendMsg(final SendInfo sendInfo) {
        // Running on the pool keeps the caller from blocking for up to 12 seconds while waiting
        // for a reply.
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                switch (doSendMsgPacket(sendInfo)) {
                    case SEND_FAIL_TYPE:
                        // The packet ID is written along with the status so the row is tied to the
                        // sent packet.
                        updateMessageStatus(sendInfo.getMsgEntity().getPacketID(), sendInfo.getMessageUri(), 3);
                        break;
                    case SEND_NORESPOND_TYPE:
                        doSendMsgNoRespond(sendInfo);
                        break;
                    case SEND_SUC_TYPE:
                        updateMessageStatus(sendInfo.getMsgEntity().getPacketID(), sendInfo.getMessageUri(), 2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void doSendMsgNoRespond(final SendInfo sendInfo) {

        // The retry treats anything but success, including a second timeout, as failure, so this
        // path gives a message at most one extra attempt; until then its row stays at status 1.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (doSendMsgPacket(sendInfo) == SEND_SUC_TYPE) {
                    updateMessageStatus(sendInfo.getMsgEntity().getPacketID(), sendInfo.getMessageUri(), 2);
                } else {
                    updateMessageStatus(sendInfo.getMsgEntity().getPacketID(), sendInfo.getMessageUri(), 3);
                }
            }
        };

        // kept until sendAllNoRespondMsg resends it
        synchronized (mFailMsgMap) {
            mFailMsgMap.put(sendInfo.getMsgEntity().getPacketID(), runnable);
        }
    }

    /**
     * 发送消息。
     *
     * @param sendInfo
     * @return -1 表示发送失败，0 表示无返回，1表示发送成功
     */
    private int doSendMsgPacket(SendInfo sendInfo) {
        // Without a connected, authenticated connection nothing is sent and the message fails
        // immediately; it is not parked, so sendAllNoRespondMsg never retries it.
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        String packetID = sendInfo.getMsgEntity().getPacketID();
        if (conn != null && conn.isConnected() && conn.isAuthenticated()) {
            try {
                if (sendInfo.getConversationType() == 1) {
                    // The collector is registered before sending so the room's copy of the
                    // message, matched by packet ID, cannot arrive before anyone listens.
                    PacketFilter responseFilter = new AndFilter(new PacketIDFilter(packetID), new PacketTypeFilter(Message.class));
                    PacketCollector response = conn.createPacketCollector(responseFilter);

                    try {
                        sendInfo.getMuc().sendMessage(sendInfo.getMsgEntity());
                    } catch (Exception e) {
                        // Cancelling removes the collector from the connection before the
                        // exception reaches the outer catch and becomes SEND_FAIL_TYPE.
                        response.cancel();
                        throw e;
                    }
                    // Only arrival within the timeout matters here; the returned packet is not
                    // inspected.
                    response.nextResultOrThrow(CUSTOM_DEFAULT_PACKET_REPLY_TIMEOUT);
                } else {
                    // One-to-one sends wait for a delivery receipt that refers to this packet ID.
                    PacketFilter responseFilter =
                            new AndFilter(new DeliveryReceiptFilter("received", "urn:xmpp:receipts", packetID), new PacketTypeFilter(Message.class));
                    PacketCollector response = conn.createPacketCollector(responseFilter);

                    try {
                        sendInfo.getChat().sendMessage(sendInfo.getMsgEntity());
                    } catch (Exception e) {
                        response.cancel();
                        throw e;
                    }
                    Packet packet = response.nextResultOrThrow(CUSTOM_DEFAULT_PACKET_REPLY_TIMEOUT);

                    if (packet != null) {
                        Message messagePacket = null;
                        if (packet instanceof Message) {
                            messagePacket = (Message) packet;

                            // A receipt carrying an aggregation extension updates the stored
                            // message's logo with the app icon and shows a guide for the app name.
                            MessageAggregationExtension extension = (MessageAggregationExtension) messagePacket.getExtension("x", "jabber:x:messageAggregation");
                            if (extension != null) {
                                Log.e("smack", "appkey:" + extension.getAppKey());
                                MsgUtil.updateMessageLogo(sendInfo.getMessageUri(), extension.getAppIcon());

                                MsgUtil.showMessageGuide(extension.getAppName());
                            }

                        }
                    }
                }
                // Reached only when the room copy or receipt arrived in time, or the receipt was
                // null.
                return SEND_SUC_TYPE;
            } catch (SmackException.NoResponseException e) {
                MyLogger.getLogger().e("MessageSender doSendChatMsg NoResponseException:" + e.toString());
                return SEND_NORESPOND_TYPE;
            } catch (Exception e) {
                MyLogger.getLogger().e("MessageSender doSendChatMsg failue:" + e.toString());
                return SEND_FAIL_TYPE;
            }
        }
        return SEND_FAIL_TYPE;
    }


    public void setReconnecting(boolean isReconnecting) {
        this.isReconnecting = isReconnecting;
    }

    public void sendAllNoRespondMsg() {
        MyLogger.getLogger().e("MessageSender doSendMsg fail sendAllNoRespondMsg");
        // Every parked runnable is scheduled 500 ms later and the map is emptied while holding the
        // lock, so each message gets exactly one retry per call.
        synchronized (mFailMsgMap) {
            if (mFailMsgMap.size() != 0) {
                Map<Integer, Runnable> mMsgMap = (HashMap) mFailMsgMap.clone();
                MyLogger.getLogger().e("MessageSender size:" + mMsgMap.size());
                Iterator iter = mMsgMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Runnable runnable = (Runnable) entry.getValue();
                    if (runnable != null) {
                        mScheduledExecutorService.schedule(runnable, 500, TimeUnit.MILLISECONDS);
                    }
                }
                mFailMsgMap.clear();
            }
        }
    }

    private void updateMessageStatus(String packetID, Uri msgUri, int status) {

        // A null uri, such as when the insert returned nothing, means there is no row to update.
        if (msgUri == null)
            return;

        ContentValues values = new ContentValues();
        values.put("_status", status);
        values.put("_packet_id", packetID);
        mContext.getContentResolver().update(msgUri, values, null, null);
    }

    /**
     * 发送信纸消息
     */
    private Message addLetterExtension(Message sendMessage) {

        // The sender's company name goes into the letter extension; the same packet instance is
        // returned.
        LetterExtension letterEx = new LetterExtension();
        letterEx.setCorporation(ProfileDO.getInstance().getCompanyName());

        sendMessage.addExtension(letterEx);

        return sendMessage;
    }


    /**
     * 发送表情消息
     */
    private Message addExpressionExtension(Message sendMessage, String code, String meaning) {

        // Code and tip are both carried so a receiver can show the tip text when it cannot draw
        // the expression.
        ExpressionExtension expressionEx = new ExpressionExtension();

        expressionEx.setExpressionCode(code);
        expressionEx.setTip(meaning);

        sendMessage.addExtension(expressionEx);

        return sendMessage;
    }

    private Message addGroupInfoExtension(Message sendMessage, MessageService.GroupInfo qInfo) {

        // Each remind is passed through getStringWithAppKey before being added; a null qInfo or an
        // empty list adds nothing.
        if (null != qInfo && (null != qInfo.getmReminds()) && (qInfo.getmReminds().size() > 0)) {
            List<String> usernames = new ArrayList<>();

            for (String remind : qInfo.getmReminds()) {
                String username = StringUtils.getStringWithAppKey(remind);
                usernames.add(username);
            }

            sendMessage.addExtension(new MessageRemindInfo(usernames));
        }

        return sendMessage;
    }


    /**
     * Only the target matching the constructor is set; doSendMsgPacket uses muc when
     * conversationType is 1 and chat otherwise, so type 1 must be built with the MultiUserChat
     * constructor.
     */
    private class SendInfo {
        private String address;
        private String message;
        private Message msgEntity;
        private Uri messageUri;
        private Chat chat;
        private MultiUserChat muc;
        private int conversationType;
        private int addressType;

        public SendInfo(MultiUserChat muc, int conversationType, Message msgEntity, Uri messageUri) {
            this.muc = muc;
            this.conversationType = conversationType;
            this.msgEntity = msgEntity;
            this.messageUri = messageUri;
        }

        public SendInfo(Chat chat, int conversationType, Message msgEntity, Uri messageUri) {
            this.conversationType = conversationType;
            this.msgEntity = msgEntity;
            this.messageUri = messageUri;
            this.chat = chat;
        }

        public Chat getChat() {
            return chat;
        }

        public void setChat(Chat chat) {
            this.chat = chat;
        }

        public MultiUserChat getMuc() {
            return muc;
        }

        public void setMuc(MultiUserChat muc) {
            this.muc = muc;
        }

        public int getAddressType() {
            return addressType;
        }

        public void setAddressType(int addressType) {
            this.addressType = addressType;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getConversationType() {
            return conversationType;
        }

        public void setConversationType(int conversationType) {
            this.conversationType = conversationType;
        }

        public Message getMsgEntity() {
            return msgEntity;
        }

        public void setMsgEntity(Message msgEntity) {
            this.msgEntity = msgEntity;
        }

        public Uri getMessageUri() {
            return messageUri;
        }

        public void setMessageUri(Uri messageUri) {
            this.messageUri = messageUri;
        }
    }
}
