/*
 * Lets the user browse a contact organization tree one level at a time, with a row of breadcrumb
 * labels above the list, or, in department mode, view the user's own departments as a collapsible
 * tree. The choice of mode and root comes from intent flags read in initData and acted on by
 * loadingData. Loads go through ContactsUtil, and their results come back through a
 * ContactRequestObserver that is attached in onCreate and detached in onDestroy. The breadcrumb
 * state is shared by crumb taps, list taps and the back key: orgList and textViewList run in
 * parallel, with a stack of saved scroll positions and a pendingSelection alongside them.
 */
package com.evrerel.chinamobile.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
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
import com.evrerel.chinamobile.contact.activity.base.BaseActivity;
import com.evrerel.chinamobile.contact.adapter.ContactsMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.organization.OrganizationAdapter;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.OrgTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：联系人部门树的activity。
 */
public class ContactsOrganizationGroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener,GestureDetector.OnGestureListener {
        /**
         * Intent key for a ContactOrganization used as the root when IS_FROM_INDEX is set;
         * onItemClick sets both when it opens a deeper department in a new screen.
         */
        public static final String ORGANIZATION_TAG = "organazation_tag";
        public static final String IS_FROM_INDEX = "isfromindex";
        /**
         * Adapter for one organization level: rows below the contact count are contacts, and later
         * rows are sub-organizations (see onItemClick).
         */
        private OrganizationAdapter adapter;
        private Context mContext;
        /**
         * Breadcrumb organizations, kept parallel to textViewList: index i in both is the same
         * crumb, and the last entry is the level the observer accepts results for.
         */
        private List<ContactOrganization> orgList;
        private List<TextView> textViewList;
        /**
         * Row holding the crumb labels; its parent must be a HorizontalScrollView, because
         * setScrollerPosition casts it.
         */
        private LinearLayout layout;
        private ContactOrganization root = null;
        private Intent intent;
        private ListView listView;
        /**
         * Stack of first-visible list positions, pushed when descending a level and popped when
         * returning, so the list can scroll back to where it was.
         */
        private ArrayList<Integer> positions;
        /**
         * The three flags are checked in loadingData in the order index, company, department; if
         * none is set, the whole-organization root is shown.
         */
        boolean isFromIndex = false;
        boolean isFromCompany = false;
        boolean isFromDept = false;
        protected ProgressBar orgProgressBar;
        private Animation animation;
        private  RelativeLayout rlLoadFailed ;
        private TextView tvTitle;

        private Node rootNode;
        private ContactsMyDepartmentAdapter mAdapter;
        /**
         * Department list read off the UI thread in bindAllData and filled in place by the
         * my-department result.
         */
        private List<ContactOrganization> departmentOrg = null;

        /**
         * Copy of departmentOrg handed to addChildrenNodes as the tree's top level.
         */
        private List<ContactOrganization> list = new ArrayList<ContactOrganization>();

        /**
         * Level last requested in organization mode; the retry button reloads it.
         */
        private String orgTag;
        private String orgName;

        /**
         * Scroll position applied by the next accepted organization result, then reset to 0, so an
         * ordinary descent starts at the top.
         */
        private int pendingSelection = 0;


        private static final MyLogger logger = MyLogger.getLogger("ContactsOrganizationGroupListActivity");

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.contact_org_group_list);
                mContext = this;
                // Attached before loadingData starts any request, so its reply finds the observer
                // registered; detached again in onDestroy.
                MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
                // initData must run before loadingData, which needs the intent and flags;
                // initViews must also come first, since loadingData touches tvTitle and listView.
                initData();
                initViews();
                bindData();
                loadingData();
        }


        /* 
        * 初始化数据
        */
        private void initData(){
                adapter = new OrganizationAdapter(this);
                mAdapter = new ContactsMyDepartmentAdapter(this,false);
                orgList = new ArrayList<ContactOrganization>();
                textViewList = new ArrayList<TextView>();
                positions = new ArrayList<Integer>();
                intent = getIntent();
                // Missing extras default to false, which makes loadingData fall through to the
                // whole-organization root.
                if(intent != null){
                    isFromIndex = intent.getBooleanExtra(IS_FROM_INDEX, false);
                    isFromCompany = intent.getBooleanExtra("isfromStaffCompany", false);
                    isFromDept = intent.getBooleanExtra("isfromDept",false);
                }
        }


        @Override
        protected void onStart() {
            super.onStart();
            MyLogger.getLogger().e("onstart");
        }


        @Override
        protected void onStop() {
            super.onStop();
            MyLogger.getLogger().e("onStop");
        }


        @Override
        protected void onRestart() {
            super.onRestart();
            MyLogger.getLogger().e("onRestart");
        }


        @Override
        public void initViews() {              
                super.initViews();
                tvTitle = (TextView) findViewById(R.id.titlebar_title_name);
                tvTitle.setText(R.string.organization);
                layout = (LinearLayout) findViewById(R.id.nagi_layout);
                listView = (ListView) findViewById(R.id.contact_tree_listview);
                listView.setOnItemClickListener(this);
                findViewById(R.id.contact_search).setVisibility(View.VISIBLE);
                findViewById(R.id.contact_question).setVisibility(View.VISIBLE);

                orgProgressBar = (ProgressBar)findViewById(R.id.org_loading);
                animation = AnimationUtils.loadAnimation(this, R.anim.loading_ani);
                // The failure panel starts hidden and the spinner animates until the first result
                // arrives.
                rlLoadFailed = (RelativeLayout) findViewById(R.id.rl_org_loading_failed);
                rlLoadFailed.setVisibility(View.GONE);
                orgProgressBar.startAnimation(animation);


                /**
                 * 重新加载,进行网络请求
                 */
                findViewById(R.id.tv_org_loading_failed).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                              // Organization mode retries the level in orgTag and orgName;
                              // department mode asks the server again for the user's departments.
                              if(!isFromDept){
                                      loadData(orgTag, orgName);
                              }else{
                                      loadData();
                              }
                        }
                });
        }


        @Override
        protected void bindData() {
                super.bindData();
        }

        /**
         * Reads the local department list on a worker thread and posts to handler: 1 when it is
         * non-empty, which starts the server load, and 0 otherwise, which shows the retry panel.
         */
        private void bindAllData() {

                /*
                 * 绑定数据需要加载一定的时间，所以放在线程里面做，避免造成卡屏。
                 */
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        departmentOrg = contactsUtil.getMyDepartment();
                        if(departmentOrg!=null&&departmentOrg.size()>0)
                        {
                            handler.sendEmptyMessage(1);
                        }else
                        {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }).start();
        }

        /**
         * Built while the activity is constructed on the main thread, so handleMessage runs on the
         * UI thread; what 0 shows the failure panel (also sent by the observer on failure), and
         * what 1 requests my departments.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                        switch (msg.what) {
                                case 0:
                                        showRefreshBtn();
                                      break;
                                case 1:
                                        loadData();
                                      break;
                        }
                }
        };

        private void loadingData(){
                if (isFromIndex) {
                        // A parcelled organization overrides the default root; if it is absent,
                        // the whole-organization root is used.
                        ContactOrganization organization = intent
                                .getParcelableExtra(ORGANIZATION_TAG);

                        root = organization;
                        if (root == null) {
                                root = ContactsUtil.getInstance(mContext).getRoot();
                        }

                }else if(isFromCompany){
                        root = ContactsUtil.getInstance(mContext).getStaffComapany();
                }else if(isFromDept){
                    // Department mode hides the crumb scroller, lets the list fill its parent and
                    // returns before any crumb is made, so orgList stays empty here.
                    tvTitle.setText("我的部门");
                    RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    mLayoutParams.setMargins(0, 0, 0, 0);
                    listView.setLayoutParams(mLayoutParams);
                    findViewById(R.id.hsv_org).setVisibility(View.GONE);
                        bindAllData();
                        return;
                }else {
                        root = ContactsUtil.getInstance(mContext).getRoot();
                }
                // The crumb is added before the request, because the observer only accepts a
                // result whose tag matches the last crumb.
                addNavigationItem(root);
                loadData(root.getTag(), root.getName());
                // Kept for the retry button.
                orgTag = root.getTag();
                orgName = root.getName();
        }

        @Override
        protected void onResume() {
            super.onResume();
            UEProbAgent.onResume(this);
            MyLogger.getLogger().e("onResume");
        }


        @Override
        protected void onPause() {
            super.onPause();
            UEProbAgent.onPause(this);
            MyLogger.getLogger().e("onPause");
            
        }

        /**
         * 添加导航条目
         *
         * @param org 组织机构
         */

        private void addNavigationItem(ContactOrganization org) {

                // A null organization adds no crumb.
                if (org == null) {
                        return;
                }

                // A tag that is already a crumb adds no new crumb; the caller's load still runs.
                for (ContactOrganization temp : orgList) {
                        if (temp.getTag().equals(org.getTag())) {
                                return;
                        }
                }
                // 创建导航项目
                int j = textViewList.size();
                // j is the new crumb's index in both parallel lists, stored in its tag for the
                // click handler.
                TextView tv = new TextView(mContext);
                tv.setTag(j);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(lp);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setText(org.getName());
                tv.setTextColor(getResources().getColor(R.color.cor2));
                tv.setIncludeFontPadding(false);
                tv.setSingleLine(true);
                int oneDp2Px = Utility.dip2px(mContext, 1);
                // Crumbs are separated by a right arrow. The first crumb gets 16dp of left padding
                // and an arrow; later crumbs get 5dp and no arrow, and the previous crumb gains
                // one. Example A>B>C: A and B show arrows, C does not.
                if (j == 0) {   
                  tv.setPadding(oneDp2Px * 16, 0, 0, oneDp2Px *2);
                  showTextViewRightIcon(tv);
                } else {
                        tv.setPadding(oneDp2Px *5, 0, 0, oneDp2Px *2);
                        hideTextViewRightIcon(tv);
                        showTextViewRightIcon(textViewList.get(j-1));
                }
                // Tapping a crumb cuts every crumb after it, reloads its level and, if crumbs were
                // cut, restores the saved scroll position.
                tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                int index = (Integer) v.getTag();
                                boolean left = index < textViewList.size() - 1;
                                for (int n = textViewList.size() - 1, m = textViewList.size() - 1; n > index; n--) {
                                        layout.removeView(textViewList.get(n));
                                        textViewList.remove(n);
                                        orgList.remove(n);
                                        for (; m > index+1; m--) {
                                                if(positions.size()>0)
                                                positions.remove(positions.size()-1);
                                                
                                        }
                                }
                                // The current crumb uses colour cor2; earlier crumbs were set to
                                // cor4 when it was added.
                                textViewList.get(index).setTextColor(mContext.getResources().getColor(R.color.cor2));
                                // The first crumb keeps its arrow; any other crumb that becomes
                                // last loses it.
                                if(index>0)
                                {
                                hideTextViewRightIcon(textViewList.get(index));
                                }
                                // orgList now ends at index, so the reply for this tag is the one
                                // the observer accepts.
                                loadData(orgList.get(index).getTag(), orgList.get(index).getName());
                                orgTag = orgList.get(index).getTag();
                                orgName = orgList.get(index).getName();
                                MyLogger.getLogger().e("addNavigationItem");
                                
                                // Only restores if crumbs were cut and the saved position is below
                                // the list's current item count; otherwise the saved entry stays
                                // on the stack.
                                if(left&&positions.size()>0&&positions.get(positions.size()-1)<listView.getCount())
                                {
                                int pos=positions.get(positions.size()-1);
                                positions.remove(positions.size()-1);
                                MyLogger.getLogger().e("lastposition=" +pos);
                                      listView.setAdapter(adapter);
                                      // A level served from the cache has loaded already;
                                      // otherwise the load's end restores the position.
                                      if (listView.getVisibility() == View.VISIBLE) {
                                          listView.setSelection(pos);
                                      } else {
                                          pendingSelection = pos;
                                      }
                                      }
                        }
                });
                // Earlier crumbs are dimmed to cor4; the new crumb keeps the cor2 set above.
                for (int i = 0; i < textViewList.size(); i++) {
                        textViewList.get(i).setTextColor(mContext.getResources().getColor(R.color.cor4));
                }
                // Added at the same index in both lists, which keeps them parallel.
                textViewList.add(tv);
                orgList.add(org);
                layout.addView(tv);
                setScrollerPosition(layout);       
        }
        
        
        /**
         * Right-hand arrow with a 5dp gap, marking that another crumb follows.
         */
        private void showTextViewRightIcon(TextView tv){
          int oneDp2Px = Utility.dip2px(mContext, 1);
          tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.address_icon_next), null);
          tv.setCompoundDrawablePadding(oneDp2Px * 5);
        }

      
        private void hideTextViewRightIcon(TextView tv){
          tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
       
        /**
         * Measures the crumb row without limits to get its full width, then 100 ms later scrolls
         * the parent HorizontalScrollView to that width. HorizontalScrollView clamps the value to
         * its range, so the view lands at its end and the newest crumb is visible.
         */
        private void setScrollerPosition(final LinearLayout layout) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕分辨率
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                layout.measure(w, h);
                final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
                final int hswidth = hsView.getChildAt(0).getMeasuredWidth();// 获得可滑动视图的宽度
                new Handler().postDelayed(new Runnable() {
                        public void run() {
                                hsView.scrollTo(hswidth, 0);
                        }
                }, 100);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MyLogger.getLogger().e("firstposition="+listView.getFirstVisiblePosition());

                // Organization mode does nothing when the current level's contact list is null;
                // otherwise the row index decides between a contact and a sub-organization.
                if (!isFromDept) {// 选中部门列表
                        if (adapter.getCurrentOrg().getContactList() != null) {
                                if (position >= adapter.getCurrentOrg().getContactList().size()) {//选择部门
                                        // Pushed before descending; a crumb tap or the back key
                                        // pops it.
                                        positions.add(listView.getFirstVisiblePosition());
                                          // This local shadows the field. After its onItemClick,
                                          // the adapter's current organization is the chosen
                                          // child, which becomes the new level.
                                          ContactBaseAdapter adapter = (ContactBaseAdapter) parent.getAdapter();
                                        if (adapter.getType() == AdapterType.ORGANIZATION) {
                                                adapter.onItemClick(parent, view, position);
                                                ContactOrganization org = ((OrganizationAdapter) adapter).getCurrentOrg();
                                                // Crumb first, then request, so the observer's tag
                                                // check accepts the reply.
                                                addNavigationItem(org);
                                                loadData(org.getTag(), org.getName());
                                                orgTag = org.getTag();
                                                orgName = org.getName();
                                        }
                                } else {//选择联系人

                                    // A null contact shows a no-data toast instead of opening the
                                    // detail screen.
                                    ContactInfo contactInfo = adapter.getCurrentOrg().getContactList().get(position);
                                    if (contactInfo != null) {
                                         Intent intent = new Intent(this, ContactsDetailActivity.class);
                                         Bundle bundle = new Bundle();
                                         // The detail screen receives request_type 1 and the
                                         // contact.
                                         bundle.putInt("request_type", 1);
                                         bundle.putParcelable("contactInfo", contactInfo);
                                         intent.putExtras(bundle);
                                         startActivity(intent);
                                    } else{
                                        Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                                    }
                                }

                }
                }else{

                    // In department mode, a leaf opens its contact. A first-level department
                    // expands or collapses in place. A deeper department opens a new screen of
                    // this activity in index mode, rooted at that organization.
                    Node node = ((ContactsMyDepartmentAdapter) parent.getAdapter()).getSeletedNode(position);
                    if (node != null) {
                        if (node.isLeaf()) {
                            ContactInfo contactInfo = node.getContactInfo();
                            if (contactInfo != null) {
                                Intent intent = new Intent(this, ContactsDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("request_type", 1);
                                bundle.putParcelable("contactInfo", contactInfo);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else{
                                Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            positions.add(listView.getFirstVisiblePosition());
                            if (node.getLevel() == 1) {
                                ((ContactsMyDepartmentAdapter) parent.getAdapter()).expandOrCollapse(position);
                            } else {
                               Intent intent = new Intent(this, ContactsOrganizationGroupListActivity.class);
                               intent.putExtra(ContactsOrganizationGroupListActivity.IS_FROM_INDEX, true);
                               intent.putExtra(ContactsOrganizationGroupListActivity.ORGANIZATION_TAG, node.getOrganization());
                               startActivity(intent);
                            }
                        }
                    }
                }

        }
       
        /**
         * Asks the server for the profile's departments; the answer arrives in
         * IContactRequstObserver_LoadMyDepartmentFinish.
         */
        private void loadData(){
            showLoading();
            ContactsUtil.getInstance(this).loadMyDepartmentFromServer(ProfileDO.getInstance().getDepartmentIds(), ProfileDO.getInstance().getDepartmentName());
        }
       
       
        /**
         * 跳转到搜索界面
         */

        public void onSearch(View v) {
                Intent intent = new Intent(this, ContactSearchActivity.class);
                startActivity(intent);
        }


        /**
         * 跳转至团队组
         *
         * @param v
         */
        public void onQuestion(View v) {

                MessageActivity.showTeamGroup(this, null, null, true);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Back is always consumed. With at most one crumb (the root, or none in department
                // mode) the screen finishes. Otherwise the last crumb is removed and the previous
                // level reloads. Example A>B>C: back drops C, reloads B, and pops the position
                // saved on entering C. Other keys return false without calling super.
                boolean result = false;
                // 监听键盘事件，如果点击返回键，删除最后一项导航项目，回退到上一级
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                        MyLogger.getLogger().e("keycode");
                        if(orgList.size()<=1)
                        {
                        MyLogger.getLogger().e("keycode finish");
                                finish();
                        }else
                        {
                                MyLogger.getLogger().e("keycode nofinish");
                                int i=textViewList.size()-1;
                                layout.removeView(textViewList.get(i));
                                textViewList.remove(i);
                                orgList.remove(i);
                                int j=i-1;
                                textViewList.get(j).setTextColor(mContext.getResources().getColor(R.color.cor2));
                                // As with crumb taps, the first crumb keeps its arrow.
                                if(j>0)
                                {
                                hideTextViewRightIcon(textViewList.get(j));
                                }
                                loadData(orgList.get(j).getTag(),  orgList.get(j).getName());
                                orgTag = orgList.get(j).getTag();
                                orgName = orgList.get(j).getName();
                                
                                // Same restore rule as a crumb tap; if the check fails, the saved
                                // entry is not popped.
                                if(positions.size()>0&&positions.get(positions.size()-1)<listView.getCount())
                                {
                                int pos=positions.get(positions.size()-1);
                                positions.remove(positions.size()-1);
                                MyLogger.getLogger().e("lastposition=" +pos);
                                      listView.setAdapter(adapter);
                                      if (listView.getVisibility() == View.VISIBLE) {
                                          listView.setSelection(pos);
                                      } else {
                                          pendingSelection = pos;
                                      }
                                      }
                        }

                        result = true;
                }
                return result;
        }

        /**
         * showLoading, showListView and showRefreshBtn each leave exactly one of spinner, list and
         * failure panel visible.
         */
        private void showLoading(){
            orgProgressBar.setVisibility(View.VISIBLE);
            orgProgressBar.startAnimation(animation);
            listView.setVisibility(View.GONE);
            rlLoadFailed.setVisibility(View.GONE);
  
        }

        private void showListView(){
            orgProgressBar.clearAnimation();
            orgProgressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            rlLoadFailed.setVisibility(View.GONE);
        }

        private void showRefreshBtn(){
            orgProgressBar.clearAnimation();
            orgProgressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            rlLoadFailed.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected void onDestroy() {
                super.onDestroy();
                MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
                
        }


        @Override
        public boolean onDown(MotionEvent e) {
                return false;
        }


        @Override
        public void onShowPress(MotionEvent e) {
                
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
                return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                // Scrolling resets any horizontal translation on the crumb row.
                layout.setTranslationX(0);
                return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {
                
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                return false;
        }

                /**
                 * An empty or null tag makes no request and goes straight from the spinner to the
                 * failure panel; otherwise the server load is answered by
                 * IContactRequstObserver_LoadOrgFinish.
                 */
                private void loadData(String orgId,String name){
                showLoading();
                  if(TextUtils.isEmpty(orgId)){
                        showRefreshBtn();
                  }else{
                          ContactsUtil.getInstance(mContext).loadDataByOrgIdFromServer(orgId,name);
                  }
                
        }

        private ContactRequestObserver observer = new ContactRequestObserver() {

                @Override
                public void IContactRequstObserver_LoadOrgFinish(IContactTaskModel model, RequestResult result) {
                        // A failure shows the retry panel in either mode.
                        if (result == RequestResult.FAILED) {
                                handler.sendEmptyMessage(0);
                        } else if (!isFromDept) {
                                // Only the newest crumb can take a result. A reply whose tag
                                // differs, such as one for a level already left, is dropped, so
                                // addNavigationItem must run before loadData for a new level.
                                // Department mode has no crumbs: a sub-department it opens loads
                                // in a screen of its own.
                                ContactOrganization org = orgList.get(orgList.size() - 1);
                                OrgTaskModel orgModel = (OrgTaskModel) model;
                                if (orgModel.org.getTag().equals(org.getTag())) {
                                        // The result's children are copied into the crumb's own
                                        // organization object, which the adapter then binds.
                                        org.setContactList(orgModel.org.getContactList());
                                        org.setOrganizationList(orgModel.org.getOrganizationList());
                                        adapter.bindData(org);
                                        // The adapter is set on the first result only; later
                                        // results just notify it.
                                        if (listView.getAdapter() == null) {
                                                listView.setAdapter(adapter);
                                        }
                                        adapter.notifyDataSetChanged();
                                        MyLogger.getLogger().e("observer");
                                        // Applies a position restored by a crumb tap or back press
                                        // while the list was hidden; otherwise this is 0. Example:
                                        // back saved 12 while loading, the reply scrolls to 12,
                                        // and the next descent starts at 0.
                                        listView.setSelection(pendingSelection);
                                        pendingSelection = 0;
                                        showListView();
                                }
                        }
                }

                @Override
                public void IContactRequstObserver_LoadMyDepartmentFinish(IContactTaskModel model, RequestResult result) {
                        // Only department mode asks for my departments, and shows them as a tree.
                        if (!isFromDept) {
                                return;
                        }
                        if (result == RequestResult.FAILED) {
                                handler.sendEmptyMessage(0);
                                return;
                        }
                        // The answer fills the departments that bindAllData read, matched by tag.
                        for (ContactOrganization org : departmentOrg) {
                                for (ContactOrganization temp : ((MyDepartmentModel) model).mOrgList) {
                                        if (org.getTag().equals(temp.getTag())) {
                                                org.setContactList(temp.getContactList());
                                                org.setOrganizationList(temp.getOrganizationList());
                                        }
                                }
                        }
                        // A fresh root each time, so a retry rebuilds the tree rather than adding
                        // to it.
                        rootNode = new Node("我的部门");
                        list.clear();
                        list.addAll(departmentOrg);
                        addChildrenNodes(rootNode, null, list);
                        mAdapter.setCollapseNode(rootNode, 2);
                        listView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                        showListView();
                }
        };

        /**
         * Builds tree nodes recursively: contacts first as leaf nodes, then sub-organizations as
         * non-leaf nodes, each recursing into its own contacts and sub-organizations. isLast marks
         * the final child: the last contact only if no organizations follow, otherwise the last
         * organization. Example: two contacts and one organization mark only the organization. The
         * root call passes no contacts, so the top level holds only departments.
         */
        private void addChildrenNodes(Node parent, List<ContactInfo> contactList, List<ContactOrganization> list) {
                if (contactList != null) {
                        for (int i = 0; i < contactList.size(); i++) {
                                ContactInfo contactInfo = contactList.get(i);
                                Node node = new Node(contactInfo.name, contactInfo.position_name, true, contactInfo);
                                if ((i == contactList.size() - 1) && (list == null || list.size() == 0)) {
                                        node.setIsLast(true);
                                }
                                parent.add(node);
                                node.setParent(parent);
                        }
                }
                if (list != null) {
               for (int j = 0; j < list.size(); j++) {
                  ContactOrganization organization = list.get(j);
                                Node node = new Node(organization.getName(), false);
                  node.setOrganization(organization);
                  parent.add(node);
                                node.setParent(parent);
                  if (j == list.size() - 1) {
                                        node.setIsLast(true);
                  }
                  addChildrenNodes(node, organization.getContactList(), organization.getOrganizationList());
              }
                }
        }

}
