/*
 * Carries a withdrawal request as seven text fields: platform_id, account_phone, the price, the
 * account_ali account and ali_name holder name, and verify_time with verify_code. Getters and
 * setters read and replace single fields after construction.
 */
package com.talterex.pay.sdk.bean.inputvo;

public class WithDrawRequest {

	private String platform_id;
	private String account_phone;
	private String price;
	private String account_ali;
	private String ali_name;
	private String verify_time;
	private String verify_code;
	
	/**
	 * This is the only constructor, so all seven values must be supplied up front. It copies them
	 * as given with no checks, and price stays a string, so any numeric parsing or validation
	 * happens outside this class.
	 */
	public WithDrawRequest(String platform_id, String account_phone,
			String price, String account_ali, String ali_name,
			String verify_time, String verify_code) {
		this.platform_id = platform_id;
		this.account_phone = account_phone;
		this.price = price;
		this.account_ali = account_ali;
		this.ali_name = ali_name;
		this.verify_time = verify_time;
		this.verify_code = verify_code;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getAccount_phone() {
		return account_phone;
	}

	public void setAccount_phone(String account_phone) {
		this.account_phone = account_phone;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAccount_ali() {
		return account_ali;
	}

	public void setAccount_ali(String account_ali) {
		this.account_ali = account_ali;
	}

	public String getAli_name() {
		return ali_name;
	}

	public void setAli_name(String ali_name) {
		this.ali_name = ali_name;
	}

	public String getVerify_time() {
		return verify_time;
	}

	public void setVerify_time(String verify_time) {
		this.verify_time = verify_time;
	}

	public String getVerify_code() {
		return verify_code;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
	
}
