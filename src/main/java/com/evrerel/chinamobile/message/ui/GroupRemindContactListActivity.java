/*
 * Lets the user pick one group member to mention and returns that member to the calling activity.
 * The group id comes from the "GroupId" extra, and a worker thread loads the member list with the
 * owner via MsgUtil. The worker then sends message 1 (members found) or 0 to mHandler on the main
 * thread. On 1, the handler hides the shadow view, shows the list and side bar, sets the owner
 * apart as host, drops the current user, sorts by pinyin name and binds the adapter. Tapping a
 * contact row sets the imacct and name as the result and finishes.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.GroupChatContactListAdapter;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.view.SideBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupRemindContactListActivity extends Activity implements AdapterView.OnItemClickListener {

	public static final String CONTACT_LIST = "key_groupchat_contact_list";
	public static final String GROUP_CHAT_HOST = "key_groupchat_host";

	private ListView contactListView;
	private Context context;
	private GroupChatContactListAdapter mAdapter;

	private List<ContactInfo> contactList;
	private ContactInfo host;

	private SideBar mSideBar;
	private TextView mDialogText;
	private View remindShadow;

	private String groupId;

	/**
	 * Runs on the main thread; what 1 follows a non-empty load, what 0 follows an empty list or an
	 * exception, and only what 1 hides remindShadow.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && contactList != null && contactList.size() > 0) {
				remindShadow.setVisibility(View.GONE);
				contactListView.setVisibility(View.VISIBLE);
				mSideBar.setVisibility(View.VISIBLE);
				mSideBar.setTextView(mDialogText);
				mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);
				
				// The first entry is the group owner; the current user is never listed
				if(!contactList.get(0).tele.contains(ProfileDO.getInstance().getUid()))
					host = contactList.get(0);
				// The first entry is removed even when it is not taken as host, so when the
				// current user owns the group they are dropped and host keeps its previous value.
				contactList.remove(0);
				// Removes only the first remaining entry whose tele contains the current uid;
				// breaking right after removal avoids the shifted indexes. For example, [owner, A,
				// me, B] becomes host=owner and [A, B] before sorting.
				for (int i = 0; i < contactList.size(); i++) {
					if (contactList.get(i).tele.contains(ProfileDO.getInstance().getUid())) {
						contactList.remove(i);
						break;
					}
				}
				Collections.sort(contactList, new Comparator<ContactInfo>() {

					@Override
					public int compare(ContactInfo lhs, ContactInfo rhs) {
						return lhs == null || rhs == null ? -1 : PinYinUtility.compare(lhs.name,
								rhs.name);
					}
				});
				// The owner is passed separately as host, not as part of the sorted list.
				mAdapter.setContactList(contactList, host);
				contactListView.setAdapter(mAdapter);
			}
			if (msg.what == 0) {

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_groupremind_list);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	private void init() {
		initData();
		initView();
		loadData();
		loadView();
	}

	private void initData() {
		context = this;
		if (mAdapter == null) {
			mAdapter = new GroupChatContactListAdapter(context);
		}
	}

	private void initView() {
		contactListView = (ListView) findViewById(R.id.contact_list);
		remindShadow = findViewById(R.id.remind_shadow);
		mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
		mDialogText = (TextView) findViewById(R.id.listview_dialog_text);

		contactListView.setOnItemClickListener(this);
	}

	/**
	 * Without a GroupId the background load never starts and contactList stays unset.
	 */
	private void loadData() {
		Intent intent = this.getIntent();
		groupId = intent.getStringExtra("GroupId");

		if (!TextUtils.isEmpty(groupId))
			getContactAndShow();
	}

	/**
	 * Can run before the background load returns, so the adapter may receive a null list here; the
	 * handler binds again once data arrives.
	 */
	private void loadView() {
		mAdapter.setContactList(contactList, host);
		contactListView.setAdapter(mAdapter);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

		// Only rows of type 0 carrying a ContactInfo can be picked; rows of any other type are
		// ignored.
		GroupChatContactListAdapter.ListItem info = (GroupChatContactListAdapter.ListItem) mAdapter.getItem(position);
		if (info != null) {
			if (info.getType() == 0) {
				ContactInfo contact = (ContactInfo) info.getData();
				if (contact != null) {

					Intent data = new Intent();
					// The caller reads the pick back from the "remindImacct" and "remindName"
					// extras with RESULT_OK.
					data.putExtra("remindImacct", contact.imacct);
					data.putExtra("remindName", contact.name);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * The member query runs off the main thread; contactList is assigned on the worker thread, and
	 * the handler message hands control back to the main thread.
	 */
	private void getContactAndShow() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					contactList = MsgUtil.getMemberListWithOwner(groupId);
					if (contactList != null
							&& contactList.size() > 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					MyLogger.getLogger("getContactAndShow").d(e.toString());
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The adapter maps the touched letter to a row; -1 means no matching section, so the
			// list is not moved.
			int position = mAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				contactListView.setSelection(position);
			}
		}

		@Override
		public void onThouchFinish() {
			if (mSideBar.getTextView() != null
					&& mSideBar.getTextView().getVisibility() == View.VISIBLE) {
				mSideBar.getTextView().setVisibility(View.INVISIBLE);
			}
		}
	};

}
