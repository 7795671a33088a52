/*
 * Drives a chat with 李华 through taking a photo, ticking it in the image browser and confirming it.
 * It then checks on her own XMPP session that a chat message arrives with a file extension:
 * fileType 1, width 640, and an original_link whose downloaded image decodes 480 pixels high. The
 * chat, the file server and her session all come from helpers in other test classes, and they must
 * be set up before the tap sequence starts.
 */
package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;


import android.graphics.BitmapFactory;

import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.host.AppHost;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

/** A photo in a chat: confirmed in the image browser, sent through the upload as a picture. */
@RunWith(RobolectricTestRunner.class)
public class MessagesPictureTest {

    @Test
    public void aPhotoTakenIsConfirmedInTheImageBrowserAndReachesTheOtherUserAsAPicture() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        MessagesFilesTest.fileServer();
        XMPPConnection lihua = MessagesJobsTest.lihua();
        // The collector is created before anything is sent, so the picture message can't arrive
        // before it is listening. It keeps only chat-type messages.
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // the phone's camera writes the photo where the chat asked it to, and reports success
        host.tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_take_picture").waitFor(ImageBrowserActivity.class, 2);
        host.tap("pic_select_check").tap("ok_btn").waitSeconds(3);
        // Waits at most ten seconds. If nothing comes, Smack's nextResult gives null and the next
        // line fails the test with a null pointer.
        Message got = (Message) inbox.nextResult(10000);
        DefaultPacketExtension picture = (DefaultPacketExtension) got.getExtension("x", "jabber:x:fileMessageExtention");
        assertEquals("1", picture.getValue("fileType"));
        assertEquals("640", picture.getValue("width"));
        // Fetches the full-size file from the stub's file server, so the check is on the stored
        // bytes and not on the message fields.
        try (InputStream in = new URL(picture.getValue("original_link")).openStream()) {
            assertEquals(480, BitmapFactory.decodeStream(in).getHeight());
        }
    }
}
