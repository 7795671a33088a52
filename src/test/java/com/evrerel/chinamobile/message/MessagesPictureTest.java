package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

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

import java.io.FileOutputStream;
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
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        host.tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_take_picture");
        // the camera app writes the photo where the chat asked it to, and reports success
        Activity chat = host.current();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        host.settle().waitFor(ImageBrowserActivity.class, 2);
        host.tap("pic_select_check").tap("ok_btn").waitSeconds(3);
        Message got = (Message) inbox.nextResult(10000);
        DefaultPacketExtension picture = (DefaultPacketExtension) got.getExtension("x", "jabber:x:fileMessageExtention");
        assertEquals("1", picture.getValue("fileType"));
        assertEquals("40", picture.getValue("width"));
        try (InputStream in = new URL(picture.getValue("original_link")).openStream()) {
            assertEquals(30, BitmapFactory.decodeStream(in).getHeight());
        }
    }
}
