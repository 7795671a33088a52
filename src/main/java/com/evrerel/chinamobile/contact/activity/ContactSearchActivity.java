/*
 * Runs a contact search screen where a typed keyword is sent to a server search in pages of 20,
 * and results come back asynchronously to a message observer that onCreate registers and onDestroy
 * detaches. Stored search history is read and updated through SearchHistoryRecordUtil. The history
 * list, or a shadow when there is no history, is shown while no search is on screen. The screen
 * switches between history/shadow, loading, failure and result states through showShadow,
 * showLoading, showSearchList(boolean) and the observer. currentSearchResultList collects the
 * pages: a new search clears it before requesting offset 0, each load-more uses its size as the
 * offset, and the observer appends every page it receives.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactContants;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.SearchHistoryRecordUtil;
import com.evrerel.chinamobile.contact.adapter.SearchHistoryAdapter;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.asyncTask.base.SearchContactModel;
import com.evrerel.chinamobile.contact.bean.SearchHistoryBean;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.RCSCountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchActivity extends Activity {
	public static final String TAG = "ContactSearchActivity";

	private static final MyLogger logger = MyLogger.getLogger(TAG);
	/**
	 * Holds every page returned for the current search. Its size is the offset for the next
	 * load-more request, and the result adapter is bound to this same list object.
	 */
	private List<ContactInfo> currentSearchResultList = new ArrayList<ContactInfo>();
	/**
	 * Key of the last request sent by searchContact. Load-more falls back to it when the text
	 * field has been edited since, so later pages continue the search already shown.
	 */
	private String preKey = "";
    /**
     * Mirrors the raw text of the input through afterTextChanged and is never trimmed here. Every
     * blank check elsewhere trims it first.
     */
    private String mSearchKey = "";
    private RCSCountDownTimer rcsCountDownTimer = null;
    private Handler handler = new Handler();
    private TextView tvClear;
    private ImageView mcontact_shadow,mcontact_list_index_clear;
    private RelativeLayout loadingLayout,mSearchFailedLayout;
    private ListView lvSearchHistory;
    private LinearLayout llSearch;
    private EditText mcontact_list_index_search_input;
    private Animation animation;
    private LinearLayout noSearchResult;
    private ProgressBar progressBar;
    /**
     * Replaced by a fresh list from getRecords each time showShadow or showSearchList() reloads
     * history. The adapter built in showSearchList() shares that list object.
     */
    private List<SearchHistoryBean> listSearch;
    private SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Delete callback for history rows, assigned in buildSearchListener.
     */
    private SearchHistoryAdapter.onClickEnvent listener;
    private Context mContext;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
        // The observer must be attached before any search can finish and detached in onDestroy.
        // initViews runs before buildSearchListener because the latter uses mSearchListView, which
        // initViews looks up.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
        mContext =this;
	    initViews();
	    buildSearchListener();
	}

    private FrameLayout mSearchListLayout;
    private XListView mSearchListView;
    private ContactsSearchAdapter mSearchAdapter;

   @Override
   protected void onResume() {
       super.onResume();
       // Paired with the UEProbAgent.onPause call in onPause.
       UEProbAgent.onResume(this);
   }

   @Override
   protected void onPause() {
       super.onPause();
       // Dropping focus here also hides the clear icon through the focus listener set in
       // initViews.
       if(mcontact_list_index_search_input.hasFocus())
       {
           mcontact_list_index_search_input.clearFocus();
       }
       UEProbAgent.onPause(this);
   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}

	public void  doNothing(View v){}

	/**
	 * Looks up the views, wires every listener, leaves the screen in the history/shadow state
	 * through showShadow, and finally focuses the input.
	 */
	private void initViews() {
		mSearchListLayout = (FrameLayout) findViewById(R.id.contacts_search_list_layout);
		mSearchListView = (XListView) findViewById(R.id.contacts_search_list);
		noSearchResult = (LinearLayout) findViewById(R.id.contact_no_result_layout);
        mcontact_shadow = (ImageView) findViewById(R.id.search_shadow);
        mcontact_list_index_clear= (ImageView) findViewById(R.id.contact_list_index_clear);
        mcontact_list_index_search_input= (EditText) findViewById(R.id.contact_list_index_search_input);
        loadingLayout =(RelativeLayout) findViewById(R.id.index_loading_layout);
        progressBar =(ProgressBar) findViewById(R.id.index_loading_pb);
        listSearch = new ArrayList<SearchHistoryBean>();
        llSearch =(LinearLayout) findViewById(R.id.ll_serach)  ;
        lvSearchHistory =(ListView) findViewById(R.id.ll_search_history)  ;
        tvClear =(TextView) findViewById(R.id.tv_clear);
        lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


                // Tapping a history row replays that keyword: it sets the text, restarts the
                // search at offset 0, then stores the record with a new time and a count one
                // higher, so a record at 3 searches is saved with 4.
                SearchHistoryBean bean =listSearch.get(position);
                if(bean!=null)
                {
                    mSearchKey=bean.getKeywords();
                    mcontact_list_index_search_input.setText(mSearchKey);
                    currentSearchResultList.clear();
                    searchContact(0, 20);
                    bean.setRecordTime(System.currentTimeMillis());
                    bean.setSearchTimes(bean.getSearchTimes() + 1);
                    SearchHistoryRecordUtil.getInstance(mContext).updateSearch(bean);
                }

            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Clears stored history first, then the in-memory list. showShadow then reloads the
            // records and shows the shadow when the reloaded list is empty.
            SearchHistoryRecordUtil.getInstance(mContext).clearHistory(0);
                listSearch.clear();
                searchHistoryAdapter.notifyDataSetChanged();
                showShadow();

            }
        });
        animation = AnimationUtils.loadAnimation(this, R.anim.loading_ani);
        // The loading animation is started here, cleared on the failure path and restarted in showLoading.
        progressBar.startAnimation(animation);
        mSearchFailedLayout =(RelativeLayout) findViewById(R.id.rl_org_loading_failed);
        // Stays hidden until the observer reports a failure with no results loaded.
        mSearchFailedLayout.setVisibility(View.GONE);

        showShadow();
        mcontact_list_index_clear.setVisibility(View.GONE);
		// Created without data; the observer binds the list and attaches this adapter to the list
		// view on its first callback with results.
		mSearchAdapter = new ContactsSearchAdapter(this);
		findViewById(R.id.tv_org_loading_failed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats the first page for the current text, and only when that text is
				// not blank.
				if (!TextUtils.isEmpty(mSearchKey.trim())) {
					currentSearchResultList.clear();
					searchContact(0, 20);
				}
			}

		});
		mcontact_list_index_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") also resets mSearchKey to "" through the text watcher, and
                // showShadow then brings back the history view.
                mcontact_list_index_search_input.setText("");
                showShadow();
            }
        });
        TextView noSearchResultTxt = (TextView) findViewById(R.id.contact_no_result_add);
        Spannable sText  = new SpannableString(noSearchResultTxt.getText());
        // Colours characters 17 to 20 (end exclusive) of the layout's no-result text blue. The
        // text resource must be at least 21 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        sText.setSpan(new ForegroundColorSpan(0xFF0000FF), 17, 21, 0);
        noSearchResultTxt.setText(sText);
        noSearchResultTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageActivity.showTeamGroup(ContactSearchActivity.this, null, null, true);
			}
		});
        // Touching the shadow closes the screen; returning true consumes the touch.
        mcontact_shadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        // Touches on the history container that reach this listener close the screen as well.
        llSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        mcontact_list_index_search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged does work; the other two callbacks are left empty.
				mSearchKey = s.toString();
			}
		});

		mcontact_list_index_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is visible only while the input has focus.
                if (hasFocus) {
                    mcontact_list_index_clear.setVisibility(View.VISIBLE);
                } else {
                    mcontact_list_index_clear.setVisibility(View.GONE);
                }
            }
        });

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// list positions are shifted by one for the header row
				ContactInfo Info = new ContactInfo();
				// Fields are copied one by one into a new ContactInfo that is sent as a
				// Parcelable, so only the fields listed here reach the detail screen. Every line
				// must use the same shifted index.
				Info.tele = ((ContactInfo) mSearchAdapter.getItem(position - 1)).tele;
				Info.position = ((ContactInfo) mSearchAdapter.getItem(position - 1)).position;
				Info.imag = ((ContactInfo) mSearchAdapter.getItem(position - 1)).imag;
				Info.actionType = ((ContactInfo) mSearchAdapter.getItem(position - 1)).actionType;
				Info.organizationName = ((ContactInfo) mSearchAdapter.getItem(position - 1)).fullOrgName;
				Info.fullOrgName = ((ContactInfo) mSearchAdapter.getItem(position - 1)).organizationName;
				Info.shortnum = ((ContactInfo) mSearchAdapter.getItem(position - 1)).shortnum;
				Info.imacct = ((ContactInfo) mSearchAdapter.getItem(position - 1)).imacct;
				Info.uid = ((ContactInfo) mSearchAdapter.getItem(position - 1)).uid;
				Info.organization_path = ((ContactInfo) mSearchAdapter.getItem(position - 1)).organization_path;
				Info.fixed_tele = ((ContactInfo) mSearchAdapter.getItem(position - 1)).fixed_tele;
				Info.position_name = ((ContactInfo) mSearchAdapter.getItem(position - 1)).position_name;
				Info.email = ((ContactInfo) mSearchAdapter.getItem(position - 1)).email;
				Info.sort_num = ((ContactInfo) mSearchAdapter.getItem(position - 1)).sort_num;
				Info.name = ((ContactInfo) mSearchAdapter.getItem(position - 1)).name;
				Info.pinyin = ((ContactInfo) mSearchAdapter.getItem(position - 1)).pinyin;
				Info.pinyin_head = ((ContactInfo) mSearchAdapter.getItem(position - 1)).pinyin_head;
				Info.visibility = ((ContactInfo) mSearchAdapter.getItem(position - 1)).visibility;

				if (Info != null) {
					Bundle bundle = new Bundle();
					// The detail screen receives request_type 1 and the copied contact under the
					// key "contactInfo".
					bundle.putInt("request_type", 1);
					bundle.putParcelable("contactInfo", Info);
					Intent intent = new Intent(ContactSearchActivity.this,
							ContactsDetailActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});

		mcontact_list_index_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only on an Enter key-down with a non-null event and a non-blank key, so
                // editor actions delivered with a null event do nothing here. The keyword is
                // recorded in history before the results are cleared and the search starts.
                // Returning false leaves the default handling in place.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && !TextUtils.isEmpty(mSearchKey.trim())) {
                    insertData(mSearchKey.toString().trim());
                    currentSearchResultList.clear();
					searchContact(0, 20);
                }
                return false;
            }
        });
		mcontact_list_index_search_input.requestFocus();

        // Does the same as the Enter key: it clears the results, records the trimmed keyword, then
        // requests the first page.
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mSearchKey.trim())) {
                    currentSearchResultList.clear();
                    insertData(mSearchKey.trim());
					searchContact(0, 20);
                }
            }
        });
	}

    /**
     * Adds a new history record or bumps an existing one. When getSearchTimes returns 0 the
     * keyword is added with count 1; otherwise it is updated with count plus one and the current
     * time, so a second search of a keyword saves it with 2. Empty strings are ignored.
     */
    private void insertData(String s) {
		if (!TextUtils.isEmpty(s))
        {
    		SearchHistoryBean bean =new SearchHistoryBean();
    		bean.setKeywords(s);
    		bean.setRecordTime(System.currentTimeMillis());
			int searchTimes = SearchHistoryRecordUtil.getInstance(mContext).getSearchTimes(bean);
			if (searchTimes == 0) {
				bean.setSearchTimes(1);
				SearchHistoryRecordUtil.getInstance(mContext).addItem(bean);
			} else {
				bean.setSearchTimes(searchTimes + 1);
				SearchHistoryRecordUtil.getInstance(mContext).updateSearch(bean);
			}
        }
    }


    /**
     * Reloads the history records and, when at least one exists, builds a new SearchHistoryAdapter
     * over that list. Any exception is logged and swallowed, and the list view keeps its previous
     * adapter.
     */
    private void showSearchList() {
    	try {
    		listSearch.clear();
            // The clear above empties the old list, which is the list an existing adapter still
            // holds, before the field is pointed at the reloaded records.
            listSearch= SearchHistoryRecordUtil.getInstance(mContext).getRecords(0, 0) ;
            if (listSearch!= null && listSearch.size() > 0) {

                searchHistoryAdapter = new SearchHistoryAdapter(mContext, listSearch, listener);
                lvSearchHistory.setAdapter(searchHistoryAdapter);
            }
        } catch (Exception e) {
            Log.e("DTAG", "getRecords erraor");
        }
    }

    /**
     * Unlike insertData, this always calls addItem and never looks up or increments the search
     * count.
     */
    private void queryData(String s ) {
        if (!TextUtils.isEmpty(s)) {
            SearchHistoryBean bean = new SearchHistoryBean();
            bean.setKeywords(s);
            bean.setRecordTime(System.currentTimeMillis());
            SearchHistoryRecordUtil.getInstance(mContext).addItem(bean);
        }
    }
	/**
	 * Caches the three views of a result row on the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView conDuty;
		ImageView conImg;
		TextView conName;
	}

	/**
	 * Keeps a reference to the list it is given, not a copy. Because the observer binds
	 * currentSearchResultList, clear() here would empty that list too.
	 */
	private class ContactsSearchAdapter extends BaseAdapter {
		private List<ContactInfo> mSearchList;
		private Context mContext;

		public ContactsSearchAdapter(Context context) {
			mContext = context;
		}

		public void bindSearchData(List<ContactInfo> SearchList) {
			mSearchList = SearchList;
		}

		@Override
		public int getCount() {
			// Fails if no list has been bound yet; the observer binds the list before it attaches
			// the adapter.
			return mSearchList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSearchList.get(position);
		}

		public void clear()
		{
			if (mSearchList != null) {
				mSearchList.clear();
			}
		}

		@Override
		public boolean isEmpty()
		{
			// A null or empty bound list both count as empty.
			if (mSearchList == null || mSearchList.size() <= 0){
				return true;
			}
			return false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.contact_searchlist_item, null);
				holder.conImg = (ImageView) convertView.findViewById(R.id.contact_search_img);
				holder.conName = (TextView) convertView.findViewById(R.id.contact_search_name);
				holder.conDuty = (TextView) convertView.findViewById(R.id.contact_search_duty);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactInfo info = (ContactInfo) getItem(position);
			if(null != info){
                info.showAvatar(holder.conImg, mContext);
            }
			// Highlights mSearchKey inside lookupKey in colour cor4. It reads the live text field
			// rather than preKey, so the highlight follows edits made after the search was sent.
			String html = CommonUtil.getSearchTextHtml(mContext, mSearchKey,info.lookupKey, R.color.cor4);
			// lookupType tells which part of the contact matched the search key
			if (info.lookupType == ContactContants.LOOKUP_TYPE_PINYIN){
                holder.conName.setText(info.name);
                holder.conDuty.setText(info.organizationName);
            } else if (info.lookupType == ContactContants.LOOKUP_TYPE_NUMBER || info.lookupType == ContactContants.LOOKUP_TYPE_ORG){
                holder.conName.setText(info.name);
                holder.conDuty.setText(Html.fromHtml(html));
            } else if (info.lookupType == ContactContants.LOOKUP_TYPE_NAME){
                holder.conName.setText(Html.fromHtml(html));
                holder.conDuty.setText(info.organizationName);
            } else {
                holder.conName.setText(info.name);
                holder.conDuty.setText(info.organizationName);
            }
			return convertView;
		}

	}

	// search
	private void buildSearchListener() {
		// Only pull-up loading is enabled; the refresh callback below is empty.
		mSearchListView.setPullRefreshEnable(false);
		mSearchListView.setPullLoadEnable(true);
		mSearchListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The offset is the number of results gathered so far: after two full pages of 40
				// results, the next request is offset 40, limit 20. preKey is not updated and
				// showLoading is not called, so the current results stay visible.
				if(preKey.equals(mSearchKey))
		        {
					ContactsUtil.getInstance(ContactSearchActivity.this).searchContactFromServer(mSearchKey, currentSearchResultList.size(),20);
		        }
		        else
		        {
		        	ContactsUtil.getInstance(ContactSearchActivity.this).searchContactFromServer(preKey, currentSearchResultList.size(),20);
		        }
			}
		});
        listener =new  SearchHistoryAdapter.onClickEnvent() {
               @Override
               public void onClick(final int postion) {
                   if(listSearch!=null)
                   {
                       SearchHistoryRecordUtil.getInstance(mContext).deleteHistory(0,listSearch.get(postion));
                       listSearch.remove(postion);
                       searchHistoryAdapter.notifyDataSetChanged();
                       if (listSearch != null && listSearch.size() <= 0) {
						   llSearch.setVisibility(View.GONE);
						   mcontact_shadow.setVisibility(View.VISIBLE);
					   } else
					   {
						   llSearch.setVisibility(View.VISIBLE);
						   mcontact_shadow.setVisibility(View.GONE);
					   }
                   }
               }
           };

	}


	/**
	 * Shows the loading state and stores the key in preKey for load-more before sending the
	 * request. Callers clear currentSearchResultList first, so the offset-0 page starts a fresh
	 * list.
	 */
	private void  searchContact(int offset, int limit)
	{
		showLoading();
		preKey = mSearchKey;
		ContactsUtil.getInstance(this).searchContactFromServer(
				mSearchKey, offset, limit);
	}

    /**
     * Reloads history and shows the shadow when the list is empty. Otherwise showSearchList()
     * reloads the records again and builds the adapter; a null result also takes that branch,
     * where adapter creation is skipped. All search-result, loading and failure views are hidden.
     */
    private void showShadow(){
        if(listSearch!=null)
        {
           listSearch.clear();
        }
        listSearch= SearchHistoryRecordUtil.getInstance(mContext).getRecords(0, 0) ;
        if (listSearch != null && listSearch.size() <= 0) {
            llSearch.setVisibility(View.GONE);
            mcontact_shadow.setVisibility(View.VISIBLE);
        }
        else {
            showSearchList();
            llSearch.setVisibility(View.VISIBLE);
            mcontact_shadow.setVisibility(View.GONE);
        }
        mSearchListView.setVisibility(View.GONE);
        noSearchResult.setVisibility(View.GONE);
        mSearchListLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        mSearchFailedLayout.setVisibility(View.GONE);
    }
	/**
	 * Hides every other state and restarts the loading animation, which the failure path clears.
	 */
	private void showLoading(){
		llSearch.setVisibility(View.GONE);
		mcontact_shadow.setVisibility(View.GONE);
		mSearchListView.setVisibility(View.GONE);
		noSearchResult.setVisibility(View.GONE);
		mSearchListLayout.setVisibility(View.GONE);
		mSearchFailedLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		progressBar.startAnimation(animation);
	}
	/**
	 * With isfource true the list is shown unconditionally. With false the list view's own adapter
	 * must report more than 2 items; a count of 2 or less shows the no-result panel. The only call
	 * here passes false.
	 */
	private void showSearchList(boolean isfource){
		llSearch.setVisibility(View.GONE);
		mcontact_shadow.setVisibility(View.GONE);
		mSearchFailedLayout.setVisibility(View.GONE);
		if(isfource)
		{
			mSearchListView.setVisibility(View.VISIBLE);
			noSearchResult.setVisibility(View.GONE);
		}
		else
		if(mSearchListView.getAdapter() != null && mSearchListView.getAdapter().getCount() > 2){
			mSearchListView.setVisibility(View.VISIBLE);
			noSearchResult.setVisibility(View.GONE);
		}else{
			mSearchListView.setVisibility(View.GONE);
			noSearchResult.setVisibility(View.VISIBLE);
		}
		mSearchListLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
	}
    private ContactRequestObserver observer = new ContactRequestObserver() {
        @Override
        public void IContactRequstObserver_SearchFinish(IContactTaskModel params, RequestResult requestResult) {
            // The failure panel appears only when nothing has been loaded yet. A failure after
            // earlier pages goes to the else branch, which stops the load-more footer and shows
            // the existing results again.
            if(requestResult == RequestResult.FAILED && currentSearchResultList.size() == 0){
                loadingLayout.setVisibility(View.GONE);
                progressBar.clearAnimation();
                mSearchFailedLayout.setVisibility(View.VISIBLE);
            }else{
                mSearchListView.stopLoadMore();
                SearchContactModel resultModel = (SearchContactModel) params;
                if (null != resultModel.contactList && resultModel.contactList.size() >= 0){
                    currentSearchResultList.addAll(resultModel.contactList);

                    // A page shorter than 20 marks the end and turns load-more off; 13 results
                    // turn it off, while exactly 20 keep it on.
                    if(resultModel.contactList.size() < 20){
                        mSearchListView.setPullLoadEnable(false);
                    }else{
                        mSearchListView.setPullLoadEnable(true);
                    }

                    mSearchAdapter.bindSearchData(currentSearchResultList);
                    // The adapter is attached once; later pages only notify it of the change.
                    if (mSearchListView.getAdapter() == null){
                        mSearchListView.setAdapter(mSearchAdapter);
                    }
                    mSearchAdapter.notifyDataSetChanged();
                }
                showSearchList(false);
            }

        }
    };
    public void onSearchBack(View v){
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        // finish is overridden so every close path goes through it: a touch on the shadow or the
        // history area, and onSearchBack.
        overridePendingTransition(-1, -1);

    }

}
