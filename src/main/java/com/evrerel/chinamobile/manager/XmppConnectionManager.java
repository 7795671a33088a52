package com.evrerel.chinamobile.manager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Holds the one XMPP connection of the app: init makes it for the chat server's host and port, login
 * and the chat code use it through getConnection, and destroyConnection closes it at logout.
 */
public class XmppConnectionManager {

    private static XmppConnectionManager instance;
    private XMPPConnection connection;

    public static synchronized XmppConnectionManager getInstance() {
        if (instance == null) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    public synchronized void init(String host, int port) {
        if (connection != null && connection.getHost() != null && connection.getHost().equals(host)
                && connection.getPort() == port) {
            return;
        }
        destroyConnection();
        connection = new XMPPTCPConnection(new ConnectionConfiguration(host, port));
    }

    public synchronized XMPPConnection getConnection() {
        return connection;
    }

    public synchronized void destroyConnection() {
        if (connection != null && connection.isConnected()) {
            try {
                connection.disconnect();
            } catch (SmackException.NotConnectedException e) {
                // already closed
            }
        }
        connection = null;
    }
}
