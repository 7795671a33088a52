/*
 * Plain stand-in for the teleconference server, which rings the members' phones and bridges the calls.
 * No phone rings here: "createConf" opens a conference whose invited members are invited a moment after
 * its answer and then join at once, "joinConf" adds members the same way and "delPartners" takes one out.
 * After each change every participant gets the status push over chat (EAS_CONFPARTNERSSTATUS_DOWN), as the
 * app receives it.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ConfPart implements StubServer.Part {

    /** The access number the bridge calls from; the app knows it as a group-call number. */
    private static final String BRIDGE = "95013733712";
    private static final String INVITING = "1";
    private static final String JOINED = "2";
    private static final String DELETED = "5";
    /** Conferences by id: member phone to its status entry, the caller first. */
    private final Map<String, Map<String, JSONObject>> conferences = new ConcurrentHashMap<>();
    private int nextId = 1;

    /** Sends a push over chat to a member who is online; one who is not misses it. */
    private static void deliver(String uid, String body) {
        if (StubServer.get() != null && StubServer.get().xmpp() != null) {
            StubServer.get().xmpp().push(uid, "conference", body);
        }
    }

    @Override
    public synchronized boolean handle(StubServer.Request r, StubServer server) throws IOException {
        JSONObject answer = new JSONObject();
        Map<String, JSONObject> conf;
        switch (r.name) {
            case "createConf":
                conf = new LinkedHashMap<>();
                String id = "conf" + nextId++;
                conferences.put(id, conf);
                join(conf, r.param("caller"), true);
                for (String callee : r.param("callee").split(";")) {
                    join(conf, callee, false);
                }
                answer.put("conferenceId", id);
                answer.put("phone", BRIDGE);
                answer.put("msg", "电话会议已发起，请注意接听来电");
                break;
            case "joinConf":
                conf = conferences.get(r.param("confId"));
                if (conf == null) {
                    answer.put("status", 0);
                    r.json(answer);
                    return true;
                }
                for (String callee : r.param("callee").split(";")) {
                    join(conf, callee, false);
                }
                break;
            case "delPartners":
                conf = conferences.get(r.param("confId"));
                if (conf == null || !conf.containsKey(r.param("callee"))) {
                    answer.put("status", 0);
                    r.json(answer);
                    return true;
                }
                conf.get(r.param("callee")).put("status", DELETED);
                conf.get(r.param("callee")).put("end", now());
                break;
            default:
                return false;
        }
        answer.put("status", 1);
        r.json(answer);
        if (r.name.equals("createConf")) {
            // the bridge rings the phones a moment after the caller has taken the conference's answer
            Map<String, JSONObject> made = conf;
            CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(() -> ring(made));
        } else {
            ring(conf);
        }
        return true;
    }

    /** Pushes the members' status, then each invited member joins and the status is pushed again. */
    private synchronized void ring(Map<String, JSONObject> conf) {
        push(conf);
        boolean joined = false;
        for (JSONObject p : conf.values()) {
            if (INVITING.equals(p.getString("status"))) {
                p.put("status", JOINED);
                joined = true;
            }
        }
        if (joined) {
            push(conf);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void join(Map<String, JSONObject> conf, String phone, boolean caller) {
        if (phone.trim().isEmpty()) {
            return;
        }
        JSONObject p = new JSONObject();
        p.put("callee", phone.trim());
        p.put("status", caller ? JOINED : INVITING);
        p.put("iscaller", String.valueOf(caller));
        p.put("speak", "false");
        p.put("mute", "false");
        p.put("begin", now());
        p.put("end", "");
        conf.put(phone.trim(), p);
    }

    private static void push(Map<String, JSONObject> conf) {
        JSONObject content = new JSONObject();
        content.put("confPartnersStatus", new JSONArray(new ArrayList<Object>(conf.values())));
        String body = "<msg><msg_type>EAS_CONFPARTNERSSTATUS_DOWN</msg_type><msg_content>"
                + content.toJSONString().replace("&", "&amp;").replace("<", "&lt;") + "</msg_content></msg>";
        for (String phone : conf.keySet()) {
            deliver(phone, body);
        }
    }
}
