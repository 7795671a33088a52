/*
 * Builds an outgoing expression element holding a code and its meaning text. It is write-only:
 * there is no Provider, so incoming elements of this namespace are not turned back into this type
 * here.
 */
package com.evrerel.chinamobile.smckx.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 本类用于 表情 的编码
 */
public class ExpressionExtension implements PacketExtension{
    public static final String ELEMENT_NAME = "x";

	public static final String NAMESPACE = "jabber:x:expressionExtention";
	public static final String CODE = "code";
	private String expressionCode;
	private String tip;

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setExpressionCode(String expressionCode) {
		this.expressionCode = expressionCode;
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
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\">");
		if (expressionCode != null) {
			// The meaning element is written only together with code. A tip set without a code
			// never appears in the output.
			buf.append("<code>").append(StringUtils.escapeForXML(expressionCode)).append("</code>");
			buf.append("<meaning>").append(StringUtils.escapeForXML(tip)).append("</meaning>");
		}
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

}
