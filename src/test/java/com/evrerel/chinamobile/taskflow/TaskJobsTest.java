package com.evrerel.chinamobile.taskflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskUser;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.host.AppHost;
import com.evrerel.smackx.XMPPLoginConfig;
import com.evrerel.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The task jobs: create, list, content with replies and archive, pictures, pushed changes. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void signedIn() {
        // what log-in and the version check leave behind
        StubServer server = AppHost.standIns();
        XMPPLoginConfig.getInstance().setTaskFlowHost("http://" + server.host() + "/");
        ProfileDO.getInstance().setUid("13800000001");
        ProfileDO.getInstance().setGroupCode("g1");
        ProfileDO.getInstance().setName("张明");
    }

    static JSONObject serverTask(String name) {
        for (Object o : StubServer.get().data("task").getJSONArray("tasks")) {
            if (name.equals(((JSONObject) o).getString("task_name"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static AppHost content(long taskId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskContentActivity.class).putExtra("taskid", taskId);
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class)).waitSeconds(2);
        return AppHost.start(intent).waitSeconds(2);
    }

    @Test
    public void theListShowsTheTasksOfTheUser() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class)).waitSeconds(2);
        assertTrue(host.texts().contains("整理季度报表"));
    }

    @Test
    public void aTaskIsCreatedWithAMemberAndADeadline() {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CreateTaskActivity.class));
        host.type("task_title_input", "准备发布会");
        ContactInfo lihua = new ContactInfo();
        lihua.tele = "13800000002";
        lihua.name = "李华";
        ArrayList<ContactInfo> picked = new ArrayList<>();
        picked.add(lihua);
        CreateTaskActivity create = (CreateTaskActivity) host.current();
        create.onSelect();
        Activity picker = host.current();
        host.back();
        shadowOf(create).receiveResult(picker.getIntent(), 110, new Intent().putParcelableArrayListExtra("key_result_to_taskflow", picked));
        host.tap("task_set_deadline");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.tap("create_task_ok_btn_layout").waitFor(TaskContentActivity.class, 5);
        JSONObject task = serverTask("准备发布会");
        assertEquals("13800000001,13800000002", task.getString("task_member"));
        assertTrue(task.getLongValue("dead_line") > 0);
        assertTrue(host.current() instanceof TaskContentActivity);
    }

    @Test
    public void theContentShowsRepliesAndTakesAReplyAndTheArchive() {
        AppHost host = content(100);
        assertTrue(host.texts().contains("请在周五前完成"));
        host.tap("rl_add_task_status_layout_bottom").tap("task_iv_text");
        host.type("et_task_sendmessage", "收到").tap("btn_task_send_message").waitSeconds(2);
        JSONArray status = serverTask("整理季度报表").getJSONArray("status");
        assertEquals("收到", status.getJSONObject(status.size() - 1).getString("content"));
        host.tap("rl_add_task_status_layout_bottom").tap("task_iv_complete");
        host.tap("dialog_right_btn").waitSeconds(2);
        assertEquals(1, serverTask("整理季度报表").getIntValue("complete_state"));
    }

    @Test
    public void aPictureIsAddedAndShownInTheViewer() throws Exception {
        AppHost host = content(100);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        TaskContentActivity content = (TaskContentActivity) host.current();
        content.onChoosePicture(null);
        Activity chooser = host.settle().current();
        host.back();
        shadowOf(content).receiveResult(chooser.getIntent(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("path_list", paths));
        host.waitSeconds(3);
        JSONArray status = serverTask("整理季度报表").getJSONArray("status");
        JSONObject last = status.getJSONObject(status.size() - 1);
        assertEquals(2, last.getIntValue("content_type"));
        ArrayList<TaskMessage> pics = new ArrayList<>();
        pics.add(new TaskMessage(2, picture.getPath(), System.currentTimeMillis(), new TaskUser("13800000001", "张明", ""), 0, 0, "p"));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("pic_messages", pics);
        AppHost viewer = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PictureScanActivity.class).putExtra("picScan", bundle));
        assertTrue(viewer.texts().contains("张明"));
    }

    @Test
    public void aPushedChangeUpdatesTheList() throws Exception {
        AppHost.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).type("et_username", "13800000001")
                .type("et_password", "123456").tap("bt_login").waitFor(MainTabActivity.class, 30);
        XMPPLoginConfig.getInstance().setTaskFlowHost("http://" + StubServer.get().host() + "/");
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TaskListActivity.class)).waitSeconds(2);
        // 李华 adds a status from her phone; the server pushes it to 张明 over chat
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + StubServer.get().host() + "/bigdata/status/create.json").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("uid=13800000002&task_id=100&org_id=g1&packetid=p9&content="
                + URLEncoder.encode("数据已汇总", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        host.waitSeconds(2);
        boolean shown = false;
        for (String text : host.texts()) {
            shown |= text.contains("数据已汇总");
        }
        assertTrue(shown);
    }
}
