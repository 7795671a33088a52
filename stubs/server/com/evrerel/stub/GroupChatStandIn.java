/*
 * Stand-in for the chat server's group service (conference.127.0.0.1), part of the chat stand-in. The
 * app's groups are member groups: the creator makes the room (MUC "created", status 201), fills in the
 * room's configuration form (name, description, members), and from then on every member may send to the
 * room without joining it; the room hands each message to all members' sessions (the sender's too, whose
 * app waits for that echo). Members' JIDs are the app's "+86PHONE_GROUPCODE@domain/UID NAME" form,
 * matched to the users of seed/core.json by phone. Group messages go into the archive (MessagesPart);
 * members offline get them on their return. A new subject renames the room. The owner takes members
 * out, and a member himself; each removal is told to all members. Also answers the member lists (owner,
 * member), the room's info and the user's rooms, and the back end's group requests (nickname, owner,
 * picture) on the EAS address. Rooms live in memory.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.servicediscovery.management.Item;
import org.apache.vysper.xmpp.modules.servicediscovery.management.ItemRequestListener;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupChatStandIn implements Component, StanzaProcessor, StubServer.Part {

    private static final String MUC = "http://jabber.org/protocol/muc";
    private static final String[] FIELDS = { "muc#roomconfig_roomname", "muc#roomconfig_roomdesc",
            "muc#roomconfig_subject", "muc#roomconfig_picture", "muc#roomconfig_changesubject",
            "muc#roomconfig_publicroom", "muc#roomconfig_moderatedroom", "muc#roomconfig_persistentroom",
            "muc#roomconfig_membersonly", "muc#roomconfig_allowinvites", "muc#roomconfig_isdiscussionroom",
            "muc#roomconfig_enablelogging", "x-muc#roomconfig_canchangenick", "x-muc#roomconfig_registration",
            "muc#roomconfig_roommembers", "muc#roomconfig_whois", "muc#roomconfig_maxusers" };
    private static final String[] TYPES = { "text-single", "text-single", "text-single", "text-single", "boolean",
            "boolean", "boolean", "boolean", "boolean", "boolean", "boolean", "boolean", "boolean", "boolean",
            "jid-multi", "list-single", "list-single" };

    /** A group: its configuration answers, and its owner and members (bare JID to nick). */
    static class Room {
        final Map<String, String> config = new LinkedHashMap<>();
        final Map<String, String> owners = new LinkedHashMap<>();
        final Map<String, String> members = new LinkedHashMap<>();
    }

    private final StubServer stub;
    private final ServerRuntimeContext context;
    private final String domain = "conference." + XmppStandIn.DOMAIN;
    final Map<String, Room> rooms = java.util.Collections.synchronizedMap(new LinkedHashMap<>());

    GroupChatStandIn(StubServer stub, ServerRuntimeContext context) {
        this.stub = stub;
        this.context = context;
    }

    @Override
    public String getSubdomain() {
        return "conference";
    }

    @Override
    public StanzaProcessor getStanzaProcessor() {
        return this;
    }

    @Override
    public void processTLSEstablished(SessionContext session, SessionStateHolder state) {
    }

    @Override
    public synchronized void processStanza(ServerRuntimeContext ctx, SessionContext session, Stanza stanza,
            SessionStateHolder state) {
        Entity from = stanza.getFrom(), to = stanza.getTo();
        Room room = to.getNode() == null ? null : rooms.get(to.getNode());
        String type = stanza.getAttributeValue("type");
        if ("presence".equals(stanza.getName())) {
            presence(from, to, room, type);
        } else if ("message".equals(stanza.getName())) {
            if ("groupchat".equals(type) && room != null && nick(room, from) != null) {
                List<Attribute> sender = new ArrayList<>();
                sender.add(new Attribute("from", new EntityImpl(to.getBareJID(), nick(room, from)).getFullQualifiedName()));
                StanzaBuilder passed = StanzaBuilder.createClone(stanza, true, sender);
                for (XMLElement subject : stanza.getInnerElementsNamed("subject")) {
                    // a new subject renames the room, and the members' apps read the name from set-natural-name
                    String name = subject.getInnerText() == null ? "" : subject.getInnerText().getText();
                    room.config.put("muc#roomconfig_roomname", name);
                    passed.startInnerElement("x", "set-natural-name").addText(name).endInnerElement();
                }
                pass(room, to.getNode(), passed.build());
            }
        } else if ("get".equals(type) || "set".equals(type)) {
            XMLElement query = stanza.getFirstInnerElement();
            StanzaBuilder reply = StanzaBuilder.createIQStanza(to, from, org.apache.vysper.xmpp.stanza.IQStanzaType.RESULT,
                    stanza.getAttributeValue("id"));
            String ns = query == null ? "" : query.getNamespaceURI();
            if (ns.equals(MUC + "#owner") && room != null && room.owners.containsKey(from.getBareJID().getFullQualifiedName())) {
                reply.startInnerElement("query", ns);
                if ("get".equals(type)) {
                    form(reply, room);
                } else {
                    configure(room, query);
                }
                reply.endInnerElement();
            } else if (ns.equals(MUC + "#admin") && room != null && "get".equals(type)) {
                String affiliation = query.getInnerElements().get(0).getAttributeValue("affiliation");
                reply.startInnerElement("query", ns);
                for (Map.Entry<String, String> e : ("owner".equals(affiliation) ? room.owners : room.members).entrySet()) {
                    reply.startInnerElement("item", ns).addAttribute("affiliation", affiliation)
                            .addAttribute("jid", e.getKey()).addAttribute("nick", e.getValue()).endInnerElement();
                }
                reply.endInnerElement();
            } else if (ns.equals(MUC + "#admin") && room != null && (room.owners.containsKey(from.getBareJID().getFullQualifiedName())
                    || self(query, from))) {
                // the owner takes members out of the room, and a member himself (affiliation none); all members are told,
                // the one taken out too, by the room's muc#user item with the actor's nick
                String actor = nick(room, from);
                for (XMLElement item : query.getInnerElements()) {
                    JSONObject user = user(EntityImpl.parseUnchecked(item.getAttributeValue("jid")));
                    String jid = user == null ? null : user.getString("imacct") + "@" + XmppStandIn.DOMAIN;
                    String nick = jid == null ? null : all(room).get(jid);
                    if ("none".equals(item.getAttributeValue("affiliation")) && nick != null) {
                        pass(room, to.getNode(), StanzaBuilder.createMessageStanza(new EntityImpl(to.getBareJID(), actor), to.getBareJID(),
                                org.apache.vysper.xmpp.stanza.MessageStanzaType.GROUPCHAT, null, null)
                                .addAttribute("id", "removed" + System.nanoTime()).startInnerElement("x", MUC + "#user")
                                .startInnerElement("item", MUC + "#user").addAttribute("affiliation", "none").addAttribute("role", "none")
                                .addAttribute("jid", jid + "/" + nick).addAttribute("nick", nick)
                                .startInnerElement("actor", MUC + "#user").addAttribute("jid", actor).endInnerElement()
                                .endInnerElement().endInnerElement().build());
                        room.owners.remove(jid);
                        room.members.remove(jid);
                    }
                }
            } else if (ns.equals("http://jabber.org/protocol/disco#info") && room != null) {
                reply.startInnerElement("query", ns).startInnerElement("identity", ns).addAttribute("category", "conference")
                        .addAttribute("type", "text").addAttribute("name", room.config.get("muc#roomconfig_roomname"))
                        .endInnerElement().startInnerElement("feature", ns).addAttribute("var", MUC).endInnerElement()
                        .startInnerElement("x", "jabber:x:data").addAttribute("type", "result");
                field(reply, "FORM_TYPE", "hidden", MUC + "#roominfo");
                field(reply, "muc#roominfo_description", null, room.config.get("muc#roomconfig_roomdesc"));
                field(reply, "muc#roominfo_subject", null, room.config.get("muc#roomconfig_subject"));
                reply.endInnerElement().endInnerElement();
            } else {
                reply = StanzaBuilder.createIQStanza(to, from, org.apache.vysper.xmpp.stanza.IQStanzaType.ERROR,
                        stanza.getAttributeValue("id")).startInnerElement("error").addAttribute("type", "cancel")
                        .startInnerElement(room == null ? "item-not-found" : "forbidden", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement();
            }
            relay(from, reply.build());
        }
    }

    /**
     * The user's rooms, with their names (disco#items of the group service): the server's service discovery
     * answers that query itself and asks its modules, so the list comes from this module.
     */
    org.apache.vysper.xmpp.modules.Module roomList() {
        return new org.apache.vysper.xmpp.modules.DefaultDiscoAwareModule() {
            @Override
            public String getName() {
                return "group rooms";
            }

            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            protected void addItemRequestListeners(List<ItemRequestListener> listeners) {
                listeners.add(request -> {
                    List<Item> items = new ArrayList<>();
                    if (domain.equals(request.getTo().getFullQualifiedName())) {
                        synchronized (rooms) {
                            for (Map.Entry<String, Room> e : rooms.entrySet()) {
                                if (nick(e.getValue(), request.getFrom()) != null) {
                                    items.add(new Item(new EntityImpl(e.getKey(), domain, null), e.getValue().config.get("muc#roomconfig_roomname")));
                                }
                            }
                        }
                    }
                    return items;
                });
            }
        };
    }

    /** Hands a message of the room to every member's sessions, or keeps it for a member who is offline, and archives it. */
    private void pass(Room room, String node, Stanza message) {
        Stanza kept = MessagesPart.archive(message, node);
        for (String member : all(room).keySet()) {
            // the letter service sees each member's copy of a group letter
            DiscoveryPart.letter(stub, context, EntityImpl.parseUnchecked(member), kept);
            List<SessionContext> sessions = context.getResourceRegistry().getSessions(EntityImpl.parseUnchecked(member));
            for (SessionContext s : sessions) {
                s.getResponseWriter().write(kept);
            }
            if (sessions.isEmpty()) {
                MessagesPart.OFFLINE.storeStanza(StanzaBuilder.createClone(kept, true,
                        java.util.Collections.singletonList(new Attribute("to", member))).build());
            }
        }
    }

    /** Whether the admin set only takes its sender himself out. */
    private boolean self(XMLElement query, Entity from) {
        JSONObject me = user(from);
        for (XMLElement item : query.getInnerElements()) {
            JSONObject user = user(EntityImpl.parseUnchecked(item.getAttributeValue("jid")));
            if (me == null || user != me || !"none".equals(item.getAttributeValue("affiliation"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The back end's group requests (openfire/plugins?action=, a JSON body with the room's name), done on the
     * room: a member's nickname in it, a new owner (the owner before becomes a member) and a new picture; the
     * last two are told to the members as a system message. The answer's code 200 says it is done.
     */
    @Override
    public boolean handle(StubServer.Request r, StubServer server) throws IOException {
        if (!r.name.equals("openfire/plugins")) {
            return false;
        }
        JSONObject q = JSON.parseObject(new String(r.body, StandardCharsets.UTF_8));
        boolean done = false;
        synchronized (this) {
            String node = q.getString("roomname");
            Room room = node == null ? null : rooms.get(node);
            Entity roomJid = new EntityImpl(node, domain, null);
            String owner = room == null || room.owners.isEmpty() ? null : room.owners.keySet().iterator().next();
            if (room != null && "nicknamemodify".equals(r.param("action"))) {
                String jid = member(q.getString("username"));
                Map<String, String> in = room.owners.containsKey(jid) ? room.owners : room.members;
                done = in.containsKey(jid) && q.getString("nickname") != null;
                if (done) {
                    in.put(jid, q.getString("nickname"));
                }
            } else if ("roomownertransfer".equals(r.param("action")) && owner != null) {
                String jid = member(q.getString("newOwner"));
                String nick = room.members.remove(jid);
                done = nick != null;
                if (done) {
                    String before = room.owners.remove(owner);
                    room.members.put(owner, before);
                    room.owners.put(jid, nick);
                    tell(room, roomJid, before, "RoomOwnerTransfer", name(before) + "将群主转让给" + name(nick), "newOwner", q.getString("newOwner"));
                }
            } else if ("roompicturemodify".equals(r.param("action")) && owner != null) {
                done = q.getString("pictureUrl") != null;
                if (done) {
                    room.config.put("muc#roomconfig_picture", q.getString("pictureUrl"));
                    tell(room, roomJid, room.owners.get(owner), "RoomPictureModify", "群头像已更新", "picture", q.getString("pictureUrl"));
                }
            }
        }
        r.json(new JSONObject().fluentPut("code", done ? 200 : 404));
        return true;
    }

    /** The bare JID of the user of an account ("13800000002", or the app's "+86PHONE_GROUPCODE"), or null. */
    private String member(String account) {
        JSONObject user = account == null ? null : user(new EntityImpl(account, XmppStandIn.DOMAIN, null));
        return user == null ? null : user.getString("imacct") + "@" + XmppStandIn.DOMAIN;
    }

    /** The name in a member's nick ("UID name"). */
    private static String name(String nick) {
        return nick.substring(nick.indexOf(' ') + 1);
    }

    /** A system message of the room (jabber:x:systemMessageExtention) from the actor's nick to its members. */
    private void tell(Room room, Entity roomJid, String actor, String type, String content, String field, String value) {
        String ns = "jabber:x:systemMessageExtention";
        pass(room, roomJid.getNode(), StanzaBuilder.createMessageStanza(new EntityImpl(roomJid, actor), roomJid,
                org.apache.vysper.xmpp.stanza.MessageStanzaType.GROUPCHAT, null, null).addAttribute("id", "system" + System.nanoTime())
                .startInnerElement("x", ns).startInnerElement("type", ns).addText(type).endInnerElement()
                .startInnerElement("content", ns).addText(content).endInnerElement()
                .startInnerElement("actor", ns).addText(actor).endInnerElement()
                .startInnerElement(field, ns).addText(value).endInnerElement().endInnerElement().build());
    }

    /** Entering a room that is not there creates it, with the sender as its owner (status 201). */
    private void presence(Entity from, Entity to, Room room, String type) {
        String nick = to.getResource();
        boolean created = room == null;
        // anyone may enter a public (interest) room, and so becomes one of its members
        if (!created && nick != null && !"unavailable".equals(type) && nick(room, from) == null
                && "1".equals(room.config.get("muc#roomconfig_publicroom"))) {
            room.members.put(from.getBareJID().getFullQualifiedName(), nick);
        }
        if ("unavailable".equals(type) || nick == null || (!created && nick(room, from) == null)) {
            if (!"unavailable".equals(type)) {
                relay(from, StanzaBuilder.createPresenceStanza(to, from, null, org.apache.vysper.xmpp.stanza.PresenceStanzaType.ERROR, null, null)
                        .startInnerElement("error").addAttribute("type", "auth")
                        .startInnerElement("registration-required", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                        .endInnerElement().build());
            }
            return;
        }
        if (created) {
            room = new Room();
            room.owners.put(from.getBareJID().getFullQualifiedName(), nick);
            rooms.put(to.getNode(), room);
        }
        StanzaBuilder p = StanzaBuilder.createPresenceStanza(to, from, null, null, null, null)
                .startInnerElement("x", MUC + "#user").startInnerElement("item", MUC + "#user")
                .addAttribute("affiliation", room.owners.containsKey(from.getBareJID().getFullQualifiedName()) ? "owner" : "member")
                .addAttribute("role", "participant").endInnerElement();
        if (created) {
            p.startInnerElement("status", MUC + "#user").addAttribute("code", "201").endInnerElement();
        }
        relay(from, p.endInnerElement().build());
    }

    /** The room's configuration form, each field with its current value. */
    private void form(StanzaBuilder reply, Room room) {
        reply.startInnerElement("x", "jabber:x:data").addAttribute("type", "form");
        for (int i = 0; i < FIELDS.length; i++) {
            field(reply, FIELDS[i], TYPES[i], room.config.get(FIELDS[i]));
        }
        reply.endInnerElement();
    }

    private static void field(StanzaBuilder b, String var, String type, String value) {
        b.startInnerElement("field", "jabber:x:data").addAttribute("var", var);
        if (type != null) {
            b.addAttribute("type", type);
        }
        if (value != null) {
            b.startInnerElement("value", "jabber:x:data").addText(value).endInnerElement();
        }
        b.endInnerElement();
    }

    /** A submitted form sets the room's answers; its member JIDs become the room's members. */
    private void configure(Room room, XMLElement query) {
        for (XMLElement x : query.getInnerElementsNamed("x", "jabber:x:data")) {
            if (!"submit".equals(x.getAttributeValue("type"))) {
                continue;
            }
            for (XMLElement field : x.getInnerElementsNamed("field")) {
                List<String> values = new ArrayList<>();
                for (XMLElement v : field.getInnerElementsNamed("value")) {
                    XMLText t = v.getInnerText();
                    values.add(t == null ? "" : t.getText());
                }
                String var = field.getAttributeValue("var");
                if ("muc#roomconfig_roommembers".equals(var)) {
                    for (String jid : values) {
                        JSONObject user = user(EntityImpl.parseUnchecked(jid));
                        if (user != null) {
                            room.members.put(user.getString("imacct") + "@" + XmppStandIn.DOMAIN, user.getString("uid") + " " + user.getString("name"));
                        }
                    }
                } else if (!values.isEmpty()) {
                    room.config.put(var, values.get(0));
                }
            }
        }
    }

    /** The user of a member JID: its node is "+86PHONE_GROUPCODE" (or the plain account). */
    JSONObject user(Entity jid) {
        String node = jid.getNode() == null ? "" : jid.getNode();
        String phone = node.replaceFirst("^\\+86", "").split("_")[0];
        JSONArray users = stub.data("core").getJSONArray("users");
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (phone.equals(u.getString("phone")) || node.equals(u.getString("imacct"))) {
                return u;
            }
        }
        return null;
    }

    static Map<String, String> all(Room room) {
        Map<String, String> all = new LinkedHashMap<>(room.owners);
        all.putAll(room.members);
        return all;
    }

    /** The sender's nick in the room, or null when he is no owner or member of it. */
    private static String nick(Room room, Entity from) {
        return all(room).get(from.getBareJID().getFullQualifiedName());
    }

    private void relay(Entity to, Stanza stanza) {
        try {
            context.getStanzaRelay().relay(to, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
