/*
 * Lets the user withdraw from a balance, passed in as the myMoney extra, to an Alipay account.
 * Three text watchers drive the withdraw button through setButtonState, and the amount watcher
 * limits input to two decimals and six integer digits. doNext checks the amount against the
 * balance and the 1-yuan fee threshold, then shows a tip or a confirm dialog. Only the confirm
 * button calls getToken, whose parser stores the token field and then calls drawCash, which sends
 * the amount in cents through OPPDrawCash. A tap outside the focused EditText hides the soft
 * keyboard.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talterex.pay.sdk.OPPDrawCash;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.PayTokenBean;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.HashMap;
import java.util.Locale;

public class WithdrawActivity extends Activity {
	EditText etAlipayAccount, etRealName, etWithdrawMoney;
	Button btnWithdraw;
	String aliAccount = "", realName = "", withdrawMoney = "";
	double myMoney = 0;
	Dialog moreThanOneDialog, lessThanOneDialog;
	RedPacketParser tokenParser;
	/**
	 * Counts retries after a 401. It is reset to 0 on success and when giving up, so each token
	 * request gets at most two retries.
	 */
	private int tokenTryTimes = 0;// Token尝试次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideDialog(moreThanOneDialog);
		moreThanOneDialog = null;
		hideDialog(lessThanOneDialog);
		lessThanOneDialog = null;
	}

	private void initData() {
		myMoney = getIntent().getDoubleExtra("myMoney", 0);
		etWithdrawMoney.setHint("钱袋余额" + myMoney);
	}

	private void initView() {
		etAlipayAccount = (EditText) findViewById(R.id.et_alipay_account);
		etRealName = (EditText) findViewById(R.id.et_real_name);
		etWithdrawMoney = (EditText) findViewById(R.id.et_withdraw_money);
		btnWithdraw = (Button) findViewById(R.id.btn_withdraw);
		// The button starts disabled; only setButtonState turns it on.
		btnWithdraw.setEnabled(false);
		// onCreateActionMode returns false, so the text selection action mode never starts and no
		// copy/paste menu appears for the amount field.
		etWithdrawMoney
				.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
					@Override
					public boolean onPrepareActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {
					}

					@Override
					public boolean onCreateActionMode(ActionMode mode,
							Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode,
							MenuItem item) {
						return false;
					}
				});

		etAlipayAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setButtonState(etAlipayAccount, etRealName, etWithdrawMoney);
			}
		});

		etRealName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setButtonState(etAlipayAccount, etRealName, etWithdrawMoney);
			}
		});

		etWithdrawMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The watcher edits its own field. Each setText fires it again with the shortened
				// text, which then passes these checks and stops.
				String temp = s.toString();
				// 删除多余输入的字（不会显示出来）
				if (temp.indexOf(".", temp.indexOf(".") + 1) > 0) {
					StringBuffer strb = new StringBuffer(temp);
					strb.deleteCharAt(start);
					temp = strb.toString();
					etWithdrawMoney.setText(temp);
					etWithdrawMoney.setSelection(start);
				}
				if (temp.indexOf(".") >= 0) {
					// More than two digits after the point are cut off; e.g. in "3.456" the point
					// is at 1, and 5-1-1 = 3 > 2, so the text becomes subSequence(0, 4) = "3.45".
					if (temp.length() - 1 - temp.indexOf(".") > 2) {
						CharSequence tempSubSequence = temp.subSequence(0,
								temp.indexOf(".") + 3);
						etWithdrawMoney.setText(tempSubSequence);
						etWithdrawMoney.setSelection(tempSubSequence.length());
					}
					// The field is read again because setText above may have changed it. A leading
					// "." is turned into "0." with the cursor after it.
					String startStr = etWithdrawMoney.getText().toString();
					if (startStr.startsWith(".")) {
						etWithdrawMoney.setText("0.");
						etWithdrawMoney.setSelection(2);
					}
				} else if (temp.length() > 6) {
					CharSequence tempSubSequence = temp.subSequence(0, 6);
					etWithdrawMoney.setText(tempSubSequence);
					etWithdrawMoney.setSelection(tempSubSequence.length());
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				setButtonState(etAlipayAccount, etRealName, etWithdrawMoney);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked on each ACTION_DOWN before normal dispatch, so the keyboard is hidden and the
		// touch still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the event coordinates with the view's location in the window. It returns true only
	 * when the focused view is an EditText and the touch lies outside its bounds; a touch exactly
	 * on an edge counts as outside.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Enables the button only when all three fields are non-empty and the amount parses to
	 * something other than 0, so "0.00" leaves it disabled.
	 */
	private void setButtonState(EditText etAlipayAccount, EditText etRealName,
			EditText etWithdrawMoney) {
		if (!TextUtils.isEmpty(etAlipayAccount.getText().toString())
				&& !TextUtils.isEmpty(etRealName.getText().toString())
				&& !TextUtils.isEmpty(etWithdrawMoney.getText().toString())) {
			btnWithdraw.setEnabled(true);
			double money = Double.parseDouble(etWithdrawMoney.getText()
					.toString());
			if (money == 0) {
				btnWithdraw.setEnabled(false);
			}
		} else {
			btnWithdraw.setEnabled(false);
		}
	}

	public void onBack(View view) {
		finish();
	}

	public void doNext(View v) {
		aliAccount = etAlipayAccount.getText().toString();
		realName = etRealName.getText().toString();
		withdrawMoney = etWithdrawMoney.getText().toString();
		if (!TextUtils.isEmpty(aliAccount) && !TextUtils.isEmpty(realName)
				&& !TextUtils.isEmpty(withdrawMoney)) {
			// A leading "." gets a "0" prefix before parsing.
			if (withdrawMoney.startsWith(".")) {
				withdrawMoney = "0" + withdrawMoney;
			}
			double temp = Double.parseDouble(withdrawMoney);
			// The balance check comes first and the fee threshold second; e.g. with a balance of
			// 5, 5.01 shows the insufficient-balance toast, 0.8 shows the fee tip, and 3 asks for
			// confirmation.
			if (temp > myMoney) {
				Toast.makeText(WithdrawActivity.this, "余额不足", Toast.LENGTH_SHORT).show();

			} else if (temp <= 1) {
				showLessThanOne();
			} else if (temp > 1) {
				showMoreThanOne(temp);
			}
		} else {
			Toast.makeText(WithdrawActivity.this, "请输入正确的信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 支付宝提现大于一元时用户提示
	 * 
	 * @param money
	 */
	private void showMoreThanOne(final double money) {
		// Shows the requested amount and the amount left after the 1-yuan fee, both to two
		// decimals, with Locale.US so the separator is a point; e.g. 5 shows 5.00 and 4.00.
		String tipText = "启禀大人，您本次将提取" + String.format(Locale.US, "%.2f", money)
				+ "元，支付宝这厮将收取您1元服务费，最终大人提现"
				+ String.format(Locale.US, "%.2f", (money - 1)) + "元";
		moreThanOneDialog = DialogFactory.getPayConfirmDialog(
				WithdrawActivity.this, null, tipText, "继续攒金子", "提取",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideDialog(moreThanOneDialog);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// getToken is asynchronous: the dialog closes at once, and drawCash runs
						// later from the token callback.
						getToken();
						hideDialog(moreThanOneDialog);
						moreThanOneDialog = null;
					}
				});
		showDialog(moreThanOneDialog);
	}

	/**
	 * 支付宝提现少于一元提示
	 */
	private void showLessThanOne() {
		lessThanOneDialog = DialogFactory.getPayTipDialog(
				WithdrawActivity.this, null, "启禀大人，支付宝这厮要收取您1元服务费，故大人本次提现需超过一元…",
				"退下", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideDialog(lessThanOneDialog);
						lessThanOneDialog = null;
					}
				});
		showDialog(lessThanOneDialog);
		return;
	}

	/**
	 * 向支付宝发起提现请求
	 */
	private void drawCash() {
		// Relies on aliAccount, realName and withdrawMoney captured in doNext, and on the token
		// field set by the parser.
		HashMap<String, String> map01 = new HashMap<String, String>();
		map01.put("platform_id", "0003");// 平台ID
		map01.put("account_phone", ProfileDO.getInstance().getUid()); // 用户手机号码
		// Converts yuan to whole cents, and the +0.5 absorbs floating error; e.g. 12.34*100 =
		// 1233.9999999999998, plus 0.5 truncates to 1234.
		map01.put("price", ((int) ((Double.parseDouble(withdrawMoney)) * 100 + 0.5)) + ""); // 提取金额
		map01.put("account_ali", aliAccount); // 支付宝账号
		map01.put("ali_name", realName); // 支付宝用户姓名
		map01.put("verify_time", String.valueOf(System.currentTimeMillis())); // 提交时客户端时间
		map01.put("token", token); // 认证码
		OPPDrawCash oppDrawCash = new OPPDrawCash(WithdrawActivity.this, map01);
		oppDrawCash.drawCash();
	}

	/**
	 * Filled by the token parser just before it calls drawCash. The local token in getToken is a
	 * different value, the saved https_token.
	 */
	String token;

	/**
	 * 获取用户提现所需token
	 */
	private void getToken() {
		// The uid goes into the query string. The parser is kept in a field because onFailed hands
		// it to a new task on retry.
		String url = RedPacketUrlUtil.getPayToken() + "?uid="
				+ ProfileDO.getInstance().getUid();
		tokenParser = new RedPacketParser() {
			@Override
			public void onFinish(Object result) {
				tokenTryTimes = 0;
				if (result != null && result instanceof PayTokenBean) {
					PayTokenBean payToken = (PayTokenBean) result;
					token = payToken.getToken();
					drawCash();
				} else {
					MyLogger.getLogger().e("get token return null!");
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Object obj) {
				if (obj != null && obj instanceof ErrorResult) {
					ErrorResult error = (ErrorResult) obj;
					// A 401 retries through RedPacketTask with the OAuth token, at most two more
					// times. Any other error, or a third 401, resets the counter and shows a
					// toast.
					if (error.getState_code() == 401 && tokenTryTimes < 2) {
						tokenTryTimes++;
						RedPacketTask task = new RedPacketTask(
								RedPacketTaskType.get_pay_token,
								WithdrawActivity.this, tokenParser, url);
						String OAUTH_TOKEN = UrlUtil.OAUTH_TOKEN;
						task.execute(OAUTH_TOKEN);
						return;
					}
					tokenTryTimes = 0;
				}
				MyLogger.getLogger().e("get token error!");
				Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！",
						Toast.LENGTH_SHORT).show();
			}
		};
		// With no saved https_token, the request goes through RedPacketTask with the OAuth token;
		// otherwise RedPacketRequestGetTask sends the saved token.
		String token = RCSSharedPreferences.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			RedPacketTask getPayToken = new RedPacketTask(
					RedPacketTaskType.get_pay_token, this, tokenParser, url);
			String OAUTH_TOKEN = UrlUtil.OAUTH_TOKEN;
			getPayToken.execute(OAUTH_TOKEN);
		} else {
			RedPacketRequestGetTask getPayToken = new RedPacketRequestGetTask(
					token, RedPacketTaskType.get_pay_token, this, tokenParser);
			getPayToken.execute(url);
		}
	}

	/**
	 * Expects a non-null dialog. hideDialog, in contrast, accepts null, because a button handler
	 * may already have cleared the field before onDestroy runs.
	 */
	private void showDialog(Dialog mDialog) {
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	private void hideDialog(Dialog mDialog) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
