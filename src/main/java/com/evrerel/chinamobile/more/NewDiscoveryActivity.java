/*
 * Builds the discovery screen from two sources. Eight fixed rows all share this activity as their
 * click listener. A list of apps comes from a JSON array stored under the discovery setting. The
 * same loop fills mApps and the adapter's names, so list row n and mApps entry n are always the
 * same app. A tapped app opens one of two screens, picked by its param_type, and is given its url
 * and name. The fixed rows dispatch through onClick, where two of them also pass along a URL read
 * from shared preferences.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.gongwen.activity.OALoginActivity;
import com.evrerel.chinamobile.discovery.innovationrace.InnovationRaceActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupMainActivity;
import com.evrerel.chinamobile.discovery.questionsandanswers.QuestionsAndAnswersActivity;
import com.evrerel.chinamobile.discovery.workovertime.WorkOvertimeActivity;
import com.evrerel.chinamobile.notification.activity.NotificationActivity;
import com.evrerel.chinamobile.point.PointMainActivity;
import com.evrerel.chinamobile.taskflow.TaskListActivity;

import java.util.ArrayList;

/**
 * 发现页（第五个 tab）：公文、兴趣组、积分、公告、任务、考勤、论坛和设置各一行；
 * 版本检查下发的应用列表（dis_url）显示在下面，param_type 1 的按社区登录打开，其余按普通网页打开
 */
public class NewDiscoveryActivity extends Activity implements View.OnClickListener {

    /**
     * Parsed app entries in list order, filled only in onCreate; the item click listener looks an
     * entry up by its list position.
     */
    private final ArrayList<JSONObject> mApps = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_discovery);
        // Each id here must exist in the layout, or findViewById returns null and the call below
        // throws; an id added here without a case in onClick does nothing when tapped.
        int[] rows = {R.id.rl_gongwen, R.id.rl_interests_group, R.id.rl_point, R.id.rl_notification,
                R.id.rl_task, R.id.rl_overtime, R.id.rl_forum, R.id.rl_setting};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }

        ArrayList<String> names = new ArrayList<String>();
        // The empty default means that with nothing stored, parsing is skipped and the list is
        // simply empty.
        String apps = RCSSharedPreferences.getString(RCSSharedPreferences.DISCOVERYURL, "");
        if (!TextUtils.isEmpty(apps)) {
            // Expects an array of objects; for example [{"name":"A","url":"u","param_type":1}]
            // gives one row "A" that opens InnovationRaceActivity with url u.
            JSONArray array = JSON.parseArray(apps);
            for (int i = 0; i < array.size(); i++) {
                mApps.add(array.getJSONObject(i));
                // Kept in step with mApps: both are appended in the same iteration, so their
                // indexes line up.
                names.add(array.getJSONObject(i).getString("name"));
            }
        }
        ListView lvApps = (ListView) findViewById(R.id.lv_apps);
        lvApps.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing mApps by position relies on mApps and names being filled in the same
                // order.
                JSONObject app = mApps.get(position);
                // fastjson's getIntValue yields 0 when the key is absent, so an entry with no
                // param_type, or with any value other than 1 (say 2), opens
                // QuestionsAndAnswersActivity.
                Class<?> c = app.getIntValue("param_type") == 1 ? InnovationRaceActivity.class : QuestionsAndAnswersActivity.class;
                startActivity(new Intent(NewDiscoveryActivity.this, c)
                        .putExtra("url", app.getString("url")).putExtra("name", app.getString("name")));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_gongwen:
                // This row goes through OALoginActivity's own launcher rather than a plain Intent
                // built here.
                OALoginActivity.showActivity(this);
                break;
            case R.id.rl_interests_group:
                startActivity(new Intent(this, InterestsGroupMainActivity.class));
                break;
            case R.id.rl_point:
                startActivity(new Intent(this, PointMainActivity.class));
                break;
            case R.id.rl_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.rl_task:
                startActivity(new Intent(this, TaskListActivity.class));
                break;
            case R.id.rl_overtime:
                // If no overtime URL is stored, the screen receives an empty string.
                startActivity(new Intent(this, WorkOvertimeActivity.class)
                        .putExtra("url", RCSSharedPreferences.getString(RCSSharedPreferences.OVERTIMEURL, "")));
                break;
            case R.id.rl_forum:
                // The forum reuses the question-and-answer screen; it gets the stored WeCenter URL
                // and a fixed title from resources.
                startActivity(new Intent(this, QuestionsAndAnswersActivity.class)
                        .putExtra("url", RCSSharedPreferences.getString(RCSSharedPreferences.WECENTERURL, ""))
                        .putExtra("name", getString(R.string.discovery_forum)));
                break;
            case R.id.rl_setting:
                startActivity(new Intent(this, MoreActivity.class));
                break;
        }
    }
}
