/*
 * Hosts a ViewPager of banner images with a row of dot indicators, and optionally loops and
 * advances on its own. onCreateView must run before setData and setWheel, because they use the
 * pager, the indicator row and the handler it creates. setCycle must come before setData, which
 * fixes click positions and the start page from isCycle. In cycle mode the caller's views carry
 * one extra page at each end. realIndex maps pager positions to data indexes for clicks and dots,
 * and onPageScrollStateChanged jumps without animation from an end copy to its real page.
 */
package com.evrerel.chinamobile.view.cycleviewpager;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.message.entity.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图。循环时 views 前后各多一张（末张在前、首张在后），翻到这两张时跳回对应的真实页。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int postion, View imageView);
	}

	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener mImageCycleViewListener;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private int time = 5000;
	private int currentPosition = 0;

	/**
	 * Auto-advance step: moves to the next position, wrapping to 0 after the last, and schedules
	 * itself again. It stops once the activity is gone or finishing, isWheel is off, or fewer than
	 * two views exist.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null && !getActivity().isFinishing() && isWheel && imageViews.size() > 1) {
				viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
				handler.postDelayed(runnable, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new CycleViewPagerHandler(getActivity());
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.setId(View.generateViewId());
		root.addView(viewPager);
		indicatorLayout = new LinearLayout(getActivity());
		root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		return root;
	}

	public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		infos = list;
		imageViews.clear();
		imageViews.addAll(views);
		for (int i = 0; i < imageViews.size(); i++) {
			// Fixed once per view. In cycle mode view i reports realIndex(i), so with 3 ads and 5
			// views, view 0 (copy of the last ad) reports 2 and view 4 reports 0.
			final int position = isCycle ? realIndex(i) : i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bound check skips clicks on views that have no matching entry in infos.
					if (mImageCycleViewListener != null && position < infos.size()) {
						mImageCycleViewListener.onImageClick(infos.get(position), position, v);
					}
				}
			});
		}
		indicatorLayout.removeAllViews();
		// One dot per info entry rather than per view, so the end copies add no dots.
		for (int i = 0; i < infos.size(); i++) {
			TextView dot = new TextView(getActivity());
			dot.setText("●");
			dot.setPadding(4, 0, 4, 0);
			indicatorLayout.addView(dot);
		}
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		// Cycle mode starts on position 1, the first real page, not on the leading copy.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		setIndicator(realIndex(currentPosition));
	}

	private int realIndex(int position) {
		if (!isCycle) {
			return position;
		}
		// n is the number of real pages. With two or fewer views no real page remains, and every
		// position maps to 0.
		int n = imageViews.size() - 2;
		if (n <= 0) {
			return 0;
		}
		// Shifts the position by one and wraps it; adding n keeps the negative remainder from
		// position 0 in range: ((0-1)%3+3)%3 = 2.
		return ((position - 1) % n + n) % n;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			((TextView) indicatorLayout.getChildAt(i)).setTextColor(i == selected ? Color.WHITE : Color.GRAY);
		}
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Any pending step is cleared first, so repeated calls never schedule two runnables.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setIndicatorCenter() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		indicatorLayout.setLayoutParams(params);
	}

	@Override
	public void onDestroyView() {
		if (handler != null) {
			// Removes the pending step so it cannot run after the view is destroyed.
			handler.removeCallbacks(runnable);
		}
		super.onDestroyView();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		setIndicator(realIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Waits until the swipe settles, then jumps without animation. Position 0 goes to max-1,
		// the last real page, and position max goes to 1; with 5 views, 0 jumps to 3 and 4 jumps
		// to 1.
		if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
			int max = imageViews.size() - 1;
			if (currentPosition == 0) {
				viewPager.setCurrentItem(max - 1, false);
			} else if (currentPosition == max) {
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView instances are handed out each time; destroyItem detaches a view
			// before the pager adds it again.
			ImageView v = imageViews.get(position);
			container.addView(v);
			return v;
		}
	}
}
