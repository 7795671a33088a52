/*
 * Refreshes the SDK token. exeute signs the request with the stored token, sets the result as
 * verify_code and posts it through RemoteTask.getNewToken. The reply arrives on the handler as
 * message 7, and parseNewTokenResponse reads it. On result code "200" it saves the new token and
 * calls the success callback; in any other case it calls the failure callback. The handler binds
 * to the looper of the thread that builds this object, so that thread needs one.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.outputvo.GetNewTokenResponse;

import org.json.JSONObject;

public class UpdateToken {
	private final String TAG = "UpdateToken";
	private GetNewTokenRequest getNewTokenRequest = new GetNewTokenRequest();
	private Context context;
	private AfterUpdateToken afterUpdateToken;

	public UpdateToken(Context context,
			GetNewTokenRequest getNewTokenRequest, AfterUpdateToken afterUpdateToken) {
		this.context = context;
		this.getNewTokenRequest = getNewTokenRequest;
		this.afterUpdateToken = afterUpdateToken;
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 7 is the request code RemoteTask.getNewToken uses; any other message is ignored.
			case 7:
				JSONObject response = (JSONObject) msg.obj;
				parseNewTokenResponse(response);
				break;
			}
		}
	};

	public interface AfterUpdateToken {
		public  void doAfterUpdateTokenSucess();

		public void doAfterUpdateTokenFailed();
	}

	public void exeute() {
		// The sign is computed from the request's fields and the current token before verify_code
		// is set, then stored in that field.
		String verifyCode = SignUtil.getVerifyCode(
				BeanConvert.beanToMap(getNewTokenRequest),
				GlobalParamsUtil.getToken(context));
		getNewTokenRequest.setVerify_code(verifyCode);
		RemoteTask.getNewToken(BeanConvert.beanToJson(getNewTokenRequest),
				handler, context);
	}

	private void parseNewTokenResponse(JSONObject response) {
		try {
			GetNewTokenResponse getNewTokenResponse = new GetNewTokenResponse();
			getNewTokenResponse = (GetNewTokenResponse) BeanConvert
					.jsonToJavaBean(getNewTokenResponse, response);
			// A null result_code throws and ends in the catch below. In that case the failure
			// callback runs.
			if (getNewTokenResponse.getResult_code().equals("200")) {
				// The token is saved before the success callback, so the callback already sees the
				// new token.
				GlobalParamsUtil.setToken(context,
						getNewTokenResponse.getToken());
				afterUpdateToken.doAfterUpdateTokenSucess();

			} else {
				afterUpdateToken.doAfterUpdateTokenFailed();
			}
		} catch (Exception e) {
			// On any parse error the caller gets this toast and the failure callback.
			Log.e(TAG, e.toString());
			Toast.makeText(context, "服务器异常，攻城狮卖命修复，请重新尝试",
				 Toast.LENGTH_SHORT).show();
			afterUpdateToken.doAfterUpdateTokenFailed();
		}
	}
}
