/*
 * Lets the user type and submit a complaint about the public account whose uuid comes from the
 * intent extras. publishComplain sends the trimmed text through the public account API. The
 * outcome arrives in loadDataCompleted, which is registered with DispatchController under code
 * 1010 from onStart to onStop. mIspublingshing and the disabled publish button block repeat
 * submissions until a failure re-enables them. On result code 100 the activity shows a success
 * toast and finishes 800 ms later.
 */
package com.evrerel.chinamobile.publicaccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.rcs.PublicAccount.sdk.api.DispatchController;
import com.rcs.PublicAccount.sdk.api.IPublicAccountAPI;
import com.rcs.PublicAccount.sdk.api.PublicAccountAPIFactory;
import com.rcs.PublicAccount.sdk.api.PublicAccountCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PublicAccountsComplainActivity extends Activity implements PublicAccountCallback {
	
	/**
	 * Longer input is cut back to this length in afterTextChanged.
	 */
	private final int MAX_INPUT_LENGTH = 280;
	private IPublicAccountAPI mApi = null;
	
	private EditText mViewComment;
	private TextView mViewInputHint;
	private View mProgressView;
	private Button mPublishButton;
	private Button mBackBtn;
	
	/**
	 * Set from submission until a failure result; after a success it stays set because the screen
	 * closes.
	 */
	private boolean mIspublingshing = false;
	
	private String mPaUuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = PublicAccountAPIFactory.getInstance().getAPI();
		Intent intent = getIntent();
		mPaUuid = intent.getExtras().getString("uuid");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_accounts_complain);
		mProgressView = findViewById(R.id.include_layout_loading);
		TextView hintText = (TextView) mProgressView.findViewById(R.id.hint_text);
		hintText.setText("send to server!!!"); 

		mViewComment = (EditText) findViewById(R.id.et_comment);
		mViewInputHint = (TextView) findViewById(R.id.tv_input_hint);
		// The hint is formatted with the number of characters typed, 0 at start, and each later
		// edit updates it.
		mViewInputHint.setText(String.format(getString(R.string.topic_hint_how_many_more_you_can_input), 0));
		mViewComment.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it opens for the focused comment field when it was hidden.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		mViewComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String hint = String.format(getString(R.string.topic_hint_how_many_more_you_can_input), s.length());
				mViewInputHint.setText(hint);

				// Trim the input back to the maximum length
				int inputMore = MAX_INPUT_LENGTH - s.length();
				// The condition reduces to inputMore < 0, so it acts only above 280 characters;
				// with 285 it deletes indices 280 to 284.
				if (inputMore <= 0 && inputMore != 0) {
					s.delete(MAX_INPUT_LENGTH, s.length());
					// setText fires afterTextChanged again, but that pass sees exactly 280
					// characters and changes nothing, so the recursion stops.
					mViewComment.setText(s);
					// setText resets the cursor, so it is moved back to the end of the text.
					mViewComment.setSelection(mViewComment.getText().length());
				}
			}
		});
		
		mPublishButton = (Button)findViewById(R.id.btn_publish);
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publishComplain();
			}
		});
		
		mBackBtn = (Button)findViewById(R.id.public_accounts_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registering under 1010 routes the complaint result to loadDataCompleted; it is paired
		// with the unregister in onStop.
		DispatchController.getInstance().register(1010, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		DispatchController.getInstance().unregister(1010, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void publishComplain() {
		// Whitespace-only text counts as empty and is rejected with a toast.
		if (TextUtils.isEmpty(mViewComment.getEditableText().toString().trim())) {
			Toast.makeText(this, "can not be empty!!!!", Toast.LENGTH_SHORT).show();
		} else {
			// While a request is pending, further taps do nothing.
			if(!mIspublingshing) {
				mIspublingshing = true;
				mPublishButton.setEnabled(false);
				mViewComment.clearFocus();		
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mViewComment.getWindowToken(), 0);
				mProgressView.setVisibility(View.VISIBLE);
				// Sends the same trimmed text that was checked above; the result comes back
				// through loadDataCompleted.
				mApi.complainPublic(mPaUuid, mViewComment.getEditableText().toString().trim());
			}
		}
	}

	@Override
	public void loadDataCompleted(int resCode, HashMap<Integer, Object> map) {
		Iterator<Map.Entry<Integer, Object>> ite = map.entrySet().iterator();
		  while (ite.hasNext()) {
		   Map.Entry < Integer, Object> entry = ite.next();
		   Object obj = entry.getKey();
		   Integer key = Integer.parseInt(String.valueOf(entry.getKey()));
		  }
		// The progress overlay is hidden for both success and failure.
		mProgressView.setVisibility(View.GONE);
		if (resCode == 100) {
			Toast.makeText(this, "complain success!!!", Toast.LENGTH_LONG).show();
			// The finish is posted on the progress view's handler to run 800 ms after the success
			// toast is shown.
			mProgressView.postDelayed(new Runnable(){

				@Override
				public void run() {
					finish();
				}
				
			}, 800);
			return;
		} else {
			// On failure, the entry stored under 1010 is parsed as a number, then the flag and the
			// button are reset so the user can submit again.
			Object obj = map.get(1010);
			long status = Long.parseLong(String.valueOf(obj));
			mIspublingshing = false;
			mPublishButton.setEnabled(true);
			Toast.makeText(this, "complain failed!!!", Toast.LENGTH_LONG).show();
		}
	}
}
