/*
 * Tags a message as belonging to an aggregated source, identified by an app key with an optional
 * name and icon. toXML writes each non-empty value as a child element. The nested Provider reads
 * those children back into a new instance. The private tag-name constants are shared by both
 * directions, so the written and parsed element names always match.
 */
package com.evrerel.chinamobile.smckx.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class MessageAggregationExtension implements PacketExtension {

	public static final String NAMESPACE = "jabber:x:messageAggregation";
	public static final String ELEMENT_NAME = "x";
	private static final String APPKEY = "appKey";
	private static final String APPNAME = "appName";
	private static final String APPICON = "appIcon";
	
	private String appKey;
	private String appName;
	private String appIcon;
	
	/**
	 * Leaves all three values null, so toXML writes an empty "x" element until setters are called.
	 */
	public MessageAggregationExtension(){
		
	}
	
	public MessageAggregationExtension(String appKey, String appName,
			String appIcon) {
		this.appKey = appKey;
		this.appName = appName;
		this.appIcon = appIcon;
	}

	/**
	 * Sets only appKey; name and icon stay null and are omitted from the output.
	 */
	public MessageAggregationExtension(String appKey){
		this.appKey = appKey;
	}
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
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
	public CharSequence toXML() {
		StringBuilder sb = new StringBuilder();
		// Produces the same opening tag as the other extensions, built with String.format instead
		// of concatenation.
		sb.append(String.format("<%s xmlns=\"%s\">", ELEMENT_NAME, NAMESPACE));
		// TextUtils.isEmpty is true for both null and "", so either skips the child.
		if(!TextUtils.isEmpty(appKey))
			sb.append("<").append(APPKEY).append(">").append(StringUtils.escapeForXML(appKey)).append("</").append(APPKEY).append(">");
		if(!TextUtils.isEmpty(appName))
			sb.append("<").append(APPNAME).append(">").append(StringUtils.escapeForXML(appName)).append("</").append(APPNAME).append(">");
		if(!TextUtils.isEmpty(appIcon))
			sb.append("<").append(APPICON).append(">").append(StringUtils.escapeForXML(appIcon)).append("</").append(APPICON).append(">");
		sb.append("</").append(ELEMENT_NAME).append(">");
		return sb.toString();
	}

	public static class Provider implements PacketExtensionProvider {

		public Provider() {
		}

		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			boolean done = false;
			// Defaults are "" rather than null. Missing children, or values that were empty when
			// written, come back as "", never null.
			String appKey = "";
            String appName = "";
            String appIcon = "";
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String elementName = parser.getName();
                    // An unknown child is ignored. The loop keeps walking its content and stops
                    // only at an end tag named "x".
                    if(elementName.equals(APPKEY)){
                        appKey = parser.nextText();
                    }else if(elementName.equals(APPNAME)){
                        appName = parser.nextText();
                    }else if(elementName.equals(APPICON)){
                        appIcon = parser.nextText();
                    }
				 } else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals(ELEMENT_NAME)) {
						done = true;
					}
				}
			}
			
			// Argument order matches the three-argument constructor: key, name, icon.
			return new MessageAggregationExtension(appKey, appName, appIcon);
		}
	}
}
