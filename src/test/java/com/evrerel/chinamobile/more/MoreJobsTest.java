/*
 * Drives the More-section screens end to end under Robolectric through AppHost, logging in as
 * 13800000001 first and then checking what the screens show and what the stub server recorded.
 * loggedIn and open start screens directly by intent. more, invites and fetch read the stub
 * server's data or the back end's answers. shareIntent combines fetch with a screen class so that
 * a share screen gets the same ShareBean the app would load. Tests share the ProfileDO singleton,
 * shared preferences and the stub's data. The password test therefore puts the stub user's
 * password back in a finally block, so later log-ins with 123456 still work.
 */
package com.evrerel.chinamobile.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.more.data.CheckBean;
import com.evrerel.chinamobile.more.data.ShareBean;
import com.evrerel.chinamobile.more.task.GetShareDataTask;
import com.evrerel.chinamobile.wxapi.WXEntryActivity;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;
import com.evrerel.smackx.XMPPLoginConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

/** The jobs of the More screens, each from the screen a user starts it on, after logging in as 13800000001. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * Waits on the login screen until MainTabActivity appears, then returns a new host started on
     * MoreActivity rather than one navigated there through the tabs. Callers tap on the returned
     * host.
     */
    static AppHost loggedIn() {
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
                .type("et_username", "13800000001").type("et_password", "123456").tap("bt_login")
                .waitFor(MainTabActivity.class, 30);
        return open(MoreActivity.class);
    }

    /**
     * Skips any navigation, so a screen opened this way only has a logged-in user if loggedIn ran
     * earlier in the same test.
     */
    static AppHost open(Class<? extends Activity> screen) {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /**
     * The stub's "more" data set, which holds the feedback, logs, sent, and invites entries that
     * later assertions read to see what the app sent.
     */
    static JSONObject more() {
        return StubServer.get().data("more");
    }

    @Test
    public void myProfileShowsDutiesAndDepartmentsAndTakesANewPhoto() throws Exception {
        AppHost host = loggedIn();
        host.tap("rl_mine_center");
        assertTrue(host.texts().contains("张明"));
        assertTrue(host.tap("profile_photo").current() instanceof InfoHead);
        host.back();
        host.tap("rl_department");
        assertTrue(host.current() instanceof DutyAndDepartmentActivity);
        assertTrue(host.texts().containsAll(Arrays.asList("研发部", "部门经理", "市场部", "经理")));
        host.back();

        // the phone's camera takes the photo, which is cropped and uploaded
        host.tap("profile_photo_layout").press("拍照");
        assertTrue(host.current() instanceof ProfileCaptureActivity);
        // The wait gives the upload time to finish before the toast text is checked.
        host.tap("config_btn_confirm").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 头像上传成功"));
        assertTrue(ProfileDO.getInstance().getAvatarUrl().contains("/pafs/files/"));
        // the next log-in's profile brings the photo back
        ProfileDO.getInstance().setAvatarUrl("");
        loggedIn();
        assertTrue(ProfileDO.getInstance().getAvatarUrl().contains("/pafs/files/"));
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndTheRepeat() {
        AppHost host = loggedIn().tap("ll_modify_psd");
        // The current password 654321 differs from the 123456 used to log in, so this first
        // attempt must be refused.
        host.type("et_current_psd", "654321").type("et_new_psd", "newpass1").type("et_confirm_new_psd", "newpass1")
                .tap("tv_right").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 当前密码错误"));
        // Here the old password is right but the two new ones differ, and the toast is checked
        // without any wait.
        host.type("et_current_psd", "123456").type("et_new_psd", "newpass1").type("et_confirm_new_psd", "newpass2")
                .tap("tv_right");
        assertTrue(host.texts().contains("toast: 两次输入的新密码不一致"));
        // The user record is found by phone. It is checked after the change and reset below, so
        // the stub's stored password goes back to 123456 even when an assertion fails.
        JSONObject me = (JSONObject) StubServer.get().data("core").getJSONArray("users").stream()
                .filter(u -> "13800000001".equals(((JSONObject) u).getString("phone"))).findFirst().get();
        try {
            // Only the new and repeat fields are retyped, and the current field keeps 123456 from
            // the step before.
            host.type("et_new_psd", "newpass1").type("et_confirm_new_psd", "newpass1").tap("tv_right").waitSeconds(2);
            assertTrue(host.texts().contains("toast: 密码修改成功，请重新登录"));
            assertEquals("newpass1", me.getString("password"));
        } finally {
            me.put("password", "123456");
        }
    }

    @Test
    public void messageNotificationSettingsAreStoredAndUsed() {
        AppHost host = loggedIn().tap("ll_new_msg_notify");
        ((CompoundButton) host.view("switch_new_msg_notify_receive")).setChecked(false);
        // settle runs pending work before both the stored preference and the static RCSApp flag
        // are read.
        host.settle();
        assertFalse(RCSSharedPreferences.getBoolean("new_msg_receive", true));
        assertFalse(RCSApp.NOTIFY_RECEVICE);
        assertFalse(host.view("rl_new_msg_notify_show_detail").isShown());
        ((CompoundButton) host.view("switch_new_msg_notify_receive")).setChecked(true);
        assertTrue(RCSApp.NOTIFY_RECEVICE);
    }

    @Test
    public void aboutFeedbackAndTheLogUpload() throws Exception {
        AppHost host = loggedIn().tap("ll_about");
        assertTrue(host.texts().contains("当前版本：1.3.0"));
        host.back();

        host = open(FeedbackActivity.class);
        // Submitting with an empty input must give the prompt toast, and the later check on the
        // stub's feedback array shows what a real submission stores.
        host.tap("feedback_commit");
        assertTrue(host.texts().contains("toast: 请输入反馈内容"));
        host.type("feedback_input", "通讯录加载慢").tap("feedback_commit").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 反馈已提交，谢谢！"));
        assertTrue(more().getJSONArray("feedback").toString().contains("通讯录加载慢"));

        // Points the file host at the stub, so the log upload that follows ll_clean_cache goes to
        // it.
        XMPPLoginConfig.getInstance().setOpenfireFileHost(StubServer.get().host());
        host = open(MoreActivity.class).tap("ll_clean_cache").waitSeconds(3);
        JSONArray logs = more().getJSONArray("logs");
        // The last entry in logs is the newest upload. Its logurl is downloaded as a zip whose
        // first entry must be rcs.log holding a profile log line.
        String link = logs.getJSONObject(logs.size() - 1).getString("logurl");
        try (ZipInputStream zip = new ZipInputStream(new URL(link).openStream())) {
            assertEquals("rcs.log", zip.getNextEntry().getName());
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("D/profile: get Profile success"));
        }
    }

    @Test
    public void invitationsCodesAndTheRedPacket() {
        AppHost host = loggedIn();
        host = open(InviteActivity.class).type("et_invited_phone", "13900000099").tap("btn_invite_experience").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 邀请已发送"));
        assertTrue(more().getJSONArray("sent").toString().contains("13900000099"));

        // The user's own phone as invite code is refused. 13800000002 is accepted, and a second
        // apply is then refused.
        host = open(InputInviteCodeActivity.class).type("et_invit_code", "13800000001").tap("btn_apply").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 不能填写自己的邀请码"));
        host.type("et_invit_code", "13800000002").tap("btn_apply").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 邀请码填写成功"));
        host.tap("btn_apply").waitSeconds(2);
        assertTrue(host.texts().contains("toast: 你已经填写过邀请码"));

        // Asks the back end for inviteCode/check directly and hands its data and share_url to
        // InputtedInviteCodeActivity under the extra names that screen reads.
        CheckBean check = JSON.parseObject(fetch(host, "inviteCode/check"), CheckBean.class);
        host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), InputtedInviteCodeActivity.class)
                .putExtra("InviteCode", check.getData()).putExtra("share", check.getShare_url()));
        assertTrue(host.texts().contains(check.getData()));

        host = AppHost.start(shareIntent(host, NewShareWithDetailActivity.class));
        // The stub holds 5 invitations for this user, and the screen must show that count with 0.0
        // collected.
        assertEquals(5, invites());
        assertTrue(host.texts().contains("我共邀请5人，已领取0.0元"));
        host.tap("tv_rule");
        assertTrue(host.current() instanceof InviteRuleActivity);
        // The first bonus tap lands on InviteSuccessActivity, while a second tap on the same
        // screen lands on InviteFailedActivity with its prompt.
        host.back().tap("get_invite_bonus").waitSeconds(2);
        assertTrue(host.current() instanceof InviteSuccessActivity);
        host.back().tap("get_invite_bonus").waitSeconds(2);
        assertTrue(host.current() instanceof InviteFailedActivity);
        assertTrue(host.texts().contains("大人，还差5个人就可以领红包啦！再接再厉哦！"));
    }

    @Test
    public void thePointsOpenTheirInviteTaskRuleAndBanner() throws Exception {
        loggedIn();
        AppHost host = open(com.evrerel.chinamobile.point.PointMainActivity.class);
        ListView tasks = (ListView) host.view("lv_point_task");
        // Polls for the task list's adapter, at most 50 waits of 0.2 s each, because the list is
        // filled after the screen opens.
        for (int i = 0; i < 50 && tasks.getAdapter() == null; i++) {
            host.waitSeconds(0.2);
        }
        // Clicks every item whose PointTaskBean name matches, and the loop runs over all items.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            if ("邀请同事来小翼".equals(((com.evrerel.chinamobile.point.bean.PointTaskBean) tasks.getAdapter().getItem(i)).getName())) {
                tasks.performItemClick(null, i, i);
            }
        }
        for (int i = 0; i < 50 && !(host.current() instanceof ShareXiaoyiActivity); i++) {
            host.waitSeconds(0.2);
        }
        assertTrue(host.current() instanceof ShareXiaoyiActivity);
        // 每日签到 has no page of its own (the sign button signs); 了解积分规则 opens the rule page on the server
        host.back();
        // Position 0 must leave the points screen current, and position 1 must open a screen whose
        // url extra begins with the stub's rule address.
        tasks.performItemClick(null, 0, 0);
        assertTrue(host.settle().current() instanceof com.evrerel.chinamobile.point.PointMainActivity);
        tasks.performItemClick(null, 1, 1);
        assertTrue(host.settle().current().getIntent().getStringExtra("url").startsWith("http://" + StubServer.get().host() + "/eas/integral/rule?"));
        // the rule page's address carries the password, which the app's log keeps out
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(RCSApp.MTC_LOG_PATH, "debug/rcs.log").toPath()), "UTF-8")
                .contains(com.evrerel.chinamobile.util.DESEncrypt.encrypt("123456")));
        host.back().tap("rl_rank");
        assertTrue(host.current() instanceof MiguActivity);
        host.back();
        android.view.View banner = host.view("fragment_cycle_viewpager_point");
        // Clicks each ImageView among the banner's touchables, and after a one-second wait the
        // banner detail screen must be current.
        for (android.view.View v : banner.getTouchables()) {
            if (v instanceof android.widget.ImageView) {
                v.performClick();
            }
        }
        host.waitSeconds(1);
        assertTrue(host.current() instanceof com.evrerel.chinamobile.message.ui.BannerDetailActivty);
    }

    @Test
    public void theAppIsSharedToWeChatAndWeChatAnswersThroughItsCallback() throws Exception {
        AppHost host = AppHost.start(shareIntent(loggedIn(), ShareXiaoyiActivity.class));
        assertTrue(host.texts().contains("我已成功邀请了" + invites() + "人"));
        // No WeChat activity is known to the package manager yet, so sharing must give the
        // not-installed toast.
        host.tap("ll_share_wx").waitSeconds(1);
        assertTrue(host.texts().contains("toast: 未安装微信客户端"));

        // Registers an activity with an ACTION_SEND text/plain filter under WeChat's package, so
        // the second tap finds a target.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.ShareImgUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(wechat, send);
        host.tap("ll_share_wx");
        // Starting WXEntryActivity with errCode 0 stands in for WeChat's answer, which must end in
        // the success toast.
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", 0));
        host.waitSeconds(1);
        assertTrue(host.texts().contains("toast: 分享成功"));
    }

    /** The answer to a GET of the back end, as the app's GetShareDataTask fetches it. */
    static String fetch(AppHost host, String name) {
        // The one-element array lets the callback store the answer. The loop polls at most 100
        // times of 0.1 s each and returns null if nothing arrived.
        final String[] result = new String[1];
        new GetShareDataTask(r -> result[0] = r).execute(XMPPLoginConfig.getInstance().getEasAddress() + name);
        for (int i = 0; i < 100 && result[0] == null; i++) {
            host.waitSeconds(0.1);
        }
        return result[0];
    }

    /** The given screen with the share data of the logged-in user (inviteCode/share). */
    static Intent shareIntent(AppHost host, Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("ShareBean", JSON.parseObject(fetch(host, "inviteCode/share"), ShareBean.class));
    }

    /**
     * Counts the entries the stub lists under 13800000001 in its invites object. Both the share
     * screens' texts and the invite count assertion compare against it.
     */
    static int invites() {
        return more().getJSONObject("invites").getJSONArray("13800000001").size();
    }
}
