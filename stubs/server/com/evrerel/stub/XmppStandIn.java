/*
 * Stand-in for the app's chat server (an XMPP server that cannot be had here): Apache Vysper, started in
 * the same process as the HTTP stand-in, on a free port of 127.0.0.1 that it publishes as System property
 * "stub.xmpp.port". Its domain is 127.0.0.1, the host the app connects to; its accounts are the users of
 * seed/core.json (XMPP name and password). The app's connection asks for no TLS, so none is required here.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;

import java.net.ServerSocket;

public class XmppStandIn {

    public static final String DOMAIN = "127.0.0.1";

    private final XMPPServer server = new XMPPServer(DOMAIN);
    private final AccountManagement accounts;

    XmppStandIn(StubServer stub) throws Exception {
        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
        int port;
        try (ServerSocket s = new ServerSocket(Integer.getInteger("stub.xmpp.port", 0))) {
            port = s.getLocalPort();
        }
        TCPEndpoint endpoint = new TCPEndpoint();
        endpoint.setPort(port);
        server.addEndpoint(endpoint);
        server.setStorageProviderRegistry(storage);
        server.start();
        server.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);
        JSONArray users = stub.data("core").getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            addUser(users.getJSONObject(i));
        }
        System.setProperty("stub.xmpp.port", String.valueOf(port));
    }

    /** Gives a user of the HTTP stand-in (a seeded or a newly registered one) the same account here. */
    public void addUser(JSONObject user) throws Exception {
        accounts.addUser(new EntityImpl(user.getString("imacct"), DOMAIN, null), user.getString("password"));
    }

    public void changePassword(JSONObject user) throws Exception {
        accounts.changePassword(new EntityImpl(user.getString("imacct"), DOMAIN, null), user.getString("password"));
    }
}
