/*
 * An IQ of type set whose child element asks the server to enable delivery receipts.
 */
package com.evrerel.chinamobile.smack.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 开启消息送达回执
 */
public class MessageDelivery extends IQ {

    public MessageDelivery() {
        setType(Type.SET);
    }

    @Override
    public String getChildElementXML() {
        return "<enable xmlns=\"urn:xmpp:receipts\"/>";
    }
}
