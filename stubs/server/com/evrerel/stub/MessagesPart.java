package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.xml.fragment.Renderer;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.stanza.MessageStanza;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat server's message archive (the app's "hms"): every one-to-one and group message the chat
 * stand-in hands on is kept, stamped with its time (urn:xmpp:delay). The app asks it for the messages of a
 * chat (manage/selectchat, with "to") or of a group (manage/selectgroup, with "group") older than a
 * message ("begin"), at most "limit", newest first, as the messages' XML. A user who was offline gets, per
 * chat, only its newest message with the count of those he missed (cmcc:offline:pushpull:count); his app
 * fetches the others from here.
 * Also the file server of the chat's pictures, voice and files: the upload token (npafs/v1/uptoken), the
 * upload SDK's form upload (POST /, answered with the file's links), the voice upload
 * (pafs/rest/uploadservices/batchUpload), and the files back (npafs/files/N).
 */
public class MessagesPart implements StubServer.Part {

    /** One archived message: the chat it belongs to (the two users, or the group) and its XML. */
    static class Entry {
        String id, from, to, group, xml;
    }

    private static final List<Entry> ARCHIVE = new ArrayList<>();
    /** The chat stand-in's offline store. */
    static final Offline OFFLINE = new Offline();

    /** Files uploaded, by number; served back under npafs/files/NUMBER. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** The upload tokens handed out. */
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        if (r.name.equals("npafs/v1/uptoken")) {
            // the upload SDK reads a token as key:signature:policy, the policy naming the bucket
            String key = UUID.randomUUID().toString();
            TOKENS.add(key);
            String policy = new JSONObject().fluentPut("scope", "im").fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString();
            r.json(new JSONObject().fluentPut("token", key + ":" + key.hashCode() + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8))));
            return true;
        }
        if (r.name.isEmpty() && "POST".equals(r.exchange.getRequestMethod())) {
            // the upload SDK's form upload: the token, then the file; the answer's payload has its links
            Map<String, byte[]> form = form(r);
            String token = form.containsKey("token") ? new String(form.get("token"), StandardCharsets.UTF_8) : "";
            if (!TOKENS.contains(token.split(":")[0]) || !form.containsKey("file")) {
                r.reply(401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            String link = keep(server, form.get("file"));
            r.json(new JSONObject().fluentPut("payload", new JSONObject().fluentPut("real_link", link)
                    .fluentPut("middle_link", link).fluentPut("small_link", link)));
            return true;
        }
        if (r.name.equals("pafs/rest/uploadservices/batchUpload")) {
            // the voice upload: one file part named after the file
            Map<String, byte[]> form = form(r);
            if (form.isEmpty()) {
                r.reply(400, "text/plain", new byte[0]);
            } else {
                r.json(new JSONObject().fluentPut("list", new JSONObject().fluentPut("original_link",
                        keep(server, form.values().iterator().next()))));
            }
            return true;
        }
        if (r.name.startsWith("npafs/files/")) {
            byte[] b = FILES.get(r.name.substring("npafs/files/".length()));
            r.reply(b == null ? 404 : 200, "application/octet-stream", b == null ? new byte[0] : b);
            return true;
        }
        if (!r.name.equals("hms/manage/selectchat") && !r.name.equals("hms/manage/selectgroup")) {
            return false;
        }
        JSONObject q = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
        String me = q.getString("from"), with = q.getString("to"), group = q.getString("group");
        int limit = q.getIntValue("limit");
        JSONArray out = new JSONArray();
        synchronized (ARCHIVE) {
            int end = ARCHIVE.size();
            for (int i = 0; i < end; i++) {
                if (ARCHIVE.get(i).id != null && ARCHIVE.get(i).id.equals(q.getString("begin"))) {
                    end = i;
                }
            }
            for (int i = end - 1; i >= 0 && out.size() < limit; i--) {
                Entry e = ARCHIVE.get(i);
                if (group != null ? group.equals(e.group)
                        : e.group == null && (me.equals(e.from) && with.equals(e.to) || me.equals(e.to) && with.equals(e.from))) {
                    out.add(e.xml);
                }
            }
        }
        r.reply(200, "application/json;charset=UTF-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static synchronized String keep(StubServer server, byte[] file) {
        String id = String.valueOf(FILES.size() + 1);
        FILES.put(id, file);
        return "http://" + server.host() + "/npafs/files/" + id;
    }

    /** The parts of a multipart body by name. */
    private static Map<String, byte[]> form(StubServer.Request r) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String sep = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /**
     * Keeps a message with a body, stamped now; group is the room's name for a group message. A stamped
     * one (handed on from the offline store) is kept already.
     */
    static Stanza archive(Stanza message, String group) {
        if (!"message".equals(message.getName()) || message.getInnerElementsNamed("body").isEmpty()
                || message.getFrom() == null || !message.getInnerElementsNamed("delay", "urn:xmpp:delay").isEmpty()) {
            return message;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Stanza stamped = StanzaBuilder.createClone(message, true, null).startInnerElement("delay", "urn:xmpp:delay")
                .addAttribute("stamp", utc.format(new Date())).endInnerElement().build();
        Entry e = new Entry();
        e.id = message.getAttributeValue("id");
        e.from = message.getFrom().getNode();
        e.to = message.getTo().getNode();
        e.group = group;
        e.xml = new Renderer(stamped).getComplete();
        synchronized (ARCHIVE) {
            ARCHIVE.add(e);
        }
        return new MessageStanza(stamped);
    }

    /** Messages to users who are offline; on their return each chat's newest comes with the count. */
    static class Offline extends MemoryOfflineStorageProvider {
        private final Map<String, List<Stanza>> waiting = new LinkedHashMap<>();

        @Override
        protected synchronized void storeStanza(Stanza stanza) {
            waiting.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), k -> new ArrayList<>()).add(stanza);
        }

        @Override
        public synchronized Collection<Stanza> getStanzasForBareJID(String jid) {
            Map<String, List<Stanza>> chats = new LinkedHashMap<>();
            for (Stanza s : waiting.getOrDefault(jid, new ArrayList<>())) {
                chats.computeIfAbsent(s.getFrom().getBareJID().getFullQualifiedName(), k -> new ArrayList<>()).add(s);
            }
            waiting.remove(jid);
            List<Stanza> out = new ArrayList<>();
            for (List<Stanza> chat : chats.values()) {
                out.add(StanzaBuilder.createClone(chat.get(chat.size() - 1), true, null)
                        .startInnerElement("x", "cmcc:offline:pushpull:count").addText(String.valueOf(chat.size()))
                        .endInnerElement().build());
            }
            return out;
        }
    }
}
