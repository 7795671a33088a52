/*
 * Lets the user pick contacts from several sources and then acts on the picks according to the
 * request code the caller passed. The sources are a local favorites tree, the organization
 * hierarchy with a tappable breadcrumb, the user's own departments and a paged server search.
 * Selections pass through mSelectCallBack, which applies per-source limits and keeps resultMap
 * (phone number to contact) in step with the avatar strip above the search box. Server loads start
 * through ContactsUtil and report back through the ContactRequestObserver attached in onCreate,
 * while the local tree is built on the main Handler. The confirm button then opens a chat, creates
 * or extends a group, requests a conference, or returns the list to the caller.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.commom.BaseBean;
import com.evrerel.chinamobile.commom.CommonSelectAdapter;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.base.BaseActivity;
import com.evrerel.chinamobile.contact.adapter.PhoneNumberAdapter;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.contact.adapter.selectcontact.ContactTreeAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactMyDepartmentAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactSearchAdapter;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.OrgTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.asyncTask.base.SearchContactModel;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.contact.bean.ContactOrganization;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.evrerel.chinamobile.contact.bean.Node;
import com.evrerel.chinamobile.contact.bean.PhoneKeyPairBean;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupNewActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.message.ui.ForwardGroupListActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.view.XListView;
import com.evrerel.chinamobile.taskflow.view.XListView.IXListViewListener;
import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.CreateTeleConferenceCallBack;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.teleconference.asynctask.CreatConfTask;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.RCSCountDownTimer;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.evrerel.chinamobile.view.window.PopupWindowUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.evrerel.chinamobile.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人界面
 *
 */


public class SelectContactTreeActivity extends BaseActivity implements OnItemClickListener, OnClickListener {

	private static final MyLogger logger = MyLogger.getLogger("SelectContactTreeActivity");

	/**
	 * Request-source codes, read from INTENT_REQUEST_FROM_KEY. mRequestFrom uses them to pick both
	 * the selection limit in mSelectCallBack.onSelected and the action of the confirm button in
	 * onClick.
	 */
	public static final int REQ_FROM_MESSAGE_MULTI = 99;    // 从聊天界面转发消息过来   发消息给新的多个人
	public static final int REQ_FROM_MESSAGE_1V1 = 100;     // 从聊天界面转发消息过来   发消息给新人
	public static final int REQ_FROM_MESSAGE_GROUP = 101;   // 从聊天界面转发消息过来   发消息给新群
	public static final int REQ_FROM_MAIL_TO = 102;         // 写邮件界面 进入选择联系人界面   To
	public static final int REQ_FROM_MAIL_CC = 103;         // 写邮件界面 进入选择联系人界面   CC
	public static final int REQ_FROM_MAIL_BCC = 104;         // 写邮件界面 进入选择联系人界面   BCC
	public static final int REQ_FROM_MESSAGE_REPLY = 105;   // 从聊天界面 “回呼” 按钮点击返回
	public static final int REQ_FROM_MESSAGE_GROUP_CALL = 106; // 从聊天界面 “个呼聊”返回
	public static final int REQ_FROM_TASKFLOW = 107; // 从聊条界面的“选择联系人”启动【任务流】的联系人界面
	public static final int REQ_FROM_CONFERENCE = 108; // 【电话会议】中通过“选择联系人”，选择联系人
	/**
	 * Result codes set just before finish. The mail code travels with an empty intent, and the
	 * picks go through mailContactList instead.
	 */
	public static final int RESULT_CODE_TO_MAIL = 109; // 选择联系人返回写邮件
	public static final int RESULT_CODE_TO_TASKFLOW = 110; // 选择参与人返回任务流
	public static final int RESULT_CODE_TO_CONFERENCE = 111; // 选择参与人返回电话会议
	public static final int REQ_FROM_INTERESTS_GROUP = 112;//创建兴趣小组
	public static final int REQ_FROM_MESSAGE_FORWARD = 113;//选择联系人后转发信息
	/**
	 * Upper bound for the mail branch of the confirm button. Up to 300 picks are passed back; 301
	 * or more only shows a toast and keeps the screen open.
	 */
	public static final int MAX_MAIL_SEND_MEMBER = 300;    //最大邮件群发
	public static final int MAX_GROUP_MEMBER = 199; // 群聊成员上限是200， 这里有一个好友作为成员所以就要减去一个
	/**
	 * Conference and group-call picks are refused once resultMap plus the preselected numbers
	 * reaches MAX_CONFERENCE_NUM - 1. So with 2 numbers preselected the user can add 5 more, while
	 * the toast names 8.
	 */
	public static final int MAX_CONFERENCE_NUM = 8;
	/**
	 * Task-flow picks stop when picks plus preselected numbers reach 1000.
	 */
	public static final int MAX_TASKFLOW_NUM = 1000;
	/**
	 * Intent keys: the request code and the preselected contacts come in, and the three RESULT_
	 * keys carry the chosen ContactInfo list back for forward, task flow and conference.
	 */
	public static final String INTENT_REQUEST_FROM_KEY = "key_request_from";
	public static final String SELECTED_CONTACT_LIST = "key_selected_contact_list";
	public static final String SELECTED_UID_LIST = "key_selected_uid_list"; // 从【对等聊天】或【群聊】等进入时对应的User ID,手机号码
	public static final String RESULT_TO_FORWARD = "key_result_to_forward";
	public static final String RESULT_TO_TASKFLOW = "key_result_to_taskflow";
	public static final String RESULT_TO_CONFERENCE = "key_result_to_conference";
	/**
	 * -1 means the caller gave no request code; getDataFromActivity calls finish in that case.
	 */
	private int mRequestFrom = -1;

	/**
	 * Static hand-off for the mail flow. initData replaces it on each creation, and the confirm
	 * button fills it just before setting RESULT_CODE_TO_MAIL, so the mail screen reads the picks
	 * from here rather than from the result intent.
	 */
	public static ArrayList<ContactInfo> mailContactList;

	/**
	 * DB_SRC also serves as the Handler message code that builds the local tree.
	 */
	private static final int DB_SRC = 0;// 本地数据源，数据库
	private static final int INTERNET_SRC = 1;

	/**
	 * Blank overlay shown while the search box has focus and no text. Touching it closes the
	 * keyboard, and its visibility counts as search mode in isShowingSearchLayout.
	 */
	private View overLayout;
	private ListView departmentListView;
	private ListView treeListView;
	private XListView searchResultListView;
	private LinearLayout orgTextView;
	private LinearLayout groupTextView;
	private TextView orgNameTv;
	private Animation animation;
	private LinearLayout llFriendView; //小移好友

	private TextView titleBackView;
	private LinearLayout navigationLayout;
	private HorizontalScrollView hsvNavi;
	private RelativeLayout yesBtnLayout;
	private TextView yesBtn;
	private LinearLayout orgLayout;
	private LinearLayout treeLayout;
	private FrameLayout picView;
	private LinearLayout picLayout;
	/**
	 * Avatar per selected phone number. uidList holds the same keys in insertion order so that the
	 * most recent avatar can be found for the DEL handling in onKeyDown.
	 */
	private HashMap<String, RoundImageView> imageViewMap;
	private RelativeLayout searchLayout;
	private EditText mcontact_list_select_search_input;
	private TextView mcontact_index_org_text;
	private TextView mcontact_index_company_text;
	private TextView mcontact_index_dept_text;
	private ImageButton mcontact_list_select_clear;
	private RelativeLayout treePbLayout;
	private RelativeLayout departPbLayout;
	private RelativeLayout searchPbLayout;
	private RelativeLayout searchFailedLayout;
	private RCSCountDownTimer rcsCountDownTimer = null;

	private RelativeLayout departLoadFailed;
	private RelativeLayout treeLoadFailed;


	private ProgressBar departProgressBar;
	private ProgressBar treeProgressBar;
	private ProgressBar searchProgressBar;

	private Node rootNode;
	private CommonSelectAdapter friendAdapter;
	/**
	 * mAdapter shows one organization level in treeListView, mSearchAdapter the search pages,
	 * mDepartmentAdapter the department tree in treeListView, and departmentAdapter the favorites
	 * tree in departmentListView. notifyAdapterChange refreshes all four after every selection
	 * change so that check marks agree.
	 */
	private SelectContactAdapter mAdapter;
	private SelectContactSearchAdapter mSearchAdapter;
	private SelectContactMyDepartmentAdapter mDepartmentAdapter;
	private SelectContactMyDepartmentAdapter departmentAdapter;

	/**
	 * The selection itself, keyed by ContactInfo.tele. Because it is a HashMap, resultMap.values()
	 * comes out in hash order, not pick order, and that is the order the confirm button works
	 * with.
	 */
	private HashMap<String, ContactInfo> resultMap;
	/**
	 * orgList and textViewList are parallel breadcrumb lists: entry i of each is the same level,
	 * and each TextView's tag holds its index i. They must be added to and trimmed together.
	 */
	private List<ContactOrganization> orgList;
	private List<TextView> textViewList;
	/**
	 * Pseudo organization holding the favorites, or null when the favorites query yields none.
	 */
	private ContactOrganization collectOrg = null;
	private List<FriendsListInfoBean> friendList;
	private List<ContactOrganization> departmentList;
	/**
	 * Local department list captured when the local tree is built. It stays null until then, and
	 * server department results are merged into its entries.
	 */
	private List<ContactOrganization> departmentOrg = null;
	private List<ContactOrganization> list;
	/**
	 * Search hits accumulated over all pages loaded for the current search; its size is the offset
	 * of the next page.
	 */
	private List<ContactInfo> currentSearchResultList = null;
	/**
	 * One-shot flag: set when favorites exist and consumed by the first contact list that
	 * addChildrenNodes processes.
	 */
	private boolean hasCollectContact = false;
	private boolean isFromSubOrg = false;
	/**
	 * The avatar strip is capped at six avatars' width once the sixth is added. isFirstGetWidth
	 * stops the cap being set again until delPicItem lifts it.
	 */
	private boolean isFirstGetWidth = true;
	private boolean isFromDept = false;
	private int scrollViewMinWidth = 0;
	private boolean isSingle = false;
	private String[] addresses;
	/**
	 * Set for the mail To and CC sources: picks then need an email address, and the user's own
	 * number may be checked.
	 */
	private boolean isFromMail = false;
	/**
	 * True once the search box has held text. It lets onKeyDown tell a DEL that follows typed text
	 * from a DEL meant for the avatars.
	 */
	private boolean isLastEditChar = false;
	private ProfileDO profile = ProfileDO.getInstance();
	private PopupWindow popupWindow;
	private String mForwardMessage;
	private ArrayList<Parcelable> mMsgSelectedList;
	/**
	 * Numbers already chosen on the calling screen; they count toward every limit, and their check
	 * boxes are disabled.
	 */
	private ArrayList<String> mSelectedPhoneList;
	/**
	 * Organization currently loading or shown, kept so that the retry button can repeat loadOrg.
	 */
	private String orgName;
	private String orgTag;

	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private final int DIALOG_ID_GROUP_SUBJECT = 1000;
	private final int DIALOG_ID_GROUP_PROGRESS = 1001;
	private final int DIALOG_ID_ADD_PROGRESS = 1002;
	private String mysubject;
	private Handler mHandler = new Handler();
	/**
	 * Key of the last search sent to the server; load-more pages use it when the box text has
	 * changed since.
	 */
	private String preKey = "";
	private StringBuilder builder;

	private Dialog mWaitingDialog;

	private ArrayList<String> uidList;

	/**
	 * Raw, untrimmed search box text, copied in afterTextChanged.
	 */
	private String mSearchKey;
	/**
	 * View-mode flags. isMyDep is set while the department view is open; isMyDepOrg is set when an
	 * organization was opened from inside it, so that back returns to the department tree.
	 */
	private boolean isMyDep = false;
	private boolean isMyDepOrg = false;
	private boolean isStaff = false;
	/**
	 * When true, onItemClick treats each row as a friend and opens that friend's numbers instead
	 * of selecting.
	 */
	private boolean isXiaoyiFriend = false;
	private Context mContext;
	/**
	 * Contacts picked on the calling screen for forward and task flow; they are re-applied on each
	 * onResume.
	 */
	private ArrayList<ContactInfo> selectContactInfoList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_activity);

		// Attached before init so that server loads started from the screen report here; the
		// matching detach is in onDestroy.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
		mContext = this;
		init();

	}

	/**
	 * 界面初始化方法
	 */
	private void init() {
		// initViews must run before initData, because getDataFromActivity inside it sets the
		// confirm button, the group entry and the title.
		initViews();
		setOrganizationName();
		setComanyName();
		setDeptName();

		initData();
		// adapter
		bindData();
		// This only queues a message, so the favorites tree and root organization are built after
		// onCreate returns.
		loadData(DB_SRC);
		bindListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
		// Re-applies preselected contacts on every resume. onSelected answers CONTAIN for ones
		// already held, so no duplicates are added.
		doAddSelectView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		// One activity listener serves the tree, search and favorites lists; onItemClick tells
		// them apart by adapter type.
		treeListView.setOnItemClickListener(this);
		yesBtnLayout.setOnClickListener(this);
		groupTextView.setOnClickListener(this);
		orgTextView.setOnClickListener(this);
		llFriendView.setOnClickListener(this);
		searchResultListView.setOnItemClickListener(this);
		mcontact_list_select_clear.setOnClickListener(this);
		departmentListView.setOnItemClickListener(this);
	}

	@Override
	public void initViews() {
		super.initViews();
		treeListView = (ListView) findViewById(R.id.tree_list);
		groupTextView = (LinearLayout) findViewById(R.id.tv_select_group);
		orgTextView = (LinearLayout) findViewById(R.id.tv_select_organization);
		llFriendView = (LinearLayout) findViewById(R.id.ll_mine_friend_list);
		orgNameTv = (TextView) findViewById(R.id.org_name);

		yesBtnLayout = (RelativeLayout) findViewById(R.id.contacts_ok_btn_layout);
		yesBtn = (TextView) findViewById(R.id.contacts_ok_btn);
		yesBtnLayout.setVisibility(View.VISIBLE);

		titleBackView = (TextView) findViewById(R.id.titlebar_title_name);
		((TextView) mBaseView.findViewById(R.id.titlebar_title_name)).setText(R.string.select_contacts_list);

		searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bar);
		searchLayout.setVisibility(View.VISIBLE);

		mcontact_list_select_search_input = (EditText) findViewById(R.id.contact_list_select_search_input);
		mcontact_list_select_clear = (ImageButton) findViewById(R.id.contact_list_select_clear);
		overLayout = (View) findViewById(R.id.over_lay);
		treeLayout = (LinearLayout) findViewById(R.id.tree_lay);
		searchResultListView = (XListView) findViewById(R.id.search_tree_list);
		navigationLayout = (LinearLayout) findViewById(R.id.nagi_layout);
		orgLayout = (LinearLayout) findViewById(R.id.org_lay);
		picLayout = (LinearLayout) findViewById(R.id.pic_layout);
		picView = (FrameLayout) findViewById(R.id.pic_view);

		departmentListView = (ListView) findViewById(R.id.department_list);

		treePbLayout = (RelativeLayout) findViewById(R.id.tree_layout);
		departPbLayout = (RelativeLayout) findViewById(R.id.department_loading_layout);
		searchPbLayout = (RelativeLayout) findViewById(R.id.search_loading_layout);
		searchFailedLayout = (RelativeLayout) findViewById(R.id.rl_org_loading_failed);
		mcontact_index_org_text = (TextView) findViewById(R.id.contacts_main_orga_text);
		mcontact_index_company_text = (TextView) findViewById(R.id.contacts_main_company_text);
		mcontact_index_dept_text = (TextView) findViewById(R.id.contacts_main_dept_text);

		findViewById(R.id.tv_org_loading_failed).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry discards the hits gathered so far and asks again from offset 0 for 20
				// items. A blank key does nothing.
				if (null != mSearchKey && !TextUtils.isEmpty(mSearchKey.trim())) {
					currentSearchResultList.clear();
					searchContact(0, 20);
				}
			}
		});
		//组织架构布局
		findViewById(R.id.contacts_main_orga_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isStaff = true;
				findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
				navigationLayout.setVisibility(View.VISIBLE);
				isMyDep = false;
				treeLayout.setVisibility(View.GONE);
				overLayout.setVisibility(View.GONE);
				orgLayout.setVisibility(View.VISIBLE);

				titleBackView.setText(R.string.organization);
				isFromSubOrg = false;
				// Opening the full organization resets the breadcrumb to the root and loads its
				// first level from the server. The tag and name are kept for retry.
				ContactOrganization root = ContactsUtil.getInstance(mContext).getRoot();
				clearNavigationData();
				addNavigationItem(root);
				loadOrg(root.getTag(), root.getName());
				orgTag = root.getTag();
				orgName = root.getName();
				isFromDept = false;
			}
		});
		findViewById(R.id.contacts_main_dept_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The department view hides the breadcrumb and waits for
				// IContactRequstObserver_LoadMyDepartmentFinish.
				isFromDept = true;
				findViewById(R.id.view_pad).setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				isMyDep = true;
				treeLayout.setVisibility(View.GONE);
				overLayout.setVisibility(View.GONE);
				orgLayout.setVisibility(View.VISIBLE);
				titleBackView.setText("我的部门");
				loadMyDepartment();
			}
		});

		findViewById(R.id.contacts_main_company_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isFromDept = false;
				findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
				navigationLayout.setVisibility(View.VISIBLE);
				isFromSubOrg = false;
				isMyDep = false;
				treeLayout.setVisibility(View.GONE);
				overLayout.setVisibility(View.GONE);
				orgLayout.setVisibility(View.VISIBLE);
				titleBackView.setText(R.string.organization);
				clearNavigationData();
				// Same flow as the organization entry, but rooted at the user's company instead of
				// the top organization.
				ContactOrganization root = ContactsUtil.getInstance(mContext).getStaffComapany();
				addNavigationItem(root);
				loadOrg(root.getTag(), root.getName());
				orgTag = root.getTag();
				orgName = root.getName();

			}
		});
		treeProgressBar = (ProgressBar) findViewById(R.id.tree_loading_pb);
		departProgressBar = (ProgressBar) findViewById(R.id.department_loading_pb);
		searchProgressBar = (ProgressBar) findViewById(R.id.search_loading_pb);
		animation = AnimationUtils.loadAnimation(this, R.anim.loading_ani);
		treeLoadFailed = (RelativeLayout) findViewById(R.id.tree_loading_failed_layout);
		departLoadFailed = (RelativeLayout) findViewById(R.id.department_loading_failed_layout);
		hsvNavi = (HorizontalScrollView) findViewById(R.id.hsv_nagi);
		treeProgressBar.startAnimation(animation);
		departProgressBar.startAnimation(animation);
		searchProgressBar.startAnimation(animation);
		findViewById(R.id.contact_question).setVisibility(View.GONE);


		// Search box listeners are attached here, so they exist before any text can be typed.
		buildSearchListener();
		setSearchMode();
		touchEvent();
	}


	/**
	 * Shows the failure layout of treeListView. Retry reloads the department view when isMyDep is
	 * set, otherwise the organization in orgTag and orgName. The listener is replaced on each
	 * failure.
	 */
	private void showOrgRefreshBtn() {
		treePbLayout.setVisibility(View.GONE);
		treeListView.setVisibility(View.GONE);
		treeLoadFailed.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_tree_loading_failed).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMyDep) {
					loadMyDepartment();
				} else {
					loadOrg(orgTag, orgName);
				}

			}
		});
	}

	/**
	 * Failure counterpart for the favorites list; its retry asks the server for the user's
	 * departments.
	 */
	private void showDepartRefreshBtn() {
		departPbLayout.setVisibility(View.GONE);
		departmentListView.setVisibility(View.GONE);
		departLoadFailed.setVisibility(View.VISIBLE);
		findViewById(R.id.tv_dep_loading_failed).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMyDepartment();
			}
		});
	}

	private void initData() {
		// Reads the intent first, so mRequestFrom and mSelectedPhoneList are set before the
		// containers below.
		getDataFromActivity();
		// 初始化选择联系人界面的数据容器
		friendList = new ArrayList<>();
		currentSearchResultList = new ArrayList<ContactInfo>();
		mailContactList = new ArrayList<ContactInfo>();
		resultMap = new HashMap<String, ContactInfo>();
		orgList = new ArrayList<ContactOrganization>();
		textViewList = new ArrayList<TextView>();
		departmentList = new ArrayList<ContactOrganization>();
		list = new ArrayList<ContactOrganization>();
		imageViewMap = new HashMap<String, RoundImageView>();
		uidList = new ArrayList<>();
		// getDataFromActivity overwrites mSelectedPhoneList with the intent extra, which can be
		// absent. Falling back to an empty list lets onSelected and isCheckBoxEnable call size and
		// contains on it without null checks.
		if (null == mSelectedPhoneList) {
			mSelectedPhoneList = new ArrayList<String>();
		}
	}

	/**
	 * 加载显示选联系人
	 */
	private void doAddSelectView() {
		// Each contact is keyed by its tele, like every other pick, and the button label is
		// refreshed once after the loop.
		if (null != selectContactInfoList && selectContactInfoList.size() > 0) {
			for (ContactInfo contactInfo : selectContactInfoList) {
				mSelectCallBack.onSelected(contactInfo.tele, contactInfo);
			}
			mSelectCallBack.refreshView();
		}
	}

	/**
	 * 更新ui adpater
	 */
	private void notifyAdapterChange() {
		// All four adapters are refreshed because the same contact can appear in several lists at
		// once.
		mAdapter.notifyDataSetChanged();
		mSearchAdapter.notifyDataSetChanged();
		departmentAdapter.notifyDataSetChanged();
		mDepartmentAdapter.notifyDataSetChanged();
	}

	/**
	 * 添加导航数据
	 */

	private void addNavigationItem(ContactOrganization org) {
		// Pushes one breadcrumb level. A tag already in orgList returns at once, so re-entering a
		// shown level adds nothing. The first crumb gets 16dp left padding and an arrow. Later
		// crumbs get 5dp and no arrow of their own, and they turn on the arrow of the crumb before
		// them.
		if (null != org) {
			for (ContactOrganization temp : orgList) {
				if (temp.getTag().equals(org.getTag())) {
					return;
				}
			}
			int j = textViewList.size();
			final TextView tv = new TextView(mContext);
			tv.setTag(Integer.valueOf(j));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			tv.setText(org.getName());
			tv.setTextColor(getResources().getColor(R.color.cor2));
			tv.setIncludeFontPadding(false);
			tv.setSingleLine(true);
			int oneDp2Px = Utility.dip2px(mContext, 1);
			if (j == 0) {
				tv.setPadding(16 * oneDp2Px, 0, 0, 0);
				showTextViewRightIcon(tv);
			} else {
				tv.setPadding(5 * oneDp2Px, 0, 0, 0);
				hideTextViewRightIcon(tv);
				showTextViewRightIcon(textViewList.get(j - 1));
			}
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a crumb trims every deeper level from the view and both lists, then
					// reloads that level. Example: with crumbs Root, A, B, a tap on Root (index 0)
					// removes B then A, leaving one crumb, and reloads Root. A tap on the last
					// crumb does nothing.
					int index = ((Integer) v.getTag()).intValue();
					int n = textViewList.size() - 1;
					if (index != n) {
						for (; n > index; n--) {
							navigationLayout.removeView(textViewList.get(n));
							textViewList.remove(n);
							orgList.remove(n);
						}
						textViewList.get(index).setTextColor(mContext.getResources().getColor(R.color.cor2));
						if (index > 0) {
							hideTextViewRightIcon(textViewList.get(index));
						}
						loadOrg(orgList.get(index).getTag(), orgList.get(index).getName());
						treeListView.setSelection(0);
					}
				}
			});

			// Older crumbs are greyed with cor4 before the new one is appended, so only the newest
			// keeps cor2.
			for (int i = 0; i < textViewList.size(); i++) {
				textViewList.get(i).setTextColor(mContext.getResources().getColor(R.color.cor4));
			}
			textViewList.add(tv);
			orgList.add(org);

			navigationLayout.addView(tv);
			setScrollerPosition(navigationLayout);
		}
	}

	/**
	 * 显示箭头
	 *
	 * @param tv
	 */
	private void showTextViewRightIcon(TextView tv) {
		int oneDp2Px = Utility.dip2px(mContext, 1);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.address_icon_next), null);
		tv.setCompoundDrawablePadding(5 * oneDp2Px);
	}

	/**
	 * 隐藏箭头
	 *
	 * @param tv
	 */
	private void hideTextViewRightIcon(TextView tv) {
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/**
	 * 滚动条控制
	 *
	 * @param layout
	 */
	private void setScrollerPosition(final LinearLayout layout) {
		// The layout must sit directly in a HorizontalScrollView. The scroll is posted so that it
		// runs after layout, when the child's measured width includes the new item; scrolling to
		// that width brings the end into view.
		final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
		hsView.post(new Runnable() {
			@Override
			public void run() {
				int hswidth = hsView.getChildAt(0).getMeasuredWidth();
				hsView.scrollTo(hswidth, 0);
			}
		});
	}

	/**
	 * 添加选联系人
	 *
	 * @param contact
	 */
	private void addPicItem(final ContactInfo contact) {
		// Adds the avatar for a new pick: 41dp square with an 8dp left margin. The first avatar
		// also drops the search icon and narrows the box padding; delPicItem restores both when
		// the last avatar goes. Tapping an avatar unselects that contact through mSelectCallBack.
		RoundImageView imageView = new RoundImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		int oneDp2Px = Utility.dip2px(mContext, 1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(41 * oneDp2Px, 41 * oneDp2Px);

		int j = imageViewMap.size();
		if (j == 0) {
			lp.leftMargin = 8 * oneDp2Px;
			picView.setPadding(8 * oneDp2Px, 0, 0, 0);
			mcontact_list_select_search_input.setPadding(9 * oneDp2Px, 0, 0, 3 * oneDp2Px);
			mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			lp.leftMargin = 8 * oneDp2Px;
		}
		imageView.setLayoutParams(lp);

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = (String) v.getTag();

				if (mSelectCallBack.onUndoSelected(uid) == SelectResultType.SUCCESS) {
					mSelectCallBack.refreshView();
				}
			}

		});
		imageViewMap.put(contact.tele, imageView);
		uidList.add(contact.tele);
		picLayout.addView(imageView);
		contact.showAvatar(imageView, mContext);
		// The tag holds the phone number that the click handler passes to onUndoSelected.
		imageView.setTag(contact.tele);
		// When the sixth avatar arrives, the strip is fixed at 6 × (41 + 8) dp = 294dp and scrolls
		// after that.
		if (isFirstGetWidth && imageViewMap.size() > 5) {
			scrollViewMinWidth = 49 * oneDp2Px * 6;
			((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = scrollViewMinWidth;
			isFirstGetWidth = false;
		}
		setScrollerPosition(picLayout);
	}

	/**
	 * 删除选联系人
	 *
	 * @param uid
	 */
	private void delPicItem(String uid) {
		// Removes a pick's avatar and its uidList entry; an unknown number removes nothing.
		ImageView temp = imageViewMap.get(uid);
		picLayout.removeView(temp);
		imageViewMap.remove(uid);
		uidList.remove(uid);
		if (imageViewMap.size() == 0) {
			picView.setPadding(0, 0, 0, 0);
			int oneDp2Px = Utility.dip2px(mContext, 1);
			mcontact_list_select_search_input.setPadding(16 * oneDp2Px, 0, 0, 3 * oneDp2Px);
			mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.public_icon_content_search),
					null, null, null);
		}
		// Once the avatars fit within the capped width again, the strip returns to wrap content
		// (-2) and may be capped anew.
		int i = picLayout.getWidth();
		if (i <= scrollViewMinWidth) {
			isFirstGetWidth = true;
			((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = -2;
		}
	}

	private void clearPicLayout() {
		picLayout.removeAllViews();
		imageViewMap.clear();
		uidList.clear();
	}

	/**
	 * 触碰事件处理
	 */
	private void touchEvent() {
		// Touching the overlay closes the keyboard, drops focus and hides the overlay. Returning
		// true keeps the touch from reaching the views beneath.
		overLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod(mcontact_list_select_search_input);
				mcontact_list_select_search_input.clearFocus();
				overLayout.setVisibility(View.GONE);
				return true;
			}

		});
	}

	/**
	 * 隐藏键盘
	 *
	 * @param v
	 */
	private void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/***
	 * 隐藏图标的最后一个的阴影
	 */
	private void hideLastIconShadow() {
		// Restores full opacity on the newest avatar, cancelling a pending DEL removal set up in
		// onKeyDown.
		int i = imageViewMap.size();
		if (i > 0) {
			ImageView icon = imageViewMap.get(uidList.get(i - 1));
			icon.setAlpha(1f);
		}
	}

	/**
	 * 编辑框模式选择事件
	 */
	private void setSearchMode() {
		mcontact_list_select_search_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String key = mcontact_list_select_search_input.getText().toString().trim();
				// The overlay appears only for a focused, empty box, and the spacer stays hidden
				// in the department view. Losing focus or having text hides the overlay.
				if (hasFocus && TextUtils.isEmpty(key)) {
					if (!isMyDep) {
						findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
					}
					overLayout.setVisibility(View.VISIBLE);
				} else {
					overLayout.setVisibility(View.GONE);
					hideLastIconShadow();
				}
			}

		});

		mcontact_list_select_search_input.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a real ENTER key event with a non-blank key starts a new search. Returning
				// false leaves the editor's own handling in place.
				if ((null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
						(null != mSearchKey && !TextUtils.isEmpty(mSearchKey.trim()))) {
					//搜索
					currentSearchResultList.clear();
					searchContact(0, 20);
				}
				return false;
			}
		});

		mcontact_list_select_search_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Typing also cancels a pending avatar removal. The key is stored raw and trimmed
				// only where it is checked.
				if (mcontact_list_select_search_input.getText().toString().trim().length() >= 1) {
					isLastEditChar = true;
				}
				hideLastIconShadow();
				mSearchKey = s.toString();
			}
		});
	}

	/**
	 * Copies the nodes selected in the search adapter; the result is empty when the search list
	 * has no adapter yet.
	 */
	public List<Node> getSelectedSearchResult() {
		List<Node> nodes = new ArrayList<Node>();
		ContactTreeAdapter adapter = (ContactTreeAdapter) ((XListView) searchResultListView).getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getSeletedNodes().size(); i++) {
				nodes.add(adapter.getSeletedNodes().get(i));
			}
		}
		return nodes;
	}

	/**
	 * 设置监听器
	 */
	private void buildSearchListener() {
		((XListView) searchResultListView).setPullRefreshEnable(false);
		((XListView) searchResultListView).setPullLoadEnable(true);
		((XListView) searchResultListView).setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// The next page starts at the number of hits already held, 20 at a time. If the
				// box text changed since the last search, the old key is used so that pages stay
				// consistent. Example: after "ab" returned 20 hits and the text became "cd", the
				// request is for "ab" from offset 20.
				if (preKey.equals(mSearchKey)) { //key not changed but need to load more
					ContactsUtil.getInstance(mContext).searchContactFromServer(mSearchKey, currentSearchResultList.size(), 20);
				} else { // key been changed ,so use pre-key to search
					ContactsUtil.getInstance(mContext).searchContactFromServer(preKey, currentSearchResultList.size(), 20);
				}
			}
		});
	}

	@Override
	public void bindData() {
		super.bindData();
	}

	/**
	 * Selection gate for this screen's lists. Checks run in order: already held, then the source
	 * limit, then the general limit. The first check that matches returns with a toast where a
	 * limit applies.
	 */
	private SelectCallBack mSelectCallBack = new SelectCallBack() {
		@Override
		public SelectResultType onSelected(String uid, ContactInfo contact) {
			if (resultMap.containsKey(uid)) {
				return SelectResultType.CONTAIN;
			} else {
				// Counts include the preselected numbers. With 3 preselected and 4 picked, the
				// total of 7 reaches MAX_CONFERENCE_NUM - 1, and the next pick is refused.
				if (mRequestFrom == REQ_FROM_CONFERENCE && resultMap.size() + mSelectedPhoneList.size() >= MAX_CONFERENCE_NUM - 1) {
					Toast.makeText(mContext, String.format(getString(R.string.conference_max_num), MAX_CONFERENCE_NUM), Toast.LENGTH_SHORT).show();
					return SelectResultType.MAX_NUM;
				} else if (mRequestFrom == REQ_FROM_MESSAGE_FORWARD && resultMap.size() >= 10) {
					Toast.makeText(mContext, "转发人数上限为10人", Toast.LENGTH_SHORT).show();
					return SelectResultType.MAX_NUM;
				} else if (mRequestFrom == REQ_FROM_MESSAGE_1V1 && resultMap.size() >= 1) {
					Toast.makeText(mContext, "单聊只能选择1人", Toast.LENGTH_SHORT).show();
					return SelectResultType.MAX_NUM;
				} else if (mRequestFrom == REQ_FROM_MESSAGE_GROUP_CALL && resultMap.size() + mSelectedPhoneList.size() >= MAX_CONFERENCE_NUM - 1) {
					Toast.makeText(mContext, String.format(getString(R.string.conference_max_num), MAX_CONFERENCE_NUM), Toast.LENGTH_SHORT).show();
					return SelectResultType.MAX_NUM;
				} else if (mRequestFrom == REQ_FROM_TASKFLOW && resultMap.size() + mSelectedPhoneList.size() >= MAX_TASKFLOW_NUM) {
					Toast.makeText(mContext, String.format(getString(R.string.task_flow_max_num), MAX_TASKFLOW_NUM), Toast.LENGTH_SHORT).show();
					return SelectResultType.MAX_NUM;
				} else if (resultMap.size() + mSelectedPhoneList.size() > MAX_GROUP_MEMBER) {
					Toast.makeText(mContext, String.format(getString(R.string.group_select_max_num), MAX_GROUP_MEMBER + 1), Toast.LENGTH_SHORT).show();
					return SelectResultType.MAX_NUM;
				} else {
					// For mail, a contact without an email address only gets a toast and is not
					// stored, though the adapters are still refreshed and SUCCESS is returned.
					if (isFromMail && TextUtils.isEmpty(contact.email)) {
						Toast.makeText(mContext, String.format(getString(R.string.select_contact_no_email), contact.name), Toast.LENGTH_SHORT).show();
					} else {
						resultMap.put(uid, contact);
						addPicItem(contact);
					}
				}
				notifyAdapterChange();
				return SelectResultType.SUCCESS;
			}

		}

		@Override
		public SelectResultType onUndoSelected(String uid) {
			// Removing a number that is not selected changes nothing and returns NOT_CONTAIN.
			if (resultMap.containsKey(uid)) {
				resultMap.remove(uid);
				delPicItem(uid);
				notifyAdapterChange();
				return SelectResultType.SUCCESS;
			} else {
				return SelectResultType.NOT_CONTAIN;
			}
		}

		@Override
		public void refreshView() {
			// The label shows the count; three picks give 确定(3). With none, the button is dimmed
			// and disabled, except for interest groups, which may be created with no members
			// picked.
			if (resultMap.size() <= 0) {
				yesBtn.setText(R.string.ok);
				if(mRequestFrom != REQ_FROM_INTERESTS_GROUP){
					yesBtnLayout.setEnabled(false);
					yesBtn.setAlpha(0.6f);
				}
				yesBtn.setTextColor(getResources().getColor(R.color.cor1));
			} else {
				yesBtn.setText("确定(" + resultMap.size() + ")");
				yesBtn.setAlpha(1f);
				yesBtnLayout.setEnabled(true);
				yesBtn.setTextColor(getResources().getColor(R.color.cor1));
			}
		}

		@Override
		public boolean isCheckBoxEnable(String phone) {
			// A box is checkable unless it holds the user's own number (allowed when mailing) or a
			// number preselected by the caller.
			return (!TextUtils.equals(phone, profile.getUid()) || isFromMail) && !mSelectedPhoneList.contains(phone);
		}

		@Override
		public void hideSearchLayout() {
			// Runs 500ms later. Clearing the text also fires afterTextChanged, which resets
			// mSearchKey.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					overLayout.setVisibility(View.GONE);
					mcontact_list_select_search_input.setText("");
					mcontact_list_select_search_input.clearFocus();

					InputMethodManager imm = (InputMethodManager) SelectContactTreeActivity.this.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mcontact_list_select_search_input.getWindowToken(), 0);
				}
			}, 500);
		}
	};

	private ContactRequestObserver observer = new ContactRequestObserver() {
		@Override
		public void IContactRequstObserver_LoadOrgFinish(IContactTaskModel model, RequestResult result) {
			// A failed load shows the retry layout. A success is applied only if its tag matches
			// the newest crumb, so a slow answer for a level the user has left is dropped. The
			// data is stored on the crumb's own object, which lets back navigation rebind it later
			// without another request.
			if (result == RequestResult.FAILED) {
				showOrgRefreshBtn();
				return;
			}
			ContactOrganization org = orgList.get(orgList.size() - 1);
			ContactOrganization orgmodel = ((OrgTaskModel) model).org;
			if (orgmodel.getTag().equals(org.getTag())) {
				org.setContactList(orgmodel.getContactList());
				org.setOrganizationList(orgmodel.getOrganizationList());
				mAdapter.bindData(org);
				treeListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				showOrganizationLoading(false);
			}

		}

		@Override
		public void IContactRequstObserver_LoadMyDepartmentFinish(IContactTaskModel model, RequestResult result) {
			if (result == RequestResult.FAILED) {
				showOrgRefreshBtn();
				return;
			}

			MyDepartmentModel mModel = ((MyDepartmentModel) model);
			// Server results are matched to the locally known departments by tag. Departments with
			// no matching result keep their current children. A result that arrives before the
			// local departments are read changes nothing on screen.
			if (departmentOrg == null) {
				return;
			}
			for (ContactOrganization org : departmentOrg) {
				for (ContactOrganization temp : mModel.mOrgList) {
					if (org.getTag().equals(temp.getTag())) {
						org.setContactList(temp.getContactList());
						org.setOrganizationList(temp.getOrganizationList());
					}
				}
			}
			// The department tree is rebuilt from the merged departments and shown in
			// treeListView, not in the favorites list.
			rootNode = new Node("我的部门");
			list.clear();
			for (int i = 0; i < departmentOrg.size(); i++) {
				list.add(departmentOrg.get(i));
			}
			addChildrenNodes(rootNode, null, list);
			if (departmentOrg.size() > 1) {
				mDepartmentAdapter.setCollapseNode(rootNode, 2);
			} else {
				mDepartmentAdapter.setCollapseNode(rootNode, 2);
			}
			treeListView.setAdapter(mDepartmentAdapter);
			mDepartmentAdapter.notifyDataSetChanged();
			showOrganizationLoading(false);
		}

		@Override
		public void IContactRequstObserver_SearchFinish(IContactTaskModel model, RequestResult result) {
			hideInputMethod(mcontact_list_select_search_input);
			// A failure with no hits yet shows the failed layout; otherwise the page is appended.
			// A page shorter than 20 turns load-more off.
			if (result == RequestResult.FAILED && currentSearchResultList.size() == 0) {
				searchFailedLayout.setVisibility(View.VISIBLE);
				searchPbLayout.setVisibility(View.GONE);
				searchResultListView.setVisibility(View.GONE);
				findViewById(R.id.search_tree_list_null).setVisibility(View.GONE);
			} else {
				findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
				SearchContactModel resultModel = (SearchContactModel) model;
				// 停止loadmore  状态
				((XListView) searchResultListView).stopLoadMore();
				if (null != resultModel.contactList && resultModel.contactList.size() > 0) {
					currentSearchResultList.addAll(resultModel.contactList);
					if (resultModel.contactList.size() < 20) {
						((XListView) searchResultListView).setPullLoadEnable(false);
					} else {
						((XListView) searchResultListView).setPullLoadEnable(true);
					}
					// The adapter is attached once; later pages rebind it with the whole
					// accumulated list and the key now in the box.
					if (((XListView) searchResultListView).getAdapter() == null) {
						mSearchAdapter.bindSearchData(currentSearchResultList, mSearchKey);
						((XListView) searchResultListView).setAdapter(mSearchAdapter);
					} else {
						mSearchAdapter.clearShowList();
						mSearchAdapter.bindSearchData(currentSearchResultList, mSearchKey);
					}
					mSearchAdapter.notifyDataSetChanged();
					findViewById(R.id.search_tree_list_null).setVisibility(View.GONE);
					overLayout.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.VISIBLE);

					showSearchLayout(false);
				} else {
					showSearchNoResult();
				}
			}
		}

	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Builds the local tree. Only the favorites go into departmentList, while the
				// department list is kept in departmentOrg for merging server results. Message 2
				// then loads the root organization.
				case DB_SRC:
					departmentList.clear();
					getCollectListData();
					if (collectOrg != null) {
						departmentList.add(collectOrg);
						hasCollectContact = true;
					}
					departmentOrg = contactsUtil.getMyDepartment();

					rootNode = new Node("我的部门");
					// With no favorites the list is empty, and the tree holds only the root node.
					addChildrenNodes(rootNode, null, departmentList);
					if (departmentOrg != null && departmentOrg.size() == 1) {
						departmentAdapter.setCollapseNode(rootNode, 2);
					} else {
						departmentAdapter.setCollapseNode(rootNode, 2);
					}
					if (departmentListView.getAdapter() == null) {
						departmentListView.setAdapter(departmentAdapter);
					}
					departmentAdapter.notifyDataSetChanged();
					showMyDepartmentLoading(false);
					// Root organization binding runs as a separate message, after the favorites
					// list is shown.
					handler.sendEmptyMessage(2);
					break;

				case 1:
					loadMyDepartment();
					break;
				case 2:
					ContactOrganization root = ContactsUtil.getInstance(mContext).getRoot();
					// Binds the top organization into treeListView and starts the breadcrumb with
					// it.
					if (root != null) {
						orgNameTv.setText(root.getName());

						mAdapter.bindData(root);
						if (treeListView.getAdapter() == null) {
							treeListView.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						addNavigationItem(root);
					}
					break;

			}
		}
	};

	/**
	 * 从上一个activity获取数据，供此activity使用
	 */
	private void getDataFromActivity() {
		Intent intent = getIntent();
		// finish only schedules the close; the rest of init still runs, with mRequestFrom at -1.
		if (null == intent) {
			finish();
		} else {
			mRequestFrom = intent.getIntExtra(INTENT_REQUEST_FROM_KEY, -1);
			if (mRequestFrom == -1) {
				finish();
			} else {
				// Interest groups start with the confirm button enabled because they can be
				// created without picks. Every other source starts disabled until refreshView sees
				// a pick.
				if(mRequestFrom == REQ_FROM_INTERESTS_GROUP){
					yesBtn.setAlpha(1f);
					yesBtnLayout.setEnabled(true);
					yesBtn.setTextColor(getResources().getColor(R.color.cor1));
				}else{
					yesBtnLayout.setEnabled(false);
					yesBtn.setAlpha(0.6f);
					yesBtn.setTextColor(getResources().getColor(R.color.cor1));
				}

				//来自聊天的转发/ 创建群聊 /  回呼
				if (mRequestFrom == REQ_FROM_MESSAGE_1V1 || mRequestFrom == REQ_FROM_MESSAGE_GROUP || mRequestFrom == REQ_FROM_MESSAGE_REPLY) {
					// Reply, and a single chat that carries a forward_message extra, set isSingle.
					// A contribution_id extra means members are being added to an existing group,
					// so the group list entry is hidden.
					if (mRequestFrom == REQ_FROM_MESSAGE_REPLY || (mRequestFrom == REQ_FROM_MESSAGE_1V1 && getIntent().getStringExtra("forward_message") != null)) {
						isSingle = true;
					}
					//群发 或 转发,显示群发图标
					if (null == getIntent().getStringExtra("contribution_id")) {
						groupTextView.setVisibility(View.VISIBLE);
					}
					//群聊的加人 不显示群聊图标
					else {
						groupTextView.setVisibility(View.GONE);
					}
				} else if (mRequestFrom == REQ_FROM_MAIL_CC || mRequestFrom == REQ_FROM_MAIL_TO) {    //来自写邮件
					// Mail To and CC turn on the email check in onSelected.
					isFromMail = true;
					groupTextView.setVisibility(View.GONE);
				} else if (mRequestFrom == REQ_FROM_MESSAGE_FORWARD) {
					groupTextView.setVisibility(View.VISIBLE);
					// Forward and task flow bring back the contacts picked before; onResume
					// re-selects them.
					selectContactInfoList = intent.getParcelableArrayListExtra(SELECTED_CONTACT_LIST);
				} else if (mRequestFrom == REQ_FROM_TASKFLOW) {
					selectContactInfoList = intent.getParcelableArrayListExtra(SELECTED_CONTACT_LIST);
					groupTextView.setVisibility(View.GONE);
				} else {
					groupTextView.setVisibility(View.GONE);
				}
				//转发消息的bundle
				mForwardMessage = intent.getStringExtra("forward_message");
				//已选择的UID号码列表，比方说选择人界面中，已经选择了某些人。
				mSelectedPhoneList = intent.getStringArrayListExtra(SELECTED_UID_LIST);

				//显示选择联系人主题
				String titleName = intent.getStringExtra("titleName");
				// A title supplied by the caller replaces the default.
				if (!TextUtils.isEmpty(titleName)) {
					titleBackView.setText(titleName);
				} else {
					titleBackView.setText(R.string.select_contacts_list);
				}
			}
		}
	}

	private void loadData(int type) {// 初始化部门树
		// The type goes in arg1, but the handler switches on what, which is DB_SRC here.
		Message msg = handler.obtainMessage();
		msg.arg1 = type;
		msg.what = DB_SRC;
		handler.sendMessage(msg);
	}

	private void loadOrg(String orgId, String orgName) {
		// Shows the tree spinner. The answer comes through IContactRequstObserver_LoadOrgFinish
		// and is matched to the newest crumb.
		showOrganizationLoading(true);
		ContactsUtil.getInstance(mContext).loadDataByOrgIdFromServer(orgId, orgName);
	}

	private void loadMyDepartment() {
		// Requests every department of the user's profile by id and name;
		// IContactRequstObserver_LoadMyDepartmentFinish merges the result.
		showOrganizationLoading(true);
		ContactsUtil.getInstance(SelectContactTreeActivity.this).loadMyDepartmentFromServer
				(ProfileDO.getInstance().getDepartmentIds(), ProfileDO.getInstance().getDepartmentName());
	}

	/**
	 * Shows friends in treeListView on success; an empty list only shows a toast, and failure
	 * returns to the tree layout. showPhoneList indexes friendList by row position, so the adapter
	 * must keep its order.
	 */
	private void loadXiaoyiFriend() {
		showOrganizationLoading(true);
		ContactsUtil.getInstance(mContext).getFriendListFromServer(new IBaseListener() {
			@Override
			public void onSuccess(Object obj) {
				showOrganizationLoading(false);
				friendList = (List<FriendsListInfoBean>) obj;
				if (friendList.size() == 0) {
					ToastUtil.showMessage(mContext, "暂无好友");
				} else {
					friendAdapter = new CommonSelectAdapter(mContext, friendList, true);
					treeListView.setAdapter(friendAdapter);
					friendAdapter.notifyDataSetChanged();
					findViewById(R.id.org_lay).setVisibility(View.VISIBLE);
					findViewById(R.id.tree_list).setVisibility(View.VISIBLE);
					findViewById(R.id.view_pad).setVisibility(View.GONE);
					findViewById(R.id.tree_layout).setVisibility(View.GONE);
					findViewById(R.id.tree_loading_failed_layout).setVisibility(View.GONE);
				}
			}

			@Override
			public void onFail(Object obj) {
				findViewById(R.id.view_pad).setVisibility(View.GONE);
				treeLayout.setVisibility(View.VISIBLE);
				orgLayout.setVisibility(View.GONE);
			}
		});
	}

	//模糊搜索查询
	private void searchContact(int start, int count) {

		// Hides results and shows the spinner before asking. preKey records the key so that
		// load-more keeps using it.
		overLayout.setVisibility(View.GONE);
		searchResultListView.setVisibility(View.GONE);
		findViewById(R.id.search_tree_list_null).setVisibility(View.GONE);
		showSearchLayout(true);
		preKey = mSearchKey;
		ContactsUtil.getInstance(mContext).searchContactFromServer(mSearchKey, start, count);
	}

	private void loadCompany(ContactOrganization org) {
		// Binds an organization already held in memory, without a server call, and pushes it as a
		// crumb.
		if (null != org) {
			mAdapter.bindData(org);
			if (treeListView.getAdapter() == null) {
				treeListView.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
			addNavigationItem(org);
		}
	}

	private void clearNavigationData() {
		// Clears the breadcrumb views and both lists together, keeping their indices aligned.
		navigationLayout.removeAllViews();
		textViewList.clear();
		orgList.clear();
	}

	private void getCollectListData() {
		ContactInfo contact = null;
		// Reads favorites from the provider; a null cursor leaves collectOrg null.
		Cursor collectCursor = getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null, null, null, null);
		ContactOrganization org = null;
		if (collectCursor != null) {
			org = new ContactOrganization();
			org.setName(getString(R.string.commoncontacts));
			List<ContactInfo> contactList = new ArrayList<ContactInfo>();
			for (collectCursor.moveToFirst(); !collectCursor.isAfterLast(); collectCursor.moveToNext()) {
				contact = contactsUtil.getCollectInfoFromCursor(collectCursor);
				// 只保留可见的联系人，并排除公众号
				if (ContactsUtil.getInstance(this).getContactVisibility(contact.position, contact.organization_path)) {
					if (!"msggw1@pubacct.li726-26".equals(contact.imacct))
						contactList.add(contact);
				}
			}
			// No visible favorites means no favorites group in the tree.
			if (contactList == null || (contactList != null && contactList.size() == 0)) {
				org = null;
			} else {
				org.setContactList(contactList);
			}
		}
		this.collectOrg = org;

		if (collectCursor != null)
			collectCursor.close();
	}

	/**
	 * 添加子节点
	 *
	 * @param parent
	 * @param contactList
	 * @param list
	 */

	private void addChildrenNodes(Node parent, List<ContactInfo> contactList, List<ContactOrganization> list) {
		// Recursively adds contacts, then sub-organizations, under parent. The last contact is
		// marked last only when no sub-organization follows; the last sub-organization is always
		// marked. Example: a favorites group of 3 contacts with no sub-groups gives one group node
		// marked last, with the third contact marked last.
		ContactInfo contactInfo;
		Node node;
		if (contactList != null) {
			for (int i = 0; i < contactList.size(); i++) {
				contactInfo = contactList.get(i);
				// While hasCollectContact is set, only this first contact list gets the
				// five-argument node; the flag is cleared after the loop.
				if (hasCollectContact) {
					node = new Node(contactInfo.name, contactInfo.position_name, true, contactInfo, true);
				} else {
					node = new Node(contactInfo.name, contactInfo.position_name, true, contactInfo);
				}
				if(i == contactList.size()-1 && (list == null || list.size() == 0)) {
					node.setIsLast(true);
				}
				parent.add(node);
				node.setParent(parent);
			}
			hasCollectContact = false;
		}

		ContactOrganization org;
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				org = list.get(j);
				node = new Node(org.getName(), false);
				node.setOrganization(org);

				parent.add(node);
				node.setParent(parent);
				if (j == list.size() -1) {
					node.setIsLast(true);
				}
				addChildrenNodes(node, org.getContactList(), org.getOrganizationList());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView wraps its adapter in HeaderViewListAdapter, so it is unwrapped first, and
		// search positions are shifted by one for the header row.
		if (isXiaoyiFriend) {
			showPhoneList(view, position);
		} else {
			ContactBaseAdapter adapter;
			if (parent.getAdapter() instanceof HeaderViewListAdapter) {
				adapter = (ContactBaseAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
			} else {
				adapter = (ContactBaseAdapter) parent.getAdapter();
			}
			if (adapter.getType() == AdapterType.SEARCH_CONTACT) {
				adapter.onItemClick(parent, view, position - 1);
			} else if (adapter.getType() == AdapterType.SELECT_CONTACT) {
				adapter.onItemClick(parent, view, position);
				// Tapping an organization row may move the adapter to another level. When its tag
				// differs from the newest crumb, a crumb is pushed and that level is loaded from
				// the server.
				ContactOrganization org = ((SelectContactAdapter) adapter).getCurrentOrg();
				if (!org.getTag().equals(orgList.get(orgList.size() - 1).getTag())) {
					addNavigationItem(org);
					loadOrg(org.getTag(), org.getName());
					orgTag = org.getTag();
					orgName = org.getName();
				}
			} else if (adapter.getType() == AdapterType.MY_DEPARTMENT) {
				// Leaves are contacts and toggle selection. First-level groups expand or collapse
				// in place. Deeper groups open the organization view, with a new breadcrumb
				// starting at that group.
				Node node = ((SelectContactMyDepartmentAdapter) parent.getAdapter()).getSeletedNode(position);
				if (node != null) {
					if (node.isLeaf()) {
						adapter.onItemClick(parent, view, position);
					} else {
						if (node.getLevel() == 1) {
							((SelectContactMyDepartmentAdapter) parent.getAdapter()).expandOrCollapse(position);
						} else {
							// isMyDepOrg makes back return to the department tree instead of the
							// main layout.
							isMyDepOrg = true;
							treeLayout.setVisibility(View.GONE);
							orgLayout.setVisibility(View.VISIBLE);
							ContactOrganization subOrg = node.getOrganization();
							clearNavigationData();
							addNavigationItem(subOrg);
							loadOrg(subOrg.getTag(), subOrg.getName());
							orgTag = subOrg.getTag();
							orgName = subOrg.getName();
							isFromSubOrg = true;
						}
					}
				}
			}

		}
	}
	private void showPhoneList(View view, int position) {
		// Looks up the friend's numbers. One number opens a chat at once, several open a picker,
		// and none does nothing. A reply that cannot be cast is only logged.
		long id = friendList.get(position).getId();
		ContactsUtil.getInstance(mContext).getFriendDetail(new IBaseListener() {
			@Override
			public void onSuccess(Object obj) {
				if (obj != null) {
					try {
						AddFriendBean bean = (AddFriendBean) obj;
						List<BaseBean> listText = new ArrayList<BaseBean>();
						for (int i = 0; i < bean.getListPhones().size(); i++) {
							listText.add(new BaseBean(bean.getListPhones().get(i), 4));
						}
						if (listText.size() == 1) {
							doChat(bean, (PhoneKeyPairBean) listText.get(0).getObj());
						} else if (listText.size() > 1) {
							showPopupWindow(bean, (PhoneKeyPairBean) listText.get(0).getObj(), listText);
						}
					} catch (Exception e) {
						MyLogger.getLogger(getLocalClassName()).e("加载个人信息 (AddFriendBean)obj failed");
					}
				}
			}

			@Override
			public void onFail(Object obj) {
				if (!TextUtils.isEmpty((String) obj)) {
					ToastUtil.showMessage(mContext, obj.toString());
				} else {
					ToastUtil.showMessage(mContext, "onFail");
				}
			}
		}, id);
	}


	private void doChat(AddFriendBean bean, PhoneKeyPairBean baseBean) {
		String phone = baseBean.getPhone();
		String appkey = baseBean.getAppKey();
		// Accepts 7 to 14 characters: an 11-digit number passes, while a 6-digit one gets a toast.
		// The IM account is built from +86, the number, an underscore and the group code.
		if (phone.length() > 6 && phone.length() <= 14) {
			String imacct = "+86" + phone + "_" + ProfileDO.getInstance().getGroupCode();
			MessageActivity.startFromContact1V1(this, imacct, bean.getFriendName(), bean.getAvatar(), appkey);
			setResult(RESULT_OK);
		} else {
			ToastUtil.showMessage(mContext, "请选择正确号码");
		}
	}

	private void showPopupWindow(final AddFriendBean bean, final PhoneKeyPairBean baseBean, final List<BaseBean> listText) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_base_list, null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_bg_light_nm));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.basePopupWindow);
		// Dims the screen to half opacity until the popup is dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		// ListView
		ListView listview = (ListView) view.findViewById(R.id.lv_base);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText("请选择号码");
		tvTitle.setVisibility(View.GONE);
		LinearLayout llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
		llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupWindowUtils.dismissPopupWindow(popupWindow);
			}
		});
		PhoneNumberAdapter adapter = new PhoneNumberAdapter(mContext, listText);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PopupWindowUtils.dismissPopupWindow(popupWindow);
				if (!TextUtils.isEmpty(((PhoneKeyPairBean) ((BaseBean) listText.get(position)).getObj()).getPhone()))
					doChat(bean, (PhoneKeyPairBean) ((BaseBean) listText.get(position)).getObj());
			}
		});
		// Five or more numbers cap the list at a third of the screen height so that it scrolls.
		if (listText.size() >= 5) {
			ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
			layoutParams.width = RCSApp.screen_width;
			layoutParams.height = RCSApp.screen_height / 3;
			listview.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onBack(View v) {
		// Back steps out one layer at a time: first search, then breadcrumb levels, then the
		// department detour, and only then the screen, with RESULT_CANCELED. onKeyDown repeats
		// this logic for the hardware key.
		if (isShowingSearchLayout()) {
			if (isFromDept) {
				findViewById(R.id.view_pad).setVisibility(View.GONE);
			} else {
				findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
			}

			mcontact_list_select_search_input.setText("");
			mcontact_list_select_search_input.clearFocus();
			hideSearchLayout();
		} else {
			if (orgLayout.getVisibility() == View.VISIBLE) {
				// At the first crumb, an organization opened from the department tree returns to
				// that tree; otherwise the main layout returns.
				if (orgList.size() <= 1) {
					if (isMyDepOrg) {
						treeListView.setAdapter(mDepartmentAdapter);
						mDepartmentAdapter.notifyDataSetChanged();
						isMyDepOrg = false;
					} else {
						findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
						navigationLayout.setVisibility(View.VISIBLE);

						showMyDepartmentLayout();
						titleBackView.setText(R.string.select_contacts_list);
					}
				} else {
					// Deeper levels pop the newest crumb and rebind the parent from the object
					// kept in orgList, which already holds its loaded children. Example: Root, A,
					// B becomes Root, A, and A is shown with no request.
					int i = textViewList.size() - 1;
					navigationLayout.removeView(textViewList.get(i));
					textViewList.remove(i);
					orgList.remove(i);
					textViewList.get(i - 1).setTextColor(mContext.getResources().getColor(R.color.cor4));
					if (i - 1 > 0) {
						hideTextViewRightIcon(textViewList.get(i - 1));
					}
					mAdapter.bindData(orgList.get(i - 1));
					mAdapter.notifyDataSetChanged();
					treeListView.setSelection(0);
				}
			} else {
				this.setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The confirm button needs treeListView to have an adapter. The picks are copied from
		// resultMap into a list in hash order. An empty list either creates an interest group
		// containing only the creator or shows a toast.
		switch (v.getId()) {
			case R.id.ll_mine_friend_list:
				ToastUtil.showMessage(mContext,"小移好友仅支持单聊");
				break;
			case R.id.contact_list_select_clear:
				mcontact_list_select_search_input.setText("");
				break;
			case R.id.contacts_ok_btn_layout:  //确定
				if (treeListView.getAdapter() != null) {
					Intent intent = new Intent();
					ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
					contactList.addAll(resultMap.values());
					int contactCount = contactList.size();
					if (contactCount < 1) {
						//【确定按钮】
						if (mRequestFrom == REQ_FROM_INTERESTS_GROUP) {
							// A single empty address is the marker createInterestGroup checks to
							// list only the creator in its notice.
							String[] address = {""};
							InterestsGroupBean bean = getIntent().getParcelableExtra("InterestsGroupBean");
							createInterestGroup(bean, address);
						}else{
							Toast.makeText(SelectContactTreeActivity.this, getString(R.string.toast_no_contact_is_selected), Toast.LENGTH_SHORT).show();
						}
						return;
					}
					// Dispatch by source. The chat-opening branches finish through a 300ms delay
					// posted on mHandler; the result-returning branches finish at once.
					switch (mRequestFrom) {
						case REQ_FROM_MESSAGE_1V1:
							// A single chat holds one pick at most, so get(0) is that contact.
							MessageActivity.startFromContact1V1(this, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, false, contactList.get(0).imag);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									SelectContactTreeActivity.this.finish();
								}
							}, 300);
							break;
						case REQ_FROM_MESSAGE_MULTI:
							// One pick opens a single chat. More picks open a multi-recipient chat
							// with IM accounts, and with names joined by ';', so three picks give
							// "n1;n2;n3". More than 199 recipients stops with a toast.
							if(contactCount == 1){
								MessageActivity.startFromContact1V1(this, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, false, contactList.get(0).imag);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										SelectContactTreeActivity.this.finish();
									}
								}, 300);
							}else{
								addresses = new String[contactList.size()];
								for (int i = 0; i < contactCount; i++) {
									addresses[i] = contactList.get(i).imacct;
								}

								if (addresses.length > MAX_GROUP_MEMBER){
									Toast.makeText(mContext, "选择人数过多，目前群发消息最多支持" + MAX_GROUP_MEMBER + "人!",
											Toast.LENGTH_SHORT).show();
									return;
								}
								builder = new StringBuilder();
								for (int i = 0; i < contactCount; i++) {
									if(i!=contactCount - 1)
										builder.append(contactList.get(i).name+";");
									else
										builder.append(contactList.get(i).name);
								}
								MessageActivity.startFromContactMultiMsg(this, addresses, builder.toString(), mForwardMessage);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										SelectContactTreeActivity.this.finish();
									}
								}, 300);
							}
							break;
						case REQ_FROM_MESSAGE_GROUP:

							if (contactList.size() > 0) {
								// A contactInfo extra means a new group is being formed from an
								// existing chat. Its first entry leads the address array, followed
								// by "tele name" for each pick, so the array is one longer than
								// the picks. More than 199 entries in total is refused.
								ArrayList<String> list = getIntent().getStringArrayListExtra("contactInfo");
								if (null != list) {//群发

									HashMap<String, String> map = new HashMap<String, String>();
									for(int i = 0; i<contactList.size();i++) {
										if (map.get(contactList.get(i).tele)!=null){
											contactList.remove(i);
											contactCount--;
										} else {
											map.put(contactList.get(i).tele, "OK");
										}
									}

									String initPerson = list.get(0);
									String[] address = new String[contactList.size() + 1];
									address[0] = initPerson;
									for (int i = 1; i <= contactList.size(); i++) {
										ContactInfo contact  = contactList.get(i - 1);
										if(null !=contact && null != contact.tele){
											address[i] = contact.tele + " " + contact.name;
										}
									}
									if (address.length == 0) {
										Toast.makeText(mContext, getString(R.string.group_member_empty),Toast.LENGTH_SHORT).show();
									} else if (address.length > MAX_GROUP_MEMBER) {
										Toast.makeText(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1), Toast.LENGTH_SHORT).show();
									} else {
										Bundle b = new Bundle();
										b.putStringArray("address_array", address);
										showDialog(DIALOG_ID_GROUP_SUBJECT, b);
									}
								} else {  //转发
									// 找到本人
									if (null == getIntent().getStringExtra("contribution_id")) {
										// For a new chat the user's own entry is dropped. If none
										// are left, a chat with oneself opens; more than one asks
										// for a group subject; exactly one opens a single chat.
										ContactInfo toRemoveContactInfo = null;
										for (ContactInfo contactInfo : contactList) {
											if (contactInfo.tele.equals(ProfileDO.getInstance().getUid())) {
												toRemoveContactInfo = contactInfo;
											}
										}
										if (null != toRemoveContactInfo) {
											contactList.remove(toRemoveContactInfo);
											contactCount--;
										}

										if (contactList.size() == 0) {
											MessageActivity.startFromContact1V1(this, StringUtils.removeAppKey(ProfileDO.getInstance().getImacct()), ProfileDO.getInstance().getName(), mForwardMessage, false, ProfileDO.getInstance().getAvatarUrl());
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													SelectContactTreeActivity.this.finish();
												}
											}, 300);

										} else if (contactList.size() > 1) {
											String[] address = new String[contactList.size()];
											for (int i = 0; i < contactCount; i++) {
												if (null != contactList.get(i).tele) {
													address[i] = contactList.get(i).tele + " " + contactList.get(i).name;
												}
											}
											if (address.length > MAX_GROUP_MEMBER) {
												Toast.makeText(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1), Toast.LENGTH_SHORT).show();
											} else {
												Bundle b = new Bundle();
												b.putStringArray("address_array", address);
												showDialog(DIALOG_ID_GROUP_SUBJECT, b);
											}
										} else {
											MessageActivity.startFromContact1V1(this, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, false, contactList.get(0).imag);
											mHandler.postDelayed(new Runnable() {
												@Override
												public void run() {
													SelectContactTreeActivity.this.finish();
												}
											}, 300);
										}
									} else {
										/*
										 * 对某个群聊进行加人
										 */
										String[] address = new String[contactList.size()];
										// Adding to an existing group. address holds the bare
										// phone numbers for the membership check, and addresses
										// holds "tele name" entries for the request. The field
										// addresses is also read in the success callback.
										addresses = new String[contactList.size()];
										for (int i = 0; i < contactCount; i++) {
											if (null != contactList.get(i).tele) {
												address[i] = contactList.get(i).tele;
												addresses[i] = contactList.get(i).tele + " " + contactList.get(i).name;
											}
										}
										if (address.length > MAX_GROUP_MEMBER) {
											Toast.makeText(mContext, "选择的人数过多，目前群聊单次邀请最多支持" + MAX_GROUP_MEMBER + "人!",
													Toast.LENGTH_SHORT).show();
											return;
										}
										boolean isContains = false;
										StringBuilder builder = new StringBuilder();
										// 读取群聊数据库成员信息
										Cursor cur = getContentResolver().query(RcsContract.Group.CONTENT_URI,
												new String[]{"_members"},
												"_contribution_id = ?",
												new String[]{getIntent().getStringExtra("contribution_id")}, null);
										// Existing members come from the group's _members column,
										// separated by ';', so memberSize is its entry count.
										int memberSize = 0;
										if (cur != null && cur.moveToNext()) {
											memberSize = cur.getString(0).split(";").length;
											for (int i = 0; i < address.length; i++) {
												if (addresses[i] != null) {
													if (cur.getString(0).contains(address[i])) {
														if (!isContains) {
															isContains = true;
															builder.append(addresses[i].split(" ")[1]);
														} else {
															builder.append("," + addresses[i].split(" ")[1]);
														}
													}
												}
											}
											if (cur != null) {
												cur.close();
											}
										}
										// New plus existing members may not exceed 200: a group of
										// 195 with 6 picks gives 201 and is refused.
										if (address.length + memberSize > MAX_GROUP_MEMBER + 1) {
											Toast.makeText(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1),
													Toast.LENGTH_SHORT).show();
											return;
										}


										showDialog(DIALOG_ID_ADD_PROGRESS);

										// On success, the stored member string is extended with
										// ";tele name" for each added contact. It is written back
										// to the group row and cached in mMembersMap under the
										// conversation id, which stays 0 when no conversation row
										// is found. The toast lists the added names joined by
										// commas.
										MessageService.getService().addMultiUsersToGroup(getIntent().getStringExtra("contribution_id"), addresses, new MessageService.AddUsersListener() {
											@Override
											public void onAddUsersSuccess(String address) {
												// 更新缓存

												ArrayList<String> newMembers = new ArrayList<String>();

												StringBuilder builder = new StringBuilder();
												StringBuilder group_builder = new StringBuilder();
												Cursor cur = getContentResolver().query(RcsContract.Group.CONTENT_URI,
														new String[]{"_members"},
														"_contribution_id = ?",
														new String[]{String.valueOf(address)}, null);
												if (cur != null && cur.moveToNext()) {
													group_builder.append(cur.getString(0));
													String[] members = cur.getString(0).split(";");
													for (int i = 0; i < members.length; i++) {
														newMembers.add(members[i]);
													}
													if (cur != null) {
														cur.close();
													}
												}
												for (int i = 0; i < addresses.length; i++) {
													if (i != addresses.length - 1) {
														if (addresses[i] != null) {
															builder.append(addresses[i].split(" ")[1] + ",");
															group_builder.append(";" + addresses[i]);
															newMembers.add(addresses[i]);
														}
													} else {
														if (addresses[i] != null) {
															builder.append(addresses[i].split(" ")[1] + ",");
															group_builder.append(";" + addresses[i]);
															newMembers.add(addresses[i]);
														}
													}

												}
												// Drops the trailing comma after the last name.
												builder.deleteCharAt(builder.length() - 1);

												// The conversation id is found through the recipient
												// row whose address is the group's, then the
												// conversation row pointing at that recipient.
												int conversationId = 0;
												cur = getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
														new String[]{"_id"},
														"_address = ?",
														new String[]{String.valueOf(address)}, null);
												if (cur != null && cur.moveToNext()) {
													Cursor cv_cur = getContentResolver().query(RcsContract.Conversation.CONTENT_URI,
															new String[]{"_id"},
															"_recipient_id = " + cur.getInt(0),
															null, null);

													if (cv_cur != null && cv_cur.moveToNext()) {
														conversationId = cv_cur.getInt(0);
													}
													if (cv_cur != null) {
														cv_cur.close();
													}

												}
												if (cur != null) {
													cur.close();
												}
												String[] storedmemberlist = newMembers.toArray(new String[newMembers.size()]);

												ContentValues values = new ContentValues();
												values.put("_members", group_builder.substring(0, group_builder.length()));
												getContentResolver().update(RcsContract.Group.CONTENT_URI, values, "_contribution_id = ?", new String[]{String.valueOf(address)});

												MessageService.mMembersMap.put(conversationId, storedmemberlist);

												Toast.makeText(mContext, builder.toString() + getResources().getString(R.string.msg_msg_group_add_success).split("/")[0], Toast.LENGTH_SHORT).show();
												dismissDialog(DIALOG_ID_ADD_PROGRESS);
												finish();
											}

											@Override
											public void onAddUsersFailed(int reason) {
												dismissDialog(DIALOG_ID_ADD_PROGRESS);
												Toast.makeText(mContext, R.string.msg_msg_group_add_fail, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							} else {
								if (null != getIntent().getStringExtra("contribution_id")) {
									/*
									 * 群聊没选人
									 */
									Toast.makeText(SelectContactTreeActivity.this, getString(R.string.toast_no_contact_is_selected), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(SelectContactTreeActivity.this, getString(R.string.toast_no_contact_is_selected), Toast.LENGTH_SHORT).show();
								}
							}

							break;
						case REQ_FROM_MESSAGE_GROUP_CALL:
							// Shows a waiting dialog and disables confirm, then creates the
							// conference with the user as caller and the picks as callees. The
							// callback closes the screen whatever the status, and shows any
							// message it gets.
							showWaitingDialog();

							CreatConfTask task = new CreatConfTask(new CreateTeleConferenceCallBack() {
								@Override
								public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo confInfo, String msg) {
									hideWaitingDialog();
									SelectContactTreeActivity.this.finish();
									if (!TextUtils.isEmpty(msg)) {
										ToastUtil.showMessage(RCSApp.getInstance(), msg);
									}
								}
							});
							task.setData(profile.getUid(), TeleConferenceManager.getInstance().getCallee(contactList));
							task.execute(new String[]{URLHandler.getReqeust("createConf")});

							break;
						case REQ_FROM_MESSAGE_REPLY:
							// Reply: several picks ask for a group subject. One pick opens a
							// single chat with the reply flag and sets RESULT_OK before closing.
							if (contactList.size() > 1) {
								String[] address = new String[contactList.size()];
								for (int i = 0; i < contactCount; i++) {
									if (null != contactList.get(i).imacct) {
										address[i] = contactList.get(i).tele + " " + contactList.get(i).name;
									}
								}
								if (address.length > MAX_GROUP_MEMBER) {
									Toast.makeText(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1), Toast.LENGTH_SHORT).show();
								} else {
									Bundle b = new Bundle();
									b.putStringArray("address_array", address);
									showDialog(DIALOG_ID_GROUP_SUBJECT, b);
								}
							} else {
								MessageActivity.startFromContact1V1(this, contactList.get(0).imacct, contactList.get(0).name, mForwardMessage, true, contactList.get(0).imag);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										setResult(RESULT_OK);
										SelectContactTreeActivity.this.finish();
									}
								}, 300);
							}
							break;
						case REQ_FROM_MESSAGE_FORWARD:
							// Forward returns result code 100, with the list under
							// RESULT_TO_FORWARD.
							intent.putParcelableArrayListExtra(RESULT_TO_FORWARD, contactList);
							setResult(100, intent);
							finish();
							break;
						case REQ_FROM_TASKFLOW:
							// Task flow and conference return the list under their own keys and
							// result codes.
							intent.putParcelableArrayListExtra(RESULT_TO_TASKFLOW, contactList);
							setResult(RESULT_CODE_TO_TASKFLOW, intent);
							finish();
							break;
						case REQ_FROM_CONFERENCE:
							intent.putParcelableArrayListExtra(RESULT_TO_CONFERENCE, contactList);
							setResult(RESULT_CODE_TO_CONFERENCE, intent);
							finish();
							break;
						case REQ_FROM_INTERESTS_GROUP:
							// Interest group: same address format as a new group. More than 199
							// picks is refused before creation starts.
							String[] address = new String[contactList.size()];
							for (int i = 0; i < contactCount; i++) {
								if (null != contactList.get(i).tele) {
									address[i] = contactList.get(i).tele + " " + contactList.get(i).name;
								}
							}
							if (address.length > MAX_GROUP_MEMBER) {
								Toast.makeText(mContext, String.format(getString(R.string.group_member_limit), MAX_GROUP_MEMBER + 1), Toast.LENGTH_SHORT).show();
								return;
							}

							InterestsGroupBean bean = getIntent().getParcelableExtra("InterestsGroupBean");
							createInterestGroup(bean, address);
							break;
						default:
							// The default branch covers mail and any other source. More than 300
							// picks stops with a toast; otherwise the list goes through the static
							// mailContactList with RESULT_CODE_TO_MAIL.
							if (contactList.size() > MAX_MAIL_SEND_MEMBER) {
								Toast.makeText(mContext, String.format(getString(R.string.mail_send_limit), MAX_MAIL_SEND_MEMBER), Toast.LENGTH_SHORT).show();
								break;
							}
							//电子邮件
							mailContactList.clear();
							mailContactList.addAll(contactList);
							setResult(RESULT_CODE_TO_MAIL, intent);
							finish();
							break;
					}
				}
				break;
			case R.id.tv_select_group:
				//群发
				isFromDept = false;
				// The group screens start with request code 1000, and onActivityResult passes
				// their results back to this screen's caller. Forward also hands over the current
				// picks.
				switch (mRequestFrom) {
					case REQ_FROM_MESSAGE_REPLY:
						Intent intents_reply = new Intent(SelectContactTreeActivity.this, ContactsGroupActivity.class);
						intents_reply.putExtra("forward_message", getIntent().getStringExtra("forward_message"));
						intents_reply.putExtra("reply_rcs", true);
						intents_reply.putExtra("is_hide_add_button", true);
						startActivityForResult(intents_reply, 1000);
						break;
					case REQ_FROM_MESSAGE_FORWARD:
						Intent intents_forward = new Intent(SelectContactTreeActivity.this, ForwardGroupListActivity.class);
						ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
						contactList.addAll(resultMap.values());
						intents_forward.putParcelableArrayListExtra("select_contact", contactList);
						startActivityForResult(intents_forward, 1000);
						break;
					default:
						Intent intents = new Intent(SelectContactTreeActivity.this, ContactsGroupActivity.class);
						intents.putExtra("forward_message", getIntent().getStringExtra("forward_message"));
						intents.putExtra("is_hide_add_button", true);
						startActivityForResult(intents, 1000);
						break;

				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing focus fires the focus listener, which hides the overlay.
		if (mcontact_list_select_search_input.hasFocus()) {
			mcontact_list_select_search_input.clearFocus();
		}
		UEProbAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Search mode closes first and the key is consumed; the remaining steps match onBack.
			if (isShowingSearchLayout()) {
				if (isFromDept) {
					findViewById(R.id.view_pad).setVisibility(View.GONE);
				} else {
					findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
				}

				mcontact_list_select_search_input.setText("");
				mcontact_list_select_search_input.clearFocus();
				hideSearchLayout();
				return true;
			} else {
				if (orgLayout.getVisibility() == View.VISIBLE) {
					if (orgList.size() <= 1) {
						if (isMyDepOrg) {
							treeListView.setAdapter(mDepartmentAdapter);
							mDepartmentAdapter.notifyDataSetChanged();
							isMyDepOrg = false;
						} else {
							findViewById(R.id.view_pad).setVisibility(View.VISIBLE);
							navigationLayout.setVisibility(View.VISIBLE);

							showMyDepartmentLayout();
							titleBackView.setText(R.string.select_contacts_list);
						}
					} else {
						int i = textViewList.size() - 1;
						navigationLayout.removeView(textViewList.get(i));
						textViewList.remove(i);
						orgList.remove(i);
						textViewList.get(i - 1).setTextColor(mContext.getResources().getColor(R.color.cor4));
						if (i - 1 > 0) {
							hideTextViewRightIcon(textViewList.get(i - 1));
						}
						mAdapter.bindData(orgList.get(i - 1));
						mAdapter.notifyDataSetChanged();
						treeListView.setSelection(0);
					}
				} else {
					this.setResult(RESULT_CANCELED);
					finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			// DEL on an empty box works on the newest avatar in two presses. The first press dims
			// it to 0.8 alpha; a second press while it is still at 0.8 unselects it. Any text
			// change resets the alpha through hideLastIconShadow.
			if (TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim()) && !isLastEditChar) {
				int i = imageViewMap.size();
				if (i > 0) {
					ImageView icon = imageViewMap.get(uidList.get(i - 1));
					if (icon.getAlpha() == 0.8f) {
						if (mSelectCallBack.onUndoSelected(uidList.get(i - 1)) == SelectResultType.SUCCESS) {
							mSelectCallBack.refreshView();
						}
					} else {
						icon.setAlpha(0.8f);
					}
					setScrollerPosition(picLayout);
				}
			}
			// After typed text has been cleared, the first DEL seen on the empty box only resets
			// isLastEditChar, so it does not also dim an avatar.
			if (TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim())) {
				isLastEditChar = false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(mSearchKey) && !TextUtils.isEmpty(mSearchKey.trim())) {
			//搜索
			currentSearchResultList.clear();
			searchContact(0, 20);
		}
		return false;
	}

	/**
	 * emptyview点击
	 *
	 * @param v
	 */
	public void onClickEmptyView(View v) {

	}

	/**
	 * xml  初始化onclick所需
	 *
	 * @param v
	 */
	public void doNothing(View v) {

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog dialog = null;
		// The subject dialog takes the address array from args, which showDialog passes in on each
		// showing.
		if (id == DIALOG_ID_GROUP_SUBJECT) {
			final String[] addresses = args.getStringArray("address_array");
			final Dialog dialog1 = new Dialog(this, R.style.Theme_CustomDialog1);
			final View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_message_input_group_subject, null);
			dialog1.setContentView(dialogview);
			final EditText etSubjectView = (EditText) dialogview.findViewById(R.id.et_subject);
			etSubjectView.setText("");
			Button okButton = (Button) dialogview.findViewById(R.id.dialog_ok_btn);
			InputFilter[] filters = {new InputFilter.LengthFilter(60) {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// This override replaces the LengthFilter base logic. Existing plus inserted
					// text is measured with StringUtils.getCharacterNum against 60. An insertion
					// that would pass that limit is dropped whole with a toast; no part of it is
					// kept.
					int destLen = com.evrerel.chinamobile.util.StringUtils.getCharacterNum(dest.toString());
					int sourceLen = com.evrerel.chinamobile.util.StringUtils.getCharacterNum(source.toString());
					if (destLen + sourceLen > 60) {
						Toast.makeText(SelectContactTreeActivity.this, "群名称最多输入30个字！", Toast.LENGTH_SHORT).show();
						source = "";
					}
					return source;
				}
			}};
			etSubjectView.setFilters(filters);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String subject = etSubjectView.getEditableText().toString();
					// A blank subject keeps the dialog open. Otherwise the dialog closes, the
					// keyboard hides, and the progress dialog shows until createGroup's listener
					// dismisses it.
					if ((TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim()))) {
						Toast.makeText(SelectContactTreeActivity.this, R.string.toast_can_use_empty_subject, Toast.LENGTH_SHORT).show();
					} else {
						dialog1.dismiss();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(dialogview.getWindowToken(), 0);
						showDialog(DIALOG_ID_GROUP_PROGRESS);
						createGroup(subject, addresses);

					}
				}
			});
			Button cancelButton = (Button) dialogview.findViewById(R.id.dialog_cancel_btn);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.dismiss();
				}
			});
			dialog1.setCancelable(true);
			// Made anew at each showing, so that it takes the addresses of the new selection.
			dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					removeDialog(DIALOG_ID_GROUP_SUBJECT);
				}
			});
			dialog = dialog1;
		} else if (id == DIALOG_ID_GROUP_PROGRESS) {
			dialog = DialogFactory.getLoadingDialog(this, getString(R.string.dialog_title_create_group_progress), false, null);
		} else if (id == DIALOG_ID_ADD_PROGRESS) {
			dialog = DialogFactory.getLoadingDialog(this, "正在邀请联系人加入群聊…", false, null);
		} else {
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	private void createGroup(String subject, String[] address) {
		// The addresses and subject are stored in fields because the success callback reads them
		// later.
		this.addresses = address;
		mysubject = subject;

		MessageService.CreateGroupListener groupListener = new MessageService.CreateGroupListener() {

			/**
			 * 创建群聊失败
			 */
			@Override
			public void onGroupCreateFailed(int reason) {
				dismissDialog(DIALOG_ID_GROUP_PROGRESS);

				Toast.makeText(SelectContactTreeActivity.this,
						String.format(getString(R.string.toast_exception_group_chat_init_fail), String.valueOf(reason)), Toast.LENGTH_SHORT).show();
			}

			/**
			 * 群聊创建成功
			 */
			@Override
			public void onGroupCreateSuccess(int conversationId, String address) {
				dismissDialog(DIALOG_ID_GROUP_PROGRESS);
				StringBuilder builder = new StringBuilder();
				// Builds the notice's member list from the second space-separated field of each
				// address, skipping the user's own name and putting '、' before each. Example:
				// entries for Me, A and B, with own name Me, give "Me、A、B" after the fixed prefix.
				for (int i = 0; i < SelectContactTreeActivity.this.addresses.length; i++) {
					String name = SelectContactTreeActivity.this.addresses[i].split(" ")[1];
					if (!name.equals(ProfileDO.getInstance().getName())) {
						builder.append("、" + name);
					}
				}
				// Stores the creation notice as a message in the new conversation.
				ContentValues values = new ContentValues();
				String content = "群聊(" + mysubject + ")创建成功,成员包括:" + ProfileDO.getInstance().getName() + builder;
				values.put("_content_type", 5);
				values.put("_content", content);
				values.put("_conversation_id", conversationId);
				values.put("_read", 0);
				values.put("_send_recv", 0);
				values.put("_address", address);
				values.put("_status", 2);
				values.put("_time", MsgUtil.getCurrentTime());
				mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

				// Makes sure a conversation row exists, caches it, and loads members if they are
				// not yet known. It then opens the group chat for the group and reply sources.
				int convId = MessageService.getService().ensureConversationExists(1, address, null, 1);
				Cursor cursor = null;
				if (convId > 0) {
					cursor = getContentResolver().query(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, convId),
							Conversation.sRcsConversationColumns, null, null, null);
					if (cursor != null) {
						cursor.moveToNext();
						Conversation conversation = new Conversation(cursor);
						conversation.refresh(cursor);
						ConversationCache.getInstance().saveConversationIfNotExist(conversation);
						cursor.close();

						if (!MessageService.mMembersMap.containsKey(conversation.getId())) {
							MessageService.getService().checkMembers(conversation.getId());
						}
						switch (mRequestFrom) {
							case REQ_FROM_MESSAGE_GROUP:
								MessageActivity.startFromContactGroupIm(SelectContactTreeActivity.this, conversation, getIntent().getStringExtra("forward_message"), mysubject, false);
								break;
							case REQ_FROM_MESSAGE_REPLY:
								MessageActivity.startFromContactGroupIm(SelectContactTreeActivity.this, conversation, getIntent().getStringExtra("forward_message"), mysubject, true);
								break;
							default:
								break;
						}

					}
				}

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// RESULT_OK is set only when the caller passed a contactInfo list extra.
						if (null != getIntent().getParcelableArrayListExtra("contactInfo")) {
							setResult(RESULT_OK);
						}
						SelectContactTreeActivity.this.finish();
					}
				}, 300);
			}
		};

		MessageService.getService().createMultiUserChat(groupListener, subject, address);
	}

	private void createInterestGroup(InterestsGroupBean bean, String[] address) {
		// Progress shows here before the request; createGroup relies on the subject dialog to show
		// it.
		showDialog(DIALOG_ID_GROUP_PROGRESS);
		this.addresses = address;
		mysubject = bean.getName();

		MessageService.CreateGroupListener groupListener = new MessageService.CreateGroupListener() {

			/**
			 * 创建群聊失败
			 */
			@Override
			public void onGroupCreateFailed(int reason) {
				dismissDialog(DIALOG_ID_GROUP_PROGRESS);

				Toast.makeText(SelectContactTreeActivity.this,
						String.format(getString(R.string.toast_exception_group_chat_init_fail), String.valueOf(reason)), Toast.LENGTH_SHORT).show();
			}

			/**
			 * 群聊创建成功
			 */
			@Override
			public void onGroupCreateSuccess(int conversationId, String address) {
				dismissDialog(DIALOG_ID_GROUP_PROGRESS);
				StringBuilder builder = new StringBuilder();
				// A single empty address, sent when no one was picked, leaves only the creator in
				// the notice.
				if (SelectContactTreeActivity.this.addresses.length == 1 && TextUtils.isEmpty(SelectContactTreeActivity.this.addresses[0])) {
					builder.append("");
				} else {
					for (int i = 0; i < SelectContactTreeActivity.this.addresses.length; i++) {
						String name = SelectContactTreeActivity.this.addresses[i].split(" ")[1];
						if (!name.equals(ProfileDO.getInstance().getName())) {
							builder.append("、" + name);
						}
					}
				}

				String content = "群聊(" + mysubject + ")创建成功,成员包括:" + ProfileDO.getInstance().getName() + builder;
				ContentValues values = new ContentValues();
				values.put("_content_type", 5);
				values.put("_content", content);
				values.put("_conversation_id", conversationId);
				values.put("_read", 0);
				values.put("_send_recv", 0);
				values.put("_address", address);
				values.put("_status", 2);
				values.put("_time", MsgUtil.getCurrentTime());
				mContext.getContentResolver().insert(RcsContract.Message.CONTENT_URI, values);

				int convId = MessageService.getService().ensureConversationExists(1, address, null, 1);
				Cursor cursor = null;
				if (convId > 0) {
					cursor = getContentResolver().query(ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, convId),
							Conversation.sRcsConversationColumns, null, null, null);
					if (cursor != null) {
						cursor.moveToNext();
						Conversation conversation = new Conversation(cursor);
						conversation.refresh(cursor);
						ConversationCache.getInstance().saveConversationIfNotExist(conversation);
						cursor.close();

						if (!MessageService.mMembersMap.containsKey(conversation.getId())) {
							MessageService.getService().checkMembers(conversation.getId());
						}
						MessageActivity.startFromContactGroupIm(SelectContactTreeActivity.this, conversation, getIntent().getStringExtra("forward_message"), mysubject, false);
					}
				}
				// Sends CREATE_ACTION after a success, whether or not the chat was opened.
				sendBroadcast(new Intent(InterestsGroupNewActivity.CREATE_ACTION));

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						SelectContactTreeActivity.this.finish();
					}
				}, 300);
			}
		};

		MessageService.getService().createInterestGroup(groupListener, bean.getName(), address, bean.getSubject(), bean.getDesc(), bean.getUrl());
	}

	/**
	 * These three methods switch among the main tree, organization and search-overlay layouts,
	 * showing one and hiding the other two.
	 */
	public void showMyDepartmentLayout() {
		treeLayout.setVisibility(View.VISIBLE);
		overLayout.setVisibility(View.GONE);
		orgLayout.setVisibility(View.GONE);
	}

	public void showOrganizationLayout() {
		treeLayout.setVisibility(View.GONE);
		overLayout.setVisibility(View.GONE);
		orgLayout.setVisibility(View.VISIBLE);
	}

	public void showOverLayout() {
		treeLayout.setVisibility(View.GONE);
		overLayout.setVisibility(View.VISIBLE);
		orgLayout.setVisibility(View.GONE);
	}

	/**
	 * Turns the spinner on or off for the favorites list; either way its failure layout is hidden.
	 */
	public void showMyDepartmentLoading(boolean isShow) {
		if (isShow) {
			departPbLayout.setVisibility(View.VISIBLE);
			departmentListView.setVisibility(View.GONE);
			departLoadFailed.setVisibility(View.GONE);
		} else {
			departPbLayout.setVisibility(View.GONE);
			departmentListView.setVisibility(View.VISIBLE);
			departLoadFailed.setVisibility(View.GONE);
		}
	}

	public void showOrganizationLoading(boolean isShow) {
		if (isShow) {
			treePbLayout.setVisibility(View.VISIBLE);
			treeListView.setVisibility(View.GONE);
			treeLoadFailed.setVisibility(View.GONE);
		} else {
			treePbLayout.setVisibility(View.GONE);
			treeListView.setVisibility(View.VISIBLE);
			treeLoadFailed.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the search area between spinner and results; the failed and empty layouts are
	 * hidden in both cases.
	 */
	public void showSearchLayout(boolean isShow) {
		if (isShow) {
			searchPbLayout.setVisibility(View.VISIBLE);
			searchResultListView.setVisibility(View.GONE);

		} else {
			searchPbLayout.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.VISIBLE);
		}
		searchFailedLayout.setVisibility(View.GONE);
		findViewById(R.id.search_tree_list_null).setVisibility(View.GONE);
	}

	public void showSearchNoResult() {
		findViewById(R.id.search_tree_list_null).setVisibility(View.VISIBLE);
		searchPbLayout.setVisibility(View.GONE);
		searchResultListView.setVisibility(View.GONE);
		searchFailedLayout.setVisibility(View.GONE);
	}

	public void hideSearchLayout() {
		overLayout.setVisibility(View.GONE);
		searchPbLayout.setVisibility(View.GONE);
		searchResultListView.setVisibility(View.GONE);
		findViewById(R.id.search_tree_list_null).setVisibility(View.GONE);
	}

	/**
	 * Search counts as open if the overlay, spinner, result list or empty notice shows; back then
	 * closes search before anything else.
	 */
	public boolean isShowingSearchLayout() {
		return overLayout.getVisibility() == View.VISIBLE
				|| searchPbLayout.getVisibility() == View.VISIBLE
				|| searchResultListView.getVisibility() == View.VISIBLE
				|| findViewById(R.id.search_tree_list_null).getVisibility() == View.VISIBLE;
	}

	/**
	 * 转半角的函数(DBC case)
	 * <p/>
	 * 全角空格为12288，半角空格为32
	 * 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
	 *
	 * @param input
	 * @return 半角字符串
	 */

	public static String ToDBC(String input) {
		// Maps each full-width character to half-width: 12288 becomes 32, and 65281 to 65374 shift
		// down by 65248, so 65313 becomes 65. Every other character stays as it is.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	@Override
	public void retry() {
		// Retry rebuilds the local tree through the Handler.
		super.retry();
		loadData(DB_SRC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks can hold. With RESULT_OK and data, the second call replaces the first, so
		// the caller gets 100 with that data.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
		if (requestCode == 1000 && data != null) {
			setResult(100, data);
			finish();
		}
	}

	private void showWaitingDialog() {
		// A new dialog is made on each call; confirm stays disabled while it shows.
		mWaitingDialog = DialogFactory.getLoadingDialog(this,
				getString(R.string.hint_create_groupcall), false, null);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
			yesBtnLayout.setEnabled(false);
			yesBtn.setAlpha(0.6f);
			yesBtn.setTextColor(getResources().getColor(R.color.cor1));
		}
	}

	private void hideWaitingDialog() {
		// Does nothing unless a dialog is showing. Otherwise it dismisses the dialog, clears the
		// field and re-enables confirm.
		if (mWaitingDialog == null) {
			return;
		}
		if (!mWaitingDialog.isShowing()) {
			return;
		}
		mWaitingDialog.dismiss();
		mWaitingDialog = null;

		yesBtn.setAlpha(1f);
		yesBtnLayout.setEnabled(true);
		yesBtn.setTextColor(getResources().getColor(R.color.cor1));
	}


	private void setOrganizationName() {
		mcontact_index_org_text.setText(ProfileDO.getInstance().getCompanyName());
	}

	private void setComanyName() {
		mcontact_index_company_text.setText(ProfileDO.getInstance().getStarffComanyName());
	}

	private void setDeptName() {
		// The department label is set only when the profile has exactly one department name; with
		// several, the layout's text stays.
		if (null != ProfileDO.getInstance().getDepartmentName() && ProfileDO.getInstance().getDepartmentName().length > 0) {
			String departString = "";
			if (ProfileDO.getInstance().getDepartmentName().length == 1) {
				departString = departString + ProfileDO.getInstance().getDepartmentName()[0];
				mcontact_index_dept_text.setText(departString);
			}
		}

	}

	/**
	 * Contract between this screen and the lists it serves; mSelectCallBack is the implementation
	 * here.
	 */
	public interface SelectCallBack {
		//选择回调
		SelectResultType onSelected(String uid, ContactInfo contact);

		/**
		 * Returns NOT_CONTAIN for numbers that are not selected.
		 */
		SelectResultType onUndoSelected(String uid);

		void refreshView();

		/**
		 * False for the user's own number (unless mailing) and for preselected numbers.
		 */
		boolean isCheckBoxEnable(String phone);

		/**
		 * Leaves search mode after a 500ms delay.
		 */
		void hideSearchLayout();
	}


	/**
	 * HTTP task for a group call request. setData puts the user as attendee 0 and each pick after
	 * it, and the size parameter is at least 3. For example, one pick gives m = 2, sent as "3";
	 * five picks give "6".
	 */
	private class SelectContactGroupCallTask extends HttpPostTask {
		public void setData(List<ContactInfo> contactList) {
			try {
				JSONArray attendees = new JSONArray();
				ProfileDO profile = ProfileDO.getInstance();

				JSONObject mAttendee = new JSONObject();
				mAttendee.put("name", profile.getName());
				mAttendee.put("phone", profile.getUid());
				mAttendee.put("sms", profile.getUid());
				mAttendee.put("email", profile.getEmail());
				attendees.put(0, mAttendee);

				for (int i = 0; i < contactList.size(); i++) {
					JSONObject attendee = new JSONObject();
					ContactInfo contact = contactList.get(i);
					attendee.put("name", contact.uid);
					attendee.put("phone", contact.tele);
					attendee.put("sms", contact.tele);
					attendee.put("email", contact.email);

					attendees.put(i + 1, attendee);
				}

				int m = contactList.size() + 1;
				addNameValuePair("subject", "groupcall");
				addNameValuePair("length", "1200000");
				addNameValuePair("size", (m < 3 ? 3 : m) + "");
				addNameValuePair("attendees", attendees.toString());
			} catch (JSONException e) {
				MyLogger.getLogger(SelectContactTreeActivity.class.getName()).e("", e);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Confirm is re-enabled and the waiting dialog hidden first. Only HTTP 200 is parsed:
			// status 1 shows success, and resultcode 11030 shows the no-resource message. Anything
			// else, parse errors included, ends in the failure toast.
			int responseCode = getResponseCode();
			yesBtnLayout.setEnabled(true);
			hideWaitingDialog();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// The session cookie is saved, as an empty string when absent.
				RCSSharedPreferences.putString("eas_session_cookie", (mSessionCookie == null ? "" : mSessionCookie));
				try {
					JSONObject responseJson = new JSONObject(result);
					int status = responseJson.getInt("status");
					if (status == 1) {
						Toast.makeText(getApplication(), R.string.hint_create_groupcall_suc, Toast.LENGTH_LONG).show();
						return;
					} else {
						JSONObject data = responseJson.getJSONObject("data");
						if (data != null) {
							String resultcode = data.getString("resultcode");
							if (resultcode != null && resultcode.equals("11030")) {
								Toast.makeText(getApplication(), R.string.hint_create_groupcall_no_resource, Toast.LENGTH_LONG).show();
								return;
							}
						}
					}
				} catch (Exception e) {
					MyLogger.getLogger(SelectContactTreeActivity.class.getName()).e("GroupCallHttpPostTask error response content:" + result, e);
				}
			}
			Toast.makeText(getApplication(), R.string.hint_create_groupcall_failed, Toast.LENGTH_LONG).show();
		}
	}

}
