/*
 * IQ of type set that enables receipts and puts the chat kind into the type attribute.
 */
package com.evrerel.chinamobile.smack.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 开启送达回执，type 0 单聊，1 群聊
 */
public class SendMessageDelivery extends IQ {

    private int type;

    public SendMessageDelivery(int type) {
        this.type = type;
        setType(Type.SET);
    }

    @Override
    public String getChildElementXML() {
        // type 1 produces <enable xmlns="urn:xmpp:receipts" type="1"/>.
        return "<enable xmlns=\"urn:xmpp:receipts\" type=\"" + type + "\"/>";
    }
}
