package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.widget.ListView;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.message.ui.explorer.ExplorerActivity;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files in a chat: sent through the upload, their link serving the file. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFilesTest {

    @Test
    public void aChosenFileIsUploadedAndTheOtherUserGetsItsLink() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        // the app check gives the upload token's address
        RCSSharedPreferences.putString("npafs_address", "http://" + StubServer.get().host() + "/npafs/v1/uptoken?app=241643");
        XMPPConnection lihua = MessagesJobsTest.lihua();
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        byte[] content = "季度报告".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(Environment.getExternalStorageDirectory(), "report.txt").toPath(), content);
        host.tap("btn_send_file").waitFor(ExplorerActivity.class, 2);
        ListView files = (ListView) host.view("explorer_list");
        files.performItemClick(files.getChildAt(0), 0, 0);
        host.settle().waitSeconds(3);
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(got);
        DefaultPacketExtension file = (DefaultPacketExtension) got.getExtension("x", "jabber:x:fileMessageExtention");
        assertEquals("report.txt", file.getValue("fileName"));
        try (InputStream in = new URL(file.getValue("original_link")).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }
}
