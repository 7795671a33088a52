/*
 * Watches an EditText that has a length limit. It shows the tip as a hint only while the field is
 * empty, and when the text first passes the limit it turns red and a centred toast is shown. The
 * text is never cut; the colour goes back to R.color.cor3 once the length is at or under the limit
 * again.
 */
package com.evrerel.chinamobile.more;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;

public class MyNewTextWatcher implements TextWatcher {
	private String tip;
	private int length;
	private Context context;
	private EditText mEditText;
	private String toastString;

	public MyNewTextWatcher(String tip, int length, Context context, EditText mEditText, String toastString) {
		this.tip = tip;
		this.length = length;
		this.context = context;
		this.mEditText = mEditText;
		this.toastString = toastString;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The field's current text is used, so the hint is cleared as soon as any character is
		// present.
		if ("".equals(mEditText.getText().toString())) {
			mEditText.setHint(tip);
		} else {
			mEditText.setHint("");
		}

		// The input has just gone over the limit
		if (s != null && (s.toString().length() > length) && (s.toString().length() - count + before <= length)) {
			// With length 10, typing one character into 10 gives new length 11, count 1 and before
			// 0, so the old length of 10 is within the limit and the toast fires. The next
			// character starts from 11, so the toast does not repeat.
			MyLogger.getLogger().e("toast");
			mEditText.setTextColor(Color.RED);
			Toast toast = Toast.makeText(context, toastString, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Length below length + 1 means at most length, so the normal colour returns once the text
		// is shortened back to the limit.
		if (s != null && (s.toString().length() < (length + 1))) {
			mEditText.setTextColor(context.getResources().getColor(R.color.cor3));
		}
	}
}
