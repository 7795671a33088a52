/*
 * Shows the received packets (page 0) and the sent packets (page 1) in a ViewPager, with two tab
 * labels and a cursor view under them. onCreate fills the fragment list and fragment manager
 * before building the views, because initPager adds to that list. Tapping a label switches the
 * page. Selecting a page, by tap or by swipe, slides the cursor half a screen and swaps the label
 * colors. isCursorLeft stops each slide from replaying when the cursor is already on that side.
 */
package com.evrerel.chinamobile.redpacket.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.discovery.workmoments.fragment.BaseFragment;
import com.evrerel.chinamobile.redpacket.fragment.ReceiveFragment;
import com.evrerel.chinamobile.redpacket.fragment.SendFragment;

import java.util.ArrayList;

public class MyRedpacketActivity extends FragmentActivity {

	private TextView mLeft;
	private TextView mRight;
	private ViewPager mPager;
	private View mCursor;
	/**
	 * Holds the fragments in tab order: index 0 is the receive fragment under mLeft, and index 1
	 * is the send fragment under mRight.
	 */
	private ArrayList<BaseFragment> mFragments;
	private FragmentManager mFm;
	private SendFragment mSendFragment;
	private ReceiveFragment mReceiveFragment;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run first, because initPager adds to mFragments and hands mFm to the
		// adapter, and both would still be null otherwise.
		initData();
		initView();
	}
	
	private void initView(){
		setContentView(R.layout.activity_my_redpacket);
		mCursor = findViewById(R.id.view_cursor1);
		mPager = (ViewPager) findViewById(R.id.pager_detail);
		mLeft = (TextView)findViewById(R.id.tv_receive);
		mRight = (TextView)findViewById(R.id.tv_send);
		mLeft.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only switches when another page is showing, so tapping the current tab does
				// nothing.
				if (mPager.getCurrentItem()!=0){
					mPager.setCurrentItem(0);
				}
			}
		});
		mRight.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mPager.getCurrentItem()!=1){
					mPager.setCurrentItem(1);
				}
			}
		});
		initCursorSize();
		initPager();
	}
	
	private void initPager(){
		mSendFragment = SendFragment.newInstance();
		mReceiveFragment = ReceiveFragment.newInstance();
		mFragments.add(mReceiveFragment);
		mFragments.add(mSendFragment);
		mPager.setAdapter(new DetailAdapter(mFm,mFragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0){
					cursorMoveToLeft();
				}
				else if (position == 1){
					cursorMoveToRight();
				}
			}
			
		});
	}
	
	/**
	 * Makes the cursor a quarter of the screen wide and indents it an eighth, which centres it
	 * under the left label; for example, on a 1080-pixel screen it is 270 wide at margin 135, so
	 * its centre is at 270, the middle of the left half.
	 */
	private void initCursorSize() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCursor.getLayoutParams();
		params.width = RCSApp.screen_width / 4;
		params.leftMargin = RCSApp.screen_width / 8;
		mCursor.setLayoutParams(params);
	}
	
	private void initData(){
		mFragments = new ArrayList<BaseFragment>();
		mFm = getSupportFragmentManager();
	}
	Animation toLeftAnimation;
	Animation toRightAimation;
	boolean isCursorLeft = true;
	
	/**
	 * The animation is built once and reused; setFillAfter keeps the cursor half a screen to the
	 * right after the 250 ms slide, though its layout position never changes.
	 */
	private void cursorMoveToRight() {
		if (toRightAimation == null){
			toRightAimation = new TranslateAnimation(0,RCSApp.screen_width / 2,0, 0);  
			toRightAimation.setDuration(250);
			toRightAimation.setFillAfter(true);
		}
		// Skips the slide and the color swap when the cursor is already on the right.
		if (isCursorLeft){
			mCursor.startAnimation(toRightAimation);
			isCursorLeft = false;
			mLeft.setTextColor(getResources().getColor(R.color.public_c_text_detail_list));
			mRight.setTextColor(getResources().getColor(R.color.cor25));
		}
	}

	private void cursorMoveToLeft() {
		if (toLeftAnimation == null){
			// Runs from the half-screen offset back to 0, which undoes the filled-after offset of
			// the right slide, because the cursor's layout position is still the left one.
			toLeftAnimation=new TranslateAnimation(RCSApp.screen_width / 2, 0,0, 0);  
			toLeftAnimation.setDuration(250);
			toLeftAnimation.setFillAfter(true);
		}

		if (!isCursorLeft){
			mCursor.startAnimation(toLeftAnimation);
			isCursorLeft = true;
			mLeft.setTextColor(getResources().getColor(R.color.cor25));
			mRight.setTextColor(getResources().getColor(R.color.public_c_text_detail_list));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Serves fragments by index from the list built in initPager, so getItem hands back those same
	 * instances rather than making new ones.
	 */
	public class DetailAdapter extends FragmentPagerAdapter{

		private ArrayList<BaseFragment> fragments;
		
		public DetailAdapter(FragmentManager fm, ArrayList<BaseFragment> list) {
			super(fm);
			fragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public void onBack(View view){
		finish();
	}
	

}
