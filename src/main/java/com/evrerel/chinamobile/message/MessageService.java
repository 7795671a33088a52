/*
 * Receives and stores instant messages for the app over a Smack XMPP connection, and carries out
 * the user's conversation and group operations. A packet listener on the connection sorts each
 * incoming chat or groupchat message. Bodies from a pubacct sender are checked for business push
 * markers and handled inline. Ordinary messages are either posted one at a time to a background
 * WorkHandler or, when the server reports several waiting offline messages, fetched as history and
 * bulk-inserted on a new thread. Rows go to the RcsContract content provider, and notifications
 * are coalesced into one delayed TOKEN_NOTIFY message, while user requests such as deleting,
 * drafting, creating, joining, quitting, kicking and renaming are posted as what-codes to the same
 * handler thread. The singleton needs initMessageListener after a connection exists, since most
 * sends use the captured conn, and mCurrentRecipient, guarded by mLock, decides whether an
 * arriving message is stored as read.
 */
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
import com.evrerel.chinamobile.util.StringUtils;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smack.provider.ProviderManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.app.TaskStackBuilder;
import android.text.TextUtils;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.SplashActivity;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.smckx.extension.MessageAggregationExtension;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.content.ContentResolver;
import com.evrerel.chinamobile.manager.HistoryMessageManager;
import com.evrerel.chinamobile.smackx.profile.MessageSystemInfo;
import com.evrerel.chinamobile.smckx.extension.RedPacketExtension;
import com.evrerel.chinamobile.smckx.extension.UnPackRedPakcetExtension;
import com.evrerel.chinamobile.teleconference.bean.ParticipantInfo;
import org.json.JSONArray;
import android.app.Activity;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.chinamobile.smackx.profile.MessageRemindInfo;
import com.evrerel.chinamobile.taskflow.data.TaskPushMessage;
import com.evrerel.chinamobile.taskflow.util.MailToTaskUtil;
import com.evrerel.chinamobile.taskflow.util.TaskNotification;
import com.evrerel.chinamobile.util.ThirdMessageUtil;
import com.evrerel.smackx.packet.GroupChatSetName;
import java.util.Collections;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import android.content.ContentUris;
import android.os.Vibrator;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.util.FileUploadInfo;
import com.evrerel.smackx.packet.MemberUpdatedMessageExtention;
import java.io.File;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;
import android.os.Handler;
import android.os.Looper;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import org.json.JSONException;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Singleton that is also the connection's ConnectionListener, so Smack's connect, close and
 * reconnect callbacks below turn into login-state broadcasts and changes to the sender's
 * reconnecting state. Every message row written in this class stores _read as 0 when it counts as
 * read and 1 when it is unread.
 */
public class MessageService implements ConnectionListener {

    private MyLogger logger = MyLogger.getLogger("MessageService");

    /**
     * Used only as a monitor. It guards the writes to mCurrentRecipient and mCurrentTaskId made by
     * the setters, and the reads of mCurrentRecipient on the threads that store messages and must
     * decide whether a new row is marked read.
     */
    private final byte[] mLock = new byte[0];

    /**
     * Callback for download progress and completion. It is Serializable so an implementation can
     * travel inside a Bundle. The download tasks in this class pass the source URL as the second
     * argument of onFileTransferCompleted, not a local path.
     */
    public interface FileTransferListener extends Serializable {
        void onFileTransferProgress(int mProgress, int total, int trsperId);

        void onFileTransferCompleted(boolean success, String path);
    }

    public static HashMap<String, FileTransferListener> mFileTransferListenerMap = new HashMap<String, FileTransferListener>();
    public static HashMap<Integer, FileTransferListener> mFileMap = new HashMap<Integer, FileTransferListener>();
    public static HashMap<Integer, String> hashMap = new HashMap<>();
    public static HashMap<Integer, Boolean> mFetchMap = new HashMap<Integer, Boolean>();
    public static HashMap<Integer, String> mFetchPercentMap = new HashMap<Integer, String>();

    /**
     * Group member strings keyed by conversation id. checkMembers fills an entry from the stored
     * _members column and onUpdateMemberInGroup fills one from the server's member list;
     * releaseListener clears the map.
     */
    public static HashMap<Integer, String[]> mMembersMap = new HashMap<>();
    public static HashMap<String, Integer> mPortraitCountMap = new HashMap<String, Integer>();

	/**
	 * Running per-message file downloads keyed by the message row id. The FILE_DOWNLOAD handler
	 * case adds an entry before starting the task, and the task removes it in onPostExecute, both
	 * while holding a lock on this map. Code holding an entry can clear its public isRunning flag
	 * to stop the copy.
	 */
	public static HashMap<Integer, MyFileDownLoadAsyncTask> mTaskDownMap = new HashMap<Integer, MyFileDownLoadAsyncTask>();

    /**
     * Shared instance created by getService. releaseListener resets it to null, so the next
     * getService call builds a new service with a new handler thread and new senders.
     */
    private static MessageService sService;
    /**存放muc的map集合，用来操作muc*/
    private HashMap<String,MultiUserChat> mucMap = new HashMap<String, MultiUserChat>();
    /**
     * Chat objects keyed by the address string given to getChat. Unlike mucMap, the key does not
     * include the connection, and releaseListener does not clear this map.
     */
    private HashMap<String, Chat> chatMap = new HashMap<String, Chat>();
    
    private Context mContext = RCSApp.getInstance();
    /**
     * Handler bound to the service's own background HandlerThread; every what-code below is
     * processed on it one message at a time.
     */
    private WorkHandler mWorkHandler;
    /**
     * Address of the chat, or room id, that the user currently has open, or null. Messages from it
     * are stored as read, and the single-message paths then skip their notification; it is set
     * through setCurrentRecipient under mLock.
     */
    private String mCurrentRecipient;
    /**
     * Task id the user is viewing. When a push for this task arrives, doTaskFlowMessage updates
     * the task in place instead of raising a notification.
     */
    private long mCurrentTaskId;

    /**
     * Connection captured by initMessageListener. getMuc and doInitConferenceData fetch it again
     * from XmppConnectionManager while it is still null, and most packet sends in this class use
     * it directly.
     */
    private XMPPConnection conn = null;

    // 收到的消息里按类型读取的节点，由各自的 Provider 解析
    static {
        // Registers parsers so that getExtension returns the typed classes these elements are cast
        // to later; with no provider registered, Smack hands back a generic extension and those
        // casts would fail. RedPacketExtension and UnPackRedPakcetExtension share one namespace
        // and are told apart only by element name, x versus redpacket.
        ProviderManager.addExtensionProvider("x", "jabber:x:profile", new MessageProfileInfo.Provider());
        ProviderManager.addExtensionProvider("x", "jabber:x:systemMessageExtention", new MessageSystemInfo.Provider());
        ProviderManager.addExtensionProvider("x", "jabber:x:messageAggregation", new MessageAggregationExtension.Provider());
        ProviderManager.addExtensionProvider("x", "cmcc:offline:pushpull:pubacct:count", new NotificationPushPull.Provider());
        ProviderManager.addExtensionProvider("x", "cmcc:offline:pushpull:count", new OffinePushPull.Provider());
        ProviderManager.addExtensionProvider("x", "jabber:x:redpacketMessageExtention", new RedPacketExtension.Provider());
        ProviderManager.addExtensionProvider("redpacket", "jabber:x:redpacketMessageExtention", new UnPackRedPakcetExtension.Provider());
        ProviderManager.addExtensionProvider("remind", "urn:xmpp:remind", new MessageRemindInfo.Provider());
        ProviderManager.addExtensionProvider("x", "set-natural-name", new GroupChatSetName.Provider());
    }

    /**
     * Entry point for every message the connection passes through the filter set in
     * doInitListener. Push bodies are handled inline on the thread Smack calls listeners on, while
     * ordinary single messages are handed to mWorkHandler.
     */
    PacketListener allPacketListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {
            if (packet != null) {
                if (packet instanceof Message) {
                    Message message = (Message) packet;
                    if (message != null) {
                        // The app key is stripped from From first, so every later check and every
                        // stored address uses the bare account id.
                        message.setFrom(StringUtils.removeAppKey(message.getFrom()));
                        // Bodies from a pubacct sender are business pushes. The receipt is sent
                        // first, then the body is searched for marker strings in a fixed order.
                        // Only the task-flow and conference markers end processing at once; the
                        // others fall through to the public-account check below.
                        if (message.getFrom() != null && message.getFrom().contains("pubacct")) {
                            responseDeliverReceipt(message);
                            // Task-flow pushes are stored and notified by doTaskFlowMessage and
                            // never reach the chat path.
                            if (message.getBody().contains("TASKGROUP_NOTIFY_PUSH")) {
                                doTaskFlowMessage(message);
                                return;
                            }
                            // Conference partner status updates are parsed into a
                            // ConferencePushMessage and handed straight to TeleConferenceManager;
                            // nothing is stored here.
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
                            // Returns unless the body holds a pa_uuid that ThirdMessageUtil
                            // recognises; only those pubacct messages continue into the ordinary
                            // chat handling below.
                            if (isPublicAccountMessage(message)) {
                                return;
                            }
                        }
                        // Obtained before the message type is known. It is sent only when the
                        // message is handled singly; the history path never uses it.
                        android.os.Message msg = mWorkHandler.obtainMessage();
                        msg.obj = message;
                        // deal with offine message
                        int count;
                        OffinePushPull offinePushPull = (OffinePushPull) message.getExtension("x",
                                "cmcc:offline:pushpull:count");

                        // The offline count says how many messages are waiting for this
                        // conversation. It is capped at 200 and set to -1 when the extension is
                        // absent, so anything at or below 1 is handled as a single message.
                        if (offinePushPull != null) {
                            count = offinePushPull.getCount();
                            if (count > 200) {
                                count = 200;
                            }
                        } else {
                            count = -1;
                        }

                        // Acknowledges the packet id to the service domain before storing, whether
                        // or not a later branch stores anything.
                        responseDeliverReceipt(message);
                        PacketExtension sms = message.getExtension("sms", "urn:xmpp:sms");
                        final DefaultPacketExtension se = (DefaultPacketExtension) sms;
                        // An sms extension only updates, through FeatherLetterManager, the status
                        // of the SMS with the given id; no chat row is written.
                        if (sms != null) {
                            final String id = se.getValue("id");
                            final FeatherLetterManager manager = FeatherLetterManager.getInstance(RCSApp.getInstance());
                            manager.updateSmsStatu(id);
                        } else {
                            switch (message.getType()) {
                                // Error messages take the chat path. With more than one waiting
                                // message, count minus one earlier messages are fetched as history
                                // and the current one is appended, so a count of 5 fetches 4.
                                // Otherwise the single message is stored on the handler thread.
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
                                // Same split for room messages: a history fetch for a count above
                                // 1, otherwise MSG_IM_RECV_GROUPCHAT_MSG, which the handler passes
                                // to onMucRecvMsg.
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
                    // A subscription request is accepted and answered with a subscription request
                    // of our own; the other presence types are ignored.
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

    /**
     * What-codes for mWorkHandler; they only need to differ from one another. Requests and
     * connection tasks use 100 to 143; message handling, notifications and downloads use 200 and
     * up.
     */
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
    /**
     * Only one notification is pending at a time. Every sender calls removeMessages(TOKEN_NOTIFY)
     * before posting a new one with a 500 ms delay, so a burst of arrivals within that delay shows
     * only the last. arg1 picks the kind: 10 is a task flow notification, and any other value is
     * passed to showMessageNotifation as the address type.
     */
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
    /**
     * Posted by initEnableSys, so the older receipt-enable packet goes out on the handler thread.
     */
    private static final int MSG_ENABLE_DELIVER = 140;
    // 消息回执
    private static final int MSG_ENABLE_DELIVER_NEW = 143;

    private static final int NOTIFY_TIME_DELAY = 500;

    /**
     * Read only by doGroupTeamMsg, where true suppresses that method's notification.
     */
    private static boolean isStopMsgNotity = false;

    /**
     * Broadcasts login state to the rest of the app: authenticated sends 2, and a normal close or
     * a non-conflict error close sends 0.
     */
    public void sendLoginStateBroadcast(int state) {
        Intent it = new Intent();
        it.setAction("Login_state_chinamobile");
        it.putExtra("login_state", state);
        RCSApp.getInstance().sendBroadcast(it);
    }

    /**
     * Lazily creates the singleton. It is synchronized so two first callers cannot build two
     * handler threads. After releaseListener it builds a fresh instance.
     */
    public static synchronized MessageService getService() {
        if (sService == null) {
            sService = new MessageService();
        }
        return sService;
    }

    private FileSender fSender;

    private String myJid;

    private MessageSender mSender;

    /**
     * Runs all handler work on a background-priority HandlerThread, so database and network calls
     * stay off the caller's thread. The message and file senders are started here, and release
     * stops them again.
     */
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

    /**
     * Must run once a connection exists. It captures conn, which most sends in this class use, and
     * registers the packet and connection listeners on it.
     */
    public void initMessageListener() {
        conn = XmppConnectionManager.getInstance().getConnection();
        doInitListener();
    }

    /**
     * Enables delivery receipts in two forms. The first is posted to the handler, so it goes out
     * after the two SendMessageDelivery packets, which are sent directly on the caller's thread.
     * Both need conn, set by initMessageListener.
     */
    public void initEnableSys() {
        // 消息回执
        enableDeliverReceiptPacket();
        doEnableNewDeliverReceiptPacket();
    }

    /**
     * Queues MSG_USER_MARK_ALL_SENDING_TO_FAILED, so outgoing rows left in the sending state
     * become failed.
     */
    public void init() {
        markAllSendingMessageFailed();
    }

    private void enableDeliverReceiptPacket() {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_ENABLE_DELIVER;
        msg.sendToTarget();
    }

    /**
     * Sends the MessageDelivery packet. With no connection it only logs; a NotConnectedException
     * is logged and dropped.
     */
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

    /**
     * Sends SendMessageDelivery with arguments 0 and 1, with the same null and not-connected
     * handling as doEnableDeliverReceiptPacket.
     */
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

    /**
     * Acknowledges a received packet: sends a message addressed to the service domain that carries
     * a MessageDeliveryReceipt with the packet's id. Packets without an id are not acknowledged.
     */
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

    /**
     * After an error, disconnects a connection that still reports connected. The disconnect runs
     * on a separate thread, so the listener callback returns without waiting for it.
     */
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

    /**
     * Returns the cached MultiUserChat for a room, creating it on first use. The key is the room
     * id without app key followed by the connection's hash code, so room g1 on a connection with
     * hash 42 is stored as g142, and a new connection gets fresh objects. The room JID adds the
     * app key and the conference service name. A newer connection in XmppConnectionManager is only
     * logged; the cached conn is still used.
     */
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

    /**
     * Returns the Chat for an address, creating it on first use. Type 9 addresses are public
     * accounts at the pubacct subdomain and get no app key; others get the app key. The cache key
     * is the address alone, so the type given on the first call decides the JID used by later
     * calls.
     */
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

    /**
     * Clears the caches and resets sService before the null check, so a later getService builds a
     * new instance even when no connection was captured. It then removes both listeners and
     * disconnects on a separate thread. The handler thread and the senders are stopped separately,
     * by release.
     */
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

    /**
     * Builds myJid, which insertGroupConfig compares with invited members. Registers
     * allPacketListener for chat and groupchat messages only, plus this object as connection
     * listener. Nothing happens while conn is null.
     */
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

    /**
     * Announces availability with priority 8, then retries offline history pulls that failed
     * earlier and were cached by FailMessageManager. Retries pass pullAgain true: a successful or
     * complete pull removes the cached message, and a failed one is not cached again. Cached
     * messages without an offline count are left in place.
     */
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

    /**
     * Queues the room list refresh. The handler runs it on a thread of its own, so the network
     * query does not hold up other queued work.
     */
    public void initConferenceData() {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_GET_CONFERENCE_DATA;
        msg.sendToTarget();
    }

    /**
     * 获取群聊信息
     */
    private void doInitConferenceData() {
        // Every local group row is first flagged _quit = 1. Each room the server still lists is
        // then passed to MsgUtil.saveGroupsAndUpdate; a group absent from the list is not passed
        // on and keeps the flag. Nothing changes when the server returns no collection, and any
        // exception is only logged.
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
                    logger.d("群：" + g.getName());
                    MsgUtil.saveGroupsAndUpdate(jid, g.getName(), null, g);
                }
            }
        } catch (Exception e) {
            MyLogger.getLogger("doInitConferenceData").e("", e);
        }
    }

    /**
     * Sends a presence of the given subscription type to a JID; a lost connection is only logged.
     */
    protected void sendSubscribe(Presence.Type type, String to) {
        Presence p = new Presence(type);
        p.setTo(to);
        try {
            conn.sendPacket(p);
        } catch (SmackException.NotConnectedException e) {
            MyLogger.getLogger("all").e("", e);
        }
    }


    /**
     * Pulls the text of the msg_content element out of an XML push body, parses it as JSON and
     * stores its integer type under family_type in shared preferences. An empty or missing element
     * stores nothing, and any parse error is logged and dropped.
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
                JSONObject object = new JSONObject(msgContent);
                int type = object.getInt("type");
                RCSSharedPreferences.putInt("family_type", type);
            }

        } catch (Exception e) {
            MyLogger.getLogger("doFamilyMsg").e("", e);
        }
    }

    /**
     * Uses the same msg_content extraction as doFamilyMsg, but only checks that the content is
     * non-empty. It then raises the circle_notify_type counter by one, broadcasts a badge update
     * of type 2 with count 1, and asks the moments screen to refresh.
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

    /**
     * Stores a team push in the single conversation whose _type is 9, creating that conversation
     * on first use. The new conversation's id is taken from the second path segment of the
     * returned URI; for a path /x/17 that is 17.
     */
    public void doGroupTeamMsg(Message message) {
        int conv_id = 0;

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
                String idString = uri.getPathSegments().get(1);
                conv_id = Integer.parseInt(idString);
            }
            cursor.close();
        }

        // The body is XML: msg_content carries a JSON payload and create_time a time, but notify
        // types 1 to 3 below overwrite _time with the current time.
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
                // Address 1 is the team conversation's fixed address, so the push counts as read
                // when the user has that conversation open.
                boolean asRead = false;
                synchronized (mLock) {
                    if (mCurrentRecipient != null) {
                        asRead = mCurrentRecipient.equals("1");
                    }
                }
                JSONObject msgObj = new JSONObject(msgContent);

                // The JSON also describes the sender, who is saved as a contact before the message
                // is stored.
                doInsertSecretar(msgObj);

                // notify_type 1 is text, 2 an image, 3 a titled image card. JSONObject.getString
                // throws for a missing key; outside the inner try that lands in the outer catch,
                // and no row is inserted.
                int notify_type = Integer.parseInt(msgObj.getString("notify_type"));
                switch (notify_type) {
                    // send_recv 1 marks a received row, and status 5 is the value every received
                    // row in this class gets.
                    case 1:
                        values.put("_content", msgObj.getString("notify_summary"));
                        values.put("_packet_id", -1);
                        values.put("_content_type", 0);
                        values.put("_conversation_id", conv_id);
                        values.put("_read", asRead ? 0 : 1);
                        values.put("_send_recv", 1);
                        values.put("_address", "1");
                        values.put("_time", MsgUtil.getCurrentTime());
                        values.put("_status", 5);
                        break;
                    case 2:
                        // The thumbnail URL is derived from the original: original/real becomes
                        // middle and _middle goes before the extension, so .../original/real/a.jpg
                        // turns into .../middle/a_middle.jpg. A failure anywhere in the inner try
                        // silently keeps what was reached so far, starting from the unchanged URL
                        // and a scale of 1.7.
                        String middle_url = msgObj.getString("notify_imgs");
                        float scale = (float) 1.7;
                        try {
                            middle_url = msgObj.getString("notify_imgs").replace("original/real", "middle");
                            middle_url = middle_url.substring(0, middle_url.lastIndexOf(".")) + "_middle" + middle_url.substring(middle_url.lastIndexOf("."), middle_url.length());
                            if (msgObj.getString("imgs_measure") != null) {
                                String imgs_measure = msgObj.getString("imgs_measure");
                                if (!imgs_measure.equals("")) {
                                    // format: mimeType_height_width plus one trailing character
                                    String[] arrays = imgs_measure.substring(0, imgs_measure.length() - 1).split("_");
                                    // Scale is width over height. For imgs_measure jpg_400_300
                                    // followed by one character, the stripped text splits into
                                    // jpg, 400 and 300, and the scale is 300/400 = 0.75.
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
                        if (msgObj.getString("notify_summary") != null) {
                            values.put("_content", msgObj.getString("notify_summary"));
                        }

                        if (msgObj.getString("notify_imgs") != null) {//transferId
                            values.put("_trsfId", msgObj.getString("notify_imgs"));
                        }

                        if (msgObj.getString("notify_title") != null) {//title保存在backup1
                            values.put("_backup1", msgObj.getString("notify_title"));
                        }

                        // Same measure format as the image case; width and height are also kept as
                        // text in _backup2 and _backup3. A malformed value here throws into the
                        // outer catch, and nothing is stored.
                        String imgs_measure = msgObj.getString("imgs_measure");
                        if (!TextUtils.isEmpty(imgs_measure)) {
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
                // The row is inserted even for an unknown notify type. A notification is queued
                // only if receiving is on, the team conversation is not open and notifications are
                // not stopped.
                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                if (RCSApp.NOTIFY_RECEVICE && !asRead && !isStopMsgNotity) {
                    mWorkHandler.removeMessages(TOKEN_NOTIFY);
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("address", "1");
                    msg.what = TOKEN_NOTIFY;
                    msg.arg1 = 9;
                    // Image and card pushes are announced with content type 1, which
                    // showMessageNotifation replaces with the picture label.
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
     * Builds a team notification under id 103, the id the chat notifications also use, so it
     * replaces whichever of them is showing. Nothing is shown when there are no conversations or
     * no unread messages. The address codes 1 to 5 choose a fixed sender label; any other code
     * leaves it empty.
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
                    // Type 1 is replaced by the picture label; other text is cut to its first 100
                    // characters.
                    if (message.length() > 100) {
                        message = message.substring(0, 100);
                    }
                    break;
            }
            String addr = "";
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
            // With one conversation, the title carries the unread count and the text names the
            // sender. With several, the text gives the number of conversations and unread messages
            // instead.
            if (conversationNum == 1) {
                title = String.format(mContext.getString(R.string.notification_title_im_unread), String.valueOf(unread));
                contentText = addr + ":" + message;
            } else {
                title = mContext.getString(R.string.app_name);
                contentText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread), String.valueOf(conversationNum), String.valueOf(unread));
            }

            long[] vv = {0, 150, 100, 150};
            Notification.Builder builder = new Notification.Builder(mContext)
                    .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre)
                    .setContentTitle(title)
                    .setContentText(EmojiManager.addSmileyTipSpans(contentText))
                    .setTicker(RCSApp.NOTIFY_SHOW_DETAIL ? addr + ":" + EmojiManager.addSmileyTipSpans(message) : mContext.getString(R.string.a_new_msg_notify))//仅仅是状态栏消息
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon_small))
                    .setContentInfo(String.valueOf(unread))//显示在右下角
                    .setDefaults(Notification.DEFAULT_LIGHTS);

            // Sound and vibration follow the ring and vibrate settings. When quiet hours are
            // enabled, they are added only while checkDisturbing reports the current time outside
            // the window.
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

            // Tapping opens SplashActivity. notification_type 3 carries the address and title of
            // the single conversation; notification_type 2 carries nothing else. Request code 103
            // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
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

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(103, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);

            // Cancelling before notify makes the new notification replace the earlier one with id
            // 103 entirely.
            notificationManager.cancel(103);
            notificationManager.notify(103, builder.build());
        }

    }

    /**
     * Builds one ContentValues per history message of a one-to-one chat and hands them to
     * executeInsertOpertions as one batch. It skips messages without a profile extension, messages
     * with no resolvable conversation, already stored packet ids, and the user's own messages that
     * have no forward target.
     */
    private void doInsertRcsMessage(List<Message> msgList) {
        logger.e("开始批量插入单聊消息，doInsertRcsMessage");
        ArrayList<ContentValues> insertMessageOpts = new ArrayList<ContentValues>();
        for (Message message : msgList) {

            logger.e("单聊消息id：" + message.getPacketID());

            String from = message.getFrom().split("@")[0];

            int msgType = 1;
            int statusType = 5;
            // A From containing the user's uid is a copy of a message the user sent from another
            // device. It is stored as sent (send_recv 0, status 2) under the forward target's
            // address, after MsgUtil.getSynConversationId is called for that address.
            if (from.contains(ProfileDO.getInstance().getUid())) {
                if (TextUtils.isEmpty(MsgUtil.getForward(message))) {
                    continue;
                }
                msgType = 0;
                statusType = 2;
                from = StringUtils.removeAppKey(MsgUtil.getForward(message).split("@")[0]);
                MsgUtil.getSynConversationId(0, from, 0);
            }

            logger.e("ListenerService <onChatRecvMsg>" + from + ", " + message.getBody());

            MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x", "jabber:x:profile");
            if (profileInfo != null) {
                String name = profileInfo.getUsername();
                String url = profileInfo.getImageurl();
                logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", " + profileInfo.getImageurl());

                int id = MsgUtil.getConversationId(0, from, 0);

                if (id != -1) {//消息处理

                    if (!MsgUtil.isMessageAlreadyExist(message.getPacketID())) {
                        boolean asRead = false;
                        synchronized (mLock) {
                            asRead = from.equals(mCurrentRecipient);
                        }

                        ContentValues values = new ContentValues();
                        values.put("_content", "");
                        values.put("_packet_id", message.getPacketID());
                        values.put("_address", from);
                        values.put("_read", asRead ? 0 : 1);
                        values.put("_send_recv", msgType);
                        values.put("_status", statusType);
                        values.put("_time", MsgUtil.getTimeStamp(message));
                        values.put("_conversation_id", id);
                        values.put("_message_from_name", name);
                        values.put("_message_from_url", url);

                        //消息聚合扩展字段
                        MessageAggregationExtension messageAggregationExtension = (MessageAggregationExtension) message
                                .getExtension("x", "jabber:x:messageAggregation");
                        // Aggregated app messages carry an app icon, stored on the row, and an app
                        // key, stored on the recipient.
                        if (messageAggregationExtension != null) {
                            values.put("_message_logo", messageAggregationExtension.getAppIcon());
                            MsgUtil.updateRecipientInfoAppkey(from, messageAggregationExtension.getAppKey());
                        }


                        // The content checks run in a fixed order: file, red packet, custom
                        // expression, opened red packet, then text. The first match ends the
                        // checks for this message. A file's fileType decides its stored content
                        // type through insertFileMessage, and voice files also go through
                        // FeatherLetterManager.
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

                        // Plain text is stored only when FeatherLetterManager.insertLetterMsg
                        // returns true; otherwise the message adds no row.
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

        // The batch is attributed to the local part of the first message's sender.
        if (msgList.size() != 0) {
            executeInsertOpertions(msgList, msgList.get(0).getFrom().split("@")[0], insertMessageOpts);
        }

    }
 
    
    /**
     * Stores one fetched batch off the calling thread: method 1 is a one-to-one batch, 2 a room
     * batch, and any other value does nothing. The history callbacks start one of these on a new
     * thread for each list they receive.
     */
    private class MyMessageRunnable implements Runnable
    {
        public MyMessageRunnable(List<Message> list, int method)
        {
            msgList = list;
            type = method;
        }
        
        @Override
        public void run()
        {
            switch (type)
            {
                case 1:
                    doInsertRcsMessage(msgList);
                    break;
                case 2:
                    doInsertGroupMessage(msgList);
                    break;
                default:
                    break;
            }
        }
        
        private List<Message> msgList;
        
        private int type;
    }

	/**
	 * 事务处理批量插入-->单聊消息
	 */
	public void executeInsertOpertions(List<Message> msgList, String from, ArrayList<ContentValues> insertMessageOpts) {
		// Writes the whole batch with a single bulkInsert and swallows any failure. It then walks
		// the original messages to start downloads and queue notifications. The conversation id is
		// resolved once, for the given sender, and used for the whole batch.
		MyLogger.getLogger().e("==事务插入单聊消息开始，executeInsertOpertions" + from + ",总数：" + msgList.size());
		ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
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
				// Images (fileType 1) are downloaded after the row exists. Passing true to
				// onFileRcvMsg makes the finished download update that row instead of inserting
				// another.
				if (Integer.parseInt(ex.getValue("fileType")) == 1) {
					onFileRcvMsg(0, ex, null, from, message, true);
				}
			}
			// A notification needs a resolved conversation, receiving switched on both globally
			// and for this sender, and at least one conversation; a message without a profile
			// extension queues none.
			if (id != -1 && RCSApp.NOTIFY_RECEVICE && MsgUtil.isRecipientNotifyReceive(from, 0)) {
				int conversationNum = MsgUtil.getConversationNum();
				if (conversationNum != 0) {
					int unread = MsgUtil.getConversationUnreadNum();
					// 删除之前的通知消息，只发送最新一条
					mWorkHandler.removeMessages(TOKEN_NOTIFY);
					MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x",
							"jabber:x:profile");
					if (profileInfo != null) {
						// Each message may queue a notification, but removeMessages(TOKEN_NOTIFY) runs just
						// before. Within a batch only the last queued one survives.
						android.os.Message msg = mWorkHandler.obtainMessage();
						msg.what = TOKEN_NOTIFY;
						Bundle bundle = new Bundle();
						bundle.putInt("conversationNum", conversationNum);
						bundle.putInt("unread", unread);
						RedPacketExtension redPacketExtension =(RedPacketExtension) message.getExtension("x", "jabber:x:redpacketMessageExtention");
						UnPackRedPakcetExtension unRack =(UnPackRedPakcetExtension) message.getExtension("redpacket", "jabber:x:redpacketMessageExtention");
						PacketExtension expressionExtension=message.getExtension("x", "jabber:x:expressionExtention");
						// Notification text: a red packet gets a prefix label before its message,
						// an opened red packet its message, an expression the emoji parser's tip
						// for the body code, and anything else the body.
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

						// The file type is passed as content type, so for fileType 1, 2 and 6
						// showMessageNotifation replaces the text with the picture, voice or file
						// label.
						if (exFileMessage != null) {
							DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
							bundle.putInt("content_type", Integer.parseInt(ex.getValue("fileType")));
						} else {
							bundle.putInt("content_type", 0);
						}

						msg.arg1 = 0;// 标识是单聊
						msg.obj = bundle;
						mWorkHandler.sendMessageDelayed(msg, 500);
					}
				}
			}
		}
		// Conversation observers are notified once, after the whole batch.
		RCSApp.getInstance().getContentResolver().notifyChange(RcsContract.Conversation.CONTENT_URI, null);
		insertMessageOpts.clear();

	}

	/**
	 * Room counterpart of doInsertRcsMessage. From is room@service/resource, and the second
	 * space-separated token of the resource is the sender's name, so resource u1 Nick gives Nick.
	 * Messages with no resource part are skipped.
	 */
	private void doInsertGroupMessage(List<Message> msgList) {
		logger.d("开始批量插入群消息，doInsertGroupMessage" + msgList.get(0).getFrom());
		ArrayList<ContentValues> insertGroupMessageOpts = new ArrayList<ContentValues>();
		for (Message message : msgList) {
			String[] jid = message.getFrom().split("/");
			if (jid.length == 1) {
				continue;
			}
			String name = null;
			String url = null;
			String roomId = StringUtils.getIdFromAddress(jid[0], true);
			String fromJid = jid[1];
			String fromName = jid[1].split(" ")[1];
			int msgType = 1;
			int statusType = 5;

			MessageProfileInfo profileInfo = (MessageProfileInfo) message.getExtension("x",
					"jabber:x:profile");
			if (profileInfo != null) {
				name = profileInfo.getUsername();
				url = profileInfo.getImageurl();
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
				String fromFullJid = MsgUtil.getFromFullJID(message);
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
			values.put("_read", asRead ? 0 : 1);
			values.put("_send_recv", msgType);
			values.put("_status", statusType);
			values.put("_time", MsgUtil.getTimeStamp(message));
			values.put("_conversation_id", conversationId);
			values.put("_message_from_name", name);// 昵称
			values.put("_message_from_url", url);

			PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
			
			if (exFileMessage != null) {// 群聊的文件
				DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
				int content_type = Integer.parseInt(ex.getValue("fileType"));
				insertFileMessage(ex, content_type, values);
				
				if(content_type == 2){
					boolean result = FeatherLetterManager.getInstance(RCSApp.getInstance())
							.insertLetterMsg(message, values,conversationId,10);
					if(!result)return;
				}
				
			} else {				
				// 是否是群配置消息
				int insertGroupConfigResult = insertGroupConfig(roomId,message,fromName,conversationId,values);
				// insertGroupConfig returns 1 to store the event as a read system row of content
				// type 5, and 0 to skip the message once its side effects have run. -1 means an
				// ordinary message, which goes on to the remind, red packet, expression, opened
				// red packet and text checks.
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
			// Rows that reach here are collected; the remind, red packet and expression helpers
			// have already filled in their own fields.
			insertGroupMessageOpts.add(values);

		}		
		executeInsertGroupOpertions(msgList,insertGroupMessageOpts);
	}

	/**
	 * 事务处理批量插入-->群聊消息
	 */
	public void executeInsertGroupOpertions(List<Message> msgList, ArrayList<ContentValues> insertGroupMessageOpts) {
		// Bulk-inserts a room batch and swallows insert failures, like the one-to-one path. It
		// then starts image downloads and queues one notification for the batch.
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
		if(msgList.size()!=0){
		String[] jid = msgList.get(0).getFrom().split("/");
		if (jid.length == 1) {
			return;
		}
		// The room id, and the sender used for downloads and the notification, both come from the
		// first message of the batch.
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

		// One notification with fixed text is queued for the whole batch when any conversation has
		// unread messages; arg1 1 marks it as a room.
		int unread = MsgUtil.getConversationUnreadNum();
		int conversationNum = MsgUtil.getConversationNum();
		if (conversationNum != 0 && unread != 0) {
			// 删除之前的通知消息，只发送最新一条
			mWorkHandler.removeMessages(TOKEN_NOTIFY);
				android.os.Message msg = mWorkHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("contributionId", roomId);

				bundle.putString("address", fromJid.split("@")[0]);
				bundle.putInt("conversationNum", conversationNum);
				bundle.putInt("unread", unread);
				bundle.putString("message", "有新消息");
				msg.what = TOKEN_NOTIFY;
				msg.arg1 = 1;// 标识群聊
				msg.obj = bundle;
				mWorkHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * Fetches, from the history server, the count minus one messages that precede this packet,
	 * then stores them plus this message as one batch on a new thread. pullAgain marks a retry
	 * from doSendOnlinePacket: a retry clears the cached failure on success or when everything has
	 * already been fetched, and a first attempt caches the message when the fetch fails.
	 */
	private void getChatHisttoryMessage(final Message message, int count, final boolean pullAgain) {
		if (count > 1) {
			// History is keyed by the peer. For a copy of the user's own message sent from another
			// device, the peer is the forward target.
			String to = message.getFrom().split("@")[0];
			if (message.getFrom().contains(ProfileDO.getInstance().getUid())) {
				if (!TextUtils.isEmpty(MsgUtil.getForward(message))) {// 本人其他设备发出的消息
					to = MsgUtil.getForward(message).split("@")[0];// 取该消息的聊天对象
				}
			}
			HistoryMessageManager
					.getInstance()
					.getChatMessages(to, message.getPacketID(), count - 1, new HistoryMessageManager.HistoryMessageCallback() {
						@Override
						public void Success(List<Message> msgList) {
							MyLogger.getLogger().e("getChatHisttoryMessage getList listsize:" + msgList.size());
							msgList.add(message);// 最后添加消息
							new Thread(new MyMessageRunnable(msgList, 1)).start();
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

	/**
	 * Room version of getChatHisttoryMessage. The room id is the part of From before @ plus the
	 * conference service name, so g1@<conference service>/u1 gives g1.
	 */
	private void getGroupChatHisttoryMessage(final Message message, int count, final boolean pullAgain) {

		if (count > 1) {

			HistoryMessageManager.getInstance().getGroupChatMessages(
					message.getFrom()
							.split("@" + XmppConfig.getInstance().getXmppConferenceServiceName())[0],
					message.getPacketID(), count - 1, new HistoryMessageManager.HistoryMessageCallback() {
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
	 * Returns true when the XML body has a msgbiztype element whose text is TASKGROUP_NOTIFY_PUSH;
	 * a parse error is logged and gives false.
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
	 * Reads the text of the first msg_content element and stops there, then parses its
	 * confPartnersStatus array into ParticipantInfo objects. Errors are logged and keep the list
	 * as built so far, so the caller always gets a message object with a non-null participant
	 * list.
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
					// nodeName holds the latest start tag, so the first text event after
					// msg_content opens is taken as its content.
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

    /**
     * Handles a task push; task type 1 also triggers a mail refresh. If the user is viewing the
     * pushed task, the task is updated in place and a refresh is broadcast. Otherwise a task
     * notification is raised, the tab badge gets the number of tasks with unread messages, and a
     * TOKEN_NOTIFY with arg1 10 is queued.
     */
    private void doTaskFlowMessage(Message message) {
        logger.d("messageservice 中收到任务的消息在doTaskFlowMessage方法中处理--> " + message.getBody());
        String from = message.getFrom().split("@")[0];
        String content = message.getBody();

        TaskPushMessage pushMessage = new TaskPushMessage(content);
        if (pushMessage.getTaskType() == 1) {
            MailToTaskUtil.refreshMail();
        }

        // For the open task, vibration follows the vibrate setting and is skipped whenever the
        // current time falls in the configured quiet window. Content type 5 removes the task from
        // the local store; other types update it and add the message.
        if (mCurrentTaskId == pushMessage.getTaskID()) {
            if (MailSetting.isVibrate && !checkDisturbing()) {
                doVibrate();
            }
            if (pushMessage.getContentType() == 5) {
                DaoFactory.getTaskDaoInstance(mContext).deleteTask(mCurrentTaskId);
                Intent intent = new Intent();
                intent.setAction("refresh_task_chinamobile");
                Bundle b = new Bundle();
                b.putParcelable("pushmessage", pushMessage);
                intent.putExtras(b);
                mContext.sendBroadcast(intent);
            } else {
                DaoFactory.getTaskDaoInstance(mContext).updateTaskTable(pushMessage);
                DaoFactory.getTaskDaoInstance(mContext).insertTaskMessageTable(pushMessage);
                Intent intent = new Intent();
                intent.setAction("refresh_task_chinamobile");
                Bundle b = new Bundle();
                b.putParcelable("pushmessage", pushMessage);
                intent.putExtras(b);
                mContext.sendBroadcast(intent);
            }
        } else {
            TaskNotification.getInstance(mContext).onTaskReceiveMessage(
                    message.getBody());
            logger.d("notify MainTab Counter");
            Intent intent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
            intent.putExtra("type", 4);
            intent.putExtra("count",
                    DaoFactory.getTaskDaoInstance(mContext).getHasUnreadMsgTaskNum());
            mContext.sendBroadcast(intent);

            // The pending notification is removed even when task notifications are switched off,
            // so in that case none is shown, neither for this push nor for the one waiting before
            // it.
            mWorkHandler.removeMessages(TOKEN_NOTIFY);
            if (RCSApp.NOTIFY_TASK_RECEIVE) {
                Bundle bundle = new Bundle();
                bundle.putString("address", from);
                bundle.putString("message", message.getBody());
                bundle.putParcelable("pushmessage", pushMessage);
                android.os.Message msg = mWorkHandler.obtainMessage();
                msg.what = TOKEN_NOTIFY;
                msg.arg1 = 10;
                msg.obj = bundle;
                mWorkHandler.sendMessageDelayed(msg, 500L);
            }

        }

    }

    /**
     * Decides whether a pubacct message stops at the listener. The result starts as true and turns
     * false only when a pa_uuid element holds a value that ThirdMessageUtil.isOfficeMsgByPa_uuid
     * accepts; a parse error keeps true. The do-while(false) runs its body exactly once.
     */
    private boolean isPublicAccountMessage(Message msg) {

        final String pa_uuid_tag = "pa_uuid";

        boolean is_public_account = true;
        do {
            try {
                String body = msg.getBody().toString();
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                ByteArrayInputStream bais = new ByteArrayInputStream(body.getBytes("UTF-8"));
                parser.setInput(bais, "UTF-8");
                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String nodeName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // 获取到pa_uuid这个说明是公众账号的信息
                            if (pa_uuid_tag.equals(nodeName)) {
                                String pa_uuid_node_value = parser.nextText();
                                if (!TextUtils.isEmpty(pa_uuid_node_value)
                                        && ThirdMessageUtil.isOfficeMsgByPa_uuid(pa_uuid_node_value)) {
                                    is_public_account = false;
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

        } while (false);

        return is_public_account;
    }

    /**
     * Marks a room message as a mention when any listed username contains the user's uid: it is
     * stored unread with content type 12, and the conversation's remind flag is set. Returns the
     * body, or null when the user is not named.
     */
    private String insertRemindInfo(Message xmppMsg, int conversationId, ContentValues values) {
        MessageRemindInfo remindInfo = (MessageRemindInfo) xmppMsg.getExtension("remind",
                "urn:xmpp:remind");
        if (remindInfo != null) {
            List<String> usernames = remindInfo.getUsernames();
            if (usernames != null && usernames.size() > 0) {
                for (int i = 0; i < usernames.size(); i++) {
                    if (usernames.get(i).contains(ProfileDO.getInstance().getUid())) {
                        values.put("_content", xmppMsg.getBody());
                        values.put("_content_type", 12);
                        values.put("_read", 1);
                        MsgUtil.setConversationRemind(conversationId, true);
                        return xmppMsg.getBody();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores a red packet as content type 13: a prefixed label as content, the packet message in
     * _backup1 and its id in _backup3. Returns that content, or null when the extension is absent.
     */
    private String insertRedPacketInfo(Message xmppMsg, ContentValues values) {
        RedPacketExtension redPacketExtension = (RedPacketExtension) xmppMsg
                .getExtension("x", "jabber:x:redpacketMessageExtention");
        if (redPacketExtension != null) {
            String content = "[小移红包]" + redPacketExtension.getRedpacketMsg();
            values.put("_backup1", redPacketExtension.getRedpacketMsg());
            values.put("_backup3", redPacketExtension.getRedpacketID());
            values.put("_content", content);
            values.put("_content_type", 13);
            return content;
        }
        return null;
    }

    /**
     * Stores a custom expression as content type 14: the content is the emoji parser's tip text
     * for the code, and the code itself goes to _backup1. Returns the tip, which is null for a
     * code the map lacks.
     */
    private String insertExpressionInfo(Message xmppMsg, ContentValues values) {
        PacketExtension packetExtension = xmppMsg.getExtension("x", "jabber:x:expressionExtention");
        if (packetExtension != null) {
            DefaultPacketExtension ee = (DefaultPacketExtension) packetExtension;
            String code = ee.getValue("code");
            String expression = MiguEmojiParser.getInstance(RCSApp.getInstance()).mSmileyTipRes.get(code);
            values.put("_content_type", 14);
            values.put("_content", expression);
            values.put("_backup1", ee.getValue("code"));
            return expression;
        }

        return null;
    }

    /**
     * Stores an opened red packet as a read system row of content type 5, with the packet message
     * as content.
     */
    private String insertUpRedPacketInfo(Message xmppMsg, ContentValues values) {
        UnPackRedPakcetExtension unRedPakcetExtension = (UnPackRedPakcetExtension) xmppMsg
                .getExtension("redpacket", "jabber:x:redpacketMessageExtention");
        if (unRedPakcetExtension != null) {
            values.put("_content", unRedPakcetExtension.getRedpacketMsg());
            values.put("_read", 0);
            values.put("_content_type", 5);
            return unRedPakcetExtension.getRedpacketMsg();
        }
        return null;
    }

    /**
     * @param contributionid
     * @param xmppMsg
     * @param fromName
     * @param conversationId
     * @param values
     * @return 1 設為已讀; 0 為不設為已讀 -1 非系統行為而是用戶行為
     */
    private int insertGroupConfig(String contributionid, Message xmppMsg, String fromName, int conversationId, ContentValues values) {
        // Checks room events in a fixed order and fills _content with text for the first one that
        // matches. A member-update extension saves the group with its member list and returns 1.
        // Otherwise the group is first ensured to exist without details, then the join, owner
        // transfer, picture change, member removal, invitation and rename checks follow. Returns
        // -1 when none applies.
        PacketExtension extension = xmppMsg.getExtension("x", "jabber:x:MemberUpdatedMessageExtention");
        if (extension != null) {
            DefaultPacketExtension ex = (DefaultPacketExtension) extension;
            ex.getValue("groupId");
            String groupName = ex.getValue("groupName");
            // members is a semicolon-separated list, so a;b gives two entries.
            String[] memberLists = ex.getValue("members").split(";");
            ArrayList<String> memberList = new ArrayList<String>();
            Collections.addAll(memberList, memberLists);
            String content = xmppMsg.getBody();
            values.put("_content", content);
            try {
                MsgUtil.saveGroupsIfNotExist(contributionid, groupName,
                        memberList);
            } catch (XMPPException e) {
                e.printStackTrace();
            }
            return 1;
        } else {
            try {
                MsgUtil.saveGroupsIfNotExist(contributionid, null, null);
            } catch (XMPPException e1) {
                e1.printStackTrace();
            }
        }
        // A join notice names the sender: fromName followed by the joined text.
        extension = xmppMsg.getExtension("x", "http://jabber.org/protocol/muc#joinroom");
        if (extension != null) {
            String content = fromName + "加入群聊";
            values.put("_content", content);
            return 1;
        }
        MessageSystemInfo messageSystemInfo = (MessageSystemInfo) xmppMsg.getExtension("x",
                "jabber:x:systemMessageExtention");
        // An owner transfer updates the chairman and a picture change updates the group picture;
        // other system types fall through to the next checks.
        if (messageSystemInfo != null) {
            String content = messageSystemInfo.getContent();
            if (messageSystemInfo.getType().equals("RoomOwnerTransfer")) {
                MsgUtil.updateChairMan(contributionid, messageSystemInfo.getNewOwner());
                values.put("_content", content);
                return 1;
            } else if (messageSystemInfo.getType().equals("RoomPictureModify")) {
                MsgUtil.updateGroupPic(contributionid, messageSystemInfo.getPicture());
                values.put("_content", content);
                return 1;
            }
        }
        MUCUser mucUser = (MUCUser) xmppMsg.getExtension("x", "http://jabber.org/protocol/muc#user");
        if (mucUser != null && mucUser.getItem() != null) {
            String content = null;
            MUCUser.Item item = mucUser.getItem();
            // Affiliation none means someone left. When the item's JID contains its actor, the
            // member left on their own: members are refreshed and 0 is returned, so callers store
            // no row. Otherwise it was a removal: if the removed JID contains the user's uid, a
            // kick broadcast is sent and the group is flagged as left; otherwise the members are
            // refreshed.
            if (item.getAffiliation().equals("none")) {
                if (item.getJid().contains(item.getActor())) {
                    // An actor written as uid name is shown by its name, so u1 Nick gives Nick; a
                    // single token is shown as it is.
                    String[] temp = item.getActor().split(" ");
                    if (temp.length > 1) {
                        logger.e("退群者：" + temp[1]);
                        content = temp[1] + "退出群聊";
                    } else {
                        content = temp[0] + "退出群聊";
                    }

                    onUpdateMemberInGroup(null, conversationId, contributionid);
                    values.put("_content", content);
                    return 0;
                } else {
                    if (item.getJid().contains(ProfileDO.getInstance().getUid())) {
                        content = "你被移出群聊";
                        Intent intent = new Intent();
                        intent.setAction("kick_member_chinamobile");
                        intent.putExtra("conversationId", conversationId);
                        mContext.sendBroadcast(intent);
                        onQuitInGroup(contributionid);
                    } else {
                        content = nickOf(item.getNick()) + "被" + nickOf(item.getActor()) + "移出群聊";
                        onUpdateMemberInGroup(null, conversationId, contributionid);
                    }
                    values.put("_content", content);
                    return 1;
                }
            } else if (mucUser.getItem().getAffiliation().equals("member")) {
                String[] temp = mucUser.getItem().getJid().split("/", -1);
                String member = temp.length > 1 ? temp[1] : temp[0];
                if (myJid.contains(member.split(" ", -1)[0])) {
                    member = "你";
                    Intent intent = new Intent();
                    intent.setAction("invite_member_chinamobile");
                    intent.putExtra("conversationId", conversationId);
                    mContext.sendBroadcast(intent);
                    onAddInGroup(contributionid);
                } else if (member.contains(" ")) {
                    member = member.split(" ")[1];
                }
                content = fromName + "邀请" + member + "加入群聊";
                onUpdateMemberInGroup(null, conversationId, contributionid);
                values.put("_content", content);
                return 1;
            }
        }
        // A rename updates the stored subject, broadcasts it, and records it in the conversation
        // list's group name map.
        GroupChatSetName groupNameExtention = (GroupChatSetName) xmppMsg.getExtension("x", "set-natural-name");
        if (groupNameExtention != null) {
            renameGroup(xmppMsg, contributionid, null, conversationId, groupNameExtention);
            String groupName = groupNameExtention.getGroupName();
            String content = fromName + "修改群名称为:" + groupName;
            values.put("_content", content);
            return 1;
        }
        return -1;
    }

    /**
     * Queues a coalesced notification for a newly stored message. Nothing happens when receiving
     * is switched off, the message was stored as read, or there is no conversation. chatType goes
     * to arg1: 0 for one-to-one, 1 for rooms.
     */
    private void sendMessageToNotification(String content, String address, String name,
            int contentType, int chatType, boolean isRead) {

        //在未读消息的情况下才处理
        if (!RCSApp.NOTIFY_RECEVICE || isRead) {
            return;
        }

        int conversationNum = MsgUtil.getConversationNum();
        if (conversationNum == 0) {
            return;
        }

        int unread;
        unread = MsgUtil.getConversationUnreadNum();
        mWorkHandler.removeMessages(TOKEN_NOTIFY);
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = TOKEN_NOTIFY;

        Bundle bundle = new Bundle();
        bundle.putInt("conversationNum", conversationNum);
        bundle.putInt("unread", unread);
        bundle.putString("message", content);
        bundle.putString("address", address);
        bundle.putInt("content_type", contentType);
        bundle.putString("name", name);
        msg.arg1 = chatType;
        msg.obj = bundle;
        mWorkHandler.sendMessageDelayed(msg, 500L);
    }

    /**
     * Stores one live room message on the handler thread. It follows the same sender, self-copy,
     * duplicate and content rules as doInsertGroupMessage, but inserts each message on its own and
     * queues notifications for mentions, red packets, expressions and text.
     */
    private void onMucRecvMsg(Message xmppMsg) {
        logger.d("接收群聊信息 onMucRecvMsg:From:" + xmppMsg.getFrom());
        String[] froms = xmppMsg.getFrom().split("/");
        if (froms.length < 2) {
            return;
        }

        String fromName = null;
        String fromUrl = null;
        String contributionid = StringUtils.getIdFromAddress(froms[0], true);
        String from = froms[1];
        String fromUsername = nickOf(froms[1]);
        int send_recv = 1;
        int status = 5;

        MessageProfileInfo profileInfo = (MessageProfileInfo) xmppMsg.getExtension("x",
                "jabber:x:profile");

        if (profileInfo != null) {
            fromName = profileInfo.getUsername();
            fromUrl = profileInfo.getImageurl();
            if (!TextUtils.isEmpty(fromUsername)) {
                fromName = fromUsername;
            }

            logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", "
                    + profileInfo.getImageurl());
        } else {
            logger.d("群聊中获取个人信息profileInfo为空");
        }

        MessageSystemInfo info = (MessageSystemInfo) xmppMsg.getExtension("x",
                "jabber:x:systemMessageExtention");
        // The user's own messages are kept only when sent from PC, as sent rows, or when they
        // carry a system extension.
        if (froms[1].contains(ProfileDO.getInstance().getUid())) {
            String fromFullJid = MsgUtil.getFromFullJID(xmppMsg);
            if (!TextUtils.isEmpty(fromFullJid) && fromFullJid.contains("PC")) {
                send_recv = 0;
                status = 2;
            } else {
                if (info == null)
                    return;
            }
        }

        // 获取会话类型，是否存在，并获取 id
        int conversationId = MsgUtil.getConversationId(1, contributionid, 1);
        // A room without a conversation, or a packet id that is already stored, ends here without
        // a row.
        if (conversationId == -1) {
            return;
        }

        //节省资源，提前判断是否存在，再插入数据库
        if (MsgUtil.isMessageAlreadyExist(xmppMsg.getPacketID())) {
            return;
        }

        boolean isRead = false;
        synchronized (mLock) {
            if (contributionid.equals(mCurrentRecipient)
                    || froms[1].contains(ProfileDO.getInstance().getUid())) {
                isRead = true;
            }
        }

        ContentValues values = new ContentValues();
        values.put("_content", "");
        values.put("_packet_id", xmppMsg.getPacketID());
        values.put("_address", from);
        values.put("_read", isRead ? 0 : 1);
        values.put("_send_recv", send_recv);
        values.put("_status", status);
        values.put("_time", MsgUtil.getTimeStamp(xmppMsg));
        values.put("_conversation_id", conversationId);
        values.put("_message_from_name", fromName);
        values.put("_message_from_url", fromUrl);

        String content = null;

        // 文件
        PacketExtension exFileMessage = xmppMsg.getExtension("x", "jabber:x:fileMessageExtention");

        /*
         * 这个地方分别显示多种类型的消息 1.文本 直接存储在数据库中 2。视频 图片和语音
         */
        if (exFileMessage != null) {

            // Room files are stored here without a download or a notification.
            DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
            int content_type = Integer.parseInt(ex.getValue("fileType"));
            insertFileMessage(ex, content_type, values);
            if (content_type == 2) {
                FeatherLetterManager.getInstance(RCSApp.getInstance())
                        .insertLetterMsg(xmppMsg, values, conversationId, 10);
            }
            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
        } else {
            int insertGroupConfigResult = insertGroupConfig(contributionid, xmppMsg, fromUsername,
                    conversationId, values);
            // A result of 1 stores the event as a read system row; 0 stores nothing.
            if (insertGroupConfigResult >= 0) {
                if (insertGroupConfigResult == 1) {
                    values.put("_read", 0);
                    values.put("_content_type", 5);
                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                }
            } else {
                // 插入remind类型
                content = insertRemindInfo(xmppMsg, conversationId, values);
                if (content != null) {
                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                    sendMessageToNotification(content, from, fromUsername,
                            12, 1, isRead);
                } else {
                    // 插入redpacket类型
                    content = insertRedPacketInfo(xmppMsg, values);
                    if (content != null) {
                        mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                        sendMessageToNotification(content, from, fromUsername,
                                13, 1, isRead);
                    } else {
                        // 插入expression类型
                        content = insertExpressionInfo(xmppMsg, values);
                        if (content != null) {
                            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                            sendMessageToNotification(content, from, fromUsername,
                                    14, 1, isRead);
                        } else {

                            // 上行抢红包
                            content = insertUpRedPacketInfo(xmppMsg, values);
                            if (content != null) {
                                mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                            } else {
                                values.put("_content_type", 0);
                                // 存储telephony的扩展报文及写信数据于message表单
                                boolean isMessageModify = FeatherLetterManager
                                        .getInstance(RCSApp.getInstance()).insertLetterMsg(xmppMsg,
                                                values, conversationId,
                                                11);
                                if (isMessageModify) {
                                    values.put("_content",
                                            xmppMsg.getBody());
                                    mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
                                    // Plain text is announced with the room id as address, while
                                    // mentions, red packets and expressions pass the sender
                                    // resource. With arg1 1, showMessageNotifation uses that
                                    // address for its silence check and its subject lookup.
                                    sendMessageToNotification(xmppMsg.getBody(), contributionid,
                                            fromName, 0, 1, isRead);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Display name from a resource written as uid name: the second space-separated token, or the
     * whole string when there is no space. So u1 Nick gives Nick and u1 gives u1.
     */
    private static String nickOf(String resource) {
        String[] parts = resource.split(" ", -1);
        return parts.length > 1 ? parts[1] : parts[0];
    }

    /**
     * Applies a room rename locally: the subject column, a rename broadcast with room id, name and
     * conversation id, and ConversationListActivity's static name map, which is created if it is
     * still null. Synchronized on the service.
     */
    private synchronized void renameGroup(Message xmppMsg, String contributionid, String from,
            int conversationId, GroupChatSetName groupNameExtention) {
        String groupName = groupNameExtention.getGroupName();
        onUpdateSubjectInGroup(groupName, conversationId, contributionid);
        Intent intent = new Intent();
        intent.setAction("rename_subject_chinamobile");
        intent.putExtra("contributionid", contributionid);
        intent.putExtra("GroupName", groupName);
        intent.putExtra("conversationId", conversationId);
        mContext.sendBroadcast(intent);
        if (ConversationListActivity.mGroupMap == null) {
            ConversationListActivity.mGroupMap = new HashMap<String, String>();
        }
        ConversationListActivity.mGroupMap.put(contributionid, groupName);
    }

    /**
     * Queues an image download on the handler thread. The activity travels as obj and the listener
     * as a Serializable in the data Bundle.
     */
    public void doImageDownload(Activity activity, String address, String url, String filePath,
            ImageBrowserActivity.MyFetchFileListener fileTransferListener) {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = IMAGE_DOWNLOAD;
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putString("url", url);
        bundle.putString("filePath", filePath);
        bundle.putSerializable("file_listener", fileTransferListener);
        msg.setData(bundle);
        msg.obj = activity;
        msg.sendToTarget();
    }

    /**
     * Queues a download for an existing message row. id is that row's id, which
     * MyFileDownLoadAsyncTask uses as its map key and to update the row when done.
     */
    public void doFileDownload(int id, String url, String filePath, final FileTransferListener fileTransferListener) {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = FILE_DOWNLOAD;
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("url", url);
        bundle.putString("filePath", filePath);
        msg.setData(bundle);
        msg.obj = fileTransferListener;
        msg.sendToTarget();
    }

    /**
     * Starts a background download for a received file. Voice files (fileType 2) fetch
     * original_link directly. Any other type fetches middle_link and keeps the original link with
     * /original/ rewritten to /original/real/, so .../original/a.jpg becomes
     * .../original/real/a.jpg. Both conversation types start the same task; any other type starts
     * nothing.
     */
    private void onFileRcvMsg(int conversationType, DefaultPacketExtension ex, String roomId, String contact, Message message, boolean unRead) {
        if (conversationType == 0) {
            String middleDownloadUrl = ex.getValue("middle_link");
            String realDownloadUrl = ex.getValue("original_link").replace("/original/", "/original/real/");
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

    /**
     * Inserts the row for a finished download whose message was not stored before. isSyn marks the
     * user's own copy, which is stored as sent and read. An unread row queues a notification for
     * its conversation.
     */
    private void onFileRecvDone(boolean isGroup, String packetId, String contribution_id, String address,
            String contact, String content, long time, int content_type, String trsfId, String name, String url,
            boolean isSyn) {
        logger.d("FileRecvDone<onFileRecvDone>" + " address:" + address + ",content:" + content + ",time:" + time
                + ",content_type:" + content_type);
        int id;
        if (isGroup) {
            id = MsgUtil.getConversationId(1, address, 1);
        } else {
            id = MsgUtil.getConversationId(0, address, 0);
        }
        // Nothing is stored when the conversation cannot be resolved.
        if (id != -1) {
            boolean asRead;
            synchronized (mLock) {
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
            values.put("_read", asRead ? 0 : 1);
            values.put("_send_recv", isSyn ? 0 : 1);

            // Room rows store the sender as address; one-to-one rows store the peer.
            if (contribution_id == null)
                values.put("_address", address);
            else
                values.put("_address", contact);

            values.put("_status", isSyn ? 2 : 5);
            values.put("_time", time);
            values.put("_message_from_name", name);
            values.put("_message_from_url", url);
            if (trsfId != null) {
                values.put("_trsfId", trsfId);
            }
            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

            // Only unread rows queue a notification. Rooms send the room id as contributionId and
            // the sender as address, with arg1 1.
            if (!asRead) {
                int conversationNum = MsgUtil.getConversationNum();
                if (conversationNum != 0) {
                    int unread = MsgUtil.getConversationUnreadNum();
                    mWorkHandler.removeMessages(TOKEN_NOTIFY);
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    msg.what = TOKEN_NOTIFY;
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
     * Variant used when the row already exists. Only packetId and content are used: every row with
     * that packet id gets the downloaded path as its _content.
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
     * Fills file fields by fileType, and always returns true. An image (1) gets content type 1;
     * scale is height over width, stored as text, so height 400 and width 300 give 1.3333334, and
     * 1 when there is no height. The middle link becomes the thumbnail and the original the
     * trsfId. Voice (2) stores its duration in _scale, 4 becomes content type 15, 6 stores
     * name;length as content, and other types leave values unchanged.
     */
    private boolean insertFileMessage(DefaultPacketExtension ex, int content_type, ContentValues values) {
        switch (content_type) {
            case 1:
                float scale = 1;
                if (ex.getValue("height") != null) {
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
                values.put("_scale", duration);
                values.put("_thumb_url", ex.getValue("original_link"));
                values.put("_trsfId", ex.getValue("fileName"));
                break;

            case 4:
                values.put("_thumb_url", ex.getValue("middle_link"));
                values.put("_trsfId", ex.getValue("original_link"));
                values.put("_content_type", 15);
                break;
            case 6:
                values.put("_content", ex.getValue("fileName") + ";" + ex.getValue("fileLength"));
                values.put("_trsfId", ex.getValue("original_link"));
                values.put("_content_type", 6);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores one live one-to-one message on the handler thread. A message without From goes to
     * FeatherLetterManager with no conversation. The rest follow doInsertRcsMessage's rules,
     * except that no profile extension is required and notifications are queued per message for
     * red packets, expressions and text.
     */
    private void onChatRecvMsg(Message message) {
        if (message.getFrom() == null) {
            ContentValues values = new ContentValues();
            FeatherLetterManager.getInstance(RCSApp.getInstance()).insertLetterMsg(message, values,
                    -1, -1);
        } else {
            String from = message.getFrom().split("@")[0];
            String username = null, exact_www_url = null;
            int send_recv_status = 1;
            int msg_status = 5;

            // Own copies sent from another device are stored as sent rows under the forward
            // target; own messages without a forward target are dropped.
            if (from.contains(ProfileDO.getInstance().getUid())) {
                if (TextUtils.isEmpty(MsgUtil.getForward(message))) {
                    return;
                }

                send_recv_status = 0;
                from = StringUtils.removeAppKey(MsgUtil.getForward(message).split("@")[0]);
                msg_status = 2;
                MsgUtil.getSynConversationId(0, from, 0);
            }
            logger.i("ListenerService <onChatRecvMsg>" + from + ", " + message.getBody());
            // A row is stored only when the conversation resolves and the packet id is new.
            int id = MsgUtil.getConversationId(0, from, 0);
            if (id != -1) {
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
                    values.put("_content", "");
                    values.put("_packet_id", message.getPacketID());
                    values.put("_address", from);
                    values.put("_read", markAsread ? 0 : 1);
                    values.put("_send_recv", send_recv_status);
                    values.put("_status", msg_status);
                    values.put("_time", MsgUtil.getTimeStamp(message));
                    values.put("_conversation_id", id);
                    values.put("_message_from_name", username);
                    values.put("_message_from_url", exact_www_url);

                    MessageAggregationExtension messageAggregationExtension = (MessageAggregationExtension) message
                            .getExtension("x", "jabber:x:messageAggregation");
                    if (messageAggregationExtension != null) {
                        values.put("_message_logo", messageAggregationExtension.getAppIcon());
                        MsgUtil.updateRecipientInfoAppkey(from, messageAggregationExtension.getAppKey());
                    }

                    // File messages are stored without a notification. Other kinds go through the
                    // red packet, expression, opened red packet and text checks in that order, and
                    // each except the opened red packet notifies with its own content type.
                    PacketExtension exFileMessage = message.getExtension("x", "jabber:x:fileMessageExtention");
                    if (exFileMessage != null) {
                        DefaultPacketExtension ex = (DefaultPacketExtension) exFileMessage;
                        int content_type = Integer.parseInt(ex.getValue("fileType"));
                        insertFileMessage(ex, content_type, values);
                        // 语音类消息
                        if (content_type == 2) {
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
     * Loads a room's members into mMembersMap. Column 1 of the conversation row is used as the
     * recipient row id, that recipient's address as the contribution id, and the group's _members
     * is split on semicolons. Each cursor is closed on its own path.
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
     * Builds the one-to-one notification under id 103. Picture, voice, file and video types show a
     * fixed label; other text is cut to 100 characters. The sender is shown as the contact name,
     * else the given name, else the address, and the message text only when details are allowed
     * both globally and for this sender.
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
        long[] vv = { 0, 150, 100, 150 };
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre).setContentTitle(title)
                .setContentText(EmojiManager.addSmileyTipSpans(contentText))
                .setTicker(RCSApp.NOTIFY_SHOW_DETAIL && MsgUtil.isRecipientNotifyDetailReceive(mAddress, 0) ? addr
                        + ":" + EmojiManager.addSmileyTipSpans(message) : mContext.getString(R.string.a_new_msg_notify))
                .setAutoCancel(true)
                .setLargeIcon(
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.app_icon_small)).setContentInfo(String.valueOf(unread))
                .setDefaults(Notification.DEFAULT_LIGHTS);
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
        notificationManager.cancel(103);
        notificationManager.notify(103, builder.build());
    }

    /**
     * Notification for a letter message: it shows the letter label instead of the message, uses
     * the default sound with no vibration, and is otherwise built like showChatNotification.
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
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.public_icon_tabbar_msg_pre).setContentTitle(title)
                .setContentText(EmojiManager.addSmileyTipSpans(contentText))
                .setTicker(RCSApp.NOTIFY_SHOW_DETAIL && MsgUtil.isRecipientNotifyDetailReceive(mAddress, 0) ? addr
                        + ":" + EmojiManager.addSmileyTipSpans(string) : mContext.getString(R.string.a_new_msg_notify))
                .setAutoCancel(true)
                .setLargeIcon(
                        BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.app_icon_small)).setContentInfo(String.valueOf(unread))
                .setDefaults(Notification.DEFAULT_LIGHTS);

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
        notificationManager.cancel(103);
        notificationManager.notify(103, builder.build());
    }

    /**
     * Counts news pushes in info_push_num and broadcasts a badge of type 3, then reads newsId,
     * title and isLock from the msg_content JSON; newsType and type must be present too. It uses
     * id 105, so it replaces only earlier news notifications. The later setContentTitle call wins,
     * so the title is the fixed label and the news title becomes the text. With a count of 1, the
     * tap carries the article's URL, title, id and notification_type 8; with more, only
     * notification_type 9.
     */
    private void showZiXunPushNotification(String content) {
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

                long[] vv = {0, 150, 100, 150};
                Notification.Builder b = new Notification.Builder(mContext)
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
                        b.setDefaults(getDefaultFlag());
                    }
                } else {
                    if (MailSetting.isVibrate) {
                        b.setVibrate(vv);
                    }
                    b.setDefaults(getDefaultFlag());
                }
                String newsUrl = "http://news.example/news/?/m/article/" + newsId + "?native=1";

                NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                Intent intent1 = new Intent(mContext, SplashActivity.class);
                intent1.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                Bundle bundle = new Bundle();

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
                nm.cancel(105);
                nm.notify(105, b.build());

                RCSSharedPreferences.putInt("info_push_num", num);
            }
        } catch (Exception e) {
            MyLogger.getLogger("MessageService").e("showZiXunPushNotification", e);
        }

    }

    /**
     * DEFAULT_SOUND when the ring setting is on, otherwise 0; callers pass the result to
     * setDefaults.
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
     * True when the current HH:mm falls inside the quiet window. All three times parse onto the
     * same day, so only the clock matters. When end is before start the window wraps midnight: for
     * 22:00 to 07:00, both 23:30 and 06:00 are inside and 12:00 is outside. Otherwise the time
     * must lie strictly between start and end. Both boundaries count as outside, equal start and
     * end give false, and a parse failure leaves true.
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
            // Silent groups get no notification except for mentions (type 12), and a null message
            // shows nothing.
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
                if (message.length() > 100) {
                    message = message.substring(0, 100);
                }
        }
        // The ticker names the sender when the account is a known contact, and otherwise shows the
        // group label.
        ContactInfo sender = ContactsUtil.getInstance(mContext).getContactByImacct(from);

        Cursor c = RCSApp.getInstance().getContentResolver().query(RcsContract.Group.CONTENT_URI,
                new String[]{"_subject"}, "_contribution_id = ?", new String[]{String.valueOf(cid)}, null);

        // The group label is the stored subject plus a colon, or a fixed generic label when the
        // group row is missing.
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
            member = sender.name;
        }
        // For one group with unread messages, its label and the message are shown. For several
        // groups, the label is blanked and counts are shown instead.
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
        Notification.Builder b = new Notification.Builder(mContext)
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
        // For a single group, the tap carries its conversation id and subject. The conversation
        // comes from the cache, or is loaded from the provider and cached. When the conversation
        // id cannot be resolved, nothing is shown.
        if (venderNum == 1) {
            int conv_id = MsgUtil.getConversationId(1, cid, 1);
            if (conv_id == -1) {
                logger.e("MS showGroupNotification ,conversationId==-1");
                return;
            } else {
                Conversation conv = MsgUtil.getConversationById(conv_id);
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
        nm.cancel(103);
        nm.notify(103, b.build());

    }

    // 显示群邮件消息通知
    private void showGroupLetterNotification(String cid, String from, String message, int mediaType, int venderNum, int msgNum)
            throws OutOfMemoryError {
        // Group version of showLetterNotification: it shows the letter label when details are
        // allowed, opens MainTabActivity instead of SplashActivity, and uses the default sound
        // with no vibration.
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

        Notification.Builder b = new Notification.Builder(mContext)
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

    /**
     * Two short pulses; -1 means the pattern does not repeat.
     */
    private void doVibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {50, 100, 50, 100};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Marks the sender as reconnecting; reconnectionSuccessful clears the mark.
     */
    @Override
    public void reconnectingIn(int seconds) {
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
        sendLoginStateBroadcast(2);
    }

    @Override
    public void connectionClosed() {
        logger.w("connectionClosed normal ,or reconnect aborted");
        sendLoginStateBroadcast(0);
    }

    /**
     * An error close disconnects the connection. An error whose message is exactly stream:error
     * (conflict) means another session took the account: the deactivated-logout dialog is allowed
     * and user_conflict is broadcast. Any other error broadcasts login state 0.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        logger.e("connectionClosedOnError" + e.toString());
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

    /**
     * Re-enables delivery receipts, clears the reconnecting mark, and only then resends the
     * messages that got no response before the connection dropped.
     */
    @Override
    public void reconnectionSuccessful() {
        logger.d("03,reconnectionSuccessful");
        try {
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

    /**
     * Refreshes a room's members from the server and saves them: cached by conversation id unless
     * the id is -1, and stored joined with semicolons, so a and b become a;b. The muc argument is
     * not used; the room object comes from getMuc. A failed query leaves both stores untouched.
     */
    public void onUpdateMemberInGroup(MultiUserChat muc, int conversationId, String contributionId) {
        ArrayList<String> members = null;
        try {
            members = MsgUtil.getMemberListWithOwnerfromServer(getMuc(contributionId));
        } catch (XMPPException e1) {
            e1.printStackTrace();
        }
        if (members != null) {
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

    /**
     * Writes the new subject to the group row with that contribution id; the conversation id is
     * not used.
     */
    private void onUpdateSubjectInGroup(String sub, int conversationId, String contributionID) {
        ContentValues cv = new ContentValues();
        cv.put("_subject", sub);
        mContext.getContentResolver().update
                (RcsContract.Group.CONTENT_URI, cv, "_contribution_id = ?", new String[]{String.valueOf(contributionID)});
    }

    /**
     * Flags the group as left (_quit 1); onAddInGroup sets it back to 0.
     */
    private void onQuitInGroup(String groupid) {
        ContentValues cv = new ContentValues();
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

    /**
     * Quits the handler thread's looper, which drops queued work, and stops both senders.
     * Listeners and the singleton are left to releaseListener.
     */
    public void release() {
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

    /**
     * Pass null when no chat is open; from.equals(null) is false, so null marks nothing as read.
     */
    public void setCurrentRecipient(String address) {
        synchronized (mLock) {
            mCurrentRecipient = address;
        }
    }

    /**
     * Set from the task screen; doTaskFlowMessage compares it with incoming task ids.
     */
    public void setmCurrentTaskId(long mCurrentTaskId) {
        synchronized (mLock) {
            this.mCurrentTaskId = mCurrentTaskId;
        }
    }

	/**
	 * Request carried as msg.obj when creating or joining a room. roomType 1 marks an interest
	 * group, whose label, describe and picture go into the room form and the group row. nickname
	 * and roomid are used only when joining.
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
    
    
    /**
     * Result callback for create and join. Failures in this class report REASON_NON, except that
     * doEnterIntoGroup reports 40008 when the room is full.
     */
    public static interface CreateGroupListener
    {
        public static final int REASON_NON = 0;
        public static final int REASON_SESS_CANCEL = -2;
        /**
         * 建立会话失败
         */
        public static final int REASON_SESS_ESATB_FAIL = -1;
        
        /**
         * 创建组成功
         */
        public void onGroupCreateSuccess(int transactionId, String contributionId);
        
        /**
         * 创建组失败
         */
        public void onGroupCreateFailed(int reason);
    }
    
    public static interface OnGroupListener
    {
        public void onSuccess();
        
        public void onError(String msg);
    }
    
    
    /**
     * Request and result carrier for quit, kick and rename. mTele holds one member for a kick,
     * replaced by the full JID once it is found, or the sender id for a rename; mTeles holds the
     * members for a multi-kick. notifyGroupQuitResult passes it to groupListener.
     */
    public static class GroupInfo
    {
        public String mContributionId;
        
        public String mGroupName;
        
        public String mTele;
        
        public ArrayList<String> mTeles;
        
        private List<String> mReminds;
        
        public List<String> getmReminds()
        {
            return mReminds;
        }
        
        public void setmReminds(List<String> mReminds)
        {
            this.mReminds = mReminds;
        }
        
        public GroupListener groupListener;
    }

	/**
	 * quitGroup, kickGroup, kickMutiGroup and renameSubject all report an empty room id through
	 * onGroupQuit(false).
	 */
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
    
    /**
     * Callback for adding members; doAddMultiUsersToGroup reports any failure with reason 0.
     */
    public static interface AddUsersListener
    {
        /**
         * 邀请用户成功
         */
        public void onAddUsersSuccess(String id);
        
        /**
         * 邀请用户失败
         * @param reason
         */
        public void onAddUsersFailed(int reason);
    }

	/**
	 * format also serves as getChat's conversation type, so 9 sends to a public account.
	 */
	public void sendTextChatMessage(String recipent, String text, int remindIndex, int format, Uri uri, boolean isPreSend) {
		Chat chat = getChat(recipent, format);
		mSender.sendChatMessage(recipent, chat, text, remindIndex, format, uri, isPreSend);
	}

	/**
	 * Sends through the message sender to the room's cached MultiUserChat.
	 */
	public void sendTextMultlUserChatMessage(GroupInfo qInfo, String text, int remindIndex, Uri uri, boolean isPreSend) {
		String roomId = qInfo.mContributionId;
		MultiUserChat muc = getMuc(roomId);
		mSender.sendMutiChatMessage(roomId, muc, text, remindIndex, uri, isPreSend, qInfo);

	}
	/**
	 * Without a URI, or when asked to pre-send, a local row is created first. The file type is
	 * derived from the length by MsgUtil.getType before uploading and sending.
	 */
	public void sendFileMessage(String path, String fileName, int length, int format, Uri uri, boolean isPreSend,
			FileTransferListener l) {
		if (uri == null || isPreSend) {
			uri = fSender.preSendFile(path, format, fileName, length, false);
		}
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
		// Negative ids are ignored. The deletion runs on the handler thread, where type 8 clears
		// the notification table instead of deleting messages.
		if (conversationId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_DELETE_CONVERSATION;
			msg.arg1 = conversationId;
			msg.arg2 = type;
			msg.sendToTarget();
		}
	}

	/**
	 * Mark a conversation as read.
	 */
	public void markConversationReaded(int conversationId) {
		// Queued for the handler thread; negative ids are ignored.
		if (conversationId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_MARK_CONVERSATION_READED;
			msg.arg1 = conversationId;
			msg.sendToTarget();
		}
	}

	/**
	 * Delete a message from a conversation.
	 */
	public void deleteMessage(int conversationId, int messageId) {
		// Both ids must be non-negative. The handler also removes a voice file and corrects the
		// conversation's count and summary.
		if (conversationId < 0 || messageId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_DELETE_MSG;
			msg.arg1 = conversationId;
			msg.arg2 = messageId;
			msg.sendToTarget();
		}
	}

	/**
	 * Mark a conversation as top or cancel the top status.
	 */
	public void markConversationAsTop(int conversationId, boolean is_top) {
		// The handler turns true into a priority above every earlier top value, and false into 0.
		if (conversationId < 0) {
			return;
		}
		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_MARK_CONVERSATION_TOP;
			msg.arg1 = conversationId;
			msg.arg2 = is_top ? 1 : 0;
			msg.sendToTarget();
		}
	}

	/**
	 * Delete all messages in a conversation.
	 */
	public void deleteAllMessagesInConversation(int conversationId) {
		// Queued; the handler also removes local media files and resets the conversation summary.
		if (conversationId < 0) {
			return;
		}

		if (null != mWorkHandler) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_DELETE_ALL_MSG_IN_CONV;
			msg.arg1 = conversationId;
			msg.sendToTarget();
		}
	}

	/**
	 * Mark all sending messages as failed.
	 */
	public void markAllSendingMessageFailed() {
		android.os.Message msg = mWorkHandler.obtainMessage();
		msg.what = MSG_USER_MARK_ALL_SENDING_TO_FAILED;
		msg.sendToTarget();

	}

	/**
	 * Queues room creation. A null listener, an empty subject or an empty address list returns at
	 * once without a callback.
	 */
	public void createMultiUserChat(CreateGroupListener listener, String subject, String[] addressArray) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(subject) || (addressArray == null || addressArray.length == 0)) {
            return;
        }

        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_USER_CREATE_MULTIUSERCHAT;
        CreateGroupInfo state = new CreateGroupInfo();
        state.mCreateListener = listener;
        state.mSubject = subject;
        state.mAddressArray = addressArray;
        msg.obj = state;
        msg.sendToTarget();
    }

    /**
     * Same as createMultiUserChat, with roomType 1 and the interest group's label, description and
     * picture.
     */
    public void createInterestGroup(CreateGroupListener listener, String subject, String[] addressArray, String lable, String describe, String picture) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(subject) || (addressArray == null || addressArray.length == 0)) {
            return;
        }

        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_USER_CREATE_MULTIUSERCHAT;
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
     * Sets the room's silent flag through MsgUtil; exceptions are only printed.
     */
    public void slientGroup(String roomid, boolean setSlient, OnGroupListener mListener) {
        MultiUserChat muc = getMuc(roomid);
        try {
            MsgUtil.slientGroup(roomid, setSlient);
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues joining an existing interest group, copying the bean's name, subject, description,
     * URL and JID into the request.
     */
    public void enterIntoGroup(InterestsGroupBean bean, String nickName , CreateGroupListener mListener) {
        android.os.Message msg = mWorkHandler.obtainMessage();
        msg.what = MSG_USER_ENTER_MULTIUSERCHAT;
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
     * Joins with the given nickname, records the group without members or chairman, then reports
     * the conversation id. A server error reading exactly forbidden the room is full reports
     * 40008; any other failure reports REASON_NON.
     */
    private void doEnterIntoGroup(CreateGroupInfo info) {
        String roomId = info.roomid;
        CreateGroupListener mListener = info.mCreateListener;
        MultiUserChat muc = getMuc(info.roomid);
        try {
            muc.join(info.nickname);
            int threadId = MessageService.onCreateMUCDBInsert(roomId, info.mSubject, null, StringUtils
                    .removeAppKey(ProfileDO.getInstance().getImacct()), RCSApp.getInstance(), false, info, false);
            mListener.onGroupCreateSuccess(threadId, roomId);
        } catch (XMPPException.XMPPErrorException e) {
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
		// group 2 is a multi-recipient conversation looked up by its recipients; other values are
		// looked up by address. The id comes straight from MsgUtil, and other code here treats -1
		// as not found.
		int ensureThreadId = -1;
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
		// A draft is the conversation's message row with _status 0. An unchanged draft is left
		// alone. Otherwise the first existing draft is deleted and the new text inserted as an
		// outgoing, read row with the current time. An id of -1 or a null cursor stores nothing.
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
			cr.insert(RcsContract.Message.CONTENT_URI, values);
			t9search_cursor.close();
		}
	}

	/**
	 * Same as the overload above, with the reminds string kept in _backup1.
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
		// type 0 resolves a one-to-one conversation and 1 a room; any other value resolves a
		// multi-recipient conversation from recipients.
		int conversationId = -1;
		if (type == 0) {
			conversationId = MsgUtil.getConversationId(0, address, 0);
		} else if (type == 1){
			conversationId = MsgUtil.getConversationId(1, address, 1);
		}  else {
			conversationId = MsgUtil.getConversationIdByMulti(type, recipients, 2);
		}
		saveDraftMessage(conversationId, address, content);

	}

	/**
	 * Deletes every draft row of the conversation directly and returns how many were removed; -1
	 * removes nothing and returns 0.
	 */
	public int deleteDraft(int conversationId) {
		logger.d("deleteDraft , conversationId:" + conversationId);
		if (conversationId == -1) {
			return 0;
		}
		Uri deleteConvUri = RcsContract.Message.CONTENT_URI;
		final String selection = "_conversation_id = ? AND _status = 0";
		return mContext.getContentResolver().delete(deleteConvUri, selection, new String[] { String.valueOf(conversationId) });
	}

	/**
	 * Unlike deleteDraft, this queues deleteMessage for the first draft, so the handler also
	 * updates the conversation's count and summary.
	 */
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
				deleteMessage(conversationId, messageId);
			}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Queues leaving the room; the handler acts on it only while a network is available.
	 */
	public void quitGroup(String roomid, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_QUIT_GROUP;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}
	/**
	 * Queues removing one member, who is looked up by mTele in the stored member list.
	 */
	public void kickGroup(String roomid, String jid, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_KICK_GROUP;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			qInfo.mTele = jid;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}

	public void kickMutiGroup(String roomid, ArrayList<String> teles, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_USER_KICK_MUTI_GROUP;
			GroupInfo qInfo = new GroupInfo();
			qInfo.groupListener = listener;
			qInfo.mContributionId = roomid;
			qInfo.mTeles = teles;
			msg.obj = qInfo;
			msg.sendToTarget();
		}
	}
	/**
	 * Queues a subject change; the result comes back through onRenameSubject.
	 */
	public void renameSubject(String roomid, String fromId, String newSubject, GroupListener listener) {
		if (TextUtils.isEmpty(roomid)) {
			listener.onGroupQuit(false);
		} else {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_RENAME_SUBJECT;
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
	 * Queues inviting members; an empty room id returns without calling the listener.
	 */
	public void addMultiUsersToGroup(String contributionId, String[] addresses, AddUsersListener listener) {
		if (!TextUtils.isEmpty(contributionId)) {
			android.os.Message msg = mWorkHandler.obtainMessage();
			msg.what = MSG_ADD_MULTI_USERS_DONE;
			Bundle bundle = new Bundle();
			bundle.putString("contribution_id", contributionId);
			bundle.putStringArray("addresses", addresses);
			msg.setData(bundle);
			msg.obj = listener;
			msg.sendToTarget();
		}
	}


	/**
	 * Shows the notification queued through TOKEN_NOTIFY. addressType is arg1: 1 is a room, which
	 * is skipped when silent unless msgType is 12; other values are one-to-one or team
	 * conversations. Picture, voice, file and video types show a label, other text is cut to 100
	 * characters, and the title and the ticker share the same text.
	 */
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

        // With one conversation, the text names the sender and message and the tap opens that
        // conversation, using the group subject as title for rooms. With several, counts are shown
        // and the tap carries only notification_type 2.
        if (conv_count == 1) {
            notifyTitle = String.format(mContext.getString(R.string.notification_title_im_unread), String.valueOf(unreadCount));
            notifyText = title + ":" + finalTickerText;
        } else {
            notifyTitle = mContext.getString(R.string.app_name);
            notifyText = String.format(mContext.getString(R.string.notification_title_im_notify_several_unread), String.valueOf(conv_count), String.valueOf(unreadCount));
        }

        long[] vv = new long[]{0, 150, 100, 150};
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(icon)
                .setContentTitle(notifyTitle)
                .setContentText(EmojiManager.addSmileyTipSpans(notifyText))
                .setTicker(EmojiManager.addSmileyTipSpans(notifyText))
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon_small))
                .setContentInfo(String.valueOf(unreadCount))
                .setDefaults(Notification.DEFAULT_LIGHTS);

       
	        if (MailSetting.isNoDisturbing) {
	        	if(!checkDisturbing()) {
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
            

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = null;

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        if (conv_count == 1) {
			resultIntent = new Intent(mContext, SplashActivity.class);
            int conversationId = MsgUtil.getConversationId(addressType, address, addressType);
            if (addressType != 1) {
                resultIntent.putExtra("title", title);
            } else {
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

        // Request code 103 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
        // refreshed; the earlier notification 103 is cancelled before the new one is posted.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(103, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        nm.cancel(103);
        nm.notify(103, builder.build());

	}

    /**
     * 退出群组：撤销自己的成员身份
     * @param qInfo
     */
    private void doQuitGroup(final GroupInfo qInfo) {
        // Revokes the user's own membership, drops the cached MultiUserChat for this connection,
        // flags the group as left, and reports through onGroupQuit. A failed request reports false
        // and changes nothing locally.
        logger.d("MS<doQuitGroup> Group contribution id:" + qInfo.mContributionId);
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc != null){
            try {
                muc.revokeMembership(StringUtils.getStringWithAppKey(ProfileDO.getInstance().getImacct())
                        +"@" + XmppConfig.getInstance().getXmppServiceName());
                mucMap.remove(StringUtils.removeAppKey(qInfo.mContributionId) + conn.hashCode());
                doQuitGroupInner(qInfo,true,3);
            } catch (SmackException.NotConnectedException e) {
                doQuitGroupInner(qInfo,false,3);
                MyLogger.getLogger("all").e("",e);
            } catch (SmackException.NoResponseException e) {
                doQuitGroupInner(qInfo,false,3);
                MyLogger.getLogger("all").e("",e);
            } catch (XMPPException e) {
                doQuitGroupInner(qInfo,false,3);
                MyLogger.getLogger("all").e("",e);
            }
        }else{
            doQuitGroupInner(qInfo,true,3);
        }
    }

    /**
     * 群中一次踢出多个成员
     * @param qInfo
     */
    private void doKickMutiGroup(final GroupInfo qInfo) {
        // Each member string, written as uid name, becomes a full JID: +86, the first token, _ and
        // the group code, with the app key added and the service name appended; abc Nick with code
        // 7 gives +86abc_7 before those steps. All members are revoked in one request, and the
        // result is reported through onKickGroup.
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc != null && qInfo.mTeles != null){
            ArrayList<String> kickJids = new ArrayList<String>();
            for (String kickJid : qInfo.mTeles) {
                kickJid = StringUtils.getStringWithAppKey("+86"+kickJid.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())
                        +"@" + XmppConnectionManager.getInstance().getConnection().getServiceName();
                kickJids.add(kickJid);
            }
            if(kickJids.size() > 0){
                try {
                    muc.revokeMembership(kickJids);
                    doQuitGroupInner(qInfo,true,5);
                } catch (XMPPException.XMPPErrorException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NoResponseException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NotConnectedException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                }
            }else{
                qInfo.groupListener.onKickGroup(qInfo,false);
            }
        }else{
            qInfo.groupListener.onKickGroup(qInfo,false);
        }
    }

    /**
     * 群中踢人，先从群成员中找出被踢的人。
     * @param qInfo
     */
    private void doKickGroup(final GroupInfo qInfo) {
        // Looks the member up in the stored _members list, and only when that list contains the
        // user's own uid, taking the first entry that contains mTele. That entry is turned into a
        // full JID as in doKickMutiGroup and stored back into mTele before revoking, so the
        // listener sees the JID. No match reports failure.
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc != null){

            String kickJid = null;
            Cursor gp_cur =  mContext.getContentResolver().query(RcsContract.Group.CONTENT_URI, new String[]{
                            "_members"},
                    "_contribution_id = ?", new String[]{String.valueOf(qInfo.mContributionId)}, null);

            if (gp_cur != null && gp_cur.moveToNext() && gp_cur.getString(0).contains(ProfileDO.getInstance().getUid())) {
                String[] members = gp_cur.getString(0).split(";");
                for (String member : members) {
                    if (member.contains(qInfo.mTele)){
                        kickJid = member;
                        break;
                    }
                }
            }
            if(!TextUtils.isEmpty(kickJid)){
                try {
                    kickJid = StringUtils.getStringWithAppKey("+86"+kickJid.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())
                            +"@" + XmppConnectionManager.getInstance().getConnection().getServiceName();
                    qInfo.mTele = kickJid;
                    muc.revokeMembership(kickJid);
                    doQuitGroupInner(qInfo,true,5);
                } catch (XMPPException.XMPPErrorException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NoResponseException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                } catch (SmackException.NotConnectedException e) {
                    doQuitGroupInner(qInfo,false,5);
                    MyLogger.getLogger("all").e("",e);
                }
            }else{
                qInfo.groupListener.onKickGroup(qInfo,false);
            }

            if(gp_cur != null){
                gp_cur.close();
            }
        }else{
            qInfo.groupListener.onKickGroup(qInfo,false);
        }
    }

    /**
     * 实际执行群聊修改名字的地方
     *
     * @param qInfo
     */
    private void doRenameGroup(final GroupInfo qInfo) {
        // Changes the room subject on the server. On success, the group row is updated and
        // onRenameSubject is called with true.
        MultiUserChat muc = getMuc(qInfo.mContributionId);
        if(muc == null){
            this.doRenameGroupInner(qInfo,false,6);
        }else{
            try {
                muc.changeSubject(qInfo.mGroupName);
                doRenameGroupInner(qInfo,true,6);
            } catch (Exception e) {
                MyLogger.getLogger("all").e("",e);
                doRenameGroupInner(qInfo,false,6);
            }
        }
    }


    /**
     * 将所有发送中的消息状态修改为发送失败
     */
    private void doMarkAllSendingMessageToFailed(){

        // Outgoing rows (send_recv 0) still in status 1 become status 3.
        logger.d("MS<doMarkAllSendingMessageToFailed>");
        ContentValues values = new ContentValues();
        values.put("_status", 3);

        String whereClause = "_send_recv = ? AND _status = ? ";
        String whereArgs[] = {String.valueOf(0),
            String.valueOf(1)};

        mContext.getContentResolver().update(RcsContract.Message.CONTENT_URI,values,whereClause,whereArgs);
    }


    /**
     * 添加多个用户到群中
     * @param contribution_id
     * @param addresses
     * @param mListener
     */
    private void doAddMultiUsersToGroup(String contribution_id, String[] addresses,
                                        final AddUsersListener mListener) {

        // Each address is written as uid name; its JID is built as in doKickMutiGroup and
        // submitted as JID/address. The names are joined with 、 into a local notice, and
        // deleteCharAt drops the trailing separator, so a and b give a、b. After the listener hears
        // of success, the notice is stored as a sent system row. Any exception reports
        // onAddUsersFailed(0).
        XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
        MultiUserChat muc = getMuc(contribution_id);
        try {
            ArrayList<String> mList = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            sb.append("你邀请");
            for (String address : addresses) {
                if(address!=null && !address.isEmpty()){
                    String jid = StringUtils.getStringWithAppKey("+86"+address.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())+"@" + connection.getServiceName() ;
                    mList.add(jid+"/"+address);
                    sb.append(address.split(" ")[1] + "、");
                }
            }
            //额外操作 发送本地化消息
            sb.deleteCharAt(sb.length()-1);
            sb.append("加入了群聊");
            muc.grantMembership(mList);
            mListener.onAddUsersSuccess(contribution_id);
            int conId = MsgUtil.getConversationId(1, contribution_id, 1);
            ContentValues values = new ContentValues();
            values.put("_content", sb.toString());
            values.put("_content_type", 5);
            values.put("_conversation_id", conId);
            values.put("_read", 0);
            values.put("_send_recv", 0);
            values.put("_address", contribution_id);
            values.put("_status", 2);
            values.put("_time" , MsgUtil.getCurrentTime() );
            mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

        } catch (Exception e) {
            e.printStackTrace();
            mListener.onAddUsersFailed(0);
        }
    }

    /**
     * 创建mutil user chat，并插入群组和会话记录。
     * @param info
     */
    private void doCreateMutilUserChat(CreateGroupInfo info) {

        // Creates a persistent room whose id is fffff plus the current milliseconds. It joins as
        // uid name, submits the configuration form, records the group with the chosen members and
        // reports the conversation id. A member-update message then goes to the room, listing the
        // creator first and the others by the part before their first underscore. Every failure
        // reports REASON_NON; errors other than join too much and room existence also cancel the
        // form and destroy the room. Without a connection nothing happens.
        CreateGroupListener listener 	= info.mCreateListener;
        String roomName 				=  info.mSubject;
        String[]addresses				= info.mAddressArray;
        XMPPConnection connection 		= XmppConnectionManager.getInstance().getConnection();
        if(connection!=null){

            String roomId =   "fffff"+System.currentTimeMillis();
            MultiUserChat muc = null;
            try {
                muc = getMuc(roomId);
                muc.create(ProfileDO.getInstance().getUid()+ " " + ProfileDO.getInstance().getName());
                muc.sendConfigurationForm(setForm(connection, muc, roomName, addresses,info));//需要发送form才能生效

                int id = onCreateMUCDBInsert(roomId,info.mSubject,
                        addresses,StringUtils.removeAppKey(ProfileDO.getInstance().getImacct()),
                        RCSApp.getInstance(), false,info,true);
                listener.onGroupCreateSuccess(id,roomId);

                //向群内发送成员更新消息
                ArrayList<String> list = new ArrayList<String>();
                for (String str : addresses){
                    if (!str.contains(ProfileDO.getInstance().getUid()) && !TextUtils.isEmpty(str)){
                        list.add(str.split("_")[0]);
                    }
                }
                list.add(0, ProfileDO.getInstance().getUid() + " " + ProfileDO.getInstance().getName());
                sendMemberUpdateMessage(muc, roomId, roomName, list, MemberUpdatedMessageExtention.Type.TYPE_CREATEGROUP);
            } catch (Exception e) {
                MyLogger.getLogger("all").e("",e);
                String message = null;
                if (e != null) {
                    message = e.getMessage();
                }
                if (message != null && message.equals("join too much")) {
                    listener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
                }else if(message != null && message.contains("room existence")){
                    listener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
                }
                else {
                    listener.onGroupCreateFailed(CreateGroupListener.REASON_NON);
                    mucMap.remove(roomId);
                    try{
                        muc.sendConfigurationForm(new Form("cancel"));
                    }catch (Exception e1) {
                        MyLogger.getLogger("Exception").e("",e1);
                    }
                    try {
                        muc.destroy("create error", null);
                    } catch (Exception e1) {
                        MyLogger.getLogger("all").e("",e1);
                    }
                }
                return;

            }
        }
    }


    /**
     * 发送成员更新消息
     */
    private void sendMemberUpdateMessage(MultiUserChat muc, String groupId, String groupName, ArrayList<String> memberList, MemberUpdatedMessageExtention.Type type){
        // Sends a groupchat message to the room with a MemberUpdatedMessageExtention carrying the
        // room id, name and members. The body lists the name part of each member written as uid
        // name, separated by 、 with the trailing separator dropped.
        try{
            Message msg = new Message(muc.getRoom(), Message.Type.groupchat);

            MemberUpdatedMessageExtention msgExtension = new MemberUpdatedMessageExtention(type);
            msgExtension.setGroupId(groupId);
            msgExtension.setGroupName(groupName);
            msgExtension.setMembers(memberList);

            StringBuilder sb = new StringBuilder();
            for (String member : memberList) {
                if (member.contains(" ")){
                    sb.append(member.split(" ")[1]);
                    sb.append("、");
                }
            }
            sb.deleteCharAt(sb.length()-1);
            msg.setBody(ProfileDO.getInstance().getName() + "创建群(" + groupName + ")," + "成员包括: "+ sb.toString());

            msg.addExtension(msgExtension);

            muc.sendMessage(msg);
        }catch (Exception e){
            MyLogger.getLogger("all").e("",e);
        }
    }

    /**
     * 将新建的群组写入group表和recipient表，返回会话id
     */
    public static int onCreateMUCDBInsert(String contributionId,String subject,
                                          String[] memberList,String ChairMan,Context context,
                                          boolean needInsertNotifyMsg,CreateGroupInfo info,boolean isCreate){
        // Records a room locally and returns its conversation id, or -1 once an exception is
        // logged. The group row is inserted only when absent: a created room stores
        // chairman;member1;member2 with empty addresses skipped, and a joined room stores empty
        // members and chairman. A recipient row with _address_type 1 and _notify 11 (receive and
        // detail both on, in the updateRecipientNotifyReceive encoding) is added when missing.
        // info must be non-null whenever the group is new.
        int id = -1;
        try {
            if (!MsgUtil.isGroupExist(contributionId)) {
                ContentValues values = new ContentValues();
                values.put("_contribution_id", contributionId);
                values.put("_uri", "");
                values.put("_subject", subject);
                values.put("_portrait", contributionId);
                if(info.roomType  == 1){
                    values.put("_description", info.describe);
                    values.put("_img", info.picture);
                    values.put("_type", info.roomType);
                    values.put("_label", info.label);
                }
                if(isCreate){
                    StringBuilder sb = new StringBuilder();
                    sb.append(ChairMan);
                    sb.append(";");
                    for (String address : memberList) {
                        if (!TextUtils.isEmpty(address)){
                            sb.append(address);
                            sb.append(";");
                        }
                    }
                    values.put("_members", sb.substring(0, sb.length() - 1));
                    values.put("_chairman", ChairMan);
                }else{
                    values.put("_members", "");
                    values.put("_chairman", "");
                }
                context.getContentResolver().insert(RcsContract.Group.CONTENT_URI, values);

                int recipientId = -1;
                Cursor cur = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI, new String[]{"_id", "_address_type", "_address", "_notify"}, "_address = ?", new String[]{String.valueOf(contributionId)}, null);
                if (cur != null) {
                    if (cur.moveToNext()) {
                        recipientId = cur.getInt(0);
                        cur.close();
                    }else{
                        cur.close();
                    }
                }

                if(recipientId == -1){
                    ContentValues values1 = new ContentValues();
                    values1.put("_address_type", 1);
                    values1.put("_address", contributionId);
                    values1.put("_notify", 11);
                    Uri uri = context.getContentResolver().insert(RcsContract.Recipient.CONTENT_URI, values1);
                    String idString = uri.getPathSegments().get(1);
                    Integer.parseInt(idString);

                }
            }
            id = MsgUtil.getConversationId(1, contributionId, 1);
            if(needInsertNotifyMsg){
                doInsertNotifyMessage(id,contributionId,memberList,ChairMan,context);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
        return id;
    }

    /**
     * Stores a local, read, sent system row of content type 5 naming every member except the
     * chairman, using the contact name when it is known; convId -1 stores nothing.
     */
    public static void doInsertNotifyMessage(int convId,String address,String[] memberList,
                                             String chairMan,Context context){

        if(convId != -1){
            StringBuilder sb = new StringBuilder();
            sb.append("你邀请");
            for (String member : memberList) {
                if(!chairMan.equals(member)){
                    if(!TextUtils.isEmpty(member)){
                        ContactInfo contactInfo = ContactsUtil.getInstance(context).getContactByImacct(member);
                        sb.append(	contactInfo ==null ? 	member : contactInfo.name);
                        sb.append("、");
                    }
                }
            }
            //额外操作 发送本地化消息
            sb.deleteCharAt(sb.length()-1);
            sb.append("加入了群聊");
            ContentValues values = new ContentValues();
            values.put("_content", sb.toString());
            values.put("_content_type", 5);
            values.put("_conversation_id", convId);
            values.put("_read", 0);
            values.put("_send_recv", 0);
            values.put("_address", address);
            values.put("_status", 2);
            values.put("_time" , MsgUtil.getCurrentTime() );
            context.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);
        }


    }

    /**
     *  创建群组时的form
     * @param connection 当前用户建立的连接
     * @param muc
     * @param roomName group name
     * @param addresses add members
     * @param info
     * @return  最后返回的group form
     */
    private Form setForm(XMPPConnection connection, MultiUserChat muc, String roomName, String[] addresses, CreateGroupInfo info){
        // Answers the server's room form. Every non-hidden field with a variable starts at its
        // default; then members other than the user are listed as JID/address, and the room is
        // made persistent, members-only, open to invitations, logged and unmoderated. Interest
        // groups are public, with description, subject and picture; others are private, with the
        // name as description. A failure is logged, and null or a partly filled form is returned.
        Form submitForm = null;
        try {
            //Get the reservation form
            Form form = muc.getConfigurationForm();

            //Create a new form to submit based on the original form
            submitForm = form.createAnswerForm();

            List<FormField> fields = form.getFields();
            for (FormField field : fields) {
                if (!"hidden".equals(field.getType()) &&
                        field.getVariable()!= null) {
                    // Sets the default value as the answer
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            List<String> memberList = new ArrayList<String>();
            for (String address : addresses) {
                if (!address.contains(ProfileDO.getInstance().getUid()) && !TextUtils.isEmpty(address)) {
                    memberList.add(StringUtils.getStringWithAppKey("+86"+address.split(" ")[0]+"_"+ProfileDO.getInstance().getGroupCode())+"@" + connection.getServiceName()+"/"+address);
                }
            }
            submitForm.setAnswer("muc#roomconfig_roommembers", memberList);
            submitForm.setAnswer("muc#roomconfig_roomname", roomName);
            if(info.roomType == 1){
                submitForm.setAnswer("muc#roomconfig_roomdesc", info.describe);
                submitForm.setAnswer("muc#roomconfig_subject", info.label);
                submitForm.setAnswer("muc#roomconfig_picture", info.picture);
                submitForm.setAnswer("muc#roomconfig_publicroom", true);
            }else{
                submitForm.setAnswer("muc#roomconfig_roomdesc", roomName);
                submitForm.setAnswer("muc#roomconfig_publicroom", false);
            }
            submitForm.setAnswer("muc#roomconfig_moderatedroom", false);
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);   //永久存在
            submitForm.setAnswer("muc#roomconfig_membersonly", true);
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            submitForm.setAnswer("muc#roomconfig_isdiscussionroom", true);
            submitForm.setAnswer("muc#roomconfig_changesubject", true);
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
            submitForm.setAnswer("x-muc#roomconfig_registration", false);
            List<String> list = new ArrayList<String>();
            list.add("anyone");
            submitForm.setAnswer("muc#roomconfig_whois", list);
            List<String> list1 = new ArrayList<String>();
            list1.add("0");
            submitForm.setAnswer("muc#roomconfig_maxusers", list1);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
        return submitForm;
    }

    /**
     * Deletes a conversation's messages. Image and voice rows whose content is a path inside the
     * download folder lose their file first. When rows were removed and updateConversation is
     * true, the counts and last-message fields are reset.
     */
    private void doDeleteAllMessageInConv( int conversationId, boolean updateConversation){
        logger.d("MS<doDeleteAllMessageInConv> conversation id: " + conversationId + ", update conversation: " + updateConversation);
        ContentResolver resolver = mContext.getContentResolver();
        String[] projection = {"_content_type", "_content"};
        String selection = "_conversation_id = ? ";
        String[] selecitonArgs = {String.valueOf(conversationId)};
        Cursor cursor = resolver.query(RcsContract.Message.CONTENT_URI, projection, selection, selecitonArgs, null );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                // 只有类型为2和1的消息内容是本地文件路径
                if( type == 2
                        || type == 1){
                    String path = cursor.getString(1);
                    if (!TextUtils.isEmpty(path) && path.contains(RCSApp.MTC_DOWNLOAD_PATH)){
                        File file = new File (path);
                        if (file.exists()) {
                            logger.d("MS<doDeleteAllMessageInConv> delete file: " + path);
                            file.delete();
                        }
                    }
                }
            }
            cursor.close();
        }
        int rowAffect = resolver.delete(RcsContract.Message.CONTENT_URI, selection, selecitonArgs);
        if (rowAffect > 0 && updateConversation){
            ContentValues values = new ContentValues();
            values.put("_total_count", 0);
            values.put("_unread_count", 0);
            values.put("_msg_content", "");
            values.put("_msg_content_type", 0);
            values.put("_msg_status", 5);
            resolver.update(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, conversationId), values, null, null);
        }

    }

	/**
	 * Runs each queued request on the service's background thread. Every exception is caught and
	 * logged, so one failing request does not end the thread before it can handle the next.
	 */
	private class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			logger.d("handleMessage " + msg.what);
			try {
				switch (msg.what) {
				case MSG_SEND_ONLINE_PACKET:
					doSendOnlinePacket();
					break;

				// The room list query runs on a new thread so it does not block the queue.
				case MSG_GET_CONFERENCE_DATA:
					new Thread(new Runnable() {
						@Override
						public void run() {
							doInitConferenceData();
						}
					}).start();
					break;

				case MSG_IM_RECV_CHAT_MSG:
					logger.e("单条接收单聊消息");
					onChatRecvMsg((Message) msg.obj);
					break;
				case MSG_IM_RECV_GROUPCHAT_MSG:
					logger.e("单条接收群消息");
					onMucRecvMsg((Message) msg.obj);
					break;
				// isAfter true means the row already exists, so only its content is updated; false
				// inserts the row and may notify.
				case MSG_IM_RECV_FILE_MSG_DONE:
					Bundle dataRecv = (Bundle) msg.obj;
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

				case MSG_ENABLE_DELIVER:
					doEnableDeliverReceiptPacket();
					break;

				case MSG_USER_MARK_ALL_SENDING_TO_FAILED:
					doMarkAllSendingMessageToFailed();
					break;

				case MSG_USER_MARK_CONVERSATION_TOP:
					doMarkConversationTop(msg.arg1, msg.arg2 == 1);
					break;

				case MSG_USER_DELETE_MSG:
					doDeleteMessage(msg.arg1, msg.arg2);
					break;

				case MSG_USER_DELETE_ALL_MSG_IN_CONV:
					doDeleteAllMessageInConv(msg.arg1, true);
					break;

				case MSG_USER_MARK_CONVERSATION_READED:
					doMarkConversationRead(msg.arg1);
					break;

				case MSG_USER_DELETE_CONVERSATION:
					doDeleteConversation(msg.arg1, msg.arg2);
					break;
				case MSG_USER_CREATE_MULTIUSERCHAT:
					CreateGroupInfo info = (CreateGroupInfo) msg.obj;
					doCreateMutilUserChat(info);
					break;

				case MSG_ADD_MULTI_USERS_DONE:
					doAddMultiUsersToGroup(msg.getData().getString("contribution_id"), msg.getData().getStringArray("addresses"),
							(AddUsersListener) msg.obj);
					break;

				// With no network the request is dropped without calling the GroupListener, so the
				// caller gets no result at all. The same applies to MSG_USER_KICK_GROUP and MSG_USER_KICK_MUTI_GROUP.
				case MSG_USER_QUIT_GROUP:
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						doQuitGroup((GroupInfo) msg.obj);
					}
					break;
				case MSG_USER_KICK_GROUP:
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						doKickGroup((GroupInfo) msg.obj);
					}
					break;
				case MSG_RENAME_SUBJECT:
					doRenameGroup((GroupInfo) msg.obj);
					break;
				case MSG_USER_ENTER_MULTIUSERCHAT:
					doEnterIntoGroup((CreateGroupInfo) msg.obj);
					break;
				case MSG_USER_KICK_MUTI_GROUP:
					if (NetworkUtil.isNetworkAvailable(mContext)) {
						doKickMutiGroup((GroupInfo) msg.obj);
					}
					break;
				// arg1 10 shows a task notification from the Parcelable. Otherwise arg1 is the
				// address type for showMessageNotifation, and the bundle supplies name, text,
				// address, content type and counts; Bundle.getInt returns 0 for a missing key.
				case TOKEN_NOTIFY:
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
				case IMAGE_DOWNLOAD:
					Bundle dataImg = msg.getData();
					new ImageDownLoadAsyncTask((Activity) msg.obj, dataImg.getString("address"), dataImg.getString("url"), dataImg.getString("filePath"),
							(ImageBrowserActivity.MyFetchFileListener) dataImg.getSerializable("file_listener")).execute();
					break;
				case FILE_DOWNLOAD:
					Bundle dataImg2 = msg.getData();
					MyFileDownLoadAsyncTask myFileDownLoadAsyncTask = new MyFileDownLoadAsyncTask(dataImg2.getInt("id"), dataImg2.getString("url"),
							dataImg2.getString("filePath"), (FileTransferListener) msg.obj);
					// Registered before execute, so the task can be found by id and stopped while
					// it runs.
					synchronized (mTaskDownMap) {
						mTaskDownMap.put(dataImg2.getInt("id"), myFileDownLoadAsyncTask);
					}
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

	/**
	 * Top is stored as a priority: the new value is one above
	 * ConversationListActivity.maxPriority, which is then raised. With a maximum of 3, the
	 * conversation gets 4 and the maximum becomes 4; clearing stores 0.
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

	/**
	 * Deletes one message and keeps the conversation summary consistent. A voice row's file is
	 * removed first, and when no row was deleted only an error is logged. Otherwise the total
	 * drops by one but not below 0, so 5 becomes 4, and the newest remaining row by time is
	 * checked.
	 */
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
					// A newest remaining row whose id is smaller than the deleted one is taken to
					// mean that the deleted row was the latest, so the summary is rebuilt from
					// that row; otherwise only the count changes.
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
					// No rows left: counts go to 0 and the summary is cleared.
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
				// The notification with id 103 is cancelled only when this conversation had unread
				// messages. The unread count below is zeroed either way.
				if (cursor.getInt(0) > 0) {
					NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(103);
				}
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("_unread_count", 0);
		mContext.getContentResolver().update(RcsContract.Conversation.CONTENT_URI, values, "_id = ? ",
				new String[] { String.valueOf(conversationId) });
	}

	/**
	 * Messages are removed without a summary update because the conversation row itself is deleted
	 * right after.
	 */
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
		// Sets the tens digit of the recipient's _notify and keeps the ones digit: from 11,
		// unchecking gives 1, and checking again gives 11. An unknown address changes nothing.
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
				notifyReceive = 1;
			} else {
				notifyReceive = 0;
			}
			ContentValues values = new ContentValues();
			values.put("_notify", notifyReceive * 10 + notifyReceiveDetail);
			mContext.getContentResolver().update(RcsContract.Recipient.CONTENT_URI, values, "_address = ? ", new String[] { String.valueOf(address) });
		}
	}

	public void updateRecipientNotifyDetailReceive(String address, boolean isChecked) {
		// Sets the ones digit instead: from 11, unchecking gives 10. If the second query finds no
		// row, both digits start from 1 before the change.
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
	 * Only a successful quit (type 3) flags the group as left; kicks (type 5) only report the
	 * result.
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
	 * On success, the new subject is stored before the listener hears of it.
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
	 * Reads a group's chairman and formats it with MsgUtil.formatPhoneNum; returns null when the
	 * group is unknown.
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

	/**
	 * Falls back to the contribution id when no group row exists.
	 */
	public String getGroupSubject(String contribution_id) {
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
	 * Routes a result by type: 3 to onGroupQuit, 5 to onKickGroup, 6 to onRenameSubject. Other
	 * types and a null listener are ignored.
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
	 * Saves the sender described in a team push as a collected contact; any missing key is stored
	 * as an empty string.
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

    
    /**
     * Downloads a received file and reports the local path back to the handler. Images (content
     * type 1) go to the small thumbnail folder with .eq appended; other files go to the download
     * folder under their file name.
     */
    private class FileDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean>
    {
        private String url;
        
        private String contribution_id;
        
        private String contact;
        
        private Message message;
        
        private int conversationType;
        
        private String fileName;
        
        private String originalUrl;
        
        private String localFilePath;
        
        private int content_type = -1;
        
        private boolean isAfter;
        
        /**
         * 文件下载异步任务
         * @param conversationType单聊群聊
         * @param url下载路径
         * @param originalUrl文件地址
         * @param fileName文件名
         * @param contact联系人
         * @param contribution_id群id
         * @param content_type文件类型
         * @param message原消息
         */
        public FileDownLoadAsyncTask(int conversationType, String url, String originalUrl, String fileName,
            String contact, String contribution_id, int content_type, boolean isAfter, Message message)
        {
            this.conversationType = conversationType;
            this.url = url;
            this.originalUrl = originalUrl;
            this.fileName = fileName;
            this.contact = contact;
            this.contribution_id = contribution_id;
            this.message = message;
            this.content_type = content_type;
            this.isAfter = isAfter;
        }
        
        @Override
        protected void onPreExecute()
        {
            String baseDir;
            String candidate;
            if (content_type == 1)
            {
                baseDir = String.valueOf(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
                candidate = new String(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH + "/" + fileName + ".eq");
            }
            else
            {
                baseDir = String.valueOf(RCSApp.MTC_DOWNLOAD_PATH);
                candidate = new String(RCSApp.MTC_DOWNLOAD_PATH + "/" + fileName);
            }
            // The path is kept only if it resolves inside its folder. A file name such as ../x
            // resolves outside, so the path becomes null and doInBackground returns false.
            localFilePath = isInsideFolder(baseDir, candidate) ? candidate : null;
        }
        
        /**
         * Compares canonical paths, so .. segments are resolved first. The base gets a trailing
         * separator so that folder /a/dl does not accept /a/dl2/x. Resolution errors count as
         * outside.
         */
        private boolean isInsideFolder(String baseDir, String path)
        {
            try
            {
                String basePath = new File(baseDir + "/").getCanonicalPath();
                if (!basePath.endsWith(File.separator))
                {
                    basePath = basePath + File.separator;
                }
                return new File(path).getCanonicalPath().startsWith(basePath);
            }
            catch (IOException e)
            {
                MyLogger.getLogger("all").e("", e);
                return false;
            }
        }
        
        /**
         * Fetches the URL over HTTP/1.1 and copies the body to localFilePath in 1 KB chunks. A
         * missing URL or path, or a non-200 status, gives false; caught errors are only logged.
         */
        @Override
        protected Boolean doInBackground(ImageView... params)
        {
            boolean bb = false;
            HttpClient httpClient = null;
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            logger.e("start to download:   "+url);
            if(null == url){
                return false;
            }
            if(null == localFilePath){
                return false;
            }
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            HttpGet httpget = new HttpGet(url); 

            try{
                HttpResponse r = httpClient.execute(httpget);
                if(r.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                    return false;
                }
                HttpEntity entity = r.getEntity(); 
                
                is = entity.getContent();
                if (is != null)
                {
                    // Creates the thumbnail folder when it is missing, whatever the content type.
                    File file1 = new File(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
                    if(!file1.exists()){
                        file1.mkdirs();
                    }
                    File file = new File(localFilePath);
                    fileOutputStream = new FileOutputStream(file);
                    
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    while ((ch = is.read(buf)) != -1)
                    {
                        fileOutputStream.write(buf, 0, ch);
                    }
                    bb = true;
                }
                fileOutputStream.flush();
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
                if (is != null)
                {
                    is.close();
                }

            }
            catch (ClientProtocolException e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            catch (ConnectTimeoutException e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            catch (Exception e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            finally{
                // Runs on every path that entered the try, including the non-200 return and caught
                // exceptions, so the streams and the client's connections are released.
                FileUtil.closeQuietly(fileOutputStream);
                FileUtil.closeQuietly(is);
                if (httpClient != null && httpClient.getConnectionManager() != null)
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return bb;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }
        
        @Override
        protected void onPostExecute(Boolean bb)
        {
            // Runs on the main thread and hands the result back to the handler. For one-to-one
            // chats, address and contact are both the peer; for rooms, address is the room id and
            // contact the sender. Only images pass the original URL as trsfId, and a failed
            // download reports nothing.
            if (bb)
            {
                String name = null;
                String url = null;
                MessageProfileInfo profileInfo =
                    (MessageProfileInfo)message.getExtension("x", "jabber:x:profile");
                if (profileInfo != null)
                {
                    name = profileInfo.getUsername();
                    url = profileInfo.getImageurl();
                    logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", "
                        + profileInfo.getImageurl());
                }
                
                if (conversationType == 0)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("contribution_id", null);
                    bundle.putString("contact", contact);
                    bundle.putString("packetId", message.getPacketID());
                    bundle.putBoolean("isgroup", false);
                    bundle.putInt("content_type", content_type);
                    bundle.putString("address", contact);
                    bundle.putString("content", localFilePath);
                    bundle.putBoolean("isAfter", isAfter);
                    bundle.putString("name", name);
                    bundle.putString("url", url);
                    bundle.putString("trsfId", content_type == 1 ? originalUrl : null);
                    bundle.putLong("time", MsgUtil.getTimeStamp(message));
                    
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    msg.what = MSG_IM_RECV_FILE_MSG_DONE;
                    msg.obj = bundle;
                    msg.sendToTarget();
                }
                else if (conversationType == 1)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("contribution_id", contribution_id);
                    bundle.putString("contact", contact);
                    bundle.putString("packetId", message.getPacketID());
                    bundle.putBoolean("isgroup", true);
                    bundle.putInt("content_type", content_type);
                    bundle.putBoolean("isAfter", isAfter);
                    bundle.putString("address", contribution_id);
                    bundle.putString("content", localFilePath);
                    bundle.putString("name", name);
                    bundle.putString("url", url);
                    bundle.putString("trsfId", content_type == 1 ? originalUrl : null);
                    bundle.putLong("time", MsgUtil.getTimeStamp(message));
                    
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    msg.what = MSG_IM_RECV_FILE_MSG_DONE;
                    msg.obj = bundle;
                    msg.sendToTarget();
                }
            }
        }
        
    }
    
 /**
  * Downloads an image for the viewer and reports progress after each 1 KB chunk, then the result,
  * to its listener. getContentLength gives -1 when the server sends no length.
  */
 class ImageDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean>
    {
        
        private String urlSite;
        
        private String localFilePath;
        
        private ImageBrowserActivity.MyFetchFileListener fileTransferListener;
		private Activity activity;
		private String address;
        
        public ImageDownLoadAsyncTask(Activity activity,String id,String urlSite, String localFilePath, ImageBrowserActivity.MyFetchFileListener fileTransferListener)
        {
            this.urlSite = urlSite;
            this.activity = activity;
            this.address = id;
            this.localFilePath = localFilePath;
            this.fileTransferListener = fileTransferListener;
        }
         
        @Override
        protected void onPreExecute()
        {
        }
        
        @Override
        protected Boolean doInBackground(ImageView... params)
        {
            boolean bb = false;
            HttpURLConnection urlConn = null;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                URL url = new URL(urlSite);
                urlConn = (HttpURLConnection)url.openConnection();
                is = urlConn.getInputStream();
                int size = urlConn.getContentLength();
                if (is != null)
                {
                    File file = new File(localFilePath);
                    fileOutputStream = new FileOutputStream(file);
                    
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int readNum = 0;
                    while ((ch = is.read(buf)) != -1)
                    {
                        fileOutputStream.write(buf, 0, ch);
                        readNum += ch;
                        Log.i("ImageDownLoadAsyncTask", "总字节数：" + size + " 已下载字节数：" + readNum);
                        publishProgress(readNum, size);
                    }
                    bb = true;
                }
                fileOutputStream.flush();
            }
            catch (Exception e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            finally
            {
                FileUtil.closeQuietly(fileOutputStream);
                FileUtil.closeQuietly(is);
                if (urlConn != null)
                {
                    urlConn.disconnect();
                }
            }
            
            return bb;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            if (fileTransferListener != null)
            {
                fileTransferListener.onFileTransferProgress((int)((Float.intBitsToFloat(progress[0]) / Float.intBitsToFloat(progress[1])) * 100), progress[0],
                    progress[1]);
            }
        }
        
        @Override
        protected void onPostExecute(Boolean bb)
        {
            if (fileTransferListener != null)
            {
                fileTransferListener.onFileTransferCompleted(bb, urlSite);
            }
        }
        
    }
 
 /**
  * Downloads a file for an existing message row and is registered in mTaskDownMap under the row
  * id. Clearing isRunning stops the copy before the next chunk is written, and the task then
  * reports failure.
  */
 public class MyFileDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean>
 {
     
     private String urlSite;
     
     public boolean isRunning = true; 
     
     private FileTransferListener fileTransferListener;
     
     private String localFilePath;
     
     private int id;
     
     public MyFileDownLoadAsyncTask(int id, String urlSite, String localFilePath,
         FileTransferListener fileTransferListener)
     {
         this.urlSite = urlSite;
         this.id = id;
         this.localFilePath = localFilePath;
         this.fileTransferListener = fileTransferListener;
     }
      
     @Override
     protected void onPreExecute()
     {
     }
     
     @Override
     protected Boolean doInBackground(ImageView... params)
     {
         boolean bb = false;
         if (isRunning)
         {
             HttpURLConnection urlConn = null;
             InputStream is = null;
             FileOutputStream fileOutputStream = null;
             try
             {
                 URL url = new URL(urlSite);
                 urlConn = (HttpURLConnection)url.openConnection();
                 is = urlConn.getInputStream();
                 int size = urlConn.getContentLength();
                 if (is != null)
                 {
                     File file = new File(localFilePath);
                     fileOutputStream = new FileOutputStream(file);
                     
                     byte[] buf = new byte[1024];
                     int ch = -1;
                     int readNum = 0;
                     while ((ch = is.read(buf)) != -1)
                     {
                         if(!isRunning)
                         {
                             break;
                         }
                         fileOutputStream.write(buf, 0, ch);
                         readNum += ch;
                         Log.i("ImageDownLoadAsyncTask", "总字节数：" + size + " 已下载字节数：" + readNum);
                         publishProgress(readNum, size);
                     }
                     // A stopped copy returns false even if some bytes were written.
                     bb = isRunning;
 
                 }
                 if (fileOutputStream != null)
                 {
                     fileOutputStream.flush();
                 }
             }
             catch (Exception e)
             {
                 MyLogger.getLogger("all").e("", e);
             }
             finally
             {
                 FileUtil.closeQuietly(fileOutputStream);
                 FileUtil.closeQuietly(is);
                 if (urlConn != null)
                 {
                     urlConn.disconnect();
                 }
             }
         }
 
         return bb;
     }
     
     @Override
     protected void onProgressUpdate(Integer... progress)
     {
         if (fileTransferListener != null)
         {
             fileTransferListener.onFileTransferProgress((int)((Float.intBitsToFloat(progress[0]) / Float.intBitsToFloat(progress[1])) * 100), progress[0],
                 progress[1]);
         }
     }
     
     @Override
     protected void onPostExecute(Boolean bb)
     {
         // Removes the map entry, passes the result to the listener, and then sets the row to
         // status 5 with the local path on success, or to status 6 on failure.
         synchronized (mTaskDownMap)
         {
             mTaskDownMap.remove(id);
         }
         if (fileTransferListener != null)
         {
             fileTransferListener.onFileTransferCompleted(bb, urlSite);
         }
         ContentValues values = new ContentValues();
         if (bb)
         {
             values.put("_status", 5);
             values.put("_content", localFilePath);
         }
         else
         {
             values.put("_status", 6);
         }
         Uri uri = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id);
         mContext.getContentResolver().update(uri, values, null, null);
     }
     
 }
}
