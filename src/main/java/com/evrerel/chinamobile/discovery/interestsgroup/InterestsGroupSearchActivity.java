/*
 * Shows a search screen for interest groups. Typed text is kept in mSearchKey, and the search
 * button, the keyboard search action or the retry link each start searchGroup for a first page of
 * 20. searchGroup switches the screen to its loading state and sends a paged GET through
 * InterestTask. In the callback it appends the results to currentSearchResultList, which the
 * adapter shares by reference, then shows either the list or the no-result layout. Scrolling to
 * the end loads the next page only while the key still matches the one last searched, and a
 * sequence counter lets only the newest request change the screen.
 */
package com.evrerel.chinamobile.discovery.interestsgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestParser;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestRequestType;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestTask;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.RCSCountDownTimer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣组搜索
 * 
 */
public class InterestsGroupSearchActivity extends Activity {
	public static final String TAG = "InterestsGroupSearchActivity";
	private static final MyLogger logger = MyLogger.getLogger(TAG);
	private XListView mSearchListView;
	private FrameLayout mSearchListLayout;
	private RelativeLayout mSearchFailedLayout;
	private RelativeLayout loadingLayout;
	private ProgressBar progressBar;
	private Animation animation;
	private ImageView mgroup_shadow;
	/**
	 * Accumulates every page of the current search; the adapter holds this same list object, so
	 * clearing it here also empties what the adapter shows.
	 */
	private List<InterestsGroupBean> currentSearchResultList = new ArrayList<InterestsGroupBean>();
	private LinearLayout noSearchResult;
	/**
	 * Key sent by the most recent searchGroup call; onLoadMore compares it with mSearchKey, so an
	 * edited but not yet submitted key never pages the old results.
	 */
	private String preKey = "";
	private ImageView mgroup_list_index_clear;
	private EditText mgroup_list_index_search_input;
	/**
	 * Mirrors the input text after each edit; searches trim it only to test for emptiness, and the
	 * untrimmed text is what gets sent.
	 */
	private String mSearchKey = "";
	private RCSCountDownTimer rcsCountDownTimer = null;
	private Handler handler = new Handler();
	private InterestsGroupSearchAdapter mSearchAdapter;
	/**
	 * Incremented by every searchGroup call; each callback compares the value it captured with
	 * this field, so replies to superseded requests are dropped.
	 */
	private int mSearchSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interests_group_search);
		initView();
		buildSearchListener();
	}

	/**
	 * 读取兴趣组搜索相关UI
	 */
	private void initView() {
		mSearchListLayout = (FrameLayout) findViewById(R.id.lg_search_list_layout);
		mSearchListView = (XListView) findViewById(R.id.lg_search_list);
		noSearchResult = (LinearLayout) findViewById(R.id.lg_no_result_layout);
		mgroup_shadow = (ImageView) findViewById(R.id.search_shadow);
		mgroup_list_index_clear = (ImageView) findViewById(R.id.lg_list_index_clear);
		mgroup_list_index_search_input = (EditText) findViewById(R.id.lg_list_index_search_input);
		loadingLayout = (RelativeLayout) findViewById(R.id.index_loading_layout);
		progressBar = (ProgressBar) findViewById(R.id.index_loading_pb);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading_ani);
		// The loading animation starts once here and keeps running whether loadingLayout is hidden
		// or shown.
		progressBar.startAnimation(animation);
		mSearchFailedLayout = (RelativeLayout) findViewById(R.id.rl_org_loading_failed);
		mSearchFailedLayout.setVisibility(View.GONE);
		// The screen starts in the shadow state, with the results, loading and failure views
		// hidden.
		showShadow();
		// 设置搜索框清除按钮不可见
		mgroup_list_index_clear.setVisibility(View.GONE);

		mSearchAdapter = new InterestsGroupSearchAdapter(this);
		// Retry link on the failure layout; it clears earlier results and repeats a first-page
		// search for the current key.
		findViewById(R.id.tv_org_loading_failed).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mSearchKey.trim())) {
					currentSearchResultList.clear();
					searchGroup(0, 20);
				}
			}
		});
		// 清除按钮
		mgroup_list_index_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Setting empty text also fires afterTextChanged, so mSearchKey becomes empty as
				// well.
				mgroup_list_index_search_input.setText("");
				showShadow();
			}
		});

		TextView noSearchResultTxt = (TextView) findViewById(R.id.lg_no_result_add);
		Spannable sText = new SpannableString(noSearchResultTxt.getText());
		// Colours characters 13 to 15 of the layout's text blue; the indices are fixed, so the
		// text must be at least 16 characters long.
		sText.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 16, 0);
		noSearchResultTxt.setText(sText);
		noSearchResultTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InterestsGroupSearchActivity.this, InterestsGroupNewActivity.class);
				startActivity(intent);
			}
		});

		// Any touch on the shadow overlay closes the screen and consumes the event.
		mgroup_shadow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});

		mgroup_list_index_search_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mSearchKey = s.toString();
			}
		});

		// The clear button is visible only while the input has focus; onPause clears focus and so
		// hides it.
		mgroup_list_index_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mgroup_list_index_clear.setVisibility(View.VISIBLE);
				} else {
					mgroup_list_index_clear.setVisibility(View.GONE);
				}
			}
		});

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {

			}
		});
		mgroup_list_index_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(mSearchKey.trim())) {
						currentSearchResultList.clear();
						searchGroup(0, 20);
					}

				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search starts.
				return false;
			}
		});
		mgroup_list_index_search_input.requestFocus();
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(mSearchKey.trim())) {
					currentSearchResultList.clear();
					searchGroup(0, 20);
				}
			}
		});
	}

	/**
	 * Turns off pull-to-refresh and turns on load-more; each load-more asks for 20 more from the
	 * current result count, so after 20 results it requests start=20&count=20.
	 */
	private void buildSearchListener() {
		mSearchListView.setPullRefreshEnable(false);
		mSearchListView.setPullLoadEnable(true);
		mSearchListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				if (preKey.equals(mSearchKey)) {
					searchGroup(currentSearchResultList.size(), 20);
				} else {
					// The key changed since the last search, so only the footer's loading state is
					// ended and no request is sent.
					mSearchListView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * 搜索群组
	 */
	private void searchGroup(int offset, int max) {
		// Every call, first page or later, switches to the loading view, which hides any list
		// already shown until the reply arrives.
		showLoading();
		// Recorded before the request so that onLoadMore can tell whether later pages still belong
		// to this key.
		preKey = mSearchKey;
		// Captured per request: if the user searches twice quickly, seq values 1 and 2 are issued,
		// and the reply for 1 returns early because mSearchSeq is already 2.
		final int seq = ++mSearchSeq;
		InterestTask task = new InterestTask(InterestRequestType.search, this, new InterestParser() {
			@Override
			public void onFinish(Object obj) {
				if (seq != mSearchSeq) {
					return;
				}
				mSearchListView.stopLoadMore();
				// A non-list result, such as the null sent for an empty data array, adds nothing,
				// and the current list is still shown.
				if (obj instanceof ArrayList) {
					currentSearchResultList.addAll((ArrayList<InterestsGroupBean>) obj);
				}
				mSearchAdapter.bindSearchData(currentSearchResultList);
				// The first page installs the adapter; later pages only notify it, because it
				// already holds the same list object.
				if (offset == 0) {
					mSearchListView.setAdapter(mSearchAdapter);
				} else {
					mSearchAdapter.notifyDataSetChanged();
				}
				// Passing false lets showSearchList choose between the list and the no-result
				// layout from the adapter count.
				showSearchList(false);
			}

			@Override
			public void onFailed(Object obj) {
				if (seq != mSearchSeq) {
					return;
				}
				mSearchListView.stopLoadMore();
				// Only the failure layout is left visible; earlier results stay in
				// currentSearchResultList but remain hidden.
				loadingLayout.setVisibility(View.GONE);
				mSearchFailedLayout.setVisibility(View.VISIBLE);
			}
		});
		// Builds the list URL on port 9090 with the percent-encoded key, start offset and page
		// size; offset 20 and max 20 give start=20&count=20.
		task.execute("http://" + XmppConfig.getInstance().getXmppAddress() + ":9090/plugins/interestgroup/list?key="
				+ Uri.encode(mSearchKey) + "&start=" + offset + "&count=" + max);
	}

	/**
	 * Shadow state: only the dimmed overlay is visible.
	 */
	private void showShadow() {
		mgroup_shadow.setVisibility(View.VISIBLE);
		mSearchListView.setVisibility(View.GONE);
		noSearchResult.setVisibility(View.GONE);
		mSearchListLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		mSearchFailedLayout.setVisibility(View.GONE);
	}

	/**
	 * Loading state: only the progress layout is visible.
	 */
	private void showLoading() {
		mgroup_shadow.setVisibility(View.GONE);
		mSearchListView.setVisibility(View.GONE);
		noSearchResult.setVisibility(View.GONE);
		mSearchListLayout.setVisibility(View.GONE);
		mSearchFailedLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Result state: hides the shadow, failure and loading views; with isfource true the list is
	 * shown whatever its count.
	 */
	private void showSearchList(boolean isfource) {
		mgroup_shadow.setVisibility(View.GONE);
		mSearchFailedLayout.setVisibility(View.GONE);
		if (isfource) {

			mSearchListView.setVisibility(View.VISIBLE);
			noSearchResult.setVisibility(View.GONE);
		} else {
			// A missing adapter, or a count of two or fewer as read from the list view, is shown
			// as no result.
			if (mSearchListView.getAdapter() == null || mSearchListView.getAdapter().getCount() <= 2) {

				mSearchListView.setVisibility(View.GONE);
				noSearchResult.setVisibility(View.VISIBLE);
			} else {
				mSearchListView.setVisibility(View.VISIBLE);
				noSearchResult.setVisibility(View.GONE);
			}

		}
		mSearchListLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * 搜索结果适配
	 * 
	 * 
	 */
	private class InterestsGroupSearchAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Set only by bindSearchData, which keeps the given reference rather than copying it, so
		 * changes to the activity's list show up after notifyDataSetChanged.
		 */
		private List<InterestsGroupBean> mSearchList;

		public InterestsGroupSearchAdapter(Context mContext) {
			this.mContext = mContext;
		}

		public void bindSearchData(List<InterestsGroupBean> SearchList) {
			this.mSearchList = SearchList;
		}

		@Override
		public int getCount() {
			// mSearchList stays null until bindSearchData runs, so the adapter must be bound
			// before the list view asks for its count.
			return mSearchList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchList.get(position);
		}

		/**
		 * Empties the bound list, which is the activity's own result list.
		 */
		public void clear() {
			if (mSearchList != null)
				mSearchList.clear();
		}

		/**
		 * Treats a list that was never bound as empty, unlike getCount, which needs a bound list.
		 */
		public boolean isEmpty() {
			if (mSearchList != null && mSearchList.size() > 0) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Inflates a row only when no recycled view is offered and stores its child views in a
			// ViewHolder on the row tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interests_group, null);
				viewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.riv_avatar);
				viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.mDetail = (TextView) convertView.findViewById(R.id.tv_detail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			InterestsGroupBean info = (InterestsGroupBean) getItem(position);
			// The avatar is requested only for a non-empty URL; otherwise the avatar view is left
			// as it is.
			if (info != null && !TextUtils.isEmpty(info.getUrl())) {
				ImageLoader.getInstance().displayImage(info.getUrl(), viewHolder.mAvatar);
			}
			viewHolder.mName.setText(info.getName());
			viewHolder.mDetail.setText(info.getDesc());
			return convertView;
		}

	}

	/**
	 * Child views of one result row, kept on the row's tag.
	 */
	public static class ViewHolder {
		ImageView mAvatar;
		TextView mName;
		TextView mDetail;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to UEProbAgent; onPause reports the matching pause.
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping focus here also hides the clear button through the focus listener.
		if (mgroup_list_index_search_input.hasFocus()) {
			mgroup_list_index_search_input.clearFocus();
		}
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Public and taking a View, so it can serve as a click handler; it closes the screen.
	 */
	public void onSearchBack(View v) {
		finish();
	}
}
