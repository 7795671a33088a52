package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;

import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.host.AppHost;
import com.evrerel.smackx.XMPPLoginConfig;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages sent while the user was offline: the newest comes on log-in, the others from the archive. */
@RunWith(RobolectricTestRunner.class)
public class MessagesHistoryTest {

    @Test
    public void messagesMissedOfflineAllArriveTheOlderOnesFetchedFromTheArchive() throws Exception {
        // the app check points the archive's address at the stand-in
        XMPPLoginConfig.getInstance().setHmsFullAddress("http://" + AppHost.standIns().host() + "/hms/");
        XMPPConnection lihua = MessagesJobsTest.lihua();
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
    }
}
