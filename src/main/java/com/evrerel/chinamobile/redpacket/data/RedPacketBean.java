/*
 * Mutable holder for one red packet to be sent: amount, count, receiver and sender ids, type, wish
 * text, payment type and id, source account type, and a sign string. Every setter stores its value
 * as given, with no validation or conversion.
 */
package com.evrerel.chinamobile.redpacket.data;

public class RedPacketBean {

    /**
     * No code here computes this from the other fields, so it does not change when they do.
     */
    private String sign;

    /**
     * @return the sign
     */
    public String getSign() {
        return sign;
    }

    /**
     * @param sign the sign to set
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Held as a double exactly as set; nothing in this class divides by 100, so callers pick the
     * unit.
     */
    private double rpMount;//金额,单位:分   /100  转换成元

    /**
     * Any int is accepted, including zero or negative.
     */
    private int rpNum;//红包个数

    private String rpReceiverID;//红包群id

    private String rpSenderID;//红包

    private String rpType;//红包类型

    private String rpWish;//红包祝福语

    private int mPayType;//付款类型

    private String mPayId;//支付密码

    private String rpSrcType;//红包来源帐号类型

    public double getRpMount() {
        return rpMount;
    }

    public void setRpMount(double rpMount) {
        this.rpMount = rpMount;
    }

    public int getmPayType() {
        return mPayType;
    }

    public void setmPayType(int mPayType) {
        this.mPayType = mPayType;
    }

    public String getmPayId() {
        return mPayId;
    }

    public void setmPayId(String mPayId) {
        this.mPayId = mPayId;
    }

    public int getRpNum() {
        return rpNum;
    }

    public void setRpNum(int rpNum) {
        this.rpNum = rpNum;
    }

    public String getRpReceiverID() {
        return rpReceiverID;
    }

    public void setRpReceiverID(String rpReceiverID) {
        this.rpReceiverID = rpReceiverID;
    }

    public String getRpSenderID() {
        return rpSenderID;
    }

    public void setRpSenderID(String rpSenderID) {
        this.rpSenderID = rpSenderID;
    }

    public String getRpSrcType() {
        return rpSrcType;
    }

    public void setRpSrcType(String rpSrcType) {
        this.rpSrcType = rpSrcType;
    }

    public String getRpType() {
        return rpType;
    }

    public void setRpType(String rpType) {
        this.rpType = rpType;
    }

    public String getRpWish() {
        return rpWish;
    }

    public void setRpWish(String rpWish) {
        this.rpWish = rpWish;
    }
}
