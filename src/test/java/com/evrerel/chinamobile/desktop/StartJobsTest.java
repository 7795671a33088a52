/*
 * Covers the start of the app: the first start through splash and welcome pages to login, a later
 * start without a stored log-in, the app check that sets server addresses, and the login menu that
 * stores a server address. Each test first clears RCSSharedPreferences, because stored flags such
 * as isFirst decide which screen a start leads to.
 */
package com.evrerel.chinamobile.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.more.upgrade.UpdateCheckTask;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.host.AppHost;
import com.evrerel.smackx.XMPPLoginConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start: splash, the welcome pages of a first start, the app check. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /** A new installation: no stored log-in, no earlier start (other tests of this run may have left some). */
    @Before
    public void freshInstall() {
        // commit writes synchronously, so the cleared state is in place before the test launches
        // the app.
        RCSSharedPreferences.getInstance().edit().clear().commit();
    }

    @Test
    public void firstStartShowsSplashThenWelcomePagesThenLogin() {
        AppHost host = AppHost.launch();
        // Either screen may be current right after launch, depending on how far the splash has
        // moved on.
        assertTrue(host.current() instanceof SplashActivity || host.current() instanceof WelcomeActivity);
        host.waitFor(WelcomeActivity.class, 10);
        assertTrue(host.texts().contains("随时随地，高效沟通"));
        // Two taps reach the last welcome page, whose button text changes; the third tap goes on
        // to login.
        host.tap("welcome_next").tap("welcome_next");
        assertTrue(host.texts().contains("立即体验"));
        host.tap("welcome_next");
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void laterStartWithoutStoredLoginGoesToLogin() {
        RCSSharedPreferences.putBoolean("isFirst", false);
        AppHost host = AppHost.launch().waitFor(LoginActivity.class, 10);
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void appCheckPointsTheChatServerAtTheStandIn() throws InterruptedException {
        AppHost.standIns();
        // A one-element array lets the anonymous listener hand its result out.
        final UpdateCheckTask.UpdateInfo[] result = new UpdateCheckTask.UpdateInfo[1];
        Utility.doCheckUpdate(new UpdateCheckTask.CheckUpdateListener() {
            @Override
            public void onSuc(UpdateCheckTask.UpdateInfo info) {
                result[0] = info;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        // Polls up to 100 times at 100 ms, idling the main looper each time so callbacks posted to
        // it run.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The check reports build -1 here; what matters is that its answer set the chat host and
        // the upload-token address.
        assertEquals(-1, result[0].getBuild());
        assertEquals("127.0.0.1", XMPPLoginConfig.getInstance().getXmppHost());
        assertTrue(RCSSharedPreferences.getString("npafs_address", "").endsWith("/npafs/v1/uptoken?app=241643"));
    }

    @Test
    public void theMenuSetsTheServerAddressForTheNextStart() {
        // Opens the login screen's first menu item, which shows a dialog with an address field.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).menu(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.EditText address = LoginJobsTest.findEdit(dialog.getWindow().getDecorView());
        address.setText("127.0.0.1:1");
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The address entered is stored under EAS_HOST for the next start.
        assertEquals("127.0.0.1:1", RCSSharedPreferences.getInstance().getString("EAS_HOST", ""));
    }
}
