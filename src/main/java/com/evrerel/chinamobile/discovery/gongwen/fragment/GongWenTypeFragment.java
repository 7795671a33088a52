/*
 * Shows one tab of GongWen records as a pull-to-refresh list that loads more pages on scroll.
 * newInstance packs the tab and OA token into arguments, onCreate reads them back, and
 * onCreateView wires the list, adapter and scroll listener, then queues the first load.
 * goToLoadTaskData fetches page 1 and replaces the shared list; goToLoadTaskDataPull fetches the
 * next page and appends it, guarded by pullLoading. Both post to getWaitSignList for the DAIBAN
 * tab and to getFinishSignList for other tabs, and a closing detail screen can ask for a reload.
 */
package com.evrerel.chinamobile.discovery.gongwen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSONArray;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenActivity;
import com.evrerel.chinamobile.discovery.gongwen.activity.GongWenDetailActivity;
import com.evrerel.chinamobile.discovery.gongwen.adapter.GongWenAdapter;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.GetTaskDataTask;
import com.evrerel.chinamobile.discovery.gongwen.bean.GongWen;
import com.evrerel.chinamobile.discovery.gongwen.callback.GetTaskDataCallBack;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GongWenTypeFragment extends Fragment implements Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
	public static final String INTENT_ARGUMENT_TYPE = "TAB_TYPE";
	public static final String OA_TOKEN = "OA_TOKEN";
	private List<GongWen> mGongWenDataList = new ArrayList<>();
	private RecyclerView mTaskListview = null;
	private GongWenAdapter taskTabAdapter = null;
	private SwipeRefreshLayout mSwipeLayout = null;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Index of the last visible row, updated on each scroll and read when scrolling stops.
	 */
	private int lastVisibleItem;
	private GongWenActivity.Tab tab = GongWenActivity.Tab.DAIBAN;
	private String token = "";
	/**
	 * Server total from RecordNums; paging stops once the adapter holds this many rows.
	 */
	private int recordNum = 0 ;
	/**
	 * Last page loaded: 1 after a refresh, raised by one after each successful pull.
	 */
	private int page = 0;
	/**
	 * True while a next-page request is in flight, so repeated idle events at the list end send
	 * only one request.
	 */
	private boolean pullLoading = false;

	public GongWenTypeFragment() {

	}

	public static GongWenTypeFragment newInstance(GongWenActivity.Tab data, String OA_Token) {
		GongWenTypeFragment fragment = new GongWenTypeFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(INTENT_ARGUMENT_TYPE, data);
		bundle.putString(OA_TOKEN, OA_Token);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the fields keep their defaults, the DAIBAN tab and an empty token.
		if (bundle != null) {
			tab = (GongWenActivity.Tab) bundle.get(INTENT_ARGUMENT_TYPE);
			token = (String) bundle.get(OA_TOKEN);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_task_work, container,
				false);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mSwipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe);
		mSwipeLayout.setOnRefreshListener(this);

		mTaskListview = (RecyclerView) v.findViewById(R.id.task_rv);
		mTaskListview.setHasFixedSize(true);
		mTaskListview.setItemAnimator(new DefaultItemAnimator());
		mTaskListview.setLayoutManager(mLayoutManager);
		// Posted so the first load starts after this method has returned rather than during view
		// creation.
		mTaskListview.post(new Runnable()
		{
			@Override
			public void run() {
				goToLoadTaskData();
			}
		});


		// Pending-tab cards get the blue background and other tabs get the white one.
		taskTabAdapter = new GongWenAdapter(mGongWenDataList, getActivity(), tab == GongWenActivity.Tab.DAIBAN ? R.drawable.task_blue_corner_bg : R.drawable.task_white_corner_bg);
		mTaskListview.setAdapter(taskTabAdapter);

		mTaskListview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// load the next page once the list has been scrolled to its last item
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == taskTabAdapter.getItemCount()) {
					// For example, with 10 rows loaded and RecordNums 25, a last visible index of
					// 9 gives 9 + 1 == 10. Because 10 < 25 and no pull is running, page 2 is
					// requested.
					if(taskTabAdapter.getItemCount()<recordNum && !pullLoading){
                        goToLoadTaskDataPull();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
			}
		});
		taskTabAdapter.setOnItemClickListener(new GongWenAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(GongWen data) {
				if (data != null) {
					UEProbAgent.onEvent(getActivity(), "CheckGongWen");
					Intent intent = new Intent(getActivity(),
							GongWenDetailActivity.class);
					intent.putExtra("gongwen", data);
					intent.putExtra("OA_TOKEN", token);
					// Request code 101 is not checked in onActivityResult, which reacts only to
					// the result code.
					startActivityForResult(intent, 101);
				}
			}
		});

		return v;
	}

	public void goToLoadTaskData() {

		MyLogger.getLogger().d("GongWen::goToLoadTaskData");

		// Turns on the spinner for loads that did not start with a swipe, since a swipe has
		// already turned it on.
		if (!mSwipeLayout.isRefreshing()) {
			mSwipeLayout.setRefreshing(true);
		}
		GetTaskDataTask getTaskDataTask = new GetTaskDataTask(new GetTaskDataCallBack() {

			@Override
			public void getData(String result) {

				if (TextUtils.isEmpty(result)) {
					if (mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(false);
					}
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {

					if (mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(false);
					}

					MyLogger.getLogger().d("goToLoadTaskData ,sure" + result);
					int status = -1;
					String msg = null;

					try {

						JSONObject jsobj = new JSONObject(result);
						if (jsobj.has("status")) {
							status = jsobj.getInt("status");
						}
						if (jsobj.has("msg")) {
							msg = jsobj.getString("msg");
						}

						// Only status 1 continues. A missing status stays -1 and, like any other
						// code, shows the server msg (which may be null) and leaves the list as it
						// is.
						switch (status) {
							case 1: {
                                break;
                            }
							default:
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								return;
						}
					} catch (Exception e) {
						MyLogger.getLogger("all").e("", e);
						MyLogger.getLogger("all").e("error msg:" + msg);
						return;
					}

					try {
						// The response is parsed again with fastjson to read data.info.RecordNums
						// and data.info.list. A failure before clear leaves the old rows in place.
						recordNum = com.alibaba.fastjson.JSON.parseObject(result).getJSONObject("data").getJSONObject("info").getIntValue("RecordNums");
						// A refresh always resets paging to page 1, matching the "1" sent below.
						page = 1;
						JSONArray gongwenList = com.alibaba.fastjson.JSON.parseObject(result).getJSONObject("data").getJSONObject("info").getJSONArray("list");
						List<GongWen> gongWens = com.alibaba.fastjson.JSON.parseArray(gongwenList.toJSONString(), GongWen.class);
						// Cleared even when the new list is empty, so an empty page 1 empties the
						// screen.
						mGongWenDataList.clear();
						if(gongWens != null && gongWens.size() > 0) {
							mGongWenDataList.addAll(gongWens);
						}
						taskTabAdapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}
			}

		});

		getTaskDataTask.setData(token, "1");
		getTaskDataTask.execute(URLHandler.getReqeust(tab == GongWenActivity.Tab.DAIBAN ? "getWaitSignList" : "getFinishSignList"));
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message arg0) {

		return false;
	}

	@Override
	public void onRefresh() {

		MyLogger.getLogger().d("GongWenTypeFragment::onRefresh");
		goToLoadTaskData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both result codes are handled alike: the list reloads from page 1 only when the detail
		// screen set GO_TO_GET_DATA to true.
		if (data != null && resultCode == GongWenDetailActivity.GET_GONGWEN_DETAIL_RESULT) {
			boolean goToGetData = data.getBooleanExtra(GongWenDetailActivity.GO_TO_GET_DATA, false);
			if (goToGetData) {
				goToLoadTaskData();
			}
		} else if (data != null && resultCode == GongWenDetailActivity.GONGWEN_OK) {
			boolean goToGetData = data.getBooleanExtra(GongWenDetailActivity.GO_TO_GET_DATA, false);
			if (goToGetData) {
				goToLoadTaskData();
			}
		}
	}

	public void goToLoadTaskDataPull() {

		MyLogger.getLogger().d("GongWen::goToLoadTaskDataPull");

		GetTaskDataTask getTaskDataTask = new GetTaskDataTask(new GetTaskDataCallBack() {

			@Override
			public void getData(String result) {
				// Cleared first so that every exit path below, including failures, lets the next
				// pull run.
				pullLoading = false;

				if (TextUtils.isEmpty(result)) {
					Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
				} else {

					MyLogger.getLogger().d("goToLoadTaskData ,sure" + result);
					int status = -1;
					String msg = null;

					try {

						JSONObject jsobj = new JSONObject(result);
						if (jsobj.has("status")) {
							status = jsobj.getInt("status");
						}
						if (jsobj.has("msg")) {
							msg = jsobj.getString("msg");
						}

						// Same status check as a refresh. Anything other than 1 shows msg and
						// leaves page unchanged, so the next scroll asks for the same page again.
						switch (status) {
							case 1: {
								break;
							}
							default:
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								return;
						}
					} catch (Exception e) {
						MyLogger.getLogger("all").e("", e);
						MyLogger.getLogger("all").e("error msg:" + msg);
						return;
					}

					try {
						recordNum = com.alibaba.fastjson.JSON.parseObject(result).getJSONObject("data").getJSONObject("info").getIntValue("RecordNums");
						JSONArray gongwenList = com.alibaba.fastjson.JSON.parseObject(result).getJSONObject("data").getJSONObject("info").getJSONArray("list");
						List<GongWen> gongWens = com.alibaba.fastjson.JSON.parseArray(gongwenList.toJSONString(), GongWen.class);
						// Advances only after a successful parse, even if the page came back
						// empty; from page 1 the request sent "2", and page becomes 2.
						page = page + 1;
						// Appends to the rows already shown. recordNum is also refreshed above, so
						// a changed server total moves the paging limit.
						if(gongWens != null && gongWens.size() > 0) {
							mGongWenDataList.addAll(gongWens);
							taskTabAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						MyLogger.getLogger("all").e("", e);
					}
				}
			}

		});

		Log.e("page+1",""+(page+1));
		// Set before execute so that scroll events during the request are stopped by the guard in
		// onScrollStateChanged.
		pullLoading = true;
		getTaskDataTask.setData(token, (page+1)+"");
		getTaskDataTask.execute(URLHandler.getReqeust(tab == GongWenActivity.Tab.DAIBAN ? "getWaitSignList" : "getFinishSignList"));
	}
}
