/*
 * Runs two conference scenarios under Robolectric against StubServer. In the first, the user
 * hosts: a group call is created from the message tab's menu and the contact picker, Device.call
 * answers the bridge's incoming call, one member is added and another removed. In the second, the
 * user is invited: confRequest sends the other user's create and delete requests, and the app
 * reacts only to the server's pushes. Both check the TeleConferenceManager singleton, meaning
 * isInConference and participant statuses, and the notification with id 101. pick and shows are
 * also called from TaskJobsTest.
 */
package com.evrerel.chinamobile.teleconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.teleconference.activity.TeleConferenceActivity;
import com.alibaba.fastjson.JSON;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.stub.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A conference: created with chosen contacts, the bridge's call answered, a member added and one removed. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {

    @After
    public void endApp() {
        AppHost.end();
    }

    /** Taps the contact picker's row that shows the name. */
    public static void pick(AppHost host, String name) {
        // Only rows laid out in the picker's list are searched.
        ListView list = (ListView) host.view("lv_orga_list_info");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, name)) {
                // performItemClick with the row's adapter position goes through the list's
                // item-click listener, as a user's tap does; a row has no click listener of its
                // own to call.
                list.performItemClick(row, list.getPositionForView(row), 0);
                // Picking a department loads its members, so the next pick waits two seconds to
                // find them.
                host.waitSeconds(2);
                return;
            }
        }
        throw new AssertionError(name + " not in the picker");
    }

    /**
     * Depth-first search: it is true if v or any view inside it is a TextView, Button or EditText
     * included, whose text equals the given text exactly. For a row holding an ImageView and a
     * TextView showing the name, the ImageView fails both checks and the TextView matches.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // For a view that is not a ViewGroup, the loop's condition is false at once, so leaf views
        // are not searched further.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aConferenceIsCreatedAnsweredJoinedAndAMemberRemoved() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000001").type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30)
                .waitSeconds(3);
        // the message tab's "+" menu: a group call with people picked from the organisation
        host.tap("new_conv");
        // The "+" menu opens as a separate window outside the activity's view tree. Its view is
        // therefore taken as the last one the shadow window manager holds.
        List<View> popups = ((ShadowWindowManagerImpl) Shadow.extract(host.current().getSystemService(Context.WINDOW_SERVICE))).getViews();
        popups.get(popups.size() - 1).findViewById(R.id.btn_create_group_call).performClick();
        host.settle().waitFor(SelectContactTreeNewActivity.class, 5);
        host.tap("ll_main_orga").waitSeconds(2);
        pick(host, "研发部");
        pick(host, "周强");
        host.tap("ll_ok").waitSeconds(2);
        // The conference counts as started as soon as the picker is confirmed, before the bridge
        // calls.
        assertTrue(TeleConferenceManager.getInstance().isInConference());

        // the bridge calls from its group-call number, and the user answers
        Device.call(host, "95013733712");
        host.waitFor(TeleConferenceActivity.class, 5);
        assertTrue(host.current() instanceof TeleConferenceActivity);
        // The member picked at creation must report status "2" once the call is answered.
        assertEquals("2", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000009").getStatus());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 101 must carry the enter_conference text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_conference),
                shadowOf(notices).getNotification(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the screen's add cell picks more people in the same picker
        GridView members = (GridView) host.view("gv_conference_member");
        // The grid's last cell is the add cell; its avatar view takes the click.
        members.getChildAt(members.getChildCount() - 1).findViewById(R.id.tele_conference_avatar).performClick();
        host.settle().tap("ll_main_orga").waitSeconds(2);
        pick(host, "市场部");
        pick(host, "王芳");
        host.tap("ll_ok");
        host.waitSeconds(2);
        // The toast is matched with its "toast: " prefix, as it appears among the shown texts.
        assertTrue(host.texts().contains("toast: 操作成功"));
        // The member added later must reach the same status "2".
        assertEquals("2", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000003").getStatus());
        // a member's cell offers to remove him
        for (int i = 0; i < members.getChildCount(); i++) {
            // Every cell whose name matches has its avatar clicked; the menu read below is simply
            // the latest dialog.
            if ("周强".equals(((TextView) members.getChildAt(i).findViewById(R.id.tele_conference_name)).getText().toString())) {
                members.getChildAt(i).findViewById(R.id.tele_conference_avatar).performClick();
            }
        }
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The menu's first item is clicked, with position 0.
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        host.waitSeconds(2);
        // After removal that member must report status "5", and the name must be gone from the
        // screen.
        assertEquals("5", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000009").getStatus());
        assertFalse(host.texts().contains("周强"));
        // hanging up ends the conference and its notification
        Device.hangUp(host);
        // Hanging up must clear both the manager's conference and notification 101.
        assertFalse(TeleConferenceManager.getInstance().isInConference());
        assertNull(shadowOf(notices).getNotification(101));
    }

    /** What 张明's phone asks of the conference server. */
    static String confRequest(String name, String form) throws Exception {
        // Posts the form to the named /eas/ endpoint and returns the conferenceId field of the
        // JSON reply, or null when the reply lacks it. getInputStream throws for an error status,
        // so a failed request fails the test.
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + StubServer.get().host() + "/eas/" + name).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = post.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("conferenceId");
        }
    }

    @Test
    public void anInvitedMemberIsShownTheConferenceUntilTheHostRemovesHer() throws Exception {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // This test logs in as the invited account, with its own password.
        host.type("et_username", "13800000003").type("et_password", "qwe123").tap("bt_login").waitFor(MainTabActivity.class, 30)
                .waitSeconds(3);
        // 张明 calls a conference with 王芳; the server's status pushes reach her phone
        String id = confRequest("createConf", "caller=13800000001&callee=13800000003");
        // Nothing is tapped here: the server's push alone must open the conference screen, within
        // the wait of 10.
        host.waitFor(TeleConferenceActivity.class, 10);
        assertTrue(host.current() instanceof TeleConferenceActivity);
        assertTrue(TeleConferenceManager.getInstance().isInConference());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notices).getNotification(101));
        // he removes her: the conference ends on her phone
        confRequest("delPartners", "confId=" + id + "&callee=13800000003");
        host.waitSeconds(2);
        assertFalse(TeleConferenceManager.getInstance().isInConference());
        assertNull(shadowOf(notices).getNotification(101));
    }
}
