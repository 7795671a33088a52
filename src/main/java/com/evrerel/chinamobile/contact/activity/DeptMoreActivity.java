/*
 * Shows the user's own departments as a collapsible tree in a list, then refreshes that tree from
 * the server. bindAllData reads departmentOrg from contactsUtil.getMyDepartment(), builds a Node
 * tree from the shared list field and hands it to the adapter. It then posts message 0 so the
 * handler calls loadData, which shows the spinner and sends the request. The contact-request
 * observer attached in onCreate merges the reply into departmentOrg by tag, copies it into list
 * and rebuilds the tree, or posts message 1 to show the retry view. Tapping a person opens their
 * details, tapping a level-1 branch toggles it, and deeper branches open the organization list
 * screen.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.adapter.ContactsMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class DeptMoreActivity extends Activity implements View.OnClickListener{
	public static final String ISSHOWCHATBTN = "isShowChatBtn";	
	public static final String CONTACTINFO = "contactInfo";
	public static final String TAG = "DeptMoreActivity";
	public static Dialog mUpdateDialog;
	private LinearLayout mcontact_index_org_layout,mcontact_index_group_layout;
	private LinearLayout mcontact_index_company_layout;
	private LinearLayout mcontact_index_dept_layout;
	private ImageView mcontact_index_org_img,mcontact_index_group_img;
	private TextView mcontact_index_org_text,mcontact_index_company_text,mcontact_index_dept_text;
	private ContactsUtil contactsUtil;
	private ListView mListView;
	private TextView tvTitle;
	private RelativeLayout mloading_layout;
	private RelativeLayout mLoadingFailed;
    private ProgressBar mloading_pb;
    private Node rootNode;
	private ContactsMyDepartmentAdapter mAdapter;
	private int contactCollectCount = -1;
	
	private boolean isCollectDataChanged = true; 
    private int tempCommonContacts = -1;
    /**
     * Holds the same organization objects as departmentOrg after the last successful reply;
     * bindAllData builds from it, so the bind in onCreate shows only the root until the first
     * reply arrives.
     */
    private List<ContactOrganization> list = new ArrayList<ContactOrganization>();
    
    /**
     * Message 0 starts a server load and message 1 switches to the retry view; posting defers the
     * work until the current message has finished.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		switch(msg.what){
    		case 0:
    			loadData();
    			break;
    		case 1:
    			showRefreshBtn();
    			break;
    		}
    	};
    };
    
	/**
	 * The observer is attached before bindAllData so the reply to the request it triggers is
	 * caught; isFirstLoad stops the onResume that follows creation from binding a second time.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activty_contact_dept);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
		initViews();
		MyLogger.getLogger(TAG).i("DeptMoreActivity onCreate ContactIndex Activity");
		isFirstLoad = true;
		bindAllData(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only a return to this screen after creation rebuilds the tree and asks the server again.
		if(!isFirstLoad){
			bindAllData(true);
		}
		isFirstLoad = false;
		UEProbAgent.onResume(this);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void initViews(){
		contactsUtil = ContactsUtil.getInstance(this);
		mloading_layout = (RelativeLayout)findViewById(R.id.loading_layout);
		mListView = (ListView)findViewById(R.id.contact_tree_listview);
		tvTitle = (TextView)findViewById(R.id.titlebar_title_name);
		tvTitle.setText("我的部门");
		findViewById(R.id.contact_search).setVisibility(View.VISIBLE);
		findViewById(R.id.contact_question).setVisibility(View.VISIBLE);
		mLoadingFailed = (RelativeLayout)findViewById(R.id.rl_failed);
		// Retry starts the server load directly, without going through the handler.
		findViewById(R.id.tv_org_loading_failed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		mloading_pb = (ProgressBar)findViewById(R.id.org_loading);
		mAdapter = new ContactsMyDepartmentAdapter(this, true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The adapter maps the list position back to the tree node shown there.
				Node node = ((ContactsMyDepartmentAdapter) parent.getAdapter()).getSeletedNode(position);
				if(node!=null){
					if(node.isLeaf()){
						ContactInfo contactInfo = node.getContactInfo();
						if(contactInfo!=null){
							Intent intent = new Intent(DeptMoreActivity.this,ContactsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("request_type", 1);
							bundle.putParcelable("contactInfo", contactInfo);
							intent.putExtras(bundle);
							startActivity(intent);								
						}else{
							Toast.makeText(DeptMoreActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						}
					}else {
						// Level-1 branches expand or collapse in place; deeper branches open their
						// organization on a separate screen.
						if (node.getLevel() == 1) {
							((ContactsMyDepartmentAdapter) parent.getAdapter()).expandOrCollapse(position);							
						} else{
							Intent intent = new Intent(DeptMoreActivity.this,ContactsOrganizationGroupListActivity.class);
							intent.putExtra("isfromindex", true);
							intent.putExtra("organazation_tag", node.getOrganization());
							startActivity(intent);
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}
	
	private void bindAllData(boolean isUpdata){
			// The observer merges replies into this list, so it must be non-null before any reply
			// arrives, or the for-each there throws a NullPointerException.
			departmentOrg = contactsUtil.getMyDepartment();
			// A fresh root each time, so nodes from an earlier bind are not carried over.
			rootNode = new Node("我的部门");
			addChildrenNodes(rootNode, null, list);
			if(mListView.getAdapter() == null){
				mListView.setAdapter(mAdapter);
			}
			mAdapter.setCollapseNode(rootNode, 2);
			

			mAdapter.notifyDataSetChanged();
			showMyDepartmentLoading(false);
			
			// Every bind ends by queuing a server refresh, so each call causes one request.
			handler.sendEmptyMessage(0);
	}
	
	private void loadData(){
		showMyDepartmentLoading(true);
		ContactsUtil.getInstance(this).loadMyDepartmentFromServer(ProfileDO.getInstance().getDepartmentIds(), ProfileDO.getInstance().getDepartmentName());
	}
	
	/**
	 * Swaps the list and the animated spinner; either way the failure view is hidden, so a new
	 * load or a result clears an earlier failure.
	 */
	private void showMyDepartmentLoading(boolean isShow){
		if(isShow){
			mListView.setVisibility(View.GONE);
			mloading_layout.setVisibility(View.VISIBLE);
			mloading_pb.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_ani));
		}else{
			mListView.setVisibility(View.VISIBLE);
			mloading_layout.setVisibility(View.GONE);
			mloading_pb.clearAnimation();
		}
		mLoadingFailed.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.contacts_main_orga_layout:
			Intent orgIntent = new Intent();
			orgIntent.setClass(getApplicationContext(),ContactsOrganizationGroupListActivity.class);
			startActivity(orgIntent);
			break;
		}
	}
	
	public void onSearch(View v){
		Intent intent = new Intent(this,ContactSearchActivity.class);
		startActivity(intent);
	}
	public void onQuestion(View v){
		//询问通讯录小助手
		MessageActivity.showTeamGroup(this, null, null,true);
	}
	public void onBack(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}
	
	/**
	 * The list keeps the visibility loadData gave it (hidden), so only the failure view and its
	 * retry text show.
	 */
	private void showRefreshBtn(){
		mLoadingFailed.setVisibility(View.VISIBLE);
		mloading_layout.setVisibility(View.GONE);
		mloading_pb.clearAnimation();
	}
	
	private List<ContactOrganization> departmentOrg = null;
	private ContactRequestObserver observer = new ContactRequestObserver(){
		@Override
		public void IContactRequstObserver_LoadMyDepartmentFinish(
				IContactTaskModel dataModel, RequestResult result) {
			MyDepartmentModel mModel = (MyDepartmentModel)dataModel;
			
			
			// Any result other than FAILED is merged; FAILED shows the retry view and leaves the
			// current tree as it is.
			if(mModel.mOrgList.size()>=0&&result!=RequestResult.FAILED){
				// Each local organization whose tag equals a returned one takes that one's
				// contacts and sub-organizations; unmatched ones keep their earlier lists, and if
				// several returned entries share a tag the last one wins.
				for (ContactOrganization org:departmentOrg){
					for (ContactOrganization temp:mModel.mOrgList){
						if(org.getTag().equals(temp.getTag())){
							org.setContactList(temp.getContactList());
							org.setOrganizationList(temp.getOrganizationList());
						}
					}
				}
				// The tree is rebuilt from scratch, and list is refilled so a later bindAllData
				// draws the merged data.
				rootNode = new Node("我的部门");
				list.clear();
				for(int i =0;i<departmentOrg.size();i++){
					list.add(departmentOrg.get(i));
				}
					addChildrenNodes(rootNode, null, list);
					if(departmentOrg.size() > 1){
						mAdapter.setCollapseNode(rootNode, 2);
					}else{
						mAdapter.setCollapseNode(rootNode,2);
					}
					if(mListView.getAdapter() == null){
						mListView.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
					showMyDepartmentLoading(false);
			}else{
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	private boolean hasCollectContact = false;
	private boolean isFirstLoad = false;
	
	/**
	 * Builds the subtree under parent recursively: contacts become leaves first, then each
	 * organization becomes a branch that recurses into its own contacts and sub-organizations;
	 * either list may be null and is then skipped.
	 */
	private void addChildrenNodes(Node parent,List<ContactInfo> contactList,List<ContactOrganization> list){
		if (contactList != null) {
			for (int i = 0; i < contactList.size(); i++) {
				Node node;
				final ContactInfo contactInfo = contactList.get(i);
				if (hasCollectContact) {
					node = new Node(contactInfo.name,contactInfo.position_name, true, contactInfo,true);
				} else{
					node = new Node(contactInfo.name,contactInfo.position_name, true, contactInfo);
				}
				// The last contact is marked last only when no organizations follow it; with 2
				// contacts and 1 sub-organization, contact 2 is not last and the sub-organization
				// is.
				if(i==contactList.size()-1){
					if(list == null || list.size() == 0){
						node.setIsLast(true);
					}
				}
				parent.add(node);
				node.setParent(parent);
			}
			// The flag applies to a single contact list and is cleared after it, so later lists
			// get plain contact nodes.
			hasCollectContact = false;
		}
		if (list != null) {
			for (int j = 0;j<list.size();j++) {
				final ContactOrganization organization = list.get(j);
				Node node = new Node(organization.getName(),false);
				node.setOrganization(organization);
				parent.add(node);
				node.setParent(parent);
				// The final organization among siblings is always marked last, whatever it
				// contains.
				if(j == list.size()-1){
					node.setIsLast(true);
				}
				addChildrenNodes(node,organization.getContactList() , organization.getOrganizationList());
			}
		}
	}
}
