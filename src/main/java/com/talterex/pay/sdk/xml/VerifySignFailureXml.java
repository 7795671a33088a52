/*
 * Serializes a missing-signature or failed-signature-check result as a PubInfo element holding
 * ReturnCode, ReturnMsg and Type, in that order. All three values come from the constructor and
 * are written as text into the serializer passed to concateXml.
 */
package com.talterex.pay.sdk.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * 将未签名或者验签失败信息生成xml
 */
public class VerifySignFailureXml extends BaseConcateXml{

    private String mReturnCode;
    private String mReturnMsg;
    private String mType;

    public VerifySignFailureXml(String returnCode, String returnMsg, String type) {
        this.mReturnCode = returnCode;
        this.mReturnMsg = returnMsg;
        this.mType = type;
    }

    @Override
    protected void concateXml(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

        // Children are written in call order, so this sequence fixes the element order in the
        // output.
        xmlSerializer.startTag(null, "PubInfo");
        xmlSerializer.startTag(null, "ReturnCode");
        xmlSerializer.text(mReturnCode);
        xmlSerializer.endTag(null, "ReturnCode");
        xmlSerializer.startTag(null, "ReturnMsg");
        xmlSerializer.text(mReturnMsg);
        xmlSerializer.endTag(null, "ReturnMsg");
        xmlSerializer.startTag(null, "Type");
        xmlSerializer.text(mType);
        xmlSerializer.endTag(null, "Type");
        xmlSerializer.endTag(null, "PubInfo");
    }
}
