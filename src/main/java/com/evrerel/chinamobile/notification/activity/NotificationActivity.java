/*
 * Shows the notification message list and keeps it in step with the database, the server and local
 * broadcasts. onCreate loads the newest few messages from NotificationMsgManager into mList, which
 * the adapter shares, and registers two local receivers that add pushed messages. A pull to
 * refresh either reloads a larger window from the database or asks the server for older notices.
 * In that second case it sets isGetHistory, so the next list broadcast goes in front of the list
 * rather than behind it. While the screen is started, a content observer clears the unread state
 * on every change to the notification table.
 */
package com.evrerel.chinamobile.notification.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.notification.NotificationMsgManager;
import com.evrerel.chinamobile.notification.asynctask.LoadNotificationTask;
import com.evrerel.chinamobile.notification.callback.LoadNotificationCallback;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	
	private static final int NUM_OF_DISPLAY = 5;//默认最初显示的消息个数
    private static final int NUM_OF_GET_MORE = 5;//默认每次下拉刷新，加载更多的消息个数
    private View mBackBtn;
    /**
     * mList is handed to the adapter, so every update changes it in place (clear, add) rather than
     * replacing the reference.
     */
    private List<NotificationMessage> mList;
    private static notificationAdapter mAdapter;
    private ContentObserver mNMessageObserver = new NMessageObserver();
    public static final String  BROADCAST_SEND_MESSAGE = "insert_notification_message_broadcast";
    public static final String  BROADCAST_SEND_LIST = "insert_list_broadcast";
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mInsertMsgReceiver;
    private BroadcastReceiver mInsertListReceiver;
    private XListView lv;
    private NotificationMsgManager manager;
    /**
     * Starts true and is only recomputed when the scroll state changes, so new messages keep
     * scrolling into view until the user scrolls away from the end.
     */
    private boolean isBottom = true;//用户是否在消息列表的最底部
    private int currentScrollState;
    private boolean isGetHistory = false;//是否获取了历史消息
    /**
     * Grows by NUM_OF_GET_MORE on each pull (5, then 10, 15) and is the window reloaded from the
     * database.
     */
    private int countOfDisplay=NUM_OF_DISPLAY;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_main);

		manager = NotificationMsgManager.getInstance(this);
		broadcastManager = LocalBroadcastManager.getInstance(this);
		lv = (XListView) findViewById(R.id.notification_chat_lv);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		mList = manager.getNMessage(NUM_OF_DISPLAY);
		// The fetched order is reversed before display. onRefresh and startGetHistory both take
		// mList.get(0) as the boundary for older messages, so this order and theirs must match.
		Collections.reverse(mList);
		mAdapter = new notificationAdapter(this, mList);
		lv.setAdapter(mAdapter);

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				currentScrollState = scrollState;
				isScrollCompleted();
			}

			private void isScrollCompleted() {
				// Counts as the bottom only when the last adapter row is visible and its bottom
				// edge fits inside the list; a last row cut off by the edge counts as not at the
				// bottom.
				if (lv.getLastVisiblePosition() == lv.getAdapter().getCount() - 1
						&& lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight()) {
					isBottom = true;

				} else {
					MyLogger.getLogger().i("isbottom false:");
					isBottom = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		//消息列表滚动到列表底部
		if (mList != null && !mList.isEmpty()) {
			mAdapter.notifyDataSetChanged();
			lv.setSelection(mList.size());
		}
		

        // Unread status is cleared once on open when either the manager or MsgUtil reports a count
        // above zero.
        if(manager.getUnreadCount()>0 || (MsgUtil.getConversationNum()>0)){
			manager.clearUnreadStatus();
		}

		mBackBtn = findViewById(R.id.tv_notification_back);
		mBackBtn.setOnClickListener(this);

        registerBroadcast();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered with descendant matching, so a change to any uri under the notification
		// content uri triggers the observer; onStop unregisters it.
		getContentResolver().registerContentObserver(RcsContract.Notification.CONTENT_URI, true, mNMessageObserver);
		manager.setCurrentRecipient("2");
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.setCurrentRecipient(null);
        getContentResolver().unregisterContentObserver(mNMessageObserver);
	}

    @Override
	protected void onResume() {
		super.onResume();
        // Runs the observer by hand, so unread entries that arrived while the screen was stopped
        // are cleared as soon as it returns.
        mNMessageObserver.onChange(true);
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_notification_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The receivers are registered in onCreate and released here; the null checks and resets
		// make a second pass do nothing.
		if(mInsertMsgReceiver!=null){
			broadcastManager.unregisterReceiver(mInsertMsgReceiver);
			mInsertMsgReceiver=null;
		}
		if(mInsertListReceiver!=null){
			broadcastManager.unregisterReceiver(mInsertListReceiver);
			mInsertListReceiver=null;
		}
	}

	private class NMessageObserver extends ContentObserver {
		public NMessageObserver() {
			// The Handler is created during field initialisation on the main thread, so onChange
			// runs on the UI thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			int unreadCount = manager.getUnreadCount();
			// Notifications and unread status are only touched when something is unread; changes
			// with nothing unread leave both alone.
			if (unreadCount > 0) {
				manager.cancelNotification();
				manager.clearUnreadStatus();
			}
		}
	}

	private void refreshList(List<NotificationMessage> mTempList) {
		// Contents are replaced in place so the adapter, which holds the same list, sees them. The
		// list jumps to the last row only while the user was at the bottom.
		if (mList != null) {
			mList.clear();
			mList.addAll(mTempList);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if (isBottom) {
				lv.setSelection(mList.size() - 1);
			}
		}
	}
	
	@Override
	public void onRefresh() {
		MyLogger.getLogger("Notification").i("listView onRefresh");
		// With no items there is no boundary, so the pull ends here; otherwise the first, oldest
		// entry sets the boundary for older messages.
		if (mList.isEmpty()) {
			lv.stopRefresh();
			return;
		}
		NotificationMessage mItem=mList.get(0);
		int num=manager.queryFromDatabase(mItem.getMsgId());
		countOfDisplay=countOfDisplay+NUM_OF_GET_MORE;
		// Example: with num at 2, fewer than 5 older messages are stored, so 3 are requested from
		// the server. With num at 5 or more, the database window of countOfDisplay rows is
		// reloaded instead. countOfDisplay has already grown in both branches.
		if (num<NUM_OF_GET_MORE) {//数据库保存的消息数量小于(NUM_OF_GET_M)
			startGetHistory(NUM_OF_GET_MORE-num);//下拉刷新加载服务器上的消息			
		}else{
			List<NotificationMessage> mTempList=manager.getNMessage(countOfDisplay);
			Collections.reverse(mTempList);
			refreshList(mTempList);
			mAdapter.notifyDataSetChanged();
			// Five rows were added ahead of the old ones, so selecting position NUM_OF_GET_MORE
			// keeps the view near the row that was on top before the pull.
			lv.setSelection(NUM_OF_GET_MORE);
			lv.stopRefresh();
		}
		
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * 获取历史消息
	 * @param num 需要获取的消息数量
	 */
	private void startGetHistory(int num) {
		NotificationMessage mItem=mList.get(0);
		LoadNotificationTask task=new LoadNotificationTask(new LoadNotificationCallback() {

			@Override
			public void onGetNotification(String result) {
				if (!TextUtils.isEmpty(result)) {
					// isGetHistory tells mInsertListReceiver that its next list holds older
					// messages. The refresh spinner stops whether or not anything came back.
					isGetHistory=true;
					manager.doPullOrLoadMore(result,false,false, false,false);
				}
				lv.stopRefresh();//停止刷新
			}
		});
		MyLogger.getLogger("Notification").i("item id :"+mItem.getMsgId());
		//每次获取num条历史消息，需要获取的消息 请求参数smaller_than为每次刷新的第一条消息的id
		String url = URLHandler.getReqeust("notices", "type","1", "count",Integer.toString(num), "smaller_than", mItem.getMsgId(),"isComp","1");
		// Each call creates a new single-thread pool for the one task, shut down once it has run.
		ExecutorService executor = Executors.newFixedThreadPool(1);
		task.executeOnExecutor(executor, url);
		executor.shutdown();
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		
		mInsertMsgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A single pushed message is appended at the end; the view follows it only while
				// isBottom is true.
				NotificationMessage msg = intent.getParcelableExtra("insertedNotificationMsg");
				if (mList!=null) {
					//添加新的推送消息
					mList.add(msg);
					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
					if (isBottom) {
						lv.setSelection(mList.size());
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_SEND_MESSAGE);
		broadcastManager.registerReceiver(mInsertMsgReceiver, intentFilter);
		
		//每当消息增加到达阈值，则以list形式插入到mList中
		mInsertListReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {				
				ArrayList<NotificationMessage> notificationList = intent.getParcelableArrayListExtra("notificationMsgList");
				if (mList != null) {
					// The incoming list is reversed and the old entries are appended after it, so
					// history goes in front. Example: old [c, d] with incoming [b, a] becomes [a,
					// b, c, d].
					if(isGetHistory){//如果获取历史消息，需要颠倒插入顺序
						Collections.reverse(notificationList);				
				        notificationList.addAll(mList);//新增list放在旧list前面
						mList.clear();
						mList.addAll(notificationList);
						isGetHistory=false;
						if (mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
							lv.setSelection(NUM_OF_GET_MORE);
						}
					}else{
						mList.addAll(notificationList);
						if (mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
						}
					}
					// Runs after either branch, so while isBottom is true this jump to the end
					// wins over the history position set above.
					if (isBottom) {
						lv.setSelection(mList.size());
					}
				}
			}
		};
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction(BROADCAST_SEND_LIST);
		broadcastManager.registerReceiver(mInsertListReceiver, intentFilter1);
		
	}
}
