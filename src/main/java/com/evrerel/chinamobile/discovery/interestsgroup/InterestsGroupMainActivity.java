/*
 * Shows the interest-group home screen. On creation it fetches the full group list from the XMPP
 * host's port 9090 plugin and binds it to the main list. A search box sends paged keyword queries
 * to the same endpoint, and the results build up in a second list that loads more at the bottom.
 * That result list is a single ArrayList shared by reference with its adapter, so it is cleared
 * and appended in place. A set of show/hide methods switches among the loading, no-result, failure
 * and result views; back, delete and search-key handling either collapse the search or run it
 * again, and tapping a group opens the detail screen.
 */
package com.evrerel.chinamobile.discovery.interestsgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestParser;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestRequestType;
import com.evrerel.chinamobile.discovery.interestsgroup.task.InterestTask;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.photoview.RoundImageView;

import java.util.ArrayList;

//兴趣帮首页
public class InterestsGroupMainActivity extends Activity implements View.OnClickListener {

	private ImageView ivSearchGroup, ivNewGroup, ivLoadingFailed;
	private EditText tvSearch;
	private RelativeLayout rlRecommend, rlLoading,rlLoadingFailed,rlNoResult,search_pad;
	private TextView tvGroupRecommend, tvLoadingFailed;
	private ListView lvInterestsGroup;
	private XListView xlvSearchResult;
	private View vOverlay;
	private InterestsGroupAdapter mAdapter;
	/**
	 * Loaded once in initData and reused for the progress bar on every list fetch.
	 */
	private Animation animation = null;
	private Button btnCreateGroup,btnLoadingFailed;
	private ProgressBar pbLoading;
	private Context mContext;

	/**
	 * Page size for search requests; a page shorter than this is taken as the last one and turns
	 * off load more.
	 */
	private final static int SEARCH_NUM = 20;
	private InterestsGroupAdapter mSearchAdapter;
	/**
	 * Same list object the search adapter holds, so it must be cleared and filled in place;
	 * replacing it would leave the adapter showing the old list.
	 */
	private ArrayList<InterestsGroupBean> currentSearchResultList = null;
	/**
	 * Raw search box text captured on the IME search action; it may keep surrounding spaces, since
	 * only the blank checks trim it.
	 */
	private String mSearchKey = "";
	/**
	 * Key of the last search actually sent; load more pages with this key. It stays null until the
	 * first search made while the network is available.
	 */
	private String preKey;
	/**
	 * Replaced wholesale when the list fetch succeeds; the main list click handler reads this
	 * field at click time, so it matches the adapter built from the same list.
	 */
	private ArrayList<InterestsGroupBean> groupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_interests_group);
		// initData must run before initView, because initView hands currentSearchResultList to the
		// search adapter; both must precede the fetch, which uses the loading views and the
		// animation.
		initData();
		initView();

		pullDataFromServer(true);
	}

	private void initData() {
		groupList = new ArrayList<InterestsGroupBean>();
		if(animation == null) {
			animation = AnimationUtils
				.loadAnimation(this, R.anim.loading_ani);
		}

		currentSearchResultList = new ArrayList<InterestsGroupBean>();
	}

	private void pullDataFromServer(boolean isPull) {
		rlLoading.setVisibility(View.VISIBLE);
		pbLoading.startAnimation(animation);

		InterestTask task = new InterestTask(InterestRequestType.list, this, new InterestParser() {
			@Override
			public void onFinish(Object obj) {
				rlLoading.setVisibility(View.GONE);
				pbLoading.clearAnimation();
				// A null result counts as a failure; a non-null result that is not a list is
				// ignored and leaves the previous list in place.
				if (obj == null) {
					Toast.makeText(InterestsGroupMainActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
				} else if (obj instanceof ArrayList) {
					groupList = (ArrayList<InterestsGroupBean>)obj;
					mAdapter = new InterestsGroupAdapter(InterestsGroupMainActivity.this, groupList);
					lvInterestsGroup.setAdapter(mAdapter);
				}
			}

			@Override
			public void onFailed(Object obj) {
				rlLoading.setVisibility(View.GONE);
				pbLoading.clearAnimation();
				Toast.makeText(InterestsGroupMainActivity.this, "获取列表失败", Toast.LENGTH_SHORT).show();
			}
		});

		if(NetworkUtil.isNetworkAvailable(this)) {
			String url = "http://" + XmppConfig.getInstance().getXmppAddress()+":9090/plugins/interestgroup/list";
			task.execute(url);
		} else {
			rlLoading.setVisibility(View.GONE);
			pbLoading.clearAnimation();
			Toast.makeText(this, R.string.network_ill, Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Requests one page for key starting at offset start; the callbacks append to
	 * currentSearchResultList and toggle load more. Example: the first search sends
	 * start=0&count=20, and if 20 items come back the next call sends start=20.
	 */
	private void searchDataFromServer(final String key, int start, int count) {
        InterestTask searchTask = new InterestTask(InterestRequestType.search, this, new InterestParser() {
            @Override
            public void onFinish(Object obj) {
                // A null result is treated as no match: the search panel and keyboard are hidden
                // before the no-result view is shown.
                if (obj == null) {
                    search_pad.setVisibility(View.GONE);
                    hideInputMethod(tvSearch);
                    showSearchNoResult();
                } else if (obj instanceof ArrayList) {
                    search_pad.setVisibility(View.VISIBLE);
                    ArrayList<InterestsGroupBean> mTemp = (ArrayList<InterestsGroupBean>) obj;
                    // Ends the footer's loading state before the page is handled, whether or not
                    // the page holds items.
                    xlvSearchResult.stopLoadMore();
                    if (mTemp == null || mTemp.size() <= 0) {
                        // An empty page on the first request means nothing matched; an empty page
                        // after earlier pages means the end was reached, so the results stay and
                        // load more is turned off.
                        if (currentSearchResultList.isEmpty()) {
                            showSearchNoResult();
                        } else {
                            xlvSearchResult.setPullLoadEnable(false);
                        }
                    } else {
                        currentSearchResultList.addAll(mTemp);
                        // For example, 7 items with SEARCH_NUM 20 marks the last page; exactly 20
                        // leaves load more on, which can cost one extra request that returns an
                        // empty page.
                        if(mTemp.size() < SEARCH_NUM) {
                            xlvSearchResult.setPullLoadEnable(false);
                        } else {
                            xlvSearchResult.setPullLoadEnable(true);
                        }

                        mSearchAdapter.notifyDataSetChanged();
                        showSearchLayout(false);
                    }
                }
            }

            @Override
            public void onFailed(Object obj) {
                search_pad.setVisibility(View.GONE);
                hideInputMethod(tvSearch);
                showSearchFailed();
            }
        });
        final String url = "http://" + XmppConfig.getInstance().getXmppAddress() + ":9090/plugins/interestgroup/list";
        // The key is URL-encoded so spaces and non-ASCII text survive in the query string; start
        // and count are plain integers.
        String parammeter = url + "?key=" + Uri.encode(key) + "&start=" + start + "&count=" + count;
        searchTask.execute(parammeter);
    }

	private void initView() {
		
		tvSearch = (EditText) findViewById(R.id.tv_search);
		ivSearchGroup = (ImageView) findViewById(R.id.iv_searchgroup);
		ivNewGroup = (ImageView) findViewById(R.id.iv_addgroup);
		rlRecommend = (RelativeLayout) findViewById(R.id.rl_recommend);
		tvGroupRecommend = (TextView) findViewById(R.id.tv_recommend);
		lvInterestsGroup = (ListView) findViewById(R.id.lv_interestsgroup);
		search_pad = (RelativeLayout) findViewById(R.id.rl_search);
		vOverlay = findViewById(R.id.over_lay);
		rlNoResult = (RelativeLayout) findViewById(R.id.rl_searchnoresult);
		btnCreateGroup = (Button) findViewById(R.id.btn_creategroup);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loadingresult);
		pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
		xlvSearchResult = (XListView) findViewById(R.id.xlv_searchresult);
		// The adapter keeps a reference to currentSearchResultList, so later clear and addAll
		// calls appear after notifyDataSetChanged without rebinding.
		mSearchAdapter = new InterestsGroupAdapter(this, currentSearchResultList);
		xlvSearchResult.setAdapter(mSearchAdapter);
		rlLoadingFailed = (RelativeLayout) findViewById(R.id.rl_loadingfailed);
		btnLoadingFailed = (Button) findViewById(R.id.btn_loadingfailed);
		tvLoadingFailed = (TextView) findViewById(R.id.tv_loadingfailed);
		ivLoadingFailed = (ImageView) findViewById(R.id.iv_loadingfailed);

        // The overlay appears only while the box is focused and blank; typing does not re-run this
        // listener, only focus changes do.
        tvSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String key = tvSearch.getText().toString().trim();
                if (hasFocus && TextUtils.isEmpty(key)) {
                    vOverlay.setVisibility(View.VISIBLE);
                } else {
                    vOverlay.setVisibility(View.GONE);
                }
            }
        });


		tvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					mSearchKey = tvSearch.getText().toString();
					if(!TextUtils.isEmpty(mSearchKey.trim())) {

						// Old results are cleared so pages from the previous key are not mixed in,
						// and so the callback's empty-first-page check sees an empty list.
						if (currentSearchResultList !=null) {
                            currentSearchResultList.clear();
						}

						InputMethodManager imm =
							(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(tvSearch.getWindowToken(), 0);

						searchInterestsGroup(0, SEARCH_NUM);
					}
				}
				// Returning false leaves the event to the default editor handling.
				return false;
			}

		});

		lvInterestsGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes groupList directly because this list has no header.
				if (groupList.get(position) != null) {
                    Intent intent = new Intent(InterestsGroupMainActivity.this,InterestsGroupDetailActivity.class);
                    intent.putExtra("group",(Parcelable) groupList.get(position));
                    intent.putExtra("src",getSrc(groupList.get(position)));
                    startActivity(intent);
				}
			}
		});

        xlvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                Intent intent = new Intent(InterestsGroupMainActivity.this,InterestsGroupDetailActivity.class);
                intent.putExtra("group",(Parcelable) currentSearchResultList.get(position - 1));
                intent.putExtra("src",getSrc(currentSearchResultList.get(position - 1)));
                startActivity(intent);
            }
        });

		
		ivNewGroup.setOnClickListener(this);
		ivSearchGroup.setOnClickListener(this);

		btnCreateGroup.setOnClickListener(this);
        btnLoadingFailed.setOnClickListener(this);

        buildSearchListener();
        
	}

    /**
     * Collapses the search UI if any part of it is showing, clearing focus, text and keyboard;
     * only when no search view is visible does it close the screen.
     */
    public void doBack(View view) {
        if(isShowingSearchLayout() || vOverlay.getVisibility() == View.VISIBLE) {
            if (tvSearch.hasFocus()) {
                tvSearch.clearFocus();
            }

            tvSearch.setText("");
            hideSearchLayout();
            hideInputMethod(tvSearch);
        } else {
            finish();
        }
    }

    /**
     * Returns 0 when MsgUtil reports the group as quit and 1 otherwise; the value goes to the
     * detail screen as the src extra.
     */
    private int getSrc(InterestsGroupBean mbean)
    {
        boolean result = MsgUtil.isGroupQuit(mbean.getJid());
        return result == true ? 0 : 1;
    }


    private void buildSearchListener() {

        /* 设置下拉模式 */
        xlvSearchResult.setPullRefreshEnable(false);
        // Pull-to-refresh is off and only bottom load more is enabled, which is why onRefresh is
        // empty.
        xlvSearchResult.setPullLoadEnable(true);
        xlvSearchResult.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Both branches end up paging with the preKey value, even if mSearchKey changed
                // afterward. The offset is the number already loaded, so 40 loaded items give
                // start=40.
                if(preKey.equals(mSearchKey)) {
                    searchDataFromServer(mSearchKey, currentSearchResultList.size(), SEARCH_NUM);
                } else {
                    searchDataFromServer(preKey, currentSearchResultList.size(), SEARCH_NUM);
                }
            }
        });
    }

    /**
     * Without network it shows the failure view and sends nothing, leaving preKey unchanged;
     * otherwise it puts the search views into the loading state, records the key as preKey and
     * sends the request.
     */
    private void searchInterestsGroup(int start,int count){
        if(!NetworkUtil.isNetworkAvailable(mContext)) {
            showSearchFailed();
        }else {
            vOverlay.setVisibility(View.GONE);
            xlvSearchResult.setVisibility(View.GONE);
            rlNoResult.setVisibility(View.GONE);
            lvInterestsGroup.setVisibility(View.VISIBLE);
            showSearchLayout(true);
            preKey = mSearchKey;
            searchDataFromServer(mSearchKey,start,count);
        }
    }

	/**
	 * Filters the already loaded groupList locally by case-sensitive substring match on
	 * description or name, rebuilding the shared result list in place. An empty key matches every
	 * group because contains("") is true.
	 */
	private void search() {
		currentSearchResultList.clear();

		for (int i = 0; i < groupList.size(); i++) {
            InterestsGroupBean bean = groupList.get(i);
			if (bean.getDesc().contains(mSearchKey) || bean.getName().contains(mSearchKey)) {
				currentSearchResultList.add(groupList.get(i));
			}
		}
		if (currentSearchResultList.size() <= 0) {
			showSearchNoResult();
		} else {
			xlvSearchResult.stopLoadMore();
			mSearchAdapter.notifyDataSetChanged();
			showSearchResult();
		}
	}

	private void hideInputMethod(View v) {
		InputMethodManager imm =
			(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Each show method sets all the state views together so that only one of loading, no result,
	 * failure or results is visible; the main list is hidden only in the no-result state.
	 */
	public void showSearchNoResult() {
		rlNoResult.setVisibility(View.VISIBLE);
		rlLoading.setVisibility(View.GONE);
		xlvSearchResult.setVisibility(View.GONE);
		rlLoadingFailed.setVisibility(View.GONE);
		lvInterestsGroup.setVisibility(View.GONE);
	}

	public void showSearchResult() {
		rlNoResult.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
		xlvSearchResult.setVisibility(View.VISIBLE);
		rlLoadingFailed.setVisibility(View.GONE);
		lvInterestsGroup.setVisibility(View.VISIBLE);
    }

	public void showSearchFailed() {
		rlNoResult.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
		xlvSearchResult.setVisibility(View.GONE);
		rlLoadingFailed.setVisibility(View.VISIBLE);
        lvInterestsGroup.setVisibility(View.VISIBLE);
	}


	/**
	 * true shows the spinner while a first page loads; false shows the result list once a page has
	 * arrived.
	 */
	public void showSearchLayout(boolean isNoData) {
		if(isNoData) {
			rlLoading.setVisibility(View.VISIBLE);
			xlvSearchResult.setVisibility(View.GONE);
		}else{
			rlLoading.setVisibility(View.GONE);
			xlvSearchResult.setVisibility(View.VISIBLE);
		}
		rlLoadingFailed.setVisibility(View.GONE);
		rlNoResult.setVisibility(View.GONE);
        lvInterestsGroup.setVisibility(View.VISIBLE);
	}

    /**
     * Also hides the search panel and overlay, returning the screen to the plain main list.
     */
    public void hideSearchLayout() {
        vOverlay.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        xlvSearchResult.setVisibility(View.GONE);
        rlNoResult.setVisibility(View.GONE);
        lvInterestsGroup.setVisibility(View.VISIBLE);
        search_pad.setVisibility(View.GONE);
        rlLoadingFailed.setVisibility(View.GONE);

    }
    /**
     * Any single visible search view, the overlay included, counts as the search UI being open;
     * the back key handling and doBack rely on this.
     */
    public boolean isShowingSearchLayout() {
        return vOverlay.getVisibility() == View.VISIBLE
            || rlLoading.getVisibility() == View.VISIBLE
            || xlvSearchResult.getVisibility() == View.VISIBLE
            || rlNoResult.getVisibility() == View.VISIBLE
            || rlLoadingFailed.getVisibility() == View.VISIBLE
            || search_pad.getVisibility() == View.VISIBLE;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_addgroup:
			case R.id.btn_creategroup:
				Intent intent1 = new Intent(this,InterestsGroupNewActivity.class);
				startActivity(intent1);
				break;
			case R.id.iv_searchgroup:
			case R.id.tv_search:
				Intent intent2 = new Intent(this,InterestsGroupSearchActivity.class);
				startActivity(intent2);
				break;
          // Retry after a failed search reissues the first page with the current key; it does not
          // clear results first.
          case R.id.btn_loadingfailed:
                searchInterestsGroup(0, SEARCH_NUM);
                break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the search UI is open; otherwise it falls through to the
		// default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowingSearchLayout()) {
                tvSearch.setText("");
				tvSearch.clearFocus();
				hideSearchLayout();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Enter reruns the search with the last captured key from offset 0, clearing old
			// results first.
			if (!TextUtils.isEmpty(mSearchKey) && !TextUtils.isEmpty(mSearchKey.trim())) {
                currentSearchResultList.clear();

				searchInterestsGroup(0, SEARCH_NUM);
			}
		} else if(keyCode == KeyEvent.KEYCODE_DEL){
			// Delete on a blank or whitespace-only box collapses the search UI and consumes the
			// key; when text is present, the key goes to the default handling.
			if(tvSearch.getText() != null && (TextUtils.isEmpty(tvSearch.getText().toString())
				|| TextUtils.isEmpty(tvSearch.getText().toString().trim()))) {
				hideInputMethod(tvSearch);
                tvSearch.setText("");
				tvSearch.clearFocus();
				hideSearchLayout();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves both lists; it holds the given list by reference and getCount reads its live size.
	 */
	class InterestsGroupAdapter extends BaseAdapter {

		private ArrayList<InterestsGroupBean> mList;
		private Context mContext;

		public InterestsGroupAdapter(Context context, ArrayList<InterestsGroupBean> list) {
			mList = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interests_group, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.mName.setText(mList.get(position).getName());
			ImageLoaderHelper.showGroupImage(R.drawable.pic_morentouxiang1, holder.mAvatar, mList.get(position).getUrl());
			holder.mDetail.setText(mList.get(position).getDesc());

			// Both branches set visibility because a recycled row may still carry the badge state
			// of an earlier item.
			if (mList.get(position).getIsHot() == 1) {
				holder.hotView.setVisibility(View.VISIBLE);
			}else {
				holder.hotView.setVisibility(View.GONE);
			}

			// no divider below the last item
			if (position == mList.size() - 1) {
				holder.mView.setVisibility(View.GONE);
			} else {
				// Restores the divider on recycled rows that were last shown in the final
				// position.
				holder.mView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView mName;
			private RoundImageView mAvatar;
			private TextView mDetail;
			private View mView;
			private ImageView hotView;

			private ViewHolder(View convertView) {
				mName = (TextView)convertView.findViewById(R.id.tv_name);
				mAvatar = (RoundImageView)convertView.findViewById(R.id.riv_avatar);
				mDetail = (TextView)convertView.findViewById(R.id.tv_detail);
				mView = convertView.findViewById(R.id.line1);
				hotView = (ImageView) convertView.findViewById(R.id.iv_hot);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing focus fires the focus listener, which hides the overlay, so the screen does not
		// come back with a stale overlay.
		if (tvSearch.hasFocus()) {
			tvSearch.clearFocus();
		}
		// UEProbAgent gets matching pause and resume calls from this screen's lifecycle.
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tvSearch.hasFocus()) {
			tvSearch.clearFocus();
		}
		UEProbAgent.onResume(this);
	}
}
