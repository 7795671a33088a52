/*
 * Stand-in for the app's task-flow server (the "bigdata/" requests under the task-flow host): tasks with
 * their members and their status timeline (text, picture, voice, archive), kept in memory from
 * seed/task.json. Each change is pushed over chat to the
 * members but its author (type TASKGROUP_NOTIFY_PUSH), as the app receives it.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskPart implements StubServer.Part {

    private static final String PREFIX = "bigdata/";
    /** Uploaded pictures and voice by file id. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Sends a push over chat to a member who is online; one who is not misses it. */
    private static void deliver(String uid, String body) {
        if (StubServer.get() != null && StubServer.get().xmpp() != null) {
            StubServer.get().xmpp().push(uid, "task", body);
        }
    }

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        if (!r.name.startsWith(PREFIX)) {
            return false;
        }
        String cmd = r.name.substring(PREFIX.length());
        if (cmd.startsWith("file/")) {
            byte[] bytes = files.get(cmd.substring(5));
            r.reply(bytes == null ? 404 : 200, "application/octet-stream", bytes == null ? new byte[0] : bytes);
            return true;
        }
        JSONObject data = server.data("task");
        synchronized (data) {
            Map<String, String> p = cmd.equals("status/create_pic_media.json") ? multipart(r) : r.params;
            JSONObject answer = answer(cmd, p, data, server, r);
            if (answer == null) {
                return false;
            }
            r.json(answer);
        }
        return true;
    }

    private JSONObject answer(String cmd, Map<String, String> p, JSONObject data, StubServer server, StubServer.Request r) {
        long now = System.currentTimeMillis();
        String uid = p.get("uid");
        JSONObject task = p.get("task_id") == null ? null : find(data, Long.parseLong(p.get("task_id").trim()));
        JSONObject result = new JSONObject();
        result.put("result", 0);
        switch (cmd) {
            case "task/create.json": {
                task = new JSONObject();
                long id = data.getLongValue("next_task_id");
                data.put("next_task_id", id + 1);
                task.put("task_id", id);
                task.put("creator_uid", uid);
                task.put("task_name", p.get("task_name"));
                task.put("task_member", members(uid, p.get("task_member")));
                task.put("description", p.get("description"));
                task.put("dead_line", Long.parseLong(p.getOrDefault("dead_line", "0")));
                task.put("task_type", Integer.parseInt(p.getOrDefault("task_type", "0")));
                task.put("complete_state", 0);
                task.put("complete_time", 0);
                task.put("mail_id", "");
                task.put("create_time", now);
                task.put("update_time", now);
                task.put("status", new JSONArray());
                data.getJSONArray("tasks").add(task);
                push(server, task, uid, 0, "", 0, "");
                result.putAll(view(server, task));
                return result;
            }
            case "task/update.json": {
                if (task == null) {
                    return fail(result, "任务不存在");
                }
                JSONObject change = JSONObject.parseObject(p.get("update_param"));
                for (String key : Arrays.asList("task_name", "description", "dead_line")) {
                    if (change.get(key) != null) {
                        task.put(key, change.get(key));
                    }
                }
                if (change.get("task_member") != null && !JSONArray.parseArray(change.getString("task_member")).isEmpty()) {
                    task.put("task_member", members(task.getString("creator_uid"), change.getString("task_member")));
                }
                if (change.get("mail_id") != null) {
                    task.put("mail_id", change.getString("mail_id").trim());
                }
                task.put("update_time", now);
                push(server, task, uid, change.get("dead_line") != null ? 4 : 6, "", 0, "");
                result.put("update_time", now);
                return result;
            }
            case "task/bind_mail.json":
                if (task == null) {
                    return fail(result, "任务不存在");
                }
                task.put("mail_id", p.get("mail_id").trim());
                task.put("task_type", 1);
                result.put("create_time", task.getLongValue("create_time"));
                return result;
            case "task/delete.json":
                if (task == null || !task.getString("creator_uid").equals(uid)) {
                    return fail(result, "只有任务创建者可以删除任务");
                }
                data.getJSONArray("tasks").remove(task);
                push(server, task, uid, 5, "", 0, "");
                return result;
            case "task/user_timeline.json": {
                JSONArray tasks = new JSONArray();
                for (Object o : data.getJSONArray("tasks")) {
                    JSONObject t = (JSONObject) o;
                    if (Arrays.asList(t.getString("task_member").split(",")).contains(uid)) {
                        tasks.add(view(server, t));
                    }
                }
                result.put("tasks", tasks);
                return result;
            }
            case "status/timeline.json": {
                if (task == null) {
                    return fail(result, "任务不存在");
                }
                long since = Long.parseLong(p.getOrDefault("since_id", "0"));
                JSONObject t = view(server, task);
                JSONArray status = new JSONArray();
                for (Object o : task.getJSONArray("status")) {
                    if (((JSONObject) o).getLongValue("status_id") > since) {
                        JSONObject s = ((JSONObject) o).clone();
                        s.put("user_name", name(server, s.getString("uid")));
                        status.add(s);
                    }
                }
                t.put("status", status);
                result.put("task", t);
                return result;
            }
            case "status/create.json":
            case "status/complete.json":
            case "status/create_pic_media.json": {
                if (task == null) {
                    return fail(result, "任务不存在");
                }
                if (task.getIntValue("complete_state") == 1) {
                    return fail(result, "任务已归档");
                }
                int type = cmd.equals("status/create.json") ? 1 : cmd.equals("status/complete.json") ? 7
                        : Integer.parseInt(p.get("feature"));
                String file = "";
                if (type == 2 || type == 3) {
                    String fileId = data.getLongValue("next_status_id") + "_" + p.get("file_name");
                    files.put(fileId, Base64.getDecoder().decode(p.get("file")));
                    file = "http://" + server.host() + "/" + PREFIX + "file/" + fileId;
                }
                if (type == 7) {
                    task.put("complete_state", 1);
                    task.put("complete_time", now);
                }
                long statusId = data.getLongValue("next_status_id");
                data.put("next_status_id", statusId + 1);
                JSONObject s = new JSONObject();
                s.put("status_id", statusId);
                s.put("uid", uid);
                s.put("content_type", type);
                s.put("content", type == 1 ? p.get("content") : "");
                s.put("create_time", now);
                s.put("packetid", p.get("packetid"));
                if (!file.isEmpty()) {
                    s.put(type == 2 ? "pic_name" : "audio_name", file);
                    s.put("audio_duration", Integer.parseInt(p.getOrDefault("audio_duration", "0")));
                }
                task.getJSONArray("status").add(s);
                task.put("update_time", now);
                push(server, task, uid, type, s.getString("content"), statusId, p.get("packetid"));
                result.putAll(s);
                if (type == 2) {
                    // the picture's links as the app reads a new picture status: arrays of thumbnail and original
                    result.put("thumbnail_pic", Arrays.asList(file));
                    result.put("original_pic", Arrays.asList(file));
                }
                return result;
            }
            case "status/read.json":
                return result;
            default:
                return null;
        }
    }

    private static JSONObject fail(JSONObject result, String msg) {
        result.put("result", 1);
        result.put("error_msg", msg);
        return result;
    }

    private static JSONObject find(JSONObject data, long id) {
        for (Object o : data.getJSONArray("tasks")) {
            if (((JSONObject) o).getLongValue("task_id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The creator first, then the chosen members (a JSON array of uids), each once, joined by commas. */
    private static String members(String creator, String chosen) {
        List<String> list = new ArrayList<>();
        list.add(creator);
        for (Object m : chosen == null || chosen.isEmpty() ? new JSONArray() : JSONArray.parseArray(chosen)) {
            if (!list.contains(m.toString())) {
                list.add(m.toString());
            }
        }
        return String.join(",", list);
    }

    private static String name(StubServer server, String uid) {
        for (Object o : server.data("core").getJSONArray("users")) {
            if (((JSONObject) o).getString("uid").equals(uid)) {
                return ((JSONObject) o).getString("name");
            }
        }
        return uid;
    }

    /** A task as the app reads it: its fields, the members' names as member_info, without statuses. */
    private static JSONObject view(StubServer server, JSONObject task) {
        JSONObject t = task.clone();
        t.remove("status");
        JSONArray info = new JSONArray();
        for (String m : task.getString("task_member").split(",")) {
            JSONObject one = new JSONObject();
            one.put("uid", m);
            one.put("user_name", name(server, m));
            info.add(one);
        }
        t.put("member_info", info.toJSONString());
        return t;
    }

    private static void push(StubServer server, JSONObject task, String author, int type, String content, long statusId,
            String packetId) {
        JSONObject body = view(server, task);
        body.put("type", "TASKGROUP_NOTIFY_PUSH");
        body.put("uid", author);
        body.put("content_type", type);
        body.put("content", content);
        body.put("status_id", statusId);
        body.put("create_time", System.currentTimeMillis());
        body.put("packetid", packetId == null || packetId.isEmpty() ? "push-" + task.get("task_id") + "-" + System.nanoTime() : packetId);
        for (String m : task.getString("task_member").split(",")) {
            if (!m.equals(author)) {
                deliver(m, body.toJSONString());
            }
        }
    }

    /** The fields of a multipart/form-data body; a file part's bytes come as Base64, its name as file_name. */
    private static Map<String, String> multipart(StubServer.Request r) {
        Map<String, String> fields = new java.util.LinkedHashMap<>(r.params);
        String type = r.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fields.put("file_name", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replace("/", ""));
                fields.put(name, Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
