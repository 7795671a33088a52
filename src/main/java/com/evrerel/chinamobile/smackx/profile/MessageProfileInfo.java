/*
 * Carries a user's display name and avatar address as an XMPP extension element, and parses it
 * back. toXML writes the name and address as child elements. The nested Provider walks the
 * parser's events until the extension's closing tag and builds a new instance from whatever
 * children it found. Instances are immutable once constructed.
 */
package com.evrerel.chinamobile.smackx.profile;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Profile extension carrying a username and an avatar url.
 */
public class MessageProfileInfo implements PacketExtension {

	public static final String NAMESPACE = "jabber:x:profile";
	public static final String ELEMENT_NAME = "x";

	/**
	 * The username.
	 */
	private String username;

	/**
	 * The avatar url.
	 */
	private String imageurl;

	/**
	 * Creates a new profile extension.
	 */
	public MessageProfileInfo(String username, String imageurl) {
		this.username = username;
		this.imageurl = imageurl;
	}

	/**
	 * The username.
	 * @return the username.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * The avatar url.
	 * @return the avatar url.
	 */
	public String getImageurl() {
		return imageurl;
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
		// Both null and "" are left out. An empty username therefore comes back from Provider as
		// null, not as "".
		if (username != null && !username.equals("")) {
			buf.append("<username>").append(StringUtils.escapeForXML(username)).append("</username>");
		}
		// Same rule as username: null and "" are both left out of the output.
		if (imageurl != null && !imageurl.equals("")) {
			buf.append("<imageurl>").append(StringUtils.escapeForXML(imageurl)).append("</imageurl>");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	public static class Provider implements PacketExtensionProvider {

		public Provider() {
		}

		public PacketExtension parseExtension(XmlPullParser parser)
				throws Exception {
			// The loop ends at the first end tag named "x". Any other start tag is ignored and its
			// content is walked past. A nested element also named "x" would end parsing early.
			boolean done = false;
			String username = null;
			String imageurl = null;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
					if (elementName.equals("username")) {
						// nextText moves the parser to the child's own end tag. That tag is named
						// "username", so it does not end the loop.
						username = parser.nextText();
					} else if (elementName.equals("imageurl")) {
						imageurl = parser.nextText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals(ELEMENT_NAME)) {
						done = true;
					}
				}
			}
			
			// Children that never appeared stay null. If a child repeats, the last value wins.
			return new MessageProfileInfo(username, imageurl);
		}
	}
}
