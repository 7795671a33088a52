/*
 * Carries the number of public-account messages still waiting to be pulled, as the bare text
 * content of an "x" element. The nested Provider expects the parser to sit on that element's start
 * tag. It reads the text and converts it to the int held by the new instance.
 */
package com.evrerel.chinamobile.smckx.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 公众账号未拉取到的消息的个数通知push消息
 *
 */
public class NotificationPushPull implements PacketExtension {

    // 待拉取的个数
    private int count;

    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "cmcc:offline:pushpull:pubacct:count";

    public NotificationPushPull(int count) {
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

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
        // The count is the element's only content. For example, a count of 5 gives <x
        // xmlns="cmcc:offline:pushpull:pubacct:count">5</x>.
        buf.append(count).append("</").append(ELEMENT_NAME).append(">");
        return buf.toString();
    }

    public static class Provider implements PacketExtensionProvider {

        public Provider() {
        }

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // nextText returns the element's text and leaves the parser on its closing tag. A
            // child element inside "x" makes it fail.
            String count = parser.nextText();
            // Integer.parseInt throws NumberFormatException for empty, non-numeric or padded text
            // such as " 5". The exception leaves through parseExtension's throws clause.
            return new NotificationPushPull(Integer.parseInt(count));
        }

    }

}
