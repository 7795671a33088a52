/*
 * Answers the app's moment, red-packet, upload-token and picture requests from the in-memory
 * moments data, which each moment and red-packet request locks while reading or changing it, after
 * checking that its authorization header is a token this part has issued; uploaded files are held
 * only in memory under random names and are served back under the pic/ path.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The work moments (ecircle) and red-packet requests, answered from seed/moments.json and kept in
 * memory: the OAuth token, timelines, likes, comments, notifications to the author, picture
 * uploads and red packets. Money is billing: this stand-in holds the red packets the seed gives
 * and the wallet balances, and never takes a payment; a new red packet needs a payment that the
 * pay server's stand-in has marked paid, which only a test's own call does (markPaid).
 */
public class MomentsPart implements StubServer.Part {

    private static final String MOMENT = "ecircle/service/moment/";
    private static final String REDPACK = "redpack/";
    /** notify_type of a comment on one's moment and of a like of it (NewNotifyActivity) */
    private static final int COMMENT = 1, LIKE = 4;
    /** Payments a test has marked paid (the pay server's answer); nothing else adds to it. */
    private static final java.util.Set<String> PAID = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    private final java.util.Set<String> tokens = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
    /** Uploaded pictures and videos by name, served under pic/NAME (as are the pictures of seed/pic). */
    private final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();

    /** For a test only: the pay server reports this payment as paid. */
    public static void markPaid(String payId) {
        PAID.add(payId);
    }

    private StubServer server;

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        this.server = server;
        JSONObject data = server.data("moments");
        if (r.name.equals("oauth/token")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            r.json(new JSONObject().fluentPut("status", 1).fluentPut("access_token", token));
            return true;
        }
        if (r.name.equals("pafs/rest/uploadservices/batchUpload")) {
            JSONArray list = new JSONArray();
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            for (int i = body.indexOf("filename=\""); i >= 0; i = body.indexOf("filename=\"", i + 1)) {
                String link = keep(r, body, i, ".png");
                list.add(new JSONObject().fluentPut("real_link", link).fluentPut("small_link", link).fluentPut("original_link", link));
            }
            // one file is answered as one object, as the voice uploader reads it
            r.json(new JSONObject().fluentPut("list", list.size() == 1 ? list.get(0) : list));
            return true;
        }
        if (r.name.equals("npafs/v1/uptoken") || r.name.equals("npafs/v1/nocallback_token")) {
            // an upload token in the form the Qiniu client reads: key:sign:policy
            String policy = new JSONObject().fluentPut("scope", "moments").fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString();
            // Unlike a Qiniu upload token, whose middle part is an HMAC-SHA1 signature of the
            // encoded policy made with the account's secret key, the middle part here is a random
            // UUID that signs nothing, so such a token is accepted only because it is kept in
            // tokens.
            String token = "npafs:" + UUID.randomUUID() + ":" + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            tokens.add(token);
            r.json(new JSONObject().fluentPut("token", token));
            return true;
        }
        if (r.name.equals("npafs/")) {
            // a form upload from the Qiniu client: the token, the app's x:myinfo and the file
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            r.exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
            // Qiniu verifies the token's signature and rejects a token whose policy deadline has
            // passed, while this check only asks whether the token was issued here, so the
            // deadline written into the policy is never read.
            if (!tokens.contains(part(body, "token")) || !body.contains("filename=\"")) {
                r.reply(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            // the chat's uploads send no x:myinfo
            JSONObject info = body.contains("name=\"x:myinfo\"") ? JSONObject.parseObject(part(body, "x:myinfo")) : new JSONObject();
            // type 14 is a short video (the stand-in makes no picture of its first frame: that link finds nothing), 12 a picture
            boolean video = "14".equals(info.getString("type"));
            String link = keep(r, body, body.indexOf("filename=\""), video ? ".mp4" : ".png");
            JSONObject payload = video ? new JSONObject().fluentPut("video_link", link).fluentPut("video_snapshot", link + ".png")
                    : new JSONObject().fluentPut("real_link", link).fluentPut("middle_link", link).fluentPut("small_link", link);
            r.json(new JSONObject().fluentPut("code", 200).fluentPut("payload", payload.fluentPut("clientinfo", info.getIntValue("clientinfo"))));
            return true;
        }
        if (r.name.startsWith("pic/")) {
            byte[] file = files.get(r.name.substring(4));
            java.io.File seeded = new java.io.File(StubServer.seedDir(), r.name);
            if (file == null && seeded.isFile() && seeded.getParentFile().getName().equals("pic")) {
                file = java.nio.file.Files.readAllBytes(seeded.toPath());
            }
            r.reply(file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return true;
        }
        if (!r.name.startsWith(MOMENT) && !r.name.startsWith(REDPACK)) {
            return false;
        }
        if (!tokens.contains(r.header("authorization"))) {
            // 1002 for the moments, 401 for the red packets: the app fetches a new token and retries
            r.json(r.name.startsWith(MOMENT) ? new JSONObject().fluentPut("result", 1002)
                    : new JSONObject().fluentPut("state_code", 401).fluentPut("msg", "token expired"));
            return true;
        }
        synchronized (data) {
            if (r.name.startsWith(MOMENT)) {
                moment(r, data, r.name.substring(MOMENT.length()).replace(".json", ""));
            } else {
                redpack(r, data, r.name.substring(REDPACK.length()));
            }
        }
        return true;
    }

    /** Keeps the file of the multipart upload's part that starts at from; the link it gives serves it back. */
    private String keep(StubServer.Request r, String body, int from, String ext) {
        String type = r.header("Content-Type");
        String end = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        int start = body.indexOf("\r\n\r\n", from) + 4;
        String name = UUID.randomUUID() + ext;
        files.put(name, body.substring(start, body.indexOf(end, start)).getBytes(StandardCharsets.ISO_8859_1));
        return "http://" + server.host() + "/pic/" + name;
    }

    /** The value of one field of a multipart form. */
    private static String part(String body, String name) {
        int i = body.indexOf("name=\"" + name + "\"");
        if (i < 0) {
            return null;
        }
        int from = body.indexOf("\r\n\r\n", i) + 4;
        return body.substring(from, body.indexOf("\r\n--", from));
    }

    private void moment(StubServer.Request r, JSONObject data, String op) throws IOException {
        JSONArray moments = data.getJSONArray("moments");
        String uid = r.param("uid");
        JSONObject ok = new JSONObject().fluentPut("result", 1);
        switch (op) {
            case "get_public_timeline":
            case "get_user_timeline":
            case "get_redpack_timeline": {
                JSONArray page = new JSONArray();
                long since = id(r.param("since_id")), max = id(r.param("max_id"));
                int rows = r.param("rows") == null ? 20 : Integer.parseInt(r.param("rows"));
                // newest first
                for (int i = moments.size() - 1; i >= 0 && page.size() < rows; i--) {
                    JSONObject m = moments.getJSONObject(i);
                    long mid = Long.parseLong(m.getString("moment_id"));
                    boolean mine = op.equals("get_public_timeline") ? m.getString("gid").equals(r.param("gid"))
                            : op.equals("get_user_timeline") ? m.getString("owner_id").equals(r.param("blogger"))
                            : !"0".equals(m.getString("rp_id"));
                    if (mine && (since == 0 || mid > since) && (max == 0 || mid < max)) {
                        page.add(view(data, m, uid));
                    }
                }
                r.json(ok.fluentPut("moments", page));
                return;
            }
            case "get_single_timeline": {
                JSONObject m = find(moments, r.param("moment_id"));
                r.json(m == null ? new JSONObject().fluentPut("result", 1006) : ok.fluentPut("moment", view(data, m, uid)));
                return;
            }
            case "get_like":
            case "get_comment": {
                JSONObject m = find(moments, r.param("moment_id"));
                if (m == null) {
                    r.json(new JSONObject().fluentPut("result", 1006));
                    return;
                }
                JSONObject v = view(data, m, uid);
                boolean like = op.equals("get_like");
                r.json(ok.fluentPut(like ? "likers" : "comments", JSONArray.parse(v.getString(like ? "likes" : "comments")))
                        .fluentPut("like_num", v.get("like_num")).fluentPut("comment_num", v.get("comment_num")));
                return;
            }
            case "get_unread_num": {
                int likes = 0, comments = 0;
                for (Object o : data.getJSONArray("notifies")) {
                    JSONObject n = (JSONObject) o;
                    if (n.getString("to").equals(uid) && !n.getBooleanValue("read")) {
                        if (n.getIntValue("notify_type") == LIKE) likes++; else comments++;
                    }
                }
                r.json(ok.fluentPut("like_unread", likes).fluentPut("comment_unread", comments));
                return;
            }
            case "get_notify":
            case "get_notify_all": {
                // unread=0 asks for the unread ones only (see UrlUtil.getGetNotify)
                boolean onlyUnread = "0".equals(r.param("unread"));
                JSONArray list = new JSONArray();
                JSONArray all = data.getJSONArray("notifies");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JSONObject n = all.getJSONObject(i);
                    if (!n.getString("to").equals(uid) || (onlyUnread && n.getBooleanValue("read"))) {
                        continue;
                    }
                    n.put("read", true);
                    JSONObject m = find(moments, n.getString("moment_id"));
                    JSONObject item = new JSONObject().fluentPut("notify_type", n.get("notify_type"))
                            .fluentPut("moment", m == null ? null : view(data, m, uid));
                    item.put("comment", n.get("comment"));
                    item.put("like", n.get("like"));
                    list.add(item);
                }
                r.json(ok.fluentPut("notifyList", list));
                return;
            }
            case "get_user_photo": {
                JSONArray list = new JSONArray();
                for (int i = moments.size() - 1; i >= 0 && list.size() < 3; i--) {
                    JSONObject m = moments.getJSONObject(i);
                    JSONArray img = JSONArray.parseArray(m.getString("img"));
                    if (m.getString("owner_id").equals(r.param("blogger")) && img != null && !img.isEmpty()) {
                        list.add(new JSONObject().fluentPut("photo", img.getJSONObject(0).getString("small_link")).fluentPut("moment_type", 1));
                    }
                }
                r.json(ok.fluentPut("user_momentline", list));
                return;
            }
            case "create_moment": {
                long next = 1;
                for (Object o : moments) next = Math.max(next, Long.parseLong(((JSONObject) o).getString("moment_id")) + 1);
                moments.add(new JSONObject().fluentPut("moment_id", String.valueOf(next)).fluentPut("gid", r.param("gid"))
                        .fluentPut("owner_id", uid).fluentPut("content", r.param("content"))
                        .fluentPut("img", r.param("img") == null ? "[]" : r.param("img")).fluentPut("video", r.param("video"))
                        .fluentPut("create_time", now()).fluentPut("rp_id", "0")
                        .fluentPut("likes", new JSONArray()).fluentPut("comments", new JSONArray()));
                r.json(ok);
                return;
            }
            case "like": {
                JSONObject m = find(moments, r.param("moment_id"));
                if (m == null) {
                    r.json(new JSONObject().fluentPut("result", 1006));
                    return;
                }
                JSONArray likes = m.getJSONArray("likes");
                likes.removeIf(l -> ((JSONObject) l).getString("uid").equals(uid));
                if ("1".equals(r.param("like"))) {
                    likes.add(new JSONObject().fluentPut("uid", uid).fluentPut("create_time", now()));
                    notify(data, m, uid, LIKE, new JSONObject().fluentPut("like_id", m.getString("moment_id") + "-" + uid)
                            .fluentPut("owner_id", uid).fluentPut("create_time", now()));
                }
                r.json(ok);
                return;
            }
            case "create_comment": {
                JSONObject m = find(moments, r.param("moment_id"));
                if (m == null) {
                    r.json(new JSONObject().fluentPut("result", 1006));
                    return;
                }
                JSONObject c = new JSONObject().fluentPut("comment_id", UUID.randomUUID().toString()).fluentPut("moment_id", m.getString("moment_id"))
                        .fluentPut("owner_id", uid).fluentPut("content", r.param("content")).fluentPut("create_time", now())
                        .fluentPut("father_id", r.param("father_id")).fluentPut("father_owner_id", r.param("father_owner_id"));
                m.getJSONArray("comments").add(c);
                notify(data, m, uid, COMMENT, c);
                r.json(ok);
                return;
            }
            case "delete_moment":
                moments.remove(find(moments, r.param("moment_id")));
                r.json(ok);
                return;
            case "delete_comment": {
                JSONObject m = find(moments, r.param("moment_id"));
                if (m != null) {
                    m.getJSONArray("comments").removeIf(c -> ((JSONObject) c).getString("comment_id").equals(r.param("comment_id"))
                            && ((JSONObject) c).getString("owner_id").equals(uid));
                }
                r.json(ok);
                return;
            }
            default:
                r.reply(404, "text/plain", op.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A new like or comment tells the moment's author, unless the author did it. */
    private void notify(JSONObject data, JSONObject m, String from, int type, JSONObject what) {
        if (!m.getString("owner_id").equals(from)) {
            data.getJSONArray("notifies").add(new JSONObject().fluentPut("to", m.getString("owner_id")).fluentPut("from", from)
                    .fluentPut("notify_type", type).fluentPut("moment_id", m.getString("moment_id"))
                    .fluentPut(type == LIKE ? "like" : "comment", withUser(data, what)).fluentPut("read", false));
        }
    }

    /** A moment as the app reads it: user info, liked, counts, and likes/comments as JSON text. */
    private JSONObject view(JSONObject data, JSONObject m, String uid) {
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(m));
        // the seed's links name 127.0.0.1 without a port: they are this server's
        for (String k : new String[]{"content", "img"}) {
            v.put(k, m.getString(k).replace("http://127.0.0.1/", "http://" + server.host() + "/"));
        }
        JSONArray likes = new JSONArray();
        boolean liked = false;
        for (Object o : m.getJSONArray("likes")) {
            JSONObject l = (JSONObject) o;
            liked |= l.getString("uid").equals(uid);
            likes.add(new JSONObject().fluentPut("like_id", m.getString("moment_id") + "-" + l.getString("uid"))
                    .fluentPut("create_time", l.getString("create_time")).fluentPut("userinfo", user(l.getString("uid"))));
        }
        JSONArray comments = new JSONArray();
        for (Object c : m.getJSONArray("comments")) {
            comments.add(withUser(data, (JSONObject) c));
        }
        v.put("userinfo", user(m.getString("owner_id")));
        if (!"0".equals(m.getString("rp_id"))) {
            // a red-packet moment: 1 not yet opened by the viewer, 2 opened (with the amount got)
            JSONObject p = packet(data.getJSONArray("redpackets"), m.getString("rp_id"));
            JSONObject g = p == null ? null : grabOf(p, uid);
            v.put("rp_status", g == null ? 1 : 2);
            v.put("rp_amount", g == null ? 0 : g.getIntValue("unpack_amount"));
        }
        v.put("liked", liked ? "1" : "0");
        v.put("like_num", likes.size());
        v.put("comment_num", comments.size());
        v.put("likes", likes.toJSONString());
        v.put("comments", comments.toJSONString());
        return v;
    }

    private JSONObject withUser(JSONObject data, JSONObject c) {
        JSONObject v = new JSONObject(new java.util.LinkedHashMap<>(c));
        v.put("userinfo", user(c.getString("owner_id")));
        // a reply hangs off another comment; a comment on the moment itself names the moment as its father
        if (c.getString("father_owner_id") != null && !c.getString("father_owner_id").isEmpty()
                && !c.getString("moment_id").equals(c.getString("father_id"))) {
            v.put("replyUserinfo", user(c.getString("father_owner_id")));
        }
        return v;
    }

    /** A user as the moments show one, from the accounts of seed/core.json. */
    private JSONObject user(String uid) {
        // the app names a person in a company as uid_gid
        String gid = uid.contains("_") ? uid.substring(uid.indexOf('_') + 1) : "g1";
        uid = uid.contains("_") ? uid.substring(0, uid.indexOf('_')) : uid;
        JSONObject core = server.data("core");
        JSONArray users = core.getJSONArray("users");
        JSONObject u = new JSONObject().fluentPut("id", uid + "_" + gid).fluentPut("gid", gid).fluentPut("phone", uid).fluentPut("name", uid);
        for (int i = 0; users != null && i < users.size(); i++) {
            JSONObject c = users.getJSONObject(i);
            if (uid.equals(c.getString("uid"))) {
                u.put("name", c.getString("name"));
                u.put("email", c.getString("email"));
                JSONArray orgname = new JSONArray();
                JSONArray companies = core.getJSONArray("companies");
                for (int j = 0; companies != null && j < companies.size(); j++) {
                    if (c.getJSONArray("companies") != null && c.getJSONArray("companies").contains(companies.getJSONObject(j).getString("cid"))) {
                        orgname.add(companies.getJSONObject(j).getString("name"));
                    }
                }
                u.put("orgname", orgname);
            }
        }
        return u;
    }

    private static JSONObject find(JSONArray list, String momentId) {
        for (Object o : list) {
            if (((JSONObject) o).getString("moment_id").equals(momentId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static long id(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void redpack(StubServer.Request r, JSONObject data, String op) throws IOException {
        JSONArray packets = data.getJSONArray("redpackets");
        String uid = r.param("uid");
        JSONObject ok = new JSONObject().fluentPut("state_code", 200);
        switch (op) {
            case "timestamp":
                r.json(ok.fluentPut("timestamp", System.currentTimeMillis()));
                return;
            case "pay_token": {
                // the pay server (PayPart) checks the account's requests with this token
                String token = UUID.randomUUID().toString();
                if (data.getJSONObject("paytokens") == null) {
                    data.put("paytokens", new JSONObject());
                }
                data.getJSONObject("paytokens").put(uid, token);
                r.json(ok.fluentPut("token", token));
                return;
            }
            case "wallet_money":
                r.json(ok.fluentPut("account_balance", data.getJSONObject("wallets").getIntValue(uid))
                        .fluentPut("account_phone", uid).fluentPut("account_withdraw", true));
                return;
            case "send":
            case "send_ecircle": {
                // the money must have been paid first; only a test marks a payment paid
                if (!PAID.contains(r.param("pay_id"))) {
                    r.json(new JSONObject().fluentPut("state_code", 402).fluentPut("msg", "支付未完成"));
                    return;
                }
                int total = Integer.parseInt(r.param("total_amount"));
                int num = r.param("total_num") == null ? 1 : Integer.parseInt(r.param("total_num"));
                JSONArray amounts = new JSONArray();
                for (int i = 0; i < num; i++) {
                    amounts.add(total / num + (i < total % num ? 1 : 0));
                }
                long rpId = packets.size() + 100;
                String wishing = r.param(op.equals("send") ? "wishing" : "content");
                packets.add(new JSONObject().fluentPut("rp_id", rpId).fluentPut("sender", uid).fluentPut("wishing", wishing)
                        .fluentPut("rp_type", r.param("rp_type") == null ? "normal" : r.param("rp_type")).fluentPut("receiver_type", r.param("receiver_type"))
                        .fluentPut("total_amount", total)
                        .fluentPut("total_num", num).fluentPut("amounts", amounts).fluentPut("grabs", new JSONArray())
                        .fluentPut("pack_time", System.currentTimeMillis()));
                r.json(ok.fluentPut("rp_id", rpId).fluentPut("password", String.valueOf(rpId)).fluentPut("wishing", wishing));
                return;
            }
            case "grab":
            case "open": {
                JSONObject p = packet(packets, r.param("rp_id"));
                if (p == null) {
                    r.json(new JSONObject().fluentPut("state_code", 404).fluentPut("msg", "红包不存在"));
                } else if (grabOf(p, uid) != null) {
                    r.json(detail(data, p, uid).fluentPut("state_code", 206));
                } else if (p.getJSONArray("grabs").size() >= p.getIntValue("total_num")) {
                    r.json(detail(data, p, uid).fluentPut("state_code", 207));
                } else if (op.equals("grab")) {
                    // 205: the packet may be opened; 208: it is the sender's own
                    r.json(new JSONObject().fluentPut("state_code", uid.equals(p.getString("sender")) ? "208" : "205")
                            .fluentPut("rp_id", p.getLongValue("rp_id")).fluentPut("rp_type", p.getString("rp_type"))
                            .fluentPut("receiver_type", p.getString("receiver_type") == null ? "group" : p.getString("receiver_type"))
                            .fluentPut("password", String.valueOf(p.getLongValue("rp_id"))).fluentPut("wishing", p.getString("wishing"))
                            .fluentPut("msg", uid.equals(p.getString("sender")) ? p.getString("wishing") : null)
                            .fluentPut("uid", p.getString("sender")).fluentPut("username", user(p.getString("sender")).getString("name")));
                } else {
                    JSONArray grabs = p.getJSONArray("grabs");
                    int amount = p.getJSONArray("amounts").getIntValue(grabs.size());
                    grabs.add(new JSONObject().fluentPut("uid", uid).fluentPut("unpack_amount", amount).fluentPut("unpack_time", System.currentTimeMillis()));
                    JSONObject wallets = data.getJSONObject("wallets");
                    wallets.put(uid, wallets.getIntValue(uid) + amount);
                    r.json(detail(data, p, uid).fluentPut("state_code", 206));
                }
                return;
            }
            case "detail": {
                JSONObject p = packet(packets, r.param("rp_id"));
                r.json(p == null ? new JSONObject().fluentPut("state_code", 404).fluentPut("msg", "红包不存在") : detail(data, p, uid).fluentPut("state_code", 200));
                return;
            }
            case "group_num": {
                // the group's owner and members, as the chat server's group service holds them
                GroupChatStandIn.Room room = server.xmpp().groups.rooms.get(r.param("group_id"));
                if (room == null) {
                    r.json(new JSONObject().fluentPut("state_code", 404).fluentPut("msg", "群不存在"));
                    return;
                }
                java.util.Set<String> people = new java.util.HashSet<>(room.owners.keySet());
                people.addAll(room.members.keySet());
                r.json(ok.fluentPut("num", people.size()));
                return;
            }
            case "send_by_me":
            case "send_to_me": {
                long smaller = id(r.param("smaller_than"));
                int size = r.param("size") == null ? 20 : Integer.parseInt(r.param("size"));
                JSONArray list = new JSONArray();
                int amount = 0, count = 0;
                for (int i = packets.size() - 1; i >= 0; i--) {
                    JSONObject p = packets.getJSONObject(i);
                    JSONObject g = grabOf(p, uid);
                    boolean mine = op.equals("send_by_me") ? p.getString("sender").equals(uid) : g != null;
                    if (!mine) {
                        continue;
                    }
                    amount += op.equals("send_by_me") ? p.getIntValue("total_amount") : g.getIntValue("unpack_amount");
                    count++;
                    if ((smaller == 0 || p.getLongValue("rp_id") < smaller) && list.size() < size) {
                        JSONObject owner = user(p.getString("sender"));
                        list.add(new JSONObject().fluentPut("rp_id", p.getLongValue("rp_id")).fluentPut("id", String.valueOf(p.getLongValue("rp_id")))
                                .fluentPut("rp_type", p.getString("rp_type")).fluentPut("total_amount", p.getIntValue("total_amount"))
                                .fluentPut("total_num", p.getIntValue("total_num")).fluentPut("left_num", p.getIntValue("total_num") - p.getJSONArray("grabs").size())
                                .fluentPut("pack_time", p.getLongValue("pack_time")).fluentPut("uid", owner.getString("id")).fluentPut("username", owner.getString("name"))
                                .fluentPut("unpack_amount", g == null ? 0 : g.getIntValue("unpack_amount"))
                                .fluentPut("unpack_time", g == null ? 0 : (int) (g.getLongValue("unpack_time") / 1000)));
                    }
                }
                JSONObject me = user(uid);
                r.json(ok.fluentPut("packs", list.toJSONString()).fluentPut("has_more", false).fluentPut("ac_num", count)
                        .fluentPut("ac_amount", amount).fluentPut("total_num", count).fluentPut("total_amount", amount)
                        .fluentPut("user", new JSONObject().fluentPut("name", me.getString("name")).fluentPut("avatar", me.getString("avatar")).toJSONString()));
                return;
            }
            default:
                r.reply(404, "text/plain", op.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The detail of a red packet: who sent it, who got how much, and how much the asker got. */
    private JSONObject detail(JSONObject data, JSONObject p, String uid) {
        JSONObject sender = user(p.getString("sender"));
        JSONArray history = new JSONArray();
        int total = 0, best = -1, bestAmount = -1;
        JSONArray grabs = p.getJSONArray("grabs");
        for (int i = 0; i < grabs.size(); i++) {
            if (grabs.getJSONObject(i).getIntValue("unpack_amount") > bestAmount) {
                bestAmount = grabs.getJSONObject(i).getIntValue("unpack_amount");
                best = i;
            }
        }
        for (int i = 0; i < grabs.size(); i++) {
            JSONObject g = grabs.getJSONObject(i);
            JSONObject who = user(g.getString("uid"));
            total += g.getIntValue("unpack_amount");
            history.add(new JSONObject().fluentPut("id", i + 1).fluentPut("uid", g.getString("uid")).fluentPut("username", who.getString("name"))
                    .fluentPut("unpack_amount", g.getIntValue("unpack_amount")).fluentPut("unpack_time", g.getLongValue("unpack_time"))
                    .fluentPut("best_luck", i == best && grabs.size() == p.getIntValue("total_num") && "random".equals(p.getString("rp_type")))
                    .fluentPut("rp_type", p.getString("rp_type")).fluentPut("total_num", p.getIntValue("total_num"))
                    .fluentPut("left_num", p.getIntValue("total_num") - grabs.size()));
        }
        JSONObject mine = grabOf(p, uid);
        return new JSONObject().fluentPut("pack", new JSONObject().fluentPut("rp_id", p.getLongValue("rp_id")).fluentPut("uid", sender.getString("id"))
                        .fluentPut("username", sender.getString("name")).fluentPut("wishing", p.getString("wishing")).fluentPut("rp_type", p.getString("rp_type"))
                        .fluentPut("receiver_type", "group").fluentPut("total_amount", p.getIntValue("total_amount")).fluentPut("total_num", p.getIntValue("total_num")))
                .fluentPut("unpack_history", history).fluentPut("amount", mine == null ? 0 : mine.getIntValue("unpack_amount"))
                .fluentPut("total_unpack_amount", total).fluentPut("total_size", grabs.size()).fluentPut("has_more", false);
    }

    private static JSONObject packet(JSONArray packets, String rpId) {
        for (Object o : packets) {
            if (String.valueOf(((JSONObject) o).getLongValue("rp_id")).equals(rpId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject grabOf(JSONObject p, String uid) {
        for (Object o : p.getJSONArray("grabs")) {
            if (((JSONObject) o).getString("uid").equals(uid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
