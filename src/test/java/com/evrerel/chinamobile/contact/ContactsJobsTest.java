/*
 * Robolectric tests of the contacts features, each starting from a fresh install. contactsTab logs
 * in a fixed user, waits for the main tabs and opens the contacts tab. Tests then tap views by id
 * name through AppHost and check results in three places. These are the texts on screen (toasts
 * appear as "toast: ..."), rows in RcsProvider read through column, and the contacts data that
 * StubServer keeps. click, row and shows find a list row by the exact text of any TextView inside
 * it. windows and friend reach the views added to the window manager and one friend record on the
 * server.
 */
package com.evrerel.chinamobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.contact.activity.ContactSearchActivity;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.contact.activity.ContactsGroupActivity;
import com.evrerel.chinamobile.contact.activity.ContactsOrganizationGroupListActivity;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.activity.CreateNewContactActivity;
import com.evrerel.chinamobile.contact.activity.DeptMoreActivity;
import com.evrerel.chinamobile.contact.activity.InviteNewActivity;
import com.evrerel.chinamobile.contact.activity.XiaoyiFriendDetailActivity;
import com.evrerel.chinamobile.contact.activity.SelectContactCommonActivity;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.mail.activity.WriteMailActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.more.ProfileCaptureActivity;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The contacts jobs, from the contacts tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * Runs after every test, passed or failed, so the next test finds no app running.
     */
    @After
    public void endApp() {
        AppHost.end();
        RcsProvider.close(); // the process's open user database goes with it: each test starts on a fresh install
    }

    /**
     * Logs in as 13800000001 and waits up to 30 seconds for MainTabActivity, then three more for
     * the first download. It then clicks the second child of ll_tab_header_2, which these tests
     * use as the contacts tab.
     */
    static AppHost contactsTab() {
        // a device creates the app's providers as its process starts, before any of its code runs
        Robolectric.setupContentProvider(RcsProvider.class, RcsContract.AUTHORITY);
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
                .type("et_username", "13800000001").type("et_password", "123456").tap("bt_login")
                .waitFor(MainTabActivity.class, 30).waitSeconds(3);
        ((ViewGroup) host.view("ll_tab_header_2")).getChildAt(1).performClick();
        return host.settle();
    }

    /**
     * Returns one column of the first row that matches a where clause with a single argument. It
     * returns null when nothing matches or the query gives no cursor; try-with-resources closes
     * the cursor, and a null resource is allowed there.
     */
    static String column(Uri uri, String where, String arg, String column) {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = r.query(uri, null, where, new String[]{arg}, null)) {
            // getColumnIndexOrThrow fails at once on a wrong column name instead of reading index
            // -1.
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    /** Taps the row of the list that shows the text. */
    static void click(AppHost host, String list, String text) {
        ListView l = (ListView) host.view(list);
        // row scans only the list's laid-out children, not its adapter, so a row that is off
        // screen fails with an AssertionError.
        View row = row(host, list, text);
        int position = l.getPositionForView(row);
        // The position doubles as the item id passed to the click listener.
        l.performItemClick(row, position, position);
        host.settle();
    }

    static View row(AppHost host, String list, String text) {
        ListView l = (ListView) host.view(list);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (shows(l.getChildAt(i), text)) {
                return l.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + list);
    }

    /**
     * Searches a view tree depth-first for a TextView whose text equals the string exactly;
     * partial matches do not count.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logInDownloadsAndStoresTheOrganisationWithItsVisibility() {
        contactsTab();
        // After login the download stored the organisation tagged 111, a contact keyed by phone
        // number, and "0" as leader visibility for organisation 12.
        assertEquals("客户端组", column(RcsContract.Contact2.ORGANIZATION_URI, "organiztion_tag=?", "111", "organiztion_name"));
        assertEquals("李华", column(RcsContract.Contact2.CONTACT_URI, "telephonenum=?", "13800000002", "name"));
        assertEquals("0", column(RcsContract.Contact2.VISIBILITY_URI, "organization_id=?", "12", "leader_visibility"));
        // The contacts load progress finishes at 100.
        assertEquals(100, ContactsUtil.getInstance(RuntimeEnvironment.getApplication()).getLoadContactProgress().getCurrentPersent());
    }

    @Test
    public void theTreeAndMyDepartmentLeadToAContactsDetail() {
        // contacts_main_orga_layout opens the organisation tree; two seconds let its first level
        // load.
        AppHost host = contactsTab().tap("contacts_main_orga_layout").waitSeconds(2);
        assertTrue(host.current() instanceof ContactsOrganizationGroupListActivity);
        click(host, "contact_tree_listview", "研发部");
        host.waitSeconds(2);
        // Tapping a department opens its level in the same list, and tapping a person opens the
        // detail screen.
        click(host, "contact_tree_listview", "周强");
        assertTrue(host.current() instanceof ContactsDetailActivity);
        assertTrue(host.texts().contains("研发部"));
        host.view("btn_call").performClick(); // the phone app's screen: handed over, not played here
        // getNextStartedActivity takes the call intent off Robolectric's queue, so the peek below
        // sees the mail intent next.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Action and data are joined into one string, so a single assert reports both.
        assertEquals(Intent.ACTION_CALL + " tel:13800000009", call.getAction() + " " + call.getDataString());
        host.view("btn_mail").performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(WriteMailActivity.class.getName(), mail.getComponent().getClassName());
        // Name and address are compared as one string in the form name<address>.
        assertEquals("周强<zhouqiang@example.com>", mail.getStringExtra("MAIL_NAME") + "<" + mail.getStringExtra("MAIL_ADDRESS") + ">");
        host.settle().tap("btn_chat"); // the mail screen asks for a mail account first and closes
        assertTrue(host.current() instanceof MessageActivity);
        // The chat is opened with the colleague's number as its address.
        assertEquals("13800000009", host.current().getIntent().getStringExtra("contact_address"));
        // the back key goes up the tree a level (the screen's onKeyDown), then leaves it
        host.back().back().back();
        // The backs leave the chat, leave the detail, then go up to the top level, where 市场部
        // shows.
        assertTrue(host.current() instanceof ContactsOrganizationGroupListActivity);
        assertTrue(host.texts().contains("市场部"));
        // One more back leaves the tree; the department row opens DeptMoreActivity, which lists
        // the user's group.
        host.back().tap("contacts_main_dept_layout").waitSeconds(2);
        assertTrue(host.current() instanceof DeptMoreActivity);
        assertTrue(host.texts().contains("客户端组"));
    }

    @Test
    public void theCompanyRowListsTheCompanysTopLevel() {
        AppHost host = contactsTab().tap("contacts_main_company_layout").waitSeconds(2);
        // The company row lists the company name and both top-level departments on one screen.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("示例科技有限公司", "研发部", "市场部")));
        assertTrue(!host.view("select_check").isShown()); // a check box is the select screen's alone
    }

    @Test
    public void theHelpersChatTakesAMessageAndMarksItSent() {
        AppHost host = contactsTab().tap("ll_contact_xiaoyi");
        // Three seconds give the send time to reach the server and update the stored message.
        host.type("et_sendmessage", "请问怎么加同事").tap("btn_send").waitSeconds(3);
        // The provider row with that content must carry STATUS_SENT, compared as a string because
        // column returns text.
        assertEquals(String.valueOf(RcsContract.Message.STATUS_SENT),
                column(RcsContract.Message.CONTENT_URI, "_content=?", "请问怎么加同事", "_status"));
    }

    @Test
    public void searchFindsByPinyinAndKeepsTheHistory() {
        AppHost host = contactsTab().tap("contact_search");
        assertTrue(host.current() instanceof ContactSearchActivity);
        // A search with an empty box shows search_shadow and does not search.
        host.tap("btn_search");
        assertTrue(host.view("search_shadow").isShown());
        // "lh" is matched by pinyin initials and finds 李华.
        host.type("contact_list_index_search_input", "lh").tap("btn_search").waitSeconds(2);
        assertTrue(host.texts().contains("李华"));
        host.back().tap("contact_search");
        // Reopening search shows the earlier query "lh" as history.
        assertTrue(host.texts().contains("lh"));
    }

    @Test
    public void favouritesANoteAndTheGroupsList() {
        AppHost host = contactsTab().tap("contact_search")
                .type("contact_list_index_search_input", "王芳").tap("btn_search").waitSeconds(2);
        click(host, "contacts_search_list", "王芳");
        host.tap("tv_collect").waitSeconds(2);
        // The favourite is stored by phone number in the favorites array of the server's contacts
        // data.
        assertTrue(StubServer.get().data("contacts").getJSONArray("favorites").contains("13800000003"));
        // The collect button's text switches to 取消收藏 once the number is a favourite.
        assertTrue(host.texts().contains("取消收藏"));
        host.type("et_note", "老同学").tap("btn_save_note").waitSeconds(2);
        // The note is stored on the server under the same phone number.
        assertEquals("老同学", StubServer.get().data("contacts").getJSONObject("notes").getString("13800000003"));
        // Two backs return to the contacts tab, where rl_collect lists the favourites.
        host.back().back().tap("rl_collect").waitSeconds(2);
        assertTrue(host.texts().contains("王芳"));
        click(host, "activity_contact_list_index_expandableList", "王芳");
        host.waitSeconds(1).tap("tv_collect").waitSeconds(2);
        // Tapping collect again, from the favourites list, removes the number from favorites.
        assertTrue(!StubServer.get().data("contacts").getJSONArray("favorites").contains("13800000003"));
        // rl_group opens ContactsGroupActivity.
        host.back().waitSeconds(2).back().tap("rl_group");
        assertTrue(host.current() instanceof ContactsGroupActivity);
    }

    @Test
    public void aSavedNoteShowsWhenTheColleagueIsOpenedAgain() {
        AppHost host = contactsTab().tap("contacts_main_orga_layout").waitSeconds(2);
        click(host, "contact_tree_listview", "市场部");
        click(host.waitSeconds(2), "contact_tree_listview", "王芳");
        // Saves a note on 王芳's detail, then two backs return to the tree's top level.
        host.type("et_note", "项目对接人").tap("btn_save_note").waitSeconds(2).back().back();
        click(host, "contact_tree_listview", "市场部"); // the department comes from ContactsUtil's cache
        click(host.waitSeconds(2), "contact_tree_listview", "王芳");
        // Reopening the colleague shows the saved note in tv_note.
        assertEquals("项目对接人", String.valueOf(((TextView) host.view("tv_note")).getText()));
    }

    @Test
    public void friendsAreListedShownEditedAndAdded() {
        AppHost host = contactsTab().tap("ll_mine_friend_list").waitSeconds(2);
        // lv_contract lists the friends; tapping 赵磊 opens XiaoyiFriendDetailActivity with his
        // company.
        click(host, "lv_contract", "赵磊");
        host.waitSeconds(2);
        assertTrue(host.current() instanceof XiaoyiFriendDetailActivity);
        assertTrue(host.texts().contains("合作伙伴公司"));
        // tv_right is tapped once to start editing and again to save the new name.
        host.tap("tv_right").type("et_name", "赵磊磊").tap("tv_right").waitSeconds(2);
        // The server's friend with id "1" now carries the edited name.
        assertEquals("赵磊磊", friend("1").getString("friendName"));
        host.back().tap("tv_right");
        // The add menu is a pop-up added to the window manager; the last view added is the newest.
        List<View> popups = windows(host.current());
        popups.get(popups.size() - 1).findViewById(R.id.tv_add_new).performClick();
        // The new friend form takes a name, and ll_add_phone adds a phone row.
        host.settle().type("et_name", "孙丽").tap("ll_add_phone");
        ViewGroup phones = (ViewGroup) host.view("ll_phone_info");
        assertEquals(phones.getWidth(), phones.getChildAt(0).getWidth()); // each row as wide as the form
        // the mail and phone rows reuse the name's id: the phone row's is the third et_name on the form
        host.type("et_name#3", "13800000002");
        host.tap("tv_right").waitSeconds(2);
        // The new friend gets id "3", and its phones are stored as a JSON array string.
        assertEquals("孙丽", friend("3").getString("friendName"));
        assertEquals("[\"13800000002\"]", friend("3").getString("phones"));
        click(host, "lv_contract", "孙丽");
        host.waitSeconds(2).tap("tv_send_msg"); // a friend whose number uses the app gets a chat
        assertTrue(host.current() instanceof MessageActivity);
        // The chat address is the number with +86 in front, followed by an underscore.
        assertTrue(host.current().getIntent().getStringExtra("contact_address").startsWith("+8613800000002_"));
    }

    @Test
    public void aMemberWhoHasNotJoinedIsInvitedWithTheCode() {
        AppHost host = contactsTab();
        assertTrue(host.texts().contains("我的部门")); // the row's word, for a user of several departments
        host.tap("contacts_main_dept_layout").waitSeconds(2);
        // The tap goes to the status button inside 周强's row, not to the row itself, and opens the
        // invite screen.
        row(host, "contact_tree_listview", "周强").findViewById(R.id.tv_status).performClick();
        host.settle().waitSeconds(2);
        assertTrue(host.current() instanceof InviteNewActivity);
        // The invite screen shows the user's own number as the code and no reload prompt.
        assertTrue(host.texts().contains("13800000001") && !host.texts().contains("重新加载"));
        // The first share option only toasts that its client is not installed.
        assertTrue(host.press("微信邀请").texts().contains("toast: 未安装微信客户端"));
        // the share finds the phone's messaging app, which takes the invitation
        assertTrue(host.press("短信邀请").texts().contains("toast: 分享成功"));
        // Device.sentTexts lists each text handed to the messaging app. With no recipient, the
        // text is listed under "(a number to type)".
        assertEquals(List.of("(a number to type): 我是张明，在用小翼办公，邀请码13800000001，快来和我一起用吧！"), Device.sentTexts());
    }

    @Test
    public void anIncomingCallFromAStoredNumberShowsWhoCalls() {
        AppHost host = contactsTab();
        // After the call from a stored number, the caller window is the last overlay added.
        Device.call(host, "13800000002");
        List<View> shown = Device.overlays();
        View caller = shown.get(shown.size() - 1);
        // The caller window names both the contact and the contact's group.
        assertTrue(shows(caller, "李华") && shows(caller, "客户端组"));
    }

    @Test
    public void phoneContactsAreListedAndShown() {
        AppHost host = contactsTab().tap("ll_mine_address_list").waitSeconds(2);
        assertTrue(host.texts().contains("钱多多"));
        // 王芳's number is a colleague's: she is shown as a user of the app
        for (int i = 0; i < 20 && row(host, "lv_contract", "王芳").findViewById(R.id.tv_status).getVisibility() != View.VISIBLE; i++) {
            host.waitSeconds(0.5); // until the server has told which numbers use the app
        }
        // Tapping the status of someone who already uses the app only toasts.
        row(host, "lv_contract", "王芳").findViewById(R.id.tv_status).performClick();
        assertTrue(host.waitSeconds(1).texts().contains("toast: 已经是小移用户啦，不需要添加好友")); // the app toasts from a thread
        // 钱多多 is a phone contact only; his detail shows his number.
        click(host, "lv_contract", "钱多多");
        assertTrue(host.current() instanceof XiaoyiFriendDetailActivity);
        assertTrue(host.texts().contains("13600000002"));
        host.tap("tv_send_msg"); // a phone contact's one number gets an SMS from the phone's messaging app
        // The entry is the number and then the body, which is empty here.
        assertEquals(List.of("13600000002: "), Device.sentTexts());
        View add = row(host.back(), "lv_contract", "钱多多").findViewById(R.id.tv_status); // not a user: its button adds him
        // A positive width shows that the add button is laid out, not just present in the row.
        assertTrue(add.getWidth() > 0);
        add.performClick();
        // Adding him as a friend toasts success once the server answers.
        assertTrue(host.waitSeconds(2).texts().contains("toast: 添加成功"));
        // the stand-in's data stays for the tests that follow: the new friend goes again
        StubServer.get().data("contacts").getJSONArray("friends").removeIf(f -> "钱多多".equals(((com.alibaba.fastjson.JSONObject) f).getString("friendName")));
    }

    @Test
    public void backFromAPhoneContactsSearchShowsTheWholeListAgain() {
        AppHost host = contactsTab().tap("ll_mine_address_list").waitSeconds(2);
        TextView search = (TextView) host.type("et_search", "钱多多").view("et_search");
        // The search is started by calling the box's editor action listener with
        // IME_ACTION_SEARCH, as the keyboard's search key would.
        shadowOf(search).getOnEditorActionListener().onEditorAction(search, EditorInfo.IME_ACTION_SEARCH, null);
        // The filtered list hides 赵磊; back clears the search, and the whole list shows again.
        assertTrue(!host.settle().texts().contains("赵磊"));
        assertTrue(host.back().texts().contains("赵磊"));
    }

    @Test
    public void aNewContactsPhotoIsTakenWithTheCameraAndSavingCloses() {
        // the phone list's own button for this screen is hidden, so it is started as another screen would start it
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CreateNewContactActivity.class));
        // The avatar opens a dialog whose dialog_list offers the camera among other choices.
        host.tap("iv_avatar");
        ListView choices = (ListView) host.view("dialog_list");
        View camera = row(host, "dialog_list", "拍照");
        // The item id is passed as 0.
        choices.performItemClick(camera, choices.getPositionForView(camera), 0);
        host.settle();
        // the camera wrote its picture where the screen asked, and the picture goes on to be cropped
        assertTrue(host.current() instanceof ProfileCaptureActivity);
        String shot = host.current().getIntent().getStringExtra("file");
        assertTrue(shot.endsWith("/avstar000.jpg"));
        // The photo file decodes to a picture 480 pixels high.
        assertEquals(480, BitmapFactory.decodeFile(shot).getHeight());
        host.tap("config_btn_confirm");
        host.type("et_name", "孙丽").tap("tv_right");
        // After saving, no screen is current: the new-contact screen closed itself.
        assertEquals(null, host.current());
    }

    @Test
    public void theSelectScreenReturnsThePeoplePicked() {
        AppHost host = contactsTab();
        // A second AppHost starts the select screen with the task-flow request value.
        host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SelectContactTreeNewActivity.class)
                .putExtra(SelectContactTreeNewActivity.INTENT_REQUEST_FROM_KEY, SelectContactTreeNewActivity.REQ_FROM_TASKFLOW));
        Activity select = host.current();
        // a phone's screen leaves the common contacts (常用联系人) room below the entries
        assertTrue(host.waitSeconds(1).texts().toString(), host.texts().contains("李华"));
        host.tap("ll_main_orga").waitSeconds(2);
        click(host, "lv_orga_list_info", "研发部");
        host.waitSeconds(2);
        click(host, "lv_orga_list_info", "周强");
        host.tap("ll_ok");
        // The picks come back in the screen's result intent under RESULT_TO_TASKFLOW; the first
        // has 周强's number.
        List<ContactInfo> picked = shadowOf(select).getResultIntent()
                .getParcelableArrayListExtra(SelectContactTreeNewActivity.RESULT_TO_TASKFLOW);
        assertEquals("13800000009", picked.get(0).tele);
    }

    @Test
    public void aFavouritePickedForAChatOpensTheChatWithItsAccount() {
        contactsTab();
        // the messages tab's 发起聊天
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SelectContactTreeNewActivity.class)
                .putExtra("key_request_from", 99)).waitSeconds(2);
        ListView favourites = (ListView) host.view("lv_collect_info");
        // Rows are built from the adapter rather than taken from laid-out children, so a favourite
        // below the visible part is found too.
        for (int i = 0; i < favourites.getAdapter().getCount(); i++) {
            View row = favourites.getAdapter().getView(i, null, favourites);
            if (shows(row, "李华")) {
                favourites.performItemClick(row, i, i);
            }
        }
        host.settle().tap("ll_ok").waitSeconds(1);
        assertTrue(host.current() instanceof MessageActivity);
        // The chat opens with 李华's number as its address.
        assertEquals("13800000002", host.current().getIntent().getStringExtra("contact_address"));
    }

    @Test
    public void aSingleChatsForwardTakesOnePersonOnly() {
        contactsTab();
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SelectContactTreeNewActivity.class)
                .putExtra(SelectContactTreeNewActivity.INTENT_REQUEST_FROM_KEY, SelectContactTreeNewActivity.REQ_FROM_MESSAGE_1V1)
                .putExtra("forward_message", "你好")).waitSeconds(2);
        // Picks 李华, then tries 王芳 in 市场部. In a one-to-one forward the second pick is not added.
        host.press("李华").tap("ll_main_orga").waitSeconds(2).press("市场部").waitSeconds(2).press("王芳");
        // The count stays at 1, and the chat opens with the first person picked.
        assertTrue(host.texts().toString(), host.texts().contains("确定(1)"));
        host.tap("ll_ok").waitSeconds(1);
        assertEquals("13800000002", host.current().getIntent().getStringExtra("contact_address"));
    }

    @Test
    public void aGroupTakesThePeoplePickedAfterItsNameDialogWasCancelled() {
        // the messages tab's 发起群聊, in the main window whose chat connection is up
        AppHost host = contactsTab().tap("tab_icon_0").tap("new_conv").tap("btn_create_conversation_group").waitSeconds(2);
        // Picks 李华 and 王芳, then confirms, which opens the group name dialog.
        host.press("李华").tap("ll_main_orga").waitSeconds(2).press("市场部").waitSeconds(2).press("王芳").tap("ll_ok");
        // After the dialog is cancelled the picks remain. Tapping 王芳 again unpicks her; back then
        // leaves 市场部, and 周强 is added from 研发部.
        host.tap("dialog_cancel_btn").press("王芳").back().press("研发部").waitSeconds(2).press("周强").tap("ll_ok");
        // Waits up to 20 seconds for the group chat to open.
        host.type("et_subject", "新组").tap("dialog_ok_btn").waitFor(MessageActivity.class, 20);
        // The members listed are the user 张明 plus the two people still picked.
        assertTrue(host.texts().toString(), host.texts().contains("群聊(新组)创建成功,成员包括:张明、周强、李华"));
    }

    @Test
    public void myDepartmentsModeShowsTheTreeFromTheServerAndFromTheCacheAndOpensASubDepartment() {
        contactsTab();
        AppHost host = null;
        for (int i = 0; i < 2; i++) { // the second opening is served from ContactsUtil's cache
            host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ContactsOrganizationGroupListActivity.class)
                    .putExtra("isfromDept", true)).waitSeconds(2);
            // Both openings must list 周强 at the first level.
            assertTrue(host.texts().toString(), host.texts().contains("周强"));
        }
        click(host, "contact_tree_listview", "客户端组");
        // Opening the sub-group shows 李华, and back returns to the level with 周强.
        assertTrue(host.waitSeconds(2).texts().toString(), host.texts().contains("李华"));
        assertTrue(host.back().texts().contains("周强"));
    }

    @Test
    public void aGroupCallsMembersArePickedAndTheConferenceIsCreated() {
        contactsTab();
        // The chat's members are passed as their phone numbers.
        java.util.ArrayList<String> members = new java.util.ArrayList<>(java.util.Arrays.asList("13800000002", "13800000003"));
        // as a group chat's call button starts it, with the chat's members
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SelectContactCommonActivity.class)
                .putExtra(SelectContactCommonActivity.REQUEST_TYPE, SelectContactCommonActivity.REQUEST_FOR_CREATE)
                .putStringArrayListExtra(SelectContactCommonActivity.CONTACT_UID_LIST, members)).waitSeconds(2);
        click(host, "department_list", "李华");
        // The picked 李华 appears first in pic_layout, tagged with his number.
        assertEquals("13800000002", ((ViewGroup) host.view("pic_layout")).getChildAt(0).getTag());
        host.tap("contacts_ok_btn_layout").waitSeconds(2);
        // The screen closes itself after the conference request, and a toast tells the user to
        // wait for the incoming call.
        assertEquals(null, host.current());
        assertTrue(host.texts().contains("toast: 电话会议已发起，请注意接听来电"));
    }

    /** The views the app added to the window manager itself: overlays and pop-ups. */
    static List<View> windows(Context context) {
        // The shadow of the window manager lists the views added to it.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Searches the server's friends linearly by id string. It returns null when none matches, so a
     * caller's getString on the result would throw.
     */
    static com.alibaba.fastjson.JSONObject friend(String id) {
        for (Object o : StubServer.get().data("contacts").getJSONArray("friends")) {
            if (((com.alibaba.fastjson.JSONObject) o).getString("id").equals(id)) {
                return (com.alibaba.fastjson.JSONObject) o;
            }
        }
        return null;
    }
}
