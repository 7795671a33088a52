/*
 * Drives the mail feature end to end: reaching the mail group from the conversation list, adding
 * an account, reading the inbox and an attachment, sending mail, and changing settings. The
 * helpers build on each other: mailTab logs in and deletes every saved mail account so the group
 * opens on its add-account screen, openMail taps the mail row, addAccount fills that screen, and
 * mailbox combines them with the working password. Sent mail is checked from the receiving side
 * through MailPart.received(), and downloads through the files under MailGlobal's attachment
 * directory. Native graphics mode gives bitmaps and screenshots real pixels.
 */
package com.evrerel.chinamobile.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.activity.XiaoyiFriendDetailActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.mail.activity.MailBaseGroup;
import com.evrerel.chinamobile.mail.activity.AddMailActivity;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.mail.activity.MailAttachmentDownloadActivity;
import com.evrerel.chinamobile.mail.activity.MailBaseMoreActivity;
import com.evrerel.chinamobile.mail.activity.MailReceiveDetailActivity;
import com.evrerel.chinamobile.mail.activity.WriteMailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.more.MailMoreConfigActivity;
import com.evrerel.host.AppHost;
import com.evrerel.stub.MailPart;

import java.io.File;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The mail jobs: add an account, receive, read with attachments, write with a picture, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded from files as on a device
public class MailJobsTest {

    @After
    public void endApp() {
        // Ending the app after each test keeps one test's screens and state from carrying into the
        // next.
        AppHost.end();
    }

    /** The mail row of the conversation list after log-in: the mail group, which asks for an account first. */
    static AppHost mailTab() {
        // Logs in as the seeded user and allows up to 30 seconds for the main tab to appear.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).type("et_username", "13800000001")
                .type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30).waitSeconds(1);
        // Every stored mail account is removed, so the mail group always opens on its add-account
        // screen.
        for (String address : MailConfigDO.getAllAddress()) {
            MailGlobal.deleteMailAccount(MailConfigDO.getUUid(address));
        }
        return openMail(host);
    }

    /** The conversation list's mail row tapped: the mail group. */
    static AppHost openMail(AppHost host) {
        // The view id is spelled as the layout has it.
        ListView conversations = (ListView) host.view("converstaion_list");
        for (int i = 0; i < conversations.getChildCount(); i++) {
            TextView name = conversations.getChildAt(i).findViewById(R.id.conv_name1);
            // A row matches on the mail tab's string; isShown skips hidden name views, and there
            // is no break, so every matching row is clicked.
            if (name != null && name.isShown() && name.getText().toString().equals(RuntimeEnvironment.getApplication().getString(R.string.tab_mail))) {
                conversations.getChildAt(i).performClick();
            }
        }
        // settle lets the click's work run before waiting up to 5 seconds for the mail group.
        return host.settle().waitFor(MailBaseGroup.class, 5);
    }

    @Test
    public void withNoAccountTheBackKeyAndTheArrowLeaveTheMail() {
        // once the account screen has put the cursor in the address, the back key reaches that screen
        AppHost host = mailTab().waitSeconds(0.5).back();
        assertTrue(host.current() instanceof MainTabActivity);
        // The group is reopened to check that its back arrow also returns to the main tab.
        openMail(host).tap("iv_back");
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void theShotDrawsThePopUpOverTheScreen() throws Exception {
        // back on the conversation list, its tip (添加) pops up under 发起
        AppHost host = mailTab().waitSeconds(0.5).back().waitSeconds(0.5);
        assertTrue(host.texts().contains("添加"));
        // host.shot writes a screenshot file, which is decoded back into a bitmap.
        Bitmap shot = BitmapFactory.decodeFile(host.shot(File.createTempFile("conversations", ".png")).getPath());
        Bitmap screen = Bitmap.createBitmap(shot.getWidth(), shot.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the activity's own window is drawn here, without the popup's window, so a differing
        // bitmap shows the shot includes the popup.
        host.current().getWindow().getDecorView().draw(new Canvas(screen));
        assertFalse(screen.sameAs(shot));
    }

    /** The seed account added through the group's account screen. */
    static AppHost addAccount(AppHost host, String password) {
        // Three seconds allow the login attempt against the mail server to finish.
        return host.type("et_mail_name", "zhangming@example.com").type("et_mail_psd", password).tap("btn_mail_login").waitSeconds(3);
    }

    /** The mailbox of the mail group, after the account is added. */
    static AppHost mailbox() {
        // mail2024 is the password that logs in; any other fails, as the wrong-password test
        // shows.
        return addAccount(mailTab(), "mail2024");
    }

    static ListView inbox(AppHost host) {
        // Polls up to 50 times at 0.2 seconds, about 10 seconds, until the inbox has rows; the
        // list is returned even if it is still empty.
        for (int i = 0; i < 50 && ((ListView) host.view("lv_mail_inbox")).getCount() == 0; i++) {
            host.waitSeconds(0.2);
        }
        return (ListView) host.view("lv_mail_inbox");
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndTheRightOneAddsTheAccount() {
        AppHost host = mailTab();
        // The mail group hosts child activities, so the screen shown is read through
        // getCurrentActivity.
        assertTrue(((MailBaseGroup) host.current()).getCurrentActivity() instanceof AddMailActivity);
        addAccount(host, "wrong");
        assertEquals(View.VISIBLE, host.view("ll_mail_config_error").getVisibility());
        assertTrue(host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.mail_login_failed)));
        // A failed login stores no account; getAllInstance then returns null rather than an empty
        // array.
        assertEquals(null, MailConfigDO.getAllInstance());
        // The retry uses the same screen, with only the password changed.
        host.type("et_mail_psd", "mail2024").tap("btn_mail_login").waitSeconds(3);
        assertEquals("zhangming@example.com", MailConfigDO.getAllAddress()[0]);
        assertTrue(((MailBaseGroup) host.current()).getCurrentActivity() instanceof MailBaseMoreActivity);
    }

    @Test
    public void theMailTabReceivesTheInbox() {
        AppHost host = mailbox();
        inbox(host);
        assertTrue(host.texts().contains("季度报表"));
        assertTrue(host.texts().contains("李华"));
    }

    @Test
    public void aMailOpensWithItsAttachmentWhichDownloads() {
        AppHost host = mailbox();
        ListView list = inbox(host);
        // The first row is the report mail whose attachment the later checks open.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitFor(MailReceiveDetailActivity.class, 5);
        assertTrue(host.texts().contains("张明：附件是本季度报表的图表，请查收。"));
        ViewGroup attachments = (ViewGroup) host.view("ll_mail_detail_attachment");
        assertEquals("chart.png", ((TextView) attachments.getChildAt(0)).getText().toString());
        attachments.getChildAt(0).performClick();
        host.waitFor(MailAttachmentDownloadActivity.class, 5).waitSeconds(3);
        assertEquals(View.VISIBLE, host.view("mail_attach_img_browser").getVisibility());
        // the picture is decoded from the downloaded file and shows (as the top layer of a fade-in)
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) host.view("mail_attach_img_browser")).getDrawable();
        // While fading in, the view holds a TransitionDrawable, and layer 1 is the picture being
        // faded to.
        if (shown instanceof android.graphics.drawable.TransitionDrawable) {
            shown = ((android.graphics.drawable.TransitionDrawable) shown).getDrawable(1);
        }
        assertTrue(shown instanceof android.graphics.drawable.BitmapDrawable);
        // The file lies one folder down, inside the first entry of the attachment directory.
        assertTrue(new File(MailGlobal.getAttachmentDir().listFiles()[0], "chart.png").length() > 0);
    }

    @Test
    public void aDownloadedAttachmentIsForwardedUnderItsOwnName() throws Exception {
        AppHost host = mailbox();
        ListView list = inbox(host);
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.waitFor(MailReceiveDetailActivity.class, 5);
        ((ViewGroup) host.view("ll_mail_detail_attachment")).getChildAt(0).performClick();
        // The download screen is left so the forward action on the mail detail can be used.
        host.waitFor(MailAttachmentDownloadActivity.class, 5).waitSeconds(3).back();
        // tv_right sends the forwarded mail.
        host.tap("tv_mail_forward").type("et_mail_to", "李华<lihua@example.com>").tap("tv_right").waitSeconds(3);
        MimeMessage sent = null;
        for (MimeMessage m : MailPart.received()) {
            if ("Fw: 季度报表".equals(m.getSubject())) {
                sent = m;
            }
        }
        // Part 0 is the text and part 1 the attachment, which must keep its downloaded name.
        assertEquals("chart.png", ((Multipart) sent.getContent()).getBodyPart(1).getFileName());
    }

    @Test
    public void theMailboxsBackArrowLeavesTheMail() {
        AppHost host = mailbox().tap("iv_back");
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void aMailWithAPictureIsSent() throws Exception {
        // On the mailbox, tv_right opens a new mail.
        AppHost host = mailbox().tap("tv_right");
        assertTrue(host.current() instanceof WriteMailActivity);
        host.type("et_mail_to", "李华<lihua@example.com>").type("et_mail_subject", "现场照片").type("et_mail_content", "见附件");
        host.tap("tv_mail_add_attachment").waitSeconds(1);
        assertTrue(host.current() instanceof MailAttachmentChoosePhotoActivity);
        ((GridView) host.view("image_list_gridview")).getChildAt(0).findViewById(R.id.photo_imageView).performClick();
        host.tap("okButton");
        host.tap("tv_right").waitSeconds(3);
        MimeMessage sent = null;
        for (MimeMessage m : MailPart.received()) {
            if ("现场照片".equals(m.getSubject())) {
                sent = m;
            }
        }
        assertNotNull(sent);
        // As in the forward test, part 1 of the multipart is the attachment.
        Part attachment = ((Multipart) sent.getContent()).getBodyPart(1);
        // the newest of the phone's pictures comes first
        assertEquals("IMG_0002.jpg", attachment.getFileName());
        assertTrue(host.texts().contains("toast: 邮件已发送"));
    }

    @Test
    public void aMailWrittenFromAFriendsDetailGoesBackToTheDetail() {
        AppHost host = mailbox().back();
        ((ViewGroup) host.view("ll_tab_header_2")).getChildAt(1).performClick();
        // From the friends list, the friend's row and then their mail address are pressed, which
        // opens a new mail.
        host.settle().tap("ll_mine_friend_list").waitSeconds(2).press("赵磊").waitSeconds(2).press("zhaolei@partner.example.com");
        assertTrue(host.current() instanceof WriteMailActivity);
        // Back from the new mail must return to the friend's detail, the screen it was written
        // from.
        host.back();
        assertTrue(host.current() instanceof XiaoyiFriendDetailActivity);
    }

    @Test
    public void theSettingsListTheAccountAndTurnAutoRefreshOff() {
        // the settings of the more screen, reached from the discovery tab
        AppHost host = mailbox().back();
        ((ViewGroup) host.view("ll_tab_header_2")).getChildAt(4).performClick();
        // The more screen's settings lead to the mail settings, which list the stored account.
        host.settle().tap("rl_setting").tap("ll_mail_config");
        assertTrue(host.current() instanceof MailMoreConfigActivity);
        assertTrue(host.texts().contains("zhangming@example.com"));
        host.tap("switch_mail_auto_refresh");
        assertFalse(MailSetting.isRefresh);
        // The default passed is true, so false shows the switch saved its new value and did not
        // just change the static flag.
        assertFalse(RCSSharedPreferences.getBoolean(RCSSharedPreferences.MailSettingKeys.IS_REFRESH, true));
        // With auto-refresh off, the refresh-frequency row is hidden.
        assertEquals(View.GONE, host.view("rl_mail_refresh_frequency").getVisibility());
    }
}
