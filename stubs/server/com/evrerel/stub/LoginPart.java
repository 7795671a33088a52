/*
 * Answers the log-in, profile, verification-code, register and password requests by the request's
 * name, and handle returns false for any other name. A caller without a session gets a 401 from
 * challenge, which stores a random hex nonce in NONCES and sends it both as WWW-Authenticate and
 * as the EASSESSION cookie. session then matches the Authorization header's response against
 * answer for each stored nonce and, on a match, moves that nonce into SESSIONS mapped to the
 * phone, so the cookie already set becomes the session. Users and companies are the JSON objects
 * of the server's core data, found by phone and changed in place; register also grows the contacts
 * data, and password changes go to server.xmpp(). Six-digit codes live in CODES by phone and go
 * out as a text in StubServer.TEXTS, or by MailPart.send when type=email.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.http.NetworkUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The log-in requests of the back end: the challenge and answer of "login" (a log-in, and any other request
 * without a session, gets the challenge), the profile, verification codes that it makes and then checks
 * (texted, or mailed when asked with type=email), register, new password and find password. Users and
 * companies are those of seed/core.json.
 */
public class LoginPart implements StubServer.Part {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Nonces given out, and sessions (cookie value to phone) after a right answer. */
    private static final Map<String, Boolean> NONCES = new ConcurrentHashMap<>();
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** The verification codes and new passwords sent by SMS, by phone. */
    public static final Map<String, String> CODES = new ConcurrentHashMap<>();

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        switch (r.name) {
            case "login":
                login(r, server);
                return true;
            case "userinfo":
                userinfo(r, server);
                return true;
            case "getVerify":
            case "forgetpsd/getVerify":
                sendCode(r, server);
                return true;
            case "verify":
                verify(r, server);
                return true;
            case "forgetpsd/update":
                newPassword(r, server);
                return true;
            case "regist":
                register(r, server);
                return true;
            case "findpsd":
                findPassword(r, server);
                return true;
            default:
                return false;
        }
    }

    /**
     * The user of a request, from its session cookie or from its answer to a nonce; without either the
     * request gets a 401 with a new nonce and null is returned.
     */
    public static JSONObject user(StubServer.Request r, StubServer server) throws IOException {
        JSONObject u = session(r, server, true);
        if (u == null) {
            challenge(r);
        }
        return u;
    }

    /** A 401 with a new nonce, which the app answers in HttpBaseTask.handle401Unauthorized. */
    private static void challenge(StubServer.Request r) throws IOException {
        String nonce = Long.toHexString(RANDOM.nextLong());
        NONCES.put(nonce, true);
        r.exchange.getResponseHeaders().add("WWW-Authenticate", nonce);
        r.exchange.getResponseHeaders().add("Set-Cookie", "EASSESSION=" + nonce + "; Path=/");
        r.reply(401, "text/plain", new byte[0]);
    }

    private static JSONObject session(StubServer.Request r, StubServer server, boolean byCookie) throws IOException {
        String session = cookie(r);
        if (byCookie && session != null && SESSIONS.containsKey(session)) {
            return findUser(server, SESSIONS.get(session));
        }
        String auth = r.header("Authorization");
        JSONObject u = auth == null ? null : findUser(server, field(auth, "user"));
        for (String nonce : NONCES.keySet()) {
            if (u != null && answer(nonce, u.getString("phone"), u.getString("password")).equals(field(auth, "response"))) {
                NONCES.remove(nonce);
                SESSIONS.put(nonce, u.getString("phone"));
                return u;
            }
        }
        return null;
    }

    /** The answer the app computes in HttpBaseTask.handle401Unauthorized. */
    private static String answer(String nonce, String account, String password) throws IOException {
        String toMd5 = (nonce + account + NetworkUtil.base64Encode(NetworkUtil.md5Digest32(password).getBytes(StandardCharsets.UTF_8))).replace("\n", "");
        return NetworkUtil.base64Encode(NetworkUtil.md5Digest32(toMd5).getBytes(StandardCharsets.UTF_8)).replace("\n", "");
    }

    private void login(StubServer.Request r, StubServer server) throws IOException {
        String auth = r.header("Authorization");
        if (auth == null) {
            challenge(r);
        } else {
            JSONObject u = session(r, server, false);
            if (u == null) {
                r.json(answer(false, findUser(server, field(auth, "user")) == null ? "用户不存在" : "用户名或密码错误"));
                return;
            }
            JSONObject uinfo = new JSONObject();
            uinfo.put("uid", u.getString("uid"));
            uinfo.put("uname", u.getString("name"));
            for (String k : new String[]{"cid", "gid", "clogo", "cname", "province", "city"}) {
                uinfo.put(k, new JSONArray());
            }
            for (JSONObject c : companies(server, u)) {
                uinfo.getJSONArray("cid").add(c.getString("cid"));
                uinfo.getJSONArray("gid").add(c.getString("gid"));
                uinfo.getJSONArray("clogo").add(c.getString("logo"));
                uinfo.getJSONArray("cname").add(c.getString("name"));
                uinfo.getJSONArray("province").add(c.getString("province"));
                uinfo.getJSONArray("city").add(c.getString("city"));
            }
            JSONObject o = answer(true, "");
            o.put("uinfo", uinfo);
            r.json(o);
        }
    }

    private void userinfo(StubServer.Request r, StubServer server) throws IOException {
        JSONObject u = user(r, server);
        if (u == null) {
            return;
        }
        for (JSONObject c : companies(server, u)) {
            if (c.getString("cid").equals(r.param("cid")) && c.getString("gid").equals(r.param("gid"))) {
                JSONObject data = new JSONObject();
                data.put("uid", u.getString("uid"));
                data.put("name", u.getString("name"));
                data.put("phone", u.getString("phone"));
                data.put("imacct", u.getString("imacct"));
                data.put("email", u.getString("email"));
                data.put("avatar", u.getString("avatar"));
                data.put("customization", u.getIntValue("customization"));
                office(server, u, data, c.getString("gid"));
                JSONObject o = answer(true, "");
                o.put("data", data);
                JSONObject mine = new JSONObject();
                mine.put("id", c.getString("cid"));
                mine.put("name", c.getString("name"));
                JSONArray my = new JSONArray();
                my.add(mine);
                o.put("myCompany", my);
                r.json(o);
                return;
            }
        }
        r.json(answer(false, "企业不存在"));
    }

    /**
     * Root, titles and departments of the user in the company picked (its group id), from the organisation of
     * the contacts' data: a member may stand in several departments, each with its own title.
     */
    private static void office(StubServer server, JSONObject u, JSONObject data, String gid) {
        JSONObject org = server.data("contacts");
        JSONArray depts = org.getJSONArray("departments") == null ? new JSONArray() : org.getJSONArray("departments");
        JSONArray ids = new JSONArray(), names = new JSONArray(), titles = new JSONArray();
        for (Object d : depts) {
            if (gid.equals(((JSONObject) d).getString("gid"))) {
                data.put("rootOrgId", ((JSONObject) d).getString("id"));
            }
        }
        for (Object m : org.getJSONArray("members") == null ? new JSONArray() : org.getJSONArray("members")) {
            JSONObject member = (JSONObject) m;
            for (Object d : depts) {
                JSONObject dept = (JSONObject) d;
                if (u.getString("phone").equals(member.getString("phone")) && member.getString("orgId").equals(dept.getString("id"))
                        && gid.equals(company(depts, dept))) {
                    ids.add(dept.getString("id"));
                    names.add(dept.getString("name"));
                    titles.add(member.getString("title"));
                }
            }
        }
        data.put("title", titles);
        data.put("orgid", ids);
        data.put("department", names);
    }

    /** The group id of the company a department belongs to: that of its top department. */
    private static String company(JSONArray depts, JSONObject dept) {
        while (dept != null && dept.getIntValue("parentId") != 0) {
            JSONObject parent = null;
            for (Object d : depts) {
                if (dept.getString("parentId").equals(((JSONObject) d).getString("id"))) {
                    parent = (JSONObject) d;
                }
            }
            dept = parent;
        }
        return dept == null ? null : dept.getString("gid");
    }

    private void sendCode(StubServer.Request r, StubServer server) throws IOException {
        String phone = r.param("phone");
        boolean known = findUser(server, phone) != null;
        if (phone == null || !phone.matches("\\d{11}") || r.name.startsWith("forgetpsd") && !known) {
            r.json(answer(false, known ? "手机号码不正确" : "用户不存在"));
            return;
        }
        CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        String text = "验证码：" + CODES.get(phone) + "，请勿告诉他人。";
        if ("email".equals(r.param("type"))) {
            // 收不到验证码？: the code goes by mail to the account's address
            try {
                MailPart.send(findUser(server, phone).getString("email"), "验证码", text);
            } catch (javax.mail.MessagingException e) {
                throw new IOException(e);
            }
        } else {
            StubServer.TEXTS.add(new String[]{phone, text});
        }
        // the register screen is told when the phone has an account already (status 2)
        JSONObject o = answer(true, "验证码已发送");
        if (r.name.equals("getVerify") && known) {
            o.put("status", 2);
        } else if (known) {
            // the forgotten-password screen offers the mail of the account when no code comes
            o.put("data", findUser(server, phone).getString("email"));
        }
        r.json(o);
    }

    private void verify(StubServer.Request r, StubServer server) throws IOException {
        String phone = r.param("phone");
        String code = CODES.get(phone == null ? "" : phone);
        if (code == null || !code.equals(r.param("verifyCode"))) {
            r.json(answer(false, "验证码错误"));
            return;
        }
        JSONObject o = answer(true, "");
        if (r.param("psd") != null) {
            // registering: an account already there logs in (2), a new phone registers an enterprise (4)
            JSONObject u = findUser(server, phone);
            if (u != null && !DESEncrypt.decrypt(r.param("psd")).equals(u.getString("password"))) {
                r.json(answer(false, "密码错误"));
                return;
            }
            o.put("data", u != null ? 2 : 4);
        }
        r.json(o);
    }

    private void newPassword(StubServer.Request r, StubServer server) throws IOException {
        String phone = r.param("phone");
        JSONObject u = findUser(server, phone);
        String code = CODES.get(phone == null ? "" : phone);
        if (u == null || code == null || !code.equals(r.param("verifyCode"))) {
            r.json(answer(false, "验证码错误"));
            return;
        }
        String password = DESEncrypt.decrypt(r.param("nPsd"));
        if (!password.equals(DESEncrypt.decrypt(r.param("rPsd")))) {
            r.json(answer(false, "两次密码不一致"));
            return;
        }
        CODES.remove(phone);
        u.put("password", password);
        try {
            server.xmpp().changePassword(u);
        } catch (Exception e) {
            throw new IOException(e);
        }
        r.json(answer(true, "密码修改成功"));
    }

    /** A new password, sent to the user's phone as an SMS. */
    private void findPassword(StubServer.Request r, StubServer server) throws IOException {
        JSONObject u = findUser(server, r.param("uid"));
        if (u != null) {
            String password = String.format("%06d", RANDOM.nextInt(1000000));
            u.put("password", password);
            try {
                server.xmpp().changePassword(u);
            } catch (Exception e) {
                throw new IOException(e);
            }
            CODES.put(u.getString("phone"), password);
            StubServer.TEXTS.add(new String[]{u.getString("phone"), "您的新密码：" + password});
        }
        r.json(answer(u != null, u != null ? "新密码已发送" : "用户不存在"));
    }

    /** An enterprise and its creator (and the members picked from the phone's contacts) become new users. */
    private void register(StubServer.Request r, StubServer server) throws IOException {
        JSONObject content = JSON.parseObject(r.param("content"));
        JSONObject info = content.getJSONObject("userinfo");
        if (findUser(server, info.getString("phone")) != null) {
            r.json(answer(false, "该号码已注册"));
            return;
        }
        JSONObject core = server.data("core");
        int n = core.getJSONArray("companies").size() + 1;
        JSONObject company = new JSONObject();
        company.put("cid", "c" + n);
        company.put("gid", "g" + n);
        company.put("name", info.getString("corporationName"));
        company.put("logo", "");
        company.put("province", "");
        company.put("city", "");
        core.getJSONArray("companies").add(company);
        // the enterprise is a new root of the organisation, its people are its members
        JSONObject org = server.data("contacts");
        JSONObject root = new JSONObject();
        synchronized (org) {
            root.put("id", 1000 * n);
            root.put("name", company.getString("name"));
            root.put("parentId", 0);
            root.put("priority", n);
            root.put("gid", company.getString("gid"));
            org.getJSONArray("departments").add(root);
        }
        JSONArray people = content.getJSONArray("personList");
        people.add(0, info);
        for (int i = 0; i < people.size(); i++) {
            JSONObject p = people.getJSONObject(i);
            JSONObject u = findUser(server, p.getString("phone"));
            if (u == null) {
                u = new JSONObject();
                u.put("phone", p.getString("phone"));
                u.put("uid", p.getString("phone"));
                u.put("imacct", p.getString("phone"));
                u.put("name", p.getString("name"));
                u.put("email", "");
                // a member added from the phone's contacts sets a password through the verification code
                u.put("password", p.containsKey("psd") ? DESEncrypt.decrypt(p.getString("psd")) : Long.toHexString(RANDOM.nextLong()));
                u.put("companies", new JSONArray());
                core.getJSONArray("users").add(u);
                try {
                    server.xmpp().addUser(u);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            u.getJSONArray("companies").add(company.getString("cid"));
            JSONObject member = new JSONObject();
            member.put("phone", u.getString("phone"));
            member.put("orgId", root.getIntValue("id"));
            member.put("title", "");
            member.put("position", String.valueOf(i + 1));
            member.put("priority", i + 1);
            synchronized (org) {
                org.getJSONArray("members").add(member);
            }
        }
        r.json(answer(true, "注册成功"));
    }

    private static JSONObject answer(boolean ok, String msg) {
        JSONObject o = new JSONObject();
        o.put("status", ok ? 1 : 0);
        o.put("msg", msg);
        o.put("time", String.valueOf(System.currentTimeMillis()));
        return o;
    }

    public static JSONObject findUser(StubServer server, String phone) {
        JSONArray users = server.data("core").getJSONArray("users");
        for (int i = 0; phone != null && users != null && i < users.size(); i++) {
            if (phone.equals(users.getJSONObject(i).getString("phone"))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static java.util.List<JSONObject> companies(StubServer server, JSONObject user) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = server.data("core").getJSONArray("companies");
        for (Object cid : user.getJSONArray("companies")) {
            for (int i = 0; i < all.size(); i++) {
                if (cid.equals(all.getJSONObject(i).getString("cid"))) {
                    out.add(all.getJSONObject(i));
                }
            }
        }
        return out;
    }

    private static String cookie(StubServer.Request r) {
        String c = r.header("Cookie");
        int i = c == null ? -1 : c.indexOf("EASSESSION=");
        return i < 0 ? null : c.substring(i + 11).split(";")[0].trim();
    }

    /** One field of the Authorization header: user="...",response="...". */
    private static String field(String header, String name) {
        int i = header.indexOf(name + "=\"");
        return i < 0 ? null : header.substring(i + name.length() + 2, header.indexOf('"', i + name.length() + 2));
    }
}
