/*
 * Writes an XML document to a string. getXml opens a UTF-8 document with standalone set to false,
 * lets the subclass write its elements into the serializer, then ends the document and returns the
 * text.
 */
package com.talterex.pay.sdk.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 拼一段 UTF-8 的 XML：子类在 concateXml 里写元素。
 */
public abstract class BaseConcateXml {

	public String getXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", false);
			concateXml(serializer);
			serializer.endDocument();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	/**
	 * Subclasses write only their elements here; getXml writes the declaration and ends the
	 * document.
	 */
	protected abstract void concateXml(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException;
}
