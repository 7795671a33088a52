package com.evrerel.chinamobile.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.contact.activity.ContactSearchActivity;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.contact.activity.ContactsOrganizationGroupListActivity;
import com.evrerel.chinamobile.contact.activity.DeptMoreActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contacts jobs, from the contacts tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    static AppHost contactsTab() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
                .type("et_username", "13800000001").type("et_password", "123456").tap("bt_login")
                .waitFor(MainTabActivity.class, 30).waitSeconds(3);
        ((ViewGroup) host.view("ll_tab_header_2")).getChildAt(1).performClick();
        return host.settle();
    }

    static String column(Uri uri, String where, String arg, String column) {
        ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor c = r.query(uri, null, where, new String[]{arg}, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    /** Taps the row of the list that shows the text. */
    static void click(AppHost host, String list, String text) {
        ListView l = (ListView) host.view(list);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (shows(l.getChildAt(i), text)) {
                int position = l.getFirstVisiblePosition() + i;
                l.performItemClick(l.getChildAt(i), position, position);
                host.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + list);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return true;
        }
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
        assertEquals("客户端组", column(RcsContract.Contact2.ORGANIZATION_URI, "organiztion_tag=?", "111", "organiztion_name"));
        assertEquals("李华", column(RcsContract.Contact2.CONTACT_URI, "telephonenum=?", "13800000002", "name"));
        assertEquals("0", column(RcsContract.Contact2.VISIBILITY_URI, "organization_id=?", "12", "leader_visibility"));
        assertEquals(100, ContactsUtil.getInstance(RuntimeEnvironment.getApplication()).getLoadContactProgress().getCurrentPersent());
    }

    @Test
    public void theTreeAndMyDepartmentLeadToAContactsDetail() {
        AppHost host = contactsTab().tap("contacts_main_orga_layout").waitSeconds(2);
        assertTrue(host.current() instanceof ContactsOrganizationGroupListActivity);
        click(host, "contact_tree_listview", "研发部");
        host.waitSeconds(2);
        click(host, "contact_tree_listview", "张明");
        assertTrue(host.current() instanceof ContactsDetailActivity);
        assertTrue(host.texts().contains("研发部"));
        host.back().back();
        host.tap("contacts_main_dept_layout").waitSeconds(2);
        assertTrue(host.current() instanceof DeptMoreActivity);
        assertTrue(host.texts().contains("客户端组"));
    }

    @Test
    public void searchFindsByPinyinAndKeepsTheHistory() {
        AppHost host = contactsTab().tap("contact_search");
        assertTrue(host.current() instanceof ContactSearchActivity);
        host.tap("btn_search");
        assertTrue(host.view("search_shadow").isShown());
        host.type("contact_list_index_search_input", "lh").tap("btn_search").waitSeconds(2);
        assertTrue(host.texts().contains("李华"));
        host.back().tap("contact_search");
        assertTrue(host.texts().contains("lh"));
    }

    @Test
    public void aFavouriteAndANoteReachTheServer() {
        AppHost host = contactsTab().tap("contact_search")
                .type("contact_list_index_search_input", "王芳").tap("btn_search").waitSeconds(2);
        click(host, "contacts_search_list", "王芳");
        host.tap("tv_collect").waitSeconds(2);
        assertTrue(StubServer.get().data("contacts").getJSONArray("favorites").contains("13800000003"));
        assertTrue(host.texts().contains("取消收藏"));
        host.type("et_note", "老同学").tap("btn_save_note").waitSeconds(2);
        assertEquals("老同学", StubServer.get().data("contacts").getJSONObject("notes").getString("13800000003"));
        host.tap("tv_collect").waitSeconds(2);
        assertTrue(!StubServer.get().data("contacts").getJSONArray("favorites").contains("13800000003"));
    }
}
