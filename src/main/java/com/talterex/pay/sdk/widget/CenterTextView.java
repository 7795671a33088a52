/*
 * A TextView that centres its text. setGravity runs after the XML attributes are applied, so it
 * overrides any gravity set in layout.
 */
package com.talterex.pay.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字居中显示的 TextView，用于对话框的提示。
 */
public class CenterTextView extends TextView {

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}
}
