/*
 * Exercises the group's detail screens and the room they change, with 张明 in the app and 李华 on
 * MessagesJobsTest's second client. groupChat makes the group through MessageService and keeps its
 * room, as addressed from 李华's connection, in the static room field. It then opens the group's
 * chat. Tests walk into the detail and check both the screen's texts and the server's view of the
 * room (owners, members, hosted names) through that MultiUserChat. Messages the app sends to the
 * room are read with next, which skips other groupchat messages. The last test logs 王芳 in anew to
 * read a team notice.
 */
package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrerel.chinamobile.contact.activity.GroupChatContactListActivity;
import com.evrerel.chinamobile.contact.activity.SelectContactCommonActivity;
import com.evrerel.chinamobile.message.ui.ConversationListActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.message.ui.GroupChatDetailActivity;
import com.evrerel.chinamobile.message.ui.GroupKickContactListActivity;
import com.evrerel.chinamobile.message.ui.GroupRemindContactListActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.message.ui.TeamDetailActivty;
import com.evrerel.chinamobile.smackx.profile.MessageSystemInfo;
import com.evrerel.host.AppHost;
import com.evrerel.smackx.packet.GroupChatSetName;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's own screens, from the chat of a group 张明 made with 李华, and the team's notices. */
@RunWith(RobolectricTestRunner.class)
public class MessagesGroupTest {

    @After
    public void end() {
        AppHost.end();
    }

    /** The room of the last group made, as 李华's client addresses it. */
    private static MultiUserChat room;

    private static AppHost groupChat() throws Exception {
        MessagesJobsTest.chatWithLihua();
        Object[] group = MessagesJobsTest.createGroup("项目组", "13800000001 张明", "13800000002 李华");
        // createGroup gives -1 as the id when the service reports failure, so this assertion stops
        // the test before a chat is opened with no conversation.
        int id = (Integer) group[0];
        assertTrue(id > 0);
        // The room address is createGroup's name for it on the conference service of 李华's server.
        // Constructing a MultiUserChat only addresses the room and does not join it. Tests that
        // read room must call groupChat first, because the field keeps the last group made.
        room = new MultiUserChat(MessagesJobsTest.lihua(), group[1] + "@conference." + MessagesJobsTest.lihua().getServiceName());
        // A group chat opens with only its conversation id and title, with no contact_address as a
        // one-to-one chat has.
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", id).putExtra("title", "项目组"));
    }

    /** The next message of the room to 李华 that carries this extension. */
    private static PacketExtension next(PacketCollector inbox, String namespace) {
        // Each wait lasts up to 10 000 ms, and messages without the extension are dropped. The
        // first null, after 10 s with no message, ends the loop in an AssertionError that names
        // the namespace.
        for (Message m; (m = (Message) inbox.nextResult(10000)) != null; ) {
            if (m.getExtension("x", namespace) != null) {
                return m.getExtension("x", namespace);
            }
        }
        throw new AssertionError("no message with " + namespace);
    }

    /** 张明 hands the group to 李华 in the detail's 转让群主. */
    private static AppHost handedToLihua() throws Exception {
        // The chain opens the detail, picks 李华 in the owner-transfer list and confirms. The
        // success toast must appear before callers rely on her being owner.
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3).tap("rl_group_roomowner_transfer").press("李华")
                .tap("dialog_right_btn").waitSeconds(3);
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("toast: 群主转让成功"));
        return host;
    }

    @Test
    public void theDetailShowsTheGroupsNameAndMembers() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3);
        assertTrue(host.current() instanceof GroupChatDetailActivity);
        assertTrue(host.texts().toString(), host.texts().contains("项目组"));
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
        // the owner's badge takes no room of the name: 张明's name stands where the others' do
        assertEquals("张明", ((android.widget.TextView) host.view("txt_name#1")).getText().toString());
        // Equal bottoms for the two name views show that the owner's badge does not push 张明's name
        // lower than the other member's.
        assertEquals(host.view("txt_name#2").getBottom(), host.view("txt_name#1").getBottom());
    }

    @Test
    public void aClosedDetailNoLongerListensToTheContactsCache() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3);
        GroupChatDetailActivity detail = (GroupChatDetailActivity) host.current();
        host.back();
        assertTrue(detail.isDestroyed());
        // Once back has destroyed the detail, removing it from RecipientCache must return false.
        // That means the detail already took itself off the listeners, so the cache no longer
        // holds the closed screen.
        assertFalse(RecipientCache.getInstance().removeContactChangeListener(detail));
    }

    @Test
    public void theDetailsMemberCountOpensTheListOfMembers() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3).tap("rl_group_member");
        assertTrue(host.current() instanceof GroupChatContactListActivity);
        // A positive height means the member list was laid out, not just created.
        assertTrue(host.view("contact_list").getHeight() > 0);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
    }

    @Test
    public void theGroupIsRenamedInItsNameDialog() throws Exception {
        // the main window's conversation list has started, which keeps the groups' names
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class));
        // The detail's name row opens the rename dialog.
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3).tap("rl_group_chat_name");
        // the dialog is as wide as a phone's dialog, not a strip
        assertTrue(host.view("et_subject").getWidth() > 200);
        // The collector is made before the rename, so the room's rename message is caught.
        PacketCollector inbox = MessagesJobsTest.lihua().createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        host.type("et_subject", "新项目组").tap("dialog_ok_btn").waitSeconds(3);
        assertTrue(host.texts().toString(), host.texts().contains("新项目组"));
        // 李华's app reads the new name from the room's message, and her next log-in from the room list
        assertEquals("新项目组", ((GroupChatSetName) next(inbox, GroupChatSetName.NAMESPACE)).getGroupName());
        // listed turns true if any hosted room has this room's address and the new name. The |=
        // keeps it true through later rooms.
        boolean listed = false;
        // getHostedRooms asks the conference service for its rooms, so the name checked is the
        // server's, not the app's.
        for (HostedRoom r : MultiUserChat.getHostedRooms(MessagesJobsTest.lihua(), "conference." + MessagesJobsTest.lihua().getServiceName())) {
            listed |= r.getJid().equals(room.getRoom()) && r.getName().equals("新项目组");
        }
        assertTrue(listed);
    }

    @Test
    public void aNicknameWithABlankIsRefusedInTheOpenDialogAndAGoodOneIsKept() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3).tap("rl_group_modify_name");
        // A name with a blank is refused. The toast shows and 小 明 is still among the texts, so the
        // dialog stays open for the second try.
        List<String> refused = host.type("dialog_edit", "小 明").tap("dialog_right_btn").texts();
        assertTrue(refused.toString(), refused.contains("toast: 昵称中含有非法字符") && refused.contains("小 明"));
        List<String> kept = host.type("dialog_edit", "小明").tap("dialog_right_btn").waitSeconds(2).texts();
        assertTrue(kept.toString(), kept.contains("toast: 修改群昵称成功") && kept.contains("小明"));
        // The owner entry's nick has the number-space-name form the members were given to
        // createGroup. The first owner listed is 张明.
        assertEquals("13800000001 小明", room.getOwners().iterator().next().getNick());
    }

    @Test
    public void theNewOwnerTakesTheFormerOneOutWhoIsToldSo() throws Exception {
        AppHost host = handedToLihua();
        // the list that 转让群主 was handed is the screen's own copy: the former owner keeps his place in the detail
        assertTrue(host.texts().toString(), host.texts().contains("2人"));
        host.back();
        // The server now names 李华's account as the room's owner.
        assertEquals("13800000002@" + MessagesJobsTest.lihua().getServiceName(), room.getOwners().iterator().next().getJid());
        // As the new owner, 李华 takes away 张明's membership from her own client. The app must then
        // show 你被移出群聊 within three seconds.
        room.revokeMembership("13800000001@" + MessagesJobsTest.lihua().getServiceName());
        List<String> texts = host.waitSeconds(3).texts();
        assertTrue(texts.toString(), texts.contains("你被移出群聊"));
    }

    @Test
    public void aMemberWhoQuitsLosesTheGroupAndTheOthersAreTold() throws Exception {
        AppHost host = handedToLihua();
        // The collector starts before the quit, so the room's notice of it is caught.
        PacketCollector inbox = MessagesJobsTest.lihua().createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        List<String> texts = host.tap("group_chat_quit_group").tap("dialog_right_btn").waitSeconds(3).texts();
        assertTrue(texts.toString(), texts.contains("toast: 已退出"));
        // After the quit, the app must land on the main window.
        assertTrue(host.current() instanceof MainTabActivity);
        MUCUser.Item item = ((MUCUser) next(inbox, "http://jabber.org/protocol/muc#user")).getItem();
        // The muc#user notice has affiliation none, and its jid contains the actor, so the member
        // who left is the one who acted.
        assertTrue(item.getJid(), "none".equals(item.getAffiliation()) && item.getJid().contains(item.getActor()));
        // No members remain: 李华 holds the owner affiliation, which getMembers does not list, and
        // 张明 has left.
        assertEquals(0, room.getMembers().size());
    }

    @Test
    public void aNewGroupPictureReachesTheOtherMembers() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3);
        PacketCollector inbox = MessagesJobsTest.lihua().createPacketCollector(new MessageTypeFilter(Message.Type.groupchat));
        // 拍照 takes the picture and config_btn_confirm accepts it. The success toast must follow
        // within three seconds.
        List<String> texts = host.tap("rl_group_chat_img").press("拍照").tap("config_btn_confirm").waitSeconds(3).texts();
        assertTrue(texts.toString(), texts.contains("toast: 更新群头像成功"));
        MessageSystemInfo told = (MessageSystemInfo) next(inbox, MessageSystemInfo.NAMESPACE);
        // The notice sent to the room has type RoomPictureModify and a picture address that
        // contains /pic/.
        assertTrue(told.getPicture(), "RoomPictureModify".equals(told.getType()) && told.getPicture().contains("/pic/"));
    }

    @Test
    public void theDetailsDeleteRemovesAChosenMember() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3);
        // the cells after the two members are 添加 and 删除, each a picture with the members' id
        host.tap("img_photo#4").waitSeconds(1);
        assertTrue(host.current() instanceof GroupKickContactListActivity);
        // Pressing 李华 must change the confirm button to 确定(1), the count of people chosen.
        assertTrue(host.texts().toString(), host.press("李华").texts().contains("确定(1)"));
        java.util.List<String> after = host.press("确定(1)").press("确认").waitSeconds(3).texts();
        // Both the toast and the chat's line naming 李华 as removed must appear.
        assertTrue(after.toString(), after.contains("toast: 移除成功") && after.contains("你将李华移出了群聊"));
        // the room no longer lists her: the detail asks it anew
        after = host.tap("message_profile_group").waitSeconds(3).texts();
        // The reopened detail lists 张明 but not 李华.
        assertTrue(after.toString(), after.contains("张明") && !after.contains("李华"));
    }

    @Test
    public void aGroupCallFromTheChatListPicksItsMembersAndCreatesTheConference() throws Exception {
        // A first message gives the group a conversation for the list to show. back then leaves
        // the chat.
        groupChat().type("et_sendmessage", "大家好").tap("btn_send").waitSeconds(2).back();
        // The group's chat is opened from the conversation list, and the group-call button of the
        // attachment panel leads to the contact picker.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class))
                .waitSeconds(3).press("项目组").waitSeconds(2).tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_group_call").waitSeconds(2);
        assertTrue(host.current() instanceof SelectContactCommonActivity);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
        host.press("李华").tap("contacts_ok_btn_layout").waitSeconds(2);
        // Picking 李华 and confirming must bring the toast saying the conference call was started.
        assertTrue(host.texts().contains("toast: 电话会议已发起，请注意接听来电"));
    }

    @Test
    public void anAtSignOpensTheMemberPicker() throws Exception {
        // Typing a lone @ must open the member picker, listing 李华.
        AppHost host = groupChat().type("et_sendmessage", "@").waitSeconds(2);
        assertTrue(host.current() instanceof GroupRemindContactListActivity);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
    }

    @Test
    public void aTeamNoticeThatTheBackEndPushedWhileAwayOpensInTheTeamDetail() throws Exception {
        // a fresh connection: an earlier test's chat stays open in this process
        MessageService.getService().releaseListener();
        // releaseListener comes before destroyConnection, the same order chatWithLihua keeps, so
        // the login below builds its own connection.
        com.evrerel.chinamobile.manager.XmppConnectionManager.getInstance().destroyConnection();
        // 王芳 logs in: the team notice of the seed waited for her
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).type("et_username", "13800000003")
                .type("et_password", "qwe123").tap("bt_login").waitFor(MainTabActivity.class, 30);
        // the messages tab lists it once her chat has logged in
        for (int i = 0; i < 30 && !host.texts().contains("小秘书"); i++) {
            // This checks once a second, at most 30 times, for the 小秘书 conversation before
            // pressing it.
            host.waitSeconds(1);
        }
        host.press("小秘书").waitSeconds(2);
        assertTrue(host.current() instanceof MessageActivity);
        // The article bubble must open the team detail, showing the notice's title, its text and a
        // visible picture view.
        host.tap("container_articles_incoming").waitSeconds(1);
        assertTrue(host.current() instanceof TeamDetailActivty);
        assertTrue(host.texts().toString(), host.texts().contains("团队通知") && host.texts().contains("周五下午团建，请准时到场"));
        assertEquals(android.view.View.VISIBLE, host.view("msg_Tv_picture").getVisibility());
    }
}
