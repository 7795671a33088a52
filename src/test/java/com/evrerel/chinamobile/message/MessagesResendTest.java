package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message that no receipt confirms stays sending and goes again once the chat connection is back. */
@RunWith(RobolectricTestRunner.class)
public class MessagesResendTest {

    @Test
    public void aMessageTheOtherUserDidNotGetIsKeptAndResentOnReconnection() throws Exception {
        MessagesJobsTest.chatWithLihua();
        // a number that the chat server has no account for: nothing confirms the message
        AppHost host = MessagesJobsTest.chatWith("13800000008", "赵新");
        host.type("et_sendmessage", "还在吗").tap("btn_send").waitSeconds(14);
        assertEquals(RcsContract.Message.STATUS_SENDING, MessagesJobsTest.status("还在吗"));
        // he registers meanwhile, which gives him his chat account
        StubServer.get().xmpp().addUser(new JSONObject().fluentPut("imacct", "13800000008").fluentPut("password", "new123"));
        MessageService.getService().reconnectionSuccessful();
        host.waitSeconds(3);
        assertEquals(RcsContract.Message.STATUS_SENT, MessagesJobsTest.status("还在吗"));
    }
}
