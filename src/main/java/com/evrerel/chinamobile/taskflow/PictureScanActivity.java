/*
 * Shows a full-screen, swipeable viewer for a list of task picture messages passed in the
 * launching intent's "picScan" bundle. Starting at the given index, a header shows the position as
 * "n/total", the author's name and the formatted creation time. onCreate fills the header for the
 * first picture, and the page-change listener refreshes it on every swipe. Each page is built by
 * the inner adapter, which loads either a local file or a remote original through ImageLoader. A
 * spinner is shown until the image arrives. Tapping the photo or the back label closes the screen,
 * and resume/pause are forwarded to UEProbAgent.
 */
package com.evrerel.chinamobile.taskflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;
import com.evrerel.chinamobile.taskflow.util.TimerChanger;
import com.evrerel.chinamobile.view.photoview.HackyViewPager;
import com.evrerel.chinamobile.view.photoview.PhotoView;
import com.evrerel.chinamobile.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class PictureScanActivity extends Activity {
	private LayoutInflater mInflater;

	private TextView mBack;
	private TextView mAuthorName;
	private TextView mTime;
	private TextView mSave;
	private ArrayList<TaskMessage> mPicMessages;
	private SamplePagerAdapter samplePagerAdapter;
	private HackyViewPager mViewPager;
	/**
	 * Index into mPicMessages of the picture shown first; it must be within the list's range,
	 * because it is used directly with get().
	 */
	private int mCurrentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskflow_scan_image_activity);
		Bundle mBundle = getIntent().getBundleExtra("picScan");
		mPicMessages = mBundle.getParcelableArrayList("pic_messages");
		// Bundle.getInt returns 0 when the key is missing, so the viewer then starts at the first
		// picture.
		mCurrentItem = mBundle.getInt("pic_initial_item");
		mInflater = LayoutInflater.from(this);
		mBack = (TextView) findViewById(R.id.browser_tv_back);
		mAuthorName = (TextView) findViewById(R.id.name);
		mTime = (TextView) findViewById(R.id.time);
		mSave = (TextView) findViewById(R.id.browser_save);

		// The addition happens before the string concatenation, so index 2 of 5 pictures shows
		// "3/5".
		mBack.setText(mCurrentItem + 1 + "/" + mPicMessages.size());
		mAuthorName.setText(mPicMessages.get(mCurrentItem).getUser()
				.getUserName());
		String timeString = TimerChanger.changerTimeStyle(mPicMessages
				.get(mCurrentItem).getCreateTime());
		mTime.setText(timeString);
		mViewPager = (HackyViewPager) findViewById(R.id.vp_browser);
		samplePagerAdapter = new SamplePagerAdapter();

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mViewPager.setAdapter(samplePagerAdapter);
		// This is called after setAdapter so the pager has pages to select. The listener is
		// attached afterwards and gets no call for this first page, which is why the header is
		// filled by hand above.
		mViewPager.setCurrentItem(mCurrentItem);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mBack.setText(position + 1 + "/" + mPicMessages.size());
				mAuthorName.setText(mPicMessages.get(position).getUser()
						.getUserName());
				String timeString = TimerChanger
						.changerTimeStyle(mPicMessages.get(position)
								.getCreateTime());
				mTime.setText(timeString);
			}
		});

	}

	/**
	 * Builds one inflated page per message and uses that same View as the page key. This matches
	 * isViewFromObject's identity check and the removeView in destroyItem.
	 */
	private class SamplePagerAdapter extends PagerAdapter {

		// Forces pages to be recreated whenever the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mInflater.inflate(R.layout.taskflow_piciture_scan_item,
					null);
			TaskMessage picMessage = mPicMessages.get(position);
			final PhotoView photoView = (PhotoView) view
					.findViewById(R.id.iv_browser);
			// The photo stays hidden and the spinner visible until onLoadingComplete swaps them.
			photoView.setVisibility(View.GONE);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.pb_thumb_loading);
			progressBar.setVisibility(View.VISIBLE);
			String urlString;
			if (TextUtils.isEmpty(picMessage.getContent())
					|| "null".equals(picMessage.getContent())) {
				urlString = picMessage.getOriginalPic();
			} else {
				urlString = "file://" + picMessage.getContent();
			}
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View tappedView, float x, float y) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(
					urlString,
					photoView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							photoView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			// The view must be added to the container before it is returned, or the pager would
			// hold a key with nothing on screen.
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages rather than an exception.
			return mPicMessages == null ? 0 : mPicMessages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	public ArrayList<TaskMessage> getmPicMessages() {
		return mPicMessages;
	}

	/**
	 * The adapter reads this field on every getCount and instantiateItem call, so a replaced list
	 * takes effect when pages are next built.
	 */
	public void setmPicMessages(ArrayList<TaskMessage> mPicMessages) {
		this.mPicMessages = mPicMessages;
	}

}
