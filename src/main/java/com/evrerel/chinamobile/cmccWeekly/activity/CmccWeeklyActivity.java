/*
 * Shows one kind of announcement, chosen by the "type" extra, oldest at the top and newest at the
 * bottom. onCreate loads the newest few from WeeklyMsgManager and reverses them for display. A
 * local broadcast receiver appends pushed messages, or merges lists fetched from the server.
 * Pulling down calls onRefresh, which reads older messages from the local database and only asks
 * the server when fewer than a batch are stored locally.
 */
package com.evrerel.chinamobile.cmccWeekly.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.cmccWeekly.WeeklyMsgManager;
import com.evrerel.chinamobile.cmccWeekly.asynctask.LoadWeeklyTask;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.notification.activity.notificationAdapter;
import com.evrerel.chinamobile.notification.callback.LoadNotificationCallback;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 周刊（type 1）、学习（2）、外事（3）公告的列表，最新的在最下面；下拉时先从本地取更早的，本地不够再向服务器要
 */
public class CmccWeeklyActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Number of messages shown when the screen first opens.
	 */
	private static final int NUM_OF_DISPLAY = 5;
	/**
	 * Number of older messages each pull-down tries to add.
	 */
	private static final int NUM_OF_GET_MORE = 5;
	private int type;
	private List<NotificationMessage> mList;
	private notificationAdapter mAdapter;
	private XListView lv;
	private WeeklyMsgManager manager;
	private BroadcastReceiver mInsertReceiver;
	/**
	 * Set only when a server request for older messages returns data. It makes the receiver put
	 * the next list broadcast in front of the shown messages instead of after them, and is cleared
	 * once that list is handled.
	 */
	private boolean isGetHistory = false;
	/**
	 * Grows by NUM_OF_GET_MORE on every refresh (5, 10, 15, …). The local branch of onRefresh
	 * reloads exactly this many of the newest messages.
	 */
	private int countOfDisplay = NUM_OF_DISPLAY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_main);
		type = getIntent().getIntExtra("type", 1);
		manager = WeeklyMsgManager.getInstance(this);
		lv = (XListView) findViewById(R.id.notification_chat_lv);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		// Reversed right after loading because the list is displayed oldest first, which is why
		// the selection below jumps to the end.
		mList = manager.getNMessage(NUM_OF_DISPLAY, type);
		Collections.reverse(mList);
		mAdapter = new notificationAdapter(this, mList);
		lv.setAdapter(mAdapter);
		lv.setSelection(mList.size());
		// Opening the screen clears the unread state for this type.
		manager.clearUnreadStatus(type);
		findViewById(R.id.tv_notification_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mInsertReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("insert_weekly_message_broadcast".equals(intent.getAction())) {
					// A single pushed message is treated as the newest, so it goes at the bottom.
					mList.add((NotificationMessage) intent.getParcelableExtra("insertedWeeklyMsg"));
				} else {
					ArrayList<NotificationMessage> list = new ArrayList<NotificationMessage>();
					for (NotificationMessage msg : intent.<NotificationMessage>getParcelableArrayListExtra("weeklyMsgList")) {
						// 列表里有各类公告，只留本页这一类
						if (type == 2 ? msg.isStudyly() : type == 3 ? msg.isWaishi() : msg.isCmccWeekly()) {
							list.add(msg);
						}
					}
					if (isGetHistory) {
						// 历史消息按时间倒序返回，放到已有消息前面
						Collections.reverse(list);
						mList.addAll(0, list);
						isGetHistory = false;
					} else {
						mList.addAll(list);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
		IntentFilter filter = new IntentFilter("insert_weekly_message_broadcast");
		filter.addAction("insert_weekly_list_broadcast");
		LocalBroadcastManager.getInstance(this).registerReceiver(mInsertReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Recipient "3" is set only while the screen is visible and cleared in onStop.
		manager.setCurrentRecipient("3");
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.setCurrentRecipient(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mInsertReceiver);
	}

	@Override
	public void onRefresh() {
		// With an empty list there is nothing to page back from. num stays 0, so the server branch
		// runs and asks for the latest messages.
		String firstId = mList.isEmpty() ? null : mList.get(0).getMsgId();
		// num is how many messages older than the top one are stored locally. For example, if 2
		// are stored then num is 2, which is below 5, so the server is asked for 5 − 2 = 3.
		int num = mList.isEmpty() ? 0 : manager.queryFromDatabase(firstId, type);
		// Incremented before the branch, so the counter also grows when the server path is taken.
		countOfDisplay = countOfDisplay + NUM_OF_GET_MORE;
		if (num < NUM_OF_GET_MORE) {
			LoadWeeklyTask task = new LoadWeeklyTask(new LoadNotificationCallback() {
				@Override
				public void onGetNotification(String result) {
					if (!TextUtils.isEmpty(result)) {
						isGetHistory = true;
						manager.doPullOrLoadMore(result, false, false);
					}
					// Runs whether or not the server returned anything, so the pull-down indicator
					// always stops.
					lv.stopRefresh();
				}
			});
			String count = Integer.toString(NUM_OF_GET_MORE - num);
			// 本地还没有时取最新的，否则取比最早一条更早的
			task.execute(mList.isEmpty() ? URLHandler.getReqeust(URLHandler.URL_GET_NOTICES, "type", "1", "count", count, "isComp", "1")
					: URLHandler.getReqeust(URLHandler.URL_GET_NOTICES, "type", "1", "count", count, "smaller_than", firstId, "isComp", "1"));
		} else {
			// Rebuilds the whole list from the database. With countOfDisplay at 10 and 5 shown
			// before, it now holds 10, and selecting position 5 keeps the former top message in
			// view.
			List<NotificationMessage> temp = manager.getNMessage(countOfDisplay, type);
			Collections.reverse(temp);
			mList.clear();
			mList.addAll(temp);
			mAdapter.notifyDataSetChanged();
			lv.setSelection(NUM_OF_GET_MORE);
			lv.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
	}
}
