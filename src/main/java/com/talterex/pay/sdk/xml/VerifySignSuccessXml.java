/*
 * Serializes a successful signature check as one AdvPay element with two sections. BusiData holds
 * the business result: type, status, order, amount, done code and pay date. PubInfo holds the
 * return code and message, transaction date, origin and version. All twelve values come from the
 * constructor and are written as text in a fixed order. The transaction id is written twice, once
 * in each section.
 */
package com.talterex.pay.sdk.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class VerifySignSuccessXml extends BaseConcateXml{


    private String mType;
    private String mTransactionId;
    private String mStatus;
    private String mOrderId;
    private String mPayAmount;
    private String mDoneCode;
    private String mPayDate;
    private String mReturnCode;
    private String mTransactionDate;
    private String mOriginId;
    private String mReturnMsg;
    private String mVersion;

    /**
     * Twelve positional String parameters of one type, so swapped arguments still compile; callers
     * must match this exact order.
     */
    public VerifySignSuccessXml(String type, String transactionId, String status, String orderId,
                                String payAmount, String doneCode, String payDate, String returnCode, String transactionDate, String originId,
                                String returnMsg, String version) {
        mType = type;
        mTransactionId = transactionId;
        mStatus = status;
        mOrderId = orderId;
        mPayAmount = payAmount;
        mDoneCode = doneCode;
        mPayDate = payDate;
        mReturnCode = returnCode;
        mTransactionDate = transactionDate;
        mOriginId = originId;
        mReturnMsg = returnMsg;
        mVersion = version;
    }

    @Override
    protected void concateXml(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Each startTag is closed in reverse order, so BusiData and PubInfo both end up as
        // children of AdvPay.
        xmlSerializer.startTag(null, "AdvPay");

        xmlSerializer.startTag(null, "BusiData");
        xmlSerializer.startTag(null, "Type");
        xmlSerializer.text(mType);
        xmlSerializer.endTag(null, "Type");
        xmlSerializer.startTag(null, "TransactionId");
        xmlSerializer.text(mTransactionId);
        xmlSerializer.endTag(null, "TransactionId");
        xmlSerializer.startTag(null, "Status");
        xmlSerializer.text(mStatus);
        xmlSerializer.endTag(null, "Status");
        xmlSerializer.startTag(null, "OrderId");
        xmlSerializer.text(mOrderId);
        xmlSerializer.endTag(null, "OrderId");
        xmlSerializer.startTag(null, "PayAmount");
        xmlSerializer.text(mPayAmount);
        xmlSerializer.endTag(null, "PayAmount");
        xmlSerializer.startTag(null, "DoneCode");
        xmlSerializer.text(mDoneCode);
        xmlSerializer.endTag(null, "DoneCode");
        xmlSerializer.startTag(null, "PayDate");
        xmlSerializer.text(mPayDate);
        xmlSerializer.endTag(null, "PayDate");
        xmlSerializer.endTag(null, "BusiData");


        // mTransactionId is written again here, so both sections carry the same transaction id.
        xmlSerializer.startTag(null, "PubInfo");
        xmlSerializer.startTag(null, "TransactionId");
        xmlSerializer.text(mTransactionId);
        xmlSerializer.endTag(null, "TransactionId");
        xmlSerializer.startTag(null, "ReturnCode");
        xmlSerializer.text(mReturnCode);
        xmlSerializer.endTag(null, "ReturnCode");
        xmlSerializer.startTag(null, "TransactionDate");
        xmlSerializer.text(mTransactionDate);
        xmlSerializer.endTag(null, "TransactionDate");
        xmlSerializer.startTag(null, "OriginId");
        xmlSerializer.text(mOriginId);
        xmlSerializer.endTag(null, "OriginId");
        xmlSerializer.startTag(null, "ReturnMsg");
        xmlSerializer.text(mReturnMsg);
        xmlSerializer.endTag(null, "ReturnMsg");
        xmlSerializer.startTag(null, "Version");
        xmlSerializer.text(mVersion);
        xmlSerializer.endTag(null, "Version");
        xmlSerializer.endTag(null, "PubInfo");
        // Closing AdvPay here ends the single outer element that wraps both sections.
        xmlSerializer.endTag(null, "AdvPay");
    }


}
