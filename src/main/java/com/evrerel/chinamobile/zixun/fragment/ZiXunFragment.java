/*
 * Shows a pull-to-refresh news list for the category id passed in the fragment arguments, loading
 * pages from the server's "news/list" endpoint through ZixunTask. A reload splits the result so
 * that items flagged as top feed a swipeable banner in row 0 and the rest become ordinary rows,
 * while loading more appends to the row list. bannerList and zixunList are shared by the task
 * callback, the adapter and the click listeners, so every index into zixunList is shifted by one
 * when a banner row exists. Tapping an entry opens ZixunDetialActivity and stores a read flag
 * through the content provider, which the adapter queries to grey out titles already read.
 */
package com.evrerel.chinamobile.zixun.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.fragment.BaseFragment;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshBase;
import com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.PullToRefreshListView;
import com.evrerel.chinamobile.message.entity.ADInfo;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.CirclePageIndicator;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.photoview.HackyViewPager;
import com.evrerel.chinamobile.zixun.activity.ZixunDetialActivity;
import com.evrerel.chinamobile.zixun.data.ZiXunItem;
import com.evrerel.chinamobile.zixun.task.ZixunTask;
import com.evrerel.smackx.XMPPLoginConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ZiXunFragment extends BaseFragment{

	/**
	 * Row view types; they must be 0 and 1 because getViewTypeCount reports 2 and a BaseAdapter
	 * needs types in the range 0 to count minus one.
	 */
	public static final int BANNER = 0;
	public static final int ITEM = 1;

	/**
	 * Category id read from the arguments and sent with every request; -1 means no id was given.
	 */
	private int id;
	private PullToRefreshListView list;
	private RelativeLayout mLoadingFailed;
	private Button mFailed;
	ZiXunAdapter adapter;
	/**
	 * Checked before a pull starts a load; both task callbacks set it back to false.
	 */
	private boolean isRefreshing =false;
	private ArrayList<ADInfo> bannerList;
	private ArrayList<ZiXunItem> zixunList;
	private ZixunTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyLogger.getLogger().e("onCreateView");
		// The root view is inflated once and reused if the view hierarchy is created again.
		if (mRootView == null){
			mRootView = inflater.inflate(R.layout.zixun_new_fragment, null);
		}
		// When "id" is missing the bare layout is returned, so the lists stay null and no
		// listeners are attached.
		id = getArguments().getInt("id",-1);
		if (id == -1){
			return mRootView;
		}
		// The lists must exist before initView, because initView starts a load and the adapter
		// reads them.
		bannerList = new ArrayList<ADInfo>();
		zixunList = new ArrayList<ZiXunItem>();
		initView();
		return mRootView;
	}

	@Override
	protected void initView() {
		list = (PullToRefreshListView) mRootView.findViewById(R.id.listview);
		mLoadingFailed = (RelativeLayout) mRootView.findViewById(R.id.rl_loading_failed);
		mFailed = (Button) mRootView.findViewById(R.id.tv_org_loading_failed);
		adapter = new ZiXunAdapter();
        list.setAdapter(adapter);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing) {
					getData(true);
				}
			}

			@Override
			public void onPullUp() {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isRefreshing){
					getData(false);
				}
			}
		});
		list.setRefreshing(true);
		// BOTH allows a pull down, which reloads the first page, and a pull up, which loads the
		// next page.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions are shifted by the list header and, if present, the banner row
				int pos;
				if (bannerList != null && bannerList.size()>0){
					// Example: with a banner, a tap at list position 2 opens zixunList index 0 and one on
					// the banner row itself (position 1) opens nothing here; without one, position 1 does.
					pos = position - 2;
				}else{
					pos = position -1;
				}
				if (zixunList != null && pos >= 0 && zixunList.size()>0){
					onClickZiXunItem((zixunList.get(pos)).getNews_url(),(zixunList.get(pos)).getTitle(),
							(zixunList.get(pos)).getId(),(zixunList.get(pos)).getAbstr(),(zixunList.get(pos)).getIslock());
				}
			}
		});
		mFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(true);
			}
		});
		// Starts the first load as soon as the views are wired.
		getData(true);
	}

	/**
	 * A true ispull replaces both lists with a fresh first page, and false appends a page to
	 * zixunList.
	 */
	private void getData(final boolean ispull){
		mTask = new ZixunTask(new ZixunTask.ZinxunCallback() {
			@Override
			public void getZixun(ArrayList<ZiXunItem> mlist) {
				if (mLoadingFailed.getVisibility() == View.VISIBLE) {
					mLoadingFailed.setVisibility(View.GONE);
				}
				isRefreshing = false;
				// A null or empty result leaves the lists as they are, but the refresh indicator
				// is still stopped below.
				if (mlist != null && mlist.size() != 0){
					synchronized (zixunList) {
						// Example: a reload of 10 items, two of them with isTop 1, gives 2 banner
						// pages and 8 rows, so getCount returns 9.
						if (ispull){
							bannerList.clear();
							zixunList.clear();
							for (int i = 0; i < mlist.size(); i++) {
								if (mlist.get(i).getIsTop() == 1){
									ADInfo info = new ADInfo();
									info.setId(mlist.get(i).getId());
									info.setBannerTitle(mlist.get(i).getTitle());
									info.setPageUrl(mlist.get(i).getNews_url());
									info.setPicUrl(mlist.get(i).getPic_url());
									info.setIsLock(mlist.get(i).getIslock());
									bannerList.add(info);
								}else{

									zixunList.add(mlist.get(i));
								}
							}
						}else{
							// Appended pages go straight into zixunList, top flag or not.
							zixunList.addAll(mlist);
						}
					}
					adapter.notifyDataSetChanged();
					if (ispull) {
						// After a reload the list returns to its first row.
						list.setSelection(0);
					}
				}
				list.onRefreshComplete();
			}

			@Override
			public void getFailed() {
				isRefreshing = false;
				// The failure panel is shown only when nothing is on screen, so a failed refresh
				// leaves earlier content visible.
				if ((zixunList == null || zixunList.size() == 0 ) && (bannerList == null || bannerList.size() == 0)) {
					mLoadingFailed.setVisibility(View.VISIBLE);

				}
				list.onRefreshComplete();
			}
		});
		if (ispull) {
			// The three-argument form is used for a first-page request.
			mTask.setData(id, 10, 1);
		}else{
			// The id of the last loaded row is passed only when more than one row is loaded.
			if (zixunList != null && zixunList.size() >1 ) {
				mTask.setData(id, zixunList.get(zixunList.size() - 1).getId(), 10, 1);
			}
		}
		// The request URL is the configured server address with "news/list" appended.
		mTask.execute(XMPPLoginConfig.getInstance().getEasAddress() + "news/list");
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLogger.getLogger().e("onResume");
	}

	/**
	 * Returns true only when the provider has a row whose _id matches and whose _is_read is 1; the
	 * cursor is closed on both branches.
	 */
	private boolean checkIfRead(int id){
		ContentResolver contentResolver = getActivity().getContentResolver();
		String where = "_id='" + id + "'";
		Cursor qCursor = contentResolver.query(RcsContract.ZiXun.CONTENT_URI, null, where, null, null);
		boolean value = false;
		if ((qCursor != null) && qCursor.moveToNext()) {
			int result = qCursor.getInt(qCursor.getColumnIndex("_is_read"));
			qCursor.close();
            value = result == 1;
		}else if (qCursor != null){
			qCursor.close();
		}
		return value;
	}

	/**
	 * Shared by list rows and banner pages: it starts the detail screen, records the item as read,
	 * and then redraws the list so its title turns grey.
	 */
	private void onClickZiXunItem(String url,String title,int id,String content,int isLock){
        Intent intent = new Intent(getActivity(), ZixunDetialActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        intent.putExtra("isLock",isLock);
        startActivity(intent);
        insertReadStatu(id);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the read flag for the id; any exception is logged and not rethrown, so a failed
     * insert only leaves the title in its normal colour.
     */
    private void insertReadStatu(int id) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        try {
            ContentValues nmvalues = new ContentValues();
            nmvalues.put("_id", id);
            nmvalues.put("_is_read", 1);
            contentResolver.insert(RcsContract.ZiXun.CONTENT_URI, nmvalues);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

	private class ZiXunAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count is zixunList's size plus one when banners exist. Example: 8 items and 2
			// banners give 9 rows, and banners with no items give 1.
			return zixunList==null?(bannerList!=null && bannerList.size()!=0?1:0):bannerList==null || bannerList.size() ==0?zixunList.size():zixunList.size()+1;
		}

		@Override
		public Object getItem(int i) {
			// When banners exist, position 0 returns the whole bannerList and later positions map
			// to zixunList at position minus one.
			return bannerList==null || bannerList.size() ==0?zixunList.get(i): i == 0 ? bannerList : zixunList.get(i - 1);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Only row 0 is a banner row, and only while bannerList is non-empty.
			return position==0&&bannerList!=null&&bannerList.size()>0?ZiXunFragment.BANNER:ZiXunFragment.ITEM;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup viewGroup) {
			int type = getItemViewType(i);
			ViewHolder holder;
			// Views are filled only while the fragment is attached to an activity.
			if (getActivity() != null) {
				if (convertView == null) {
					switch (type) {
						case BANNER:
							convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zixun_new_item1, null);
							break;
						case ITEM:
							convertView = LayoutInflater.from(getActivity()).inflate(R.layout.zixun_new_item, null);
							break;
					}
					// The holder keeps only the views for its type; recycled views come back with
					// the same type because getItemViewType keeps them apart.
					holder = new ViewHolder(convertView, type);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				switch (type) {
					case BANNER:
						if (i == 0) {
							// A new pager adapter is set each time row 0 is bound, so the banner
							// picks up the current bannerList.
							holder.viewPager.setAdapter(new PagerAdapter() {
								@Override
								public Object instantiateItem(ViewGroup container, final int position) {
									View view = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_item, null);
									ImageView image = (ImageView) view.findViewById(R.id.rl_welcome);
									TextView title = (TextView) view.findViewById(R.id.tv_title);
									DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(R.drawable.zixun_banner_pic_failed)
											.showImageOnLoading(R.drawable.zixun_banner_pic_failed)
											.showImageOnFail(R.drawable.zixun_banner_pic_failed)
											.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
											.considerExifParams(true)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.resetViewBeforeLoading(true)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.build();
									// Pages read bannerList by their pager position, so its order
									// fixes the order of the pages.
									ImageLoader.getInstance().displayImage(bannerList.get(position).getPicUrl(), image, avatarDefaultOptions);
									title.setText(bannerList.get(position).getBannerTitle());
									image.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// A banner tap goes through the same detail and
											// read-flag path as a list row, passing the banner's
											// share content as the content extra.
											onClickZiXunItem(bannerList.get(position).getPageUrl(),bannerList.get(position).getBannerTitle(),bannerList.get(position).getId(),bannerList.get(position).getShareContent(),bannerList.get(position).getIsLock());
										}
									});
									container.addView(view);
									return view;
								}

								@Override
								public void destroyItem(ViewGroup container, int position, Object object) {
									container.removeView((View) object);
								}

								@Override
								public int getItemPosition(Object object) {
									// POSITION_NONE makes the pager rebuild every page whenever
									// its data set changes.
									return PagerAdapter.POSITION_NONE;
								}

								@Override
								public int getCount() {
									return bannerList==null?0:bannerList.size();
								}

								@Override
								public boolean isViewFromObject(View view, Object object) {
									return view == object;
								}
							});
							holder.indicator.setViewPager(holder.viewPager);
						}
						break;
					case ITEM:
						if (zixunList==null || zixunList.size()<=0) break;
						ZiXunItem item;
						// With a banner in row 0, list row i shows zixunList at i minus one.
						if (bannerList==null || bannerList.size()<=0) item = zixunList.get(i);
						else item = zixunList.get(i-1);
						// Placeholder images for loading, failure and empty URLs; they are kept in
						// memory and on disk, and RGB_565 halves the bytes per pixel compared with
						// ARGB_8888.
						DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
								.showImageForEmptyUri(R.drawable.zixun_item_pic_failed)
								.showImageOnLoading(R.drawable.zixun_item_pic_failed)
								.showImageOnFail(R.drawable.zixun_item_pic_failed)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
								.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).build();
						// Only a null URL hides the logo; an empty URL still shows it, filled with
						// the empty-URL drawable.
						if (item.getPic_url() == null){
							holder.mLogo.setVisibility(View.GONE);
						}else{
							holder.mLogo.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(item.getPic_url(), holder.mLogo, avatarDefaultOptions);
						}
						holder.mTitle.setText(item.getTitle());
						// Read titles are drawn grey, and others get back the colours saved in the
						// holder, because a recycled row may still be grey.
						if (checkIfRead(item.getId()))holder.mTitle.setTextColor(0xff999999);
						else holder.mTitle.setTextColor(holder.mTitleColors);
						// The abstract is reset to "" so a recycled row does not keep an earlier
						// item's text.
						if (TextUtils.isEmpty(item.getAbstr())){
							holder.mAbstract1.setText("");
						}else{
							holder.mAbstract1.setText(item.getAbstr());
						}
						if (item.getComments() > 0){
							holder.mComment.setVisibility(View.VISIBLE);
							holder.mComment.setText(item.getComments()+"");
						}else{
							// INVISIBLE rather than GONE keeps the row layout the same whether or
							// not there are comments.
							holder.mComment.setVisibility(View.INVISIBLE);
						}
						break;
				}
			}
			return convertView;
		}

		class ViewHolder {
			public HackyViewPager viewPager;
			public CirclePageIndicator indicator;
			public TextView mTitle;
			/**
			 * The title's colours from the layout, saved before any row is greyed.
			 */
			public ColorStateList mTitleColors;
			public ImageView mLogo;
			public TextView mAbstract1;
			public TextView mComment;

			public ViewHolder(View view, int type) {
				switch (type) {
					case BANNER:
						// Banner rows use only viewPager and indicator, and the text and image
						// fields stay null.
						viewPager = (HackyViewPager) view.findViewById(R.id.fragment_cycle_viewpager_content);
						indicator = (CirclePageIndicator) view.findViewById(R.id.welcomeIndicator);
						indicator.setPageColor(0x66b3b3b3);//年轮圈中心颜色
						indicator.setFillColor(0xffffffff);
						indicator.setStrokeColor(0xff000000);
						indicator.setStrokeWidth(0);//年轮圈边粗细
						indicator.setRadius(10);//年轮圈大小
						break;
					case ITEM:
						// Item rows use only these fields, and viewPager and indicator stay null.
						mTitle = (TextView) view.findViewById(R.id.tv_title);
						mTitleColors = mTitle.getTextColors();
						mLogo = (ImageView) view.findViewById(R.id.iv_logo);
						mAbstract1 = (TextView) view.findViewById(R.id.tv_abstract1);
						mComment = (TextView) view.findViewById(R.id.tv_comment);
						break;
				}
			}
		}
	}
}
