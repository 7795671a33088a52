/*
 * Asks the user to re-enter the new payment password and, when it matches the first entry, saves
 * it on the server. The intent supplies the value to match as "oldPw" and a JSON string "SetPwStr"
 * holding platform_id, account_phone and verify_time. It also supplies "SetFlag", which chooses
 * where to go after success. A full grid that matches triggers a token refresh through
 * UpdateToken, whose success callback calls setPassword. That method sends a signed request
 * through RemoteTask, and MyHandler handles the reply as message 1. On success the screen returns
 * to DrawCashActivity for flag "0" or to the password-settings action for flag "1", with clear-top
 * and single-top flags.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.talterex.pay.sdk.widget.SetWpCancelDialog;
import com.talterex.pay.sdk.widget.TokenExpireDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmNewPwActivity extends Activity {
	private ProgressDialogUtil progressDialogUtil;
	private MyHandler mHandler;
	private GridPasswordView gridView;
	private RelativeLayout relativeLayout;
	/**
	 * Value from the intent extra "oldPw" that the second entry must equal exactly; a mismatch
	 * ends this screen.
	 */
	private String oldPw;
	/**
	 * Set only after a match, then read by setPassword from the token callback.
	 */
	private String newPassword;
	private String price;
	private JSONObject requesJson;
	private JSONObject jsonObject;
	/**
	 * Raw JSON text from the intent, parsed into jsonObject; jsonObject stays null when the text
	 * is invalid.
	 */
	private String SetPwStr;
	/**
	 * Compared as a string in MyHandler, passed on to DrawCashActivity as a string, and parsed to
	 * an int for SetWpCancelDialog.
	 */
	private String SetFlag;//1，表示修改密码，0，表示提现时设置密码
	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this,"activity_confirmnewpw"));
		progressDialogUtil = new ProgressDialogUtil(this);
		Intent intent = getIntent();
		oldPw = intent.getStringExtra("oldPw");
		SetPwStr = intent.getStringExtra("SetPwStr");
		SetFlag = intent.getStringExtra("SetFlag");
		try {
			jsonObject = new JSONObject(SetPwStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler = new MyHandler();
		relativeLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this,"linearlayout_id"));
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gridView.clearPassword();
			}
		});
		ImageView backIV = (ImageView) findViewById(ResourceUtil.getId(this,"back_Iv"));
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back does not finish directly; SetWpCancelDialog gets the grid and the flag as
				// an int, so "0" becomes 0.
				Dialog dialog = new SetWpCancelDialog(ConfirmNewPwActivity.this,ResourceUtil.getLayoutId(ConfirmNewPwActivity.this,"dialog_remind_setwpcancel"), ResourceUtil.getStyleId(ConfirmNewPwActivity.this,"Theme.CustomDialog"), gridView,Integer.parseInt(SetFlag));
				dialog.show();
			}
		});
		gridView = (GridPasswordView) findViewById(ResourceUtil.getId(this,"password_view"));
		gridView.setPasswordType(PasswordType.NUMBER);
		gridView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {
			}

			@Override
			public void onMaxLength(String psw) {
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
				}
				// Exact string match: "123456" against "123456" proceeds, while "123456" against
				// "123465" finishes this screen and shows a mismatch toast.
				if (psw.equals(oldPw)) {
					newPassword = psw;
					try {
						GetNewTokenRequest getNewTokenRequest = UpdateTokenUtil.getTokenRequestOj(jsonObject.get("platform_id").toString(),jsonObject.get("account_phone").toString(),jsonObject.get("verify_time").toString());
						// Clears the grid before the token refresh; newPassword already holds the
						// confirmed value.
						mHandler.sendEmptyMessage(9998);
						UpdateToken updateToken = new UpdateToken(ConfirmNewPwActivity.this,getNewTokenRequest,new UpdateToken.AfterUpdateToken() {
									@Override
									public void doAfterUpdateTokenSucess() {
										// setPassword needs the refreshed token because its verify
										// code is signed with it.
										setPassword();
									}
									public void doAfterUpdateTokenFailed() {
										new TokenExpireDialog(context,"com.talterex.pay.sdk.activity.setpassword").show();
									}
								});
						updateToken.exeute();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					finish();
					Toast.makeText(ConfirmNewPwActivity.this, "两次密码输入不一致",Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Toggles the soft keyboard once, 500 ms after creation; cancel runs first here, but the
		// rest of run still completes.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog shown by setPassword, 9998 included.
			progressDialogUtil.dismiss();
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case 1:
					JSONObject setPwJO = (JSONObject) msg.obj;
					if (setPwJO != null) {
						// The response signature is checked with the token before result_code is
						// read; a mismatch clears the grid and stops.
						boolean b = SignUtil.verifyResponseVerifyCode(setPwJO,
								GlobalParamsUtil.getToken(ConfirmNewPwActivity.this));
						if (!b) {
							Toast.makeText(ConfirmNewPwActivity.this,
									"应答验签错误", Toast.LENGTH_SHORT).show();
							gridView.clearPassword();
							return;
						}
						String resultCode = setPwJO.get("result_code").toString();
						// A blank result_code does nothing; "200" means the password was saved,
						// and any other code shows the server's result_msg.
						if (resultCode != null && !resultCode.trim().equals("")) {
							if (resultCode.equals("200")) {
								Toast.makeText(ConfirmNewPwActivity.this,"设置密码成功", Toast.LENGTH_SHORT).show();
								if(SetFlag.equals("0"))//表示提现时进行的密码设置
								{
									Intent intent = new Intent(ConfirmNewPwActivity.this,DrawCashActivity.class);
									intent.putExtra("SetFlag", SetFlag);
									// With CLEAR_TOP plus SINGLE_TOP, an existing DrawCashActivity
									// is brought to the front and receives this intent in
									// onNewIntent instead of being recreated.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
								else if(SetFlag.equals("1"))//表示修改密码
								{
									// Implicit intent by action string, the same action
									// TokenExpireDialog receives; the same two flags reuse the
									// matching activity if it is already in the task.
									Intent intent = new Intent("com.talterex.pay.sdk.activity.setpassword");
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
							} else {
								Toast.makeText(ConfirmNewPwActivity.this,setPwJO.get("result_msg").toString(),Toast.LENGTH_SHORT).show();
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
				// A missing result_code or result_msg in the reply lands here.
				e.printStackTrace();
				Toast.makeText(ConfirmNewPwActivity.this, "应答数据解析错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void setPassword() {
		PwManageBean pwManageBean = new PwManageBean();
		try {
			pwManageBean.setPlatform_id(jsonObject.get("platform_id").toString());
			pwManageBean.setAccount_phone(jsonObject.get("account_phone").toString());
			// The fixed key string is appended before hashing, as ChangePwActivity does when
			// verifying, so both requests form the hash the same way.
			pwManageBean.setAccount_password(SignUtil.md5(newPassword
					+ "YOUR_TAAD_SECRET"));
			pwManageBean.setVerify_time(jsonObject.get("verify_time").toString());
			// Signed over the four fields already set and the stored token; verify_code is set
			// only after it is computed.
			String verifyCode = SignUtil.getVerifyCode(
					BeanConvert.beanToMap(pwManageBean),
					GlobalParamsUtil.getToken(this));
			pwManageBean.setVerify_code(verifyCode);
			requesJson = BeanConvert.beanToJson(pwManageBean);
			progressDialogUtil.show("");
			// MyHandler handles the reply to this request as message 1.
			RemoteTask.setPayPassword(requesJson, mHandler, ConfirmNewPwActivity.this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
