package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;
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
import com.evrerel.host.AppHost;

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

    private static AppHost groupChat() throws Exception {
        MessagesJobsTest.chatWithLihua();
        int id = (Integer) MessagesJobsTest.createGroup("项目组", "13800000001 张明", "13800000002 李华")[0];
        assertTrue(id > 0);
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("conversation", id).putExtra("title", "项目组"));
    }

    @Test
    public void theDetailShowsTheGroupsNameAndMembers() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3);
        assertTrue(host.current() instanceof GroupChatDetailActivity);
        assertTrue(host.texts().toString(), host.texts().contains("项目组"));
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
        // the owner's badge takes no room of the name: 张明's name stands where the others' do
        assertEquals("张明", ((android.widget.TextView) host.view("txt_name#1")).getText().toString());
        assertEquals(host.view("txt_name#2").getBottom(), host.view("txt_name#1").getBottom());
    }

    @Test
    public void theDetailsMemberCountOpensTheListOfMembers() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3).tap("rl_group_member");
        assertTrue(host.current() instanceof GroupChatContactListActivity);
        assertTrue(host.view("contact_list").getHeight() > 0);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
    }

    @Test
    public void theGroupIsRenamedInItsNameDialog() throws Exception {
        // the main window's conversation list has started, which keeps the groups' names
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class));
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3).tap("rl_group_chat_name");
        // the dialog is as wide as a phone's dialog, not a strip
        assertTrue(host.view("et_subject").getWidth() > 200);
        host.type("et_subject", "新项目组").tap("dialog_ok_btn").waitSeconds(3);
        assertTrue(host.texts().toString(), host.texts().contains("新项目组"));
    }

    @Test
    public void theDetailsDeleteRemovesAChosenMember() throws Exception {
        AppHost host = groupChat().tap("message_profile_group").waitSeconds(3);
        // the cells after the two members are 添加 and 删除, each a picture with the members' id
        host.tap("img_photo#4").waitSeconds(1);
        assertTrue(host.current() instanceof GroupKickContactListActivity);
        assertTrue(host.texts().toString(), host.press("李华").texts().contains("确定(1)"));
        java.util.List<String> after = host.press("确定(1)").press("确认").waitSeconds(3).texts();
        assertTrue(after.toString(), after.contains("toast: 移除成功") && after.contains("你将李华移出了群聊"));
        // the room no longer lists her: the detail asks it anew
        after = host.tap("message_profile_group").waitSeconds(3).texts();
        assertTrue(after.toString(), after.contains("张明") && !after.contains("李华"));
    }

    @Test
    public void aGroupCallFromTheChatListPicksItsMembersAndCreatesTheConference() throws Exception {
        groupChat().type("et_sendmessage", "大家好").tap("btn_send").waitSeconds(2).back();
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class))
                .waitSeconds(3).press("项目组").waitSeconds(2).tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_group_call").waitSeconds(2);
        assertTrue(host.current() instanceof SelectContactCommonActivity);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
        host.press("李华").tap("contacts_ok_btn_layout").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 电话会议已发起，请注意接听来电"));
    }

    @Test
    public void anAtSignOpensTheMemberPicker() throws Exception {
        AppHost host = groupChat().type("et_sendmessage", "@").waitSeconds(2);
        assertTrue(host.current() instanceof GroupRemindContactListActivity);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
    }

    @Test
    public void aTeamNoticeThatTheBackEndPushedWhileAwayOpensInTheTeamDetail() throws Exception {
        // a fresh connection: an earlier test's chat stays open in this process
        MessageService.getService().releaseListener();
        com.evrerel.chinamobile.manager.XmppConnectionManager.getInstance().destroyConnection();
        // 王芳 logs in: the team notice of the seed waited for her
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).type("et_username", "13800000003")
                .type("et_password", "qwe123").tap("bt_login").waitFor(MainTabActivity.class, 30);
        // the messages tab lists it once her chat has logged in
        for (int i = 0; i < 30 && !host.texts().contains("小秘书"); i++) {
            host.waitSeconds(1);
        }
        host.press("小秘书").waitSeconds(2);
        assertTrue(host.current() instanceof MessageActivity);
        host.tap("container_articles_incoming").waitSeconds(1);
        assertTrue(host.current() instanceof TeamDetailActivty);
        assertTrue(host.texts().toString(), host.texts().contains("团队通知") && host.texts().contains("周五下午团建，请准时到场"));
        assertEquals(android.view.View.VISIBLE, host.view("msg_Tv_picture").getVisibility());
    }
}
