/*
 * Smack packet extension that serialises a group membership change. toXML writes type, groupId,
 * groupName and members as child elements of an x element in its own namespace. The fields are
 * filled by setters after construction, and setMembers must run before toXML, since iterating a
 * null list throws. No parser is defined for this class.
 */
package com.evrerel.smackx.packet;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.List;

/**
 * 群成员变化通知（建群等）：群 id、群名，成员以 ";" 相连；接收方以 DefaultPacketExtension 读取
 */
public class MemberUpdatedMessageExtention implements PacketExtension {

    /**
     * The only kind of change defined; its enum name is written as the text of the type element.
     */
    public enum Type {
        TYPE_CREATEGROUP
    }

    public static final String ELEMENT_NAME = "x";
    public static final String NAMESPACE = "jabber:x:MemberUpdatedMessageExtention";

    private final Type type;
    private String groupId;
    private String groupName;
    private List<String> members;

    public MemberUpdatedMessageExtention(Type type) {
        this.type = type;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMembers(List<String> members) {
        this.members = members;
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
        sb.append("<type>").append(type.name()).append("</type>");
        sb.append("<groupId>").append(StringUtils.escapeForXML(groupId)).append("</groupId>");
        sb.append("<groupName>").append(StringUtils.escapeForXML(groupName)).append("</groupName>");
        StringBuilder list = new StringBuilder();
        // Members are joined with ";" and no leading separator: [a, b, c] gives "a;b;c", and an
        // empty list gives an empty members element.
        for (String member : members) {
            if (list.length() > 0) {
                list.append(";");
            }
            list.append(member);
        }
        // The joined string is escaped as a whole, after joining.
        sb.append("<members>").append(StringUtils.escapeForXML(list.toString())).append("</members>");
        sb.append("</").append(ELEMENT_NAME).append(">");
        return sb.toString();
    }
}
