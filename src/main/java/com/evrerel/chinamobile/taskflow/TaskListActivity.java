/*
 * Shows the signed-in account's tasks from a local content-provider table, syncs that table from a
 * task-flow HTTP server, and lets a task's creator delete it. On create, the activity shows cached
 * rows or a spinner, then starts GetTaskListByUID. That request's JSON becomes update or insert
 * operations stamped with a version string, and one batch also deletes rows this sync did not
 * stamp. queryTaskList then runs an asynchronous provider query, and TaskQueryHandler hands the
 * cursor to TaskListAdatper, which builds each row from a cached Task. Shared fields tie the steps
 * together: isShowAll picks the query filter, isRefreshing blocks overlapping fetches, ops
 * collects one batch at a time, and operatorCode marks a user toggle for scrolling.
 */
package com.evrerel.chinamobile.taskflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.dao.DaoFactory;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.http.TaskFlowHttpGetTask;
import com.evrerel.chinamobile.taskflow.http.TaskFlowHttpPostTask;
import com.evrerel.chinamobile.taskflow.util.TaskCache;
import com.evrerel.chinamobile.taskflow.view.XListView;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;

import java.sql.Date;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the XListView listener so the list's pull-to-refresh gesture reaches onRefresh.
 */
public class TaskListActivity extends Activity implements XListView.IXListViewListener {

    private MyLogger logger = MyLogger.getLogger("TaskListActivity");

    /**
     * Path segment placed after the host from XmppConfig; both the timeline request and the delete
     * request build their URLs from it.
     */
    private static final String SERVER_URL = "bigdata/";

    /**
     * Lets only one list request run at a time. startGetTaskListTask and onPreExecute set it, and
     * GetTaskListByUID.onPostExecute clears it before handling the reply.
     */
    boolean isRefreshing = false;
    ContentResolver contentResolver;
    private static final int RETRY_DELAY = 500; // delay before retrying a failed query, in ms


    /**
     * Created while the activity is constructed on the main thread, so the delayed query retries
     * posted through it run on the UI thread.
     */
    private Handler mMainHandler = new Handler();
    /**
     * 任务表Uri
     */
    Uri uri = RcsContract.Task.CONTENT_URI;

    private TextView showOrHideTaskTv;
    /**
     * 是否显示已完成的任务.
     */
    private boolean isShowAll = false;
    /**
     * 该账号是否有完成的任务
     */
    private boolean mFinishedTask = false;


    /**未完成任务数量*/
    private int unFinishedTaskNum = 0;

    /**
     * 操作标识码
     */
    private int operatorCode = 0;
    /**
     * Values of the _complete column that bindView compares against. The unfinished-only query
     * matches "0", which is TASK_TOBECONTINUED.
     */
    public static final int TASK_TOBECONTINUED = 0;
    public static final int TASK_COMPLETED = 1;

    /**
     * Collects operations from batchAddDbOperation until applyBatchOperation submits them and
     * clears the list, so one sync must finish its batch before another starts filling it.
     */
    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    /** 是否是从通知栏点击进入的 */
    public static final String INTENT_KEY_TASKLIST_FROM_NOTIFICATION = "tasklist_notification";

    /**无网络*/
    private boolean isNetworkWeek = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("onCreate: account" + RCSSharedPreferences.getString("account", "").replace("+86", ""));
        setContentView(R.layout.taskflow_tasklist);
        // init must run before any query, because it creates mQueryHandler and the adapter that
        // the query result is handed to.
        init();
        // If the table already has rows, they are shown at once while the server fetch runs; with
        // an empty table, a spinner shows until the reply arrives.
        if (DaoFactory.getTaskDaoInstance(this).getTaskNum() > 0) {
            queryTaskList(isShowAll);
        } else {
            showLoading();
        }
        // The uid comes from the profile first; otherwise the stored account with its "+86" prefix
        // removed is used. With neither, the activity closes, since no request can be built.
        if (!TextUtils.isEmpty(ProfileDO.getInstance().getUid())) {
            startGetTaskListTask(ProfileDO.getInstance().getUid(), 0, 0, 0, 0);
        } else if (!TextUtils.isEmpty(RCSSharedPreferences.getString("account", "").replace("+86", ""))) {
            logger.d("uid is null ,use preference instead: preference:" + RCSSharedPreferences.getString("account", ""));
            startGetTaskListTask(RCSSharedPreferences.getString("account", "").replace("+86", ""), 0, 0, 0, 0);
        } else {
            logger.e("ProfileDo instance uid is null");
            finish();
        }
    }

    /**
     * Looks up the views and attaches the adapter with no cursor; TaskQueryHandler supplies the
     * cursor later. Pull-to-load is switched off and pull-to-refresh is on, so only onRefresh is
     * wired to a fetch.
     */
    private void init() {
        contentResolver = getContentResolver();
        mQueryHandler = new TaskQueryHandler(contentResolver);
        pbImage = (ImageView) findViewById(R.id.task_loading_img_progress);
        emptyView = (TextView) findViewById(R.id.task_tv_tasklist_tips);
        listview = (XListView) findViewById(R.id.task_lv_tasklist);
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);

        mAdapter = new TaskListAdatper(this,null,false);
        listview.setAdapter(mAdapter);

        listview.setXListViewListener(this);
        showOrHideTaskTv = (TextView) findViewById(R.id.task_tv_showlist);
        showOrHideTaskTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logger.d("switch witch list to show:" + isShowAll);
                // Value 2 marks a user toggle. showListView(int) reads it to scroll to the first
                // finished row, then resets it to 0.
                operatorCode = 2;
                // Each tap flips between unfinished-only and all tasks, reruns the query with the
                // new filter, and changes the label to offer the opposite action.
                if (isShowAll) {
                    isShowAll = false;
                    queryTaskList(isShowAll);
                    showOrHideTaskTv.setText(R.string.task_show_finished);
                } else {
                    isShowAll = true;
                    queryTaskList(isShowAll);
                    showOrHideTaskTv.setText(R.string.task_hide_finished);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        logger.d("TaskListActivity onResume");
        super.onResume();
        UEProbAgent.onResume(this);
        // The fetch is retried on resume only after the last reply was empty, "null" or not 200,
        // which are the cases that set this flag.
        if (isNetworkWeek) {
            startGetTaskListTask(getTaskUid(), 0, 0, 0, 0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null to changeCursor makes CursorAdapter close the cursor it holds, so the query
        // result is released with the activity.
        if(mAdapter!=null) {
            mAdapter.changeCursor(null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        logger.d("TaskListActivity onRestart");
        // Refetches each time the activity comes back from being stopped. If no uid can be found,
        // the activity closes instead.
        String uid = getTaskUid();
        if (TextUtils.isEmpty(uid)) {
            finish();
        } else {
            startGetTaskListTask(uid, 0, 0, 0, 0);
        }
    }

    /**
     * Uses the same fallback as onCreate, profile uid first and then the stored account without
     * "+86". The result can still be an empty string.
     */
    private String getTaskUid() {
        String uid = ProfileDO.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            uid = RCSSharedPreferences.getString("account", "").replace("+86", "");
        }
        return uid;
    }

    @Override
    public void onRefresh() {
        logger.d("listView onRefresh");
        // Triggered by pull-to-refresh. If a request is already running, startGetTaskListTask
        // ignores this call, and the running request's reply stops the refresh animation.
        startGetTaskListTask(getTaskUid(), 0, 0, 0, 0);
    }

    @Override
    public void onLoadMore() {
        logger.d("listView onLoadMore");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 10086 is the request code createNewTask uses for CreateTaskActivity, so this handles
            // a successful return from task creation.
            if (requestCode == 10086) {
                if (tipsLayout != null && tipsLayout.getVisibility() == View.VISIBLE) {
                    tipsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void onSearch(View view) {
    }

    public void doBack(View view) {
        // Closing the activity returns to the previous screen.
        finish();
    }

    /**
     * Builds the timeline GET URL. page 0 becomes 1, and count, since_id and max_id are sent
     * unchanged. Example: uid "u1" and group "g" with all zeros give
     * ".../bigdata/task/user_timeline.json?uid=u1&page=1&count=0&since_id=0&max_id=0&org_id=g".
     * The whole call is skipped while isRefreshing is true.
     */
    public void startGetTaskListTask(String uid, int page, int count, long sinceID, long maxID) {

        if (!isRefreshing) {
            logger.d("start get task list form server");
            isRefreshing = true;
            String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
            GetTaskListByUID timelineTask = new GetTaskListByUID();
            String cmd = "task/user_timeline.json";

            String gid = ProfileDO.getInstance().getGroupCode();
            String url = server_url + cmd + "?" + "uid" + "=" + uid + "&" + "page" + "=" + (page == 0 ? 1 : page) + "&" + "count"
                    + "=" + (count == 0 ? 0 : count) + "&" + "since_id" + "=" + (sinceID == 0 ? 0 : sinceID) + "&" + "max_id" + "="
                    + (maxID == 0 ? 0 : maxID) + "&" + "org_id" + "=" + gid;
            // The request key is the MD5 of the group code, then the uid, then a fixed string.
            // sendDeletedTaskInfo signs its request with the same recipe, so the two must stay in
            // step.
            String key = MD5.Md5(gid + uid + "TASK_FLOW_APP_KEY_PLACEHOLDER");
            timelineTask.execute(url, key);
            // Setting 1 replaces any pending toggle marker, so a later showListView(int) will not
            // scroll for an old toggle.
            operatorCode = 1;
        }

    }

    public void createNewTask(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CreateTaskActivity.class);
        // Request code 10086 is checked in onActivityResult.
        startActivityForResult(intent, 10086);
    }

    /**
     * Queues an update if the task id already exists locally, otherwise an insert. Both write the
     * same columns, and only the insert sets _task_id. Each stamps _extra1 with versionCode so
     * applyBatchOperation can tell which rows this sync touched. The mail id goes to _extra and
     * member info to _extra2.
     */
    public void batchAddDbOperation(Task task, String versionCode) {
        if (DaoFactory.getTaskDaoInstance(this).isContainTask(task.getTaskID())) {
            ops.add(ContentProviderOperation.newUpdate(uri).withSelection("_task_id = ? ", new String[] { Long.toString(task.getTaskID()) })
                    .withValue("_name", task.getTaskName()).withValue("_modify_time", task.getModifyTime())
                    .withValue("_deadline", task.getDeadLine()).withValue("_complete", task.getComplete())
                    .withValue("_complete_time", task.getCompleteTime()).withValue("_members", task.getMembers())
                    .withValue("_chairman", task.getCreatorUid()).withValue("_type", task.getType())
                    .withValue("_description", task.getDescription()).withValue("_extra", task.getMailId())
                    .withValue("_extra1", versionCode).withValue("_extra2", task.getMemberInfo()).build());
        } else {
            ops.add(ContentProviderOperation.newInsert(uri).withValue("_task_id", task.getTaskID())
                    .withValue("_name", task.getTaskName()).withValue("_modify_time", task.getModifyTime())
                    .withValue("_deadline", task.getDeadLine()).withValue("_complete", task.getComplete())
                    .withValue("_complete_time", task.getCompleteTime()).withValue("_members", task.getMembers())
                    .withValue("_chairman", task.getCreatorUid()).withValue("_type", task.getType())
                    .withValue("_description", task.getDescription()).withValue("_extra", task.getMailId())
                    .withValue("_extra1", versionCode).withValue("_extra2", task.getMemberInfo()).build());
        }
    }

    /**
     * Appends a delete after all queued writes, so it runs last in the batch. It removes every row
     * whose _extra1 is not this version or whose _extra is null. Example: local rows 5, 7 and 9,
     * and a reply with 5 and 7 stamped "V"; row 9 keeps an older stamp and is deleted. A failed
     * batch is only logged, and ops is cleared anyway, so it is not retried. The authority string
     * must match the provider behind RcsContract.Task.
     */
    public void applyBatchOperation(String versionCode) {
        logger.d("applyBatchOperation:" + ops.size());
        // 删除本次未更新的任务
        ops.add(ContentProviderOperation.newDelete(uri).withSelection("_extra1 <> ? OR _extra IS NULL", new String[] { versionCode })
                .build());
        try {
            if (ops.size() > 0)
                getContentResolver().applyBatch("com.evrerel.chinamobile.provider", ops);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
        ops.clear();
    }

    /**
     * Changes only a row that matches the task id and is still unfinished (_complete "0"). A row
     * that is already archived is left as it is. An empty mail id does not overwrite the stored
     * _extra. Unlike the batch update, it leaves description, _extra1 and _extra2 alone.
     */
    public void updateTaskTable(Task task) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("_name", task.getTaskName());
            cv.put("_modify_time", task.getModifyTime());
            cv.put("_deadline", task.getDeadLine());
            cv.put("_complete", task.getComplete());
            cv.put("_complete_time", task.getCompleteTime());
            cv.put("_members", task.getMembers());
            cv.put("_chairman", task.getCreatorUid());
            cv.put("_type", task.getType());
            if (!TextUtils.isEmpty(task.getMailId()))
                cv.put("_extra", task.getMailId());
            getContentResolver().update(this.uri, cv, "_task_id = ? AND _complete = ?",
                    new String[]{Long.toString(task.getTaskID()),"0"});
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
    }

    /**
     * Unlike the other writes, this one stores the task's creation time in _modify_time. _extra is
     * written only when a mail id exists.
     */
    public void insert2TaskTable(Task task) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("_task_id", task.getTaskID());
            cv.put("_name", task.getTaskName());
            cv.put("_modify_time", task.getCreateTime());
            cv.put("_deadline", task.getDeadLine());
            cv.put("_complete", task.getComplete());
            cv.put("_complete_time", task.getCompleteTime());
            cv.put("_members", task.getMembers());
            cv.put("_chairman", task.getCreatorUid());
            cv.put("_type", task.getType());
            if (!TextUtils.isEmpty(task.getMailId()))
                cv.put("_extra", task.getMailId());
            getContentResolver().insert(uri, cv);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("",e);
        }
    }

    /**
     * Runs the timeline GET in the background and, on the UI thread, merges the reply into the
     * table and reloads the list.
     */
    private class GetTaskListByUID extends TaskFlowHttpGetTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRefreshing = true;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            logger.d("result:" + result + ",responseCode:" + getResponseCode());
            // The flag is cleared first so a later refresh can start whatever the outcome.
            // showListView hides the loading spinner in every branch below.
            isRefreshing = false;
            showListView();
            int responseCode = getResponseCode();
            // An empty body or the literal "null" counts as a timeout. The activity marks the
            // failure so onResume will retry, stops the pull animation, shows a toast, and falls
            // back to the local rows.
            if (TextUtils.isEmpty(result) || result.equals("null")) {
                // 网络超时
                isNetworkWeek = true;
                listview.stopRefresh();
                Toast.makeText(TaskListActivity.this, "" + "网络连接超时！", Toast.LENGTH_SHORT).show();
                queryTaskList(isShowAll);
            } else {
                // A non-200 status is handled like a timeout, but without a toast.
                if (responseCode != 200) {
                    isNetworkWeek = true;
                    listview.stopRefresh();
                    queryTaskList(isShowAll);
                } else {
                    isNetworkWeek = false;
                    try {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("result");
                        // Server result 0 means success. A task object that fails to parse is
                        // logged and skipped. Its local row then misses the new version stamp, so
                        // the batch's delete removes it.
                        if (code == 0) {

                            JSONArray jsonArray = object.getJSONArray("tasks");
                            // An empty tasks array skips the batch entirely, so no delete runs and
                            // the local rows stay as they were.
                            if (jsonArray.length() > 0) {
                                // The current time in milliseconds, as a string, is this sync's
                                // version stamp in _extra1.
                                String versionCode = String.valueOf(System.currentTimeMillis());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject object2 = (JSONObject) jsonArray.get(i);
                                        Task task = new Task(object2);
                                        batchAddDbOperation(task, versionCode);
                                    } catch (Exception e) {
                                        MyLogger.getLogger("all").e("",e);
                                    }
                                }
                                applyBatchOperation(versionCode);
                            }
                        } else {
                            // A non-zero result shows the server's error_msg, or an empty toast if
                            // none was sent. The table is left unchanged.
                            String errorMsg = "";
                            if (object.has("error_msg"))
                                errorMsg = object.getString("error_msg");
                            Toast.makeText(TaskListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("",e);
                    }
                    // Runs after success, a server error or a JSON exception alike, so the list
                    // always reloads from the table and the pull animation stops.
                    listview.stopRefresh();
                    queryTaskList(isShowAll);

                }
            }

        }

    }

    /**
     * Hides the tips text and the list and spins the progress image. clearAnimation first lets a
     * repeated call restart the animation cleanly.
     */
    public void showLoading() {
        logger.d("show loading");
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (listview != null)
            listview.setVisibility(View.GONE);
        Animation ani = AnimationUtils.loadAnimation(this, R.anim.loading_ani);
        if (pbImage != null) {
            pbImage.clearAnimation();
            pbImage.setVisibility(View.VISIBLE);
            pbImage.startAnimation(ani);
            logger.d("startAnimation");
        }
    }

    /**
     * Stops the spinner, sets the tips text if one is given, and makes the list visible with
     * emptyView as its empty view, so the text appears only while the adapter has no rows.
     */
    private void showTips(String content) {
        logger.v("show tips");
        if (pbImage != null) {
            pbImage.clearAnimation();
            pbImage.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            if (!TextUtils.isEmpty(content)) {
                emptyView.setText(content);
            }
        }
        if (listview != null) {
            listview.setVisibility(View.VISIBLE);
            listview.setEmptyView(emptyView);
        }
    }

    /**
     * After refreshing the finished-task toggle, shows the list. If the user has just switched to
     * all tasks, it scrolls to position countNum. The show-all query sorts by _complete ASC, so
     * with 3 unfinished rows, setSelection(3) lands on the first archived row. operatorCode is
     * then reset so later reloads do not scroll.
     */
    private void showListView(int countNum) {
        showHideJudge();
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (listview != null) {
            listview.setVisibility(View.VISIBLE);
            if (operatorCode == 2) {
                if (isShowAll) {
                    listview.setSelection(countNum);
                }
            }
            if (mFinishedTask) {
            }
        }

        if (pbImage != null) {
            pbImage.clearAnimation();
            pbImage.setVisibility(View.GONE);
        }
        operatorCode = 0;
    }
    /**
     * The same as showListView(int), but without scrolling and without resetting operatorCode. The
     * server reply uses this one, so a pending toggle still scrolls when the following query
     * completes.
     */
    private void showListView() {
        showHideJudge();
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (listview != null) {
            listview.setVisibility(View.VISIBLE);
            if (mFinishedTask) {
            }
        }

        if (pbImage != null) {
            pbImage.clearAnimation();
            pbImage.setVisibility(View.GONE);
        }
    }

    private TextView emptyView;

    private ImageView pbImage;

    private RelativeLayout tipsLayout;


    private XListView listview;
    private TaskListAdatper mAdapter;

    /**
     * Broadcasts the count of tasks with unread messages as type 4, for a receiver outside this
     * class to update a tab badge.
     */
    private void notifyMainTabCounter() {
        logger.d("notify MainTab Counter");
        Intent intent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
        intent.putExtra("type", 4);
        int unreadTaskNum = DaoFactory.getTaskDaoInstance(this).getHasUnreadMsgTaskNum();
        intent.putExtra("count", unreadTaskNum);
        sendBroadcast(intent);
    }

    /**
     * Tags the asynchronous list query, so cancelOperation and onQueryComplete act on this query
     * only.
     */
    private static final int TOKEN_QUERY_TASK_LIST = 111;

    /**
     * 删除任务的异步Task
     */
    private class DeleteTask extends TaskFlowHttpPostTask {
        /**
         * Id of the task to remove locally once the server confirms the deletion.
         */
        long taskId;

        public DeleteTask(long taskId) {
            this.taskId = taskId;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before the reply is checked, so it closes on
            // failure too.
            dismissDialog(DIALOG_ID_DELETE_TASK_PROGRESS);
            int responseCode = getResponseCode();
            logger.d("deleteTask responseCode:" + responseCode);
            // Only a 200 reply with a body and result 0 removes the local row. showHideJudge then
            // updates the finished-task toggle. Every other outcome shows a failure toast, except
            // JSON exceptions, which are only logged.
            if (responseCode == 200 && !TextUtils.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("result");
                    if (code == 0) {
                        DaoFactory.getTaskDaoInstance(TaskListActivity.this).deleteTask(taskId);
                        showHideJudge();
                    } else {
                        Toast.makeText(TaskListActivity.this, "删除任务失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    MyLogger.getLogger("all").e("",e);
                }
            } else {
                Toast.makeText(TaskListActivity.this, "删除任务失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds each cursor row to a list item. Rows are turned into Task objects that are cached by
     * row id, so a reused object is refreshed instead of rebuilt.
     */
    private class TaskListAdatper extends CursorAdapter {
        private LayoutInflater mInflater;

        public TaskListAdatper(Context context, Cursor c, boolean autoQuery) {
            super(context, c, autoQuery);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is stored as the view's tag, so bindView and mClickListener can reach the
            // child views and the bound task.
            View view = mInflater.inflate(R.layout.taskflow_task_item, null, false);
            TaskViewHolder viewHolder = new TaskViewHolder();
            viewHolder.unreadTv = (TextView) view.findViewById(R.id.task_tv_unread);
            viewHolder.taskNameTv = (TextView) view.findViewById(R.id.task_tv_taskname);
            viewHolder.deadlineTv = (TextView) view.findViewById(R.id.task_tv_deadline);
            viewHolder.taskTipsTv = (TextView) view.findViewById(R.id.task_tv_tips);
            viewHolder.completeTv = (TextView) view.findViewById(R.id.task_tv_complete);
            viewHolder.taskCompleteIv = (ImageView) view.findViewById(R.id.task_iv_complete);
            viewHolder.taskOverdue = (ImageView) view.findViewById(R.id.task_iv_overdue);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Looks up the row id in the shared TaskCache. A hit is refreshed from the current
            // row; a miss builds a Task from the row and caches it. Either way, t reflects this
            // cursor position.
            int id = cursor.getInt(Task.RCST_ID);
            Task t = TaskCache.getInstance().getTask(id);
            if (t == null) {
                t = new Task(cursor);
                TaskCache.getInstance().putTask(id, t);
            } else {
                t.refresh(cursor);
            }
            TaskViewHolder viewHolder = (TaskViewHolder) view.getTag();
            viewHolder.task = t;
            // A null or whitespace-only name gets a placeholder string in a different color.
            if (t.getTaskName() != null && !TextUtils.isEmpty(t.getTaskName().trim())) {
                ViewUtil.setMessage(viewHolder.taskNameTv, t.getTaskName());
                viewHolder.taskNameTv.setTextColor(getResources().getColor(R.color.cor3));
            } else {
                viewHolder.taskNameTv.setText(getResources().getString(R.string.task_without_name));
                viewHolder.taskNameTv.setTextColor(getResources().getColor(R.color.cor5));
            }
            // When the latest news has an author, the tips line is chosen by news type. For
            // example, 1 is text with its content, 2 a picture, 3 audio, 6 creation and 7
            // archiving. Any unlisted type gets a generic text. Type 1 uses an ASCII colon and
            // ViewUtil.setMessage, while the others use a full-width colon and plain setText.
            if (!TextUtils.isEmpty(t.getLatestNewsAuthor())) {
                switch (t.getNewsType()) {
                // 文字
                case 1:
                    ViewUtil.setMessage(viewHolder.taskTipsTv, t.getLatestNewsAuthor() + ":" + t.getNewsContent());
                    break;

                // 图片
                case 2:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + getResources().getString(R.string.task_pic));
                    break;

                // 语音
                case 3:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + getResources().getString(R.string.task_audio));
                    break;

                // 成员
                case 4:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + getResources().getString(R.string.task_add_you));
                    break;

                // 修改成员
                case 16:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + "更新了任务成员");
                    break;

                // 创建任务
                case 6:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + getResources().getString(R.string.task_create_task));
                    break;

                // 任务改名
                case 32:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + getResources().getString(R.string.task_modify_task_name));
                    break;

                // 截止时间
                case 8:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：" + getResources().getString(R.string.task_modify_task_dead_line));
                    break;

                // 修改任务信息
                case 48:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：修改了任务信息");
                    break;

                // 设置已完成
                case 7:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：将任务标记为已归档");
                    break;
                default:
                    viewHolder.taskTipsTv.setText(t.getLatestNewsAuthor() + "：更新了任务基本信息");
                    break;
                }
            } else {
                // With no news, the creator uid must be a non-empty string of digits. The name
                // comes from the task, or else from a contact looked up with the uid as a phone
                // number. If the lookup throws, it is logged and the text is not set. A uid that
                // fails the digit check makes the row be deleted through the task DAO.
                String authorUid = t.getCreatorUid();
                if (authorUid.length() > 0 && TextUtils.isDigitsOnly(authorUid)) {

                    if (!TextUtils.isEmpty(t.getCreatorName())) {
                        String authorname = t.getCreatorName();
                        viewHolder.taskTipsTv.setText(authorname + "：" + getResources().getString(R.string.task_create_task));
                    } else {
                        try {
                            ContactsUtil mContactsUtil = ContactsUtil.getInstance(TaskListActivity.this);
                            ContactInfo mContactInfo = mContactsUtil.getContactByPhone(authorUid);
                            if (mContactInfo != null) {
                                String authorname = mContactInfo.name;
                                if (!TextUtils.isEmpty(authorname)) {
                                    viewHolder.taskTipsTv.setText(authorname + "：" + getResources().getString(R.string.task_create_task));
                                }
                            }
                        } catch (Exception e) {
                            logger.e("can not get contactinfo,please make sure the contacts exist");
                        }
                    }
                } else {
                    // delete task which UID is wrong
                    DaoFactory.getTaskDaoInstance(TaskListActivity.this).deleteTask(t.getTaskID());
                }
            }
            // The unread badge is capped at "99", so 150 shows "99". While the badge shows, both
            // status icons are hidden; the checks below show an icon only when unread is 0.
            int unread = t.getUnReadCount();
            if (unread > 0) {
                viewHolder.unreadTv.setVisibility(View.VISIBLE);
                if (unread > 99) {
                    viewHolder.unreadTv.setText("99");
                } else {
                    viewHolder.unreadTv.setText(unread + "");
                }
                viewHolder.taskCompleteIv.setVisibility(View.GONE);
                viewHolder.taskOverdue.setVisibility(View.GONE);
            } else {
                viewHolder.unreadTv.setVisibility(View.GONE);
                viewHolder.taskCompleteIv.setVisibility(View.GONE);
                viewHolder.taskOverdue.setVisibility(View.GONE);
            }

            // An archived task gets a grey name, an "organized" label in place of the deadline,
            // and the completed icon when nothing is unread.
            int isComplete = t.getComplete();
            if (isComplete == TASK_COMPLETED) {
                viewHolder.taskNameTv.setTextColor(getResources().getColor(R.color.cor2));
                viewHolder.deadlineTv.setTextColor(getResources().getColor(R.color.cor6));
                viewHolder.completeTv.setVisibility(View.VISIBLE);
                viewHolder.deadlineTv.setVisibility(View.GONE);
                viewHolder.completeTv.setText(getResources().getText(R.string.task_organized));
                if (unread == 0) {
                    viewHolder.taskCompleteIv.setVisibility(View.VISIBLE);
                }
            } else if (isComplete == TASK_TOBECONTINUED) {
                viewHolder.deadlineTv.setTextColor(getResources().getColor(R.color.cor6));
                view.setBackgroundResource(R.drawable.public_bg_item_slt);
                viewHolder.taskCompleteIv.setVisibility(View.GONE);
                // For unfinished tasks, a deadline of 0 means none is set. Otherwise leftTime is
                // in milliseconds, and day is whole days of its absolute value. Example: 50 hours
                // ahead gives day 2 and "2天后". Under 24 hours, the weekday of the deadline is
                // compared with today's. If they match, 5.5 hours gives "5小时后" and under one hour
                // gives "1小时"; if not, the text is "1天后". A past deadline shows the overdue label,
                // plus its icon when nothing is unread.
                long deadline = t.getDeadLine();
                if (deadline == 0) {
                    viewHolder.completeTv.setVisibility(View.GONE);
                    viewHolder.deadlineTv.setVisibility(View.VISIBLE);
                    viewHolder.deadlineTv.setText(R.string.task_not_set_deadline);
                }else {
                    long leftTime = deadline - System.currentTimeMillis();
                    int day = (int) (Math.abs(leftTime) / (1000L * 60 * 60 * 24));
                    if (leftTime > 0) {
                        viewHolder.deadlineTv.setVisibility(View.VISIBLE);
                        viewHolder.completeTv.setVisibility(View.GONE);
                        //判断是否为今天、明天
                        Date enddate = new Date(deadline);
                        Date nowDate = new Date(System.currentTimeMillis());
                        if(leftTime<(1000L * 60 * 60 * 24)){
                            if(enddate.getDay() == nowDate.getDay()){
                                viewHolder.deadlineTv.setText("今天");
                                int hours = (int) (leftTime / (1000L*60*60));
                                if(hours == 0){
                                    viewHolder.deadlineTv.setText("1小时");
                                }else if(hours <= 23){
                                    viewHolder.deadlineTv.setText(hours + "小时后");
                                }
                            }else{
                                viewHolder.deadlineTv.setText("1天后");
                            }
                        }else {
                            viewHolder.deadlineTv.setText(day + "天后");
                        }
                    } else {
                        viewHolder.deadlineTv.setVisibility(View.GONE);
                        viewHolder.completeTv.setVisibility(View.VISIBLE);
                        if (unread == 0) {
                            viewHolder.taskOverdue.setVisibility(View.VISIBLE);
                        }
                        viewHolder.completeTv.setText("已逾期");
                    }
                }
            }
            // The listeners are set again on every bind because item views are recycled. Clicks
            // share one listener that reads the tag, while each long press gets a listener bound
            // to this holder.
            viewHolder.task = t;
            view.setOnClickListener(mClickListener);
            view.setOnLongClickListener(new MyTaskListViewOnLongClickListener(viewHolder));
        }

        /**
         * Caches an item's child views and the Task bound to it. The click listeners read the task
         * from here.
         */
        private class TaskViewHolder {
            ImageView star;
            TextView unreadTv;
            TextView taskNameTv;
            TextView deadlineTv;
            TextView taskTipsTv;
            TextView completeTv;
            ImageView taskCompleteIv;
            ImageView taskOverdue;
            Task task;
        }
        /**
         * CursorAdapter built with autoRequery false still registers a content observer. A table
         * change therefore starts a fresh asynchronous query, which replaces the cursor instead of
         * requerying it.
         */
        @Override
        protected void onContentChanged() {
            super.onContentChanged();
            queryTaskList(isShowAll);
        }
    }
    /**
     * AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete on the
     * thread that created the handler, which is the main thread, from init.
     */
    private class TaskQueryHandler extends AsyncQueryHandler {

        public TaskQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The cursor is swapped in first. A null cursor is retried after RETRY_DELAY unless
            // mStopRetryOfQuery is set. With rows in unfinished-only mode, the row count is saved
            // for the show-all scroll. With no rows in that mode, the list still shows if archived
            // tasks exist, so the toggle stays reachable; otherwise the tips text appears.
            if (token == TOKEN_QUERY_TASK_LIST) {
                mAdapter.changeCursor(cursor);
                if (cursor == null && !mStopRetryOfQuery) {
                    logger.d("queryCompleted: and cursor == null ? " + (cursor == null ? true : false));
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryTaskList(isShowAll);
                        }

                    }, RETRY_DELAY);
                } else {
                    boolean flag = cursor.moveToFirst();
                    if (flag) {
                        if(!isShowAll){
                            unFinishedTaskNum = cursor.getCount();
                        }
                        showListView(unFinishedTaskNum);
                    }else{
                        if(isShowAll){
                            showTips(getString(R.string.no_task_tips));
                        }else{
                            if( DaoFactory.getTaskDaoInstance(TaskListActivity.this).getFinishedTaskNum() > 0){
                                showListView(0);
                            }else{
                                showTips(getString(R.string.no_task_tips));
                            }
                        }
                    }
                }
            }
        }
    }
    TaskQueryHandler mQueryHandler;

    /**
     * When true, onQueryComplete does not retry a query that returned a null cursor.
     */
    private boolean mStopRetryOfQuery=false;
    /**
     * Cancels any pending list query first, so only the newest result reaches the adapter.
     * Show-all returns every row, unfinished first and then newest modified. Otherwise it returns
     * unfinished rows plus archived rows that still have unread messages, newest first.
     */
    private void queryTaskList(boolean isShowAll){
        if(isShowAll){
            mQueryHandler.cancelOperation(TOKEN_QUERY_TASK_LIST);
            mQueryHandler.startQuery(TOKEN_QUERY_TASK_LIST, null,RcsContract.Task.CONTENT_URI, Task.sRcsTaskColumns, null,
                    null,"_complete ASC ,_modify_time DESC ");

        }else{
            mQueryHandler.cancelOperation(TOKEN_QUERY_TASK_LIST);
            mQueryHandler.startQuery(TOKEN_QUERY_TASK_LIST, null,RcsContract.Task.CONTENT_URI, Task.sRcsTaskColumns,
                    "_complete = ? OR _unread_count > ?",
                    new String[] { "0","0" },"_modify_time DESC ");
        }
    }
    /**
     * Opens the task's detail screen with its id under "taskid". Views without a TaskViewHolder
     * tag are ignored.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof TaskListAdatper.TaskViewHolder) {
                Intent intent = new Intent();
                intent.putExtra("taskid", ((TaskListAdatper.TaskViewHolder) tag).task.getTaskID());
                intent.setClass(TaskListActivity.this, TaskContentActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Opens the same detail screen as mClickListener, but uses the holder captured when the
     * listener was created instead of the view's tag.
     */
    private class MyTaskListViewOnClickListener implements View.OnClickListener {
        private TaskListAdatper.TaskViewHolder convTag;

        public MyTaskListViewOnClickListener(TaskListAdatper.TaskViewHolder holder) {
            convTag = holder;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("taskid", convTag.task.getTaskID());
            intent.setClass(TaskListActivity.this, TaskContentActivity.class);
            startActivity(intent);
        }

    }

    /**
     * The menu has one entry, delete. Only the task's creator (uid matched ignoring case) gets a
     * handler. Choosing it opens a confirm dialog whose OK shows the progress dialog and sends the
     * delete, and the list dialog closes after any choice. Other users get a dark list with no
     * handler. Returning true consumes the long press.
     */
    private class MyTaskListViewOnLongClickListener implements android.view.View.OnLongClickListener {
        String[] data = { getResources().getString(R.string.menu_delete_task) };
        private TaskListAdatper.TaskViewHolder convTag;

        public MyTaskListViewOnLongClickListener(TaskListAdatper.TaskViewHolder holder) {
            convTag = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            logger.d("listView Item onLongClick");
            if (convTag.task.getCreatorUid().equalsIgnoreCase(ProfileDO.getInstance().getUid())) {
                mListDialog = DialogFactory.getListDialog(TaskListActivity.this, convTag.taskNameTv.getText().toString(), data, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        switch (arg2) {
                        case 0:
                            View.OnClickListener okEvent = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDialog(DIALOG_ID_DELETE_TASK_PROGRESS);
                                    sendDeletedTaskInfo(convTag.task.getTaskID(), ProfileDO.getInstance().getUid());
                                }
                            };

                            DialogFactory.getConfirmDialog(TaskListActivity.this, R.string.dialog_title_default, R.string.dialog_delete_task_prompt_content,
                                    R.string.btn_subject_cancel, R.string.task_confirm_delete, null, okEvent).show();
                            break;

                        default:
                            break;
                        }
                        mListDialog.dismiss();
                    }
                });
            } else {
                mListDialog = DialogFactory.getDarkListDialog(TaskListActivity.this, convTag.taskNameTv.getText().toString(), data, null);
            }

            return true;
        }
    }

    /**
     * POSTs uid, task_id and org_id to task/delete.json, with an x-sign header built from the same
     * MD5 recipe as the timeline key. DeleteTask removes the local row only after the server
     * agrees.
     */
    private void sendDeletedTaskInfo(long taskId, String uid) {
        logger.d("delete task");
        DeleteTask task = new DeleteTask(taskId);
        String url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL + "task/delete.json";
        task.addNameValuePair("uid", uid);
        task.addNameValuePair("task_id", Long.toString(taskId));
        String gid = ProfileDO.getInstance().getGroupCode();
        task.addNameValuePair("org_id", gid);
        task.addHeadValuePair("x-sign", MD5.Md5(gid + uid + "TASK_FLOW_APP_KEY_PLACEHOLDER"));
        task.execute(url);
    }

    private Dialog mListDialog;
    /**
     * The id passed to showDialog and dismissDialog around a delete request.
     */
    private static final int DIALOG_ID_DELETE_TASK_PROGRESS = 999;

    /**
     * Returns the deletion progress dialog for any id. With the managed dialog API, the activity
     * builds it once and reuses it on later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogFactory.getLoadingDialog(TaskListActivity.this, getString(R.string.dialog_delete_task_progress), false, null);
    }

    /**
     * 根据所查询的任务结果，更改相关View
     */
    private boolean showHideJudge() {
        // Shows the show/hide-finished row only when the table has archived tasks, and records
        // that in mFinishedTask. It also reloads unFinishedTaskNum from the DAO, overwriting the
        // value the last unfinished-only query stored.
        int num = DaoFactory.getTaskDaoInstance(this).getFinishedTaskNum();
        if (num > 0) {
            mFinishedTask = true;
            findViewById(R.id.task_ll_showtask).setVisibility(View.VISIBLE);
        } else {
            mFinishedTask = false;
            findViewById(R.id.task_ll_showtask).setVisibility(View.GONE);
        }
        unFinishedTaskNum = DaoFactory.getTaskDaoInstance(this).getUnfinishedTaskNum();
        return mFinishedTask;
    }

}
