/*
 * Base activity for screens with a title bar. initView finds the bar's views and routes their
 * clicks to onClick, which maps the left text to Back, and the right text and the more area to the
 * clickRight and clickMore hooks that subclasses override.
 */
package com.evrerel.chinamobile.discovery;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

/**
 * 带标题栏的页面：左边是返回和页面名，中间是标题，右边是一个文字按钮和一个“更多”按钮。子类在 setContentView 之后调用 initView。
 */
public class BaseNewActivity extends FragmentActivity implements View.OnClickListener {

	protected TextView tvTitle;
	protected TextView tvLeftText;
	protected TextView tvRight;
	protected View rlMore;
	protected ImageView ivMore;

	/**
	 * Must run after setContentView; before that findViewById returns null and setting the
	 * listeners throws.
	 */
	protected void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvLeftText = (TextView) findViewById(R.id.tv_left_text);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvLeftText.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		rlMore = findViewById(R.id.rl_more);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		rlMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_left_text) {
			onBackPressed();
		} else if (v.getId() == R.id.tv_right) {
			clickRight();
		} else if (v.getId() == R.id.rl_more) {
			clickMore();
		}
	}

	protected void clickRight() {
	}

	protected void clickMore() {
	}
}
