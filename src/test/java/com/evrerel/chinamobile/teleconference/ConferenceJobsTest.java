package com.evrerel.chinamobile.teleconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.teleconference.activity.TeleConferenceActivity;
import com.evrerel.chinamobile.teleconference.asynctask.CreatConfTask;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.host.AppHost;

import java.util.ArrayList;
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

    static ContactInfo contact(String tele, String name) {
        ContactInfo c = new ContactInfo();
        c.tele = tele;
        c.name = name;
        return c;
    }

    /** The phone as the system reports it: the bridge calls from its group-call number. */
    static void phone(AppHost host, int state) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "95013733712"));
        host.waitSeconds(1);
    }

    @Test
    public void aConferenceIsCreatedAnsweredJoinedAndAMemberRemoved() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000001").type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30)
                .waitSeconds(3);
        // the message tab's "+" menu: a group call with people picked from the organisation
        host.tap("new_conv");
        List<View> popups = ((ShadowWindowManagerImpl) Shadow.extract(host.current().getSystemService(Context.WINDOW_SERVICE))).getViews();
        popups.get(popups.size() - 1).findViewById(R.id.btn_create_group_call).performClick();
        host.settle().waitFor(SelectContactTreeNewActivity.class, 5);
        assertTrue(host.current() instanceof SelectContactTreeNewActivity);
        host.back();
        // what the picker's OK does with the people picked
        final List<ContactInfo> chosen = new ArrayList<>();
        chosen.add(contact("13800000002", "李华"));
        CreatConfTask task = new CreatConfTask(new CreateTeleConferenceCallBack() {
            @Override
            public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo info, String msg) {
                TeleConferenceManager.getInstance().createConference(info, ProfileDO.getInstance().getUid(), chosen);
            }
        });
        task.setData(ProfileDO.getInstance().getUid(), TeleConferenceManager.getInstance().getCallee(chosen));
        task.execute(URLHandler.getReqeust("createConf"));
        host.waitSeconds(2);
        assertTrue(TeleConferenceManager.getInstance().isInConference());

        phone(host, TelephonyManager.CALL_STATE_RINGING);
        phone(host, TelephonyManager.CALL_STATE_OFFHOOK);
        host.waitFor(TeleConferenceActivity.class, 5);
        assertTrue(host.current() instanceof TeleConferenceActivity);
        assertEquals("2", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000002").getStatus());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_conference),
                shadowOf(notices).getNotification(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the screen's add cell picks more people; the picker's choice comes back as its result
        TeleConferenceActivity screen = (TeleConferenceActivity) host.current();
        GridView members = (GridView) host.view("gv_conference_member");
        members.getChildAt(members.getChildCount() - 1).findViewById(R.id.tele_conference_avatar).performClick();
        Activity picker = host.settle().current();
        assertTrue(picker instanceof SelectContactTreeNewActivity);
        host.back();
        ArrayList<ContactInfo> more = new ArrayList<>();
        more.add(contact("13800000003", "王五"));
        shadowOf(screen).receiveResult(picker.getIntent(), SelectContactTreeNewActivity.RESULT_CODE_TO_CONFERENCE,
                new Intent().putParcelableArrayListExtra(SelectContactTreeNewActivity.RESULT_TO_CONFERENCE, more));
        host.waitSeconds(2);
        assertTrue(host.texts().contains("toast: 操作成功"));
        assertEquals("2", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000003").getStatus());
        // a member's cell offers to remove him
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("李华".equals(((TextView) members.getChildAt(i).findViewById(R.id.tele_conference_name)).getText().toString())) {
                members.getChildAt(i).findViewById(R.id.tele_conference_avatar).performClick();
            }
        }
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getChildAt(0), 0, 0);
        host.waitSeconds(2);
        assertEquals("5", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000002").getStatus());
        // hanging up ends the conference and its notification
        phone(host, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(TeleConferenceManager.getInstance().isInConference());
        assertNull(shadowOf(notices).getNotification(101));
    }
}
