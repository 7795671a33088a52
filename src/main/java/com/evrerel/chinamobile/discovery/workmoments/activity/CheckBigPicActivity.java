/*
 * Shows the pictures from the pic_path extra in a ViewPager, one BigPicFragment per picture loaded
 * from its real link. An index such as 3/5 is updated on each page change. Each fragment gets a
 * finish listener that closes this activity.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.discovery.workmoments.fragment.BigPicFragment;

import java.util.ArrayList;

/**
 * 看大图：pic_path 是图片列表，current_position 是先显示的一张，左右滑动切换，点一下图片关闭。
 */
public class CheckBigPicActivity extends FragmentActivity {

	private ArrayList<ImageBean> mPics;
	private TextView mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_big_pic);
		mPics = getIntent().getParcelableArrayListExtra("pic_path");
		// A missing extra becomes an empty list, so the adapter has no pages and the index reads
		// 1/0.
		if (mPics == null) {
			mPics = new ArrayList<ImageBean>();
		}
		mIndex = (TextView) findViewById(R.id.tv_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_pics);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				BigPicFragment fragment = BigPicFragment.newInstance(mPics.get(position).getReal_link());
				fragment.setFinishListener(new BigPicFragment.FinishListener() {
					@Override
					public void onFinish() {
						finish();
					}
				});
				return fragment;
			}

			@Override
			public int getCount() {
				return mPics.size();
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// When the start page is already the current one, no page change is reported, so the index
		// is set directly; current_position 2 with five pictures shows 3/5.
		int current = getIntent().getIntExtra("current_position", 0);
		pager.setCurrentItem(current);
		showIndex(current);
	}

	private void showIndex(int position) {
		mIndex.setText((position + 1) + "/" + mPics.size());
	}
}
