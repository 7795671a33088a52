/*
 * Describes a system notice attached to a message as an "x" element. It has five optional text
 * children: type, content, actor, newOwner and picture. Fields are filled through setters, either
 * by the caller before toXML or by the nested Provider while it reads the stream. Provider starts
 * from an instance whose fields are all null, sets each child it meets, and returns that instance
 * when the closing "x" tag arrives.
 */
package com.evrerel.chinamobile.smackx.profile;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class MessageSystemInfo implements PacketExtension {
     public static final String NAMESPACE = "jabber:x:systemMessageExtention";
     public static final String ELEMENT_NAME = "x";
     public static final String OWNER_TYPE="RoomOwnerTransfer";
     public static final String PICTURE_TYPE="RoomPictureModify";
     private String type;
     private String content;
     private String actor;
     private String newOwner;
     private String picture;
     
     
     public String getType() {
 		return type;
 	}

 	public void setType(String type) {
 		this.type = type;
 	}
 	
 	public String getContent() {
 		return content;
 	}

 	public void setContent(String content) {
 		this.content = content;
 	}
 	public String getActor() {
 		return actor;
 	}

 	public void setActor(String actor) {
 		this.actor = actor;
 	}
 	public String getNewOwner() {
 		return newOwner;
 	}

 	public void setNewOwner(String newOwner) {
 		this.newOwner = newOwner;
 	}
 	public String getPicture() {
 		return picture;
 	}

 	public void setPicture(String picture) {
 		this.picture = picture;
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
 	public  CharSequence toXML() {
 		StringBuilder buf = new StringBuilder();
 		buf.append("<").append(ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
 		// Only null is skipped. An empty string still produces an empty element such as
 		// <type></type>, unlike the profile extension, which also drops "".
 		if (this.getType() != null) buf.append("<type>").append(StringUtils.escapeForXML(this.getType())).append("</type>");
 		
 		if (this.getContent() != null) buf.append("<content>").append(StringUtils.escapeForXML(this.getContent())).append("</content>");
 		
 		if (this.getActor() != null) buf.append("<actor>").append(StringUtils.escapeForXML(this.getActor())).append("</actor>");
 		
 		if (this.getNewOwner() != null) buf.append("<newOwner>").append(StringUtils.escapeForXML(this.getNewOwner())).append("</newOwner>");
 		
 		if (this.getPicture() != null) buf.append("<picture>").append(StringUtils.escapeForXML(this.getPicture())).append("</picture>");
 		 
 		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
 	}

	public static class Provider implements PacketExtensionProvider {
 
 		public Provider() {
 		}

 		public PacketExtension parseExtension(XmlPullParser parser)
 				throws Exception {
 			boolean done = false;
 			
 			// Every field starts null, so children missing from the stream stay null on the
 			// returned instance.
 			MessageSystemInfo info = new MessageSystemInfo();
 			while (!done) {
 				int eventType = parser.next();
 				if (eventType == XmlPullParser.START_TAG) {
 					String elementName = parser.getName();
 					// These are separate ifs rather than an else-if chain. Since the names are
 					// distinct, at most one matches each start tag, so the effect is the same.
 					if (elementName.equals("type")) {
 						// nextText leaves the parser on this child's end tag. A repeated child
 						// overwrites the earlier value.
 						info.setType(parser.nextText());
 					} 
 					if (elementName.equals("picture")) {
 						info.setPicture(parser.nextText());
 					} 
 					if (elementName.equals("actor")) {
 						info.setActor(parser.nextText());
 					} 
 					if (elementName.equals("content")) {
 						info.setContent(parser.nextText());
 					} 
 					if (elementName.equals("newOwner")) {
 						info.setNewOwner(parser.nextText());
 					} 
 				} else if (eventType == XmlPullParser.END_TAG) {
 					// Children never carry the name "x", so this fires on the extension's own
 					// closing tag and stops reading there.
 					if (parser.getName().equals(ELEMENT_NAME)) {
 						done = true;
 					}
 				}
 			}
 			return info;
 		}
 	}
}
