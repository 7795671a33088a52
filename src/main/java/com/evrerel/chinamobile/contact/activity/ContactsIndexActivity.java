/*
 * Shows the contacts home screen. onCreate inflates the layout, makes this activity the click
 * listener for each entry row and fills the organization, company and department labels from the
 * ProfileDO singleton. onClick then sends each row to its own screen by view id, while onSearch
 * and onQuestion act as click handlers named by the layout. The remaining helpers load favourite
 * contacts from the content provider into collectOrg and build a Node tree of organizations and
 * contacts. These helpers share the contactCollectCount, tempCommonContacts, isCollectDataChanged
 * and hasCollectContact fields.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.adapter.ContactsMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupMainActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class ContactsIndexActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "ContactsIndexActivity";
	
	public static final String CONTACTINFO = "contactInfo";  // 联系人选项传递数据的标志
	public static final String ISSHOWCHATBTN = "isShowChatBtn"; // 是否显示聊天按钮传递数据的标志
	
	private ImageView mcontact_index_org_img;
	private LinearLayout llAddressList;
	private LinearLayout llFriendList;
	private LinearLayout llXiaoyi;
	private ScrollView scrollView;
	private LinearLayout mcontact_index_org_layout;
	private LinearLayout mcontact_index_company_layout;
	
	private TextView mcontact_index_org_text;
	private TextView mcontact_index_company_text;
	
	private LinearLayout mcontact_index_dept_layout;
	private TextView mcontact_index_dept_text;
	
	private ContactsUtil contactsUtil;
	private ProgressBar mloading_pb;
	
	public static Dialog mUpdateDialog;
	
	private ContactsMyDepartmentAdapter mAdapter;
	
	/**
	 * -1 can never equal a cursor row count, so the first getCollectListData call always treats
	 * the favourites as changed.
	 */
	private int contactCollectCount = -1;
	private boolean isCollectDataChanged = true;
	private int tempCommonContacts = -1;
	
	private List<ContactOrganization> list = new ArrayList<ContactOrganization>();
	
	private Activity act;
	private List<ContactOrganization> departmentOrg = null;
	private ContactOrganization collectOrg = null;
	/**
	 * When true, the next contact batch added by addChildrenNodes uses the five-argument Node
	 * constructor; the flag is cleared after that batch.
	 */
	private boolean hasCollectContact = false;
	private boolean isFirstLoad = false;
	
	
	private Node rootNode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list_index);
		act = this;
		
		// Views must be bound before the three setters below, because those setters write into the
		// text views found here.
		initViews();
		setOrganizationName();
		setComanyName();
		setDeptName();
		
		MyLogger.getLogger(TAG).i("ContactsIndexActivity onCreate ContactIndex Activity");
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        UEProbAgent.onResume(this);
		
		// Refreshes the adapter's views each time the screen comes back to the foreground.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	private void initViews() {
		contactsUtil = ContactsUtil.getInstance(this);
		
		mcontact_index_org_img = (ImageView) findViewById(R.id.contacts_main_orga_img);
		mcontact_index_org_layout = (LinearLayout) findViewById(R.id.contacts_main_orga_layout);
		mcontact_index_company_layout = (LinearLayout) findViewById(R.id.contacts_main_company_layout);
		llAddressList = (LinearLayout) findViewById(R.id.ll_mine_address_list);
		llFriendList = (LinearLayout) findViewById(R.id.ll_mine_friend_list);
		llXiaoyi = (LinearLayout) findViewById(R.id.ll_contact_xiaoyi);
		scrollView = (ScrollView) findViewById(R.id.sv_main);
		// 拦截滚动视图的所有触摸事件
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		llAddressList.setOnClickListener(this);
		llFriendList.setOnClickListener(this);
		llXiaoyi.setOnClickListener(this);
		mcontact_index_company_layout.setOnClickListener(this);
		
		mcontact_index_org_text = (TextView) findViewById(R.id.contacts_main_orga_text);
		mcontact_index_company_text = (TextView) findViewById(R.id.contacts_main_company_text);
		
		mcontact_index_dept_layout = (LinearLayout) findViewById(R.id.contacts_main_dept_layout);
		mcontact_index_dept_layout.setOnClickListener(this);
		mcontact_index_dept_text = (TextView) findViewById(R.id.contacts_main_dept_text);
		
		mloading_pb = (ProgressBar) findViewById(R.id.loading_pb);
		
		mcontact_index_org_layout.setOnClickListener(this);
		findViewById(R.id.rl_group).setOnClickListener(this);
		findViewById(R.id.rl_intreast).setOnClickListener(this);
		findViewById(R.id.rl_collect).setOnClickListener(this);
		
		
		mAdapter = new ContactsMyDepartmentAdapter(this,  true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

        UEProbAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_intreast:
			Intent intreastIntent = new Intent();
			intreastIntent.setClass(getApplicationContext(),
					InterestsGroupMainActivity.class);
			startActivity(intreastIntent);
			break;
		case R.id.rl_group:
			Intent groupIntent = new Intent();
			groupIntent.setClass(getApplicationContext(),
					ContactsGroupActivity.class);
			// Passes 0 to ContactsGroupActivity under the "type" key.
			groupIntent.putExtra("type", 0);
			startActivity(groupIntent);
			break;
		case R.id.rl_collect:
			Intent collectIntent = new Intent();
			collectIntent.setClass(getApplicationContext(),
					ContactsCollectActivity.class);
			startActivity(collectIntent);

			break;

		case R.id.contacts_main_orga_layout:
			Intent orgIntent = new Intent();
			orgIntent.setClass(getApplicationContext(),
					ContactsOrganizationGroupListActivity.class);
			startActivity(orgIntent);

			break;
		case R.id.contacts_main_company_layout:
			// Opens the same list screen as the organization row, but with the isfromStaffCompany
			// extra set to true.
			showStaffCompany();
			break;
		case R.id.contacts_main_dept_layout:
			// Opens the same target as showDeptStaff, but started from the activity rather than
			// from the application context.
			startActivity(new Intent(act, DeptMoreActivity.class));
			break;
			
			case R.id.ll_mine_address_list:
				startActivity(new Intent(act, PhoneContractListActivity.class));
				break;
			case R.id.ll_mine_friend_list:
				startActivity(new Intent(act, XiaoyiFriendListActivity.class));
				break;
			case R.id.ll_contact_xiaoyi:
				// Opens the same MessageActivity.showTeamGroup as onQuestion with null arguments,
				// except that this row passes true where onQuestion passes false.
				MessageActivity.showTeamGroup(this, null, null, true);
				break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索联系人
	 * @param v
	 */
	public void onSearch(View v) {

        // Records the "ContactSearch" event through UEProbAgent before the search screen opens.
        UEProbAgent.onEvent(this, "ContactSearch");
		Intent intent = new Intent(this, ContactSearchActivity.class);
		startActivity(intent);
	}
	
	public void onQuestion(View v) {
		MessageActivity.showTeamGroup(this, null, null, false);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default key handling, including
		// its back-key handling, and reports every key as not consumed.
		return false;
	}

	


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	private void setOrganizationName() {
		mcontact_index_org_text.setText(ProfileDO.getInstance().getCompanyName());
	}
	
	private void setComanyName(){
		mcontact_index_company_text.setText(ProfileDO.getInstance().getStarffComanyName());
	}
	
	private void setDeptName(){
		// A null or empty department array returns early, so the label keeps its layout text.
		if(ProfileDO.getInstance().getDepartmentName() == null
				|| ProfileDO.getInstance().getDepartmentName().length <= 0)
			return;
		String departString = "";
		// Only a single department name is written; with two or more names the label is left
		// unchanged.
		if(ProfileDO.getInstance().getDepartmentName().length == 1){
			departString += ProfileDO.getInstance().getDepartmentName()[0];
			mcontact_index_dept_text.setText(departString);
		}
		
	}
	
	private void getCollectListData(){
		Cursor contactCursor ;
		ContactOrganization org = null;
		try {
			// Loads all favourite contacts and compares the row count with contactCollectCount to
			// decide whether to rebuild. For example, 3 rows against -1 marks the data as changed,
			// while 3 rows against 3 keeps the existing collectOrg.
			contactCursor = getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null, null, null, null);
			if(contactCursor != null){
				tempCommonContacts = contactCursor.getCount();
				if (contactCollectCount != tempCommonContacts) {
					isCollectDataChanged = true;
				} else {
					isCollectDataChanged = false;
				}
			}
			
			if (contactCursor != null && isCollectDataChanged) {
				// With zero rows, org stays null, so collectOrg is reset to null rather than left
				// with stale contacts.
				if (tempCommonContacts > 0) {
					org = new ContactOrganization();
					org.setName(getString(R.string.commoncontacts));
					List<ContactInfo> contactList = new ArrayList<ContactInfo>();
					contactCursor.moveToFirst();
					while (!contactCursor.isAfterLast()) {
						ContactInfo contact = contactsUtil
								.getCollectInfoFromCursor(contactCursor);
						// Rows that fail the visibility check on position and organization path
						// are dropped, so the list can be shorter than the cursor count.
						boolean visiable = ContactsUtil.getInstance(this)
								.getContactVisibility(contact.position,
										contact.organization_path);
						if (visiable) {
							contactList.add(contact);
						}
						contactCursor.moveToNext();
					}
					org.setContactList(contactList);
				}
				collectOrg = org;
			}
			
			// 关闭cursor
			if (contactCursor != null)
				contactCursor.close();
		}catch (IllegalStateException e) {
			MyLogger.getLogger(TAG).e(e.getMessage());
		}
	}
	
	/**
	 * Builds the tree depth first. Under parent it appends one leaf per contact and then one node
	 * per sub-organization, and each sub-organization node recurses into that organization's own
	 * contacts and sub-organizations. Every child also gets its parent link. For example, contacts
	 * A and B with organization X are appended as A, B, X. X is marked last; B is not, because X
	 * follows it. X's members then go under X.
	 */
	private void addChildrenNodes(Node parent, List<ContactInfo> contactList,
			List<ContactOrganization> list) {
		if (contactList != null) {
			for (int i = 0; i < contactList.size(); i++) {
				ContactInfo contactInfo = contactList.get(i);
				Node node;
				if (hasCollectContact) {
					node = new Node(contactInfo.name, contactInfo.position_name,
							true, contactInfo, true);
				} else {
					node = new Node(contactInfo.name, contactInfo.position_name,
							true, contactInfo);
				}

				if (i == contactList.size() - 1) {
					// The last contact gets the last flag only when no sub-organizations follow
					// it, so the connecting line continues down to them.
					if(list != null && list.size() !=0){
						
					}else{
						node.setIsLast(true);//当联系人是最后一层的时候否则做线
					}
				}
				parent.add(node);
				node.setParent(parent);
			}
			// Resetting the flag here limits the five-argument form to the first contact list
			// processed after the flag was set; nested lists use the four-argument form.
			hasCollectContact = false;
		}
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				ContactOrganization organization = list.get(j);
				Node node = new Node(organization.getName(), false);
				node.setOrganization(organization);
				parent.add(node);
				node.setParent(parent);

				if (j == list.size() - 1) {
					// Only the final sub-organization at each level is flagged, and this happens
					// before its own children are added beneath it.
					node.setIsLast(true);//为了组织中最后一个节点最线的处理
				}
				addChildrenNodes(node, organization.getContactList(),
						organization.getOrganizationList());
			}
		}
	}
	/**
	 * Reached from the company row in onClick, and also callable from outside because it is
	 * public.
	 */
	public void showStaffCompany(){
		Intent orgIntent = new Intent();
		orgIntent.putExtra("isfromStaffCompany", true);
		orgIntent.setClass(getApplicationContext(),
				ContactsOrganizationGroupListActivity.class);
		startActivity(orgIntent);
	}
	
	
	/**
	 * Opens the department screen from the application context, as the department row does through
	 * act.
	 */
	public void showDeptStaff(){
		Intent orgIntent = new Intent();
		orgIntent.setClass(getApplicationContext(),
				DeptMoreActivity.class);
		startActivity(orgIntent);
	}
}
