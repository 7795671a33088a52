/*
 * Highlights every case-insensitive occurrence of a search term by wrapping each one in a
 * ForegroundColorSpan of mColor, then shows the spanned text; a null text shows as empty and an
 * empty search highlights nothing.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文本并把其中的搜索词（不分大小写）标成 setColor 设置的颜色。
 */
public class TextViewSnippet extends TextView {

	/**
	 * Highlight colour; it stays 0 until setColor is called.
	 */
	private int mColor;

	public TextViewSnippet(Context context) {
		super(context);
	}

	public TextViewSnippet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setText(String text, String search) {
		if (text == null) {
			text = "";
		}
		SpannableString span = new SpannableString(text);
		if (!TextUtils.isEmpty(search)) {
			String lower = text.toLowerCase();
			String key = search.toLowerCase();
			int start = lower.indexOf(key);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(mColor), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after the end of each match, so matches never overlap: "aa"
				// in "aaa" colours only the first two characters.
				start = lower.indexOf(key, start + key.length());
			}
		}
		setText(span);
	}
}
