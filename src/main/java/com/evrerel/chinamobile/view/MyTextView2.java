package com.evrerel.chinamobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView2 extends TextView {
	private Paint paint1 = new Paint();
	private int textColor;
	private float textSize;
	private String text;
	/**
	 * Custom attributes such as textColor and the margins are looked up under this namespace; any
	 * that are missing take the defaults given in the constructor.
	 */
	private final String namespace = "http://www.attrs.example/";// 这是自定义属性的空间
	private float textShowWidth;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");// 第一个参数表示命名空间，第二个参数表示属性名称
		textSize = 40;
		textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xffffffff);
		paddingLeft = 10;
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);
		textShowWidth = 208;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only the characters drawn here appear.
		int lineNum = 0;
		text = getText().toString();
		if (text != null) {

			char[] textArray = text.toCharArray();
			float textUseWidth = 0f;
			for (int i = 0; i < textArray.length; i++) {
				float textShow = paint1.measureText(textArray, i, 1);
				// A newline starts a new line without drawing anything.
				if (textArray[i] == '\n') {
					lineNum++;
					textUseWidth = 0f;
				} else {
					// Wraps before drawing when the character does not fit: with 200 of 208 used,
					// a 20-wide character moves to a new line and is drawn at x = paddingLeft.
					if (textShowWidth - textUseWidth < textShow) {
						lineNum++;
						textUseWidth = 0f;
					}
					canvas.drawText(textArray, i, 1, paddingLeft + textUseWidth, (textSize + 15) * (lineNum + 1), paint1);
					textUseWidth += textShow;
				}
			}
			// Two lines give a height of 2 * 55 + 10 = 120.
			this.setHeight((lineNum + 1) * ((int) (textSize + 15)) + 10);

		}
	}

}
