/*
 * Collects the user's current numeric payment password and checks it with the server before
 * opening InputNewPwActivity, where a new one is entered. The launching intent carries a JSON
 * string under "PwManagerStr". Its platform_id, account_phone and verify_time fields feed both a
 * token refresh and the signed verification request. Once the grid is full, UpdateToken refreshes
 * the token, and only its success callback calls verifyPayPassword. MyHandler treats message 3 as
 * the verification reply: it checks the signature, then either moves on or shows ErrorPwDialog.
 * The password and jsonObject fields carry state between these steps.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talterex.pay.sdk.bean.inputvo.DrawCashBean;
import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.PwManageBean;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.util.SignUtil;
import com.talterex.pay.sdk.util.UpdateToken;
import com.talterex.pay.sdk.util.UpdateTokenUtil;
import com.talterex.pay.sdk.widget.ErrorPwDialog;
import com.talterex.pay.sdk.widget.TokenExpireDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwActivity extends Activity {
	private final Context context = this;
	private ProgressDialogUtil progressDialogUtil;
	private MyHandler myHandler;
	private GridPasswordView gridView;
	private RelativeLayout relativeLayout;
	/**
	 * Raw JSON text from the launching intent, forwarded unchanged to InputNewPwActivity under
	 * "changePwStr".
	 */
	private String changePwStr;
	/**
	 * Digits typed into the grid, stored in onMaxLength and read later both by verifyPayPassword
	 * and by MyHandler when it passes "oldpassword" on.
	 */
	private String password;
	/**
	 * Parsed form of changePwStr; it stays null if that text is not valid JSON, and every later
	 * identity-field lookup reads from it.
	 */
	private JSONObject jsonObject;
	private JSONObject requesJson;
	/**
	 * Built only after a failed verification, from the same three identity fields, and handed to
	 * ErrorPwDialog.
	 */
	private JSONObject forgetPwJson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_inputoldpw"));
		progressDialogUtil = new ProgressDialogUtil(this);
		myHandler = new MyHandler();
		changePwStr = getIntent().getStringExtra("PwManagerStr");
		try {
			jsonObject = new JSONObject(changePwStr);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		relativeLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "linearlayout_id"));
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			/**
			 * 点击空白处密码框内容清空
			 */
			@Override
			public void onClick(View arg0) {
				gridView.clearPassword();
			}
		});
		ImageView backIV = (ImageView) findViewById(ResourceUtil.getId(this, "back_Iv"));
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gridView = (GridPasswordView) findViewById(ResourceUtil.getId(this, "password_view"));
		gridView.setPasswordType(PasswordType.NUMBER);
		gridView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {
			}
			@Override
			public void onMaxLength(String psw) {
				// peekDecorView can return null before the window has a decor view, so the
				// keyboard is hidden only when a window token exists.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// Saved before the token refresh because verifyPayPassword runs later from the
				// callback and reads this field rather than psw.
				password = psw;
				try {
					// A missing platform_id, account_phone or verify_time throws JSONException
					// here, and the whole refresh and verification is skipped.
					GetNewTokenRequest getNewTokenRequest = UpdateTokenUtil.getTokenRequestOj(jsonObject.get("platform_id").toString(), jsonObject.get("account_phone").toString(),jsonObject.get("verify_time").toString());
					// Message 9998 makes MyHandler clear the grid before the network work starts;
					// the typed value is already kept in password.
					myHandler.sendEmptyMessage(9998);
					UpdateToken updateToken = new UpdateToken(ChangePwActivity.this, getNewTokenRequest, new UpdateToken.AfterUpdateToken() {
						@Override
						public void doAfterUpdateTokenSucess() {
							// Verification is sent only after a fresh token, since the request's
							// verify code is signed with GlobalParamsUtil.getToken.
							verifyPayPassword();
						}
						public void doAfterUpdateTokenFailed() {
							// The action string given to TokenExpireDialog is the same one
							// ConfirmNewPwActivity uses to return to the password settings screen.
							new TokenExpireDialog(context,"com.talterex.pay.sdk.activity.setpassword").show();
						}
					});
					updateToken.exeute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Half a second after creation the soft keyboard is toggled once from the timer thread,
		// and the timer cancels itself after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Another screen can bring this activity back with "SetFlag" set to "0"; in that case the
		// soft keyboard is toggled again, and any other value or a missing extra does nothing.
		String flag = intent.getStringExtra("SetFlag");
		if(flag != null){
			if(flag.equals("0")){
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);			}
		}
	}
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message, 9998 included, first dismisses the progress dialog that
			// verifyPayPassword shows.
			progressDialogUtil.dismiss();
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 3:
					JSONObject verifyPWJo = (JSONObject) msg.obj;
					if (verifyPWJo != null) {
						// The reply's signature is checked against the current token before
						// result_code is read; on a mismatch the grid is cleared and nothing else
						// happens.
						boolean b = SignUtil.verifyResponseVerifyCode(verifyPWJo,GlobalParamsUtil.getToken(ChangePwActivity.this));
						if(!b){
							Toast.makeText(ChangePwActivity.this, "应答验签错误", Toast.LENGTH_SHORT).show();
							gridView.clearPassword();
							return;
						}
						String verifyPWCode = verifyPWJo.get("result_code").toString();
						// A blank result_code falls through with no feedback; "200" means the old
						// password matched, and any other code is treated as a wrong password.
						if (verifyPWCode != null && !verifyPWCode.trim().equals("")) {
							if (verifyPWCode.equals("200")) {
								Intent intent = new Intent(ChangePwActivity.this, InputNewPwActivity.class);
								intent.putExtra("changePwStr", changePwStr);
								intent.putExtra("oldpassword", password);
								startActivity(intent);
							} else {
								DrawCashBean drawCashBean = new DrawCashBean();
								drawCashBean.setPlatform_id(jsonObject.get("platform_id").toString());
								drawCashBean.setAccount_phone(jsonObject.get("account_phone").toString());
								drawCashBean.setVerify_time(jsonObject.get("verify_time").toString());
								forgetPwJson = BeanConvert.beanToJson(drawCashBean);
								// The dialog receives this screen's handler and grid, the server's
								// result_msg and the string "0".
								Dialog dialog = new ErrorPwDialog(ChangePwActivity.this,ResourceUtil.getLayoutId(ChangePwActivity.this, "dialog_password_wrong"),ResourceUtil.getStyleId(ChangePwActivity.this, "Theme.CustomDialog"), forgetPwJson,myHandler, gridView,verifyPWJo.get("result_msg").toString(),"0");
								dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface arg0) {
										gridView.clearPassword();// 取消后密码框清空
									}
								});
								dialog.show();
							}
						}
					}
					break;
				case 9998:
					gridView.clearPassword();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ChangePwActivity.this, "应答数据解析错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 验证支付密码
	 */
	private void verifyPayPassword() {
		PwManageBean pwManageBean = new PwManageBean();
		try {
			pwManageBean.setPlatform_id(jsonObject.get("platform_id").toString());
			pwManageBean.setAccount_phone(jsonObject.get("account_phone").toString());
			// account_password must be set before getVerifyCode runs, because the verify code is
			// computed from the bean's fields as they are at that moment.
			pwManageBean.setAccount_password(SignUtil.md5(password+"YOUR_TAAD_SECRET"));// 支付密码加密钥后取MD5
			pwManageBean.setVerify_time(jsonObject.get("verify_time").toString());// 时间戳
			// Signed over the four fields set so far and keyed by the stored token; verify_code is
			// only set afterwards.
			String verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(pwManageBean),GlobalParamsUtil.getToken(ChangePwActivity.this));
			pwManageBean.setVerify_code(verifyCode);// 交易验证码
			requesJson = BeanConvert.beanToJson(pwManageBean);
			// The progress dialog stays up until MyHandler receives any message.
			progressDialogUtil.show("");
			RemoteTask.verifyPayPassword(requesJson, myHandler, ChangePwActivity.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
