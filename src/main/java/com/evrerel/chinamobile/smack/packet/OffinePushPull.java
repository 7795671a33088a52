/*
 * Carries a single integer count inside an "x" element under its own namespace. The nested
 * Provider builds an instance from incoming XML, and toXML writes the same shape back out. The
 * count is fixed at construction and exposed only through getCount.
 */
package com.evrerel.chinamobile.smack.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 单聊未拉取到的离线消息的个数
 */
public class OffinePushPull implements PacketExtension {

    private int count;

    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "cmcc:offline:pushpull:count";

    public OffinePushPull(int count) {
        this.count = count;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">" + count + "</" + ELEMENT_NAME + ">";
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // nextText returns the element's text and moves to its end tag; " 5 " trims to 5,
            // while empty or non-numeric text makes parseInt throw NumberFormatException out of
            // the provider.
            return new OffinePushPull(Integer.parseInt(parser.nextText().trim()));
        }
    }
}
