/*
 * Answers contact-directory requests by name: handle locks the contacts data, rebuilds its persons
 * list from the members and the core users on every request, then dispatches on the request name,
 * writing JSON and returning true, or returning false for a name it does not serve (including
 * unknown v1/friend/ actions). Writes (favourites, notes, friend add, edit and delete) change the
 * shared data in place, and setNote bumps the version that contact_cmcc compares with
 * lastupdatetime to decide whether to resend the whole organisation. Persons get pinyin and
 * initials from pinyin4j, with a character lacking a reading kept as it is.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The organisation's contacts, departments, visibility, favourites, notes and friends (part of the
 * stand-in back end), answered from seed/contacts.json and changed in memory as the app writes.
 */
public class ContactsPart implements StubServer.Part {

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        JSONObject d = server.data("contacts");
        synchronized (d) {
            d.put("persons", persons(d, server.data("core")));
            switch (r.name) {
                case "contact_cmcc": r.json(contacts(d, r.param("lastupdatetime"))); return true;
                case "visibility": r.json(visibility(d)); return true;
                case "getorgper": r.json(orgLevel(d, orgId(d, server.data("core"), r.param("orgId")))); return true;
                case "getorgpers": {
                    JSONArray children = new JSONArray();
                    for (String id : ids(r.param("orgIds"))) {
                        JSONObject level = orgLevel(d, orgId(d, server.data("core"), id));
                        level.put("parentId", id);
                        children.add(level);
                    }
                    r.json(obj("OrgClildren", children));
                    return true;
                }
                case "personInfo": {
                    JSONArray list = new JSONArray();
                    for (String phone : ids(r.param("uids"))) {
                        JSONObject p = byPhone(d, phone);
                        if (p != null) list.add(person(d, p));
                    }
                    r.json(obj("personList", list));
                    return true;
                }
                case "searchPerson": r.json(obj("personList", search(d, r))); return true;
                case "favorite": r.json(favorite(d, r)); return true;
                case "favoriteList": r.json(favoriteList(d)); return true;
                case "setNote": {
                    d.getJSONObject("notes").put(r.param("phone"), r.param("note"));
                    d.put("version", d.getLongValue("version") + 1);
                    r.json(obj("status", 1));
                    return true;
                }
                default:
                    return r.name.startsWith("v1/friend/") && friends(d, r);
            }
        }
    }

    /** The whole organisation when the app's copy is older than the data, else no update. */
    private static JSONObject contacts(JSONObject d, String since) {
        long version = d.getLongValue("version");
        JSONObject o = new JSONObject();
        if (since != null && !since.isEmpty() && !"0".equals(since) && Long.parseLong(since) >= version) {
            o.put("update", false);
            return o;
        }
        JSONArray orgs = new JSONArray();
        for (JSONObject dept : list(d, "departments")) {
            JSONObject org = copy(dept, "id", "name", "parentId", "priority");
            JSONArray persons = new JSONArray();
            for (JSONObject p : list(d, "persons")) {
                if (dept.getLongValue("id") == p.getLongValue("orgId")) persons.add(person(d, p));
            }
            org.put("personList", persons);
            orgs.add(org);
        }
        o.put("update", true);
        o.put("upload", true);
        o.put("contacts", orgs);
        o.put("latestUpdateTime", String.valueOf(version));
        return o;
    }

    /** Each person sees every department, with the department's own leader and staff views. */
    private static JSONObject visibility(JSONObject d) {
        JSONObject o = obj("status", 1);
        JSONObject leader = new JSONObject();
        leader.put("leaderVisibility", d.getIntValue("leaderVisibility"));
        leader.put("leaderPhoneVisibility", d.getIntValue("leaderPhoneVisibility"));
        o.put("leaderVisibility", leader);
        JSONArray personVisibility = new JSONArray();
        for (JSONObject p : list(d, "persons")) {
            JSONArray views = new JSONArray();
            for (JSONObject dept : list(d, "departments")) {
                JSONObject v = new JSONObject();
                v.put("orgId", dept.getString("id"));
                v.put("leadView", dept.getString("leadView") == null ? "1" : dept.getString("leadView"));
                v.put("staffView", dept.getString("staffView") == null ? "1" : dept.getString("staffView"));
                views.add(v);
            }
            JSONObject pv = obj("visibilityList", views);
            pv.put("id", p.getString("id"));
            personVisibility.add(pv);
        }
        o.put("personVisibility", personVisibility);
        return o;
    }

    /** A company's group id (the log-in's rootOrgId) or company id (the profile's myCompany) names its top department. */
    private static String orgId(JSONObject d, JSONObject core, String id) {
        for (JSONObject company : list(core, "companies")) {
            if (company.getString("cid").equals(id)) id = company.getString("gid");
        }
        for (JSONObject dept : list(d, "departments")) {
            if (id != null && id.equals(dept.getString("gid"))) return dept.getString("id");
        }
        return id;
    }

    /** One department's sub-departments and members. */
    private static JSONObject orgLevel(JSONObject d, String orgId) {
        JSONArray orgs = new JSONArray();
        for (JSONObject dept : list(d, "departments")) {
            if (dept.getString("parentId").equals(orgId)) orgs.add(copy(dept, "id", "name", "parentId", "priority"));
        }
        JSONArray persons = new JSONArray();
        for (JSONObject p : list(d, "persons")) {
            if (p.getString("orgId").equals(orgId)) persons.add(person(d, p));
        }
        JSONObject o = obj("orgList", orgs);
        o.put("personList", persons);
        return o;
    }

    /** Members whose name, pinyin, pinyin initials or number hold the keyword, from start, count at most. */
    private static JSONArray search(JSONObject d, StubServer.Request r) {
        String key = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
        int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
        int count = r.param("count") == null ? Integer.MAX_VALUE : Integer.parseInt(r.param("count"));
        JSONArray found = new JSONArray();
        int seen = 0;
        for (JSONObject p : list(d, "persons")) {
            boolean match = false;
            for (String f : new String[]{"name", "pinyin", "pinyinHead", "phone"}) {
                match |= p.getString(f) != null && p.getString(f).toLowerCase().contains(key);
            }
            if (match && seen++ >= start && found.size() < count) found.add(person(d, p));
        }
        return found;
    }

    /** type 1 adds the numbers (comma separated) to the favourites, any other type removes them. */
    private static JSONObject favorite(JSONObject d, StubServer.Request r) {
        JSONArray favorites = d.getJSONArray("favorites");
        for (String phone : ids(r.param("phone"))) {
            favorites.remove(phone);
            if ("1".equals(r.param("type"))) favorites.add(phone);
        }
        return obj("status", 1);
    }

    private static JSONObject favoriteList(JSONObject d) {
        JSONArray data = new JSONArray();
        for (Object phone : d.getJSONArray("favorites")) {
            JSONObject p = byPhone(d, (String) phone);
            if (p != null) {
                JSONObject f = person(d, p);
                f.put("avatarimgurl", "");
                data.add(f);
            }
        }
        JSONObject o = obj("status", 1);
        o.put("data", data);
        return o;
    }

    private static boolean friends(JSONObject d, StubServer.Request r) throws IOException {
        JSONArray friends = d.getJSONArray("friends");
        String action = r.name.substring("v1/friend/".length());
        JSONObject o = obj("status", 1);
        switch (action) {
            case "list": {
                JSONArray relations = new JSONArray();
                for (JSONObject f : list(d, "friends")) relations.add(copy(f, "id", "friendName", "avatar", "pinyin"));
                o.put("data", obj("relationList", relations));
                break;
            }
            case "detail": {
                JSONObject f = friend(d, r.param("id"));
                if (f == null) {
                    o = failure("好友不存在");
                    break;
                }
                JSONObject detail = copy(f, "id", "friendName", "avatar", "company", "source");
                JSONArray keys = new JSONArray();
                for (Object phone : f.getJSONArray("phones")) {
                    JSONObject k = obj("phone", phone);
                    k.put("appKey", byPhone(d, (String) phone) == null ? "" : "stub");
                    keys.add(k);
                }
                detail.put("keyList", keys.toJSONString());
                detail.put("emailList", f.getJSONArray("mails").toJSONString());
                o.put("data", detail);
                break;
            }
            case "delete":
                if (!friends.remove(friend(d, r.param("id")))) o = failure("好友不存在");
                break;
            case "phonelist": {
                JSONArray friendPhones = new JSONArray();
                JSONArray userPhones = new JSONArray();
                for (String phone : ids(r.param("phones"))) {
                    boolean isFriend = false;
                    for (JSONObject f : list(d, "friends")) isFriend |= f.getJSONArray("phones").contains(phone);
                    if (isFriend) friendPhones.add(phone);
                    else if (byPhone(d, phone) != null) userPhones.add(phone);
                }
                JSONObject data = obj("friendList", friendPhones.toJSONString());
                data.put("userList", userPhones.toJSONString());
                o.put("data", data);
                break;
            }
            case "add":
            case "edit": {
                JSONObject f = "add".equals(action) ? new JSONObject() : friend(d, r.param("id"));
                if (f == null) {
                    o = failure("好友不存在");
                    break;
                }
                if ("add".equals(action)) {
                    long id = 0;
                    for (JSONObject e : list(d, "friends")) id = Math.max(id, e.getLongValue("id"));
                    f.put("id", id + 1);
                    f.put("source", r.param("source") == null ? 2 : Integer.parseInt(r.param("source")));
                    friends.add(f);
                }
                f.put("friendName", r.param("name"));
                f.put("pinyin", r.param("name"));
                f.put("avatar", r.param("avatar"));
                f.put("company", r.param("company"));
                f.put("phones", new JSONArray(new ArrayList<Object>(ids(r.param("phones")))));
                f.put("mails", new JSONArray(new ArrayList<Object>(ids(r.param("emails")))));
                o.put("msg", "add".equals(action) ? "添加成功" : "修改成功");
                break;
            }
            case "searchFriend": {
                String key = r.param("keyword") == null ? "" : r.param("keyword");
                JSONArray found = new JSONArray();
                for (JSONObject f : list(d, "friends")) {
                    if (f.getString("friendName").contains(key)) found.add(copy(f, "id", "friendName", "avatar", "pinyin"));
                }
                o.put("friendList", found);
                break;
            }
            default:
                return false;
        }
        r.json(o);
        return true;
    }

    /**
     * The members: the users of seed/core.json placed in departments by seed/contacts.json, and
     * people who have not joined yet (status 0), named in seed/contacts.json itself.
     */
    private static JSONArray persons(JSONObject d, JSONObject core) {
        JSONArray out = new JSONArray();
        for (JSONObject m : list(d, "members")) {
            JSONObject u = m;
            for (Object o : core.getJSONArray("users")) {
                if (((JSONObject) o).getString("phone").equals(m.getString("phone"))) u = (JSONObject) o;
            }
            JSONObject p = copy(m, "phone", "orgId", "title", "position", "priority");
            p.put("id", u.getString("uid"));
            p.put("name", u.getString("name"));
            p.put("email", u.getString("email"));
            p.put("imacct", u.getString("imacct"));
            p.put("status", u == m ? 0 : 1);
            StringBuilder pinyin = new StringBuilder(), head = new StringBuilder();
            for (char c : u.getString("name").toCharArray()) {
                String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
                String syllable = py == null ? String.valueOf(c) : py[0].replaceAll("[0-9]", "");
                pinyin.append(syllable);
                head.append(syllable.charAt(0));
            }
            p.put("pinyin", pinyin.toString());
            p.put("pinyinHead", head.toString());
            out.add(p);
        }
        return out;
    }

    /** A member as the app's parsers read it, with the department's name and the note kept for the number. */
    private static JSONObject person(JSONObject d, JSONObject p) {
        JSONObject o = copy(p, "id", "name", "pinyin", "pinyinHead", "phone", "email", "title", "position", "orgId", "priority", "imacct", "status");
        o.put("isdefaultpicture", "1");
        for (JSONObject dept : list(d, "departments")) {
            if (dept.getLongValue("id") == p.getLongValue("orgId")) {
                o.put("orgName", dept.getString("name"));
                o.put("orgNameFull", dept.getString("name"));
            }
        }
        String note = d.getJSONObject("notes").getString(p.getString("phone"));
        if (note != null) o.put("note", note);
        return o;
    }

    private static JSONObject byPhone(JSONObject d, String phone) {
        for (JSONObject p : list(d, "persons")) {
            if (p.getString("phone").equals(phone)) return p;
        }
        return null;
    }

    private static JSONObject friend(JSONObject d, String id) {
        for (JSONObject f : list(d, "friends")) {
            if (f.getString("id").equals(id)) return f;
        }
        return null;
    }

    private static List<JSONObject> list(JSONObject d, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : d.getJSONArray(key)) out.add((JSONObject) o);
        return out;
    }

    private static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        if (csv == null) return out;
        String s = csv.trim();
        if (s.startsWith("[")) {
            for (Object o : JSON.parseArray(s)) out.add(String.valueOf(o));
            return out;
        }
        for (String part : Arrays.asList(s.split(","))) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    private static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (from.containsKey(k)) o.put(k, from.get(k));
        }
        return o;
    }

    private static JSONObject obj(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    private static JSONObject failure(String msg) {
        JSONObject o = obj("status", 0);
        o.put("msg", msg);
        return o;
    }
}
