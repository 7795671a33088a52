/*
 * Runs a withdrawal screen where the user types a numeric payment PIN and, once the server accepts
 * it, submits a cash withdrawal. onCreate parses the JSON in the "DrawCashStr" extra, stores its
 * token and sends a user-info request. Filling the PIN grid refreshes the token, verifyPayPassword
 * sends an MD5 of the PIN, and a 200 reply leads to withDraw. Each request hands myHandler to
 * RemoteTask, and the handler reads replies by message code (0 user info, 3 PIN check, 6
 * withdrawal) after checking each reply's signature against the stored token. The enabled state of
 * remindTV doubles as the "no PIN set" flag that picks which failure dialog appears.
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
import android.widget.TextView;
import android.widget.Toast;

import com.talterex.pay.sdk.bean.inputvo.DrawCashBean;
import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.PwManageBean;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.util.ResultCallback;
import com.talterex.pay.sdk.util.SignUtil;
import com.talterex.pay.sdk.util.UpdateToken;
import com.talterex.pay.sdk.util.UpdateTokenUtil;
import com.talterex.pay.sdk.widget.DrawcashNoPwDialog;
import com.talterex.pay.sdk.widget.ErrorPwDialog;
import com.talterex.pay.sdk.widget.TokenExpireDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request rebuilds its bean from userInfoJson, so the incoming JSON must hold platform_id,
 * account_phone and verify_time; if a key is absent, get throws a JSONException, the catch only
 * logs it, and that request is not sent.
 */
public class DrawCashActivity extends Activity {

	private ProgressDialogUtil progressDialogUtil;

	private String drawcashStr;

	private MyHandler myHandler;

	/**
	 * Parsed once from the DrawCashStr extra and read by every request builder; withDraw also
	 * needs ali_name, account_ali and price from it.
	 */
	private JSONObject userInfoJson;

	/**
	 * Besides opening the set-PIN screen, its enabled flag is read in case 3 to decide whether a
	 * failed check means "no PIN set" or "wrong PIN".
	 */
	private TextView remindTV;

	private TextView forgetTV;

	private GridPasswordView gridView;

	private JSONObject requesJson;

	private JSONObject requestJson;

	private JSONObject userReqJson;

	private JSONObject drawCashJson;

	/**
	 * Unsigned JSON of platform id, phone and verify time, rebuilt on each failed check and passed
	 * to whichever failure dialog is shown.
	 */
	private JSONObject forgetPwJson;

	/**
	 * Holds the last complete PIN from the grid until the token refresh succeeds and
	 * verifyPayPassword hashes it.
	 */
	private String password;

	private final Context context = this;

	private RelativeLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_drawcash"));
		progressDialogUtil = new ProgressDialogUtil(this);
		drawcashStr = getIntent().getStringExtra("DrawCashStr");
		myHandler = new MyHandler();

		try {
			userInfoJson = new JSONObject(drawcashStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 保存token
		try {
			// The token must be stored before getUserInfo runs, because that method signs its
			// request with GlobalParamsUtil.getToken.
			GlobalParamsUtil.setToken(this, userInfoJson.get("token").toString());
			getUserInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		remindTV = (TextView) findViewById(ResourceUtil.getId(this, "go_SetPw"));

		forgetTV = (TextView) findViewById(ResourceUtil.getId(this, "forget_Pw"));

		mLinearLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this,
				"linearlayout_id"));
		// Tapping the background clears a partly typed PIN so entry starts again from the first
		// cell.
		mLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridView.clearPassword();

			}
		});

		ImageView backIV = (ImageView) findViewById(ResourceUtil.getId(this,
				"back_Iv"));
		backIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DrawCashActivity.this.finish();
			}
		});
		gridView = (GridPasswordView) findViewById(ResourceUtil.getId(this,
				"password_view"));
		gridView.setPasswordType(PasswordType.NUMBER);
		gridView
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

					@Override
					public void onChanged(String psw) {

					}

					@Override
					public void onMaxLength(String psw) {
						// onMaxLength fires once every cell is filled; the keyboard is hidden
						// through the decor view's window token, and peekDecorView can return
						// null, hence the check.
						View view = DrawCashActivity.this.getWindow()
								.peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) DrawCashActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
						// Kept in a field because the check runs later from the token callback,
						// not from this listener.
						password = psw;
                        try {
                            GetNewTokenRequest getNewTokenRequest = UpdateTokenUtil.getTokenRequestOj(userInfoJson.get("platform_id")
                                    .toString(), userInfoJson.get("account_phone").toString(), userInfoJson.get("verify_time").toString());
                            // Message 9998 goes through the handler, which dismisses the progress
                            // dialog and clears the grid, so the digits leave the screen while the
                            // refresh and check run; the value survives in password.
                            myHandler.sendEmptyMessage(9998);
                            // The token is refreshed before every check; on success
                            // verifyPayPassword signs with the stored token, and on failure a
                            // TokenExpireDialog is shown with the same action string that
                            // ResultCallback uses for the withdrawal result.
                            UpdateToken updateToken = new UpdateToken(DrawCashActivity.this, getNewTokenRequest, new UpdateToken.AfterUpdateToken() {
                                @Override
                                public void doAfterUpdateTokenSucess() {
                                    verifyPayPassword();
                                }

                                @Override
                                public void doAfterUpdateTokenFailed() {
                                    new TokenExpireDialog(context, "com.talterex.pay.sdk.activity.drawcash").show();
                                }
                            });
                            updateToken.exeute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
					}

				});

		remindTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawCashActivity.this,
						SetPWActivity.class);
				// The incoming JSON is forwarded unchanged so the set-PIN screen has the same
				// account data; "0" is also the SetFlag value onNewIntent treats as "PIN now set".
				intent.putExtra("SetPwStr", drawcashStr);
				intent.putExtra("SetFlag", "0");
				startActivity(intent);
			}
		});

		forgetTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrawCashActivity.this,
						ForgetPWActivity.class);
				// The forgot-PIN screen gets the same JSON, under the extra key "PwManagerStr".
				intent.putExtra("PwManagerStr", drawcashStr);
				startActivity(intent);
			}
		});

		/**
		 * 开始加载UI页面，等待0.5秒后弹出键盘
		 */
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling first makes the timer thread end after one run. toggleSoftInput flips
				// the keyboard's current state, so it opens the keyboard only if it was closed.
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A flag of "0" disables the reminder, which also makes any later failed check count as a
		// wrong PIN; "2" toggles the keyboard back on for another entry; a missing or other flag
		// changes nothing.
		String flag = intent.getStringExtra("SetFlag");
		if (flag != null && flag.equals("0")) {
			remindTV.setEnabled(false);
		} else if(flag != null && flag.equals("2")){
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Created in onCreate, so it is bound to the main thread's looper and may touch views
	 * directly.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message, including 9998 and unknown
			// codes, before the code is looked at.
			progressDialogUtil.dismiss();
			super.handleMessage(msg);
           // Declared outside the switch so the loop in case 0 can overwrite it item by item.
           String pwFlag = null;
            try {
                switch (msg.what) {

                    case 0:
                        // 判断是否设置支付密码
                        JSONObject userInfoJO = (JSONObject) msg.obj;
                        if (userInfoJO != null) {
                            // A reply whose signature does not match the current token is dropped
                            // with a toast; break leaves all state unchanged.
                            if (!SignUtil.verifyResponseVerifyCode(userInfoJO,
                                    GlobalParamsUtil.getToken(DrawCashActivity.this))) {
                                Toast.makeText(DrawCashActivity.this, "应答验签错误",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            String resultCode = userInfoJO.get("result_code")
                                    .toString();
                            // A blank result_code is ignored without any message; only the exact
                            // string "200" counts as success.
                            if (resultCode != null
                                    && !resultCode.trim().equals("")) {
                                if (resultCode.equals("200")) {
                                    String dataStr = userInfoJO.get("data")
                                            .toString();
                                    JSONArray jsonArray = new JSONArray(dataStr);
                                    if (jsonArray != null) {
                                        int len = jsonArray.length();
                                        // Each item's account_password overwrites pwFlag, so the
                                        // last item decides, and a null item ends the walk; for
                                        // example
                                        // [{"account_password":"1"},{"account_password":"0"}]
                                        // leaves "0" and enables the reminder.
                                        for (int i = 0; i < len; i++) {
                                            JSONObject itemJo = (JSONObject) jsonArray
                                                    .get(i);
                                            if (itemJo == null) {
                                                break;
                                            }

                                            Object pwFlagOj = itemJo
                                                    .get("account_password");

                                            if (pwFlagOj != null) {
                                                pwFlag = pwFlagOj.toString();
                                            }
                                        }
                                        // Only "0" enables the reminder; any other value leaves
                                        // remindTV as it was and never disables it.
                                        if (pwFlag != null
                                                && !pwFlag.trim().equals("")
                                                && pwFlag.equals("0")) {
                                            remindTV.setEnabled(true);
                                        }
                                    }
                                } else {
                                    // Non-200 replies show the server's own result_msg text.
                                    Toast.makeText(DrawCashActivity.this,
                                            userInfoJO.get("result_msg").toString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        break;

                    case 3:
                        // 验证支付密码
                        JSONObject verifyPWJo = (JSONObject) msg.obj;
                        if (verifyPWJo != null) {
                            if (!SignUtil.verifyResponseVerifyCode(verifyPWJo,
                                    GlobalParamsUtil.getToken(DrawCashActivity.this))) {
                                Toast.makeText(DrawCashActivity.this, "应答验签错误",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            String verifyPWCode = verifyPWJo.get("result_code")
                                    .toString();
                            if (verifyPWCode != null
                                    && !verifyPWCode.trim().equals("")) {
                                if (verifyPWCode.equals("200")) {
                                    // 验证成功，调用提现接口
                                    withDraw();
                                } else {
                                    // An enabled reminder means user info reported no PIN, so the
                                    // failure is shown as "no PIN set" rather than as a wrong PIN.
                                    if (remindTV.isEnabled()) {// 未设置支付密码
                                        // 弹出未设置密码提示框
                                        DrawCashBean drawCashBean = new DrawCashBean();
                                        drawCashBean.setPlatform_id(userInfoJson
                                                .get("platform_id").toString());
                                        drawCashBean.setAccount_phone(userInfoJson
                                                .get("account_phone").toString());
                                        drawCashBean.setVerify_time(userInfoJson
                                                .get("verify_time").toString());
                                        forgetPwJson = BeanConvert
                                                .beanToJson(drawCashBean);
                                        // The dialog gets the handler, the grid and the server's
                                        // message, so it can act on the entry and show the reason.
                                        Dialog dialog = new DrawcashNoPwDialog(
                                                DrawCashActivity.this,
                                                ResourceUtil.getLayoutId(
                                                        DrawCashActivity.this,
                                                        "dialog_nopassword_drawcash"),
                                                ResourceUtil.getStyleId(
                                                        DrawCashActivity.this,
                                                        "Theme.CustomDialog"),
                                                forgetPwJson, myHandler,
                                                gridView, verifyPWJo.get("result_msg")
                                                .toString());
                                        // Cancelling either dialog clears the grid, so the next
                                        // attempt starts from an empty PIN.
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(
                                                    DialogInterface dialog) {
                                                gridView.clearPassword();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        // 密码错误
                                        DrawCashBean drawCashBean = new DrawCashBean();
                                        drawCashBean.setPlatform_id(userInfoJson
                                                .get("platform_id").toString());
                                        drawCashBean.setAccount_phone(userInfoJson
                                                .get("account_phone").toString());
                                        drawCashBean.setVerify_time(userInfoJson
                                                .get("verify_time").toString());
                                        forgetPwJson = BeanConvert
                                                .beanToJson(drawCashBean);
                                        // Built the same way as the no-PIN dialog but from a
                                        // different layout, with the extra argument "2".
                                        Dialog dialog = new ErrorPwDialog(
                                                DrawCashActivity.this,
                                                ResourceUtil.getLayoutId(
                                                        DrawCashActivity.this,
                                                        "dialog_password_wrong"),
                                                ResourceUtil.getStyleId(
                                                        DrawCashActivity.this,
                                                        "Theme.CustomDialog"),
                                                forgetPwJson, myHandler, gridView,
                                                verifyPWJo.get("result_msg")
                                                        .toString(), "2");
                                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                            @Override
                                            public void onCancel(
                                                    DialogInterface dialog) {
                                                gridView.clearPassword();
                                            }
                                        });
                                        dialog.show();
                                    }

                                }
                            }
                        }
                        break;
                    // 提现结果
                    case 6:
                        JSONObject drawCashJo = (JSONObject) msg.obj;
                        if (drawCashJo != null) {
                            if (!SignUtil.verifyResponseVerifyCode(drawCashJo,
                                    GlobalParamsUtil.getToken(DrawCashActivity.this))) {
                                Toast.makeText(DrawCashActivity.this, "应答验签错误",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            String drawCashCode = drawCashJo.get("result_code")
                                    .toString();
                            if (drawCashCode != null
                                    && !drawCashCode.trim().equals("")) {
                                // The result code is wrapped as {"returnCode": code} for the
                                // caller; for example result_code "500" sends
                                // {"returnCode":"500"}.
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("returnCode", drawCashCode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Both branches send the same callback under the same action
                                // string; only the failure branch adds the toast.
                                if (drawCashCode.equals("200")) {
                                    ResultCallback
                                            .sendIntentCallback(
                                                    DrawCashActivity.this,
                                                    "com.talterex.pay.sdk.activity.drawcash",
                                                    json.toString());
                                } else {
                                    // 提现失败
                                    ResultCallback
                                            .sendIntentCallback(
                                                    DrawCashActivity.this,
                                                    "com.talterex.pay.sdk.activity.drawcash",
                                                    json.toString());
                                    Toast.makeText(
                                            DrawCashActivity.this,
                                            "服务器异常，攻城狮卖命修复，请重新尝试",
                                            Toast.LENGTH_SHORT).show();

                                }
                            }
                        }
                        break;
                    // Sent locally before each token refresh; it only clears the grid, since the
                    // dialog was already dismissed above.
                    case 9998:
                        gridView.clearPassword();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(DrawCashActivity.this, "应答数据解析错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Signed user-info request using only platform id, phone and verify time; no progress dialog
	 * is shown for it.
	 */
	private void getUserInfo() {
		DrawCashBean drawCashBean = new DrawCashBean();
		try {
			drawCashBean.setPlatform_id(userInfoJson.get("platform_id")
					.toString());
			drawCashBean.setAccount_phone(userInfoJson.get("account_phone")
					.toString());
			drawCashBean.setVerify_time(userInfoJson.get("verify_time")
					.toString());
			// The signature is computed from the bean's map before verify_code is set, so that map
			// does not yet hold the code; the token must already be stored.
			String verifyCode = SignUtil.getVerifyCode(
					BeanConvert.beanToMap(drawCashBean),
					GlobalParamsUtil.getToken(this));
			drawCashBean.setVerify_code(verifyCode);
			userReqJson = BeanConvert.beanToJson(drawCashBean);
			RemoteTask.getUserInfo(userReqJson, myHandler, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the signed withdrawal request, adding the Alipay name, account and amount from the
	 * extras to the shared fields.
	 */
	private void withDraw() {
		try {
			DrawCashBean drawCashBean = new DrawCashBean();
			drawCashBean.setPlatform_id(userInfoJson.get("platform_id")
					.toString());
			drawCashBean.setAccount_phone(userInfoJson.get("account_phone")
					.toString());
			drawCashBean.setAli_name(userInfoJson.get("ali_name").toString());
			drawCashBean
					.setAccount_ali(userInfoJson.get("account_ali").toString());
			drawCashBean.setPrice(userInfoJson.get("price").toString());// 提现金额
			drawCashBean.setVerify_time(userInfoJson.get("verify_time")
					.toString());
			String verifyCode = SignUtil.getVerifyCode(
					BeanConvert.beanToMap(drawCashBean),
					GlobalParamsUtil.getToken(this));
			drawCashBean.setVerify_code(verifyCode);
			drawCashJson = BeanConvert.beanToJson(drawCashBean);
			// Shown just before sending; the handler dismisses it on the next message, whatever
			// its code.
			progressDialogUtil.show("");
			RemoteTask.withDraw(drawCashJson, myHandler, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the signed PIN-check request; its reply is handled as code 3, where a 200 result
	 * leads to withDraw.
	 */
	private void verifyPayPassword() {
		PwManageBean pwManageBean = new PwManageBean();
		try {
			pwManageBean.setPlatform_id(userInfoJson.get("platform_id")
					.toString());
			pwManageBean.setAccount_phone(userInfoJson.get("account_phone")
					.toString());
			// The PIN is not sent as typed: SignUtil.md5 of the PIN with a fixed string appended
			// goes in account_password, and that hash is part of the signed fields.
			pwManageBean.setAccount_password(SignUtil.md5(password
					+ "PASSWORD_SALT_PLACEHOLDER"));
			pwManageBean.setVerify_time(userInfoJson.get("verify_time")
					.toString());
			String verifyCode = SignUtil.getVerifyCode(
					BeanConvert.beanToMap(pwManageBean),
					GlobalParamsUtil.getToken(this));
			pwManageBean.setVerify_code(verifyCode);
			requesJson = BeanConvert.beanToJson(pwManageBean);
			// The request JSON is kept in requesJson; the reply comes back through myHandler.
			RemoteTask.verifyPayPassword(requesJson, myHandler, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
