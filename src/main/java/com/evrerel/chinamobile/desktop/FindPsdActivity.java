/*
 * Lets the user request password recovery for a phone number. The number may arrive prefilled from
 * the launching Intent's account extra. On click it is checked for emptiness, stripped of a
 * leading +86, and posted as uid by FindPsdTask while a progress dialog shows. onPostExecute hides
 * the dialog and toasts the outcome, finishing the screen only when the server's status is "1".
 * The dialog field is shared by the show, hide and destroy paths.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class FindPsdActivity extends Activity {

	private MyLogger logger = MyLogger.getLogger("FindPsdActivity");
	
	/**
	 * Created lazily by showProgressDialog and set back to null by hideProgressDialog, so the next
	 * request after a dismissal builds a fresh dialog.
	 */
	private Dialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_psd);
		
		findViewById(R.id.title_name).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final EditText mPhoneNumET = (EditText) findViewById(R.id.et_phone_num);
		Button mFindPsdBtn = (Button) findViewById(R.id.btn_find_psd);
		//获取注册账号
		Intent intent = getIntent();
		if (intent != null) {
		    String account = intent.getStringExtra("account");
		    if (!TextUtils.isEmpty(account)) {
		        // Example: "+8613800000000" becomes "13800000000"; a number without the prefix is
		        // shown as given.
		        if (account.startsWith("+86")) {
		            account = account.substring("+86".length());
		        }
				mPhoneNumET.setText(account);
				//账号输入框光标置于账号末尾
				ViewUtil.setCursorToEnd(mPhoneNumET);
			}	
		}
		
		mFindPsdBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneNum = mPhoneNumET.getText().toString();
				if (!checkPhoneNum(phoneNum)) {
					return;
				}
				
				// Stripped again because the field is editable and the user may have typed the
				// prefix; only a leading +86 is removed.
				if (phoneNum.startsWith("+86")) {
					phoneNum = phoneNum.substring("+86".length());
				}
				
				//显示进度框
				showProgressDialog();
				
				// 开始查找密码
				FindPsdTask findPsdTask = new FindPsdTask();
				findPsdTask.setTaskName("FIND PASSWORD");
				findPsdTask.addNameValuePair("uid", phoneNum);
				// The URL comes from URLHandler under the key findpsd, and uid carries the number
				// without +86.
				findPsdTask.execute(URLHandler.getReqeust("findpsd"));
			}
		});
		
	}
	
	/**
	 * Only an empty field is rejected, with a toast whose hint is formatted with a sample number;
	 * any non-empty text passes.
	 */
	private boolean checkPhoneNum(final String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			// 如果用户名为空，提示用户输入
			String toastMsg = String.format(getString(R.string.hint_username), "13800000000");
			Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * 进度处理框
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = DialogFactory.getLoadingDialog(this, getString(R.string.hint_send_request), true, null);
		}
		// The isShowing check keeps a repeat tap from calling show on a dialog already visible.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	private void hideProgressDialog() {
		// Only a showing dialog is dismissed and dropped; a created but hidden one is kept.
		if (mProgressDialog != null 
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private class FindPsdTask extends HttpPostTask{

		@Override
		protected void onPostExecute(String result) {
			String msg = "";
			// Hidden first so every exit path below leaves the dialog closed.
			hideProgressDialog();
			// With HTTP 200 the body is parsed: status "1" toasts success and finishes; any other
			// status toasts the server's msg, or a generic error when msg is empty.
			if (mResponseCode == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// getString throws if msg or status is missing, which lands in the catch
					// below.
					msg = jsonObj.getString("msg");
					if("1".equals(jsonObj.getString("status"))){
						Toast.makeText(getApplicationContext(), R.string.str_find_psd_success, Toast.LENGTH_SHORT).show();
						
						finish();
						return;
					}
					if (TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), R.string.str_find_psd_error, Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					return;
				}catch (Exception e) {
					MyLogger.getLogger(FindPsdActivity.class.getName()).e("", e);
					//JSON解析异常
					mResponseCode = 2;
				}
			}
			// Reached for non-200 responses and parse failures; getErrorMessage turns the code
			// into text, and an empty result falls back to the generic error string.
			if (mResponseCode != HttpURLConnection.HTTP_OK) {
				msg = CommonUtil.getErrorMessage(mResponseCode);
			}
			if (TextUtils.isEmpty(msg)) {
				Toast.makeText(getApplicationContext(), R.string.str_find_psd_error, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		SdkLogger.Log("LoginActivity", "----- LoginActivity Destory -----");
		super.onDestroy();

		// 隐藏进度框
		hideProgressDialog();
	}
}
