/*
 * Extension added to an outgoing stanza to acknowledge one received message by its id. It reports
 * the element name and namespace that Smack needs, and toXML writes an empty "received" element
 * carrying that id.
 */
package com.evrerel.chinamobile.smack.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 消息送达回执：告诉服务器这条消息已收到
 */
public class MessageDeliveryReceipt implements PacketExtension {

    public static final String ELEMENT_NAME = "received";
    public static final String NAMESPACE = "urn:xmpp:receipts";

    private String id;

    public MessageDeliveryReceipt(String id) {
        this.id = id;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // The id goes into the attribute as given: id "abc" gives <received
        // xmlns="urn:xmpp:receipts" id="abc"/>.
        return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\" id=\"" + id + "\"/>";
    }
}
