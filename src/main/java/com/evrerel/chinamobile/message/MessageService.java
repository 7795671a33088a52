package com.evrerel.chinamobile.message;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.manager.FailMessageManager;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.notification.NotificationMsgManager;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smack.packet.MessageDelivery;
import com.evrerel.chinamobile.smack.packet.MessageDeliveryReceipt;
import com.evrerel.chinamobile.smack.packet.OffinePushPull;
import com.evrerel.chinamobile.smack.packet.SendMessageDelivery;
import com.evrerel.chinamobile.smckx.extension.NotificationPushPull;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.teleconference.bean.ConferencePushMessage;
import com.evrerel.chinamobile.util.MyLogger;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MessageService implements ConnectionListener {

    private MyLogger logger = MyLogger.getLogger("MessageService");


    private final byte[] mLock = new byte[0];

    public interface FileTransferListener extends Serializable {
        void onFileTransferProgress(int mProgress, int total, int trsperId);

        void onFileTransferCompleted(boolean success, String path);
    }

    public static HashMap<String, FileTransferListener> mFileTransferListenerMap = new HashMap<String, FileTransferListener>();
    public static HashMap<Integer, FileTransferListener> mFileMap = new HashMap<Integer, FileTransferListener>();
    public static HashMap<Integer, String> hashMap = new HashMap<>();
    public static HashMap<Integer, Boolean> mFetchMap = new HashMap<Integer, Boolean>();
    public static HashMap<Integer, String> mFetchPercentMap = new HashMap<Integer, String>();
    public static HashMap<Integer, String[]> mMembersMap = new HashMap<Integer, String[]>();
    public static HashMap<String, Integer> mPortraitCountMap = new HashMap<String, Integer>();
    public static HashMap<Integer, MyFileDownLoadAsyncTask> mTaskDownMap = new HashMap<Integer, MessageService.MyFileDownLoadAsyncTask>();

    private static MessageService sService;
    private HashMap<String, MultiUserChat> mucMap = new HashMap<String, MultiUserChat>();
    private HashMap<String, Chat> chatMap = new HashMap<String, Chat>();
    private Context mContext = RCSApp.getInstance();
    private WorkHandler mWorkHandler;
    private String mCurrentRecipient;
    private long mCurrentTaskId;

    private XMPPConnection conn = null;

    PacketListener allPacketListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            if (packet != null) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    if (message != null) {
                        message.setFrom(StringUtils.removeAppKey(message.getFrom()));
                        if (message.getFrom() != null && message.getFrom().contains("pubacct")) {
                            responseDeliverReceipt(message);
                            if (message.getBody().contains("TASKGROUP_NOTIFY_PUSH")) {
                                doTaskFlowMessage(message);
                                return;
                            }
                            if (message.getBody().contains("EAS_CONFPARTNERSSTATUS_DOWN")) {
                                String content = message.getBody();
                                ConferencePushMessage cMessage = doConfMessage(content);
                                TeleConferenceManager.getInstance().sendNotification(cMessage);
                                return;
                            } else if (message.getBody().contains("EMS_BIZ_NOTIFY_PUSH")) {
                                NotificationMsgManager manager = NotificationMsgManager.getInstance(mContext);
                                NotificationMessage NMessage = manager.doNotificationMsg(message.getBody());
                                NotificationPushPull notificationPushPull = (NotificationPushPull) message
                                        .getExtension("x", "cmcc:offline:pushpull:pubacct:count");
                                if (notificationPushPull != null) {
                                    int count = notificationPushPull.getCount();
                                    if (count > 100) {
                                        count = 100;
                                    }
                                    if (count <= 1) {
                                        manager.insertNotificationMsg(NMessage);
                                        manager.insertOrUpdateConversationMsg(NMessage);
                                    } else {
                                        manager.insertOfflineNotifications(count, NMessage);
                                    }
                                } else {
                                    manager.insertNotificationMsg(NMessage);
                                    manager.insertOrUpdateConversationMsg(NMessage);
                                }
                            } else if (message.getBody().contains("EEC_DEVTEAM_NOTIFY_PUSH")) {
                                doGroupTeamMsg(message);
                            } else if (message.getBody().contains("EMS_CMCCHOME_PUSH")) {
                                doFamilyMsg(message.getBody());
                            } else if (message.getBody().contains("ECIRCLE_NOTIFY_PUSH")) {
                                doCircleMsg(message.getBody());
                            } else if (message.getBody().contains("EMS_NEWS_PUSH")) {
                                showZiXunPushNotification(message.getBody());
                            }
                            if (isPublicAccountMessage(message)) {
                                return;
                            }
                        }
                        android.os.Message msg = mWorkHandler.obtainMessage();
                        msg.obj = message;
                        // deal with offine message
                        int count;
                        OffinePushPull offinePushPull = (OffinePushPull) message.getExtension("x",
                                "cmcc:offline:pushpull:count");

                        if (offinePushPull != null) {
                            count = offinePushPull.getCount();
                            if (count > 200) {
                                count = 200;
                            }
                        } else {
                            count = -1;
                        }

                        responseDeliverReceipt(message);
                        PacketExtension sms = message.getExtension("sms", "urn:xmpp:sms");
                        final DefaultPacketExtension se = (DefaultPacketExtension) sms;
                        if (sms != null) {
                            final String id = se.getValue("id");
                            final FeatherLetterManager manager = FeatherLetterManager.getInstance(RCSApp.getInstance());
                            manager.updateSmsStatu(id);
                        } else {
                            switch (message.getType()) {
                                case error:
                                case chat:
                                    if (count > 1) {
                                        getChatHisttoryMessage(message, count, false);
                                        responseDeliverReceipt(message);
                                    } else {
                                        msg.what = MSG_IM_RECV_CHAT_MSG;
                                        msg.sendToTarget();
                                    }
                                    break;
                                case groupchat:
                                    if (count > 1) {
                                        getGroupChatHisttoryMessage(message, count, false);
                                        responseDeliverReceipt(message);
                                    } else {
                                        msg.what = MSG_IM_RECV_GROUPCHAT_MSG;
                                        msg.sendToTarget();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } else if (packet instanceof Presence) {
                    Presence p = (Presence) packet;
                    String from = p.getFrom();
                    p.getTo();
                    if (p.getType().equals(Presence.Type.subscribe)) {
                        // 同意添加好友
                        sendSubscribe(Presence.Type.subscribed, from);
                        // 收到对方的邀请后，再向对方发送验证信息
                        sendSubscribe(Presence.Type.subscribe, from);
                    } else if (p.getType().equals(Presence.Type.subscribed)) {
                    } else if (p.getType().equals(Presence.Type.unsubscribe)) {
                    } else if (p.getType().equals(Presence.Type.unsubscribed)) {
                    } else if (p.getType().equals(Presence.Type.unavailable)) {
                    } else if (p.getType().equals(Presence.Type.available)) {
                    }

                }
            }
        }
    };

    private static final int MSG_USER_DELETE_CONVERSATION = 100;
    private static final int MSG_USER_MARK_CONVERSATION_READED = 101;
    private static final int MSG_USER_DELETE_MSG = 102;
    private static final int MSG_USER_MARK_CONVERSATION_TOP = 103;
    private static final int MSG_USER_DELETE_ALL_MSG_IN_CONV = 104;
    private static final int MSG_USER_MARK_ALL_SENDING_TO_FAILED = 107;
    private static final int MSG_GET_CONFERENCE_DATA = 108;
    private static final int MSG_SEND_ONLINE_PACKET = 109;
    private static final int MSG_USER_QUIT_GROUP = 110;
    private static final int MSG_USER_KICK_GROUP = 111;
    private static final int MSG_RENAME_SUBJECT = 112;
    private static final int MSG_ADD_MULTI_USERS_DONE = 113;
    private static final int MSG_USER_CREATE_MULTIUSERCHAT = 130;
    private static final int MSG_USER_KICK_MUTI_GROUP = 141;
    private static final int MSG_USER_ENTER_MULTIUSERCHAT = 142;
    private static final int MSG_IM_RECV_CHAT_MSG = 200;
    private static final int MSG_IM_RECV_GROUPCHAT_MSG = 201;
    private static final int MSG_IM_NOTIFY_CHAT = 203;

    private static final int MSG_IM_NOTIFY_GROUPCHAT = 204;
    private static final int MSG_IM_RECV_FILE_MSG_DONE = 205;
    private static final int MSG_IM_RECV_USER_QUITGROUP = 206;
    private static final int TOKEN_NOTIFY = 207;
    private static final int IMAGE_DOWNLOAD = 208;
    private static final int FILE_DOWNLOAD = 209;
    private static final int TOKEN_NOTIFY_TASK_FLOW = 222;

    private static final int TYPE_CONFIG_FAIL = -1;
    private static final int TYPE_CONFIG_NO_INSEART = 0;
    private static final int TYPE_CONFIG_SUC = 1;

    private static final String JID = "jid";
    private static final String INVITER = "inviter";
    private static final String NOTIFY_ADDRESS = "address";
    private static final String NOTIFY_NAME = "name";
    private static final String NOTIFY_MESSAGE = "message";
    private static final String NOTIFY_CONTRIBUTIONID = "contributionId";
    private static final String NOTIFY_UNREAD = "unread";
    private static final String NOTIFY_CONTENT_TYPE = "content_type";
    private static final String NOTIFY_CONVERSATION_NUM = "conversationNum";
    private static final String NOTIFY_PUSHMESSAGE = "pushmessage";
    private static final int MSG_ENABLE_DELIVER = 140;
    // 消息回执
    private static final int MSG_ENABLE_DELIVER_NEW = 143;

    private static final int NOTIFY_TIME_DELAY = 500;

    private static boolean isStopMsgNotity = false;

    public void sendLoginStateBroadcast(int state) {
        Intent it = new Intent();
        it.setAction("Login_state_chinamobile");
        it.putExtra("login_state", state);
        RCSApp.getInstance().sendBroadcast(it);
    }

    public static synchronized MessageService getService() {
        if (sService == null) {
            sService = new MessageService();
        }
        return sService;
    }

    private FileSender fSender;

    private String myJid;

    private MessageSender mSender;

    private MessageService() {
        HandlerThread thread = new HandlerThread("MessageService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mWorkHandler = new WorkHandler(thread.getLooper());
        mSender = new MessageSender(mContext, sService);
        fSender = new FileSender(mContext);
        mSender.start();
        fSender.start();
        logger.e("+++++++++++++重新new了messageservice");
    }

    public void initMessageListener() {
        conn = XmppConnectionManager.getInstance().getConnection();
        doInitListener();
    }

    public void initEnableSys() {
        // 消息回执
        enableDeliverReceiptPacket();
        doEnableNewDeliverReceiptPacket();
    }

    public void init() {
        markAllSendingMessageFailed();
    }

    private void enableDeliverReceiptPacket() {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_ENABLE_DELIVER;
        msg.sendToTarget();
    }

    private void doEnableDeliverReceiptPacket() {
        try {
            if (null == conn) {
                MyLogger.getLogger().e("messagesevice中doEnableDeliverReceiptPacket方法conn为null");
                return;
            } else {
                conn.sendPacket(new MessageDelivery());
            }
        } catch (SmackException.NotConnectedException e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    private void doEnableNewDeliverReceiptPacket() {
        try {
            if (null == conn) {
                MyLogger.getLogger().e("messagesevice中doEnableDeliverReceiptPacket方法conn为null");
                return;
            } else {
                conn.sendPacket(new SendMessageDelivery(0));
                conn.sendPacket(new SendMessageDelivery(1));
            }
        } catch (SmackException.NotConnectedException e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    private void responseDeliverReceipt(Packet packet) {
        if (packet.getPacketID() != null) {
            logger.d("responseDeliverReceipt：" + packet.getPacketID());

            Message ms = new Message(XmppConfig.getInstance().getXmppServiceName());
            ms.addExtension(new MessageDeliveryReceipt(packet.getPacketID()));
            try {
                conn.sendPacket(ms);
            } catch (SmackException.NotConnectedException e) {
                MyLogger.getLogger("all").e("", e);
            }
        }
    }

    private void doConnectionClosedOnError() {
        logger.i("doConnectionClosedOnError, conn.isConnected():" + conn.isConnected());
        if (conn.isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        logger.i("release 断开连接");
                        conn.disconnect();
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("", e);
                    }
                }
            }.start();
        }
    }

    public MultiUserChat getMuc(String roomid) {
        if (conn == null) {
            conn = XmppConnectionManager.getInstance().getConnection();
        }
        XMPPConnection latestConn = XmppConnectionManager.getInstance().getConnection();
        if (latestConn != conn) {
            logger.e("getMuc，latestConn != conn, hashcode:" + latestConn + "," + conn.hashCode());
        }
        String groupId = StringUtils.removeAppKey(roomid);
        MultiUserChat muc = mucMap.get(groupId + conn.hashCode());
        if (muc == null) {
            logger.e("new muc对象，connection hashcode：" + conn.hashCode());

            String conferenceServiceName = XmppConfig.getInstance().getXmppConferenceServiceName();
            muc = new MultiUserChat(conn,
                    StringUtils.getStringWithAppKey(roomid) + "@" + conferenceServiceName);
            mucMap.put(groupId + conn.hashCode(), muc);
        }
        return muc;
    }

    public Chat getChat(String address, int conversationType) {
        String serviceName = XmppConfig.getInstance().getXmppServiceName();
        Chat chat = chatMap.get(address);
        if (chat == null) {
            if (conversationType == 9) {
                chat = ChatManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).createChat(
                        address + "@pubacct." + serviceName, null);
            } else {
                chat = ChatManager.getInstanceFor(XmppConnectionManager.getInstance().getConnection()).createChat(
                        StringUtils.getStringWithAppKey(address) + "@" + serviceName, null);
            }
            chatMap.put(address, chat);
        }
        return chat;
    }

    public void releaseListener() {
        mPortraitCountMap.clear();
        mMembersMap.clear();
        mucMap.clear();
        sService = null;
        logger.i("release 移除所有监听");
        if (conn == null) {
            logger.i("conn == null ,return;");
            return;
        }
        conn.removePacketListener(allPacketListener);
        conn.removeConnectionListener(this);

        logger.i("release, conn.isConnected():" + conn.isConnected());
        if (conn.isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        logger.i("release 断开连接");
                        conn.disconnect();
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("", e);
                    }
                }
            }.start();

        }
    }

    private void doInitListener() {
        if (conn != null) {
            myJid = StringUtils.getStringWithAppKey(ProfileDO.getInstance().getImacct()) + "@"
                    + XmppConfig.getInstance().getXmppServiceName();
            // 只需要得到消息的就行
            PacketFilter filter = new OrFilter(new MessageTypeFilter(Message.Type.groupchat),
                    new MessageTypeFilter(Message.Type.chat));

            logger.i("initListener 添加监听");
            conn.addPacketListener(allPacketListener, filter);
            conn.addConnectionListener(this);
        }
    }

    private void doSendOnlinePacket() {
        try {
            Presence presence = new Presence(Presence.Type.available);
            presence.setPriority(8);
            if (null == conn) {
                MyLogger.getLogger().e("doSendOnlinePacket方法中conn为null");
                return;
            } else {
                conn.sendPacket(presence);
            }

        } catch (SmackException.NotConnectedException e) {
            MyLogger.getLogger("all").e("", e);
        }
        // 发送
        List<Message> mChatFailedList = FailMessageManager.getInstance().getChatMessages();
        for (Message message : mChatFailedList) {
            OffinePushPull offinePushPull = (OffinePushPull) message.getExtension("x",
                    "cmcc:offline:pushpull:count");
            int count;
            if (offinePushPull != null) {
                count = offinePushPull.getCount();
                getChatHisttoryMessage(message, count, true);
            }
        }
        List<Message> mGroupChatFailedList = FailMessageManager.getInstance().getChatMessages();
        for (Message message : mGroupChatFailedList) {
            OffinePushPull offinePushPull = (OffinePushPull) message.getExtension("x",
                    "cmcc:offline:pushpull:count");
            int count;
            if (offinePushPull != null) {
                count = offinePushPull.getCount();
                getChatHisttoryMessage(message, count, true);
            }
        }
    }

    public void initConferenceData() {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_GET_CONFERENCE_DATA;
        msg.sendToTarget();
    }

    /**
     * 获取群聊信息
     */
    private void doInitConferenceData() {
        try {
            logger.d("begin doInitConferenceData");
            if (conn == null) {
                conn = XmppConnectionManager.getInstance().getConnection();
                logger.d("conn 为空");
            }
            Collection<HostedRoom> hostedRoomCollec = MultiUserChat.getHostedRooms(conn,
                    XmppConfig.getInstance().getXmppConferenceServiceName());
            if (hostedRoomCollec != null) {
                ContentValues values = new ContentValues();
                values.put("_quit", 1);
                RCSApp.getInstance().getApplicationContext().getContentResolver()
                        .update(RcsContract.Group.CONTENT_URI, values, null, null);
                logger.d("群聊总个数：" + hostedRoomCollec.size());
                for (HostedRoom g : hostedRoomCollec) {
                    String jid = StringUtils.getIdFromAddress(g.getJid(), true);
                    logger.d("群：" + g.getName() + ",type:" + g.getRoomType() + "sub:" + g.getSubject() + ",des:"
                            + g.getDescription());
                    MsgUtil.saveGroupsAndUpdate(jid, g.getName(), null, g);
                }
            }
        } catch (Exception e) {
            MyLogger.getLogger("doInitConferenceData").e("", e);
        }
    }

    protected void sendSubscribe(Presence.Type type, String to) {
        Presence p = new Presence(type);
        p.setTo(to);
        try {
            conn.sendPacket(p);
        } catch (SmackException.NotConnectedException e) {
            MyLogger.getLogger("all").e("", e);
        }
    }
}
