/*
 * Describes a red packet sent in a message: type, allotment type, message text and packet id, each
 * as an optional child of an "x" element. The public constants give the child names used by both
 * toXML and the nested Provider. Provider collects the children in any order and passes them to
 * the constructor. It shares its namespace with UnPackRedPakcetExtension but uses element name "x"
 * instead of "redpacket", so the two are told apart by element name.
 */
package com.evrerel.chinamobile.smckx.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class RedPacketExtension implements PacketExtension {
	public static final String NAMESPACE = "jabber:x:redpacketMessageExtention";
	public static final String ELEMENT_NAME = "x";
	public static final String REDPACKETTYPE="redpacketType";
	public static final String REDPACKETID="redpacketID";
	public static final String REDPACKETMSG="redpacketMsg";
	public static final String ALLOTTYPE="allotType";
	private String redpacketType;
	private String redpacketID;
	private String redpacketMsg;
	private String allotType;
	public String getRedpacketType() {
		return redpacketType;
	}

	public void setRedpacketType(String redpacketType) {
		this.redpacketType = redpacketType;
	}

	public String getRedpacketID() {
		return redpacketID;
	}

	public void setRedpacketID(String redpacketID) {
		this.redpacketID = redpacketID;
	}

	public String getAllotType() {
		return allotType;
	}

	public void setAllotType(String allotType) {
		this.allotType = allotType;
	}

	public String getRedpacketMsg() {
		return redpacketMsg;
	}

	public void setRedpacketMsg(String redpacketMsg) {
		this.redpacketMsg = redpacketMsg;
	}

	/**
	 * Parameter order (type, allotType, msg, id) differs from the field order, so callers must
	 * pass arguments positionally in this sequence.
	 */
	public RedPacketExtension(String redpacketType, String allotType,String redpacketMsg,String redpacketID) {
		this.redpacketID = redpacketID;
		this.redpacketMsg=redpacketMsg;
		this.redpacketType=redpacketType;
		this.allotType=allotType;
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
		// Null and "" are both skipped. Children are written in the order type, allotType, msg,
		// id, but Provider does not depend on that order.
		if (!TextUtils.isEmpty(redpacketType)) {
			buf.append("<" + REDPACKETTYPE + ">").append(StringUtils.escapeForXML(redpacketType))
					.append("</" + REDPACKETTYPE + ">");
		}
		if (!TextUtils.isEmpty(allotType)) {
			buf.append("<" + ALLOTTYPE + ">").append(StringUtils.escapeForXML(allotType))
                    .append("</" + ALLOTTYPE + ">");
		}
		if(!TextUtils.isEmpty(redpacketMsg)){
			buf.append("<" + REDPACKETMSG + ">").append(StringUtils.escapeForXML(redpacketMsg))
					.append("</" + REDPACKETMSG + ">");
		}
		if(!TextUtils.isEmpty(redpacketID)){
			buf.append("<" + REDPACKETID + ">").append(StringUtils.escapeForXML(redpacketID))
					.append("</" + REDPACKETID + ">");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	public static class Provider implements PacketExtensionProvider {

		public Provider() {
		}

		public PacketExtension parseExtension(XmlPullParser parser)
				throws Exception {
			boolean done = false;
			// Defaults are "", so any child missing from the stream reaches the constructor as ""
			// rather than null.
			String mredType = "";
			String allotType = "";
			String redmsg = "";
			String red_id = "";
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
					// nextText leaves the parser on the child's end tag, which is not named "x",
					// so the loop continues. A repeated child keeps its last value.
					if (elementName.equals(REDPACKETTYPE)) {
						mredType = parser.nextText();
					} else if (elementName.equals(ALLOTTYPE)) {
						allotType = parser.nextText();
					} else if (elementName.equals(REDPACKETMSG)) {
						redmsg = parser.nextText();
					} else if (elementName.equals(REDPACKETID)) {
						red_id = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals(ELEMENT_NAME)) {
						done = true;
					}
				}
			}
			// The locals are passed in the constructor's order: type, allotType, msg, id. Swapping
			// them would silently store values in the wrong fields.
			return new RedPacketExtension(mredType, allotType, redmsg,red_id);
		}
	}
}
