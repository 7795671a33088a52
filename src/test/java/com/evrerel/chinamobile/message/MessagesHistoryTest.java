package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smack.packet.FileMessageExtention;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.host.AppHost;
import com.evrerel.smackx.XMPPLoginConfig;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages sent while the user was offline (a file among them): the newest comes on log-in, the others from the archive. */
@RunWith(RobolectricTestRunner.class)
public class MessagesHistoryTest {

    @Test
    public void messagesMissedOfflineAllArriveTheOlderOnesFetchedFromTheArchive() throws Exception {
        // the app check points the archive's address at the stand-in
        XMPPLoginConfig.getInstance().setHmsFullAddress("http://" + AppHost.standIns().host() + "/hms/");
        XMPPConnection lihua = MessagesJobsTest.lihua();
        // first a file, which has no body
        Message file = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        String link = "http://" + AppHost.standIns().host() + "/pafs/plan.txt";
        file.addExtension(new FileMessageExtention("plan.txt", 6, 4, link, link, 0));
        file.addExtension(new MessageProfileInfo("李华", ""));
        lihua.sendPacket(file);
        for (String text : new String[] { "第一条", "第二条", "第三条" }) {
            Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
            m.setBody(text);
            m.addExtension(new MessageProfileInfo("李华", ""));
            lihua.sendPacket(m);
            Thread.sleep(200); // one after the other, as a person writes them
        }
        MessagesJobsTest.chatWithLihua().waitSeconds(4);
        for (String text : new String[] { "第一条", "第二条", "第三条" }) {
            assertEquals(RcsContract.Message.STATUS_RECVED, MessagesJobsTest.status(text));
        }
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                null, "_content_type = 6 AND _send_recv = 1", null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
