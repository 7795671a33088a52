/*
 * Exercises the work-moments screens through AppHost: the list with refresh and paging, a person's
 * page, big pictures, publishing text, pictures and video, playback, forum links, sharing, likes,
 * comments and notifications. Before each test, signIn starts the server, gives the profile a user
 * of group g1, and points the moments, red-packet and file URLs at the server's host; after each
 * test the app ends. Tests read and extend the server's moments array through moments(), and the
 * paging test trims its additions off again in a finally block. shown, pull and row find moments
 * in a PullToRefreshListView by position or by content.
 */
package com.evrerel.chinamobile.discovery.workmoments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPublishActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPublishVideoActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.NewNotifyActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.TakeVideoForMomentActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.WorkMomentMainActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.discovery.workmoments.view.PickViewForMoment;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.host.AppHost;
import com.evrerel.host.Device;
import com.evrerel.smackx.XMPPLoginConfig;
import com.evrerel.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs of the work moments, each from the screen a user starts it on. */
@RunWith(RobolectricTestRunner.class)
public class MomentsJobsTest {

    /**
     * Static so the helpers can reach the server's data; set again before each test.
     */
    static StubServer server;

    /** Signed in as 张明 of company g1, with the moments, red-packet and file servers that the start's check gives. */
    @Before
    public void signIn() {
        server = AppHost.standIns();
        signInAs("13800000001");
        // All three services share the server's host, each under its own path prefix.
        UrlUtil.setWorkMomentServer("http://" + server.host() + "/ecircle/");
        RedPacketUrlUtil.setRedPacketUrl("http://" + server.host() + "/redpack/");
        XMPPLoginConfig.getInstance().setOpenfireFileHost("http://" + server.host() + "/pafs/");
    }

    /** The app ends with each test, as its process would. */
    @After
    public void end() {
        AppHost.end();
    }

    /**
     * Sets only uid, group code and a single department on the shared profile; tests call it again
     * partway through to switch user.
     */
    static void signInAs(String uid) {
        ProfileDO.getInstance().setUid(uid);
        ProfileDO.getInstance().setGroupCode("g1");
        ProfileDO.getInstance().setDepartmentName(new String[] { "研发部" });
    }

    static AppHost open(Class<? extends Activity> screen, Intent extras) {
        // setClass keeps the caller's extras and sets the screen; 1.5 s gives the screen time for
        // its first load.
        return AppHost.start(extras.setClass(RuntimeEnvironment.getApplication(), screen)).waitSeconds(1.5);
    }

    static JSONArray moments() {
        return server.data("moments").getJSONArray("moments");
    }

    /** The moments the list shows, top first. */
    static ArrayList<MomentBean> shown(AppHost host) {
        return shown(host, "listMoments");
    }

    static ArrayList<MomentBean> shown(AppHost host, String id) {
        ListView lv = ((PullToRefreshListView) host.view(id)).getRefreshableView();
        ArrayList<MomentBean> out = new ArrayList<>();
        // Runs from after the header rows to before the footer rows and keeps only MomentBean
        // items.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof MomentBean) {
                out.add((MomentBean) lv.getItemAtPosition(i));
            }
        }
        return out;
    }

    /** A finger drawn down (refresh) or up (more) over the list. */
    static AppHost pull(AppHost host, String id, boolean down) {
        ListView lv = ((PullToRefreshListView) host.view(id)).getRefreshableView();
        // Selects the end of the list that the gesture starts from, then swipes with the opposite
        // flag to down.
        lv.setSelection(down ? 0 : lv.getCount() - 1);
        return host.swipe(!down).waitSeconds(1.5);
    }

    static JSONObject moment(String id, String owner, String content) {
        // A minimal moment of group g1 with no pictures, video, red packet, likes or comments;
        // every moment built here gets the same create_time.
        return new JSONObject().fluentPut("moment_id", id).fluentPut("gid", "g1").fluentPut("owner_id", owner)
                .fluentPut("content", content).fluentPut("img", "[]").fluentPut("video", "").fluentPut("rp_id", "0")
                .fluentPut("create_time", "2026-12-04 08:00:00").fluentPut("likes", new JSONArray()).fluentPut("comments", new JSONArray());
    }

    /** The row of the list that shows the given moment, scrolled into sight. */
    static View row(AppHost host, String content) {
        ListView lv = ((PullToRefreshListView) host.view("listMoments")).getRefreshableView();
        // Scans every position, headers included. The match is scrolled into view, and its child
        // is found by offset from the first visible position, since ListView only holds views for
        // visible rows.
        for (int i = 0; i < lv.getCount(); i++) {
            Object item = lv.getItemAtPosition(i);
            if (item instanceof MomentBean && content.equals(((MomentBean) item).getContent())) {
                lv.setSelection(i);
                host.waitSeconds(0.2);
                return lv.getChildAt(i - lv.getFirstVisiblePosition());
            }
        }
        // Fails the test outright when no moment has that content.
        throw new AssertionError("no row for " + content);
    }

    @Test
    public void theTabShowsTheCompanysMomentsNewestFirstRefreshesAndLoadsMore() {
        JSONArray all = moments();
        // Kept to trim the list back and to know how many seeded moments paging should add.
        int seeded = all.size();
        String newestBefore = all.getJSONObject(seeded - 1).getString("content");
        // Twenty moments with ids 1000 to 1019 go after the seeded ones; newest first, the last
        // added shows at the top.
        for (int i = 0; i < 20; i++) {
            all.add(moment(String.valueOf(1000 + i), "13800000002", "第" + i + "条"));
        }
        try {
            AppHost host = open(WorkMomentMainActivity.class, new Intent());
            ArrayList<MomentBean> first = shown(host);
            // The first page holds exactly the 20 new moments, running from number 19 at the top
            // down to 0.
            assertEquals(20, first.size());
            assertEquals("第19条", first.get(0).getContent());
            assertEquals("第0条", first.get(19).getContent());

            pull(host, "listMoments", false);
            ArrayList<MomentBean> more = shown(host);
            // Loading more appends every seeded moment after the 20, the newest seeded one at
            // index 20.
            assertEquals(20 + seeded, more.size());
            assertEquals(newestBefore, more.get(20).getContent());

            all.add(moment("2000", "13800000002", "刚发的"));
            pull(host, "listMoments", true);
            assertEquals("刚发的", shown(host).get(0).getContent());
        } finally {
            // Removes from the end until the seeded size is reached again, so later tests see the
            // seeded list.
            while (all.size() > seeded) {
                all.remove(all.size() - 1);
            }
        }
    }

    @Test
    public void aPersonsPageAndABigPictureOpenFromTheList() {
        AppHost host = open(WorkMomentMainActivity.class, new Intent());
        // A tap on the avatar in that moment's row opens its author's page.
        row(host, "年终红包，大家来抢").findViewById(com.evrerel.chinamobile.R.id.iv_avatar).performClick();
        host.waitFor(MomentPersonalPageActivity.class, 5).waitSeconds(1.5);
        // her page lists her moments under a header row
        android.widget.Adapter page = ((android.widget.HeaderViewListAdapter) ((PullToRefreshListView) host.view("ptrlv_moments"))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        ArrayList<String> hers = new ArrayList<>();
        // Starts at 1 to skip the page's header item; items without content are left out.
        for (int i = 1; i < page.getCount(); i++) {
            if (((MomentBean) page.getItem(i)).getContent() != null) {
                hers.add(((MomentBean) page.getItem(i)).getContent());
            }
        }
        assertEquals("[年终红包，大家来抢, 新办公楼今天启用了]", hers.toString());

        host.back();
        // A moment with one picture opens the big-picture screen, counting 1/1.
        row(host, "周五的分享会欢迎大家来").findViewById(com.evrerel.chinamobile.R.id.one_pic).performClick();
        host.waitFor(CheckBigPicActivity.class, 5);
        assertTrue(host.current() instanceof CheckBigPicActivity);
        assertTrue(host.texts().contains("1/1"));
    }

    @Test
    public void aMomentWithTextAndAPictureIsPublishedAndAnEmptyOneIsRefused() throws Exception {
        // the file server that the start's check names: its upload token, then the upload itself
        RCSSharedPreferences.putString("npafs_server", "http://" + server.host() + "/npafs/");
        RCSSharedPreferences.putString("npafs_address", "http://" + server.host() + "/npafs/v1/uptoken?k1");
        AppHost host = open(MomentPublishActivity.class, new Intent().putExtra("from", "img"));
        // Publishing with neither text nor picture is refused with a toast.
        host.tap("tv_right");
        assertTrue(host.texts().contains("toast: 请输入动态内容或添加图片"));

        // A small file written to the cache is picked as the picture.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        }
        // the album screen hands back the chosen pictures
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pic.getPath());
        Intent chosen = new Intent().putStringArrayListExtra("path_list", paths);
        Activity publish = host.current();
        ((PickViewForMoment) host.view("pics")).onActivityResult(PickViewForMoment.PICTURE_CHOOSE_REQUEST, chosen);
        // a tap on the picture in the grid opens it, as the grid's own click
        host.tap("iv_picture#1");
        assertTrue(host.texts().contains("1/1"));
        // back closes the viewer and returns to the publish screen, which still takes text.
        host.back().type("et_content", "团建照片").tap("tv_right").waitSeconds(2);

        JSONObject last = moments().getJSONObject(moments().size() - 1);
        assertEquals("团建照片", last.getString("content"));
        assertEquals("13800000001", last.getString("owner_id"));
        // img is stored as a JSON array in string form, here with one entry.
        assertEquals(1, JSONArray.parseArray(last.getString("img")).size());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aMomentWithAShortVideoIsPublishedAndPlayed() throws Exception {
        RCSSharedPreferences.putString("npafs_server", "http://" + server.host() + "/npafs/");
        RCSSharedPreferences.putString("npafs_address", "http://" + server.host() + "/npafs/v1/uptoken?k1");
        // the recording screen hands over the file it wrote
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        }
        AppHost host = open(MomentPublishVideoActivity.class, new Intent().putExtra("filename", video.getPath()));
        host.type("et_content", "演示视频").tap("tv_right").waitSeconds(2);

        JSONObject last = moments().getJSONObject(moments().size() - 1);
        assertEquals("演示视频", last.getString("content"));
        // The video field is itself a JSON string; its video_link is what the player downloads.
        String link = JSONObject.parseObject(last.getString("video")).getString("video_link");

        // the list plays it: the player fetches the uploaded file
        host = open(WorkMomentMainActivity.class, new Intent());
        row(host, "演示视频").findViewById(com.evrerel.chinamobile.R.id.rl_video_play).performClick();
        host.waitFor(PlayVideoActivity.class, 5).waitSeconds(1.5);
        // The player keeps its download as the MD5 of the link plus .mp4 in the video folder; its
        // bytes must equal the ones uploaded.
        File played = new File(RCSApp.MTC_VIDEO_PATH, MD5.Md5(link) + ".mp4");
        assertEquals(java.util.Arrays.toString(java.nio.file.Files.readAllBytes(video.toPath())),
                java.util.Arrays.toString(java.nio.file.Files.readAllBytes(played.toPath())));
    }

    @Test
    public void aHeldButtonRecordsAShortVideoForThePublishScreen() {
        // the screen gains window focus as it shows: the phone's camera previews
        AppHost host = open(TakeVideoForMomentActivity.class, new Intent().putExtra("from", "menu")).waitSeconds(1);
        // The button is held for three seconds, and the publish screen follows.
        host.hold("iv_press", 3).waitFor(MomentPublishActivity.class, 5);
        // the publish screen takes the file the recording wrote, as a video
        assertEquals("video", host.current().getIntent().getStringExtra("from"));
        assertTrue(new File(host.current().getIntent().getStringExtra("filename")).exists());
    }

    @Test
    public void aForumLinkInAMomentOpensInTheForum() {
        AppHost host = open(WorkMomentMainActivity.class, new Intent());
        // The content holds a forum address on the server's host, which the text view turns into a
        // clickable span.
        android.widget.TextView text = row(host, "论坛里在讨论班车时刻，大家来看看 http://" + server.host() + "/share/forum")
                .findViewById(com.evrerel.chinamobile.R.id.tv_new_content);
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        // Clicks the first ClickableSpan directly, as a tap on the link would.
        spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        host.waitFor(com.evrerel.chinamobile.more.BBSWebActivity.class, 5);
        assertTrue(host.current() instanceof com.evrerel.chinamobile.more.BBSWebActivity);
    }

    @Test
    public void aMomentSharedIsHandedOnWithItsText() {
        AppHost host = open(WorkMomentMainActivity.class, new Intent());
        ListView lv = ((PullToRefreshListView) host.view("listMoments")).getRefreshableView();
        View row = row(host, "周五的分享会欢迎大家来");
        // An item click at the row's list position opens the moment's detail.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        host.waitFor(MomentDetailActivity.class, 5).waitSeconds(1.5).tap("rl_more").tap("tv_share_friend");
        // through a chooser to an app that the phone lacks
        List<String> handed = Device.handedOver();
        assertTrue(handed.toString(), handed.get(handed.size() - 1).matches(
                Intent.ACTION_SEND + ": 我在小移人家更新了一条动态，快来围观吧~ http\\S+moment_id=2\\S*"));
    }

    @Test
    public void aLikeAndACommentReachTheAuthorWhoSeesWhoLiked() {
        // Another user likes and comments, so that the author is notified.
        signInAs("13800000002");
        AppHost host = open(WorkMomentMainActivity.class, new Intent());
        row(host, "周五的分享会欢迎大家来").findViewById(com.evrerel.chinamobile.R.id.tv_praise).performClick();
        host.waitSeconds(1.5);
        ListView lv = ((PullToRefreshListView) host.view("listMoments")).getRefreshableView();
        View row = row(host, "周五的分享会欢迎大家来");
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        host.waitFor(MomentDetailActivity.class, 5).waitSeconds(1.5);
        TextView box = (TextView) host.view("et_comment");
        assertEquals("评论", box.getHint().toString());
        // Picking the first emoji puts it into the empty comment box.
        host.tap("iv_emoji").tap("text1#1");
        assertEquals("😊", box.getText().toString());
        host.type("et_comment", "恭喜！").tap("btn_sendComment").waitSeconds(1.5);
        // The hint changes to a reply to the comment's writer.
        host.press("恭喜！"); // a tap on a comment answers its writer
        assertEquals("回复李华", box.getHint().toString());
        // The likes view lists who liked, including the user who just did.
        host.tap("ll_like").waitSeconds(1.5);
        assertTrue(host.texts().toString(), host.texts().contains("李华"));
        // a comment on the moment is no reply: it shows without 回复
        assertTrue(host.texts().toString(), host.texts().contains("恭喜！"));
        // the list takes the detail's result: the row shows the new comment
        host.back();
        assertTrue(host.current() instanceof WorkMomentMainActivity);
        assertTrue(host.texts().toString(), host.texts().toString().contains("恭喜！"));

        // Back as the author, the notification list holds two entries, and the comment's text is
        // among them.
        signInAs("13800000001");
        host = open(NewNotifyActivity.class, new Intent());
        ListView notes = ((PullToRefreshListView) host.view("listNotify")).getRefreshableView();
        assertEquals(2, notes.getCount() - notes.getHeaderViewsCount() - notes.getFooterViewsCount());
        assertTrue(host.texts().toString(), host.texts().contains("恭喜！"));
    }
}
