/*
 * Text page of the letter screen: every edit passes the whole text and a sendable flag to the host
 * activity.
 */
package com.evrerel.chinamobile.featherLetter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrerel.chinamobile.R;

/**
 * 羽信的文字页：输入的内容随时交给 FeatherLetterActivity，有字时才能发送
 */
public class MessageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_letter_message, container, false);
		EditText etMessage = (EditText) rootView.findViewById(R.id.et_message);
		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Runs after every change; the host must be a FeatherLetterActivity or the cast
			// throws. The flag is false for whitespace-only text, such as three spaces, but the
			// untrimmed text is still passed.
			@Override
			public void afterTextChanged(Editable s) {
				((FeatherLetterActivity) getActivity()).setMessageContent(s.toString(), s.toString().trim().length() > 0);
			}
		});
		return rootView;
	}
}
