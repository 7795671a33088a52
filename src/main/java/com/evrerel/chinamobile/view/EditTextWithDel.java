/*
 * EditText that shows a clear icon in its right compound-drawable slot whenever it holds text.
 * Lifting a touch on that icon empties the field, and the text watcher then removes the icon.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有内容且获得焦点时右侧显示删除图标，点击清空。
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDel;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		imgDel = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		// Sets the initial icon state for text supplied by the XML attributes.
		setDrawable();
	}

	private void setDrawable() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables; only the right slot changes.
		setCompoundDrawablesWithIntrinsicBounds(d[0], d[1], length() > 0 ? imgDel : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getIntrinsicWidth()) {
			setText("");
		}
		// The event still goes to super, so cursor and focus handling continue.
		return super.onTouchEvent(event);
	}
}
