package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrerel.chinamobile.message.EmojiManager;

/**
 * 显示文字时把表情代码换成表情图片的 TextView。
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text == null ? null : EmojiManager.addSmileySpans(text), type);
	}
}
