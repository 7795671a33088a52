package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.host.AppHost;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat jobs, from the chat screen of a user whose chat connection is up. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /** 张明 (13800000001) is logged in to chat as the main window does it; the chat with 李华 is open. */
    static AppHost chatWithLihua() throws Exception {
        AppHost.standIns();
        ProfileDO profile = ProfileDO.getInstance();
        profile.setUid("13800000001");
        profile.setImacct("13800000001");
        profile.setName("张明");
        XmppConnectionManager.getInstance().init("127.0.0.1", Integer.getInteger("stub.xmpp.port"));
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        conn.connect();
        XmppConfig.getInstance().setXmppServiceName(conn.getServiceName());
        XmppConfig.getInstance().setXmppConferenceServiceName("conference." + conn.getServiceName());
        MessageService.getService().initMessageListener();
        conn.login("13800000001", "123456");
        int id = MsgUtil.getConversationId(0, "13800000002", 0, "李华", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", id).putExtra("contact_address", "13800000002").putExtra("title", "李华");
        return AppHost.start(intent);
    }

    /** 李华 (13800000002) on a second client. */
    static XMPPConnection lihua() throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(new ConnectionConfiguration("127.0.0.1",
                Integer.getInteger("stub.xmpp.port")));
        c.connect();
        c.login("13800000002", "abc123", "test");
        return c;
    }

    @Test
    public void aTextWithEmojiReachesTheOtherUserIsMarkedSentAndAnEmptyOneIsNotSent() throws Exception {
        AppHost host = chatWithLihua();
        XMPPConnection lihua = lihua();
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        host.type("et_sendmessage", "").tap("btn_send").waitSeconds(1);
        host.type("et_sendmessage", "你好😊").tap("btn_send").waitSeconds(2);
        Message got = (Message) inbox.nextResult(10000);
        assertEquals("你好😊", got.getBody());
        assertNull(inbox.nextResult(1000));
        host.waitSeconds(2);
        assertEquals(RcsContract.Message.STATUS_SENT, status("你好😊"));
    }

    static int status(String content) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                new String[] { RcsContract.Message._STATUS }, "_content = ?", new String[] { content }, null);
        assertTrue(c.moveToFirst());
        int status = c.getInt(0);
        c.close();
        return status;
    }

    @Test
    public void aReceivedMessageIsStoredAndShown() throws Exception {
        AppHost host = chatWithLihua();
        XMPPConnection lihua = lihua();
        Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        m.setBody("明天见");
        lihua.sendPacket(m);
        host.waitSeconds(3);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                null, "_content = ?", new String[] { "明天见" }, null);
        assertTrue(c.moveToFirst());
        c.close();
        assertTrue(host.texts().contains("明天见"));
    }

    @Test
    public void theConversationListShowsTheNewConversationWithItsUnreadCountAndOpensTheChat() throws Exception {
        chatWithLihua().back();
        XMPPConnection lihua = lihua();
        Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        m.setBody("在吗");
        lihua.sendPacket(m);
        AppHost list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class))
                .waitSeconds(3);
        assertTrue(list.texts().toString(), list.texts().contains("1"));
        android.widget.ListView conversations = (android.widget.ListView) list.view("converstaion_list");
        conversations.getChildAt(0).performClick();
        list.waitFor(MessageActivity.class, 5);
        assertTrue(list.current() instanceof MessageActivity);
    }

    @Test
    public void aGroupIsCreatedWithChosenContactsAndItsMessagesGoBothWays() throws Exception {
        chatWithLihua();
        XMPPConnection lihua = lihua();
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        final java.util.concurrent.ArrayBlockingQueue<Object[]> created = new java.util.concurrent.ArrayBlockingQueue<>(1);
        MessageService.getService().createMultiUserChat(new MessageService.CreateGroupListener() {
            public void onGroupCreateSuccess(int conversationId, String address) {
                created.add(new Object[] { conversationId, address });
            }

            public void onGroupCreateFailed(int reason) {
                created.add(new Object[] { -1, null });
            }
        }, "项目组", new String[] { "13800000001 张明", "13800000002 李华" });
        Object[] group = created.poll(20, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue((Integer) group[0] > 0);
        assertTrue(((Message) inbox.nextResult(10000)).getBody().contains("项目组"));
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", (Integer) group[0]).putExtra("title", "项目组"));
        host.type("et_sendmessage", "大家好").tap("btn_send").waitSeconds(2);
        assertEquals("大家好", ((Message) inbox.nextResult(10000)).getBody());
        assertEquals(RcsContract.Message.STATUS_SENT, status("大家好"));
        Message answer = new Message(group[1] + "@conference." + lihua.getServiceName(), Message.Type.groupchat);
        answer.setBody("收到");
        lihua.sendPacket(answer);
        host.waitSeconds(3);
        assertTrue(host.texts().toString(), host.texts().contains("收到"));
    }

    @Test
    public void aSearchFindsTheMessagesThatHoldTheWords() throws Exception {
        chatWithLihua().back();
        XMPPConnection lihua = lihua();
        for (String text : new String[] { "下午三点开会", "记得带电脑" }) {
            Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
            m.setBody(text);
            lihua.sendPacket(m);
        }
        AppHost list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class))
                .waitSeconds(3);
        List<String> found = list.tap("conv_search").type("et_search", "开会").waitSeconds(2).texts();
        assertTrue(found.toString(), found.contains("下午三点开会") && !found.contains("记得带电脑"));
    }
}
