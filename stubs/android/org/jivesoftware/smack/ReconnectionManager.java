package org.jivesoftware.smack;

/**
 * Takes the place of Smack's own ReconnectionManager (a startup class of smack-config.xml) with the two
 * static calls the app makes: a connection closed on an error other than a stream conflict (a log-in
 * elsewhere) is connected again after a pause that grows with the attempts, until stopReconnection
 * (log-out) stops it; resetAttempts (a new log-in) starts the count again and allows reconnection once more.
 */
public class ReconnectionManager extends AbstractConnectionListener {

    private static volatile boolean stopped;
    private static volatile int attempts;

    private final XMPPConnection connection;

    static {
        XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
            @Override
            public void connectionCreated(XMPPConnection connection) {
                connection.addConnectionListener(new ReconnectionManager(connection));
            }
        });
    }

    private ReconnectionManager(XMPPConnection connection) {
        this.connection = connection;
    }

    public static void resetAttempts() {
        attempts = 0;
        stopped = false;
    }

    public static void stopReconnection() {
        stopped = true;
    }

    private boolean allowed() {
        return !stopped && !connection.isConnected() && connection.getConfiguration().isReconnectionAllowed();
    }

    /** Seconds before the next attempt: 10 for the first seven, then a minute, then five. */
    private static int delay() {
        return attempts < 7 ? 10 : attempts < 13 ? 60 : 300;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // a log-in elsewhere (stream conflict) ends the session for good, as in Smack's own manager
        if (e instanceof XMPPException.StreamErrorException
                && "conflict".equals(((XMPPException.StreamErrorException) e).getStreamError().getCode())) {
            return;
        }
        if (!allowed()) {
            return;
        }
        Thread reconnect = new Thread("Smack Reconnection Manager") {
            @Override
            public void run() {
                while (allowed()) {
                    for (int remaining = delay(); remaining > 0 && allowed(); remaining--) {
                        for (ConnectionListener l : connection.getConnectionListeners()) {
                            l.reconnectingIn(remaining);
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    attempts++;
                    try {
                        if (allowed()) {
                            connection.connect();
                            for (ConnectionListener l : connection.getConnectionListeners()) {
                                l.reconnectionSuccessful();
                            }
                        }
                    } catch (Exception e) {
                        for (ConnectionListener l : connection.getConnectionListeners()) {
                            l.reconnectionFailed(e);
                        }
                    }
                }
            }
        };
        reconnect.setDaemon(true);
        reconnect.start();
    }
}
