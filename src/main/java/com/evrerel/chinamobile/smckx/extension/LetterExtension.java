package com.evrerel.chinamobile.smckx.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
<<<<<<< HEAD
 * Feather letter (羽信) element: marks a message as a letter and carries the sender's corporation;
 * a read receipt carries the id of the letter that was read instead.
 */
public class LetterExtension implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:letter";
	public static final String ELEMENT_NAME = "letter";

	private String corporation;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public CharSequence toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
		if (corporation != null) {
			buf.append("<corporation>").append(StringUtils.escapeForXML(corporation)).append("</corporation>");
		}
		if (id != null) {
			buf.append("<id>").append(StringUtils.escapeForXML(id)).append("</id>");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}
=======
 * 信函节点：发出的信函带发件单位；已读回执带原信函的 id。
 * 接收方以 DefaultPacketExtension 读取 id、unReadNum、ReadNum 子节点。
 */
public class LetterExtension implements PacketExtension {

    public static final String ELEMENT_NAME = "letter";
    public static final String NAMESPACE = "urn:xmpp:letter";

    private String corporation;
    private String id;

    public void setCorporation(String corporation) {
        this.corporation = corporation;
    }

    public void setId(String id) {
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
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
        if (corporation != null) {
            sb.append("<corporation>").append(StringUtils.escapeForXML(corporation)).append("</corporation>");
        }
        if (id != null) {
            sb.append("<id>").append(StringUtils.escapeForXML(id)).append("</id>");
        }
        sb.append("</").append(ELEMENT_NAME).append(">");
        return sb.toString();
    }
>>>>>>> part/messages
}
