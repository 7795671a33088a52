/*
 * Carries four text fields for a new-token request: platform_id, account_phone, verify_time and
 * verify_code. With no declared constructor, an instance starts with all four null and is filled
 * only through the setters, which store values unchecked.
 */
package com.talterex.pay.sdk.bean.inputvo;

public class GetNewTokenRequest {

	private String platform_id;
	private String account_phone;
	private String verify_time;
	private String verify_code;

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
