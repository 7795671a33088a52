/*
 * Carries a list of account names in a "remind" element. toXML writes one escaped "username" child
 * per name. The nested Provider reads the children back until the closing "remind" tag. The list
 * passed in is stored as the same object, not a copy, and getUsernames returns it directly.
 */
package com.evrerel.chinamobile.smackx.profile;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息里的 @提醒：被提醒成员的账号列表
 */
public class MessageRemindInfo implements PacketExtension {

    public static final String ELEMENT_NAME = "remind";
    public static final String NAMESPACE = "urn:xmpp:remind";

    /**
     * Must be non-null before toXML is called, since toXML iterates over it; an empty list writes
     * an empty element.
     */
    private List<String> usernames;

    public MessageRemindInfo(List<String> usernames) {
        this.usernames = usernames;
    }

    public List<String> getUsernames() {
        return usernames;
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
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
        for (String username : usernames) {
            // Each name is escaped on its own, so characters such as "<" or "&" in an account
            // cannot break the surrounding XML.
            sb.append("<username>").append(StringUtils.escapeForXML(username)).append("</username>");
        }
        sb.append("</").append(ELEMENT_NAME).append(">");
        return sb.toString();
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            List<String> usernames = new ArrayList<String>();
            // Called with the parser on the "remind" start tag; advancing once moves to its first
            // child or text.
            int event = parser.next();
            // Stops at the first "remind" end tag; an element that never closes leaves the loop
            // waiting for an event that does not come.
            while (!(event == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))) {
                // Elements other than "username" are stepped over without being read.
                if (event == XmlPullParser.START_TAG && "username".equals(parser.getName())) {
                    // nextText leaves the parser on the username end tag, so the next call to next
                    // moves on to the following sibling.
                    usernames.add(parser.nextText());
                }
                event = parser.next();
            }
            return new MessageRemindInfo(usernames);
        }
    }
}
