/*
 * Pages through the strings of the welcome_pages array, one centered text view per page, with a
 * circle indicator and one button that either advances a page or, on the last page, leaves. The
 * type extra decides where it leaves to: 1 opens MainTabActivity with type 2, and any other value,
 * including the default 0, opens LoginActivity. In both cases this screen finishes.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.CirclePageIndicator;

/**
 * 欢迎页：首次启动（type 0）或版本更新后（type 1）显示的几页介绍。看完后首次启动进入登录界面，
 * 版本更新后（已登录）进入主界面。
 */
public class WelcomeActivity extends Activity {
	private ViewPager mViewPager;
	private Button mNextBtn;
	private String[] mPages;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mType = getIntent().getIntExtra("type", 0);
		mPages = getResources().getStringArray(R.array.welcome_pages);
		mViewPager = (ViewPager) findViewById(R.id.welcome_pager);
		mNextBtn = (Button) findViewById(R.id.welcome_next);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(WelcomeActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(24);
				page.setTextColor(0xFFFFFFFF);
				page.setText(mPages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.welcome_indicator);
		indicator.setViewPager(mViewPager);
		// Swipes arrive here, forwarding the selection to the indicator and relabelling the
		// button; button taps relabel directly because they also change the page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.onPageSelected(position);
				updateButton();
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With three pages, a tap on page 1 moves to page 2, while a tap on page 2 gives
				// next = 3, which is not below 3, so goNext runs.
				int next = mViewPager.getCurrentItem() + 1;
				if (next < mPages.length) {
					mViewPager.setCurrentItem(next);
					updateButton();
				} else {
					goNext();
				}
			}
		});
		updateButton();
	}

	private void updateButton() {
		// The last index is length minus one. With an empty array the current item 0 never equals
		// -1, so the button keeps the next label, and a tap goes straight to goNext.
		boolean last = mViewPager.getCurrentItem() == mPages.length - 1;
		mNextBtn.setText(last ? R.string.welcome_enter : R.string.welcome_next);
	}

	private void goNext() {
		Intent intent;
		if (mType == 1) {
			intent = new Intent(this, MainTabActivity.class);
			intent.putExtra("type", 2);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
