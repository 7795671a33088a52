/*
 * Groups the text values used when managing an account's password: platform and phone, old, new
 * and current passwords, verify time and code, a token and phone_txt. Each field has a getter and
 * a setter that store values unchecked, and with no declared constructor every field starts null.
 */
package com.talterex.pay.sdk.bean.inputvo;

public class PwManageBean {
		/**
		 * The fields have no access modifier, so classes in this package can read and write them
		 * directly without the setters. Making them private would break any such direct access.
		 */
		String platform_id;
		String account_phone;
		String account_old_password;
		String account_new_password;
		String verify_time;
		String verify_code;
		String token;
		String phone_txt;
		String account_password;
		
		
		
		public String getToken() {
			return token;
		}
		public void setToken(String token) {
			this.token = token;
		}
		public String getPhone_txt() {
			return phone_txt;
		}
		public void setPhone_txt(String phone_txt) {
			this.phone_txt = phone_txt;
		}
		public String getAccount_password() {
			return account_password;
		}
		public void setAccount_password(String account_password) {
			this.account_password = account_password;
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
		public String getAccount_old_password() {
			return account_old_password;
		}
		public void setAccount_old_password(String account_old_password) {
			this.account_old_password = account_old_password;
		}
		public String getAccount_new_password() {
			return account_new_password;
		}
		public void setAccount_new_password(String account_new_password) {
			this.account_new_password = account_new_password;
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
