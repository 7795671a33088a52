/*
 * Plain string holder for a payment result, with getters and setters and no logic; every field is
 * null until it is set.
 */
package com.talterex.pay.sdk.bean;

/**
 * 支付结果，回传给调用方。
 */
public class OPPPayResponseParams {
	/**
	 * returnCode and status are separate strings; this class neither relates nor checks them.
	 */
	String returnCode;
	String returnMsg;
	String status;
	String doneCode;
	/**
	 * The amount and date are kept as text and are not parsed.
	 */
	String payAmount;
	String payDate;
	String orderId;
	String transactionId;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDoneCode() {
		return doneCode;
	}

	public void setDoneCode(String doneCode) {
		this.doneCode = doneCode;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
