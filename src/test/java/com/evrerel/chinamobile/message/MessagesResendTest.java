package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;

import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message that no receipt confirms stays sending and goes again once the chat connection is back. */
@RunWith(RobolectricTestRunner.class)
public class MessagesResendTest {

    @Test
    public void aMessageTheOtherUserDidNotGetIsKeptAndResentOnReconnection() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        host.type("et_sendmessage", "还在吗").tap("btn_send").waitSeconds(14);
        assertEquals(RcsContract.Message.STATUS_SENDING, MessagesJobsTest.status("还在吗"));
        MessagesJobsTest.lihua();
        MessageService.getService().reconnectionSuccessful();
        host.waitSeconds(3);
        assertEquals(RcsContract.Message.STATUS_SENT, MessagesJobsTest.status("还在吗"));
    }
}
