/*
 * Shows the details of one red packet, passed in as a PacketDetailResult, with the list of people
 * who opened it, and loads older entries when the list is scrolled to the end. initView inflates
 * the footer, initData reads the extras, works out the PacketDetailStates case and sets the
 * adapter, and bindListener ties scrolling to startLoadMore. Each load asks for RECORD_SIZE
 * entries older than the last one shown. hasMore, isLoading and hasLoadMore stop a new request
 * while one is pending or after the server reports no more.
 */
package com.evrerel.chinamobile.redpacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.redpacket.adapter.LuckyManAdapter;
import com.evrerel.chinamobile.redpacket.data.BasePackBean;
import com.evrerel.chinamobile.redpacket.data.LuckManInfo;
import com.evrerel.chinamobile.redpacket.data.PacketDetailStates;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;

/**
 * <p>
 * 红包详情界面
 */
public class PacketDetailActivity extends Activity implements View.OnClickListener {
	ListView lvLuckMan;

	/**
	 * Replaced in initData by the history list from the result; startLoadMore reads its last item
	 * to page from and appends each new page to it.
	 */
	private ArrayList<LuckManInfo> mList = new ArrayList<LuckManInfo>();

	private LuckyManAdapter mAdapter;

	int amount = -1; // 金额
	int totalSize = -1; // 抢到的个数
	boolean isMyPacket = false; // 是否我发的红包
	String receiverType = ""; // 单抢，群抢
	int totalPacketCount = -1;// 红包总数
	long rpId = 0l; // 红包编号
	String uid = ""; // 发包人id

	/**
	 * Set from the server's has_more flag after each page; once false, startLoadMore returns at
	 * once.
	 */
	boolean hasMore = true; // 是否还有更多红包记录
	RedPacketParser parser; //获取更多红包记录的解析接口

	View footView; // 只有一个我接收的红包按钮的listview foot item
	boolean isLoading = false;

	boolean isFromRedPacket = false; // 是否由【我的红包】界面跳转过来

	/**
	 * Sent as the size parameter, the number of entries asked for per page.
	 */
	public static final int RECORD_SIZE = 10;
	private int currentScrollState;

	/** 尝试登陆次数 */
	private int tryTimes = 0;
	/** 是否已经加载更多 */
	private boolean hasLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView();
		initData();
		bindListener();

	}

	private void bindListener() {
		lvLuckMan.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				currentScrollState = scrollState;
				isScrollCompleted();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			private void isScrollCompleted() {
				// Loads only when scrolling has stopped with the last adapter row visible and that
				// row's bottom inside the list, so the real end is in view; when the footer has
				// been added, ListView's wrapping adapter counts it, so that last row is the
				// footer. hasLoadMore blocks repeat calls until the request's callback clears it.
				if (currentScrollState == SCROLL_STATE_IDLE && lvLuckMan.getLastVisiblePosition() == lvLuckMan.getAdapter().getCount() - 1) {
					if (lvLuckMan.getChildAt(lvLuckMan.getChildCount() - 1).getBottom() <= lvLuckMan.getHeight() && !hasLoadMore) {
						startLoadMore();
						hasLoadMore = true;
					}

				}
			}
		});
	}

	private void jumpToMyRedpacketActivity() {
		Intent intent = new Intent(this, MyRedpacketActivity.class);
		startActivity(intent);
	}

	private void initView() {
		setContentView(R.layout.activity_packet_detail);
		lvLuckMan = (ListView) findViewById(R.id.lv_luckyman);
		ImageView ivBack = (ImageView) findViewById(R.id.rl_back);
		ivBack.setOnClickListener(this);

		// Inflated here so initData can give it a click listener and add it to the list.
		footView = LayoutInflater.from(this).inflate(R.layout.red_packet_footer, null);

	}

	private void startLoadMore() {
		if (!hasMore || isLoading) // 没有更多了或者正在加载更多中
			return;

		isLoading = true;
		// With no entries there is no id to page from, so no request is made.
		if (mList.size() == 0) {
			return;
		}

		LuckManInfo item = mList.get(mList.size() - 1);
		if (item == null)
			return;

		// For example, with rp_id 5 and a last entry with id 120, this asks for up to 10 entries
		// with ids below 120 for the current user.
		String url = RedPacketUrlUtil.getDetailRedPacket() + "?rp_id=" + rpId + "&uid=" + ProfileDO.getInstance().getUid() + "&smaller_than=" + item.getId() + "&size="
				+ RECORD_SIZE;
		parser = new RedPacketParser() {

			@Override
			public void onFinish(Object obj) {
				// A successful reply resets the retry count used on 401 errors.
				tryTimes = 0;
				if (obj != null && obj instanceof PacketDetailResult) {
					PacketDetailResult res = (PacketDetailResult) obj;
					hasMore = res.isHas_more();

					if(!res.getUnpack_history().isEmpty()) {
					    mList.addAll(res.getUnpack_history());
					    mAdapter.notifyDataSetChanged();
					}
				} else {
					MyLogger.getLogger().e("redpacket detail is null!");
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT).show();
				}
				isLoading = false;
				hasLoadMore = false;
			}

			@Override
			public void onFailed(Object obj) {
				MyLogger.getLogger().e("redpacket detail internet error!");
				if (obj != null && obj instanceof ErrorResult) {

					// A 401 is retried through RedPacketTask with the OAuth token URL while
					// tryTimes is 0 or 1, so at most twice; any other error, or a third 401, shows
					// the server's message and resets the count.
					if (((ErrorResult) obj).getState_code() == 401 && tryTimes < 2) {
						tryTimes++;
						RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail, PacketDetailActivity.this, parser, url);
						task.execute(UrlUtil.OAUTH_TOKEN);
						// still loading while the retry runs
						return;
					} else {
						tryTimes = 0;
						Toast.makeText(RCSApp.getInstance(), ((ErrorResult) obj).getMsg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT).show();
				}

				isLoading = false;
				hasLoadMore = false;
			}
		};

		// With no stored https_token, the request goes through RedPacketTask with the OAuth token
		// URL; otherwise the stored token and the detail URL go straight to
		// RedPacketRequestGetTask.
		String token = RCSSharedPreferences.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail, this, parser, url);
			task.execute(UrlUtil.OAUTH_TOKEN);
		} else {
			RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(token, RedPacketTaskType.get_detail, this, parser);
			getDetailTask.execute(url);
		}

		MyLogger.getLogger().i("load more red packet info");
	}

	private void initData() {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		isFromRedPacket = intent.getBooleanExtra("FromMyRedPacket", false);
		// If the extras hold no result under this key, nothing further is set up: no footer, no
		// adapter, and mList stays empty.
		PacketDetailResult res = bundle.getParcelable("PacketDetailResult");
		if (res == null) {
			return;
		}

		amount = res.getAmount();
		totalSize = res.getTotal_size();
		mList = res.getUnpack_history();
		BasePackBean packBean = res.getPack();
		totalPacketCount = packBean.getTotal_num();
		receiverType = packBean.getReceiver_type();
		rpId = packBean.getRp_id();
		uid = packBean.getUid();

		// Compares the stored account's phone number with the sender uid; isMyPacket stays false
		// when uid is empty.
		String receiver = CommonUtil.getPhoneNum(RCSSharedPreferences.getString("account", ""));
		if (!TextUtils.isEmpty(uid)) {
            isMyPacket = uid.equals(receiver);
		}

		PacketDetailStates states = getStates();
		if (states == null) {
			Toast.makeText(this, "红包数据异常！", Toast.LENGTH_SHORT).show();
			finish();
		}

		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToMyRedpacketActivity();
			}
		});
		if (!isFromRedPacket) { // 如果是从【我的红包】界面进入，需要屏蔽footview的显示
			lvLuckMan.addFooterView(footView, null, true);
		}

		// The adapter is built once, from the whole result, together with the state worked out
		// above.
		if (mAdapter == null) {
			mAdapter = new LuckyManAdapter(this, res);
			mAdapter.setDetailState(states);
			lvLuckMan.setAdapter(mAdapter);
		}

	}

	/**
	 * Picks the state from who sent the packet, its receiver type, and how many were grabbed
	 * against the total; for example, a group packet from someone else with 3 of 5 grabbed gives
	 * OTHER_GROUP_GRABBING. It returns null when any input is unset (empty or -1), when the type
	 * is neither group nor single, when totalSize exceeds totalPacketCount, or for someone else's
	 * single packet with totalSize below the total.
	 */
	private PacketDetailStates getStates() {
		PacketDetailStates states = null;
		if (!TextUtils.isEmpty(receiverType) && totalSize >= 0 && totalPacketCount >= 0) {
			if (!isMyPacket && receiverType.equals("group") && totalSize < totalPacketCount) {
				states = PacketDetailStates.OTHER_GROUP_GRABBING;
			} else if (!isMyPacket && receiverType.equals("group") && totalSize == totalPacketCount) {
				states = PacketDetailStates.OTHER_GROUP_FINISH;
			} else if (!isMyPacket && receiverType.equals("single") && totalSize == totalPacketCount) {// 抢完了
				states = PacketDetailStates.OTHER_SINGLE_GRABBING;
			} else if (isMyPacket && receiverType.equals("group") && totalSize < totalPacketCount) {
				states = PacketDetailStates.ME_GROUP_GRABBING;
			} else if (isMyPacket && receiverType.equals("group") && totalSize == totalPacketCount) {
				states = PacketDetailStates.ME_GROUP_FINISH;
			} else if (isMyPacket && receiverType.equals("single") && totalSize < totalPacketCount) {// 没抢完
				states = PacketDetailStates.ME_SINGLE_GRABBING;
			} else if (isMyPacket && receiverType.equals("single") && totalSize == totalPacketCount) {
				states = PacketDetailStates.ME_SINGLE_FINISH;
			}
		}
		return states;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

}
