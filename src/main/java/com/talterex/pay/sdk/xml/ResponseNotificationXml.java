/*
 * Writes a PubInfo element holding ReturnCode and ReturnMsg into the serializer passed to
 * concateXml. Both constructors store the return code and message, and those are the only two
 * values concateXml emits.
 */
package com.talterex.pay.sdk.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ResponseNotificationXml extends BaseConcateXml {
    private String returnCode;
    private String returnMsg;
    private String orderId;
    private String payAmount;
    private String transactionId;
    private String payDate;
    private String payStatus;

    public ResponseNotificationXml(String returnCode, String returnMsg) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
    }

    /**
     * Parameter order differs from field order: transactionId comes first, and returnCode and
     * returnMsg come last.
     */
    public ResponseNotificationXml(String transactionId, String payStatus, String orderId, String payAmount, String payDate, String returnCode, String returnMsg) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.transactionId = transactionId;
        this.payDate = payDate;
        this.payStatus = payStatus;
    }

    @Override
    protected void concateXml(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Tags use a null namespace, so names are written without a prefix.
        xmlSerializer.startTag(null, "PubInfo");
        xmlSerializer.startTag(null, "ReturnCode");
        xmlSerializer.text(returnCode);
        xmlSerializer.endTag(null, "ReturnCode");
        xmlSerializer.startTag(null, "ReturnMsg");
        xmlSerializer.text(returnMsg);
        xmlSerializer.endTag(null, "ReturnMsg");
        xmlSerializer.endTag(null, "PubInfo");
    }
}
