/*
 * Plain holder of payment request fields: all strings, with package-private fields and public
 * getters and setters. It does no validation, formatting or conversion, so amounts, dates and
 * codes keep exactly the text the caller set, and unset fields stay null.
 */
package com.talterex.pay.sdk.bean;

/**
 * 调用方交给支付 SDK 的支付请求：平台、订单、金额、付款人和校验码。
 */
public class OPPPayRequestParams {
	/**
	 * Package-private, so other classes in this package can read these fields directly without the
	 * getters.
	 */
	String platformId;
	String transactionId;
	String accountCode;
	String accountType;
	String orderId;
	String phoneNo;
	String originId;
	String payInfo;
	String transacitonDate;
	/**
	 * Stored as text; no unit, range or number format is enforced here.
	 */
	String payAmount;
	String token;
	/**
	 * token and verifyCode are passed through as given; nothing in this class checks or derives
	 * them.
	 */
	String verifyCode;

	public String getPlatformId() {
		return platformId;
	}

	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public String getTransacitonDate() {
		return transacitonDate;
	}

	public void setTransacitonDate(String transacitonDate) {
		this.transacitonDate = transacitonDate;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
