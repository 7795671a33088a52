/*
 * Runs the discovery tab's screens under Robolectric against the stub server: the app links, OA
 * documents (login, password reset, agree, send back), interest groups, news, points, notices, the
 * weekly, the web apps and letters. Before each test the account and 张明's profile are set and the
 * app check runs until it stores the overtime address; after each test the host ends and the user
 * database closes. Replies from the stub come on other threads, so most checks go through until,
 * which lets host time pass in small steps. Several tests change the stub's shared seed data and
 * undo it in a finally block. Chat tests first call chatUp for 张明's connection, and lihua gives a
 * second session that stays open across tests.
 */
package com.evrerel.chinamobile.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.cmccWeekly.activity.CmccWeeklyActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenDetailActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.OALoginActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.gongwen.bean.GongWen;
import com.evrerel.chinamobile.discovery.innovationrace.InnovationRaceActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupDetailActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupExistActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupMainActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupNewActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupSearchActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.discovery.questionsandanswers.QuestionsAndAnswersActivity;
import com.evrerel.chinamobile.discovery.workovertime.WorkOvertimeActivity;
import com.evrerel.chinamobile.featherLetter.activity.FeatherLetterActivity;
import com.evrerel.chinamobile.featherLetter.activity.LetterDetailActivity;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MessagesJobsTest;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.taskflow.util.TaskVoiceRecorder;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.notification.activity.NotificationActivity;
import com.evrerel.chinamobile.notification.activity.NotificationDetailActivity;
import com.evrerel.chinamobile.notification.activity.WebDetailActivity;
import com.evrerel.chinamobile.point.PointDetailActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.smckx.extension.LetterExtension;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.point.PointMainActivity;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.zixun.activity.ZiXunActivity;
import com.evrerel.chinamobile.zixun.activity.ZixunDetialActivity;
import com.evrerel.chinamobile.register.activity.CheckVerifyCodeActivity;
import com.evrerel.chinamobile.register.activity.SetPsdActivity;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.stub.StubServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The discovery tab and the apps it opens, through the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    /**
     * Runs after every test, passed or failed, so no host or open database leaks into the next
     * one.
     */
    @After
    public void end() {
        AppHost.end();
        RcsProvider.close(); // the process's open user database goes with it: each test starts on a fresh install
    }

    @Before
    public void signedIn() {
        // what log-in leaves behind, then the app check as the start runs it
        AppHost.standIns();
        RCSSharedPreferences.putString("account", "13800000001");
        ProfileDO.getInstance().setUid("13800000001");
        ProfileDO.getInstance().setImacct("13800000001");
        ProfileDO.getInstance().setName("张明");
        // The app check answers asynchronously; the loop below waits until the overtime_Url
        // preference is filled as the sign that it has finished.
        Utility.doCheckUpdate(null);
        // At most 100 rounds, each idling the main looper by 100 ms and sleeping 100 ms of real
        // time, so about 10 s of wall time. If the preference never fills, the loop just ends and
        // no failure is raised here.
        for (int i = 0; i < 100 && RCSSharedPreferences.getString("overtime_Url", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The method declares no checked exceptions, so an interrupt is turned into a
                // failure of the test.
                throw new AssertionError(e);
            }
        }
    }

    /** 张明's chat connection, as log-in leaves it. */
    private static void chatUp() throws Exception {
        XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
        // An already authenticated connection is reused. Otherwise it is set up against the stub's
        // XMPP port from the stub.xmpp.port system property, then connected and logged in as
        // 13800000001.
        if (conn == null || !conn.isAuthenticated()) {
            XmppConnectionManager.getInstance().init("127.0.0.1", Integer.getInteger("stub.xmpp.port"));
            conn = XmppConnectionManager.getInstance().getConnection();
            conn.connect();
            conn.login("13800000001", "123456");
        }
        // The service names come from the live connection. The conference name is conference. plus
        // that name, for group chats.
        XmppConfig.getInstance().setXmppServiceName(conn.getServiceName());
        XmppConfig.getInstance().setXmppConferenceServiceName("conference." + conn.getServiceName());
        // The message listener is set up on every call, also when the connection was reused.
        MessageService.getService().initMessageListener();
    }

    /**
     * Static, so it outlives each test. Once logged in, every later test in the process reuses
     * this session.
     */
    private static XMPPConnection lihua;

    /** 李华 (13800000002) on another client, one session for all the tests. */
    private static XMPPConnection lihua() throws Exception {
        // Created and logged in only once, under the resource name test.
        if (lihua == null) {
            lihua = new XMPPTCPConnection(new ConnectionConfiguration("127.0.0.1", Integer.getInteger("stub.xmpp.port")));
            lihua.connect();
            lihua.login("13800000002", "abc123", "test");
        }
        return lihua;
    }

    private static String letterState(String packetId) {
        // Reads column _backup2 of the message row with this packet id. The letter tests treat it
        // as the letter's state: -2 after sending, -1 after the read receipt. Returns null when no
        // row matches.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Message.CONTENT_URI,
                new String[]{"_backup2"}, "_packet_id = ?", new String[]{packetId}, null);
        String state = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return state;
    }

    /** The title on the messages tab's 公告 row once it counts both notices, else null. */
    private static String noticeRow() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RcsContract.Conversation.CONTENT_URI,
                new String[]{"_msg_content"}, "_type = 8 AND _total_count = 2", null, null);
        String title = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return title;
    }

    /** The page that the screen's web view loaded, as the stand-in serves it. */
    private static String page(AppHost host) throws Exception {
        // The overtime, forum and innovation-race screens all use the web view with this id. The
        // last URL it loaded is fetched again from the stub and read as UTF-8, so the text is what
        // the stub serves, not what the view rendered.
        String url = shadowOf((WebView) host.view("questions_and_answers_webView")).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static JSONObject doc(String id) {
        // Walks the oa.docs array of the stub's live discovery data. Tests read the stub's changes
        // through the returned object and also write to it directly. A missing id fails with an
        // AssertionError naming it.
        for (Object o : StubServer.get().data("discovery").getJSONObject("oa").getJSONArray("docs")) {
            if (id.equals(((JSONObject) o).getString("traceInstanceIndexId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Depth-first over the view tree. It is true if this view or any descendant TextView contains
     * the text as a substring, so 签到 also matches a row reading 每日签到.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of a list that shows the text, as a finger on it would. */
    private static void tapRow(AppHost host, String list, String text) {
        ListView lv = (ListView) host.view(list);
        // Each row is built fresh by the adapter with no recycled view, so rows scrolled off
        // screen are found too. The first matching row wins.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row != null && shows(row, text)) {
                // The row's own click listener is tried first. When the row has none, performClick
                // returns false and the list's item click is fired instead with position i and id
                // i.
                if (!row.performClick()) {
                    lv.performItemClick(row, i, i);
                }
                host.settle();
                return;
            }
        }
        // Reached only when no row contains the text; the message names both the text and the
        // list.
        fail("no row " + text + " in " + list);
    }

    /** Lets time pass until the condition holds: the stand-in answers on other threads. */
    private static void until(AppHost host, BooleanSupplier ok) {
        // Checks up to 75 times with 0.2 s of host time between, about 15 s. The final assert
        // checks once more, so a condition that never held fails here.
        for (int i = 0; i < 75 && !ok.getAsBoolean(); i++) {
            host.waitSeconds(0.2);
        }
        assertTrue(ok.getAsBoolean());
    }

    /** How many documents each page of the pager lists. */
    private static java.util.List<Integer> listed(ViewGroup pager) {
        java.util.List<Integer> counts = new java.util.ArrayList<>();
        // One count per page the pager has created as a child, read from that page's task_rv list.
        // A page whose adapter isn't set yet counts 0, so a compare with real counts only succeeds
        // once data is bound.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rv = (RecyclerView) pager.getChildAt(i).findViewById(com.evrerel.chinamobile.R.id.task_rv);
            counts.add(rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount());
        }
        return counts;
    }

    private static boolean toast(String text) {
        // Only the latest toast is compared, and on its whole text; an older toast with this text
        // doesn't count.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static boolean listShows(AppHost host, String list, String text) {
        ListView lv = (ListView) host.view(list);
        // Same search as tapRow, building each row through the adapter, but nothing is clicked.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (shows(lv.getAdapter().getView(i, null, lv), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void discoveryTabOpensEachApp() {
        // Each pair is a tapped layout id and the screen class it must open. A fresh discovery
        // host is started for each pair, and the id is the assertion message so a failure names
        // the entry.
        Object[][] rows = {{"rl_gongwen", OALoginActivity.class}, {"rl_interests_group", InterestsGroupMainActivity.class},
                {"rl_point", PointMainActivity.class}, {"rl_notification", NotificationActivity.class},
                {"rl_overtime", WorkOvertimeActivity.class}, {"rl_forum", QuestionsAndAnswersActivity.class},
                {"rl_setting", MoreActivity.class}};
        for (Object[] row : rows) {
            AppHost host = AppHost.start(intent(NewDiscoveryActivity.class)).tap((String) row[0]);
            assertEquals(row[0].toString(), row[1], host.current().getClass());
        }
    }

    @Test
    public void oaLoginRefusesAWrongPasswordThenOpensTheDocuments() {
        AppHost host = AppHost.start(intent(OALoginActivity.class));
        host.type("et_username", "zhangsan").type("et_password", "wrong").tap("btn_login");
        // The wrong password must yield exactly this toast before the right password is typed into
        // the same form.
        until(host, () -> toast("用户名密码错误，请重新输入"));
        host.type("et_password", "oa123456").tap("btn_login");
        until(host, () -> host.current() instanceof GongWenActivity);
        // Both tab titles must be on the documents screen before the pager's lists are checked.
        assertTrue(host.texts().containsAll(Arrays.asList("我的待办", "我的已办")));
        // the to-sign page holds the pending documents, the signed page the others (other tests sign some)
        int pending = 0;
        // traceState 0 counts as pending. For example, if only 1001 was signed by an earlier test,
        // pending is 2 and expected is [2, 1].
        for (String id : new String[]{"1001", "1002", "0998"}) {
            pending += doc(id).getIntValue("traceState") == 0 ? 1 : 0;
        }
        java.util.List<Integer> expected = Arrays.asList(pending, 3 - pending);
        // Polls until the first page holds the pending count and the second the rest.
        until(host, () -> expected.equals(listed((ViewGroup) host.view("main_vp"))));
    }

    @Test
    public void aForgottenOaPasswordIsSetAnewByTheTextedCodeAndLogsIn() {
        // The first seeded OA account, kept as the live object so the test can check the password
        // the stub stores and restore it.
        JSONObject account = StubServer.get().data("discovery").getJSONObject("oa").getJSONArray("accounts").getJSONObject(0);
        AppHost host = AppHost.start(intent(OALoginActivity.class)).type("et_username", "zhangsan").tap("tv_reset_psd")
                .tap("btn_get_code").waitFor(CheckVerifyCodeActivity.class, 10);
        // Device.lastCode() gives the code that the get-code tap caused to be texted. Entering it
        // leads on to the password screen.
        host.type("et_code", Device.lastCode()).tap("btn_ok").waitFor(SetPsdActivity.class, 10);
        try {
            host.type("et_password", "newoa123").type("et_password_confirm", "newoa123").tap("btn_login");
            until(host, () -> host.current() instanceof GongWenActivity);
            // The new password must reach the stub's account, not only log the user in.
            assertEquals("newoa123", account.getString("password"));
        } finally {
            account.put("password", "oa123456"); // the seed's, which the other tests log in with
        }
    }

    private static AppHost openDocument(String id) {
        // The detail screen is started directly with a GongWen holding only the id and an empty
        // title, plus an OA token in the intent.
        GongWen gongWen = new GongWen();
        gongWen.traceInstanceIndexId = id;
        gongWen.traceTitle = "";
        Intent intent = intent(GongWenDetailActivity.class).putExtra("gongwen", gongWen).putExtra("OA_TOKEN", "oa-zhangsan");
        AppHost host = AppHost.start(intent);
        // Either known title counts as loaded, so the helper serves both documents 1001 and 1002.
        until(host, () -> host.texts().contains("关于开展年度安全检查的通知") || host.texts().contains("关于调整办公区域的请示"));
        return host;
    }

    @Test
    public void aDocumentIsAgreedAndSentToTheChosenStep() {
        AppHost host = openDocument("1001");
        until(host, () -> host.texts().containsAll(Arrays.asList("关于开展年度安全检查的通知", "紧急", "王五同意")));
        Activity detail = host.current();
        // Agreeing with an opinion brings up the step list in ll_reject_list, the same container
        // the send-back flow uses.
        host.type("et_handle_info", "同意执行").tap("btn_ok");
        ViewGroup steps = (ViewGroup) host.view("ll_reject_list");
        until(host, () -> steps.getChildCount() > 0);
        assertEquals("公司领导批示", ((TextView) steps.getChildAt(0)).getText().toString());
        // After a step is picked, btn_reject_cancel submits. Success shows as the detail screen
        // finishing.
        steps.getChildAt(0).performClick();
        host.tap("btn_reject_cancel");
        until(host, detail::isFinishing);
        // Agreeing sets traceState 1. The opinion is filed under the chosen step's name and
        // contains the typed text.
        assertEquals(1, doc("1001").getIntValue("traceState"));
        assertTrue(doc("1001").getJSONObject("opinions").getString("公司领导批示").contains("同意执行"));
    }

    @Test
    public void aDocumentIsSentBack() {
        AppHost host = openDocument("1002").tap("btn_reject");
        ViewGroup steps = (ViewGroup) host.view("ll_reject_list");
        until(host, () -> steps.getChildCount() > 0);
        // The send-back steps begin with 拟稿人修改.
        assertEquals("拟稿人修改", ((TextView) steps.getChildAt(0)).getText().toString());
        host.tap("btn_reject_cancel");
        // Submitting with no step picked only shows this reminder and sends nothing; the pick and
        // a second tap then send it back.
        assertTrue(toast("请选择要执行的步骤"));
        steps.getChildAt(0).performClick();
        host.tap("btn_reject_cancel");
        // traceState 2 marks a document sent back.
        until(host, () -> doc("1002").getIntValue("traceState") == 2);
    }

    @Test
    public void aStepPickedAfterAgreeingIsNotSentBack() {
        doc("1001").put("traceState", 0); // pending again if another test signed it; this one submits nothing
        AppHost host = openDocument("1001").tap("btn_ok");
        ViewGroup steps = (ViewGroup) host.view("ll_reject_list");
        until(host, () -> steps.getChildCount() > 0);
        steps.getChildAt(0).performClick();
        // Picking a step and pressing btn_reject_ok, then reject, must refill the list with the
        // send-back steps and leave none picked. The submit below is then refused with the
        // reminder.
        host.tap("btn_reject_ok").tap("btn_reject");
        until(host, () -> "拟稿人修改".equals(((TextView) steps.getChildAt(0)).getText().toString()));
        host.tap("btn_reject_cancel");
        assertTrue(toast("请选择要执行的步骤"));
    }

    @Test
    public void interestGroupsAreListedSearchedCheckedJoinedAndShown() throws Exception {
        AppHost host = AppHost.start(intent(InterestsGroupMainActivity.class));
        until(host, () -> ((ListView) host.view("lv_interestsgroup")).getAdapter() != null);
        // The list is only read once its adapter is set, which happens after the stub's answer
        // arrives.
        assertTrue(listShows(host, "lv_interestsgroup", "摄影爱好者"));

        host.tap("iv_searchgroup");
        assertTrue(host.current() instanceof InterestsGroupSearchActivity);
        // Searching 羽毛球 must list that group's description (每周三晚上打球) and must not list 读书会.
        host.type("lg_list_index_search_input", "羽毛球").tap("btn_search");
        until(host, () -> ((ListView) host.view("lg_search_list")).getAdapter() != null);
        assertTrue(listShows(host, "lg_search_list", "每周三晚上打球"));
        assertFalse(listShows(host, "lg_search_list", "读书会"));

        AppHost create = AppHost.start(intent(InterestsGroupNewActivity.class));
        // A name that already exists (读书会) leads to the existing-group screen with that group's
        // description, not to the next creation step.
        create.type("et_groupname", "读书会").tap("btn_next1");
        until(create, () -> create.current() instanceof InterestsGroupExistActivity);
        assertTrue(create.texts().contains("每月共读一本书"));
        // Joining needs 张明's chat connection, so it is brought up just before the join tap.
        chatUp();
        create.tap("btn_joingroup");
        until(create, () -> create.current() instanceof MessageActivity);
        assertTrue(create.texts().contains("加入群聊成功"));

        AppHost list = AppHost.start(intent(InterestsGroupMainActivity.class));
        until(list, () -> ((ListView) list.view("lv_interestsgroup")).getAdapter() != null);
        // A fresh list host is started so the tap reaches the list screen, not the chat opened
        // above.
        tapRow(list, "lv_interestsgroup", "羽毛球");
        assertTrue(list.current() instanceof InterestsGroupDetailActivity);
        assertTrue(list.texts().contains("每周三晚上打球"));
    }

    @Test
    public void aJoinedGroupsChatOpensItsDetailWhereTheNicknameIsChangedAndTheGroupLeft() throws Exception {
        AppHost host = AppHost.start(intent(InterestsGroupMainActivity.class));
        until(host, () -> ((ListView) host.view("lv_interestsgroup")).getAdapter() != null);
        tapRow(host, "lv_interestsgroup", "摄影爱好者");
        // Set up only after the group's detail is open, right before the join.
        chatUp();
        host.tap("btn_joingroup");
        until(host, () -> host.current() instanceof MessageActivity);
        // the title bar's group icon opens the interest group's own detail
        host.tap("message_profile_group");
        until(host, () -> host.current() instanceof InterestsGroupDetailActivity);
        // Renames the member nickname in this group through the edit dialog, then quits the group;
        // quitting lands on the main tab.
        host.tap("rl_group_modify_name").type("dialog_edit", "小明").tap("dialog_right_btn");
        until(host, () -> toast("修改群昵称成功"));
        host.tap("btn_deletequit").tap("dialog_right_btn");
        until(host, () -> toast("已退出"));
        assertTrue(host.current() instanceof MainTabActivity);
    }

    @Test
    public void theNewsTabLogsInThenShowsBannerListAndDetail() throws Exception {
        AppHost host = AppHost.start(intent(ZiXunActivity.class));
        until(host, () -> host.texts().contains("年度优秀员工评选启动"));
        // The news login must leave a news_user cookie for the address stored in the login_news
        // preference.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(RCSSharedPreferences.getString("login_news", "")).contains("news_user="));
        // the log-in's address carries the password, which the app's log keeps out
        assertFalse(new String(Files.readAllBytes(new File(RCSApp.MTC_LOG_PATH, "debug/rcs.log").toPath()), StandardCharsets.UTF_8).contains("&pd="));
        assertTrue(host.texts().contains("要闻"));
        assertTrue(host.texts().contains("公司发布新一代企业通信平台"));
        assertTrue(host.texts().contains("年度优秀员工评选启动"));
        // Opening the story must show its comment count of 0. The comment test removes the comment
        // it posts, so 0 holds whichever order the tests run in.
        tapRow(host, "list", "年度优秀员工评选启动");
        assertTrue(host.current() instanceof ZixunDetialActivity);
        until(host, () -> host.view("tv_comment_num").getVisibility() == View.VISIBLE);
        assertEquals("0", ((TextView) host.view("tv_comment_num")).getText().toString());
    }

    @Test
    public void theBannersTitleOpensItsStory() {
        AppHost host = AppHost.start(intent(ZiXunActivity.class));
        until(host, () -> host.texts().contains("公司发布新一代企业通信平台"));
        // the title lies over the banner's picture, which takes the touch
        host.press("公司发布新一代企业通信平台");
        assertTrue(host.current() instanceof ZixunDetialActivity);
        // The story opened is the banner's, checked by the title extra that the tap passes on.
        assertEquals("公司发布新一代企业通信平台", host.current().getIntent().getStringExtra("title"));
        until(host, () -> host.view("tv_comment_num").getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReadStorysGreyTitleIsNotHandedOnWithItsRow() {
        AppHost host = AppHost.start(intent(ZiXunActivity.class));
        until(host, () -> host.texts().contains("年度优秀员工评选启动"));
        tapRow(host, "list", "年度优秀员工评选启动");
        host.back();
        ListView lv = (ListView) host.view("list");
        // Adapter positions of the read story and of an unread one, -1 when not found; with
        // duplicates the last match wins.
        int read = -1, unread = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View own = lv.getAdapter().getView(i, null, lv);
            read = shows(own, "年度优秀员工评选启动") ? i : read;
            unread = shows(own, "食堂新菜品上线") ? i : unread;
        }
        // scrolling hands the read story's row on to an unread one
        View row = lv.getAdapter().getView(unread, lv.getAdapter().getView(read, null, lv), lv);
        TextView title = (TextView) row.findViewById(com.evrerel.chinamobile.R.id.tv_title);
        assertEquals("食堂新菜品上线", title.getText().toString());
        // 0xff999999 is an opaque grey colour; the recycled row showing the unread story must not
        // keep the read row's colour.
        assertTrue(title.getCurrentTextColor() != 0xff999999);
    }

    @Test
    public void aCommentPostedClosesTheInput() {
        AppHost host = AppHost.start(intent(ZiXunActivity.class));
        until(host, () -> host.texts().contains("年度优秀员工评选启动"));
        tapRow(host, "list", "年度优秀员工评选启动");
        until(host, () -> host.view("tv_comment_num").getVisibility() == View.VISIBLE);
        // the first touch on the story shows its like and comment bar
        host.current().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        try {
            host.tap("btn_comment_flag").type("et_comment_big", "很好").tap("btn_reply");
            until(host, () -> "1".equals(((TextView) host.view("tv_comment_num")).getText().toString()));
            // Posting the comment must hide the input footer, and the count moves from 0 to 1.
            assertFalse(host.view("input_footer").isShown());
        } finally {
            // Takes the posted comment off story 2 in the stub's data, so later tests again see 0
            // comments.
            StubServer.get().data("discovery").getJSONObject("newsComments").remove("2");
        }
    }

    @Test
    public void pointsShowMineSignInAndTheDetail() {
        AppHost host = AppHost.start(intent(PointMainActivity.class));
        until(host, () -> ((ListView) host.view("lv_point_task")).getAdapter() != null);
        // 18 points before and 23 after, so the sign-in adds 5.
        assertEquals("18", ((TextView) host.view("point_sign_main")).getText().toString());
        assertTrue(listShows(host, "lv_point_task", "每日签到"));
        host.tap("tv_sign");
        until(host, () -> toast("签到成功"));
        assertEquals("23", ((TextView) host.view("point_sign_main")).getText().toString());
        // the run counts the days signed in: the seed's (12-13, 12-14) end before yesterday
        assertTrue(host.texts().contains("已连续签到1天"));
        host.tap("ll_sign_status");
        assertTrue(host.current() instanceof PointDetailActivity);
        until(host, () -> listShows(host, "lv_point", "发表工作圈"));
        // newest first: today's sign-in, then the seed's newest row
        ListView detail = (ListView) host.view("lv_point");
        // Row 0 must be today's sign-in and row 1 the seed's newest entry, so the detail is newest
        // first.
        assertTrue(shows(detail.getAdapter().getView(0, null, detail), "签到") && shows(detail.getAdapter().getView(1, null, detail), "发表工作圈"));
        // The seed's own entries include a +8 row, which must also be listed.
        assertTrue(listShows(host, "lv_point", "+8"));
    }

    @Test
    public void noticesPushedWhileAwayListTheirDetailAndWebDetail() {
        // a fresh connection: an earlier test's chat stays open in this process
        MessageService.getService().releaseListener();
        // The listener is released before the connection is dropped, so 王芳's login below builds a
        // new connection with a new listener.
        XmppConnectionManager.getInstance().destroyConnection();
        // 王芳 logs in: the notices that the back end pushed to her waited for her
        AppHost tab = AppHost.start(intent(LoginActivity.class)).type("et_username", "13800000003").type("et_password", "qwe123")
                .tap("bt_login").waitFor(MainTabActivity.class, 30).waitSeconds(3); // her chat logs in, and the notices come
        // the messages tab's 公告 row, once it counts both, names the newer: the pushes came in the order they were sent
        until(tab, () -> noticeRow() != null);
        // The row names the notice that came last, so this checks the order the pushes were
        // delivered in.
        assertEquals("系统升级公告", noticeRow());
        AppHost host = AppHost.start(intent(NotificationActivity.class));
        until(host, () -> listShows(host, "notification_chat_lv", "系统升级公告"));
        tapRow(host, "notification_chat_lv", "系统升级公告");
        assertTrue(host.current() instanceof NotificationDetailActivity);
        // Waits for the detail's body text, which loads after the screen opens.
        until(host, () -> host.texts().contains("本周六凌晨2点至4点系统升级，期间暂停服务。"));

        AppHost list = AppHost.start(intent(NotificationActivity.class));
        ((XListView.IXListViewListener) list.current()).onRefresh();
        until(list, () -> listShows(list, "notification_chat_lv", "元旦放假通知"));
        tapRow(list, "notification_chat_lv", "元旦放假通知");
        assertTrue(list.current() instanceof WebDetailActivity);
    }

    @Test
    public void pullingAnEmptyNoticeListEndsThePull() {
        AppHost host = AppHost.start(intent(NotificationActivity.class));
        ((XListView.IXListViewListener) host.current()).onRefresh();
        // Passes if, after a pull on an empty list, the notices screen is still current.
        assertTrue(host.settle().current() instanceof NotificationActivity);
    }

    @Test
    public void theWeeklyOpensFromItsNotification() {
        // Extras as a notification would carry them. With type 1, notification_type 3 and
        // contact_address 3, the main tab goes straight on to the weekly screen.
        Intent notified = new Intent(RuntimeEnvironment.getApplication(), com.evrerel.chinamobile.desktop.MainTabActivity.class)
                .putExtra("type", 1).putExtra("notification_type", 3).putExtra("contact_address", "3").putExtra("title", "一企周报");
        AppHost host = AppHost.start(notified);
        assertTrue(host.current() instanceof CmccWeeklyActivity);
        ((XListView.IXListViewListener) host.current()).onRefresh();
        until(host, () -> listShows(host, "notification_chat_lv", "一企周报第48期"));
        // The weekly's list must hold its own issues and not the general notices.
        assertFalse(listShows(host, "notification_chat_lv", "元旦放假通知"));
    }

    @Test
    public void theWebAppsLoadThePagesThatTheAppCheckNames() throws Exception {
        AppHost host = AppHost.start(intent(NewDiscoveryActivity.class)).tap("rl_overtime");
        // The overtime page lists the 12-12 entry but nothing dated 12-13. page() fetches afresh
        // on each call.
        assertTrue(page(host).contains("2026-12-12 加班 2 小时"));
        assertFalse(page(host).contains("2026-12-13"));
        host = AppHost.start(intent(NewDiscoveryActivity.class)).tap("rl_forum");
        assertTrue(page(host).contains("年假怎么申请？"));
        host = AppHost.start(intent(NewDiscoveryActivity.class));
        // The innovation race is reached through a row of the discovery app list, not a fixed
        // layout.
        tapRow(host, "lv_apps", "创新大赛");
        assertTrue(host.current() instanceof InnovationRaceActivity);
        assertTrue(page(host).contains("第三届创新大赛报名中"));
    }

    @Test
    public void aNewGroupIsCreatedWithItsAvatarAndADetailDownloadsIt() throws Exception {
        AppHost create = AppHost.start(intent(InterestsGroupNewActivity.class));
        create.type("et_groupname", "跑步团").tap("btn_next1");
        // Step 2 only shows after the name is accepted; the picture is handed in there.
        until(create, () -> create.view("rl_step2").getVisibility() == View.VISIBLE);
        // the crop screen hands back the chosen picture
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((InterestsGroupNewActivity) create.current()).onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("bitmap", picked.getPath()));
        until(create, () -> toast(create.current().getString(com.evrerel.chinamobile.R.string.hint_uploading_succeed)));
        // The avatar the app uploaded is also kept as avatarlogo.jpg; its bytes are what the
        // detail must download later.
        byte[] uploaded = Files.readAllBytes(new File(RCSApp.MTC_DATA_PATH, "avatarlogo.jpg").toPath());
        create.tap("btn_next2").type("et_groupdetail", "周末一起跑").tap("btn_next3");
        InterestsGroupBean bean = create.current().getIntent().getParcelableExtra("InterestsGroupBean");
        // The bean passed to the last step must point at the stub's file store.
        assertTrue(bean.getUrl().startsWith("http://" + StubServer.get().host() + "/pafs/files/"));
        // no one else picked: the group is made on the chat server and its chat opens; the list then holds it
        chatUp();
        create.tap("ll_ok");
        until(create, () -> create.current() instanceof MessageActivity);
        AppHost list = AppHost.start(intent(InterestsGroupMainActivity.class));
        until(list, () -> ((ListView) list.view("lv_interestsgroup")).getAdapter() != null);
        assertTrue(listShows(list, "lv_interestsgroup", "跑步团"));

        // a group's detail shows the avatar it downloads
        File got = new File(RCSApp.MTC_DOWNLOAD_PATH, bean.getUrl().substring(bean.getUrl().lastIndexOf('/') + 1));
        got.delete(); // an earlier test's download may have the same name
        AppHost detail = AppHost.start(intent(InterestsGroupDetailActivity.class).putExtra("group", bean));
        // The size is polled until it matches, then the bytes are compared in full.
        until(detail, () -> got.length() == uploaded.length); // written as it arrives
        assertTrue(Arrays.equals(uploaded, Files.readAllBytes(got.toPath())));
    }

    @Test
    public void aLetterIsSentReadByItsAddresseeAndItsDetailShowsTheReader() throws Exception {
        chatUp();
        XMPPConnection lihua = lihua();
        // Created before the send so the letter can't slip past it.
        PacketCollector inbox = lihua.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        AppHost host = AppHost.start(intent(FeatherLetterActivity.class).putExtra("recipient", "13800000002").putExtra("conversation_type", 0));
        host.type("et_message", "周五下午开会").tap("btn_send");
        Message letter = (Message) inbox.nextResult(10000);
        assertEquals("周五下午开会", letter.getBody());
        // The letter extension marks a letter apart from a plain chat message.
        assertTrue(letter.getExtension("letter", "urn:xmpp:letter") != null);
        // _backup2 turns -2 after the send, and -1 after the receipt below.
        until(host, () -> "-2".equals(letterState(letter.getPacketID())));
        // 李华's app tells the server that she read it
        Message receipt = new Message("+8613800000001@" + lihua.getServiceName(), Message.Type.chat);
        LetterExtension read = new LetterExtension();
        // The receipt carries only the letter's packet id in a LetterExtension.
        read.setId(letter.getPacketID());
        receipt.addExtension(read);
        lihua.sendPacket(receipt);
        until(host, () -> "-1".equals(letterState(letter.getPacketID())));
        AppHost detail = AppHost.start(intent(LetterDetailActivity.class).putExtra("packet_id", letter.getPacketID()));
        until(detail, () -> detail.texts().containsAll(Arrays.asList("已读（1）", "李华")));
        // With the single recipient having read it, the unread section is hidden.
        assertEquals(View.GONE, detail.view("unread_layout").getVisibility());
    }

    @Test
    public void aLetterToAGroupIsKeptUnreadForEachOtherMember() throws Exception {
        chatUp();
        // Only packets with the letter extension are collected, so group traffic without it is
        // skipped.
        PacketCollector inbox = lihua().createPacketCollector(new PacketExtensionFilter("letter", "urn:xmpp:letter"));
        // The first element createGroup returns is used as the group's conversation id.
        int id = (Integer) MessagesJobsTest.createGroup("周会", "13800000001 张明", "13800000002 李华")[0];
        // 信函 in the group chat asks the chat server's plug-in for the number of members first
        AppHost host = AppHost.start(intent(MessageActivity.class).putExtra("conversation", id).putExtra("title", "周会"))
                .tap("msg_btn_send_file").waitSeconds(0.5).tap("btn_send_letter").waitFor(FeatherLetterActivity.class, 10);
        host.type("et_message", "周五交周报").tap("btn_send");
        Message letter = (Message) inbox.nextResult(10000);
        assertEquals("周五交周报", letter.getBody());
        AppHost detail = AppHost.start(intent(LetterDetailActivity.class).putExtra("packet_id", letter.getPacketID()));
        // With 张明 and 李华 in the group, the one member besides the sender is counted unread: 未读（1）.
        until(detail, () -> detail.texts().containsAll(Arrays.asList("未读（1）", "李华")));
    }

    @Test
    public void aReceivedLetterIsShownAndItsSenderToldThatItWasRead() throws Exception {
        chatUp();
        XMPPConnection lihua = lihua();
        PacketCollector told = lihua.createPacketCollector(new PacketExtensionFilter("letter", "urn:xmpp:letter"));
        // The one-to-one conversation with 李华; her chat is open on screen before her letter
        // arrives.
        int id = MsgUtil.getConversationId(0, "13800000002", 0, "李华", "");
        AppHost chat = AppHost.start(intent(MessageActivity.class).putExtra("conversation", id)
                .putExtra("contact_address", "13800000002").putExtra("title", "李华"));
        Message letter = new Message("13800000001@" + lihua.getServiceName(), Message.Type.chat);
        letter.setBody("明早九点出发");
        LetterExtension ext = new LetterExtension();
        ext.setCorporation("示例科技有限公司");
        letter.addExtension(ext);
        lihua.sendPacket(letter);
        until(chat, () -> chat.texts().contains("明早九点出发"));
        // Showing the letter in the open chat counts as reading it. The app tells her with the
        // letter's id, ReadNum 1 and unReadNum 0.
        DefaultPacketExtension counts = (DefaultPacketExtension) ((Message) told.nextResult(10000)).getExtension("letter", "urn:xmpp:letter");
        assertEquals(letter.getPacketID(), counts.getValue("id"));
        assertEquals("1", counts.getValue("ReadNum"));
        assertEquals("0", counts.getValue("unReadNum"));
    }

    @Test
    public void aVoiceLetterIsRecordedAndSent() throws Exception {
        chatUp();
        XMPPConnection lihua = lihua();
        PacketCollector inbox = lihua.createPacketCollector(new PacketExtensionFilter("letter", "urn:xmpp:letter"));
        AppHost host = AppHost.start(intent(FeatherLetterActivity.class).putExtra("recipient", "13800000002").putExtra("conversation_type", 0));
        host.tap("rb_letter_voice");
        View record = host.view("btn_record");
        // Wall time at the press, so the sleep below tops up real time to 1.3 s since the press,
        // whatever the two host seconds took.
        long pressed = new java.util.Date().getTime();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.waitSeconds(2);
        // the recorder counts whole seconds of the wall clock (java.util.Date), which the host's clock leaves still
        Thread.sleep(Math.max(0, 1300 - (new java.util.Date().getTime() - pressed)));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
        // The play button appears only once a recording was kept.
        assertEquals(View.VISIBLE, host.view("btn_play").getVisibility());
        // the recorded letter (recording starts 0.2 s after the press) plays for its length
        host.tap("btn_play").waitSeconds(1);
        assertTrue(TaskVoiceRecorder.isPlaying);
        // 1 s plus 1.5 s is longer than the recording, so playback has ended.
        host.waitSeconds(1.5);
        assertFalse(TaskVoiceRecorder.isPlaying);
        host.tap("btn_send");
        Message[] letter = new Message[1];
        // pollResult doesn't block. The array keeps the first letter caught, so later polls can't
        // replace it.
        until(host, () -> letter[0] != null || (letter[0] = (Message) inbox.pollResult()) != null);
        DefaultPacketExtension voice = (DefaultPacketExtension) letter[0].getExtension("x", "jabber:x:fileMessageExtention");
        // fileType 2 marks the file as voice. Held 1.3 s with recording starting 0.2 s in gives
        // one whole second, hence the name ends _1.amr.
        assertEquals("2", voice.getValue("fileType"));
        assertTrue(voice.getValue("fileName").endsWith("_1.amr"));
    }
}
