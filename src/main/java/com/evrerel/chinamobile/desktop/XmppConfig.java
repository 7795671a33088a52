/*
 * A lazily created singleton whose getters and setters hold no state of their own. Each call
 * fetches the XMPPLoginConfig instance anew and passes the argument or return value straight
 * through, so a value set here is the same value read there.
 */
package com.evrerel.chinamobile.desktop;

import com.evrerel.smackx.XMPPLoginConfig;

import java.util.HashMap;

/**
 * The chat server's settings under the name that the chat code uses. They are one set with
 * XMPPLoginConfig, which the app check fills, so each call is passed on to it.
 */
public class XmppConfig {

    private static XmppConfig instance;

    /**
     * Synchronized so two threads asking at once end up sharing one instance.
     */
    public static synchronized XmppConfig getInstance() {
        if (instance == null) {
            instance = new XmppConfig();
        }
        return instance;
    }

    /**
     * Looked up on every call instead of being cached in a field.
     */
    private XMPPLoginConfig config() {
        return XMPPLoginConfig.getInstance();
    }

    /**
     * The map is handed over as it is; reading its keys is left to XMPPLoginConfig.
     */
    public void setRCSConfigPara(HashMap<String, String> defaultValue) {
        config().setRCSConfigPara(defaultValue);
    }

    public String getXmppAddress() {
        return config().getXmppAddress();
    }

    public int getXmppPort() {
        return config().getXmppPort();
    }

    public String getXmppServiceName() {
        return config().getXmppServiceName();
    }

    public void setXmppServiceName(String xmppServiceName) {
        config().setXmppServiceName(xmppServiceName);
    }

    public String getXmppConferenceServiceName() {
        return config().getXmppConferenceServiceName();
    }

    public void setXmppConferenceServiceName(String xmppConferenceServiceName) {
        config().setXmppConferenceServiceName(xmppConferenceServiceName);
    }

    public String getOpenfireFileHost() {
        return config().getOpenfireFileHost();
    }

    public String getOpenfireFileAddress() {
        return config().getOpenfireFileAddress();
    }

    public String getTaskFlowHost() {
        return config().getTaskFlowHost();
    }

    public String getHmsFullAddress() {
        return config().getHmsFullAddress();
    }
}
