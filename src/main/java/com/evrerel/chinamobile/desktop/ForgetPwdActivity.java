/*
 * Runs a password reset screen where the user requests a verification code for a phone number and
 * then submits that code with a new password entered twice. The button handlers check the fields
 * and network availability, then build signed GET URLs on the configured server address and pass
 * them to async HTTP tasks. Each task's callback parses a JSON reply in which a status of 1 means
 * success, and reports the outcome in a toast. A successful reset closes the activity. onConfirm
 * stores the phone and code in fields that onConfirmRequest reads later, so onConfirm must run
 * first.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.smackx.XMPPLoginConfig;

import org.json.JSONObject;

public class ForgetPwdActivity extends Activity {

	private Context mContext;
	private String newPass;
	private String confirmPass;
    /**
     * Set by both button handlers; onConfirmRequest reads phone and verification from these
     * fields, not from its arguments.
     */
    private String phone;
    private String verification;
    private EditText editPhone;
    private EditText editVerification;
    private EditText editNewPass;
    private EditText editConfirmPass;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psd);
        initView();
    }
	
    protected void initView() {
		mContext = this;
		editPhone = (EditText)findViewById(R.id.etPhone);
		editVerification = (EditText)findViewById(R.id.etVerify);
		editNewPass = (EditText)findViewById(R.id.etNewPass);
		editConfirmPass = (EditText)findViewById(R.id.etConfirmPass);
        // An "account" extra prefills the phone field and moves focus to the code field, since the
        // number is already known.
        String acount = getIntent().getStringExtra("account");
        if(!TextUtils.isEmpty(acount)){
            editPhone.setText(acount);
            editVerification.requestFocus();
        }

        // Tapping the title view closes the screen, like a back button.
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdActivity.this.finish();
            }
        });
	}

	/**
	 * Public with a single View parameter, the shape a layout onClick attribute needs. The
	 * empty-phone check comes first, so an offline user with no number sees the empty-number
	 * message.
	 */
	public void onVerification(View view) {
        phone = editPhone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(mContext, "手机号不可为空", Toast.LENGTH_SHORT).show();
		}else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(mContext, R.string.network_ill, Toast.LENGTH_SHORT).show();
		} else {
			sendRequest(phone);
		}
	}
	
	public void onConfirm(View view) {
        phone = editPhone.getText().toString().trim();
        newPass = editNewPass.getText().toString().trim();
        confirmPass = editConfirmPass.getText().toString().trim();
        verification = editVerification.getText().toString().trim();
		// Mismatch is checked before emptiness: two empty passwords are equal, so they pass this
		// test and are caught by the next one.
		if (!newPass.equals(confirmPass)) {
            Toast.makeText(mContext, "两次密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        }
		else if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(verification)) {
            Toast.makeText(mContext, "密码和验证码不可为空", Toast.LENGTH_SHORT).show();
        }
		else if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(mContext, R.string.network_ill, Toast.LENGTH_SHORT).show();
		} else {
			onConfirmRequest(newPass, confirmPass);
		}
	}
	
	public void sendRequest(String phone) {
		GetNewVerificationCodeTask mTask = new GetNewVerificationCodeTask(
				new GetCodeCallback() {

					@Override
					public void onGetCode(String result) {
						try {
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(ForgetPwdActivity.this, "服务器异常", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							JSONObject jsobj = new JSONObject(result);
							// A reply without an integer status makes getInt throw, and the catch
							// then shows the same failure toast as a non-1 status.
							if (jsobj.getInt("status") == 1) {
								Toast.makeText(ForgetPwdActivity.this, "获取验证码成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ForgetPwdActivity.this,
										"获取验证码失败，请重试", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							MyLogger.getLogger("all").e("error msg:" + e.toString());
							Toast.makeText(ForgetPwdActivity.this, "获取验证码失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// The sign is the MD5 of the raw phone followed by a fixed suffix; only the query copy of
		// the phone is URL-encoded.
		String sign = MD5.Md5(phone + "YOUR_SIGN_SALT");
		String url = XMPPLoginConfig.getInstance().getEasAddress() + "forgetpsd/getVerify";
		url += "?phone=" + Uri.encode(phone) + "&sign=" + sign;
		mTask.execute(new String[] { url });
	}

	/**
	 * Both passwords are DES-encrypted before hashing and sending. They are already equal by the
	 * time this runs, because onConfirm checked them.
	 */
	public void onConfirmRequest(String newPsd, String confirmPsd) {
		String encryptedNewPsd = DESEncrypt.encrypt(newPsd);
		String encryptedConfirmPsd = DESEncrypt.encrypt(confirmPsd);
		
		ForgetPassTask mTask = new ForgetPassTask(new GetCodeCallback() {

					@Override
					public void onGetCode(String result) {
						try {
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(ForgetPwdActivity.this, "服务器异常", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							JSONObject jsobj = new JSONObject(result);
							if (jsobj.getInt("status") == 1) {
								Toast.makeText(ForgetPwdActivity.this, "密码修改成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// Any status other than 1 shows the server's msg text; if msg is
								// missing, getString throws and the generic failure toast appears
								// instead.
								String msg = jsobj.getString("msg");
								Toast.makeText(ForgetPwdActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							MyLogger.getLogger("all").e("error msg:" + e.toString());
							Toast.makeText(ForgetPwdActivity.this, "密码修改失败，请重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		
		String url = XMPPLoginConfig.getInstance().getEasAddress() + "forgetpsd/update";
		// Example: phone "123", code "45" and ciphertexts A and B hash the string "12345AB"
		// followed by the suffix.
		String sign = MD5.Md5(phone + verification + encryptedNewPsd + encryptedConfirmPsd
				+ "YOUR_SIGN_SALT");
		url += "?phone=" + Uri.encode(phone) + "&verifyCode=" + verification
				+ "&nPsd=" + encryptedNewPsd + "&rPsd=" + encryptedConfirmPsd + "&sign=" + sign;
		mTask.execute(new String[] { url });
	}

}
