/*
 * A TextView for comment rows whose onTouchEvent returns true only when LocalLinkMovementMethod
 * marks a link hit; that movement method must be set on the view for links to be found, and other
 * touches fall through to the list item.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 评论行里的 TextView：点到文字里的链接（如评论人、回复人）时由链接处理，点到别处时不消费，交给列表项。
 */
public class TextViewFixTouchConsume extends TextView {

	/** 这次触摸点到了链接 */
	boolean linkHit;

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset before each event; the movement method sets it during super.onTouchEvent, so the
		// return value reflects only this event.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	/** 只处理点到链接的触摸 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * Lazily creates one shared instance used by every view.
		 */
		public static LocalLinkMovementMethod getInstance(Context context) {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
				return false;
			}
			Layout layout = widget.getLayout();
			if (layout == null) {
				return false;
			}
			// Converts the touch point to text-layout coordinates by removing padding and adding
			// scroll, then finds the character offset under it.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) {
				return false;
			}
			// The link fires only on ACTION_UP; ACTION_DOWN still returns true so the view keeps
			// receiving the gesture.
			if (action == MotionEvent.ACTION_UP) {
				links[0].onClick(widget);
			}
			if (widget instanceof TextViewFixTouchConsume) {
				((TextViewFixTouchConsume) widget).linkHit = true;
			}
			return true;
		}
	}
}
