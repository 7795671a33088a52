/*
 * setMText and getMLineCount both pass text through EmojiManager.addSmileySpans, so the counted
 * lines match what is drawn; measureContentHeight and setUseDefault choose which width the count
 * uses.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrerel.chinamobile.message.EmojiManager;

/**
 * 显示带表情的文字，并能算出一段文字在给定宽度下占几行（用来决定是否显示“全文”）。
 */
public class EmojiTextView extends TextView {

	/** measureContentHeight 给定的宽度；为 0 时用自己的宽度 */
	private int mContentWidth;
	/** 为 true 时行数按控件当前的排版算 */
	private boolean mUseDefault;

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置文字，表情代码换成表情图片 */
	public void setMText(CharSequence text) {
		setText(text == null ? null : EmojiManager.addSmileySpans(text));
	}

	public void setUseDefault(boolean useDefault) {
		mUseDefault = useDefault;
	}

	/**
	 * 记下内容的宽度，之后 getMLineCount 按这个宽度算行数。
	 * @param remeasure 为 true 时按新宽度重新测量控件
	 */
	public void measureContentHeight(int width, boolean remeasure) {
		mContentWidth = width;
		if (remeasure) {
			// Measures with the exact width and an unbounded height, so the text wraps at that
			// width.
			measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	/** 这段文字在内容宽度下占几行 */
	public int getMLineCount(String text) {
		if (mUseDefault && getLayout() != null) {
			return getLayout().getLineCount();
		}
		// Falls back to the view's own width minus padding; before the first layout getWidth() is
		// 0, which makes this zero or negative.
		int width = mContentWidth > 0 ? mContentWidth : getWidth() - getPaddingLeft() - getPaddingRight();
		if (text == null || width <= 0) {
			// Without a usable width the count is only an estimate: null or empty text gives 0,
			// any other text gives 1.
			return text == null || text.isEmpty() ? 0 : 1;
		}
		return new StaticLayout(EmojiManager.addSmileySpans(text), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
	}
}
