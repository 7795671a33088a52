/*
 * Plain holder for order parameters with string fields, getters and setters. The nested PayTypes
 * enum lists four methods, but payTypes is a String, so a caller converts: PayTypes.alipay.name()
 * gives "alipay".
 */
package com.talterex.pay.sdk.bean;

/**
 * 下单时交给支付平台的参数。
 */
public class PayRequestParams {
	/**
	 * The constant names are lower case, so name() gives the exact text to store.
	 */
	public enum PayTypes {
		alipay, cmpay, tenpay, balancepay
	}

	String version;
	String transactionId;
	String transactionDate;
	String orderId;
	String originId;
	String accountType;
	String accountCode;
	String payAmount;
	/**
	 * Not tied to the enum; any string can be stored here.
	 */
	String payTypes;
	String returnUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOriginId() {
		return originId;
	}

	public void setOriginId(String originId) {
		this.originId = originId;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayTypes() {
		return payTypes;
	}

	public void setPayTypes(String payTypes) {
		this.payTypes = payTypes;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}
