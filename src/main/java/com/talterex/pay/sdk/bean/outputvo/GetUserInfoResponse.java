/*
 * Extends BaseReponse with six text fields describing a user account: name, phone, mail, balance,
 * password and account_ali. The result code and message overrides only pass through to
 * BaseReponse, and each of its own fields has a plain getter and setter.
 */
package com.talterex.pay.sdk.bean.outputvo;

public class GetUserInfoResponse extends BaseReponse {
	private String account_name;
	private String account_phone;
	private String account_mail;
	private String account_balance;
	private String account_password;
	private String account_ali;

	@Override
	public void setResult_code(String result_code) {
		super.setResult_code(result_code);
	}

	@Override
	public String getResult_code() {
		return super.getResult_code();
	}

	@Override
	public String getResult_msg() {
		return super.getResult_msg();
	}

	@Override
	public void setResult_msg(String result_msg) {
		super.setResult_msg(result_msg);
	}

	/**
	 * Leaves the six fields of this class null; BaseReponse's no-arg constructor sets up the base
	 * part.
	 */
	public GetUserInfoResponse() {
	}

	/**
	 * Hands result_code and result_msg to BaseReponse's two-argument constructor first, then
	 * copies the six account values as given without checks. account_balance stays text, so
	 * callers must parse it themselves if they need a number.
	 */
	public GetUserInfoResponse(String result_code, String result_msg,
			String account_name, String account_phone, String account_mail,
			String account_balance, String account_password, String account_ali) {
		super(result_code, result_msg);
		this.account_name = account_name;
		this.account_phone = account_phone;
		this.account_mail = account_mail;
		this.account_balance = account_balance;
		this.account_password = account_password;
		this.account_ali = account_ali;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public String getAccount_phone() {
		return account_phone;
	}

	public void setAccount_phone(String account_phone) {
		this.account_phone = account_phone;
	}

	public String getAccount_mail() {
		return account_mail;
	}

	public void setAccount_mail(String account_mail) {
		this.account_mail = account_mail;
	}

	public String getAccount_balance() {
		return account_balance;
	}

	public void setAccount_balance(String account_balance) {
		this.account_balance = account_balance;
	}

	public String getAccount_password() {
		return account_password;
	}

	public void setAccount_password(String account_password) {
		this.account_password = account_password;
	}

	public String getAccount_ali() {
		return account_ali;
	}

	public void setAccount_ali(String account_ali) {
		this.account_ali = account_ali;
	}

}
