/*
 * Drives the login screen and the main window end to end through AppHost, which starts activities,
 * types into and taps views by their id names, waits, and reads the shown texts and toasts.
 * StubServer supplies the data the screens load. logIn, loggedIn and chat are static helpers for
 * reaching a logged-in state, and findEdit is also used by StartJobsTest to search a dialog.
 * endApp waits for the background chat log-in before ending the app, so an authentication still in
 * progress does not run on into the next test.
 */
package com.evrerel.chinamobile.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.more.MoreActivity;
import com.evrerel.chinamobile.view.UpdateActivity;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.stub.StubServer;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the login screen and the main window, from the screen a user starts them on. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /** The main window's chat log-in runs on in the background: the app ends once it is done. */
    @After
    public void endApp() throws InterruptedException {
        // Polls at most 50 times at 100 ms, about five seconds; a null connection or one already
        // authenticated ends the wait at once.
        XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
        for (int i = 0; i < 50 && c != null && !c.isAuthenticated(); i++) {
            Thread.sleep(100);
        }
        AppHost.end();
    }

    static AppHost logIn(String account, String password) {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Waits a fixed two seconds and no longer for any screen, so callers check the result or
        // wait for a screen themselves.
        return host.type("et_username", account).type("et_password", password).tap("bt_login").waitSeconds(2);
    }

    static AppHost loggedIn() {
        // The seeded account and its password; waits up to 30 seconds for the main window.
        return logIn("13800000001", "123456").waitFor(MainTabActivity.class, 30);
    }

    static XMPPConnection chat(AppHost host) {
        // Polls up to 100 times, 0.1 s apart, for an authenticated chat connection.
        for (int i = 0; i < 100; i++) {
            XMPPConnection c = XmppConnectionManager.getInstance().getConnection();
            if (c != null && c.isAuthenticated()) {
                return c;
            }
            host.waitSeconds(0.1);
        }
        // When time runs out it returns whatever connection exists, which may be null or
        // unauthenticated; the caller's assertion decides.
        return XmppConnectionManager.getInstance().getConnection();
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheirMessages() {
        // With both fields empty only the username message shows; the password is checked once a
        // username has been typed.
        AppHost host = logIn("", "");
        assertTrue(host.texts().contains("toast: 请输入用户名"));
        host.type("et_username", "13800000001").tap("bt_login");
        assertTrue(host.texts().contains("toast: 请输入密码"));
        host.type("et_password", "wrong1").tap("bt_login").waitSeconds(3);
        // The message includes a server code in brackets and a trailing space, and must match
        // exactly.
        assertTrue(host.texts().contains("toast: 用户名或密码错误 (57603) "));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void aLogInStillGoesThroughAfterTenWrongPasswords() {
        // each try is answered with a challenge first: its answer must free the shared client's connection
        AppHost host = logIn("13800000001", "wrong1");
        // Ten more tries with the same wrong password, each given a second for its answer.
        for (int i = 0; i < 10; i++) {
            host.tap("bt_login").waitSeconds(1);
        }
        host.type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30);
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void aMessageNotificationOpensTheMainWindowWithNoSplashLeftBehindIt() {
        loggedIn();
        // Notification type 2 comes in through the splash screen, as a message notification does.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("notification_type", 2)).waitFor(MainTabActivity.class, 10);
        assertTrue(host.current() instanceof MainTabActivity);
        host.current().finish();
        // Once the main window finishes, the screen left must not be a splash screen.
        assertFalse(host.settle().current() instanceof SplashActivity);
    }

    @Test
    public void aUserOfTwoCompaniesPicksOneAndGetsIn() {
        AppHost host = logIn("13800000002", "abc123").waitSeconds(2);
        assertTrue(host.texts().contains("示例贸易有限公司"));
        // The company choice is shown as a dialog, and its list is found by searching the latest
        // dialog's view tree.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Position 1 is the second company, whose group code is g2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.waitFor(MainTabActivity.class, 30);
        assertEquals("g2", ProfileDO.getInstance().getGroupCode());
    }

    @Test
    public void logInConnectsTheChatAndOpensTheMainWindow() {
        AppHost host = loggedIn();
        assertTrue(host.current() instanceof MainTabActivity);
        assertTrue(chat(host).isAuthenticated());
        // the system tells of network changes: LoginManager keeps the log-in state
        ConnectivityManager cm = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        // With no active network, the broadcast must move LoginManager to standby; restoring the
        // saved info and broadcasting again must bring it back to logged in.
        network.setActiveNetworkInfo(null);
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertEquals(LoginManager.STATE_STANDBY, LoginManager.loginState);
        network.setActiveNetworkInfo(wifi);
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertEquals(LoginManager.STATE_LOGINED, LoginManager.loginState);
    }

    @Test
    public void theMainWindowSwitchesBetweenItsFiveTabs() {
        AppHost host = loggedIn();
        MainTabActivity main = (MainTabActivity) host.current();
        ViewGroup tabs = (ViewGroup) host.view("ll_tab_header_2");
        assertEquals(5, tabs.getChildCount());
        // Taps from last to first so every click is a change of tab; the array maps a tab position
        // to its activity id, so position 3 is expected as tab1006.
        for (int i = 4; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            host.settle();
            assertEquals("tab" + new int[]{1001, 1002, 1003, 1006, 1004}[i], main.getLocalActivityManager()
                    .getCurrentId());
        }
        // the moments tab, tapped again, refreshes its list
        tabs.getChildAt(2).performClick();
        host.waitSeconds(2);
        JSONArray moments = StubServer.get().data("moments").getJSONArray("moments");
        // A copy of the first seeded moment with a new id and content, added only after the list
        // has loaded, so only a refresh can show it.
        JSONObject fresh = ((JSONObject) moments.getJSONObject(0).clone()).fluentPut("moment_id", "3000")
                .fluentPut("content", "再点一下工作圈").fluentPut("create_time", "2026-12-10 09:00:00");
        moments.add(fresh);
        try {
            tabs.getChildAt(2).performClick();
            host.waitSeconds(2);
            assertTrue(host.texts().toString(), host.texts().contains("再点一下工作圈"));
        } finally {
            // Removed in finally so the server's moments list is left as seeded even if the
            // assertion fails.
            moments.remove(fresh);
        }
    }

    @Test
    public void aStartWithAStoredLoginGoesStraightToTheMainWindowUntilLogOut() {
        loggedIn();
        // the first start's welcome pages were seen before this log-in
        RCSSharedPreferences.putBoolean("isFirst", false);
        // The stored log-in takes this launch straight to the main window.
        AppHost again = AppHost.launch().waitFor(MainTabActivity.class, 30);
        assertTrue(again.current() instanceof MainTabActivity);
        assertTrue(chat(again).isAuthenticated());
        ((ViewGroup) again.view("ll_tab_header_2")).getChildAt(4).performClick();
        // Tab 4 holds the settings entry; logging out is confirmed through the dialog's right
        // button.
        again.settle().tap("rl_setting").tap("rl_logout").tap("dialog_right_btn").waitFor(LoginActivity.class, 10);
        assertTrue(again.current() instanceof LoginActivity);
        // the log-in screen clears the task: the settings screen and its "正在退出..." go with it
        assertFalse(again.texts().contains("正在退出..."));
        // A further launch now lands on login: the stored log-in is gone.
        assertTrue(AppHost.launch().waitFor(LoginActivity.class, 10).current() instanceof LoginActivity);
    }

    @Test
    public void aLoginElsewhereShowsTheConflictScreenAndLeadsBackToLogin() {
        AppHost host = loggedIn();
        chat(host);
        // Once the session is taken over from elsewhere, the conflict screen shows, and its OK
        // button leads back to login.
        host.elsewhere().waitFor(ConfictActivity.class, 10);
        assertTrue(host.current() instanceof ConfictActivity);
        host.tap("dialog_ok_btn").waitFor(LoginActivity.class, 10);
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void aCustomisedEnterpriseAsksForAnInviteCodeAfterTheFirstLogIn() {
        // 陈晨 of the seed is a user of a customised enterprise
        AppHost host = logIn("13800000004", "zxc123").waitFor(FirstInviteActivity.class, 30);
        assertTrue(host.current() instanceof FirstInviteActivity);
        // The first code is refused and the screen stays; the second is accepted with a toast and
        // the main window follows.
        host.type("et_invit_code", "13800000099").tap("btn_set_code").waitSeconds(2);
        assertTrue(host.current() instanceof FirstInviteActivity);
        host.type("et_invit_code", "13800000002").tap("btn_set_code").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 邀请码设置成功"));
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void theUpdateCheckOffersTheStandInsNewestVersion() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class))
                .tap("ll_check_update").waitSeconds(2);
        // The first check finds nothing newer to offer.
        assertTrue(host.texts().contains("toast: 已是最新版本"));
        // the seed's newer release is offered to 刘洋's account
        RCSSharedPreferences.putString("account", "13800000005");
        host.tap("ll_check_update").waitSeconds(2);
        assertTrue(host.current() instanceof UpdateActivity);
        assertTrue(host.texts().contains("新的通讯录\r\n更快的登录"));
        // RCSApp.newVersion keeps the offered version in name-build form.
        assertEquals("1.4.0-140", RCSApp.newVersion);
        // 立即更新 downloads the release's file, then offers to install it
        assertTrue(host.tap("btn_update").waitSeconds(2).texts().contains("立即安装"));
    }

    @Test
    public void aForgottenPasswordIsSetAnewByCodeOrComesBySms() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ForgetPwdActivity.class))
                .type("etPhone", "13800000003").tap("btnVerify").waitSeconds(2);
        // A code is requested for the account, and Device.lastCode hands back the code that was
        // sent.
        assertTrue(host.texts().contains("toast: 获取验证码成功"));
        host.type("etVerify", Device.lastCode()).type("etNewPass", "mine12")
                .type("etConfirmPass", "mine12").tap("btnConfirm").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 密码修改成功"));
        host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FindPsdActivity.class)
                .putExtra("account", "+8613800000003")).tap("btn_find_psd").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 新密码已发送到您的手机"));
        // The new password sent by SMS is read again through Device.lastCode and must log in.
        host = logIn("13800000003", Device.lastCode()).waitFor(MainTabActivity.class, 30);
        assertTrue(host.current() instanceof MainTabActivity);
    }

    static ListView findList(android.view.View v) {
        return find(v, ListView.class);
    }

    static android.widget.EditText findEdit(android.view.View v) {
        return find(v, android.widget.EditText.class);
    }

    /**
     * Depth-first, parent before children, first match wins; returns null when no view of the type
     * is in the tree.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
