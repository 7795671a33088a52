/*
 * Holds the six text values of one withdrawal request: the aliPayAccount account and its holder
 * name, the amount, a phone number, a time and a token. Each is set by the constructor and can be
 * read or replaced through its own getter and setter.
 */
package com.talterex.pay.sdk.bean;

public class OPPWithdrawRequestParams{

		private String aliPayAccount;
		private String payAmount;
		private String phoneNO;
		private String aliPayAccoutName;
		private String time;
		private String token;

		/**
		 * This is the only constructor, so every instance starts from all six values as given.
		 * None is checked, trimmed or parsed, so nulls and empty strings pass through, and
		 * payAmount stays text with no numeric check.
		 */
		public OPPWithdrawRequestParams(String aliPayAccount, String payAmount,
				String phoneNO, String aliPayAccoutName, String time, String token) {
			this.aliPayAccount = aliPayAccount;
			this.payAmount = payAmount;
			this.phoneNO = phoneNO;
			this.aliPayAccoutName = aliPayAccoutName;
			this.time = time;
			this.token = token;
		}

		public String getAliPayAccount() {
			return aliPayAccount;
		}

		public void setAliPayAccount(String aliPayAccount) {
			this.aliPayAccount = aliPayAccount;
		}

		public String getPayAmount() {
			return payAmount;
		}

		public void setPayAmount(String payAmount) {
			this.payAmount = payAmount;
		}

		public String getPhoneNO() {
			return phoneNO;
		}

		public void setPhoneNO(String phoneNO) {
			this.phoneNO = phoneNO;
		}

		public String getAliPayAccoutName() {
			return aliPayAccoutName;
		}

		public void setAliPayAccoutName(String aliPayAccoutName) {
			this.aliPayAccoutName = aliPayAccoutName;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	

}
