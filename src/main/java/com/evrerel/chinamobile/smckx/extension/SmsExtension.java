/*
 * Builds an outgoing "sms" element in the urn:xmpp:sms namespace whose only possible child is
 * corporation. There is no Provider here, so nothing in this code turns incoming elements back
 * into this type. toXML writes only corporation; the id value is held for callers through getId
 * and setId.
 */
package com.evrerel.chinamobile.smckx.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * SMS extension element carrying an optional corporation.
 */
public class SmsExtension implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:sms";
	public static final String ELEMENT_NAME = "sms";
	public static final String ID = "id";

	private String corporation;
    
    private String id;
	/**
	 * Default Constructor.
	 */
	public SmsExtension() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String getCorporation() {
		return corporation;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public CharSequence toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
		// Only null is skipped, so an empty corporation still yields <corporation></corporation>.
		// Without a corporation the element is empty.
		if (corporation != null) {
			buf.append("<corporation>").append(StringUtils.escapeForXML(corporation)).append("</corporation>");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}
}
