package com.talterex.pay.sdk.bean.inputvo;

/**
 * 提现请求：提到哪个支付宝账号、多少钱。
 */
public class DrawCashBean {
	String platform_id;
	String account_phone;
	String account_ali;
	String ali_name;
	String price;
	String verify_time;
	String verify_code;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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
