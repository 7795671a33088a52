/*
 * Runs registration and password-reset flows under Robolectric from their first screen to a login
 * or the main window. Device.lastCode supplies the code most recently sent to the phone, and
 * LoginPart.CODES holds the code the stub issued per phone. MailPart.received lists the mails the
 * stub sent. Timers are moved forward by idling the main looper, and the app is ended after each
 * test.
 */
package com.evrerel.chinamobile.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.register.activity.RegisterActivity;
import com.evrerel.chinamobile.register.activity.CheckVerifyCodeActivity;
import com.evrerel.chinamobile.register.activity.RegisterEnterpriseActivity;
import com.evrerel.chinamobile.register.activity.SetPsdActivity;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.stub.LoginPart;
import com.evrerel.stub.MailPart;
import com.evrerel.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

/** Registering an enterprise, and a new password by verification code, each ending in the main window. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

    @After
    public void endApp() {
        // Ends the app after each test, so each one begins from the screen it starts itself.
        AppHost.end();
    }

    @Test
    public void aNewPhoneRegistersAnEnterpriseAndLogsIn() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        host.type("et_phone_num", "13900000009").tap("btn_get_code").waitSeconds(2);
        host.type("et_verify_code", Device.lastCode()).type("et_password", "pass123")
                .tap("btn_next").waitFor(RegisterEnterpriseActivity.class, 10);
        // a person picked from the phone's contacts is invited into the new enterprise
        host.tap("rl_add_members");
        // Only rows currently laid out are searched. The clicked position adds the first visible
        // position to the row index so it matches the adapter's numbering.
        ListView phoneBook = (ListView) host.view("lv_contacts");
        for (int i = 0; i < phoneBook.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            phoneBook.getChildAt(i).findViewsWithText(found, "钱多多", View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                phoneBook.performItemClick(phoneBook.getChildAt(i), phoneBook.getFirstVisiblePosition() + i, i);
            }
        }
        host.settle().tap("tv_ok");
        host.type("et_enter_name", "新建科技公司").type("et_enter_creator_name", "王五").tap("complete_btn")
                .waitFor(LoginActivity.class, 10);
        // After completion the stub must hold a user for 13600000002.
        assertNotNull(LoginPart.findUser(StubServer.get(), "13600000002"));
        // Only the password is typed, so the login screen is expected to come up with the phone
        // already filled in.
        host.type("et_password", "pass123").tap("bt_login").waitFor(MainTabActivity.class, 30);
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void aForgottenPasswordIsSetAnewByCodeAndLogsIn() throws Exception {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000003").tap("btn_find_psd").tap("btn_get_code").waitSeconds(2);
        // Keeps the issued code, so the next assertion can show that tapping btn_again during the
        // countdown issued no new one.
        String sent = LoginPart.CODES.get("13800000003");
        host.tap("btn_again").waitSeconds(1); // disabled while it counts down: no second code
        assertEquals(sent, LoginPart.CODES.get("13800000003"));
        host.type("et_code", "000000").tap("btn_ok").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 验证码错误"));
        host.type("et_code", Device.lastCode()).tap("btn_ok").waitFor(SetPsdActivity.class, 10);
        host.type("et_password", "newpass1").type("et_password_confirm", "newpass1").tap("btn_login")
                .waitFor(MainTabActivity.class, 30);
        assertTrue(host.current() instanceof MainTabActivity);
        // the request's address carries the new password, which the app's log keeps out
        assertFalse(new String(Files.readAllBytes(new File(RCSApp.MTC_LOG_PATH, "debug/rcs.log").toPath()), StandardCharsets.UTF_8)
                .contains(DESEncrypt.encrypt("newpass1")));
    }

    @Test
    public void aUserOfTwoCompaniesWithANewPasswordPicksHisCompanyOnTheLoginScreen() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000002").tap("btn_find_psd").tap("btn_get_code").waitSeconds(2);
        host.type("et_code", Device.lastCode()).tap("btn_ok").waitFor(SetPsdActivity.class, 10);
        host.type("et_password", "newpass2").type("et_password_confirm", "newpass2").tap("btn_login")
                .waitFor(LoginActivity.class, 10);
        // After the reset, log-in offers a choice of companies, and the test picks one by its
        // shown name.
        host.type("et_password", "newpass2").tap("bt_login").waitSeconds(2).press("示例贸易有限公司")
                .waitFor(MainTabActivity.class, 30);
        // Moves the clock ten minutes ahead so any pending timeout fires, yet the main window must
        // still be current.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10)); // the reset's log-in no longer times out
        assertTrue(host.settle().current() instanceof MainTabActivity);
    }

    @Test
    public void aForgottenPasswordsCodeComesByMailWhenNoTextCame() throws Exception {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000001").tap("btn_find_psd").tap("btn_get_code").waitFor(CheckVerifyCodeActivity.class, 10);
        String texted = Device.lastCode();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // 收不到验证码？ is offered once the minute is up
        // Counts mails first, so the new mail is found at index mails whatever earlier tests sent.
        int mails = MailPart.received().length;
        host.tap("tv_cannot_get_code").waitSeconds(2);
        MimeMessage mail = MailPart.received()[mails];
        assertEquals("zhangming@example.com", mail.getAllRecipients()[0].toString());
        assertTrue(mail.getContent().toString().contains(Device.lastCode()));
        // The code that came by text must now be refused, and only the mailed code, the latest
        // from Device.lastCode, leads on.
        host.type("et_code", texted).tap("btn_ok").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 验证码错误"));
        host.type("et_code", Device.lastCode()).tap("btn_ok").waitFor(SetPsdActivity.class, 10);
        assertTrue(host.current() instanceof SetPsdActivity);
    }

    @Test
    public void theNewestMailedCodeIsTyped() {
        // 王芳's mailbox, made by her mail, is listed after 李华's, whose mail comes later
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        host.type("et_username", "13800000003").tap("btn_find_psd").tap("btn_get_code").waitFor(CheckVerifyCodeActivity.class, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The two backs return to the login screen, so the second user's request starts from
        // there.
        host.tap("tv_cannot_get_code").waitSeconds(2).back().back();
        host.type("et_username", "13800000002").tap("btn_find_psd").tap("btn_get_code").waitFor(CheckVerifyCodeActivity.class, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        host.tap("tv_cannot_get_code").waitSeconds(2);
        // The code typed must belong to the second user's mail, the newest one sent.
        host.type("et_code", Device.lastCode()).tap("btn_ok").waitFor(SetPsdActivity.class, 10);
        assertTrue(host.current() instanceof SetPsdActivity);
    }
}
