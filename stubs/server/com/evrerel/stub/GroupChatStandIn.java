/*
 * Stand-in for the chat server's group service (conference.127.0.0.1), part of the chat stand-in. The
 * app's groups are member groups: the creator makes the room (MUC "created", status 201), fills in the
 * room's configuration form (name, description, members), and from then on every member may send to the
 * room without joining it; the room hands each message to all members' sessions (the sender's too, whose
 * app waits for that echo). Members' JIDs are the app's "+86PHONE_GROUPCODE@domain/UID NAME" form,
 * matched to the users of seed/core.json by phone. Group messages go into the archive (MessagesPart);
 * members offline get them on their return. Also answers the member lists (owner, member), the
 * room's info and the user's rooms. Rooms live in memory.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupChatStandIn implements Component, StanzaProcessor {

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
                Stanza kept = MessagesPart.archive(StanzaBuilder.createClone(stanza, true, sender).build(), to.getNode());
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
            } else if (ns.equals(MUC + "#admin") && room != null && room.owners.containsKey(from.getBareJID().getFullQualifiedName())) {
                // the owner takes members out of the room (affiliation none)
                for (XMLElement item : query.getInnerElements()) {
                    JSONObject user = user(EntityImpl.parseUnchecked(item.getAttributeValue("jid")));
                    if ("none".equals(item.getAttributeValue("affiliation")) && user != null) {
                        room.members.remove(user.getString("imacct") + "@" + XmppStandIn.DOMAIN);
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
            } else if (ns.equals("http://jabber.org/protocol/disco#items") && to.getNode() == null) {
                reply.startInnerElement("query", ns);
                for (Map.Entry<String, Room> e : rooms.entrySet()) {
                    if (nick(e.getValue(), from) != null) {
                        reply.startInnerElement("item", ns).addAttribute("jid", e.getKey() + "@" + domain)
                                .addAttribute("name", e.getValue().config.get("muc#roomconfig_roomname")).endInnerElement();
                    }
                }
                reply.endInnerElement();
            } else {
                reply = StanzaBuilder.createIQStanza(to, from, org.apache.vysper.xmpp.stanza.IQStanzaType.ERROR,
                        stanza.getAttributeValue("id")).startInnerElement("error").addAttribute("type", "cancel")
                        .startInnerElement(room == null ? "item-not-found" : "forbidden", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement();
            }
            relay(from, reply.build());
        }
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
