/*
 * Shows the user's favourite contacts. Each resume clears the list and calls getCollectData, which
 * starts a CollectListTask for the "favoriteList" request unless one is already pending. On
 * success, the local collect table is wiped except for the row named 小移 and refilled from the
 * server reply. On failure, the table is left as it was. Either way, getCollectListData then reads
 * the table back, keeps the rows ContactsUtil reports as visible, and refreshes the adapter, which
 * shares the same list object.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.adapter.ContactCollectAdapter;
import com.evrerel.chinamobile.contact.asyncTask.CollectListTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.ArrayList;

public class ContactsCollectActivity extends Activity{

	private ContactsUtil contactsUtil;
	private TextView mTitle;

	private Dialog mWaitingDialog;
	/**
	 * The adapter is built on this exact object, so it must be changed in place with clear and
	 * add, never reassigned, or the view stops tracking it.
	 */
	private ArrayList<ContactInfo>  	 list = new ArrayList<ContactInfo>();
	private ContactCollectAdapter mAdapter;
	private ListView mListView ;

	/**
	 * Stays -1 until the first successful query, then holds the table's row count, including rows
	 * later dropped by the visibility check.
	 */
	private int contactCollectCount = -1; // 联系人总数

	/**
	 * Set when a task starts and cleared in both callbacks, so overlapping resumes start at most
	 * one task at a time.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list_group);
		contactsUtil = ContactsUtil.getInstance(this);
		initView();

	}

	private void initView() {

		mTitle = (TextView) findViewById(R.id.titlebar_title_name);
		findViewById(R.id.contact_add).setVisibility(View.GONE);
		mTitle.setText("我的收藏");
		mListView = (ListView) findViewById(R.id.activity_contact_list_index_expandableList);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The position indexes straight into list, because the adapter renders that same
				// list.
				final ContactInfo ci = list.get(position);
				if (ci != null) {
					Intent i = new Intent(ContactsCollectActivity.this, ContactsDetailActivity.class);
					Bundle bundle = new Bundle();
					/** 判断是否是yiqi小秘书  */
					if (ci.name.endsWith(getResources().getString(R.string.yiqisecretar))) {
						// A name ending in the secretary string gets request type 1 and the whole
						// ContactInfo as a parcelable. Every other contact gets type 2 with only
						// its tele value as contactId.
						bundle.putInt("request_type", 1);
						bundle.putParcelable("contactInfo", ci);
					} else {
						bundle.putInt("request_type", 2);
						bundle.putString("contactId", ci.tele);
					}
					i.putExtras(bundle);
					startActivity(i);
				} else {
					Toast.makeText(ContactsCollectActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}

			}
		});

		mAdapter = new ContactCollectAdapter(list, ContactsCollectActivity.this);
		mListView.setAdapter(mAdapter);
	}

	private void bindAllData() {
		// If a task is already pending, getCollectData does nothing. The list then stays empty
		// until that task's callback fills it.
		list.clear();
		mAdapter.notifyDataSetChanged();
		getCollectData();
	}

	private void getCollectData() {
		if (!isRefreshing) {
			isRefreshing = true;
			showWaitingDialog();
			CollectListTask task = new CollectListTask(new CollectListTask.CollectListCallBack() {

				@Override
				public void getCollectTask(ArrayList<ContactInfo> mData) {
					// Cleared first, so a later resume can start a new task even if the steps
					// below throw.
					isRefreshing = false;

					Uri uriContact = RcsContract.Contact2.CONTACT_URI_COLLECT;
					// Deletes every row except the one named 小移, so that row survives each refresh
					// while the rest mirror the server.
					getContentResolver().delete(uriContact,
							"name != ?", new String[]{"小移"});

					// A null or empty reply leaves only the preserved row or rows in the table.
					if (null != mData && mData.size() > 0) {
						for (int i = 0; i < mData.size(); i++) {
							ContactInfo mContactInfo = mData.get(i);
							if (null != mContactInfo) {
								ContentValues values = new ContentValues();
								values.put("name", mContactInfo.name);
								values.put("telephonenum", mContactInfo.tele);
								values.put("imag_path", mContactInfo.imag);
								values.put("organiztion_name", mContactInfo.organizationName);
								values.put("emailaddress", mContactInfo.email);
								values.put("visibility", mContactInfo.visibility);
								values.put("imacct", mContactInfo.imacct);
								Cursor cursor = null;
								try {
									// A failed insert is logged and the loop moves on, so one bad
									// contact does not stop the rest from being stored.
									getContentResolver().insert(uriContact, values);
								} catch (Exception e) {
									MyLogger.getLogger("all").e("", e);
								}  finally {
									if (cursor != null) {
										cursor.close();
									}
								}
							}
						}
					}

					getCollectListData();
				}

				@Override
				public void failed() {
					isRefreshing = false;
					// On failure, whatever the table already holds is shown.
					getCollectListData();
				}
			});
			task.execute(URLHandler.getReqeust("favoriteList"));
		}
	}

	private void getCollectListData() {
		// The dialog is hidden before the query, so it closes even if reading the table fails.
		hideWaitingDialog();

		try {
			Cursor cursorContact = getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null, null, null, null);

			if (cursorContact != null) {
				contactCollectCount = cursorContact.getCount();
			}

			if (cursorContact != null) {
				if (contactCollectCount > 0) {
					cursorContact.moveToFirst();
					while (!(cursorContact.isAfterLast())) {
						ContactInfo itemInfo = contactsUtil.getCollectInfoFromCursor(cursorContact);
						ContactsUtil contactsUtil = ContactsUtil.getInstance(ContactsCollectActivity.this);
						// Only contacts whose position and organization path pass the visibility
						// check reach the list.
						if(contactsUtil.getContactVisibility(itemInfo.position,itemInfo.organization_path)){
							list.add(itemInfo);
						}
						cursorContact.moveToNext();
					}
				}
				// runOnUiThread runs the refresh at once when already on the UI thread, and posts
				// it otherwise.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						mAdapter.notifyDataSetChanged();
					}
				});
				if (cursorContact != null) {
					cursorContact.close();
				}
			}

		} catch (Exception e) {
			MyLogger.getLogger(ContactsCollectActivity.class.getSimpleName()).e(e.getMessage());
		}

	}

	/**
	 * The dialog is created lazily and reused while it exists.
	 */
	private void showWaitingDialog() {
		if (null == mWaitingDialog) {
			mWaitingDialog = DialogFactory.getLoadingDialog(this,
					getString(R.string.mail_list_refreshing), true, null);
		}

		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	private void hideWaitingDialog() {
		if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			// Nulled so that the next showWaitingDialog builds a fresh dialog.
			mWaitingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);

		// Reloads on every resume, so changes made in the detail screen show up on return.
		bindAllData();

	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	/**
	 * Takes a View, the signature a click handler needs, and simply ends the activity.
	 */
	public void onBack(View v) {
		finish();
	}

}
