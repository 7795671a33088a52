/*
 * Carries the same four text fields for a user-info request. They are set either all at once by
 * the four-argument constructor or one by one through setters, with no checks on any value.
 */
package com.talterex.pay.sdk.bean.inputvo;

public class GetUserInfoRequest {
	
	private String platform_id;
	private String account_phone;
	private String verify_time;
	private String verify_code;
	
	/**
	 * Leaves all four fields null.
	 */
	public GetUserInfoRequest(){
		
	}
	
	public GetUserInfoRequest(String platform_id, String account_phone,
			String verify_time, String verify_code) {
		// this() runs the empty constructor, which sets nothing, so only the assignments below
		// decide the field values, and their order does not matter.
		this();
		this.account_phone = account_phone;
		this.platform_id = platform_id;
		this.verify_code = verify_code;
		this.verify_time = verify_time;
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
