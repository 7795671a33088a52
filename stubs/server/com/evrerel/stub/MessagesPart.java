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
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The chat server's message archive (the app's "hms"): every one-to-one and group message the chat
 * stand-in hands on is kept, stamped with its time (urn:xmpp:delay). The app asks it for the messages of a
 * chat (manage/selectchat, with "to") or of a group (manage/selectgroup, with "group") older than a
 * message ("begin"), at most "limit", newest first, as the messages' XML. A user who was offline gets, per
 * chat, only its newest message with the count of those he missed (cmcc:offline:pushpull:count); his app
 * fetches the others from here.
 */
public class MessagesPart implements StubServer.Part {

    /** One archived message: the chat it belongs to (the two users, or the group) and its XML. */
    static class Entry {
        String id, from, to, group, xml;
    }

    private static final List<Entry> ARCHIVE = new ArrayList<>();
    /** The chat stand-in's offline store. */
    static final Offline OFFLINE = new Offline();

    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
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

    /**
     * Keeps a message (a text, or a file or voice without a body), stamped now; group is the room's name for
     * a group message. A stamped one (handed on from the offline store) is kept already.
     */
    static Stanza archive(Stanza message, String group) {
        if (!"message".equals(message.getName()) || message.getFrom() == null || !message.getInnerElementsNamed("delay", "urn:xmpp:delay").isEmpty()) {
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

    /**
     * Messages to users who are offline; on their return each chat's newest comes with the count, and each
     * push of the back end (from a public account) as it was.
     */
    static class Offline extends MemoryOfflineStorageProvider {
        private final Map<String, List<Stanza>> waiting = new LinkedHashMap<>();

        @Override
        protected synchronized void storeStanza(Stanza stanza) {
            waiting.computeIfAbsent(stanza.getTo().getBareJID().getFullQualifiedName(), k -> new ArrayList<>()).add(stanza);
        }

        @Override
        public synchronized Collection<Stanza> getStanzasForBareJID(String jid) {
            Map<String, List<Stanza>> chats = new LinkedHashMap<>();
            List<Stanza> out = new ArrayList<>();
            for (Stanza s : waiting.getOrDefault(jid, new ArrayList<>())) {
                if (s.getFrom().getDomain().startsWith("pubacct.")) {
                    out.add(s); // the back end's pushes come one by one
                } else {
                    chats.computeIfAbsent(s.getFrom().getBareJID().getFullQualifiedName(), k -> new ArrayList<>()).add(s);
                }
            }
            waiting.remove(jid);
            for (List<Stanza> chat : chats.values()) {
                out.add(StanzaBuilder.createClone(chat.get(chat.size() - 1), true, null)
                        .startInnerElement("x", "cmcc:offline:pushpull:count").addText(String.valueOf(chat.size()))
                        .endInnerElement().build());
            }
            return out;
        }
    }
}
