/*
 * Stand-in for the back end of the discovery apps: OA documents, interest groups and groups' member
 * counts (the Openfire plug-ins on port 9090 of the chat host), news, points, notices, the web apps'
 * pages (work overtime, forum, innovation race) and feather letters (the chat server's letter service and its letterInfo
 * request). Answers are computed from seed/discovery.json and the request; what the app changes
 * (signing, opinions, comments, likes, points, letters read) is kept in memory.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.sun.net.httpserver.HttpServer;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each request is answered by its name, and every handler reads and writes the "discovery" seed
 * object that server.data returns. Both handle and letter lock that object, so changes made over
 * HTTP and changes made by the chat relay never interleave.
 */
public class DiscoveryPart implements StubServer.Part {

    /** The interest-group plug-in listens where the app looks for it: port 9090 of the chat host. */
    private static HttpServer plugins;

    /**
     * This starts the plug-in listener on port 9090 once for the whole process. The class lock and
     * the null check make a second DiscoveryPart reuse the running listener. Its requests go
     * through this same handle with StubServer.get(), so the plug-in paths are answered by the
     * switch below.
     */
    public DiscoveryPart() {
        synchronized (DiscoveryPart.class) {
            if (plugins == null) {
                try {
                    plugins = HttpServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
                    plugins.createContext("/", ex -> {
                        StubServer.Request r = new StubServer.Request(ex);
                        // A path that no case of handle knows gets a 404 with an empty body.
                        if (!handle(r, StubServer.get())) {
                            r.reply(404, "text/plain", new byte[0]);
                        }
                    });
                    plugins.start();
                } catch (IOException e) {
                    // If binding fails, for example because the port is taken, the field goes back
                    // to null, so the next DiscoveryPart that is built tries to bind again.
                    plugins = null;
                }
            }
        }
    }

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        JSONObject d = server.data("discovery");
        // Every case runs under this lock, including the ones that only read, so a reply never
        // sees a half-made change to signing, comments, likes, points or letters.
        synchronized (d) {
            switch (r.name) {
                case "oaLogin": r.json(oaLogin(d.getJSONObject("oa"), r)); return true;
                case "oa/resetpsd": r.json(oaResetPassword(d.getJSONObject("oa"), r)); return true;
                case "getWaitSignList": r.json(signList(d.getJSONObject("oa"), r, true)); return true;
                case "getFinishSignList": r.json(signList(d.getJSONObject("oa"), r, false)); return true;
                // These five OA requests share signStep, which switches on r.name a second time to
                // pick the step.
                case "getSignData": case "agreeSign": case "selectStepAfterAgree": case "findBackSteps": case "selectBackStep":
                    r.json(signStep(d.getJSONObject("oa"), r, server)); return true;
                // The OA "file" that a document's downloadPath points at is just that document's
                // title, served as plain text.
                case "oaFile": text(r, "text/plain", doc(d.getJSONObject("oa"), r.param("id")).getString("traceTitle")); return true;
                // The group list is rebuilt on every request from the seeded groups plus the
                // public rooms the chat server holds at that moment, so a room made in the app
                // shows up without a restart.
                case "plugins/interestgroup/list": r.json(groups(withRooms(d.getJSONArray("groups"), server), r)); return true;
                case "plugins/interestgroup/exist": r.json(groupExists(withRooms(d.getJSONArray("groups"), server), r.param("name"))); return true;
                // Unlike the other requests, this one carries its query as a JSON body and not as
                // parameters.
                case "plugins/service/getroomusersnum": r.json(roomUsers(JSON.parseObject(new String(r.body, StandardCharsets.UTF_8)), server)); return true;
                case "newsLogin": newsLogin(r); return true;
                case "news/list": r.json(newsList(d, r, server)); return true;
                case "news/num": case "news/like": case "news/comment": r.json(newsNum(d, r)); return true;
                // page gives null for an unknown id, and text then answers with a 404.
                case "news/page": text(r, "text/html", page(find(d.getJSONArray("news"), "id", r.param("id")), "title", "body")); return true;
                case "integral/home": case "integral/sign": case "integral/list": r.json(points(d.getJSONObject("points"), r)); return true;
                case "notices": r.json(notices(d.getJSONArray("notices"), r)); return true;
                case "noticeinfo_multi": r.json(noticeInfo(d.getJSONArray("notices"), r.param("noticeIds"))); return true;
                case "notice": text(r, "text/html", page(find(d.getJSONArray("notices"), "id", r.param("id")), "title", "main_text")); return true;
                case "overtime": text(r, "text/html", overtime(d, server, r.param("uid"))); return true;
                // The request name itself ("forum" or "race") is the key into webApps.
                case "forum": case "race": text(r, "text/html", webApp(d.getJSONObject("webApps").getJSONObject(r.name))); return true;
                // a forum link that a moment holds
                case "share/forum": text(r, "text/html", webApp(d.getJSONObject("webApps").getJSONObject("forum"))); return true;
                case "integral/rule": text(r, "text/html", "<html><body><p>" + d.getJSONObject("points").getString("rule") + "</p></body></html>"); return true;
                case "banner": text(r, "text/html", page(find(d.getJSONArray("banners"), "id", r.param("id")), "bannerTitle", "body")); return true;
                case "letterInfo": r.json(letterInfo(d.getJSONObject("letters"), r.param("packetId"))); return true;
                default: return false;
            }
        }
    }

    /**
     * This builds the common reply. When data is null, the reply has no "data" key at all, rather
     * than a null one.
     */
    private static JSONObject status(int status, String msg, Object data) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("msg", msg);
        if (data != null) {
            o.put("data", data);
        }
        return o;
    }

    private static void text(StubServer.Request r, String type, String body) throws IOException {
        // A null body means "not found" to every caller, so it becomes a 404 with no content;
        // otherwise the given type gets a UTF-8 charset appended.
        r.reply(body == null ? 404 : 200, type + ";charset=UTF-8", body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * This is a linear search that returns the first element whose key, read as a string, equals
     * value. A numeric seed id 3 therefore matches "3", and a null value matches nothing.
     */
    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; value != null && i < array.size(); i++) {
            if (value.equals(array.getJSONObject(i).getString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static String page(JSONObject o, String title, String body) {
        // The caller names which fields hold the heading and the text, and both are put into the
        // HTML as they are.
        return o == null ? null : "<html><body><h3>" + o.getString(title) + "</h3><p>" + o.getString(body) + "</p></body></html>";
    }

    // ---- OA ----

    /** The app sends the OA password DES-encrypted with its own key, so it is checked the same way. */
    private static String encrypted(String password) {
        try {
            // The seed holds plain passwords, so they are encrypted here and compared with what
            // the app sent. If the class cannot be loaded, the plain password is compared instead.
            return (String) Class.forName("com.evrerel.chinamobile.util.DESEncrypt").getMethod("encrypt", String.class).invoke(null, password);
        } catch (ReflectiveOperationException e) {
            return password;
        }
    }

    /**
     * The status codes are 2 for a phone with no OA account, 5 for a first log-in without a user
     * name, 3 for a wrong name or password, and 1 for success. On success the token "oa-" + name
     * is returned, which owner() later reads back.
     */
    private JSONObject oaLogin(JSONObject oa, StubServer.Request r) {
        String phone = r.param("phone");
        JSONObject account = find(oa.getJSONArray("accounts"), "phone", phone);
        if (account == null) {
            return status(2, "该手机号不存在OA账号", new JSONObject());
        }
        String name = r.param("oa_name");
        if (name == null) {
            return status(5, "首次登录请输入OA用户名和密码", new JSONObject());
        }
        if (!name.equals(account.getString("oa_name")) || !encrypted(account.getString("password")).equals(r.param("password"))) {
            return status(3, "用户名密码错误", new JSONObject());
        }
        JSONObject data = new JSONObject();
        data.put("info", "oa-" + name);
        data.put("multiAccountsFlag", account.getString("multiAccounts"));
        return status(1, "登录成功", data);
    }

    /** 忘记密码 after the texted code: the phone's OA account takes the new password (DES-encrypted, twice). */
    private JSONObject oaResetPassword(JSONObject oa, StubServer.Request r) {
        JSONObject account = find(oa.getJSONArray("accounts"), "phone", r.param("phone"));
        if (account == null || !account.getString("oa_name").equals(r.param("oa_name"))) {
            return status(0, "OA账号不存在", null);
        }
        // Both the new and the repeated password arrive encrypted. They are decrypted and must
        // match, and the plain value is stored, so the next oaLogin encrypts it again to compare.
        String password = DESEncrypt.decrypt(r.param("nPsd"));
        if (!password.equals(DESEncrypt.decrypt(r.param("rPsd")))) {
            return status(0, "两次密码不一致", null);
        }
        account.put("password", password);
        return status(1, "密码修改成功", null);
    }

    private static String owner(StubServer.Request r) {
        String token = r.param("oa_token");
        // A token of "oa-zhang" gives the owner "zhang". Any other token, or none, gives null,
        // which the OA handlers answer as an expired log-in.
        return token != null && token.startsWith("oa-") ? token.substring(3) : null;
    }

    private JSONObject doc(JSONObject oa, String id) {
        return find(oa.getJSONArray("docs"), "traceInstanceIndexId", id);
    }

    /**
     * This lists the log-in owner's documents, in pages of ten.
     */
    private JSONObject signList(JSONObject oa, StubServer.Request r, boolean waiting) {
        String owner = owner(r);
        if (owner == null) {
            return status(0, "OA登录已失效，请重新登录", null);
        }
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : oa.getJSONArray("docs")) {
            JSONObject doc = (JSONObject) o;
            // With waiting true, only documents in state 0 are kept. With waiting false, any other
            // state is kept: 1 (signed) or 2 (returned).
            if (owner.equals(doc.getString("owner")) && (doc.getIntValue("traceState") == 0) == waiting) {
                JSONObject item = new JSONObject();
                for (String k : new String[]{"traceInstanceIndexId", "traceTitle", "createUserName", "traceStartTime", "traceState", "tracePriority", "docNum"}) {
                    item.put(k, doc.get(k));
                }
                mine.add(item);
            }
        }
        // Pages count from 1, and the default is 1.
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        JSONObject info = new JSONObject();
        info.put("RecordNums", mine.size());
        // Both bounds are clamped to the list size. With 23 documents, page 3 gives items 20 to 22
        // and page 4 gives an empty list, while RecordNums still reports 23.
        info.put("list", mine.subList(Math.min(mine.size(), (page - 1) * 10), Math.min(mine.size(), page * 10)));
        JSONObject data = new JSONObject();
        data.put("info", info);
        return status(1, "", data);
    }

    private JSONObject signStep(JSONObject oa, StubServer.Request r, StubServer server) {
        JSONObject doc = doc(oa, r.param("traceInstanceIndexId"));
        String owner = owner(r);
        // A document that belongs to another owner is answered the same way as one that does not
        // exist.
        if (owner == null || doc == null || !owner.equals(doc.getString("owner"))) {
            return status(0, owner == null ? "OA登录已失效，请重新登录" : "公文不存在", null);
        }
        JSONObject data = new JSONObject();
        data.put("type", 1);
        switch (r.name) {
            case "getSignData": {
                JSONObject main = new JSONObject();
                main.put("标题", doc.get("traceTitle"));
                main.put("拟稿人", doc.get("createUserName"));
                main.put("拟稿时间", doc.get("traceStartTime"));
                main.put("紧急程度", doc.get("level"));
                // The stored opinions are merged into MAIN, so after sign() the leader's opinion
                // appears beside the title fields.
                main.putAll(doc.getJSONObject("opinions"));
                JSONObject file = new JSONObject();
                // The download address leads back to the oaFile case of this same server.
                file.put("downloadPath", "http://" + server.host() + "/eas/oaFile?id=" + doc.getString("traceInstanceIndexId"));
                JSONObject info = new JSONObject();
                info.put("contentFile", file);
                info.put("MAIN", main);
                data.put("info", info);
                break;
            }
            case "agreeSign": {
                // Only a waiting document (state 0) can be signed. A second agreeSign after
                // signing is refused.
                if (doc.getIntValue("traceState") != 0) {
                    return status(0, "该公文已处理", null);
                }
                JSONObject info = new JSONObject();
                // With no next steps, the document is signed at once. Otherwise the steps are
                // returned for the user to pick, and signing waits for selectStepAfterAgree.
                if (doc.getJSONArray("nextSteps").isEmpty()) {
                    sign(doc, owner, r.param("opinion"), 1);
                    info.put("KEY", "OK");
                    info.put("alertMsg", "提交成功");
                } else {
                    info.put("KEY", "STEP");
                    info.put("nextStepList", doc.getJSONArray("nextSteps"));
                }
                data.put("info", info);
                break;
            }
            case "selectStepAfterAgree": {
                // stepJson is a JSON array, and only the tracePathDetailId of its first element is
                // looked up among the document's nextSteps. An empty or missing array is refused.
                JSONArray chosen = JSON.parseArray(r.param("stepJson"));
                JSONObject step = chosen == null || chosen.isEmpty() ? null
                        : find(doc.getJSONArray("nextSteps"), "tracePathDetailId", chosen.getJSONObject(0).getString("tracePathDetailId"));
                if (step == null || doc.getIntValue("traceState") != 0) {
                    return status(0, "步骤不存在", null);
                }
                sign(doc, owner, r.param("opinion"), 1);
                data.put("info", "已提交至" + step.getString("pathTitle"));
                break;
            }
            case "findBackSteps":
                data.put("info", doc.getJSONArray("backSteps"));
                break;
            // The remaining case is selectBackStep. orderId must name one of the document's
            // backSteps, and the document then moves to state 2 with a fixed opinion.
            default: {
                JSONObject step = find(doc.getJSONArray("backSteps"), "orderId", r.param("orderId"));
                if (step == null || doc.getIntValue("traceState") != 0) {
                    return status(0, "步骤不存在", null);
                }
                sign(doc, owner, "退回", 2);
                data.put("info", "已退回至" + step.getString("pathTitle"));
            }
        }
        return status(1, "", data);
    }

    /**
     * This replaces the leader-opinion entry, rather than adding to it, with a one-element JSON
     * array held as a string. An empty or missing opinion falls back to a default text, and the
     * new state takes the document out of the waiting list.
     */
    private static void sign(JSONObject doc, String owner, String opinion, int state) {
        JSONObject mind = new JSONObject();
        mind.put("user_name", owner);
        mind.put("user_mind", opinion == null || opinion.isEmpty() ? "同意" : opinion);
        JSONArray minds = new JSONArray();
        minds.add(mind);
        doc.getJSONObject("opinions").put("公司领导批示", minds.toJSONString());
        doc.put("traceState", state);
    }

    // ---- interest groups ----

    /** The app encodes a name and its HTTP task escapes the escapes, so the plug-in decodes once more. */
    private static String plain(String value) {
        // A value is decoded only when it still holds a "%". A name the app sent already decoded,
        // with no "%", passes through unchanged.
        return value == null || !value.contains("%") ? value : java.net.URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** The seeded groups and the public rooms that the chat server's group service holds. */
    private static JSONArray withRooms(JSONArray seeded, StubServer server) {
        // The seeded array is copied so that adding rooms never changes the seed itself.
        JSONArray all = new JSONArray(new ArrayList<>(seeded));
        Map<String, GroupChatStandIn.Room> rooms = server.xmpp().groups.rooms;
        // The room map is changed by chat server threads, so it is locked while it is walked.
        synchronized (rooms) {
            for (Map.Entry<String, GroupChatStandIn.Room> e : rooms.entrySet()) {
                Map<String, String> c = e.getValue().config;
                // A room is listed only if its configuration marks it public with "1" and no
                // seeded group already has its key as jid. The key becomes the group's jid.
                if ("1".equals(c.get("muc#roomconfig_publicroom")) && find(all, "jid", e.getKey()) == null) {
                    all.add(new JSONObject().fluentPut("name", c.get("muc#roomconfig_roomname")).fluentPut("desc", c.getOrDefault("muc#roomconfig_roomdesc", ""))
                            .fluentPut("subject", c.get("muc#roomconfig_subject")).fluentPut("url", c.get("muc#roomconfig_picture"))
                            .fluentPut("jid", e.getKey()).fluentPut("isHot", 0));
                }
            }
        }
        return all;
    }

    /** The number of a group's owners and members; the room is named by its address (node@service) or its node. */
    private static JSONObject roomUsers(JSONObject q, StubServer server) {
        // A name like "node@service" becomes "node", and a bare node passes through the split
        // unchanged. A room the chat server does not hold counts 0.
        GroupChatStandIn.Room room = server.xmpp().groups.rooms.get(q.getString("name").split("@")[0]);
        return new JSONObject().fluentPut("num", room == null ? 0 : GroupChatStandIn.all(room).size());
    }

    private JSONObject groups(JSONArray all, StubServer.Request r) {
        String key = plain(r.param("key"));
        JSONArray found = new JSONArray();
        for (Object o : all) {
            JSONObject g = (JSONObject) o;
            // A null key lists every group; otherwise a group matches when the key appears in its
            // name or its description.
            if (key == null || g.getString("name").contains(key) || g.getString("desc").contains(key)) {
                found.add(g);
            }
        }
        int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
        // start defaults to 0 and count defaults to everything found. With 7 groups, start 5 and
        // count 10 give groups 5 and 6.
        int count = r.param("count") == null ? found.size() : Integer.parseInt(r.param("count"));
        return status(1, "", new JSONArray(found.subList(Math.min(start, found.size()), Math.min(found.size(), start + count))));
    }

    private JSONObject groupExists(JSONArray all, String name) {
        JSONObject g = find(all, "name", plain(name));
        // Without a match, status leaves out "data" and "exist" is 0; with a match, the group is
        // the data and "exist" is 1.
        JSONObject o = status(1, "", g);
        o.put("exist", g == null ? 0 : 1);
        return o;
    }

    // ---- news ----

    /** The news site's log-in: sets the session cookies that the news pages read. */
    private void newsLogin(StubServer.Request r) throws IOException {
        String user = r.param("user_name");
        if (user == null) {
            r.json(status(0, "缺少用户", null));
            return;
        }
        r.exchange.getResponseHeaders().add("Set-Cookie", "news_user=" + user + "; Path=/");
        // The session cookie is just the user name's hash in hex, so the same user always gets the
        // same session value. When no type is sent, news_type is the text "null".
        r.exchange.getResponseHeaders().add("Set-Cookie", "news_session=" + Integer.toHexString(user.hashCode()) + "; Path=/");
        r.exchange.getResponseHeaders().add("Set-Cookie", "news_type=" + r.param("type") + "; Path=/");
        r.json(status(1, "", null));
    }

    private JSONObject newsList(JSONObject d, StubServer.Request r, StubServer server) {
        // A missing topic_id becomes -1, which means all topics.
        int topic = r.param("topic_id") == null ? -1 : Integer.parseInt(r.param("topic_id"));
        // id works as a cursor: only news with a smaller id is listed. Without it,
        // Integer.MAX_VALUE lets every item through.
        int before = r.param("id") == null ? Integer.MAX_VALUE : Integer.parseInt(r.param("id"));
        int count = r.param("count") == null ? 10 : Integer.parseInt(r.param("count"));
        JSONArray list = new JSONArray();
        JSONArray news = d.getJSONArray("news");
        // The seed array is walked from its end. If the seed lists news by rising id, ids 1 to 30
        // with id=21 and count 10 give 20 down to 11.
        for (int i = news.size() - 1; i >= 0; i--) {
            JSONObject n = news.getJSONObject(i);
            if ((topic == -1 || n.getIntValue("topic_id") == topic) && n.getIntValue("id") < before && list.size() < count) {
                JSONObject item = new JSONObject();
                for (String k : new String[]{"id", "title", "abstr", "isTop", "islock"}) {
                    item.put(k, n.get(k));
                }
                // Comments are kept in memory by news id as a string, so the count includes
                // comments added through news/comment.
                JSONArray comments = d.getJSONObject("newsComments").getJSONArray(n.getString("id"));
                item.put("comments", comments == null ? 0 : comments.size());
                item.put("news_url", "http://" + server.host() + "/eas/news/page?id=" + n.getString("id"));
                item.put("pic_url", "");
                list.add(item);
            }
        }
        return status(1, "", list);
    }

    private JSONObject newsNum(JSONObject d, StubServer.Request r) {
        // These three requests share this answer. news/comment first appends the text and
        // news/like first adds one like, then all three return the current counts.
        String id = r.param("id");
        if (find(d.getJSONArray("news"), "id", id) == null) {
            return status(0, "资讯不存在", null);
        }
        JSONObject comments = d.getJSONObject("newsComments");
        JSONObject likes = d.getJSONObject("newsLikes");
        if (r.name.equals("news/comment")) {
            if (!comments.containsKey(id)) {
                comments.put(id, new JSONArray());
            }
            comments.getJSONArray(id).add(r.param("comment"));
        } else if (r.name.equals("news/like")) {
            // Each like adds one, however often the same user likes.
            likes.put(id, likes.getIntValue(id) + 1);
            // The liked flag is stored on the discovery object as "liked" + id, not per user, so
            // after one like is_like is 1 for everyone.
            d.put("liked" + id, 1);
        }
        JSONObject data = new JSONObject();
        data.put("comments", comments.containsKey(id) ? comments.getJSONArray(id).size() : 0);
        data.put("likes", likes.getIntValue(id));
        data.put("is_like", d.getIntValue("liked" + id));
        return status(1, "", data);
    }

    // ---- points ----

    private JSONObject points(JSONObject p, StubServer.Request r) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject data = new JSONObject();
        if (r.name.equals("integral/sign")) {
            // Dates are compared as yyyy-MM-dd strings, so only one sign-in per calendar day is
            // allowed.
            if (today.equals(p.getString("last_sign"))) {
                return status(0, "今天已经签到过了", null);
            }
            p.put("last_sign", today);
            p.put("integral", p.getIntValue("integral") + 5);
            JSONObject row = new JSONObject();
            row.put("integral_msg", "签到");
            row.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            row.put("integral", 5);
            // The new row goes in at index 0, so the detail list stays newest first, as
            // integral/list pages it.
            p.getJSONArray("detail").add(0, row);
            data.put("integral_add_tod", 5);
            data.put("integral_add_tom", 5);
        } else if (r.name.equals("integral/list")) {
            JSONArray detail = p.getJSONArray("detail");
            int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
            int count = r.param("count") == null ? 10 : Integer.parseInt(r.param("count"));
            data.put("list", new JSONArray(detail.subList(Math.min(start, detail.size()), Math.min(detail.size(), start + count))));
            // has_more tells whether rows follow this page. With 25 rows, start 20 and count 10
            // give rows 20 to 24 and has_more 0.
            data.put("has_more", start + count < detail.size() ? 1 : 0);
            data.put("integral_readme", "积分可用于兑换礼品");
            return status(1, "", data);
        } else {
            data.put("integral", p.getIntValue("integral"));
            data.put("is_sign", today.equals(p.getString("last_sign")) ? 1 : 0);
            data.put("integral_add", 5);
            data.put("integral_readme", "");
            // The rule link is given only when the seed has a rule, and it leads to the
            // integral/rule case.
            data.put("integral_rule_readme", p.containsKey("rule") ? "http://" + StubServer.get().host() + "/eas/integral/rule" : "");
            data.put("activitys", banners(StubServer.get(), "points"));
            if (p.containsKey("rank")) {
                // the user's place among the company's colleagues, and whether it went up (1) or down
                data.put("integral_rank", p.getString("rank"));
                data.put("integral_status", p.getIntValue("rank_status"));
                data.put("sumIntegral", p.getIntValue("integral"));
            }
            JSONArray tasks = new JSONArray();
            for (Object t : p.getJSONArray("tasks")) {
                // a task's page on this server (a url from "/") is given with the server's address
                JSONObject task = ((JSONObject) t).clone();
                task.put("url", (task.getString("url").startsWith("/") ? "http://" + StubServer.get().host() : "") + task.getString("url"));
                tasks.add(task);
            }
            data.put("tasks", tasks);
        }
        // The grade is computed on every points reply: LV2 from 100 points upward, LV1 below that.
        data.put("grade", p.getIntValue("integral") >= 100 ? "LV2" : "LV1");
        data.put("continuous_day", streak(p.getJSONArray("detail")));
        return status(1, "", data);
    }

    /** The run of consecutive days with a sign-in (签到) up to today, or up to yesterday while today has none yet. */
    private static int streak(JSONArray detail) {
        // Only sign-in rows count, and the first ten characters of their time give the date.
        List<String> days = new ArrayList<>();
        for (Object o : detail) {
            if ("签到".equals(((JSONObject) o).getString("integral_msg"))) {
                days.add(((JSONObject) o).getString("time").substring(0, 10));
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        // When today has no sign-in yet, counting starts from yesterday, so a streak is not lost
        // before the user signs in today. With sign-ins yesterday and the day before, but not
        // today, the result is 2.
        if (!days.contains(format.format(day.getTime()))) {
            day.add(Calendar.DATE, -1);
        }
        int run = 0;
        // Counting goes back one day at a time and stops at the first day with no sign-in.
        // Sign-ins today, yesterday and three days ago give 2.
        for (; days.contains(format.format(day.getTime())); day.add(Calendar.DATE, -1)) {
            run++;
        }
        return run;
    }

    // ---- notices ----

    private JSONObject notices(JSONArray all, StubServer.Request r) {
        // smaller_than and bigger_than are exclusive bounds on the id, and a missing one leaves
        // that side open.
        long smaller = r.param("smaller_than") == null ? Long.MAX_VALUE : Long.parseLong(r.param("smaller_than"));
        long bigger = r.param("bigger_than") == null ? Long.MIN_VALUE : Long.parseLong(r.param("bigger_than"));
        int count = r.param("count") == null ? 10 : Integer.parseInt(r.param("count"));
        JSONArray list = new JSONArray();
        // The array is walked from its end and the walk stops once count notices are taken. Unlike
        // the other lists, the reply has no status and holds only "notices".
        for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
            JSONObject n = all.getJSONObject(i);
            if (n.getLongValue("id") < smaller && n.getLongValue("id") > bigger) {
                JSONObject item = new JSONObject();
                for (String k : new String[]{"id", "title", "overview", "type", "create_at"}) {
                    item.put(k, n.get(k));
                }
                item.put("iconurl", "");
                list.add(item);
            }
        }
        JSONObject o = new JSONObject();
        o.put("notices", list);
        return o;
    }

    private JSONObject noticeInfo(JSONArray all, String ids) {
        JSONArray data = new JSONArray();
        // Ids are separated by commas and answered in the order they were asked. Unknown ids are
        // skipped, and no ids give an empty list.
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JSONObject n = find(all, "id", id);
            if (n != null) {
                JSONObject item = new JSONObject();
                item.put("id", n.get("id"));
                item.put("main_text", n.get("main_text"));
                data.add(item);
            }
        }
        return status(1, "", data);
    }

    // ---- the app check: the discovery apps' addresses and lists ----

    /** What the app check carries for the discovery apps: news topics, the web apps, and their addresses. */
    static JSONObject appCheck(JSONObject extra, StubServer server) {
        // The addresses are written into the given extra object, which CorePart passes as a clone.
        // The returned object holds the top-level fields that CorePart merges into the app check.
        JSONObject d = server.data("discovery");
        String eas = "http://" + server.host() + "/eas/";
        extra.put("login_for_news", eas + "newsLogin");
        extra.put("overtimeUrl", eas + "overtime");
        extra.put("wecenterUrl", eas + "forum");
        JSONArray apps = new JSONArray();
        for (String name : d.getJSONObject("webApps").keySet()) {
            JSONObject app = d.getJSONObject("webApps").getJSONObject(name);
            // Only web apps with a param_type are offered, and each url is /eas/<name>, which
            // handle answers by the same name.
            if (app.containsKey("param_type")) {
                apps.add(new JSONObject().fluentPut("name", app.getString("title")).fluentPut("url", eas + name)
                        .fluentPut("param_type", app.getIntValue("param_type")));
            }
        }
        return new JSONObject().fluentPut("wecenterNews", d.getJSONArray("topics")).fluentPut("application", apps)
                .fluentPut("messageBanner", banners(server, "messages"));
    }

    /** The banners of one place (the messages tab, the points), their picture and page on this server. */
    private static JSONArray banners(StubServer server, String place) {
        // Only the banners seeded for the given place are returned. Their picture and page
        // addresses are made absolute with this server's host, and the page leads to the banner
        // case.
        JSONArray out = new JSONArray();
        for (Object o : server.data("discovery").getJSONArray("banners")) {
            JSONObject b = (JSONObject) o;
            if (place.equals(b.getString("place"))) {
                out.add(new JSONObject().fluentPut("id", b.getIntValue("id")).fluentPut("bannerTitle", b.getString("bannerTitle"))
                        .fluentPut("shareContent", b.getString("shareContent")).fluentPut("isLock", b.getIntValue("isLock"))
                        .fluentPut("picUrl", "http://" + server.host() + b.getString("picUrl"))
                        .fluentPut("pageUrl", "http://" + server.host() + "/eas/banner?id=" + b.getIntValue("id")));
            }
        }
        return out;
    }

    // ---- the web apps ----

    private static String webApp(JSONObject app) {
        StringBuilder b = new StringBuilder("<html><body><h3>" + app.getString("title") + "</h3><ul>");
        for (Object item : app.getJSONArray("items")) {
            // Items are written in their string form with no escaping.
            b.append("<li>").append(item).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    /** The user's overtime records; the app sends the uid DES-encrypted, so it is matched the same way. */
    private String overtime(JSONObject d, StubServer server, String uid) {
        // The uid parameter is compared with each seeded user's encrypted uid. When no user
        // matches, null is returned, and text answers it with a 404.
        for (Object o : server.data("core").getJSONArray("users")) {
            String user = ((JSONObject) o).getString("uid");
            if (uid != null && uid.equals(encrypted(user))) {
                // The items are replaced in a copy, so the seeded overtime app keeps its own items
                // for other users.
                JSONObject app = d.getJSONObject("webApps").getJSONObject("overtime").clone();
                JSONArray mine = new JSONArray();
                for (Object rec : d.getJSONArray("overtime")) {
                    if (user.equals(((JSONObject) rec).getString("uid"))) {
                        mine.add(((JSONObject) rec).getString("date") + " 加班 " + ((JSONObject) rec).getString("hours") + " 小时");
                    }
                }
                app.put("items", mine);
                return webApp(app);
            }
        }
        return null;
    }

    // ---- feather letters ----

    /**
     * The chat server's letter service, shown each message that the chat stand-in relays: a letter
     * (a message with urn:xmpp:letter) is kept with each addressee as unread; a read receipt (the
     * letter's id in urn:xmpp:letter) marks its sender as a reader and tells the letter's sender the
     * counts. True for a receipt, which goes no further.
     */
    static boolean letter(StubServer server, ServerRuntimeContext xmpp, Entity to, Stanza stanza) {
        // a letter to a group is seen in the copies that the group service hands its members
        if (!"message".equals(stanza.getName()) || stanza.getFrom() == null || to == null || !XmppStandIn.DOMAIN.equals(to.getDomain())
                || stanza.getInnerElementsNamed("letter", "urn:xmpp:letter").isEmpty()) {
            // Anything that is not a message to this chat domain carrying a letter element is left
            // for the relay to handle as usual.
            return false;
        }
        // An empty id list means the message is the letter itself. A letter element that holds an
        // id is a read receipt for that letter.
        List<XMLElement> ids = stanza.getInnerElementsNamed("letter", "urn:xmpp:letter").get(0).getInnerElementsNamed("id");
        JSONObject d = server.data("discovery");
        synchronized (d) {
            JSONObject letters = d.getJSONObject("letters");
            if (ids.isEmpty()) {
                // one copy for each addressee; a group's copies come from the room, as "room/uid name"
                boolean group = "groupchat".equals(stanza.getAttributeValue("type"));
                // A room copy comes from "room/uid name", so the sender is the first word of the
                // resource. A direct letter's sender is the node of its from address.
                String sender = group ? stanza.getFrom().getResource().split(" ")[0] : stanza.getFrom().getNode();
                String id = stanza.getAttributeValue("id");
                // The first copy creates the record under the message id, and later copies for
                // other addressees only add readers to unReaders.
                if (!letters.containsKey(id)) {
                    letters.put(id, new JSONObject().fluentPut("from", sender).fluentPut("readers", new JSONArray())
                            .fluentPut("unReaders", new JSONArray()));
                }
                JSONArray unread = letters.getJSONObject(id).getJSONArray("unReaders");
                // The sender's own copy, which a room echoes back, is not counted, and an
                // addressee is listed only once.
                if (!to.getNode().equals(sender) && !unread.contains(to.getNode())) {
                    unread.add(to.getNode());
                }
                return false;
            }
            String id = ids.get(0).getInnerText().getText();
            JSONObject letter = letters.getJSONObject(id);
            // remove is true only while the reader is still unread. A repeated receipt, or one
            // from someone who was never an addressee, changes nothing and sends no counts.
            if (letter != null && letter.getJSONArray("unReaders").remove(stanza.getFrom().getNode())) {
                letter.getJSONArray("readers").add(stanza.getFrom().getNode());
                EntityImpl sender = new EntityImpl(letter.getString("from"), XmppStandIn.DOMAIN, null);
                Stanza counts = new StanzaBuilder("message", "jabber:client").addAttribute("to", sender.getFullQualifiedName())
                        .addAttribute("type", "chat").startInnerElement("letter", "urn:xmpp:letter")
                        .startInnerElement("id").addText(id).endInnerElement()
                        .startInnerElement("unReadNum").addText(String.valueOf(letter.getJSONArray("unReaders").size())).endInnerElement()
                        .startInnerElement("ReadNum").addText(String.valueOf(letter.getJSONArray("readers").size())).endInnerElement()
                        .endInnerElement().build();
                // The counts go to the sessions the registry holds for the sender's bare address.
                // A sender who is offline gets none, but the counts are kept for letterInfo.
                for (SessionContext session : xmpp.getResourceRegistry().getSessions(sender)) {
                    session.getResponseWriter().write(counts);
                }
            }
            // A receipt is always consumed here, even for an unknown letter, so it never reaches
            // another user.
            return true;
        }
    }

    private static JSONObject letterInfo(JSONObject letters, String id) {
        // errcode is 200 for a known letter and 0 for an unknown or missing id; SMSStatus is
        // always 0.
        JSONObject letter = id == null ? null : letters.getJSONObject(id);
        JSONObject o = new JSONObject();
        o.put("errcode", letter == null ? 0 : 200);
        o.put("msg", letter == null ? "羽信不存在" : "");
        o.put("SMSStatus", 0);
        if (letter != null) {
            o.put("readers", letter.getJSONArray("readers"));
            o.put("unReaders", letter.getJSONArray("unReaders"));
        }
        return o;
    }
}
