/*
 * Stand-in for the app's chat server (an XMPP server that cannot be had here): Apache Vysper, started in
 * the same process as the HTTP stand-in, on a free port of 127.0.0.1 that it publishes as System property
 * "stub.xmpp.port". Its domain is 127.0.0.1, the host the app connects to; its accounts are the users of
 * seed/core.json (XMPP name and password). Vysper offers log-in only over TLS: its certificate, made for
 * 127.0.0.1 with keytool, is seed/xmpp.jks, and this process trusts it as a device trusts its server's.
 * Group chats live on its group service "conference.127.0.0.1" (GroupChatStandIn); a one-to-one message
 * that asks for a receipt (urn:xmpp:receipts) is confirmed to its sender once handed to a session of the
 * addressee or kept for him offline, or at once, naming the SMS app, when the addressee is a member who has
 * not joined the app (the back end texts it to him). An addressee in the app's "+86PHONE_GROUPCODE" form is
 * that phone's user. A stanza to the server itself (a receipt of its receipt) ends here.
 * One-to-one messages go into the archive (MessagesPart), which also keeps those of users offline, and the
 * back end's pushes to them: those of the seed (notices, the weekly, team notices) wait there from the start.
 * The back end's public accounts (pubacct.127.0.0.1: the 小移 helper, msggw1) take messages: kept there, and confirmed.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.Attribute;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.extension.xep0119_xmppping.XmppPingModule;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.protocol.StreamErrorCondition;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.response.ServerErrorResponses;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.MessageStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.net.ServerSocket;
import java.util.concurrent.Executors;

public class XmppStandIn {

    public static final String DOMAIN = "127.0.0.1";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final XMPPServer server = new XMPPServer(DOMAIN);
    private final AccountManagement accounts;
    /** The group service, whose rooms the red-packet server counts (MomentsPart). */
    GroupChatStandIn groups;

    XmppStandIn(StubServer stub) throws Exception {
        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
        storage.add(MessagesPart.OFFLINE);
        int port;
        try (ServerSocket s = new ServerSocket(Integer.getInteger("stub.xmpp.port", 0))) {
            port = s.getLocalPort();
        }
        TCPEndpoint endpoint = new TCPEndpoint();
        endpoint.setPort(port);
        server.addEndpoint(endpoint);
        server.setStorageProviderRegistry(storage);
        File certificate = new File(StubServer.seedDir(), "xmpp.jks");
        server.setTLSCertificateInfo(certificate, String.valueOf(PASSWORD));
        System.setProperty("javax.net.ssl.trustStore", certificate.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", String.valueOf(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        server.start();
        // Vysper's TLS layer (MINA 2.0) stalls in a TLS 1.3 handshake: its context speaks TLS 1.2
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> {
            KeyStore keys = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(certificate)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLSv1.2");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        });
        // Vysper answers a session's stanzas on a pool of threads, so a client's next stanza (starttls) could be
        // answered before the answer to the one before has marked the stream open, with a second XML prolog
        // that ends the connection: one thread answers them in the order they came, as a server does
        Field pool = QueuedStanzaProcessor.class.getDeclaredField("executor");
        pool.setAccessible(true);
        pool.set(server.getServerRuntimeContext().getStanzaProcessor(), Executors.newSingleThreadExecutor());
        server.addModule(new XmppPingModule());
        groups = new GroupChatStandIn(stub, server.getServerRuntimeContext());
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).registerComponent(groups);
        server.addModule(groups.roomList());
        StanzaRelayBroker broker = (StanzaRelayBroker) server.getServerRuntimeContext().getStanzaRelay();
        Field internal = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        internal.setAccessible(true);
        StanzaRelay relay = (StanzaRelay) internal.get(broker);
        // the relay, too, hands stanzas on through a pool of threads, so the pushes that waited for a user could
        // reach him in any order: one thread hands them on in the order they were sent
        Field relayPool = DeliveringInternalInboundStanzaRelay.class.getDeclaredField("executor");
        relayPool.setAccessible(true);
        relayPool.set(relay, Executors.newSingleThreadExecutor());
        broker.setInternalRelay((to, stanza, failure) -> {
            boolean chat = DOMAIN.equals(to.getDomain()) && "chat".equals(stanza.getAttributeValue("type"));
            if (("pubacct." + DOMAIN).equals(to.getDomain()) && "chat".equals(stanza.getAttributeValue("type"))) {
                // a message to a public account (the 小移 helper, msggw1) is the back end's: kept and confirmed
                MessagesPart.archive(stanza, null);
                receipt(relay, stanza, null);
                return;
            }
            JSONObject user = chat ? groups.user(to) : null;
            if (user != null && !user.getString("imacct").equals(to.getNode())) {
                // the app's "+86PHONE_GROUPCODE" form (a forwarded message) is that phone's user
                to = new EntityImpl(user.getString("imacct"), DOMAIN, to.getResource());
                stanza = StanzaBuilder.createClone(stanza, true,
                        Collections.singletonList(new Attribute("to", to.getFullQualifiedName()))).build();
            }
            Stanza kept = chat ? MessagesPart.archive(stanza, null) : stanza;
            if (chat && texted(stub, to)) {
                // a member who has not joined the app gets the message as SMS, and the receipt says so
                receipt(relay, stanza, "http://" + stub.host() + "/pic/sms.png");
            } else {
                relay.relay(to, kept, failure);
                if (accounts.verifyAccountExists(to.getBareJID())) {
                    receipt(relay, stanza, null);
                }
            }
        });
        // feather letters: the letter service sees each message first and takes the read receipts
        StanzaRelay chats = (StanzaRelay) internal.get(broker);
        broker.setInternalRelay((to, stanza, failure) -> {
            if (!DiscoveryPart.letter(stub, server.getServerRuntimeContext(), to, stanza)) {
                chats.relay(to, stanza, failure);
            }
        });
        // a stanza to the server itself (the app's receipt of the server's receipt) is taken here, as a server takes it
        Field outer = DefaultServerRuntimeContext.class.getDeclaredField("stanzaRelay");
        outer.setAccessible(true);
        outer.set(server.getServerRuntimeContext(), (StanzaRelay) (to, stanza, failure) -> {
            if (to != null && (to.isNodeSet() || !DOMAIN.equals(to.getDomain()))) {
                broker.relay(to, stanza, failure);
            }
        });
        JSONArray users = stub.data("core").getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            addUser(users.getJSONObject(i));
        }
        seedPushes(stub);
        System.setProperty("stub.xmpp.port", String.valueOf(port));
    }

    /**
     * Confirms a message that asks for a receipt to its sender; smsIcon, when the message went on as SMS, is
     * the icon of the SMS app that the receipt names (jabber:x:messageAggregation).
     */
    private void receipt(StanzaRelay relay, Stanza stanza, String smsIcon) throws DeliveryException {
        String id = stanza.getAttributeValue("id");
        if ("message".equals(stanza.getName()) && stanza.getFrom() != null && id != null
                && !stanza.getInnerElementsNamed("request", "urn:xmpp:receipts").isEmpty()) {
            StanzaBuilder b = StanzaBuilder.createMessageStanza(new EntityImpl(null, DOMAIN, null), stanza.getFrom(), null, null)
                    .startInnerElement("received", "urn:xmpp:receipts").addAttribute("id", id).endInnerElement();
            if (smsIcon != null) {
                String ns = "jabber:x:messageAggregation";
                b.startInnerElement("x", ns).startInnerElement("appKey", ns).addText("sms").endInnerElement()
                        .startInnerElement("appName", ns).addText("短信").endInnerElement()
                        .startInnerElement("appIcon", ns).addText(smsIcon).endInnerElement().endInnerElement();
            }
            relay.relay(stanza.getFrom(), b.build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        }
    }

    /** A member of the organisation (seed/contacts.json) who has no account here has not joined the app. */
    private boolean texted(StubServer stub, Entity to) {
        JSONObject contacts = stub.data("contacts");
        synchronized (contacts) {
            for (Object m : contacts.getJSONArray("members")) {
                if (to.getNode() != null && to.getNode().equals(((JSONObject) m).getString("imacct"))) {
                    return !accounts.verifyAccountExists(to.getBareJID());
                }
            }
        }
        return false;
    }

    /** Gives a user of the HTTP stand-in (a seeded or a newly registered one) the same account here. */
    public void addUser(JSONObject user) throws Exception {
        accounts.addUser(new EntityImpl(user.getString("imacct"), DOMAIN, null), user.getString("password"));
    }

    public void changePassword(JSONObject user) throws Exception {
        accounts.changePassword(new EntityImpl(user.getString("imacct"), DOMAIN, null), user.getString("password"));
    }

    /**
     * A server push (task or conference change) from a public account to a user's open sessions, as the
     * back end sends it over chat. False when the user has no session.
     */
    public boolean push(String imacct, String from, String body) {
        EntityImpl jid = new EntityImpl(imacct, DOMAIN, null);
        boolean sent = false;
        for (SessionContext session : server.getServerRuntimeContext().getResourceRegistry().getSessions(jid)) {
            session.getResponseWriter().write(pushed(imacct, from, body));
            sent = true;
        }
        return sent;
    }

    private static Stanza pushed(String imacct, String from, String body) {
        return StanzaBuilder.createMessageStanza(new EntityImpl(from, "pubacct." + DOMAIN, null),
                new EntityImpl(imacct, DOMAIN, null), MessageStanzaType.CHAT, null, body).build();
    }

    /**
     * The back end's pushes of seed/discovery.json (notices, the weekly, team notices) to the users they are
     * for: they wait for each user's log-in, as messages do.
     */
    private void seedPushes(StubServer stub) {
        JSONObject d = stub.data("discovery");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Object o : d.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            JSONObject content = new JSONObject().fluentPut("id", n.getString("id")).fluentPut("title", n.getString("title"))
                    .fluentPut("type", n.getIntValue("type")).fluentPut("isUrl", n.getString("isUrl")).fluentPut("picUrl", "");
            String body = "<msg><msg_type>EMS_BIZ_NOTIFY_PUSH</msg_type><create_time>" + time.format(new Date(n.getLongValue("create_at") * 1000))
                    + "</create_time><msg_digest>" + n.getString("overview") + "</msg_digest><msg_content>" + content.toJSONString()
                    + "</msg_content></msg>";
            for (Object to : n.getJSONArray("to")) {
                MessagesPart.OFFLINE.storeStanza(pushed((String) to, "notice", body));
            }
        }
        for (Object o : d.getJSONArray("teamNotices")) {
            JSONObject n = ((JSONObject) o).clone();
            JSONArray to = (JSONArray) n.remove("to");
            n.put("notify_imgs", "http://" + stub.host() + n.getString("notify_imgs"));
            for (Object u : to) {
                MessagesPart.OFFLINE.storeStanza(pushed((String) u, "devteam",
                        "<msg><msg_type>EEC_DEVTEAM_NOTIFY_PUSH</msg_type><msg_content>" + n.toJSONString() + "</msg_content></msg>"));
            }
        }
    }

    /** The user logged in anew elsewhere: the sessions he had end with a conflict, as a chat server does. */
    public void conflict(JSONObject user) {
        EntityImpl jid = new EntityImpl(user.getString("imacct"), DOMAIN, null);
        for (SessionContext session : server.getServerRuntimeContext().getResourceRegistry().getSessions(jid)) {
            // the client closes the stream on the error; a session ended here at once could lose the error unsent
            session.getResponseWriter().write(ServerErrorResponses.getStreamError(StreamErrorCondition.CONFLICT, null, null, null));
        }
    }
}
