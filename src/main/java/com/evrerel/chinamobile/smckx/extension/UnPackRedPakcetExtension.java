/*
 * Describes the opening of a red packet: its type, sender, recipient, the user who grabbed it, a
 * message and the packet id. Each value is an optional child of a "redpacket" element. toXML
 * writes the non-empty values, and the nested Provider collects them into the six-argument
 * constructor. It shares RedPacketExtension's namespace but not its element name, and Provider
 * stops at the "redpacket" end tag rather than at "x".
 */
package com.evrerel.chinamobile.smckx.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
* 拆红包消息的数据结构：类型、发送方、接收方、抢红包的人、消息和红包id
*/
public class UnPackRedPakcetExtension implements PacketExtension {
	public static final String NAMESPACE = "jabber:x:redpacketMessageExtention";
	public static final String ELEMENT_NAME = "redpacket";
	
	public static final String REDPACKETTYPE="redpacketType";
	public static final String REDPACKETID="redpacketID";
	public static final String REDPACKETMSG="redpacketMsg";
	public static final String REDPACKET_FROM="redpacketFrom";
	public static final String REDPACKET_TO="redpacketTo";
	public static final String GRAB_USER = "grabUser";

	private String redpacketType;
	private String redpacketID;
	private String redpacketMsg;
	private String redPacketFrom;
	private String redPacketTo;
	private String grabUser;

	/**
	 * The parameter order (type, from, to, grabUser, msg, id) differs from both the field order
	 * and the order toXML writes children. Arguments must follow this signature.
	 */
	public UnPackRedPakcetExtension(String redpacketType,String redPacketFrom, String redPacketTo, String grabUser, String redpacketMsg, String redpacketID) {
		this.redpacketID = redpacketID;
		this.redpacketMsg=redpacketMsg;
		this.redpacketType=redpacketType;
		this.redPacketFrom = redPacketFrom;
		this.redPacketTo = redPacketTo;
		this.grabUser = grabUser;
	}

	public String getGrabUser() {
		return grabUser;
	}
	/**
	 * Static, and returns the constant child-element name, not this instance's sender. The sender
	 * comes from getRedPacketFrom, which has a capital P.
	 */
	public static String getRedpacketFrom(){
		return UnPackRedPakcetExtension.REDPACKET_FROM;
	}
	public void setGrabUser(String grabUser) {
		this.grabUser = grabUser;
	}

	public String getRedPacketTo() {
		return redPacketTo;
	}

	public void setRedPacketTo(String redPacketTo) {
		this.redPacketTo = redPacketTo;
	}

	public String getRedPacketFrom() {
		return redPacketFrom;
	}

	public void setRedPacketFrom(String redPacketFrom) {
		this.redPacketFrom = redPacketFrom;
	}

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

	public String getRedpacketMsg() {
		return redpacketMsg;
	}

	public void setRedpacketMsg(String redpacketMsg) {
		this.redpacketMsg = redpacketMsg;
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
		// Children are written in the order grabUser, from, type, to, msg, id. Null and "" are
		// skipped by TextUtils.isEmpty.
		if (!TextUtils.isEmpty(grabUser)) {
			buf.append("<" + GRAB_USER + ">").append(StringUtils.escapeForXML(grabUser))
					.append("</" + GRAB_USER + ">");
		}
		if (!TextUtils.isEmpty(redPacketFrom)) {
			buf.append("<" + REDPACKET_FROM + ">").append(StringUtils.escapeForXML(redPacketFrom))
					.append("</" + REDPACKET_FROM + ">");
		}
		
		if (!TextUtils.isEmpty(redpacketType)) {
			buf.append("<" + REDPACKETTYPE + ">").append(StringUtils.escapeForXML(redpacketType))
					.append("</" + REDPACKETTYPE + ">");
		}
		if (!TextUtils.isEmpty(redPacketTo)) {
			buf.append("<" + REDPACKET_TO + ">").append(StringUtils.escapeForXML(redPacketTo))
					.append("</" + REDPACKET_TO + ">");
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
			// All six default to "", so missing or empty children reach the constructor as ""
			// rather than null.
			String mredType = "";
			String redFrom = "";
			String redTo = "";
			String grabUser = "";
			String redmsg = "";
			String red_id = "";
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
					// The else-if chain matches at most one name per start tag. Unknown children
					// are passed over without reading their text.
					if (elementName.equals(REDPACKETTYPE)) {
						mredType = parser.nextText();
					} else if (elementName.equals(REDPACKET_FROM)) {
						redFrom = parser.nextText();
					} else if (elementName.equals(REDPACKET_TO)) {
						redTo = parser.nextText();
					} else if (elementName.equals(GRAB_USER)) {
						grabUser = parser.nextText();
					} else if (elementName.equals(REDPACKETMSG)) {
						redmsg = parser.nextText();
					} else if (elementName.equals(REDPACKETID)) {
						red_id = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Only the "redpacket" end tag ends the loop. Child end tags, including the
					// one nextText leaves the parser on, are ignored.
					if (parser.getName().equals(ELEMENT_NAME)) {
						done = true;
					}
				}
			}
			// The arguments follow the constructor's order (type, from, to, grabUser, msg, id),
			// not the order the children were written.
			return new UnPackRedPakcetExtension(mredType, redFrom,redTo,grabUser, redmsg,red_id);
		}
	}
}
