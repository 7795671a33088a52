/*
 * Stand-in for the GridPasswordView library (not served by any registry): a six-digit password
 * field. It reports each change and, once six characters are typed, the whole password.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain EditText capped at six characters here, whereas the library's view is a LinearLayout of
 * cells whose length a layout attribute sets.
 */
public class GridPasswordView extends EditText {

	private static final int MAX_LENGTH = 6;
	private OnPasswordChangedListener listener;

	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		setPasswordType(PasswordType.NUMBER);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (listener == null) {
					return;
				}
				listener.onChanged(s.toString());
				if (s.length() == MAX_LENGTH) {
					listener.onMaxLength(s.toString());
				}
			}
		});
	}

	public void setPasswordType(PasswordType type) {
		setInputType(type == PasswordType.NUMBER ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public void clearPassword() {
		setText("");
	}
}
