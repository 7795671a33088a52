package com.evrerel.chinamobile.discovery.workmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPublishActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.NewNotifyActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.WorkMomentMainActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of the work moments, each from the screen a user starts it on. */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    static StubServer server;

    /** Signed in as 张明 of company g1, with the moments and red-packet servers the start's check gives. */
    @Before
    public void signIn() {
        server = AppHost.standIns();
        signInAs("13800000001");
        UrlUtil.setWorkMomentServer("http://" + server.host() + "/ecircle/");
        RedPacketUrlUtil.setRedPacketUrl("http://" + server.host() + "/redpack/");
    }

    static void signInAs(String uid) {
        ProfileDO.getInstance().setUid(uid);
        ProfileDO.getInstance().setGroupCode("g1");
    }

    static AppHost open(Class<? extends Activity> screen, Intent extras) {
        return AppHost.start(extras.setClass(RuntimeEnvironment.getApplication(), screen)).waitSeconds(1.5);
    }

    static JSONArray moments() {
        return server.data("moments").getJSONArray("moments");
    }

    /** The moments the list shows, top first. */
    static ArrayList<MomentBean> shown(AppHost host) {
        ListView lv = ((PullToRefreshListView) host.view("listMoments")).getRefreshableView();
        ArrayList<MomentBean> out = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add((MomentBean) lv.getItemAtPosition(i));
        }
        return out;
    }

    /** A finger drawn down (refresh) or up (more) over the list. */
    static AppHost pull(AppHost host, String id, boolean down) {
        PullToRefreshListView list = (PullToRefreshListView) host.view(id);
        if (!down) {
            list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 1);
            host.settle();
        }
        long t = SystemClock.uptimeMillis();
        float from = down ? 20 : 400, to = down ? 400 : 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, to, 0));
        return host.waitSeconds(1.5);
    }

    static JSONObject moment(String id, String owner, String content) {
        return new JSONObject().fluentPut("moment_id", id).fluentPut("gid", "g1").fluentPut("owner_id", owner)
                .fluentPut("content", content).fluentPut("img", "[]").fluentPut("video", "").fluentPut("rp_id", "0")
                .fluentPut("create_time", "2026-12-04 08:00:00").fluentPut("likes", new JSONArray()).fluentPut("comments", new JSONArray());
    }

    /** The row of the list that shows the given moment. */
    static View row(AppHost host, String content) {
        ListView lv = ((PullToRefreshListView) host.view("listMoments")).getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            Object item = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
            if (item instanceof MomentBean && content.equals(((MomentBean) item).getContent())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + content);
    }

    @Test
    public void theTabShowsTheCompanysMomentsNewestFirstRefreshesAndLoadsMore() {
        JSONArray all = moments();
        int seeded = all.size();
        for (int i = 0; i < 20; i++) {
            all.add(moment(String.valueOf(1000 + i), "13800000002", "第" + i + "条"));
        }
        try {
            AppHost host = open(WorkMomentMainActivity.class, new Intent());
            ArrayList<MomentBean> first = shown(host);
            assertEquals(20, first.size());
            assertEquals("第19条", first.get(0).getContent());
            assertEquals("第0条", first.get(19).getContent());

            pull(host, "listMoments", false);
            ArrayList<MomentBean> more = shown(host);
            assertEquals(20 + seeded, more.size());
            assertEquals("年终红包，大家来抢", more.get(20).getContent());

            all.add(moment("2000", "13800000002", "刚发的"));
            pull(host, "listMoments", true);
            assertEquals("刚发的", shown(host).get(0).getContent());
        } finally {
            while (all.size() > seeded) {
                all.remove(all.size() - 1);
            }
        }
    }

    @Test
    public void aPersonsPageAndABigPictureOpenFromTheList() {
        AppHost host = open(WorkMomentMainActivity.class, new Intent());
        row(host, "新办公楼今天启用了").findViewById(com.evrerel.chinamobile.R.id.iv_avatar).performClick();
        host.waitFor(MomentPersonalPageActivity.class, 5).waitSeconds(1.5);
        assertTrue(host.texts().toString(), host.texts().contains("新办公楼今天启用了"));
        assertFalse(host.texts().contains("周五的分享会欢迎大家来"));

        host.back();
        row(host, "周五的分享会欢迎大家来").findViewById(com.evrerel.chinamobile.R.id.iv_pic).performClick();
        host.waitFor(CheckBigPicActivity.class, 5);
        assertTrue(host.current() instanceof CheckBigPicActivity);
        assertTrue(host.texts().contains("1/1"));
    }

    @Test
    public void aMomentWithTextAndAPictureIsPublishedAndAnEmptyOneIsRefused() throws Exception {
        AppHost host = open(MomentPublishActivity.class, new Intent().putExtra("from", "img"));
        host.tap("tv_right");
        assertTrue(host.texts().contains("toast: 请输入动态内容或添加图片"));

        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        }
        // the album screen hands back the chosen pictures
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pic.getPath());
        Intent chosen = new Intent().putStringArrayListExtra("path_list", paths);
        Activity publish = host.current();
        shadowOf(publish).receiveResult(new Intent(), Activity.RESULT_OK, chosen);
        host.type("et_content", "团建照片").tap("tv_right").waitSeconds(2);

        JSONObject last = moments().getJSONObject(moments().size() - 1);
        assertEquals("团建照片", last.getString("content"));
        assertEquals("13800000001", last.getString("owner_id"));
        assertEquals(1, JSONArray.parseArray(last.getString("img")).size());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aLikeAndACommentReachTheAuthorWhoSeesWhoLiked() {
        JSONObject m = moments().getJSONObject(0);
        Intent detail = new Intent().putExtra("moment", com.alibaba.fastjson.JSON.parseObject(
                com.alibaba.fastjson.JSON.toJSONString(new JSONObject(m).fluentPut("liked", "0").fluentPut("likes", "[]").fluentPut("comments", "[]")
                        .fluentPut("userinfo", new JSONObject().fluentPut("phone", m.getString("owner_id")))), MomentBean.class));
        AppHost host = open(MomentDetailActivity.class, detail);
        host.tap("ll_like").waitSeconds(1.5);
        host.type("et_comment", "恭喜！").tap("btn_sendComment").waitSeconds(1.5);
        assertTrue(m.getJSONArray("likes").contains("13800000001"));
        assertEquals("恭喜！", m.getJSONArray("comments").getJSONObject(0).getString("content"));

        signInAs(m.getString("owner_id"));
        host = open(NewNotifyActivity.class, new Intent());
        assertTrue(host.texts().toString(), host.texts().contains("恭喜！"));
    }
}
