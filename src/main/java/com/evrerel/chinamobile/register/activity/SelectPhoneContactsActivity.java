/*
 * Lets the user pick phone numbers from the device contacts and the SIM card and returns them to
 * the launching activity. onCreate reads the launch intent, builds the list and adapter, then
 * loads both sources and sorts them by pinyin. PhoneContactAdapter works with resultMap through
 * mSelectCallBack, which also blocks numbers the caller already has and keeps the OK button's
 * count current. OK returns the selected ContactInfo list under RESULT_TO_REGISTER_ENTERPRISE with
 * result code 110; back finishes with no data.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.register.adapter.PhoneContactAdapter;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 手机通讯录联系人选择
 */
public class SelectPhoneContactsActivity extends Activity {

	/**
	 * 从其他Activity启动该页面时，传递数据使用的key值
	 */
	public static final String INTENT_REQUEST_FROM_KEY = "key_request_from";

	/**
	 * Passed to setResult in place of RESULT_OK when OK finishes with at least one contact.
	 */
	public static final int RESULT_CODE_TO_REGISTER = 110;
	
	public static final String RESULT_TO_REGISTER_ENTERPRISE = "key_to_register_enterprise";

	private static final String UNKNOWN = "未知";

	/**
	 * A request-source value; any value other than -1 passes the check in getDataFromActivity.
	 */
	public static final int REQ_FROM_REGISTER_ENTERPRISE = 100;
	
	/***
	 * 已经选择的成员 key_selected_uid_list选中的联系人数据，已经选择的成员，在此就不需再选中了
	 * */
	public static final String SELECTED_TELE_LIST = "key_selected_uid_list";

	// 启动该页面的来源
	private int mRequestFrom = -1;

	private ListView mListView;

	private TextView backBtn;

	private TextView okBtn;

	/**
	 * Holds every number already taken from either source; HashSet.add returning false is what
	 * skips a duplicate, compared as exact strings.
	 */
	private HashSet<String> nums = new HashSet<String>();

	private PhoneContactAdapter mAdapter;

	private ArrayList<ContactInfo> mContactList;

	private TextView mDialogText;

	private TextView mHintText;

	private SideBar mSideBar;

	// 选中的联系人的集合
	private HashMap<String, ContactInfo> resultMap;

	private ArrayList<String> mSelectedContactList; // 已经选择的联系人

	// 联系人展示用的查询字段
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Photo.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	// 联系人名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	// 联系人的电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	// 头像ID
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	// 联系人的ID
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用oncreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_phonecontact);
		// Order matters: initData creates the collections initView builds the adapter from, and
		// bindData fills them and then notifies that adapter.
		initData();
		initView();
		bindData();
		if (mContactList != null && mContactList.size() == 0) {
		}

	}

	@Override
	protected void onResume() {
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用onResume");

		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用onPause");

		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用onStop");

		super.onStop();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	private void initView() {

		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用initView");

		mSideBar = (SideBar) findViewById(R.id.listview_sidebar);
		mDialogText = (TextView) findViewById(R.id.listview_dialog_text);
		mHintText = (TextView) findViewById(R.id.contact_is_empty);
		mSideBar.setVisibility(View.VISIBLE);
		mSideBar.setTextView(mDialogText);
		mSideBar.setOnTouchingLetterChangedListener(onTouchLetterListener);

		okBtn = (TextView) findViewById(R.id.tv_ok);
		// Starts dimmed and disabled; refreshView enables it once resultMap has an entry.
		okBtn.setAlpha(0.6f);
		okBtn.setEnabled(false);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
				// Values come in HashMap order, not in the list's sorted order.
				contactList.addAll(resultMap.values());
				int count = contactList.size();
				// With nothing selected the click does nothing and the screen stays open.
				if(count > 0){
					intent.putParcelableArrayListExtra(
							RESULT_TO_REGISTER_ENTERPRISE, contactList);
					setResult(RESULT_CODE_TO_REGISTER, intent);
					finish();
				}
			}
		});
		backBtn = (TextView) findViewById(R.id.tv_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.lv_contacts);

		// Built while mContactList is still empty; bindData fills and sorts mContactList
		// afterwards and then calls notifyDataSetChanged.
		mAdapter = new PhoneContactAdapter(this, resultMap, mContactList, mSelectCallBack);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				mAdapter.onItemClick(parent, view, position);
			}
		});

		mListView.setSelection(0);
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用initView中mContactList的size" + mContactList.size());

	}

	private void initData() {

		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用initData");

		resultMap = new HashMap<String, ContactInfo>();
		mContactList = new ArrayList<ContactInfo>();
		getDataFromActivity();
		// getStringArrayListExtra returns null when the extra is absent; the empty list lets
		// isCheckBoxEnable call contains safely.
		if (mSelectedContactList == null) {
			mSelectedContactList = new ArrayList<String>();
		}
		
	}

	private void bindData() {

		// Phone contacts are read first, so a number found in both sources keeps its phone-book
		// name and the SIM copy is skipped.
		getPhoneContacts();
		getSIMContacts();

		if (mContactList.isEmpty()) {
			mHintText.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mSideBar.setVisibility(View.GONE);
		} else {
			mHintText.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mSideBar.setVisibility(View.VISIBLE);
		}
		// Sorting after both loads interleaves SIM entries with phone entries by name.
		Collections.sort(mContactList, new Comparator<ContactInfo>() {
			@Override
			public int compare(ContactInfo lhs, ContactInfo rhs) {
				return PinYinUtility.compare(lhs.name, rhs.name);
			}
		});
		mAdapter.notifyDataSetChanged();
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用bindData");

	}

	SideBar.OnTouchingLetterChangedListener onTouchLetterListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {

			// Scrolls to the row the adapter reports for the touched letter; for -1 the list stays
			// where it is.
			int position = mAdapter.getPostionInContact(s.charAt(0));

			if (position != -1) {
				mListView.setSelection(position);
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
	
	/**
	 * finish() only marks the activity as finishing, so onCreate still goes on to build the view
	 * and load contacts.
	 */
	private void getDataFromActivity() {

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {

			mRequestFrom = intent.getIntExtra(INTENT_REQUEST_FROM_KEY, -1);
			if (mRequestFrom == -1) {
				finish();
			} else {

				mSelectedContactList = intent
						.getStringArrayListExtra(SELECTED_TELE_LIST);

			}
		}

	}
	
	/**
	 * Each phone row is one number, so a contact with several valid, unseen numbers yields several
	 * ContactInfo entries; an empty name becomes UNKNOWN.
	 */
	private void getPhoneContacts() {

		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用getPhoneContacts");

		try {
			ContentResolver resolver = getContentResolver();

			// 获取手机联系人
			Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					PHONES_PROJECTION, null, null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {
					// 得到手机号码
					String phoneNumber = phoneCursor
							.getString(PHONES_NUMBER_INDEX);
					// 当手机号码为空，或者不合法，或者已经存在时 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber)
							|| !Utility.checkPhoneNumber(phoneNumber)
							|| !nums.add(phoneNumber)) {
						continue;
					}
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);

					ContactInfo mContactInfo = new ContactInfo();
					if (TextUtils.isEmpty(contactName)) {
						mContactInfo.name = UNKNOWN;
					} else {
						mContactInfo.name = contactName;
					}

					mContactInfo.tele = phoneNumber;
					mContactList.add(mContactInfo);
				}

				phoneCursor.close();
			}
		} catch (NullPointerException e) {
			MyLogger.getLogger().e(e);
		}
	}
	
	private void getSIMContacts() {
		MyLogger.getLogger().d(
				"SelectPhoneContactsActivity中调用getSIMContacts");

		// Android's SIM ADN provider, queried with all columns and read through the "name" and
		// "number" column names.
		Uri uri = Uri.parse("content://icc/adn");

		// 获取SIM卡联系人
		Cursor phoneCursor = null;
		try {
			phoneCursor = getContentResolver().query(uri, null, null,
					null, null);

			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					String phoneNumber = phoneCursor.getString(phoneCursor
							.getColumnIndex("number"));

					// 当手机号码为空，或者不合法，或者已经存在时 跳过当前循环
					if (TextUtils.isEmpty(phoneNumber)
							|| !Utility.checkPhoneNumber(phoneNumber)
							|| !nums.add(phoneNumber)) {
						continue;
					}

					String contactName = phoneCursor.getString(phoneCursor
							.getColumnIndex("name"));

					ContactInfo mContactInfo = new ContactInfo();
					if (TextUtils.isEmpty(contactName)) {
						mContactInfo.name = UNKNOWN;
					} else {
						mContactInfo.name = contactName;
					}

					mContactInfo.tele = phoneNumber;
					mContactList.add(mContactInfo);
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger().e(e);
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
	}
	
	/**
	 * 
	 * 选择回调
	 *
	 */
	public interface SelectCallBack {
		/**
		 * 
		 * 判断否增加
		 * 
		 * @param uid
		 */
		public SelectResultType onSelected(String uid, ContactInfo contact);

		/**
		 * 
		 * 判断否减少
		 * 
		 * @param uid
		 */
		public SelectResultType onUndoSelected(String uid);

		/**
		 * 
		 * 刷新界面，更改底部选中的状态
		 * 
		 */
		public void refreshView();

		/**
		 * 
		 * 判断选项时候可用
		 * 
		 * @param uid
		 */
		public boolean isCheckBoxEnable(String uid);

	}
	
	/**
	 * Keeps resultMap keyed by the uid the adapter passes; a call that changes nothing returns
	 * CONTAIN or NOT_CONTAIN, e.g. selecting the same key twice gives SUCCESS, then CONTAIN.
	 */
	private SelectCallBack mSelectCallBack = new SelectCallBack() {

		@Override
		public SelectResultType onSelected(String uid, ContactInfo contact) {

			SelectResultType resultType = SelectResultType.SUCCESS;
			if (resultMap.containsKey(uid)) {
				resultType = SelectResultType.CONTAIN;
			} else {
				resultMap.put(uid, contact);
				mAdapter.notifyDataSetChanged();
			}

			return resultType;
		}

		@Override
		public SelectResultType onUndoSelected(String uid) {

			SelectResultType resultType = SelectResultType.SUCCESS;
			if (resultMap.containsKey(uid)) {
				resultMap.remove(uid);
				mAdapter.notifyDataSetChanged();
			} else {
				resultType = SelectResultType.NOT_CONTAIN;
			}
			return resultType;
		}

		@Override
		public void refreshView() {

			// With no selection the button shows the plain label, dimmed and disabled; with three
			// picks it reads 确定(3) and is enabled.
			if (resultMap.size() <= 0) {
				okBtn.setText(R.string.ok);
				okBtn.setAlpha(0.6f);
				okBtn.setTextColor(getResources().getColor(R.color.cor1));
				okBtn.setEnabled(false);
			} else {

				okBtn.setText("确定(" + resultMap.size() + ")");
				okBtn.setAlpha(1f);
				okBtn.setTextColor(getResources().getColor(R.color.cor1));
				okBtn.setEnabled(true);

			}

		}

		@Override
		public boolean isCheckBoxEnable(String phone) {
			// A number already in the caller's SELECTED_TELE_LIST cannot be checked; the match is
			// exact string equality.
			return !mSelectedContactList.contains(phone);
		}

	};

}
