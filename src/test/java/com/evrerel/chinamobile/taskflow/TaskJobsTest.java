/*
 * Drives the app end to end under Robolectric against StubServer for the task feature. Each test
 * logs in through the real login screen, then reaches the task list or one task's content through
 * the chain taskList, content and row. It acts on views found by their id names, and sometimes
 * reaches the server directly over HTTP. It checks two things: the task data the server stored,
 * read back through serverTask, and the texts the screens show. Member selection reuses
 * ConferenceJobsTest.pick, so these tests depend on that picker helper too.
 */
package com.evrerel.chinamobile.taskflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.teleconference.ConferenceJobsTest;
import com.evrerel.host.AppHost;
import com.evrerel.stub.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The task jobs: create, list, content with replies and archive, pictures and voice, pushed changes. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * JUnit runs this after every test, including failed ones, so each test ends the app it
     * started before the next one logs in again.
     */
    @After
    public void endApp() {
        AppHost.end();
    }

    /**
     * Scans the server's stored tasks by exact task_name; if two tasks share a name, the first
     * wins. It returns null when none matches, so callers then stop with a NullPointerException on
     * their next get rather than with an assertion message.
     */
    static JSONObject serverTask(String name) {
        for (Object o : StubServer.get().data("task").getJSONArray("tasks")) {
            if (name.equals(((JSONObject) o).getString("task_name"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The task list as a user opens it: log-in, the discovery tab, its task row. */
    static AppHost taskList() {
        // Every test here begins with this login as the first account; the chained calls fill the
        // two fields by id name and wait for the main tab screen.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).type("et_username", "13800000001")
                .type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30);
        ((ViewGroup) host.view("ll_tab_header_2")).getChildAt(4).performClick();
        // The tab header's child at index 4 was clicked just above. Settling before tapping
        // rl_task lets that switch take effect, and the two-second wait gives the list time to
        // load its rows.
        return host.settle().tap("rl_task").waitFor(TaskListActivity.class, 5).waitSeconds(2);
    }

    /** A task's content, opened from its row in the list. */
    static AppHost content(String name) {
        // Each content call performs a whole fresh login through taskList.
        AppHost host = taskList();
        // row gives null when no laid-out row shows the name, so a missing task fails here with a
        // NullPointerException.
        row(host, name).performClick();
        return host.waitFor(TaskContentActivity.class, 5).waitSeconds(2);
    }

    /** The row of a task in the list. */
    static View row(AppHost host, String name) {
        // A ListView's children are only the rows currently laid out, so a task scrolled out of
        // view is not found.
        ListView list = (ListView) host.view("task_lv_tasklist");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows lacking a task_tv_taskname view give null and are skipped.
            TextView title = list.getChildAt(i).findViewById(R.id.task_tv_taskname);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theListShowsTheTasksOfTheUserAndAPushedChangeUpdatesIt() throws Exception {
        AppHost host = taskList();
        // This confirms the user's own task is listed before anything is pushed.
        assertTrue(host.texts().contains("布置会场"));
        // 李华 adds a status from her phone; the server pushes it to 张明 over chat
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + StubServer.get().host() + "/bigdata/status/create.json").openConnection();
        // setDoOutput(true) turns the request into a POST once the body is written.
        post.setDoOutput(true);
        // Only the content value needs URL-encoding; the other form values are plain ASCII
        // letters, digits and underscores.
        post.getOutputStream().write(("uid=13800000002&task_id=101&org_id=g1&packetid=p9&content="
                + URLEncoder.encode("数据已汇总", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the stub server's answer.
        assertEquals(200, post.getResponseCode());
        host.waitSeconds(2);
        // The pushed text is matched with contains on each shown string, since it need not appear
        // as a string of its own.
        boolean shown = false;
        for (String text : host.texts()) {
            shown |= text.contains("数据已汇总");
        }
        assertTrue(shown);
    }

    @Test
    public void aLongPressOnATaskDoesNotOpenIt() {
        AppHost host = taskList().longPress("布置会场");
        assertTrue(host.current() instanceof TaskListActivity);
    }

    @Test
    public void aTaskIsCreatedWithAMemberAndADeadline() {
        AppHost host = taskList().tap("task_tv_create");
        host.type("task_title_input", "准备发布会");
        GridView members = (GridView) host.view("gv_member");
        // The grid's last cell is the one clicked to add a member, which opens the contact picker.
        members.getChildAt(members.getChildCount() - 1).performClick();
        host.settle().tap("ll_main_orga").waitSeconds(2);
        // pick throws an AssertionError if the department or the person is not laid out in the
        // picker.
        ConferenceJobsTest.pick(host, "研发部");
        ConferenceJobsTest.pick(host, "周强");
        host.tap("ll_ok");
        host.tap("task_set_deadline");
        // The tap above opened the deadline picker, so it is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 here appears as month 1 in the date text
        // checked below.
        picker.updateDate(2030, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle().tap("create_task_ok_btn_layout").waitFor(TaskContentActivity.class, 5);
        JSONObject task = serverTask("准备发布会");
        // Members are stored comma-joined: the logged-in account first, then the one picked.
        assertEquals("13800000001,13800000009", task.getString("task_member"));
        // Only a positive stored deadline is required here; the exact day is checked on screen
        // instead.
        assertTrue(task.getLongValue("dead_line") > 0);
        assertTrue(host.current() instanceof TaskContentActivity);
        // the day picked on the phone (in China's zone) is the day the task shows
        assertTrue(host.texts().toString(), host.texts().contains("2030/1/31"));
    }

    @Test
    public void theContentShowsRepliesAndTakesAReplyAndTheArchive() {
        AppHost host = content("整理季度报表");
        assertTrue(host.texts().contains("请在周五前完成"));
        // The bottom bar opens a chooser of status kinds; task_iv_text selects typed text.
        host.tap("rl_add_task_status_layout_bottom").tap("task_iv_text");
        host.type("et_task_sendmessage", "收到").tap("btn_task_send_message").waitSeconds(2);
        JSONArray status = serverTask("整理季度报表").getJSONArray("status");
        // The reply must be the last element of the task's status array.
        assertEquals("收到", status.getJSONObject(status.size() - 1).getString("content"));
        host.tap("rl_add_task_status_layout_bottom").tap("task_iv_complete");
        // dialog_right_btn confirms the archive step; the server must then hold complete_state 1.
        host.tap("dialog_right_btn").waitSeconds(2);
        assertEquals(1, serverTask("整理季度报表").getIntValue("complete_state"));
    }

    @Test
    public void aPictureIsAddedAndOpensInTheViewer() throws Exception {
        AppHost host = content("布置会场");
        host.tap("rl_add_task_status_layout_bottom").tap("task_iv_photo").waitSeconds(1);
        assertTrue(host.current() instanceof MailAttachmentChoosePhotoActivity);
        ((GridView) host.view("image_list_gridview")).getChildAt(0).findViewById(R.id.photo_imageView).performClick();
        // Tapping the first picture in the chooser sends it; three seconds pass before the server
        // data is read.
        host.waitSeconds(3);
        JSONArray status = serverTask("布置会场").getJSONArray("status");
        // The newest status must carry content_type 2.
        assertEquals(2, status.getJSONObject(status.size() - 1).getIntValue("content_type"));
        ListView statuses = (ListView) host.view("lv_task_statuslist");
        // The avatar clicked is each row's picture layout that is visible; rows without one give
        // null and are skipped.
        for (int i = 0; i < statuses.getChildCount(); i++) {
            View shown = statuses.getChildAt(i).findViewById(R.id.rl_task_status_picture_layout);
            if (shown != null && shown.getVisibility() == View.VISIBLE) {
                shown.performClick();
            }
        }
        host.settle();
        assertTrue(host.current() instanceof CheckBigPicActivity);
        // the list shows the picture as the task's last status
        host.back().back().waitSeconds(1);
        assertTrue(host.texts().toString(), host.texts().contains("张明：[图片]"));
    }

    @Test
    public void aVoiceStatusIsRecordedAndSent() throws Exception {
        AppHost host = content("布置会场");
        host.tap("rl_add_task_status_layout_bottom").tap("task_iv_audio");
        View speak = host.view("ll_task_press_to_speak");
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. A DOWN and
        // an UP two seconds apart stand for holding the speak button that long.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitSeconds(2);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        host.waitSeconds(3);
        JSONArray status = serverTask("布置会场").getJSONArray("status");
        // The recorded status must arrive as the newest entry, with content_type 3.
        assertEquals(3, status.getJSONObject(status.size() - 1).getIntValue("content_type"));
    }
}
