/*
 * Routes the user to the right password screen. The constructor copies the caller's map into a
 * PwManageBean. managePW stores the bean's token globally and then sends a signed user-info
 * request through RemoteTask. MyHandler checks the reply's signature and result code and reads the
 * account_password flag from the data array. A flag of "1" opens ManagePwActivity, and any other
 * non-blank flag opens SetPWActivity. Both activities receive the caller's original map as a JSON
 * string.
 */
package com.talterex.pay.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talterex.pay.sdk.activity.ManagePwActivity;
import com.talterex.pay.sdk.activity.SetPWActivity;
import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.PwManageBean;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.SignUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPPPwManager {

	private GetNewTokenRequest getNewTokenRequest;

	private JSONObject jsonObject;

	private MyHandler myHandler;

	private Context context;

	private Map map;

	private PwManageBean pwManageBean = new PwManageBean();

	public OPPPwManager(Context context, Map map) {

		this.context = context;

		this.map = map;

		pwManageBean = (PwManageBean) BeanConvert.mapToJavaBean(pwManageBean, map);

		getNewTokenRequest = new GetNewTokenRequest();

		getNewTokenRequest.setPlatform_id(pwManageBean.getPlatform_id());

		getNewTokenRequest.setAccount_phone(pwManageBean.getAccount_phone());

		getNewTokenRequest.setVerify_time(pwManageBean.getVerify_time());
	}

	public void managePW() {

		// 设置全局变量
		GlobalParamsUtil.setToken(context, pwManageBean.getToken());

		managePwHandle();
	}

	private void managePwHandle() {

		// A new handler is created on every call and bound to the calling thread's looper.
		myHandler = new MyHandler();

		// The verify code is computed from the bean's fields before verify_code is set, and the
		// signed bean is then sent as JSON.
		String verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(pwManageBean), GlobalParamsUtil.getToken(context));

		pwManageBean.setVerify_code(verifyCode);

		jsonObject = BeanConvert.beanToJson(pwManageBean);

		RemoteTask.getUserInfo(jsonObject, myHandler, context);
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			JSONObject jo = null;

			try {

				switch (msg.what) {
				case 0:

					JSONObject userInfoJO = (JSONObject) msg.obj;

					if (userInfoJO != null) {

						// On a signature mismatch the user only sees a toast, and no activity is
						// started.
						if (!SignUtil.verifyResponseVerifyCode(userInfoJO, GlobalParamsUtil.getToken(context))) {

							Toast.makeText(context, "应答验签错误", Toast.LENGTH_SHORT).show();

							return;
						}
						// Calling toString makes a numeric 200 match as well. A missing
						// result_code throws JSONException and ends in the parse-error toast.
						String resultCode = userInfoJO.get("result_code").toString();

						if (resultCode != null && !resultCode.trim().equals("")) {

							if (resultCode.equals("200")) {

								String pwFlag = null;

								String dataStr = userInfoJO.get("data").toString();

								// The data value is re-parsed from its string form, so it must be
								// a JSON array. Anything else throws into the catch block.
								JSONArray jsonArray = new JSONArray(dataStr);

								if (jsonArray != null) {

									int len = jsonArray.length();

									// Each entry overwrites pwFlag, so the last entry wins. For
									// example, flags "0" then "1" open ManagePwActivity.
									for (int i = 0; i < len; i++) {

										jo = (JSONObject) jsonArray.get(i);

										if (jo == null) {
											break;
										}

										Object pwFlagOj = jo.get("account_password");

										if (pwFlagOj != null) {
											pwFlag = pwFlagOj.toString();
										}
									}

									// A missing or blank flag leaves the user where they are, with
									// no activity and no message.
									if (pwFlag != null && !pwFlag.trim().equals("")) {

										// 跳转界面

										if (pwFlag.equals("1")) {

											Intent intent = new Intent(context, ManagePwActivity.class);

											intent.putExtra("PwManagerStr", BeanConvert.mapToJson(map).toString());

											context.startActivity(intent);

										} else {

											Intent intent = new Intent(context, SetPWActivity.class);

											intent.putExtra("SetPwStr", BeanConvert.mapToJson(map).toString());

											context.startActivity(intent);
										}

									}
								}
							} else {

								// For any other non-empty result code, the server's result_msg is
								// shown to the user.
								Toast.makeText(context, userInfoJO.get("result_msg").toString(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					break;

				default:
					break;
				}

			} catch (JSONException e) {
				// JSON errors are printed, and the user sees a short message.
				e.printStackTrace();

				Toast.makeText(context, "应答数据解析错误", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
