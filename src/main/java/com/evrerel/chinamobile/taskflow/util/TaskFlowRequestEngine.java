/*
 * Builds and sends the task-flow HTTP requests: each public method joins the configured task-flow
 * host, a fixed path prefix and an endpoint, adds form fields or query parameters, and starts one
 * of the nested request classes. Most calls are signed with an x-sign value computed by MD5.Md5
 * over identifiers plus the service key. POST calls set it as a header; GET calls pass it as the
 * second execute argument. Each request class parses the reply in onPostExecute and hands typed
 * results (Task, TaskMessage, TaskUser lists, TaskResult) to its TaskFlowRequestInterface
 * callback.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.taskflow.data.Task;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.data.TaskResult;
import com.evrerel.chinamobile.taskflow.data.TaskUser;
import com.evrerel.chinamobile.taskflow.http.TaskFlowHttpGetTask;
import com.evrerel.chinamobile.taskflow.http.TaskFlowHttpPostTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.imageloader.MD5;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state: every method reads the host from XmppConfig and the group code from
 * ProfileDO when it is called, so a changed configuration or profile applies to the next request.
 */
public class TaskFlowRequestEngine {

    private static final String TAG = "TaskFlowRequestEngine";

    /**
     * Inserted between the host and every endpoint path with no separator added, so the host value
     * supplies any trailing slash itself.
     */
    private static final String SERVER_URL = "bigdata/";

    private static final String TASK_CREATE_JSON = "task/create.json";

    private static final String TASK_UPDATE_JSON = "task/update.json";

    private static final String TASK_DISPATCH_JSON = "task/dispatch.json";

    /**
     * The only endpoint constant visible outside this class; the others are used only by the
     * methods below.
     */
    public static final String TASK_USER_TIMELINE_JSON = "task/user_timeline.json";

    private static final String STATUS_TIMELINE_JSON = "status/timeline.json";

    private static final String STATUS_CREATE_JSON = "status/create.json";

    private static final String STATUS_CREATE_PIC_MEDIA_JSON = "status/create_pic_media.json";

    private static final String MEMBER_CONTACTS_JSON = "member/contacts.json";

    private static final String MEMBER_SEARCH_JSON = "member/search.json";

    private static final String TASK_BIND_MAIL = "task/bind_mail.json";
    private static final String TASK_READ = "status/read.json";

    /**
     * Content-type codes compared with TaskMessage.getContentType() in the timeline parser; the
     * codes 2 and 3 also select the upload branch in createMediaDynamic.
     */
    private static final int STATUS_TEXT = 1;
    private static final int STATUS_PIC = 2;
    private static final int STATUS_AUDIO = 3;

    /**
     * Accepted by the timeline filter along with the three media codes, though no request here
     * sends it.
     */
    private static final int STATUS_COMPLETE = 7;

    // Salt appended to the signed fields when computing the x-sign value
    private static final String TASK_FLOW_SERVICE_KEY = "YOUR_TASK_FLOW_SERVICE_KEY";


    /**
     * Posts a new task with the current profile group code as org_id. The signature string is
     * group code, then uid, then service key, the same order used by update, dispatch, timeline
     * and user-timeline. task_member is sent only when non-empty; description goes through
     * String.valueOf, so a null description is sent as the text "null".
     */
    public void createTask(String uid, String taskName, String taskMember,
                           long deadline, int task_type, String description, TaskFlowRequestInterface.CreateTaskCallback callback) {
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + TASK_CREATE_JSON;

        CreateTask createTask = new CreateTask(callback);
        createTask.addNameValuePair("uid", uid);
        createTask.addNameValuePair("task_name", taskName);
        if (!TextUtils.isEmpty(taskMember)) {
            createTask.addNameValuePair("task_member", taskMember);
        }
        // The deadline is sent as the decimal text of the long, e.g. 1700000000000 becomes
        // "1700000000000".
        createTask.addNameValuePair("dead_line", Long.toString(deadline));
        String gid = ProfileDO.getInstance().getGroupCode();
        createTask.addNameValuePair("org_id", gid);
        createTask.addNameValuePair("task_type", String.valueOf(task_type));
        createTask.addNameValuePair("description", String.valueOf(description));

        // Concatenation order is part of the signature: with group code "g1" and uid "u7" the
        // hashed text is "g1u7" followed by the key.
        String key = MD5.Md5(gid + uid + TASK_FLOW_SERVICE_KEY);
        createTask.addHeadValuePair("x-sign", key);
        createTask.execute(url);
    }

    /**
     * Only identity fields go as separate form parameters; every editable field travels inside one
     * JSON string named update_param. If building that JSON throws partway, the error is logged
     * and whatever was already put is still sent.
     */
    public void updateTaskInfo(String uid, long taskId, String modifiedTaskName,
                               String taskMember, long modifiedDeadline, String taskDes, final String mail_id, TaskFlowRequestInterface.UpdateTaskCallback callback) {
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + TASK_UPDATE_JSON;

        UpdateTask task = new UpdateTask(callback);

        String gid = ProfileDO.getInstance().getGroupCode();
        task.addNameValuePair("org_id", gid);
        task.addNameValuePair("uid", uid);
        task.addNameValuePair("task_id", Long.toString(taskId));


        String key = MD5.Md5(gid + uid + TASK_FLOW_SERVICE_KEY);
        task.addHeadValuePair("x-sign", key);

        JSONObject object = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so a null task name or
            // description is left out of update_param.
            object.put("task_name", modifiedTaskName);
            if (!TextUtils.isEmpty(taskMember)) {
                object.put("task_member", taskMember.toString());
            }
            object.put("description", taskDes);
            // A deadline of 0 or below means no change and leaves dead_line out of the update.
            if (modifiedDeadline > 0) {
                object.put("dead_line", modifiedDeadline);
            }
            if (!TextUtils.isEmpty(mail_id)) {
                // mail_id is sent as Base64 of its UTF-8 bytes; with Base64.DEFAULT the encoded
                // text ends in a line break, which becomes part of the value.
                object.put("mail_id", Base64.encodeToString(mail_id.getBytes("UTF-8"), Base64.DEFAULT));
            }

        } catch (JSONException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (UnsupportedEncodingException e) {
            MyLogger.getLogger("all").e("", e);
        }
        // Placed after the try block so the request goes out on the exception paths too.
        task.addNameValuePair("update_param", object.toString());
        task.execute(url);
    }

    /**
     * Posts a reassignment of the task to dispatchedUid; the signature uses the acting uid, not
     * the dispatched one.
     */
    public void dispatchTask(long taskID, String uid, String dispatchedUid, TaskFlowRequestInterface.DispatchTaskCallback callback) {
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + TASK_DISPATCH_JSON;

        DispatchTask dispatchTask = new DispatchTask(callback);
        dispatchTask.addNameValuePair("task_id", Long.toString(taskID));
        dispatchTask.addNameValuePair("uid", uid);
        dispatchTask.addNameValuePair("dispatched_uid", dispatchedUid);
        String gid = ProfileDO.getInstance().getGroupCode();
        dispatchTask.addNameValuePair("org_id", gid);

        String key = MD5.Md5(gid + uid + TASK_FLOW_SERVICE_KEY);
        dispatchTask.addHeadValuePair("x-sign", key);

        dispatchTask.execute(url);
    }

    /**
     * Fetches one page of a task's status stream by GET. All values are placed in the query string
     * without URL encoding. page 0 is sent as 1, while count is sent as given, including 0;
     * sinceID and maxID are sent unchanged, 0 included.
     */
    public void getTimeline(long taskID, int page, int count, long sinceID,
                            long maxID, String uid, TaskFlowRequestInterface.GetTimelineCallback callback) {
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        GetTimelineTask timelineTask = new GetTimelineTask(callback);
        String cmd = STATUS_TIMELINE_JSON;

        String gid = ProfileDO.getInstance().getGroupCode();
        // Example: uid "u7", taskID 42, page 0, count 20, both ids 0, group "g1" give
        // status/timeline.json?uid=u7&task_id=42&page=1&count=20&since_id=0&max_id=0&org_id=g1
        // after the prefix.
        String url = server_url + cmd + "?" + "uid" + "=" + uid + "&" + "task_id" + "="
                + taskID + "&" + "page" + "=" + (page == 0 ? 1 : page) + "&" + "count" + "=" + count + "&"
                + "since_id" + "=" + (sinceID == 0 ? 0 : sinceID) + "&" + "max_id" + "=" + (maxID == 0 ? 0 : maxID)
                + "&" + "org_id" + "=" + gid;
        MyLogger.getLogger(TAG).d("getTimeline" + url);
        String key = MD5.Md5(gid + uid + TASK_FLOW_SERVICE_KEY);
        // GET tasks receive the signature as the second execute argument instead of a header added
        // here.
        timelineTask.execute(url, key);
    }

    /**
     * Posts a text status. packetID is sent as packetid and is also kept by the response handler,
     * which returns it to the caller with the outcome. No x-sign header is added on this call.
     */
    public void createTextDynamic(String packetID, String uid, long taskID, String content, TaskFlowRequestInterface.CreateTextDynamicCallback callback) {
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + STATUS_CREATE_JSON;

        CreateTextDynamicTask createDynamic = new CreateTextDynamicTask(callback, packetID);
        createDynamic.addNameValuePair("uid", uid);
        createDynamic.addNameValuePair("task_id", Long.toString(taskID));
        createDynamic.addNameValuePair("content", content);

        String gid = ProfileDO.getInstance().getGroupCode();
        createDynamic.addNameValuePair("org_id", gid);
        createDynamic.addNameValuePair("packetid", packetID);
        createDynamic.execute(url);
    }

    /**
     * Uploads a picture or audio status. Only feature 2 or 3 with a non-null file starts a
     * request; any other feature, or a null file, returns without a request and without calling
     * the callback. Both branches build the same CreateMediaDynamicTask and pass feature through
     * to it.
     */
    public void createMediaDynamic(Context context, String packetID, String uid, long taskID, int feature, String filename, int audioDuration, File file, TaskFlowRequestInterface.CreateMediaDynamicCallback callback) {
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + STATUS_CREATE_PIC_MEDIA_JSON;
        if (file != null) {
            switch (feature) {
                case STATUS_PIC://2:pic
                    CreateMediaDynamicTask mediaDynamicTask = new CreateMediaDynamicTask(context, packetID, uid, taskID, feature, filename, audioDuration, file, callback);
                    mediaDynamicTask.execute(url);
                    break;
                case STATUS_AUDIO://3:audio
                    CreateMediaDynamicTask mediaDynamicTask_audio = new CreateMediaDynamicTask(context, packetID, uid, taskID, feature, filename, audioDuration, file, callback);
                    mediaDynamicTask_audio.execute(url);
                    break;
            }

        }
    }

    /**
     * Lists organisation members page by page: page 0 becomes 1 and count 0 becomes 20, e.g. (0,
     * 0) requests page=1&count=20.
     */
    public void getContacts(int page, int count, TaskFlowRequestInterface.GetContactsCallback callback) {
        GetContactsTask contactsTask = new GetContactsTask(callback);
        String cmd = MEMBER_CONTACTS_JSON;
        String gid = ProfileDO.getInstance().getGroupCode();
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;

        String url = server_url + cmd + "?"
                + "&" + "page" + "=" + (page == 0 ? 1 : page)
                + "&" + "count" + "=" + (count == 0 ? 20 : count) + "&" + "org_id" + "=" + gid;

        // Signed over group code plus service key only; no uid enters this signature or the
        // request.
        String key = MD5.Md5(gid + TASK_FLOW_SERVICE_KEY);
        contactsTask.execute(url, key);
    }

    /**
     * Uses the same paging defaults and group-code-only signature as getContacts.
     */
    public void searchContacts(String keyword, int page, int count, TaskFlowRequestInterface.SearchContactsCallback callback) {

        SearchContactsTask contactsTask = new SearchContactsTask(callback);
        String cmd = MEMBER_SEARCH_JSON;

        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String gid = ProfileDO.getInstance().getGroupCode();
        // Only the keyword is passed through Uri.encode, so "li si" is sent as "li%20si"; the
        // group code is inserted as it is.
        String url = server_url + cmd + "?" + "keyword" + "=" + Uri.encode(keyword) + "&" + "page" + "="
                + (page == 0 ? 1 : page) + "&" + "count" + "=" + (count == 0 ? 20 : count)+ "&" + "org_id" + "=" + gid;

        String key = MD5.Md5(gid + TASK_FLOW_SERVICE_KEY);
        contactsTask.execute(url, key);
    }

    /**
     * Lists a user's tasks: page 0 becomes 1, count 0 becomes 20, sinceID and maxID go unchanged.
     * It is signed with group code, uid and key like the timeline call.
     */
    public void getTaskListByUID(String uid, int page, int count, long sinceID,
                                 long maxID, TaskFlowRequestInterface.GetTaskListByUIDCallback callback) {
        GetTaskListByUID timelineTask = new GetTaskListByUID(callback);
        String cmd = TASK_USER_TIMELINE_JSON;
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String gid = ProfileDO.getInstance().getGroupCode();
        String url = server_url + cmd + "?" + "uid" + "="
                + uid + "&" + "page" + "=" + (page == 0 ? 1 : page) + "&"
                + "count" + "=" + (count == 0 ? 20 : count) + "&" + "since_id"
                + "=" + (sinceID == 0 ? 0 : sinceID) + "&" + "max_id" + "="
                + (maxID == 0 ? 0 : maxID) + "&" + "org_id" + "=" + gid;
        MyLogger.getLogger(TAG).d("getTaskListByUID+" + url);
        String key = MD5.Md5(gid + uid + TASK_FLOW_SERVICE_KEY);
        timelineTask.execute(url, key);
    }

    /**
     * Links a task to a mail id. No org_id or uid is sent, and x-sign hashes the service key
     * alone, so it has the same value on every call. mail_id is sent as given, without the Base64
     * step used in updateTaskInfo.
     */
    public void bindTaskAndMail(long task_id, String mail_id, TaskFlowRequestInterface.BindTaskAndMailCallBack mCallBack) {
        BindMailTask mBindMailTask = new BindMailTask(mCallBack);
        String cmd = TASK_BIND_MAIL;
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + cmd;
        mBindMailTask.addNameValuePair("task_id", String.valueOf(task_id));
        mBindMailTask.addNameValuePair("mail_id", mail_id);
        mBindMailTask.addHeadValuePair("x-sign", MD5.Md5(TASK_FLOW_SERVICE_KEY));
        mBindMailTask.execute(url);
    }

    /**
     * Marks one status as read with no callback; the base post task runs directly, so nothing here
     * looks at the response. The signature uses the org_id passed in, not the profile group code.
     */
    public void setStatusRead(String org_id, String uid, long status_id) {
        TaskFlowHttpPostTask mTask = new TaskFlowHttpPostTask();
        String cmd = TASK_READ;
        String server_url = XmppConfig.getInstance().getTaskFlowHost() + SERVER_URL;
        String url = server_url + cmd;
        mTask.addNameValuePair("org_id", org_id);
        mTask.addNameValuePair("uid", uid);
        mTask.addNameValuePair("status_id", String.valueOf(status_id));
        mTask.addHeadValuePair("x-sign", MD5.Md5(org_id + uid + TASK_FLOW_SERVICE_KEY));
        mTask.execute(url);
    }

    /**
     * Converts the create response into a Task. A nonzero result code gives a null task along with
     * the TaskResult; code 0 builds the Task from the same top-level JSON object. Unparseable JSON
     * yields all nulls, while an empty body yields nulls with the raw result.
     */
    private class CreateTask extends TaskFlowHttpPostTask {
        private TaskFlowRequestInterface.CreateTaskCallback callback;

        public CreateTask(TaskFlowRequestInterface.CreateTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.createTaskCallback(null, taskResult, result);
                    } else {
                        Task taskCircle = new Task(jobj);
                        callback.createTaskCallback(taskCircle, taskResult,
                                result);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.createTaskCallback(null, null, null);
                }
            }else {
                callback.createTaskCallback(null, null, result);
            }
        }
    }

    /**
     * Does no parsing: the callback always gets the response code recorded by the base task and
     * the raw body, even when the body is empty.
     */
    private class UpdateTask extends TaskFlowHttpPostTask {
        private TaskFlowRequestInterface.UpdateTaskCallback callback;

        public UpdateTask(TaskFlowRequestInterface.UpdateTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            callback.updateTaskCallback(getResponseCode(), result);
        }
    }

    /**
     * On result 0 the response object is turned into a TaskMessage, and its re-serialized text is
     * passed in place of the raw body. A nonzero code passes the TaskResult and raw body with no
     * message; JSON errors and empty bodies pass the raw body with null result and message.
     */
    private class DispatchTask extends TaskFlowHttpPostTask {
        private TaskFlowRequestInterface.DispatchTaskCallback callback;

        public DispatchTask(TaskFlowRequestInterface.DispatchTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.dispatchTaskCallback(taskResult, result, null);
                    } else {
                        if (jobj.has("status_id")) {
                            jobj.put("status_id", jobj.remove("status_id"));
                        }

                        TaskMessage taskMessage = new TaskMessage(jobj);
                        callback.dispatchTaskCallback(taskResult, jobj.toString(), taskMessage);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.dispatchTaskCallback(null, result, null);
                }
            } else {
                callback.dispatchTaskCallback(null, result, null);
            }
        }
    }

    /**
     * Expects the task under "task" and its statuses in that object's "status" array. On the
     * success path a missing key throws JSONException and leads to the all-null callback.
     */
    private class GetTimelineTask extends TaskFlowHttpGetTask {
        private TaskFlowRequestInterface.GetTimelineCallback callback;

        public GetTimelineTask(TaskFlowRequestInterface.GetTimelineCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.getTimelineCallback(null, null, taskResult, result);
                    } else {
                        JSONObject tackObj = jobj.getJSONObject("task");
                        Task task = new Task(tackObj);
                        JSONArray statusArr = tackObj.getJSONArray("status");
                        List<TaskMessage> statusList = new ArrayList<TaskMessage>();
                        for (int i = 0; i < statusArr.length(); i++) {
                            JSONObject statusObj = (JSONObject) statusArr.get(i);

                            // Picture and audio statuses are renamed to one file_name key before
                            // TaskMessage reads them; if both keys exist, audio_name is moved
                            // second and its value wins.
                            if (statusObj.has("pic_name")) {
                                statusObj.put("file_name", statusObj.remove("pic_name"));
                            }
                            if (statusObj.has("audio_name")) {
                                statusObj.put("file_name", statusObj.remove("audio_name"));
                            }

                            TaskMessage status = new TaskMessage(statusObj);
                            // Only content types 1, 2, 3 and 7 are kept, so the list can be
                            // shorter than the array: five entries with one of type 4 give four
                            // messages.
                            if (status.getContentType() == STATUS_AUDIO
                                    || status.getContentType() == STATUS_COMPLETE
                                    || status.getContentType() == STATUS_PIC
                                    || status.getContentType() == STATUS_TEXT) {
                                statusList.add(status);
                            }
                        }
                        callback.getTimelineCallback(task, statusList,
                                taskResult, result);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    // Unlike the empty-body branch, a parse failure does not pass the raw result
                    // on.
                    callback.getTimelineCallback(null, null, null, null);
                }
            } else {
                callback.getTimelineCallback(null, null, null, result);
            }

        }
    }

    /**
     * Reports success only for a non-empty body with HTTP 200; any other response, and any JSON
     * error, gives the callback -1 with the current packetID.
     */
    private class CreateTextDynamicTask extends TaskFlowHttpPostTask {

        private TaskFlowRequestInterface.CreateTextDynamicCallback callback;
        private String packetID;

        public CreateTextDynamicTask(TaskFlowRequestInterface.CreateTextDynamicCallback callback, String packetID) {
            this.callback = callback;
            this.packetID = packetID;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result) && getResponseCode() == 200) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // getInt throws when "result" is absent, which sends the call to the -1 path.
                    int resultCode = jobj.getInt("result");
                    if (resultCode != 0) {
                        callback.createTextDynamicCallback(resultCode, result, packetID);
                    } else {
                        // A packetid echoed by the server replaces the stored one and is what the
                        // callback receives; the field keeps this value afterwards.
                        if (jobj.has("packetid")) {
                            packetID = jobj.getString("packetid");
                        }
                        callback.createTextDynamicCallback(resultCode, result, packetID);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.createTextDynamicCallback(-1, result, packetID);
                }
            } else {
                callback.createTextDynamicCallback(-1, result, packetID);
            }
        }
    }

    /**
     * Unlike the other request classes this one is public. The upload arguments all go to the
     * TaskCircleTask constructor; this class keeps only packetID and callback for reporting.
     */
    public class CreateMediaDynamicTask extends TaskCircleTask {
        private String packetID;
        private TaskFlowRequestInterface.CreateMediaDynamicCallback callback;

        public CreateMediaDynamicTask(Context context, String packetID, String uid, long taskID, int feature, String filename, int audioDuration, File file, TaskFlowRequestInterface.CreateMediaDynamicCallback callback) {
            super(context, uid, taskID, feature, filename, audioDuration, file, packetID, callback);
            this.packetID = packetID;
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            MyLogger.getLogger(TAG).d("createMediaDynamicTaskResult: " + result + "code=" + getResponseCode());
            // Stays 0 on every path except a successful result whose body carries status_id.
            long messageID = 0;
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.createMediaDynamicCallback(taskResult, result, packetID, messageID);
                    } else {
                        // optLong gives 0 when status_id is missing, so a success without an id
                        // still reports 0.
                        messageID = jobj.optLong("status_id", 0);
                        callback.createMediaDynamicCallback(taskResult, result, packetID, messageID);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.createMediaDynamicCallback(null, null, packetID, messageID);
                }
            } else {
                MyLogger.getLogger("all").d("calback==null" + (callback == null));
                callback.createMediaDynamicCallback(null, result, packetID, messageID);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            callback.uploadProgress(values[0]);
        }
    }

    /**
     * Passes the raw body straight to the callback with no status check or parsing.
     */
    private class BindMailTask extends TaskFlowHttpPostTask {
        private TaskFlowRequestInterface.BindTaskAndMailCallBack mCallBack;

        public BindMailTask(TaskFlowRequestInterface.BindTaskAndMailCallBack callBack) {
            this.mCallBack = callBack;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mCallBack.bindTaskAndMailCallBack(result);
        }

    }

    /**
     * On result 0 the "contacts" array is required; if it is missing, getJSONArray throws and the
     * caller gets a null list with the raw body. Each element becomes a TaskUser in server order.
     */
    private class GetContactsTask extends TaskFlowHttpGetTask {
        private TaskFlowRequestInterface.GetContactsCallback callback;

        public GetContactsTask(TaskFlowRequestInterface.GetContactsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.getContacts(null, taskResult, result);
                    } else {
                        JSONArray contactsArr = jobj.getJSONArray("contacts");
                        List<TaskUser> taskUserList = new ArrayList<TaskUser>();

                        for (int i = 0; i < contactsArr.length(); i++) {
                            JSONObject userObj = (JSONObject) contactsArr.get(i);
                            TaskUser user = new TaskUser(userObj);
                            taskUserList.add(user);
                        }
                        callback.getContacts(taskUserList,
                                taskResult, result);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.getContacts(null, null, result);
                }
            } else {
                callback.getContacts(null, null, result);
            }
        }
    }

    /**
     * Parses exactly as GetContactsTask does but reports through searchContacts.
     */
    private class SearchContactsTask extends TaskFlowHttpGetTask {
        private TaskFlowRequestInterface.SearchContactsCallback callback;

        public SearchContactsTask(TaskFlowRequestInterface.SearchContactsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.searchContacts(null, taskResult, result);
                    } else {
                        JSONArray contactsArr = jobj.getJSONArray("contacts");
                        List<TaskUser> taskUserList = new ArrayList<TaskUser>();

                        for (int i = 0; i < contactsArr.length(); i++) {
                            JSONObject userObj = (JSONObject) contactsArr.get(i);
                            TaskUser user = new TaskUser(userObj);
                            taskUserList.add(user);
                        }
                        callback.searchContacts(taskUserList,
                                taskResult, result);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.searchContacts(null, null, result);
                }
            } else {
                callback.searchContacts(null, null, result);
            }
        }
    }

    /**
     * Unlike the contacts parsers, a missing "tasks" key is not an error here: result 0 always
     * produces a list, empty in that case, and null is returned only for a nonzero code, a parse
     * error or an empty body.
     */
    private class GetTaskListByUID extends TaskFlowHttpGetTask {
        private TaskFlowRequestInterface.GetTaskListByUIDCallback callback;

        public GetTaskListByUID(TaskFlowRequestInterface.GetTaskListByUIDCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    TaskResult taskResult = new TaskResult(jobj);
                    if (taskResult.getResult() != 0) {
                        callback.getTaskListByUID(null, taskResult, result);
                    } else {
                        List<Task> taskList = new ArrayList<Task>();
                        if (jobj.has("tasks")) {
                            JSONArray jsonArray = jobj.getJSONArray("tasks");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                Task task = new Task(object);
                                taskList.add(task);
                            }
                        }
                        callback.getTaskListByUID(taskList, taskResult, result);
                    }
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                    callback.getTaskListByUID(null, null, result);
                }
            } else {
                callback.getTaskListByUID(null, null, result);
            }
        }
    }

}
