/*
 * Provides a template for XML parsers. getPayRequestParams creates a new PayRequestParams and a
 * platform pull parser over the stored string, and the subclass's parseXml fills the object. Each
 * call parses the string again and returns a new object, and parse errors propagate to the caller.
 */
package com.talterex.pay.sdk.xml;

import android.util.Xml;

import com.talterex.pay.sdk.bean.PayRequestParams;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseParseXml {
    private String mXml;
    public BaseParseXml(String xml){
        mXml = xml;
    }
    public PayRequestParams getPayRequestParams() throws XmlPullParserException, IOException {
        PayRequestParams payRequestParams = new PayRequestParams();
        XmlPullParser pullParser = Xml.newPullParser();
        // A null string makes StringReader throw NullPointerException here.
        StringReader in = new StringReader(mXml);
        pullParser.setInput(in);
        parseXml(pullParser,payRequestParams);
        return payRequestParams;
    }
    protected abstract void parseXml(XmlPullParser pullParser,PayRequestParams payRequestParams)throws XmlPullParserException,IOException;

}
