/*
 * Fills a PayRequestParams from request XML by walking the pull parser's events from its current
 * position to the end of the document. Each recognized start tag has its text copied into the
 * matching setter. Tag names compare case-insensitively, and unknown tags, end tags and text
 * events pass by untouched. Nesting is ignored, so a known tag is read wherever it appears.
 */
package com.talterex.pay.sdk.xml;

import com.talterex.pay.sdk.bean.PayRequestParams;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdvPayParseXml extends BaseParseXml{

    public AdvPayParseXml(String xml) {
        super(xml);
    }


    @Override
    protected void parseXml(XmlPullParser pullParser, PayRequestParams payRequestParams) throws XmlPullParserException, IOException {
        int eventCode = pullParser.getEventType();
        // A repeated tag overwrites the earlier value, since each match calls the setter again.
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_TAG:
                    if ("PayTypes".equalsIgnoreCase(pullParser.getName())) {
                        // nextText reads the element's text and leaves the parser on its END_TAG.
                        // It throws XmlPullParserException if the element contains child elements,
                        // and returns an empty string for an empty element.
                        payRequestParams.setPayTypes(pullParser.nextText());
                    }else if ("AccountType".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setAccountType(pullParser.nextText());
                    }else if ("AccountCode".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setAccountCode(pullParser.nextText());
                    }else if ("TransactionId".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setTransactionId(pullParser.nextText());
                    }else if ("OrderId".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setOrderId(pullParser.nextText());
                    }else if ("PayAmount".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setPayAmount(pullParser.nextText());
                    }else if ("TransactionDate".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setTransactionDate(pullParser.nextText());
                    }else if ("OriginId".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setOriginId(pullParser.nextText());
                    }else if ("Version".equalsIgnoreCase(pullParser.getName())) {
                        payRequestParams.setVersion(pullParser.nextText());
                    }else if ("PayNotifyIntURL".equalsIgnoreCase(pullParser.getName())) {
                        // The PayNotifyIntURL element is stored as the return URL; the setter name
                        // differs from the tag name.
                        payRequestParams.setReturnUrl(pullParser.nextText());
                    }
                    break;

            }
            // next() advances after both matched and unmatched events; after nextText it moves
            // past that END_TAG.
            eventCode = pullParser.next();
        }
    }
}
