/*
 * Drives the chat screen through file, voice and short-video messages, with 李华's second client
 * from MessagesJobsTest on the other side. Each sending test starts from
 * MessagesJobsTest.chatWithLihua and points the app's file-server settings at StubServer. It then
 * acts through AppHost and checks up to three things: the message 李华's collector gets, the bytes
 * behind the link that message carries, and the row the app writes to RcsContract.Message.
 * Receiving runs the other way: 李华's client sends a FileMessageExtention, the test taps its
 * bubble, and it compares the saved file with the sent bytes. AppHost.end runs after each test.
 */
package com.evrerel.chinamobile.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.message.ui.TakeVideoActivity;
import com.evrerel.chinamobile.message.ui.explorer.ExplorerActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smack.packet.FileMessageExtention;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.smackx.XMPPLoginConfig;
import com.evrerel.stub.StubServer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files in a chat: sent through the upload, their link serving the file; received ones downloaded. */
@RunWith(RobolectricTestRunner.class)
public class MessagesFilesTest {

    @After
    public void end() {
        AppHost.end();
    }

    @Test
    public void aChosenFileIsUploadedAndTheOtherUserGetsItsLink() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        fileServer();
        XMPPConnection lihua = MessagesJobsTest.lihua();
        // The collector is made before anything is sent, since a PacketCollector only queues
        // packets that arrive after it exists. Filtering on the chat type keeps groupchat and
        // other traffic out of it.
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // the document on the phone's SD card
        byte[] content = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), Device.DOCUMENT).toPath());
        // The picker has to show as ExplorerActivity before the document can be pressed in it.
        host.tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_send_file").waitFor(ExplorerActivity.class, 2);
        host.press(Device.DOCUMENT).waitSeconds(3);
        // nextResult blocks for up to 10 000 ms and returns null on timeout, so assertNotNull
        // gives a clear failure instead of a NullPointerException further down.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(got);
        // The file's details come in an x element of this namespace.
        // DefaultPacketExtension.getValue gives the text of each child element by its name.
        DefaultPacketExtension file = (DefaultPacketExtension) got.getExtension("x", "jabber:x:fileMessageExtention");
        assertEquals("report.txt", file.getValue("fileName"));
        // Fetching original_link must return exactly the bytes on the card, so the upload must not
        // cut or change the file.
        try (InputStream in = new URL(file.getValue("original_link")).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    public void aFileUploadedWhileTheChatConnectionIsDownIsMarkedFailed() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        fileServer();
        // The app's own connection is closed before the send, so the chosen file's message cannot
        // go out over chat. Its row is then expected to carry STATUS_SEND_FAIL.
        com.evrerel.chinamobile.manager.XmppConnectionManager.getInstance().getConnection().disconnect();
        host.tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_send_file").waitFor(ExplorerActivity.class, 2);
        host.press(Device.DOCUMENT).waitSeconds(3);
        // _send_recv = 0 picks outgoing rows, and _id DESC puts the newest first, so older
        // document rows come after the one just sent. Type 6 is the same value the
        // incoming-document test sends and queries.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                new String[] { RcsContract.Message._STATUS }, "_content_type = 6 AND _send_recv = 0", null, "_id DESC");
        assertTrue(c.moveToFirst());
        assertEquals(RcsContract.Message.STATUS_SEND_FAIL, c.getInt(0));
        c.close();
    }

    /** The app check gives the file server's address and its upload token's. */
    static void fileServer() {
        // Both settings point at StubServer's npafs path, and the second is the address for an
        // upload token. The tests call this after chatWithLihua and before any send that uploads.
        RCSSharedPreferences.putString("npafs_server", "http://" + StubServer.get().host() + "/npafs/");
        RCSSharedPreferences.putString("npafs_address", "http://" + StubServer.get().host() + "/npafs/v1/uptoken?app=241643");
    }

    @Test
    public void aFileReceivedIsDownloadedWhenTheUserAsksForIt() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        // 李华's app has put the file on the file server
        byte[] content = "合同第二版".getBytes(StandardCharsets.UTF_8);
        // The upload goes straight to StubServer's batch-upload path, as 李华's app would. The
        // list.original_link of the JSON reply is the address the message will carry.
        HttpPost upload = new HttpPost("http://" + StubServer.get().host() + "/pafs/rest/uploadservices/batchUpload?");
        upload.setEntity(MultipartEntityBuilder.create().addBinaryBody("contract.txt", content, ContentType.DEFAULT_BINARY, "contract.txt").build());
        String link = JSON.parseObject(EntityUtils.toString(new DefaultHttpClient().execute(upload).getEntity()))
                .getJSONObject("list").getString("original_link");
        Message m = new Message("13800000001@" + MessagesJobsTest.lihua().getServiceName(), Message.Type.chat);
        m.setBody("文件");
        // The same link fills both link arguments. Type 6 matches the _content_type the query
        // below looks for.
        m.addExtension(new FileMessageExtention("contract.txt", 6, content.length, link, link, 0));
        MessagesJobsTest.lihua().sendPacket(m);
        host.waitSeconds(3);
        ListView messages = (ListView) host.view("list_message");
        // Selecting the last row scrolls the list so that the newest bubble, the file just
        // received, has a view to click.
        messages.setSelection(messages.getCount() - 1);
        host.settle().view("container_document_incoming").performClick();
        // dialog_right_btn confirms the download prompt. Three seconds are left for the fetch
        // before the stored row is read.
        host.settle().tap("dialog_right_btn").waitSeconds(3);
        // _send_recv = 1 picks incoming rows. The _content of the document row is used as a local
        // path, and the bytes there must equal the UTF-8 bytes that were uploaded.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                new String[] { "_content" }, "_content_type = 6 AND _send_recv = 1", null, null);
        assertTrue(c.moveToFirst());
        assertArrayEquals(content, Files.readAllBytes(new File(c.getString(0)).toPath()));
        c.close();
    }

    @Test
    public void aRecordedVoiceIsUploadedAndReachesTheOtherUserAndAReceivedOneIsDownloadedOnTap() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        // the app check gives the voice file server's address
        XMPPLoginConfig.getInstance().setOpenfireFileHost("http://" + StubServer.get().host() + "/pafs/");
        // The voice file host is set before recording, so the upload goes to StubServer's pafs
        // path.
        XMPPConnection lihua = MessagesJobsTest.lihua();
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // Voice mode shows the hold-to-speak button. The press and release go straight to it as
        // touch events, 1.5 s apart.
        View speak = host.tap("btn_set_mode_voice").view("btn_press_to_speak");
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.waitSeconds(1.5);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Message got = null;
        // This polls instead of blocking. Each pass waits 0.2 s through the host, and the loop
        // ends once a message arrives or 20 000 ms have passed.
        for (long end = System.currentTimeMillis() + 20000; got == null && System.currentTimeMillis() < end; host.waitSeconds(0.2)) {
            got = (Message) inbox.pollResult();
        }
        // If it fails, the message lists the screen's texts, showing what the app displayed
        // instead.
        assertNotNull(host.texts().toString(), got);
        DefaultPacketExtension voice = (DefaultPacketExtension) got.getExtension("x", "jabber:x:fileMessageExtention");
        assertEquals("2", voice.getValue("fileType"));
        String link = voice.getValue("original_link");
        byte[] sound;
        try (InputStream in = new URL(link).openStream()) {
            sound = in.readAllBytes();
        }
        // the phone's microphone recorded while the button was held (from 0.2 s after the press), in AMR frames of 20 ms
        assertEquals("#!AMR\n", new String(sound, 0, 6, StandardCharsets.US_ASCII));
        // After the 6-byte header, the data is counted as 32-byte frames of 20 ms each. For
        // example, 1 606 bytes give (1606 - 6) / 32 = 50 frames, which is 1 000 ms. Integer
        // division drops a partial frame. The 500 to 1 300 ms window fits a 1.5 s hold less the
        // 0.2 s start, with some slack.
        int ms = (sound.length - 6) / 32 * 20;
        assertTrue(ms + " ms", ms >= 500 && ms <= 1300);
        // 李华 answers with a voice of her own, which the app fetches when the user taps it
        Message m = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        m.setBody("语音");
        // The reply reuses the uploaded link, so the downloaded file can be compared byte for byte
        // with the recording. Type 2 matches the fileType read above and the query below.
        m.addExtension(new FileMessageExtention("reply_1.amr", 2, sound.length, link, link, 1));
        lihua.sendPacket(m);
        host.waitSeconds(3);
        ListView messages = (ListView) host.view("list_message");
        messages.setSelection(messages.getCount() - 1);
        // Unlike the document, the voice bubble starts its download on a tap, with no dialog to
        // confirm.
        host.settle().view("container_audio_incoming").performClick();
        host.waitSeconds(3);
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                new String[] { "_content" }, "_content_type = 2 AND _send_recv = 1", null, null);
        // The incoming voice row's _content is the local path, and the file there must equal the
        // recording.
        assertTrue(c.moveToFirst());
        assertArrayEquals(sound, Files.readAllBytes(new File(c.getString(0)).toPath()));
        c.close();
    }

    @Test
    public void aTapTooShortToRecordLetsTheScreenDimAgain() throws Exception {
        // DOWN and UP are dispatched back to back with the same time, so the press is too short to
        // record. The latest wake lock created must no longer be held, which lets the screen dim.
        View speak = MessagesJobsTest.chatWithLihua().tap("btn_set_mode_voice").view("btn_press_to_speak");
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aHeldButtonRecordsAShortVideoThatReachesTheOtherUser() throws Exception {
        AppHost host = MessagesJobsTest.chatWithLihua();
        fileServer();
        // The collector exists before recording starts, so the video message is caught.
        PacketCollector inbox = MessagesJobsTest.lihua().createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        // the screen gains window focus as it shows: the phone's camera previews, and its frames are recorded while the button is held
        host.tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_little_video").waitFor(TakeVideoActivity.class, 2).waitSeconds(1);
        // press_button is held for 3 s, and the chat screen must be back within 5 s. Three more
        // seconds are left for the upload and send.
        host.hold("press_button", 3).waitFor(MessageActivity.class, 5).waitSeconds(3);
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(host.texts().toString(), got);
        DefaultPacketExtension video = (DefaultPacketExtension) got.getExtension("x", "jabber:x:fileMessageExtention");
        // a short video goes out as file type 4, the camera's frames (compressed) at the link
        assertEquals("4", video.getValue("fileType"));
        String link = video.getValue("original_link");
        byte[] frames;
        try (InputStream in = new URL(link).openStream()) {
            frames = in.readAllBytes();
        }
        // InflaterInputStream throws a ZipException when the bytes are not zlib data. So this
        // checks both that the link holds compressed data and that it inflates to something.
        assertTrue(new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(frames)).readAllBytes().length > 0);
        // 李华 sends it back: a tap on its picture plays it, fetched from the link
        Message m = new Message("13800000001@" + MessagesJobsTest.lihua().getServiceName(), Message.Type.chat);
        m.setBody("小视频");
        // The returned message carries the original_link and middle_link of the message received,
        // with the length of the fetched bytes.
        m.addExtension(new FileMessageExtention("back.mp4", 4, frames.length, link, video.getValue("middle_link"), 0));
        MessagesJobsTest.lihua().sendPacket(m);
        host.waitSeconds(3);
        ListView messages = (ListView) host.view("list_message");
        messages.setSelection(messages.getCount() - 1);
        // Tapping the incoming thumbnail must open PlayVideoActivity within 5 s. It then has 1.5 s
        // to fetch the file.
        host.settle().view("iv_thumb_incoming").performClick();
        host.waitFor(PlayVideoActivity.class, 5).waitSeconds(1.5);
        // The played copy is looked for under MTC_VIDEO_PATH, named by the MD5 of the link plus
        // .mp4, so another link would name another file. Its bytes must equal those fetched above.
        File played = new File(RCSApp.MTC_VIDEO_PATH, MD5.Md5(link) + ".mp4");
        assertArrayEquals(frames, Files.readAllBytes(played.toPath()));
    }
}
