package com.evrerel.chinamobile.smckx.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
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
}
