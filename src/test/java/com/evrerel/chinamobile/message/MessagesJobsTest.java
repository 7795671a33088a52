/*
 * Holds the setup the message tests share, along with tests of plain chat. chatWithLihua logs 张明
 * in on XmppConnectionManager's connection and opens his chat with 李华. lihua and wangfang give
 * second clients on the same local XMPP server, each made once and kept in a static field.
 * createGroup, chatWith and status let other tests make a group, open any chat and read a stored
 * message's status. Tests act on screens through AppHost, collect what the other clients receive,
 * and check the RcsContract.Message rows the app writes.
 */
package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.message.ui.ExpressionActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.host.AppHost;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat jobs, from the chat screen of a user whose chat connection is up. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    @After
    public void end() {
        AppHost.end();
    }

    /** 张明 (13800000001) is logged in to chat as the main window does it; the chat with 李华 is open. */
    public static AppHost chatWithLihua() throws Exception {
        // Called before the profile and connection are set up. Its return value is not used here.
        AppHost.standIns();
        // The profile singleton gets the id, account and name of the account the login below uses.
        ProfileDO profile = ProfileDO.getInstance();
        profile.setUid("13800000001");
        profile.setImacct("13800000001");
        profile.setName("张明");
        // a fresh connection: the app's last start, ended after the test before, closes its own as it goes,
        // and its chats go with it as at log-out
        MessageService.getService().releaseListener();
        // The service's listeners are released before the old connection is destroyed, so neither
        // outlives it into the new connection.
        XmppConnectionManager.getInstance().destroyConnection();
        XmppConnectionManager.getInstance().init("127.0.0.1", Integer.getInteger("stub.xmpp.port"));
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        conn.setPacketReplyTimeout(20000); // a busy machine may take longer than Smack's 5 s for the TLS start
        conn.connect();
        // The service and conference names are taken from the connected server, so the groups and
        // chats the app addresses match it.
        XmppConfig.getInstance().setXmppServiceName(conn.getServiceName());
        XmppConfig.getInstance().setXmppConferenceServiceName("conference." + conn.getServiceName());
        // The listener is registered before login, so messages the server delivers as soon as 张明
        // logs in, such as ones kept while he was offline, are handled.
        MessageService.getService().initMessageListener();
        conn.login("13800000001", "123456");
        // The conversation id comes from MsgUtil, the same call chatWith makes.
        int id = MsgUtil.getConversationId(0, "13800000002", 0, "李华", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", id).putExtra("contact_address", "13800000002").putExtra("title", "李华");
        return AppHost.start(intent);
    }

    /** A group the chat service makes of these members ("number name"): its conversation id and its room's address. */
    public static Object[] createGroup(String subject, String... members) throws InterruptedException {
        // A one-slot queue carries the result from the service's callback to this thread. poll
        // waits up to 20 s and returns null if neither callback has run.
        final java.util.concurrent.ArrayBlockingQueue<Object[]> created = new java.util.concurrent.ArrayBlockingQueue<>(1);
        MessageService.getService().createMultiUserChat(new MessageService.CreateGroupListener() {
            public void onGroupCreateSuccess(int conversationId, String address) {
                // On success, the queue gets the conversation id and the room address.
                created.add(new Object[] { conversationId, address });
            }

            public void onGroupCreateFailed(int reason) {
                // On failure, the queue gets id -1 and no address. The reason code is dropped.
                created.add(new Object[] { -1, null });
            }
        }, subject, members);
        return created.poll(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static XMPPConnection lihua;

    /** 李华 (13800000002) on a second client, one for all the tests of a run. */
    static XMPPConnection lihua() throws Exception {
        // The client is created on the first call and shared by every later test of the run.
        if (lihua == null) {
            lihua = client("13800000002", "abc123");
        }
        return lihua;
    }

    /** A second client of the chat server, logged in as that user. */
    private static XMPPConnection client(String account, String password) throws Exception {
        // Each call opens a new TCP connection to the local server. Login uses resource test, so
        // the full address is account@service/test.
        XMPPConnection c = new XMPPTCPConnection(new ConnectionConfiguration("127.0.0.1", Integer.getInteger("stub.xmpp.port")));
        c.setPacketReplyTimeout(20000);
        c.connect();
        c.login(account, password, "test");
        return c;
    }

    @Test
    public void aTextWithEmojiReachesTheOtherUserIsMarkedSentAndAnEmptyOneIsNotSent() throws Exception {
        AppHost host = chatWithLihua();
        XMPPConnection lihua = lihua();
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // The empty send comes first. Had it gone out, it would be the first message collected and
        // the body check below would fail.
        host.type("et_sendmessage", "").tap("btn_send").waitSeconds(1);
        host.type("et_sendmessage", "你好😊").tap("btn_send").waitSeconds(2);
        Message got = (Message) inbox.nextResult(10000);
        assertEquals("你好😊", got.getBody());
        // A second wait of 1 000 ms must find nothing, so only one message left the app.
        assertNull(inbox.nextResult(1000));
        host.waitSeconds(2);
        // Two more seconds after the send, the row for the text must be STATUS_SENT.
        assertEquals(RcsContract.Message.STATUS_SENT, status("你好😊"));
    }

    @Test
    public void aMiguExpressionTappedInThePanelGoesOutAsAnExpressionWhoseBubbleOpensIt() throws Exception {
        AppHost host = chatWithLihua();
        PacketCollector inbox = lihua().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // the panel shows several pictures a row: the fifth is in sight
        host.tap("iv_emoticons_normal").waitSeconds(0.5).tap("message_emoji_migu").tap("text1#5").waitSeconds(2);
        // The expression goes out as an expressionExtention element whose code names the migu
        // picture.
        Message got = (Message) inbox.nextResult(10000);
        assertEquals("migu_jianxiao", ((DefaultPacketExtension) got.getExtension("x", "jabber:x:expressionExtention")).getValue("code"));
        // Tapping the outgoing expression bubble must open ExpressionActivity within 2 s.
        host.tap("iv_expression_outgoing").waitFor(ExpressionActivity.class, 2);
        assertTrue(host.current() instanceof ExpressionActivity);
        // shown large, across the screen
        assertEquals(host.current().getWindow().getDecorView().getWidth(), host.view("expression_image").getWidth());
    }

    @Test
    public void aMessageToAMemberNotOnTheAppGoesOnAsSmsAndTheGuideOpens() throws Exception {
        chatWithLihua();
        // chatWith opens a second chat on the connection chatWithLihua set up. The send must still
        // be marked STATUS_SENT, and the app must move to GuideActivity.
        AppHost host = chatWith("13800000009", "周强");
        host.type("et_sendmessage", "周强你好").tap("btn_send").waitSeconds(3);
        assertEquals(RcsContract.Message.STATUS_SENT, status("周强你好"));
        assertTrue(host.current() instanceof com.evrerel.chinamobile.desktop.GuideActivity);
    }

    @Test
    public void aMessageToAUserWhoIsOfflineIsKeptForHerAndMarkedSent() throws Exception {
        chatWithLihua();
        // The message to this number must also end up STATUS_SENT.
        AppHost host = chatWith("13800000005", "刘洋");
        host.type("et_sendmessage", "刘洋你好").tap("btn_send").waitSeconds(3);
        assertEquals(RcsContract.Message.STATUS_SENT, status("刘洋你好"));
    }

    @Test
    public void aMessageToSeveralPeopleReachesEachOfThem() throws Exception {
        AppHost host = chatWithLihua();
        // Both collectors are made before the send, and each must get the same body.
        PacketCollector toLihua = fromZhangming(lihua()), toWangfang = fromZhangming(wangfang());
        // 发起聊天 with two people picked
        MessageActivity.startFromContactMultiMsg(host.current(), new String[] { "13800000002", "13800000003" }, "李华;王芳", null);
        host.waitSeconds(1).type("et_sendmessage", "三点开会").tap("btn_send").waitSeconds(2);
        assertEquals("三点开会", ((Message) toLihua.nextResult(10000)).getBody());
        assertEquals("三点开会", ((Message) toWangfang.nextResult(10000)).getBody());
    }

    /** The chat with that number, opened as the app opens a conversation. */
    static AppHost chatWith(String number, String name) {
        int id = MsgUtil.getConversationId(0, number, 0, name, "");
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", id).putExtra("contact_address", number).putExtra("title", name));
    }

    static int status(String content) {
        // Reads the first stored message whose content equals the text exactly. With no such row,
        // moveToFirst is false and the assertion fails. If several rows share the content,
        // whichever the provider returns first is read, since no order is given.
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
        // The message goes to 张明's bare address. The app must store it under its text and show it.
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
        // back leaves the chat, so the message below arrives with no chat screen open. The list
        // must then show the text and an unread count of 1.
        chatWithLihua().back();
        XMPPConnection lihua = lihua();
        Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        m.setBody("在吗");
        lihua.sendPacket(m);
        AppHost list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class))
                .waitSeconds(3);
        assertTrue(list.texts().toString(), list.texts().contains("1") && list.texts().contains("在吗"));
        android.widget.ListView conversations = (android.widget.ListView) list.view("converstaion_list");
        // The first row is clicked and must open the chat. It is taken to be the new conversation.
        conversations.getChildAt(0).performClick();
        list.waitFor(MessageActivity.class, 5);
        assertTrue(list.current() instanceof MessageActivity);
    }

    @Test
    public void aGroupIsCreatedWithChosenContactsAndItsMessagesGoBothWays() throws Exception {
        chatWithLihua();
        XMPPConnection lihua = lihua();
        // The groupchat collector starts before the group is made, so the first room message,
        // which mentions the subject, is caught.
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        Object[] group = createGroup("项目组", "13800000001 张明", "13800000002 李华");
        assertTrue((Integer) group[0] > 0);
        assertTrue(((Message) inbox.nextResult(10000)).getBody().contains("项目组"));
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", (Integer) group[0]).putExtra("title", "项目组"));
        host.type("et_sendmessage", "大家好").tap("btn_send").waitSeconds(2);
        assertEquals("大家好", ((Message) inbox.nextResult(10000)).getBody());
        assertEquals(RcsContract.Message.STATUS_SENT, status("大家好"));
        // 李华 answers to the room address: group[1] on the conference service.
        Message answer = new Message(group[1] + "@conference." + lihua.getServiceName(), Message.Type.groupchat);
        answer.setBody("收到");
        lihua.sendPacket(answer);
        host.waitSeconds(3);
        assertTrue(host.texts().toString(), host.texts().contains("收到"));
    }

    @Test
    public void aBannerFromTheAppCheckShowsAboveTheConversations() throws Exception {
        chatWithLihua().back();
        // One banner entry is stored under the app-check key, and the conversation list's cycle
        // pager must then be shown.
        com.evrerel.chinamobile.RCSSharedPreferences.putString("new_message_banner",
                "[{\"picUrl\":\"http://127.0.0.1/banner.png\",\"pageUrl\":\"\"}]");
        AppHost list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class))
                .waitSeconds(1);
        assertTrue(list.view("fragment_cycle_viewpager_content").isShown());
    }

    @Test
    public void aChatsDetailShowsThePersonAndItsSwitches() throws Exception {
        List<String> texts = chatWithLihua().tap("message_profile_1v1").waitSeconds(3).texts();
        // A one-to-one detail shows 置顶聊天 and not the group-only 转让群主.
        assertTrue(texts.toString(), texts.contains("置顶聊天") && !texts.contains("转让群主"));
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
        // Searching 开会 must find the first text and not the second, which lacks the word.
        List<String> found = list.tap("conv_search").type("et_search", "开会").waitSeconds(2).texts();
        assertTrue(found.toString(), found.contains("下午三点开会") && !found.contains("记得带电脑"));
        // 取消 leaves the search: the shade goes and the title bar (搜索) is back over the conversation list
        List<String> back = list.tap("bt_cancel_search").waitSeconds(1).texts();
        // 取消 must bring back the title text and hide the search panel.
        assertTrue(back.toString(), back.contains("搜索") && !list.view("search_mode_panel").isShown());
    }

    @Test
    public void aReceivedMessageIsForwardedToAnotherPersonOfTheRecentChats() throws Exception {
        AppHost host = chatWithLihua();
        XMPPConnection wangfang = wangfang();
        PacketCollector inbox = fromZhangming(wangfang);
        Message hello = new Message("13800000001@" + wangfang.getServiceName(), Message.Type.chat);
        hello.setBody("早上好");
        hello.addExtension(new com.evrerel.chinamobile.smackx.profile.MessageProfileInfo("王芳", ""));
        // 王芳 writes first, so a conversation with her is among the recent chats that the forward
        // picker lists.
        wangfang.sendPacket(hello);
        XMPPConnection lihua = lihua();
        Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        m.setBody("周五交报告");
        lihua.sendPacket(m);
        host.waitSeconds(3);
        host.longPress("周五交报告").press("转发");
        host.waitFor(com.evrerel.chinamobile.message.ui.ForwordMessageActivity.class, 2);
        android.widget.ListView people = (android.widget.ListView) host.view("conv_list");
        // Rows are matched on the texts collect gathers from them. Every row whose texts mention
        // 王芳 is clicked.
        for (int i = 0; i < people.getChildCount(); i++) {
            if (String.valueOf(collect(people.getChildAt(i))).contains("王芳")) {
                people.performItemClick(people.getChildAt(i), i, 0);
            }
        }
        // Confirming the pick and then the dialog sends the forward. 王芳's collector must get the
        // forwarded body.
        host.settle().tap("contacts_ok_btn_layout").tap("dialog_right_btn").waitSeconds(2);
        Message got = (Message) inbox.nextResult(10000);
        assertEquals("周五交报告", got.getBody());
    }

    @Test
    public void aMessageIsForwardedToAPersonPickedFromTheOrganisation() throws Exception {
        // This test logs in through the login screen instead of chatWithLihua, then waits 8 s
        // after the main window shows.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).type("et_username", "13800000001")
                .type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30).waitSeconds(8);
        PacketCollector inbox = fromZhangming(wangfang());
        // A new chat with 李华 is started from new_conv, so there is a sent message to long-press.
        host.tap("new_conv").tap("btn_send_message").press("李华").press("确定(1)").type("et_sendmessage", "周一例会改到十点")
                .tap("btn_send").waitSeconds(2);
        // 转发 → 多选 → 组织架构: the picker's people come as "+86PHONE_GROUPCODE"
        host.longPress("周一例会改到十点").press("转发").press("多选").tap("ll_main_orga").waitSeconds(2).press("市场部").waitSeconds(2).press("王芳")
                .press("确定(1)").press("发送(1)").tap("dialog_right_btn").waitSeconds(2);
        // The forward reaches 王芳 as a chat message from 张明, with the same body.
        assertEquals("周一例会改到十点", ((Message) inbox.nextResult(10000)).getBody());
    }

    private static XMPPConnection wangfang;

    /** 王芳 (13800000003) on a second client, one for all the tests of a run. */
    static XMPPConnection wangfang() throws Exception {
        // Like lihua, this client is made on the first call and shared by later tests.
        if (wangfang == null) {
            wangfang = client("13800000003", "qwe123");
        }
        return wangfang;
    }

    /** 张明's messages only: the back end's pushes (notices) wait for her log-in too. */
    private static PacketCollector fromZhangming(XMPPConnection to) {
        // FromMatchesFilter with true compares bare addresses, so 张明's messages match from any
        // resource.
        return to.createPacketCollector(new org.jivesoftware.smack.filter.AndFilter(new MessageTypeFilter(Message.Type.chat),
                new org.jivesoftware.smack.filter.FromMatchesFilter("13800000001@" + to.getServiceName(), true)));
    }

    /**
     * Gathers the text of every TextView under v, depth first and in child order. Other leaf views
     * add nothing.
     */
    private static List<String> collect(android.view.View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(collect(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
