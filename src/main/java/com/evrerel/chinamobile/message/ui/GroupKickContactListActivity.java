/*
 * Lets the user pick members to remove from a group chat and then records the removal. The
 * launching intent supplies the member list (the host first), the host, a contribution id and a
 * conversation id. Members are sorted by pinyin name, and each tap toggles a selection held by the
 * adapter, which the OK button's label and enabled state mirror. Confirming shows a loading dialog
 * and calls MessageService.kickMutiGroup with this activity as listener. onKickGroup then runs on
 * mHandler's thread, updates the cached and stored member lists, inserts a notice into the
 * conversation and closes the screen.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.message.GroupKickContactListAdapter;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupKickContactListActivity extends Activity implements AdapterView.OnItemClickListener,
		MessageService.GroupListener {

	/**
	 * Intent extra keys; CONTACT_LIST carries a parcelable ArrayList of ContactInfo whose first
	 * entry is the host when GROUP_CHAT_HOST is also present.
	 */
	public static final String CONTACT_LIST = "key_groupchat_contact_list";
	public static final String GROUP_CHAT_HOST = "key_groupchat_host";

	private ListView contactListView;
	private Context context;
	private GroupKickContactListAdapter mAdapter;

	private List<ContactInfo> contactList;
	private ContactInfo host;
	private TextView mDialogText;
	private SideBar mSideBar;
	/**
	 * Both lists are re-read from the adapter on every updateOKButton call; the delete click
	 * checks selectList and the confirm dialog sends selectListTel.
	 */
	private ArrayList<ContactInfo> selectList;
	private ArrayList<String> selectListTel;

	private GroupKickContactListAdapter.ViewHolder viewHolder;
	
	private String contributionId;
	/**
	 * Defaults to -1 when the intent has no "conversationId"; it keys MessageService.mMembersMap
	 * and the notice row written after a successful kick.
	 */
	private int conversationId;

	private RelativeLayout okLay;

	private TextView okButton;

	private Dialog mLoadingDialog;

	private Dialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_kickchat_list);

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

	/**
	 * Order matters: initData creates the adapter, initView finds the list and OK button, loadData
	 * fills contactList and builds both dialogs, and loadView binds the adapter and calls
	 * updateOKButton, which needs the adapter and okButton.
	 */
	private void init() {
		initData();
		initView();
		loadData();
		loadView();
	}

	private void initData() {
		context = this;
		if (mAdapter == null) {
			mAdapter = new GroupKickContactListAdapter(context);
		}
	}

	private void initView() {
		contactListView = (ListView) findViewById(R.id.contact_list);
		contactListView.setVisibility(View.VISIBLE);
		contactListView.setOnItemClickListener(this);
		okLay = (RelativeLayout) findViewById(R.id.kick_task_ok_btn_layout);
		okButton = (TextView) findViewById(R.id.kick_ok_btcreate_task_ok_btn);
		okLay.setOnClickListener(delClick);

		mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
		mDialogText = (TextView) findViewById(R.id.listview_dialog_text);
		mSideBar.setVisibility(View.GONE);
		mSideBar.setTextView(mDialogText);
		mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);

	}

	private void loadData() {
		Intent intent = this.getIntent();
		// getParcelableArrayListExtra returns null when the extra is absent, hence the empty-list
		// fallback below.
		contactList = intent.getParcelableArrayListExtra(CONTACT_LIST);
		host = (ContactInfo) intent.getParcelableExtra(GROUP_CHAT_HOST);
		contributionId = intent.getStringExtra("contribution_id");
		conversationId = intent.getIntExtra("conversationId", -1);

		if (contactList == null) {
			contactList = new ArrayList<ContactInfo>();
		}

		// The host is the first entry of the list; it is shown separately
		if (host != null) {
			contactList.remove(0);
			host.setGroupChairMan(true);
		}

		// Sorting by pinyin name keeps the row order in step with the side bar letters; a null
		// entry on either side compares as -1.
		Collections.sort(contactList, new Comparator<ContactInfo>() {

			@Override
			public int compare(ContactInfo lhs, ContactInfo rhs) {
				return lhs == null || rhs == null ? -1 : PinYinUtility.compare(lhs.name, rhs.name);
			}

		});
		// The confirm action sends the kick only when contributionId is set and at least one
		// number is selected; the outcome arrives later through onKickGroup.
		confirmDialog = DialogFactory.getConfirmDialog(this, "确认提示", "确定将该成员移出群",
				"取消", "确认", null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						if (contributionId != null && selectListTel != null && selectListTel.size() > 0) {

							mLoadingDialog.show();
							MessageService
									.getService()
									.kickMutiGroup(contributionId, selectListTel,
											GroupKickContactListActivity.this);
						}
					}
				});

		// Built once here, shown by the confirm action, and dismissed in onKickGroup on both
		// success and failure.
		mLoadingDialog = DialogFactory.getLoadingDialog(this, "正在移除群成员…", false, null);
	}

	private void loadView() {
		mAdapter.setContactList(contactList, host);
		contactListView.setAdapter(mAdapter);
		updateOKButton();
	}

	/**
	 * With nothing selected the label is the plain ok string, the layout is disabled and the text
	 * drawn at 60% alpha; with 3 selected the label reads "确定(3)" at full alpha and the layout is
	 * enabled.
	 */
	private void updateOKButton() {
		selectList = mAdapter.getSelectList();
		selectListTel = mAdapter.getSelectListTel();

		if (selectList.size() <= 0) {
			okButton.setText(R.string.ok);
			okLay.setEnabled(false);
			okButton.setAlpha(0.6f);
			okButton.setTextColor(getResources().getColor(R.color.cor1));
		} else {
			okButton.setText("确定(" + selectList.size() + ")");
			okButton.setAlpha(1.0f);
			okLay.setEnabled(true);
			okButton.setTextColor(getResources().getColor(R.color.cor1));
		}
	}

	/**
	 * Checks run in order: network first, then an empty selection, and the confirm dialog is shown
	 * only if not already showing, so a double tap does not show it twice.
	 */
	View.OnClickListener delClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Toast.makeText(context, R.string.mail_network_error_login, Toast.LENGTH_SHORT).show();
				return;
			}

			if (selectList.size() == 0) {
				Toast.makeText(context, "请选择人进行删除", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!confirmDialog.isShowing())
				confirmDialog.show();
		}
	};

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		// The adapter toggles the tapped row's selection, notifyDataSetChanged redraws the check
		// marks, and updateOKButton re-reads the selection.
		mAdapter.onItemClick(parent, view, position);
		mAdapter.notifyDataSetChanged();
		updateOKButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still showing so it does not outlive the activity window.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onGroupQuit(boolean result) {
		// do nothing

	}

	/**
	 * Created during construction on the UI thread, so it is bound to the main looper; it is used
	 * only to post onKickGroup's work there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	@Override
	public void onKickGroup(final MessageService.GroupInfo qInfo, final boolean result) {
		// Posting moves the view, dialog, toast and finish calls below onto the thread that owns
		// mHandler.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				if (result) {
					// Keep only the members whose number is not among the kicked ones
					String[] members = MsgUtil.getGroupMembersById(qInfo.mContributionId)
							.split(";");
					// sb collects the kept member entries, each followed by ';'; sbName collects
					// the removed names for the notice.
					StringBuilder sb = new StringBuilder();
					StringBuilder sbName = new StringBuilder();
					for (int i = 0; i < members.length; i++) {
						// b stays true unless the formatted number of members[i] equals one of the
						// kicked numbers.
						boolean b = true;
						for (String tel : qInfo.mTeles) {
							// The entry's number, without its name, must equal a kicked number.
							// For example, members "a;b;c" with kicked
							// {"b"} give "a;c;".
							if (tel.equals(MsgUtil.formatPhoneNum(members[i]))) {
								b = false;
							}
						}

						if (b) {
							sb.append(members[i] + ";");
						}
					}

					// String.split drops the trailing empty entry, so "a;c;" becomes {"a","c"} in
					// the cached member map.
					String[] newMembers = sb.toString().split(";");
					MessageService.mMembersMap.put(conversationId, newMembers);

					// Names come from this screen's selection rather than qInfo.mTeles; each is
					// followed by "、", which is trimmed when the notice text is built.
					for (ContactInfo contact : selectList) {
						sbName.append(contact.name + "、");
					}

					ContentValues values = new ContentValues();
					// The trailing ';' is cut before storing, so the group row matched by
					// contribution id gets "a;c".
					values.put("_members", sb.substring(0, sb.length() - 1));
					context.getContentResolver().update(RcsContract.Group.CONTENT_URI, values,
							"_contribution_id = ?", new String[] { qInfo.mContributionId });
					mLoadingDialog.dismiss();
					Toast.makeText(context, "移除成功", Toast.LENGTH_SHORT).show();
					// Inserts a local notice such as "你将A、B移出了群聊" into this conversation, stamped
					// with the current time.
					ContentValues values1 = new ContentValues();
					values1.put("_content_type", 5);
					values1.put("_packet_id", "");
					values1.put("_content", "你将" + sbName.substring(0, sbName.length() - 1) + "移出了群聊");
					values1.put("_conversation_id", conversationId);
					values1.put("_read", 0);
					values1.put("_send_recv", 1);
					values1.put("_address", "");
					values1.put("_status", 5);
					values1.put("_time", System.currentTimeMillis());
					context.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values1);
					finish();
				} else {
					// On failure, asks MessageService to refresh this conversation's member data
					// (null first argument), then closes the screen.
					MessageService.getService().onUpdateMemberInGroup(null, conversationId,
							contributionId);
					mLoadingDialog.dismiss();
					Toast.makeText(context, "移除不成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	@Override
	public void onRenameSubject(MessageService.GroupInfo qInfo, boolean result) {
		// do nothing

	}

	SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The adapter maps the touched letter to a row; -1 means no row starts with it, so the
			// list is not moved.
			int position = mAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				contactListView.setSelection(position);
			}
		}

		@Override
		public void onThouchFinish() {
			// Hides the letter popup once the touch ends.
			if (mSideBar.getTextView() != null
					&& mSideBar.getTextView().getVisibility() == View.VISIBLE) {
				mSideBar.getTextView().setVisibility(View.INVISIBLE);
			}
		}
	};
}
