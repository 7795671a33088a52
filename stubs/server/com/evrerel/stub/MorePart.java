package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.DESEncrypt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests of the More screens, answered from seed/more.json and the users of seed/core.json: change
 * password (the old one checked), feedback, the log link, invitations sent by phone, the invite code (a user's
 * code is the phone, as the log-in's inviteCode/set takes it), the share data with the invite ranking,
 * the red packet one gets for each five colleagues invited, and the file server that takes the log
 * archive and the new photo.
 */
public class MorePart implements StubServer.Part {

    /** Files uploaded, by number; served back under pafs/files/NUMBER. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        if (r.name.startsWith("pafs/")) {
            return files(r, server);
        }
        switch (r.name) {
            case "updatepsd":
            case "feedback":
            case "logurl":
            case "invite":
            case "updateavatar":
            case "inviteCode/check":
            case "inviteCode/share":
            case "inviteCode/set":
            case "inviteCode/redpack":
                break;
            default:
                return false;
        }
        JSONObject me = LoginPart.user(r, server);
        if (me == null) {
            return true;
        }
        JSONObject more = server.data("more");
        String phone = me.getString("phone");
        synchronized (more) {
            switch (r.name) {
                case "updatepsd":
                    updatePassword(r, server, me);
                    break;
                case "feedback":
                    String text = r.param("feedback") == null ? "" : r.param("feedback").trim();
                    if (!text.isEmpty()) {
                        more.getJSONArray("feedback").add(new JSONObject().fluentPut("uid", phone).fluentPut("text", text));
                    }
                    r.json(answer(!text.isEmpty(), text.isEmpty() ? "反馈内容为空" : "反馈已收到"));
                    break;
                case "logurl":
                    String link = r.param("logurl");
                    boolean known = link != null && FILES.containsKey(link.substring(link.lastIndexOf('/') + 1));
                    if (known) {
                        more.getJSONArray("logs").add(new JSONObject().fluentPut("uid", phone).fluentPut("logurl", link)
                                .fluentPut("device", r.param("device")).fluentPut("osversion", r.param("osversion")));
                    }
                    r.json(answer(known, known ? "" : "日志文件不存在"));
                    break;
                case "invite":
                    invite(r, server, phone);
                    break;
                case "updateavatar":
                    String id = store(r);
                    if (id == null) {
                        r.json(answer(false, "没有图片"));
                    } else {
                        String url = "http://" + server.host() + "/pafs/files/" + id;
                        me.put("avatar", url);
                        r.json(answer(true, "").fluentPut("data", new JSONObject().fluentPut("middle_link", url).fluentPut("original_link", url)));
                    }
                    break;
                case "inviteCode/check":
                    r.json(answer(true, "").fluentPut("data", phone).fluentPut("share_url", shareUrl(server, phone)));
                    break;
                case "inviteCode/share":
                    r.json(answer(true, "").fluentPut("data", shareData(server, phone)));
                    break;
                case "inviteCode/set":
                    setCode(r, server, phone);
                    break;
                default:
                    redpack(r, server, phone);
                    break;
            }
        }
        return true;
    }

    private void updatePassword(StubServer.Request r, StubServer server, JSONObject me) throws IOException {
        String old = DESEncrypt.decrypt(r.param("oPsd"));
        String password = DESEncrypt.decrypt(r.param("nPsd"));
        if (!me.getString("password").equals(old)) {
            r.json(answer(false, "当前密码错误"));
        } else if (password == null || !password.equals(DESEncrypt.decrypt(r.param("rPsd")))) {
            r.json(answer(false, "两次输入的新密码不一致"));
        } else {
            me.put("password", password);
            try {
                server.xmpp().changePassword(me);
            } catch (Exception e) {
                throw new IOException(e);
            }
            r.json(answer(true, "密码修改成功，请重新登录"));
        }
    }

    private void invite(StubServer.Request r, StubServer server, String phone) throws IOException {
        String invited = r.param("phone");
        if (invited == null || !invited.matches("1\\d{10}")) {
            r.json(answer(false, "手机号码格式不正确"));
        } else if (LoginPart.findUser(server, invited) != null) {
            r.json(answer(false, "该号码已经是小移人家用户"));
        } else {
            server.data("more").getJSONArray("sent").add(new JSONObject().fluentPut("from", phone).fluentPut("to", invited));
            r.json(answer(true, "邀请已发送"));
        }
    }

    /** A user enters a colleague's code once; the code's owner gets the invitation counted. */
    private void setCode(StubServer.Request r, StubServer server, String phone) throws IOException {
        String code = r.param("inviteCode");
        JSONObject invites = server.data("more").getJSONObject("invites");
        for (String inviter : invites.keySet()) {
            if (invites.getJSONArray(inviter).contains(phone)) {
                r.json(answer(false, "你已经填写过邀请码"));
                return;
            }
        }
        if (phone.equals(code)) {
            r.json(answer(false, "不能填写自己的邀请码"));
        } else if (LoginPart.findUser(server, code) == null) {
            r.json(answer(false, "邀请码无效"));
        } else {
            invitesOf(server, code).add(phone);
            r.json(answer(true, "邀请码填写成功"));
        }
    }

    /** One red packet for each full group of invitesPerBonus invitations; else data is how many more are needed. */
    private void redpack(StubServer.Request r, StubServer server, String phone) throws IOException {
        JSONObject more = server.data("more");
        int per = more.getIntValue("invitesPerBonus");
        int got = more.getJSONObject("bonuses").getIntValue(phone);
        int invited = invitesOf(server, phone).size();
        if (invited / per > got) {
            more.getJSONObject("bonuses").put(phone, got + 1);
            r.json(answer(true, "红包领取成功").fluentPut("data", 0));
        } else {
            r.json(answer(false, "邀请人数不足").fluentPut("data", per * (got + 1) - invited));
        }
    }

    private JSONObject shareData(StubServer server, String phone) {
        JSONObject more = server.data("more");
        JSONObject invites = more.getJSONObject("invites");
        List<JSONObject> rank = new ArrayList<>();
        for (String p : invites.keySet()) {
            rank.add(new JSONObject().fluentPut("phone", p).fluentPut("inviteNum", invites.getJSONArray(p).size()));
        }
        rank.sort((a, b) -> b.getIntValue("inviteNum") - a.getIntValue("inviteNum"));
        int got = more.getJSONObject("bonuses").getIntValue(phone);
        return new JSONObject().fluentPut("rank", rank.subList(0, Math.min(10, rank.size())))
                .fluentPut("inviteNum", invitesOf(server, phone).size()).fluentPut("inviteCode", phone)
                .fluentPut("exchangeNum", got).fluentPut("exchangeMoney", got * more.getIntValue("bonusFen"))
                .fluentPut("share_url", shareUrl(server, phone));
    }

    private static String shareUrl(StubServer server, String phone) {
        return "http://" + server.host() + "/eas/invite/page?code=" + phone;
    }

    private static JSONArray invitesOf(StubServer server, String phone) {
        JSONObject invites = server.data("more").getJSONObject("invites");
        if (!invites.containsKey(phone)) {
            invites.put(phone, new JSONArray());
        }
        return invites.getJSONArray(phone);
    }

    /** The file server: an upload is kept and answered with its link; a link gives the file back. */
    private boolean files(StubServer.Request r, StubServer server) throws IOException {
        if (r.name.startsWith("pafs/files/")) {
            byte[] b = FILES.get(r.name.substring("pafs/files/".length()));
            if (b == null) {
                r.reply(404, "text/plain", new byte[0]);
            } else {
                r.reply(200, "application/octet-stream", b);
            }
            return true;
        }
        if (!r.name.startsWith("pafs/rest/uploadservices/uploadbynewimagetype")) {
            return false;
        }
        String id = store(r);
        if (id == null) {
            r.reply(400, "text/plain", new byte[0]);
        } else {
            r.json(new JSONObject().fluentPut("original_link", "http://" + server.host() + "/pafs/files/" + id));
        }
        return true;
    }

    /** Keeps the first file part of a multipart body; its number, or null without one. */
    private static String store(StubServer.Request r) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String sep = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                String content = part.substring(head + 4, part.length() - 2);
                String id = String.valueOf(FILES.size() + 1);
                FILES.put(id, content.getBytes(StandardCharsets.ISO_8859_1));
                return id;
            }
        }
        return null;
    }

    private static JSONObject answer(boolean ok, String msg) {
        return new JSONObject().fluentPut("status", ok ? 1 : 0).fluentPut("msg", msg);
    }
}
