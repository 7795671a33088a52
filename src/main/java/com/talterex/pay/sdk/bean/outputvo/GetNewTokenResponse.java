/*
 * Adds a token string to BaseReponse's result code and message. The four overrides only call the
 * BaseReponse methods, so they behave exactly as the inherited ones.
 */
package com.talterex.pay.sdk.bean.outputvo;

public class GetNewTokenResponse extends BaseReponse{
	
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	

	@Override
	public void setResult_code(String result_code) {
		super.setResult_code(result_code);
	}

	@Override
	public void setResult_msg(String result_msg) {
		super.setResult_msg(result_msg);
	}

	@Override
	public String getResult_code() {
		return super.getResult_code();
	}

	@Override
	public String getResult_msg() {
		return super.getResult_msg();
	}

	
}
