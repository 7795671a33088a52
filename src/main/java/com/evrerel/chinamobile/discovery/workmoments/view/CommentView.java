/*
 * Hosts one inflated comment-item layout and estimates how tall a comment row will be before it is
 * laid out. getExactHeight puts the comment's text, prefixed with the replied-to user when there
 * is one, into the row's EmojiTextView. It measures that text against the full display width with
 * getTextViewHeight and adds the info row's natural height plus fixed padding and line-height
 * dimensions. onMeasure lets the frame take whatever height its content needs, whatever limit the
 * parent offers.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;
import com.evrerel.chinamobile.message.EmojiManager;

public class CommentView extends FrameLayout {

    /**
     * The inflated item_comment layout; getExactHeight measures its rl_info row.
     */
    View mView;

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentView(Context context, ListView listview) {
        super(context);
        mListView = listview;
        init();
    }

    private void init() {
        // Inflated with no parent, so layout_* attributes on the layout's root are not applied;
        // addView then gives it the frame's default layout params.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, null);
        addView(mView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold because the top two
        // bits store the mode. With AT_MOST it lets the frame grow to the full content height even
        // when the parent, such as a ListView, offers less.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Measures the text view itself with its width capped at the display width and no height
     * limit, and returns the resulting height of the wrapped text. The view's measured size is
     * overwritten until the next layout pass.
     */
    public static int getTextViewHeight(TextView textView) {
        WindowManager wm = (WindowManager) textView.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int deviceWidth;
        // Display.getSize exists from API 13; older platforms fall back to getWidth.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth,
                View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }


    int mMeasureHeight;
    ListView mListView;

    public void setMeasureHeight(int measureHeight) {
        mMeasureHeight = measureHeight;
    }

    /**
     * Returns 0 for anything that is not a CommentBean, null included. resId must name an
     * EmojiTextView inside this view. Example with public_padding_12 = 36 px, lineHeight = 3 px, a
     * 120 px text block and a 48 px info row: 36 × 3 + 3 + 120 + 48 = 279 px.
     */
    public int getExactHeight(Object obj, int resId) {
        if (obj instanceof CommentBean) {
            EmojiTextView etv = (EmojiTextView) findViewById(resId);

            CommentBean comment = (CommentBean) obj;
            String content = "";
            if (comment != null) {
                if (comment.getReplyUserinfo() != null) {
                    // A reply is shown through the comment_content format string, with the
                    // replied-to user's name and the comment text as its two arguments.
                    content = getResources().getString(R.string.comment_content, comment.getReplyUserinfo().getName(), comment.getContent());
                } else {
                    content = comment.getContent();
                }
            }

            final int publicPadding12 = getResources().getDimensionPixelSize(R.dimen.public_padding_12);
            int publicPadding40 = getResources().getDimensionPixelSize(R.dimen.public_padding_40);
            final int lineHeight = getResources().getDimensionPixelSize(R.dimen.lineHeight);

            View info = mView.findViewById(R.id.rl_info);
            // A spec of 0 means UNSPECIFIED with size 0, so the info row reports its natural size
            // without a width limit.
            info.measure(0, 0);
            // The text is set before measuring, so the height reflects this comment's
            // emoji-expanded content and not the previous one.
            etv.setMText(EmojiManager.addSmileySpans(content));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) etv.getLayoutParams();
            int tvHeight = getTextViewHeight(etv);
            return publicPadding12 * 3 + lineHeight + tvHeight + info.getMeasuredHeight();
        } else {
            return 0;
        }
    }
}
