package com.evrerel.chinamobile.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.cmccWeekly.activity.CmccWeeklyActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenDetailActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.OALoginActivity;
import com.evrerel.chinamobile.discovery.gongwen.bean.GongWen;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupDetailActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupExistActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupMainActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupNewActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupSearchActivity;
import com.evrerel.chinamobile.discovery.questionsandanswers.QuestionsAndAnswersActivity;
import com.evrerel.chinamobile.discovery.workovertime.WorkOvertimeActivity;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.notification.NotificationMsgManager;
import com.evrerel.chinamobile.notification.activity.NotificationActivity;
import com.evrerel.chinamobile.notification.activity.NotificationDetailActivity;
import com.evrerel.chinamobile.notification.activity.WebDetailActivity;
import com.evrerel.chinamobile.point.PointDetailActivity;
import com.evrerel.chinamobile.point.PointMainActivity;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.zixun.activity.ZiXunActivity;
import com.evrerel.chinamobile.zixun.activity.ZixunDetialActivity;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The discovery tab and the apps it opens, through the screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    @Before
    public void signedIn() {
        // what log-in and the version check leave behind
        AppHost.standIns();
        RCSSharedPreferences.putString("account", "13800000001");
        RCSSharedPreferences.putString("zixun_url", "[{\"topic_title\":\"要闻\",\"topic_url\":\"\",\"topic_id\":1}]");
        RCSSharedPreferences.putString("login_news", "http://" + StubServer.get().host() + "/eas/newsLogin");
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static JSONObject doc(String id) {
        for (Object o : StubServer.get().data("discovery").getJSONObject("oa").getJSONArray("docs")) {
            if (id.equals(((JSONObject) o).getString("traceInstanceIndexId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(id);
    }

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
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row != null && shows(row, text)) {
                if (!row.performClick()) {
                    lv.performItemClick(row, i, i);
                }
                host.settle();
                return;
            }
        }
        fail("no row " + text + " in " + list);
    }

    private static boolean listShows(AppHost host, String list, String text) {
        ListView lv = (ListView) host.view(list);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (shows(lv.getAdapter().getView(i, null, lv), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void discoveryTabOpensEachApp() {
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
        host.type("et_username", "zhangsan").type("et_password", "wrong").tap("btn_login").waitSeconds(1);
        assertTrue(host.texts().contains("toast: 用户名密码错误，请重新输入"));
        host.type("et_password", "oa123456").tap("btn_login").waitFor(GongWenActivity.class, 3);
        assertTrue(host.current() instanceof GongWenActivity);
        assertTrue(host.texts().contains("我的待办"));
    }

    private static AppHost openDocument(String id) {
        GongWen gongWen = new GongWen();
        gongWen.traceInstanceIndexId = id;
        gongWen.traceTitle = "";
        Intent intent = intent(GongWenDetailActivity.class).putExtra("gongwen", gongWen).putExtra("OA_TOKEN", "oa-zhangsan");
        return AppHost.start(intent).waitSeconds(1);
    }

    @Test
    public void aDocumentIsAgreedAndSentToTheChosenStep() {
        AppHost host = openDocument("1001");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("关于开展年度安全检查的通知", "紧急", "王五同意")));
        Activity detail = host.current();
        host.type("et_handle_info", "同意执行").tap("btn_ok").waitSeconds(1);
        ViewGroup steps = (ViewGroup) host.view("ll_reject_list");
        assertEquals("公司领导批示", ((TextView) steps.getChildAt(0)).getText().toString());
        steps.getChildAt(0).performClick();
        host.tap("btn_reject_cancel").waitSeconds(1);
        assertTrue(detail.isFinishing());
        assertEquals(1, doc("1001").getIntValue("traceState"));
        assertTrue(doc("1001").getJSONObject("opinions").getString("公司领导批示").contains("同意执行"));
    }

    @Test
    public void aDocumentIsSentBack() {
        AppHost host = openDocument("1002").tap("btn_reject").waitSeconds(1);
        ViewGroup steps = (ViewGroup) host.view("ll_reject_list");
        assertEquals("拟稿人修改", ((TextView) steps.getChildAt(0)).getText().toString());
        host.tap("btn_reject_cancel");
        assertTrue(host.texts().contains("toast: 请选择要执行的步骤"));
        steps.getChildAt(0).performClick();
        host.tap("btn_reject_cancel").waitSeconds(1);
        assertEquals(2, doc("1002").getIntValue("traceState"));
    }

    @Test
    public void interestGroupsAreListedSearchedCheckedAndShown() {
        AppHost host = AppHost.start(intent(InterestsGroupMainActivity.class)).waitSeconds(1);
        assertTrue(listShows(host, "lv_interestsgroup", "摄影爱好者"));

        host.tap("iv_searchgroup");
        assertTrue(host.current() instanceof InterestsGroupSearchActivity);
        host.type("lg_list_index_search_input", "羽毛球").tap("btn_search").waitSeconds(1);
        assertTrue(listShows(host, "lg_search_list", "每周三晚上打球"));
        assertFalse(listShows(host, "lg_search_list", "读书会"));

        host = AppHost.start(intent(InterestsGroupNewActivity.class));
        host.type("et_groupname", "读书会").tap("btn_next1").waitSeconds(1);
        assertTrue(host.current() instanceof InterestsGroupExistActivity);
        assertTrue(host.texts().contains("每月共读一本书"));

        host = AppHost.start(intent(InterestsGroupMainActivity.class)).waitSeconds(1);
        tapRow(host, "lv_interestsgroup", "羽毛球");
        assertTrue(host.current() instanceof InterestsGroupDetailActivity);
        assertTrue(host.texts().contains("每周三晚上打球"));
    }

    @Test
    public void theNewsTabLogsInThenShowsBannerListAndDetail() {
        AppHost host = AppHost.start(intent(ZiXunActivity.class)).waitSeconds(2);
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(RCSSharedPreferences.getString("login_news", "")).contains("news_user="));
        assertTrue(host.texts().contains("要闻"));
        assertTrue(host.texts().contains("公司发布新一代企业通信平台"));
        assertTrue(host.texts().contains("年度优秀员工评选启动"));
        tapRow(host, "list", "年度优秀员工评选启动");
        assertTrue(host.current() instanceof ZixunDetialActivity);
        host.waitSeconds(1);
        assertEquals("0", ((TextView) host.view("tv_comment_num")).getText().toString());
    }

    @Test
    public void pointsShowMineSignInAndTheDetail() {
        AppHost host = AppHost.start(intent(PointMainActivity.class)).waitSeconds(1);
        assertEquals("18", ((TextView) host.view("point_sign_main")).getText().toString());
        assertTrue(listShows(host, "lv_point_task", "每日签到"));
        host.tap("tv_sign").waitSeconds(1);
        assertEquals("23", ((TextView) host.view("point_sign_main")).getText().toString());
        assertTrue(host.texts().contains("toast: 签到成功"));
        host.tap("ll_sign_status").waitSeconds(1);
        assertTrue(host.current() instanceof PointDetailActivity);
        assertTrue(listShows(host, "lv_point", "发表工作圈"));
        assertTrue(listShows(host, "lv_point", "+8"));
    }

    @Test
    public void noticesListTheirDetailAndWebDetail() {
        NotificationMessage pushed = new NotificationMessage();
        pushed.setMsgId("502");
        pushed.setTitle("系统升级公告");
        pushed.setContent("本周六凌晨升级");
        pushed.setTime("2026-12-13 10:00:00");
        pushed.setIsUrl("0");
        NotificationMsgManager.getInstance(RuntimeEnvironment.getApplication()).insertNotificationMsg(pushed);

        AppHost host = AppHost.start(intent(NotificationActivity.class));
        tapRow(host, "notification_chat_lv", "系统升级公告");
        assertTrue(host.current() instanceof NotificationDetailActivity);
        host.waitSeconds(1);
        assertTrue(host.texts().contains("本周六凌晨2点至4点系统升级，期间暂停服务。"));

        host = AppHost.start(intent(NotificationActivity.class));
        ((XListView.IXListViewListener) host.current()).onRefresh();
        host.waitSeconds(1);
        tapRow(host, "notification_chat_lv", "元旦放假通知");
        assertTrue(host.current() instanceof WebDetailActivity);
    }

    @Test
    public void theWeeklyOpensFromItsNotification() {
        Intent notified = new Intent(RuntimeEnvironment.getApplication(), com.evrerel.chinamobile.desktop.MainTabActivity.class)
                .putExtra("type", 1).putExtra("notification_type", 3).putExtra("contact_address", "3").putExtra("title", "一企周报");
        AppHost host = AppHost.start(notified);
        assertTrue(host.current() instanceof CmccWeeklyActivity);
        ((XListView.IXListViewListener) host.current()).onRefresh();
        host.waitSeconds(1);
        assertTrue(listShows(host, "notification_chat_lv", "一企周报第48期"));
    }
}
