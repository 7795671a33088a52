package com.evrerel.chinamobile.teleconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.teleconference.activity.TeleConferenceActivity;
import com.evrerel.chinamobile.teleconference.asynctask.CreatConfTask;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.host.AppHost;
import com.evrerel.stub.ConfPart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A conference: created with chosen contacts, members added and removed, status pushes shown. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {

    private CreatConfInfo created;

    @Before
    public void signedIn() {
        AppHost.standIns();
        ProfileDO.getInstance().setUid("13800000001");
        ProfileDO.getInstance().setGroupCode("g1");
    }

    static ContactInfo contact(String tele, String name) {
        ContactInfo c = new ContactInfo();
        c.tele = tele;
        c.name = name;
        return c;
    }

    /** What the chat delivers: each status push queued for this user, as MessageService hands it on. */
    static void deliverPushes(AppHost host) {
        for (String body : ConfPart.pushes("13800000001")) {
            String json = body.substring(body.indexOf("<msg_content>") + 13, body.indexOf("</msg_content>")).replace("&lt;", "<").replace("&amp;", "&");
            com.evrerel.chinamobile.teleconference.bean.ConferencePushMessage m = new com.evrerel.chinamobile.teleconference.bean.ConferencePushMessage();
            m.participantList = new ArrayList<>();
            com.alibaba.fastjson.JSONArray list = com.alibaba.fastjson.JSON.parseObject(json).getJSONArray("confPartnersStatus");
            for (int i = 0; i < list.size(); i++) {
                com.evrerel.chinamobile.teleconference.bean.ParticipantInfo p = new com.evrerel.chinamobile.teleconference.bean.ParticipantInfo();
                try {
                    p.parsePushMessage(new org.json.JSONObject(list.getJSONObject(i).toJSONString()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                m.participantList.add(p);
            }
            TeleConferenceManager.getInstance().sendNotification(m);
        }
        host.waitSeconds(0.5);
    }

    @Test
    public void aConferenceIsCreatedJoinedAndAMemberRemoved() {
        List<ContactInfo> chosen = new ArrayList<>();
        chosen.add(contact("13800000002", "李华"));
        CreatConfTask task = new CreatConfTask(new CreateTeleConferenceCallBack() {
            @Override
            public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo info, String msg) {
                created = info;
            }
        });
        task.setData("13800000001", TeleConferenceManager.getInstance().getCallee(chosen));
        task.execute(URLHandler.getReqeust("createConf"));
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TeleConferenceActivity.class));
        host.waitSeconds(2);
        assertEquals(1, created.getStatus());
        chosen.add(0, contact("13800000001", "张明"));
        TeleConferenceManager.getInstance().createConference(created, "13800000001", chosen);
        deliverPushes(host);
        assertTrue(TeleConferenceManager.getInstance().isInConference());
        assertEquals("2", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000002").getStatus());

        ArrayList<ContactInfo> more = new ArrayList<>();
        more.add(contact("13800000003", "王五"));
        TeleConferenceManager.getInstance().addParticipant(more);
        host.waitSeconds(2);
        assertTrue(host.texts().contains("toast: 操作成功"));
        TeleConferenceManager.getInstance().kickParticipant("13800000002");
        host.waitSeconds(2);
        deliverPushes(host);
        assertEquals("5", TeleConferenceManager.getInstance().getParicipantInfoByUid("13800000002").getStatus());
        assertTrue(((GridView) host.view("gv_conference_member")).getCount() > 0);
    }
}
