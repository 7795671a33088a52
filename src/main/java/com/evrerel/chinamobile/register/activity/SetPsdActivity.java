/*
 * Screen for setting a new password after a phone number has been verified. It reads the account,
 * verification code and optional oaAccount from the launching intent, and enables the submit
 * button once both fields hold at least six characters. On click it validates the input,
 * DES-encrypts the password and sends it through ForgetPassTask to one of two reset endpoints,
 * chosen by whether oaAccount is non-empty. A response with status 1 leads to login(), which
 * either hands off to OALoginActivity or logs in through RegistLoginManager behind a loading
 * dialog. A broadcast receiver registered in onCreate and released in onDestroy closes the screen
 * when an OA reset succeeds elsewhere.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ForgetPassTask;
import com.evrerel.chinamobile.desktop.LoginActivity;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.OALoginActivity;
import com.evrerel.chinamobile.message.MessageReceiveService;
import com.evrerel.chinamobile.register.BroadcastConstants;
import com.evrerel.chinamobile.register.RegistLoginManager;
import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.smackx.XMPPLoginConfig;

import org.json.JSONObject;

/**
 * Implements RegistCallback so that, after login() registers it with
 * RegistLoginManager.setCallback, the manager reports results through loginComplete, loginFailed
 * and onUpdate.
 */
public class SetPsdActivity extends Activity implements RegistLoginManager.RegistCallback {
	EditText etPassword;
	EditText etPasswordConfirm;
	Button btnLongin;
	ScrollView mScroll;
	private Intent intent;
	private Context mContext;
	/**
	 * These defaults are overwritten in initData with getStringExtra, which yields null when the
	 * extra is absent.
	 */
	private String account = "";
	private String code = "";
	private String name;
	/**
	 * A non-empty value selects the OA reset endpoint and the button label; login() only checks it
	 * for null.
	 */
	private String oaAccount;

	/**
	 * Built in initView; shown only on the non-OA login path and dismissed by hideDialog or
	 * finish().
	 */
	private Dialog mLoadingDialog = null;
	private String TAG = SetPsdActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_psd);
		mContext = this;
		// initData must run before initView, because initView reads oaAccount to choose the button
		// label.
		initData();
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstants.OA_RESET_PSD_SUCCESS);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(responseReceiver, intentFilter);
	}

	private void initData() {
		intent = getIntent();
		account = intent.getStringExtra("account");
		code = intent.getStringExtra("registerCode");
		oaAccount = intent.getStringExtra("oaAccount");
	}

	private void initView() {

		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordConfirm = (EditText) findViewById(R.id.et_password_confirm);
		btnLongin = (Button) findViewById(R.id.btn_login);
		mScroll = (ScrollView) findViewById(R.id.scroll_set_pass);

		if (oaAccount != null && !oaAccount.isEmpty()) {
			btnLongin.setText("确定");
		}

		// The button starts disabled with a hint alpha of 102/255 (about 40%); setBtnStatu
		// switches it to full alpha once both fields are long enough.
		btnLongin.setEnabled(false);
		btnLongin.setHintTextColor(Color.argb(102, 255, 255, 255));
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both watchers re-read both fields, so an edit to either one re-evaluates the
				// button.
				setBtnStatu(etPassword.getText().toString(), etPasswordConfirm
						.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPasswordConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setBtnStatu(etPassword.getText().toString(), etPasswordConfirm
						.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		etPasswordConfirm
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Scrolls fully down when the confirm field gains focus and back to
							// the top when it loses focus.
							mScroll.fullScroll(ScrollView.FOCUS_DOWN);
						} else {
							mScroll.fullScroll(ScrollView.FOCUS_UP);
						}
					}
				});

		btnLongin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPassword = etPassword.getText().toString();
				String newPasswordConfirm = etPasswordConfirm.getText()
						.toString();

				// checkInput shows its own toast and returns false on the first rule that fails,
				// so no request is sent.
				if (checkInput(newPassword, newPasswordConfirm)) {
					resetPsd(newPassword);
				}
			}
		});
		mLoadingDialog = DialogFactory.getLoadingDialog(this, getResources()
				.getString(R.string.hint_loading_data), false, null);

	}

	private void resetPsd(String newPassword) {
		if (newPassword.contains(" ")) {
			ToastUtil.showMessage(mContext, "密码中不能有空格");
		} else {
			// nPsd and rPsd both carry this one ciphertext; the confirm field is not encrypted
			// separately here.
			String s1 = DESEncrypt.encrypt(newPassword);
			String s2 = s1;
			// No task is created when the device is offline; only a toast is shown.
			if (!NetworkUtil.isNetworkAvailable(SetPsdActivity.this)) {
				Toast.makeText(SetPsdActivity.this, "网络连接失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			} else {
				// The callback gets the raw response body. Empty means server error; JSON with
				// status 1 means success and triggers login(); any other status shows the server's
				// msg. A parse error or a missing key lands in the catch and shows a retry toast.
				ForgetPassTask mTask = new ForgetPassTask(new GetCodeCallback() {
					@Override
					public void onGetCode(String code) {
						try {
							if (TextUtils.isEmpty(code)) {
								Toast.makeText(SetPsdActivity.this, "服务器异常",
										Toast.LENGTH_SHORT).show();
							} else {
								JSONObject jsobj = new JSONObject(code);
								int status = jsobj.getInt("status");
								if (status == 1) {
									Toast.makeText(SetPsdActivity.this,
											"密码修改成功", Toast.LENGTH_SHORT)
											.show();
									MyLogger.getLogger(
											SetPsdActivity.class.getSimpleName())
											.i("edit password sucess!start login");
									login();
								} else {
									String msg = jsobj.getString("msg");
									Toast.makeText(SetPsdActivity.this, msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							MyLogger.getLogger("all").e(
									"error msg:" + e.toString());
							Toast.makeText(SetPsdActivity.this, "密码修改失败，请重试",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
				String requestString = "";
				// The OA branch sends phone, oa_name and both password values, with no
				// verification code or signature.
				if (oaAccount != null && !oaAccount.isEmpty()) {
					requestString = XMPPLoginConfig.getInstance()
							.getEasAddress() + "oa/resetpsd";
					requestString += "?phone=" + Uri.encode(account) + "&oa_name="
							+ oaAccount + "&nPsd=" + s1 + "&rPsd=" + s2;
					mTask.execute(requestString);
				} else {
					requestString = XMPPLoginConfig.getInstance()
							.getEasAddress() + "forgetpsd/update";
					// request signature over the parameters plus the shared salt
					String signStr = account + code + s1 + s2
							+ "SIGN_SALT_PLACEHOLDER";
					// The sign is the MD5 of account, code, s1, s2 and the salt concatenated in
					// that order; changing any part or the order changes the digest sent.
					String sign = MD5.Md5(signStr);
					requestString += "?phone=" + Uri.encode(account) + "&verifyCode=" + code
							+ "&nPsd=" + s1 + "&rPsd=" + s2 + "&sign=" + sign;
					mTask.execute(requestString);
				}
			}
		}
	}

	/**
	 * Checks run in a fixed order: both fields empty, length under 6, length over 32, spaces,
	 * mismatch. Only the first failure is toasted, so "abc 123" (7 chars) passes both length
	 * checks and stops at the space check.
	 */
	private boolean checkInput(String newPassword, String newPasswordConfirm) {
		boolean ret = false;
		if (!TextUtils.isEmpty(newPassword)
				&& !TextUtils.isEmpty(newPasswordConfirm)) {
			if (newPassword.length() < 6) {
				ToastUtil.showMessage(mContext, "密码长度不能低于6位");
			} else if (newPassword.length() > 32) {
				ToastUtil.showMessage(mContext, "密码长度不能超过32位");
			} else if (newPassword.contains(" ")) {
				ToastUtil.showMessage(mContext, "密码中不可有空格,请检查");
			} else if (!newPassword.equals(newPasswordConfirm)) {
				ToastUtil.showMessage(mContext, "两次密码不一致，请重新输入");
			} else if (!TextUtils.isEmpty(newPassword)
					&& newPassword.equals(newPasswordConfirm)) {
				// Reaching this branch already implies both strings are non-empty and equal, so it
				// always sets true.
				ret = true;
			}
		} else {
			ToastUtil.showMessage(mContext, "密码不能为空");
		}
		return ret;
	}

	/**
	 * Registration request built like resetPsd, but it encrypts both fields separately and puts
	 * name first in the signed string.
	 */
	private void regist(String password, String passwordConfirm) {
		MyLogger.getLogger(TAG).i("regist start!");
		String s1 = DESEncrypt.encrypt(password);
		String s2 = DESEncrypt.encrypt(passwordConfirm);

		ForgetPassTask mTask = new ForgetPassTask(new GetCodeCallback() {
			@Override
			public void onGetCode(String code) {
				try {
					if (TextUtils.isEmpty(code)) {
						Toast.makeText(SetPsdActivity.this, "服务器异常",
								Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject jsobj = new JSONObject(code);
					int status = jsobj.getInt("status");
					String msg = jsobj.getString("msg");
					if (status == 1) {
						MyLogger.getLogger(TAG).i("regist sucess!start login");
						login();
					} else {
						Toast.makeText(SetPsdActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					MyLogger.getLogger(TAG)
							.e("error msg:" + e.toString());
					Toast.makeText(SetPsdActivity.this, "验证失败，请重试",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		String signStr = name + account + code + s1
				+ s2 + "SIGN_SALT_PLACEHOLDER";
		String sign = MD5.Md5(signStr);
		String url = URLHandler.getReqeust("cmccRegist/regist", "name", name,
				"phone", account, "verifyCode", code, "nPsd", s1, "rPsd", s2,
				"sign", sign);
		// Runs on the thread pool executor, so it can run alongside other AsyncTasks instead of
		// queuing on the default serial executor.
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	/**
	 * Runs after a successful reset and takes the password again from the confirm field.
	 */
	private void login() {
		if (oaAccount != null) {
			String psd = etPasswordConfirm.getText().toString();
			// The regex "\\s*" strips every whitespace character before the password is handed to
			// OALoginActivity.
			psd = psd.replaceAll("\\s*", "");
			startActivity(new Intent(mContext, OALoginActivity.class)
					.putExtra("oaAccount", oaAccount).putExtra("psd", psd));
			this.setResult(RESULT_OK);
			finish();
		} else {
			// The callback must be set before login() so that the results come back to this
			// activity.
			RegistLoginManager.setCallback(this);
			mLoadingDialog.show();
			// Starts the timeout; if it fires, cancleLoading calls loginFailed. loginComplete
			// cancels it with destroyTimer.
			RegistLoginManager.getInstance().resetTimer(cancleLoading);
			String password = etPasswordConfirm.getText().toString();
			RegistLoginManager.getInstance().login(this, account, password);
		}
	}

	/**
	 * Enables the button only when both strings have at least six characters; "12345" with
	 * "123456" stays disabled. Whether the two match is left to checkInput.
	 */
	private void setBtnStatu(String newPwdStr, String confirmPwdStr) {
		if (TextUtils.isEmpty(newPwdStr) || TextUtils.isEmpty(confirmPwdStr)
				|| newPwdStr.length() <= 5 || confirmPwdStr.length() <= 5) {
			btnLongin.setEnabled(false);
			btnLongin.setHintTextColor(Color.argb(102, 255, 255, 255));
		} else {
			btnLongin.setEnabled(true);
			btnLongin.setHintTextColor(Color.argb(255, 255, 255, 255));
		}
	}

	public void onBack(View v) {
		finish();
	}

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes this screen when an OA reset success broadcast arrives.
			if (intent.getAction().equals(
					BroadcastConstants.OA_RESET_PSD_SUCCESS)) {
				SetPsdActivity.this.finish();
			}
		}
	};

	/**
	 * Timeout action passed to resetTimer; it calls loginFailed with the activity's launch intent.
	 */
	private Runnable cancleLoading = new Runnable() {
		public void run() {
			loginFailed(intent);
		}
	};

	/**
	 * Dismisses the dialog, clears the stored company_id and group_id, shows a failure toast,
	 * stops the message service if the flag says it is running, then opens LoginActivity and
	 * finishes.
	 */
	@Override
	public void loginFailed(Intent intent) {
		MyLogger.getLogger(SetPsdActivity.class.getSimpleName()).i(
				"login failed!");
		hideDialog(mLoadingDialog);
		RCSSharedPreferences.putString("company_id", "");
		RCSSharedPreferences.putString("group_id", "");
		SdkLogger.Log("RegisterLoginActivity",
				"======================RegisterLoginActivity login fail");
		Toast.makeText(SetPsdActivity.this, "登录服务器失败，请重试",
				Toast.LENGTH_SHORT).show();
		// 停首页消息接收服务
		if (RCSApp.isReceiveServiceRunning) {
			// The flag is cleared together with stopping the service so that later checks see it
			// as stopped.
			RCSApp.isReceiveServiceRunning = false;
			Intent it = new Intent();
			it.setClass(mContext, MessageReceiveService.class);
			stopService(it);
		}

		Intent it = new Intent(mContext, LoginActivity.class);
		startActivity(it);
		stopService(it);
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		RegistLoginManager.getInstance().unregistBroadcast(this);
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void loginComplete() {
		MyLogger.getLogger(SetPsdActivity.class.getSimpleName()).i(
				"login complete!");
		// Cancels the timeout so that cancleLoading cannot call loginFailed after a successful
		// login.
		RegistLoginManager.getInstance().destroyTimer(cancleLoading);
		
		hideDialog(mLoadingDialog);
		Intent mIntent = new Intent(SetPsdActivity.this, MainTabActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
        SetPsdActivity.this.startActivity(mIntent);
		finish();
	}

	@Override
	public void onUpdate(Intent intent) {
		MyLogger.getLogger(SetPsdActivity.class.getSimpleName()).i("on update!");

		Intent it1 = new Intent("broadcast_response_chinamobile");
		it1.putExtra("login_response", 0);
		sendBroadcast(it1);
	}

	/**
	 * The guard makes it a no-op for a null dialog or one that is not showing.
	 */
	private void hideDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set when the object is created, so this releases the registration
		// made in onCreate.
		if (responseReceiver != null) {
			unregisterReceiver(responseReceiver);
		}
	}
}
