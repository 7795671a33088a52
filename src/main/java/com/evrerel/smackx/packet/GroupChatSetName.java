/*
 * Smack packet extension that carries a new group name. toXML writes the name, XML-escaped, as the
 * text of an x element in the set-natural-name namespace. The nested Provider reads the name back
 * as that element's text.
 */
package com.evrerel.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 群改名通知：节点文本为新的群名
 */
public class GroupChatSetName implements PacketExtension {

    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "set-natural-name";

    private String groupName;

    public GroupChatSetName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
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
        return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">" + StringUtils.escapeForXML(groupName) + "</"
                + ELEMENT_NAME + ">";
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // nextText reads the text up to the closing tag, so an empty element gives an empty
            // name, and a child element inside x makes parsing throw.
            return new GroupChatSetName(parser.nextText());
        }
    }
}
