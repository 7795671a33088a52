/*
 * Shows the users who liked one moment, inside a host detail activity, by loading pages of likers
 * from a server and rendering them into a linear list. pullRefresh and loadMore both go through
 * getLikers, which builds paging parameters from the current list and creates a parser callback.
 * It then starts a request task, either with the stored token or after fetching a new one. The
 * callback posts its work onto the list view, merges new likers at the head or tail without
 * duplicates, rebuilds the adapter and reports counts and completion to the host. The liker list,
 * paging info, parser and retry counter are fields, so only the latest request's state is kept.
 */
package com.evrerel.chinamobile.discovery.workmoments.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.LikerBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.PageInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.entity.response.LikerListResult;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestGetTask;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentRequestType;
import com.evrerel.chinamobile.discovery.workmoments.task.MomentTask;
import com.evrerel.chinamobile.discovery.workmoments.util.ToastUtil;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.util.DateUtil;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.view.LinearLayoutBaseAdapter;
import com.evrerel.chinamobile.view.LinearLayoutForListView;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseFragment {

	LikeAdapter mAdapter;
	LinearLayoutForListView mListView;
	ProgressBar mProgress;
	/**
	 * Counts token-refresh retries for the current request; it is reset to 0 on any finish and on
	 * final failure.
	 */
	private int tryTimes = 0;
	/**
	 * Pull results go to the head and load-more results to the tail; the first item's like_id
	 * becomes since_id and the last item's becomes max_id.
	 */
	List<LikerBean> mLikers;
	PageInfo info;
	MomentParser likeParser;
	String moment_id;
	/**
	 * Set when a load-more page returns fewer than 10 likers or a load-more fails with a Boolean;
	 * while true, loadMore only shows a toast.
	 */
	boolean isAll = false;
	/**
	 * When true, tapping a liker's name or avatar does nothing.
	 */
	boolean isFromPersonalPage=false;

	public static LikeFragment newInstance(String content) {
		LikeFragment f = new LikeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("moment_id", content);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is reused once inflated, but initView and initData still run each time, so
		// the list is reset and a pull refresh starts again.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_refresh_list, null);
		}
		initView();
		initData();

		return mRootView;
	}

	protected void initView() {
		super.initView();
		mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);
		mListView = (LinearLayoutForListView) mRootView
				.findViewById(R.id.lv_data);
	}
	
	public void setIsFromPersonalPage(boolean isFromPersonalPage) {
		this.isFromPersonalPage = isFromPersonalPage;
	}

	protected void initData() {
		super.initData();
		mLikers = new ArrayList<LikerBean>();
		isAll = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			moment_id = bundle.getString("moment_id");
			// No request is made without a non-empty moment id, so the list then stays empty.
			if (!TextUtils.isEmpty(moment_id)) {
				pullRefresh();
			}
		}
	}

	/**
	 * With an empty list both ids are "0", whatever isPull is. A pull with data sets since_id to
	 * the first item's like_id. Load-more needs isAll false and at least 10 items: with 12 items
	 * it sets page -1 and max_id to the 12th item's like_id; otherwise it toasts and ends the
	 * refresh.
	 */
	public void getLikers(final boolean isPull){
		info = new PageInfo();
		if (mLikers.isEmpty()) {
			info.setSince_id("0");
			info.setMax_id("0");
		} else if (isPull) {
			info.setSince_id(mLikers.get(0).getLike_id());
		} else {
			if (!isAll && mLikers.size()>=10) {
				info.setPage(-1);
				info.setMax_id(mLikers.get(mLikers.size() - 1).getLike_id());
			} else {
				ToastUtil.showToast(getActivity(),EmojiManager.addSmileySpans("\u8fd9\u662f\u6700\u540e\u4e00\u6761\u5566\ud83d\ude0a"));
				refreshComplete();
				return;
			}
		}
		// A new parser replaces the field on each call, so retries through getTokenAndRequest use
		// the newest parser and info.
		likeParser = new MomentParser() {

			@Override
			public void onFinish(final Object obj) {
				tryTimes = 0;
				// Posting to the list view runs the list and adapter updates on the UI thread.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						if (obj != null && obj instanceof LikerListResult) {
							LikerListResult result = (LikerListResult) obj;
							List<LikerBean> likers = result.getLikers();
							// Only result code 1 with a non-null list changes data; every branch
							// still ends with refreshComplete.
							if (result.getResult() == 1 && likers != null) {
								if (isPull) {
									if (!likers.isEmpty()) {
										addHeads(likers);
									} else if (getActivity() != null
											&& !info.getSince_id()
													.equals("0")) {
									}
								} else {
									if (!likers.isEmpty()) {
										addTail(likers);
									} else if (getActivity() != null) {
									}
									// Fewer than 10 marks the end; 10 matches the size check in
									// getLikers.
									if (likers.size() < 10) {
										isAll = true;
									}
								}
								// The adapter is rebuilt over the whole list each time rather than
								// notified of changes.
								mAdapter = new LikeAdapter(getActivity(),mLikers);
								mListView.setAdapter(mAdapter);
								// When the host was opened with IME_TYPE set to TYPE_LIKE, the
								// host is asked to scroll to this list.
								if (getActivity()!=null &&getActivity().getIntent().getIntExtra(MomentDetailActivity.IME_TYPE, MomentDetailActivity.TYPE_NORMAL) == MomentDetailActivity.TYPE_LIKE) {
									((MomentDetailActivity)getActivity()).setScroll(mListView);
								}
								refreshNum(result);
							}
							refreshComplete();
						} else {
							if (getActivity() != null) {
								ToastUtil.showToast(getActivity(),
										EmojiManager
												.addSmileySpans("\u554a\u54e6\uff01\u7f51\u7edc\u4e0d\u7ed9\u529b\ud83d\ude2d"));
							}
							refreshComplete();
						}
					}
				});
			}

			@Override
			public void onFailed(Object obj) {
				// Error 1002: fetch the token again and retry, at most twice
				if (obj != null && obj instanceof Integer
						&& (Integer) obj == 1002) {
					// Example: the first 1002 makes tryTimes 1 and retries, the second makes it 2
					// and retries, and the third falls through to reset, end the refresh and show
					// a toast.
					if (tryTimes < 2) {
						tryTimes++;
						getTokenAndRequest();
						return;
					}
				}
				tryTimes = 0;
				refreshComplete();
				if (getActivity() != null) {
					// A Boolean failure on load-more is stored as isAll; any other non-Boolean
					// failure shows a network toast.
					if (obj instanceof Boolean) {
						if (isPull) {
							if (!info.getSince_id().equals("0")) {
							}
						} else {
							isAll = ((Boolean) obj).booleanValue();
						}
					} else {
						ToastUtil.showToast(
								getActivity(),
								EmojiManager.addSmileySpans("\u554a\u54e6\uff01\u7f51\u7edc\u4e0d\u7ed9\u529b\ud83d\ude2d"));
					}
				}
			}

		};

		final String https_token = RCSSharedPreferences.getString(
				"https_token", "");
		// With no stored token, a token is fetched first and the likes request follows it.
		if (TextUtils.isEmpty(https_token)) {
			getTokenAndRequest();
		}else{
			MomentRequestGetTask mMomentRequestGetTask=new MomentRequestGetTask(https_token, MomentRequestType.like, getActivity(), likeParser);
			mMomentRequestGetTask.execute(UrlUtil.getPageUrl(UrlUtil.getGetLike(moment_id), info));
		}

	}

	/**
	 * Builds the likes URL from the current info field and sends it with likeParser to a task that
	 * calls the OAuth token URL, so it must run after getLikers has set both fields.
	 */
	private void getTokenAndRequest(){
		new MomentTask(MomentRequestType.like,
				getActivity(), likeParser, UrlUtil.getPageUrl(UrlUtil.getGetLike(moment_id), info)).execute(UrlUtil.OAUTH_TOKEN);
	}
	
	/**
	 * Hides the progress bar and tells the host that the like page has finished refreshing.
	 */
	private void refreshComplete() {
		if (mProgress.getVisibility() == View.VISIBLE) {
			mProgress.setVisibility(View.INVISIBLE);
		}
		if (getActivity() != null) {
			((MomentDetailActivity) getActivity()).refreshComplete(MomentDetailActivity.PAGE_LIKE);
		}
	}

	protected void addHeads(List<LikerBean> likers) {
		int size = likers.size();
		// Walking backwards and inserting at 0 keeps the batch's order at the front: batch [a,b]
		// onto [c] gives [b,c], then [a,b,c]. Duplicates are skipped by LikerBean equality.
		for (int i = size - 1; i > -1; i--) {
			LikerBean liker = likers.get(i);
			if (!mLikers.contains(liker)) {
				mLikers.add(0, liker);
			}
		}
	}

	/**
	 * Appends in server order, skipping likers already in the list.
	 */
	protected void addTail(List<LikerBean> likers) {
		int size = likers.size();
		for (int i = 0; i < size; i++) {
			LikerBean liker = likers.get(i);
			if (!mLikers.contains(liker)) {
				mLikers.add(liker);
			}
		}
	}

	/**
	 * Passes the comment and like counts from the response to the host activity.
	 */
	protected void refreshNum(LikerListResult result) {
		if (getActivity() != null) {
			MomentDetailActivity activity = (MomentDetailActivity) getActivity();
			activity.refreshNum(result.getComment_num(), result.getLike_num());
		}
	}

	class LikeAdapter extends LinearLayoutBaseAdapter {

		public LikeAdapter(Context context, List<? extends Object> objects){
			super(context, objects);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override	
		public View getView(int position, View convertView, ViewGroup parent) {
			// When the fragment is detached, convertView is returned unchanged, which may be null.
			if (getActivity() != null) {
				ViewHolder holder = null;
				// A new row caches its child views in a ViewHolder stored as the tag; reused rows
				// read it back.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_like, null);
					holder = new ViewHolder();
					holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
					holder.tvCompany = (TextView) convertView.findViewById(R.id.tv_company);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				setData(holder, position);
			}
			return convertView;
		}

		private void setData(ViewHolder holder, int position) {
			// Positions index mLikers directly, the same list the adapter was built with.
			final LikerBean liker = mLikers.get(position);
			if (liker.getUserinfo() != null) {
				holder.tvName.setText(liker.getUserinfo().getName());
				DateUtil.setTime(holder.tvTime, liker.getCreate_time());
				// Only the first org name is shown; with none, the company text is left as it was.
				if (liker.getUserinfo().getOrgname() != null && !liker.getUserinfo().getOrgname().isEmpty()) {
					holder.tvCompany.setText(liker.getUserinfo().getOrgname().get(0));
				}
				ViewUtil.showAvatar(holder.ivAvatar, R.drawable.public_avatar_s,getActivity(), liker.getUserinfo());
				if (liker.getUserinfo() != null) {
					View.OnClickListener l = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(isFromPersonalPage)return;
							// Opens the liker's personal page, passing avatar, name, org names and
							// phone as extras.
							Intent intent = new Intent(getActivity(),MomentPersonalPageActivity.class);
							UserInfo ui = liker.getUserinfo();
							intent.putExtra("ui_avatar",ui.getAvatar());
							intent.putExtra("ui_name",ui.getName());
							intent.putStringArrayListExtra("ui_orgname",(ArrayList<String>)ui.getOrgname());
							intent.putExtra("ui_phone",ui.getPhone());
							startActivity(intent);
						}
					};
					holder.tvName.setOnClickListener(l);
					// The company text gets no listener, so only the name and avatar open the
					// page.
					holder.tvCompany.setOnClickListener(null);
					holder.ivAvatar.setOnClickListener(l);
				}
			}
		}

		class ViewHolder {
			ImageView ivAvatar;
			TextView tvName;
			TextView tvTime;
			TextView tvCompany;
		}
	}

	/**
	 * Fetches likers newer than the first item, or the first page when the list is empty.
	 */
	public void pullRefresh() {
		getLikers(true);
	}

	/**
	 * Fetches the page older than the last item, subject to the checks in getLikers.
	 */
	public void loadMore() {
		getLikers(false);
	}

}
