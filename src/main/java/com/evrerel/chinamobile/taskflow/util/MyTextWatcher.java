/*
 * Caps the text length and restores a hint after the field is emptied; only afterTextChanged does
 * any work.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.evrerel.chinamobile.R;

/**
 * 任务名称、描述的输入限制：超过 maxLength 的部分被截去并提示；清空时显示默认提示文字
 */
public class MyTextWatcher implements TextWatcher {
	private final EditText editText;
	private final String defaultText;
	private final int maxLength;
	private final Context context;

	public MyTextWatcher(EditText editText, String defaultText, int maxLength, Context context) {
		this.editText = editText;
		this.defaultText = defaultText;
		this.maxLength = maxLength;
		this.context = context;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > maxLength) {
			// Deleting inside afterTextChanged runs the watcher again, but the length then equals
			// maxLength and neither branch fires. With maxLength 20, pasting 25 characters keeps
			// the first 20 and shows one toast.
			s.delete(maxLength, s.length());
			Toast.makeText(context, context.getString(R.string.task_text_too_long, maxLength), Toast.LENGTH_SHORT).show();
		} else if (s.length() == 0) {
			editText.setHint(defaultText);
		}
	}
}
