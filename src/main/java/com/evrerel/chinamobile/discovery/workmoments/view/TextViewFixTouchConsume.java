package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 评论行里的 TextView：点到文字里的链接（如点赞人、回复人）时由链接处理，点到别处时交给列表项。
 */
public class TextViewFixTouchConsume extends TextView {

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();
		if (text instanceof Spannable && getLayout() != null) {
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int line = getLayout().getLineForVertical(y);
			int off = getLayout().getOffsetForHorizontal(line, x);
			ClickableSpan[] links = ((Spannable) text).getSpans(off, off, ClickableSpan.class);
			if (links.length > 0) {
				return LinkMovementMethod.getInstance().onTouchEvent(this, (Spannable) text, event);
			}
		}
		return false;
	}
}
