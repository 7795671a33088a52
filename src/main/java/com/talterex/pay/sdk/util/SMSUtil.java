/*
 * Checks a phone number against a fixed 11-digit prefix pattern. When it passes, it starts a
 * countdown on the send button and requests an SMS code through RemoteTask, whose reply reaches
 * the handler with code 4. When it fails, it shows a toast instead.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import org.json.JSONObject;

public class SMSUtil {
	
	public static void getVerifyCode(final Context context,String phoneNumber,final Button getButton,JSONObject data,Handler handler ){
		if (SMSUtil.isPhoneNumberLegal(phoneNumber)) {
			CountDownHelper countDownHelper = new CountDownHelper(getButton,
					"秒后重新获取", 60, 1);
			countDownHelper.setOnFinishListener(new CountDownHelper.OnFinishListener() {

				@Override
				public void finish() {
					getButton.setText("重新获取验证码");

				}
			});
			countDownHelper.start();
			RemoteTask.getMessageCode(data, handler, context);
		} else {
			Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 手机号码验证
	public static Boolean isPhoneNumberLegal(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.trim().equals("")) {
			return false;
		}

		// matches() must cover the whole string, so "13812345678" passes, while spaces, a country
		// code or a twelfth digit fail.
		String regExp = "^(13[0123456789]|15[0123456789]|18[0123456789]|147|178|177)[0-9]{8}";
		if (!phoneNumber.matches(regExp)) {
			return false;
		} else {
			return true;
		}
	}

}
