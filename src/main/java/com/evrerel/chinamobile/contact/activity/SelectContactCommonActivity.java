/*
 * Lets the user pick contacts from a server-loaded list, with a debounced search, and then either
 * starts a teleconference with them or hands the selection back to the caller. onCreate registers
 * a contact-request observer and runs init, whose loadData posts message 0 to the handler; that
 * message requests the uids from the intent, the observer dedups the reply into contactList and
 * posts message 1, which binds the list adapter. Both adapters share resultMap, the selection
 * keyed by uid, and change it through mSelectCallBack. That callback mirrors every change into an
 * avatar strip indexed by imageViewMap and uidList. The confirm button reads resultMap and acts on
 * requestCode.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsQueryListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.base.BaseActivity;
import com.evrerel.chinamobile.contact.activity.base.BaseView;
import com.evrerel.chinamobile.contact.adapter.base.AdapterType;
import com.evrerel.chinamobile.contact.adapter.base.ContactBaseAdapter;
import com.evrerel.chinamobile.contact.adapter.base.SelectResultType;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactCommonAdapter;
import com.evrerel.chinamobile.contact.adapter.selectcontact.SelectContactSearchAdapter;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.CreateTeleConferenceCallBack;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.teleconference.asynctask.CreatConfTask;
import com.evrerel.chinamobile.teleconference.bean.CreatConfInfo;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.RCSCountDownTimer;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SelectContactCommonActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Values of the REQUEST_TYPE extra; getDataFromActivity falls back to REQUEST_FOR_CREATE when
	 * the extra is absent.
	 */
	public static final int REQUEST_FOR_CREATE = 100;
	public static final int REQUEST_FOR_ADD = 101;
	/**
	 * Returned with the selection for REQUEST_FOR_ADD in place of RESULT_OK, so callers must
	 * compare against this value.
	 */
	public static final int RESULT_CODE = 1;// 返回当前activity的结果码
	/**
	 * Counts the current user, so onSelected admits at most MAX_GROUP_MEMBER - 1 = 7 other
	 * contacts.
	 */
	public static final int MAX_GROUP_MEMBER = 8; //群聊最大人数

	public static final String REQUEST_TYPE = "request_type";
	public static final String SELECTED_CONTACT_LIST = "key_selected_phone_list"; // 已选择的通讯录好友列表
	/**
	 * Intent key for the uids whose contacts are loaded from the server; each entry is copied into
	 * the array passed to loadContactFromServer.
	 */
	public static final String CONTACT_UID_LIST = "key_contact_uid_list";// 对外统一ArrayList<String>

	/**
	 * Stays -1 only until getDataFromActivity reads the intent; onClick's switch ignores any value
	 * other than the two request constants.
	 */
	private int requestCode = -1;

	private ListView mListView;
	/**
	 * Passed by reference to both adapters in initData, so every put or remove here is what the
	 * lists see after notifyAdapterChange.
	 */
	private HashMap<String, ContactInfo> resultMap;
	/**
	 * Keyed by contact.tele. delPicItem looks avatars up by the uid given to onUndoSelected, so
	 * that uid must equal the tele the contact was added with.
	 */
	private HashMap<String, RoundImageView> imageViewMap;
	private EditText mcontact_list_select_search_input;//搜索框
	private ImageButton mcontact_list_select_clear;
	private ListView searchResultListView;
	private TextView yesBtn;
	private RelativeLayout yesBtnLayout;
	private RelativeLayout searchLayout;
	private View overLayout;
	private LinearLayout treeLayout;

	private FrameLayout picView;
	private LinearLayout picLayout;
	private RelativeLayout pbLayout;
	private ProgressBar pb;
	private Animation animation; //加载中动画
	private RelativeLayout rlLoadFailed;

	private SelectContactCommonAdapter commonAdapter;
	private SelectContactSearchAdapter mSearchAdapter; // 搜索的adapter
	private ContactsQueryListener mQueryListener;

	/**
	 * Set back to true by delPicItem when the strip shrinks, so addPicItem can pin the strip width
	 * again.
	 */
	private boolean isFirstGetWidth = true;//标记是否首次获取宽度
	/**
	 * Set once the trimmed search text is non-empty, and cleared by onKeyDown only when the box is
	 * blank; while it is set, DEL does not touch the avatars.
	 */
	private boolean isLastEditChar = false;  // edittext中最后一个字符是不是输入的字符
	/**
	 * Width in pixels at which the avatar scroll view was pinned; delPicItem unpins it once the
	 * strip is back at or below this width.
	 */
	private int scrollViewMinWidth = 0; //选中图标展示的scrollView最小的宽度
	private Context mContext;
	/**
	 * Created on the first text change and then reused for every later keystroke.
	 */
	private RCSCountDownTimer rcsCountDownTimer = null;
	/**
	 * Holds the untrimmed text, so a key of only spaces still reaches searchContact.
	 */
	private String mSearchKey;
	private ArrayList<ContactInfo> contactList;
	/**
	 * Avatar keys in selection order, so uidList.get(size - 1) is always the most recently added
	 * avatar; it stays in step with imageViewMap.
	 */
	private ArrayList<String> uidList;
	private ProfileDO profile = ProfileDO.getInstance();
	private TextView titleBackView,baseTitleView;
	private String titleName = "";
	private Handler mHandler = new Handler();

	private ArrayList<String> contactUidList;//需要加载的联系人uid列表

	/**
	 * Phones here get a disabled checkbox through isCheckBoxEnable; initData starts it empty.
	 */
	private ArrayList<String> mSelectedPhoneList;//已选择的通讯录好友列表

	private Dialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_contact_search_activity);
		mContext = this;
		// Registered before init, so the observer is already attached when loadData's request is
		// issued; onDestroy detaches it.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
		init();
	}

	/**
	 * initViews runs first because showLoading, setSearchMode and touchEvent need the views.
	 * initData must run before the handler handles loadData's message 0, which reads
	 * contactUidList and titleName.
	 */
	private void init() {

		initViews();
		initData();
		bindData();
		loadData();
		bindListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing focus fires the focus listener, which hides the overlay and resets the last
		// avatar's highlight.
		if (mcontact_list_select_search_input.hasFocus()) {
			mcontact_list_select_search_input.clearFocus();
		}
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		yesBtnLayout.setOnClickListener(this);
		searchResultListView.setOnItemClickListener(this);//搜索结果点击监听
		mcontact_list_select_clear.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void bindData() {
		super.bindData();

	}

	@Override
	public void initViews() {
		super.initViews();
		yesBtnLayout = (RelativeLayout) findViewById(R.id.contacts_ok_btn_layout);
		yesBtn = (TextView) findViewById(R.id.contacts_ok_btn);

		// The confirm button starts visible but disabled and dimmed; refreshView enables it once
		// resultMap is non-empty.
		yesBtnLayout.setVisibility(View.VISIBLE);
		yesBtnLayout.setEnabled(false);
		yesBtn.setAlpha(0.6f);
		yesBtn.setTextColor(getResources().getColor(R.color.cor1));

		titleBackView = (TextView)findViewById(R.id.titlebar_title_name);
		baseTitleView = (TextView)mBaseView.findViewById(R.id.titlebar_title_name);

		searchLayout = (RelativeLayout) findViewById(R.id.rl_search_bar);
		searchLayout.setVisibility(View.VISIBLE);
		mcontact_list_select_search_input = (EditText) findViewById(R.id.contact_list_select_search_input);
		mcontact_list_select_clear = (ImageButton) findViewById(R.id.contact_list_select_clear);
		overLayout = findViewById(R.id.over_lay);
		treeLayout = (LinearLayout) findViewById(R.id.tree_lay);
		searchResultListView = (ListView)findViewById(R.id.search_tree_list);
		picLayout = (LinearLayout)findViewById(R.id.pic_layout);
		picView = (FrameLayout)findViewById(R.id.pic_view);
		pbLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		pb = (ProgressBar) findViewById(R.id.loading_pb);
		mListView = (ListView) findViewById(R.id.department_list);

		animation = AnimationUtils.loadAnimation(this, R.anim.loading_ani);

		rlLoadFailed = (RelativeLayout)findViewById(R.id.rl_org_loading_failed);
		rlLoadFailed.setVisibility(View.GONE);

		// The retry text on the failure panel re-runs the whole load through handler message 0.
		findViewById(R.id.tv_org_loading_failed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		showLoading();
		setSearchMode();
		touchEvent();
	}

	private void initData() {
		getDataFromActivity();
		resultMap = new HashMap<String, ContactInfo>();
		imageViewMap = new HashMap<String, RoundImageView>();
		uidList = new ArrayList<String>();
		contactList = new ArrayList<ContactInfo>();
		mSelectedPhoneList = new ArrayList<String>();

		mSearchAdapter = new SelectContactSearchAdapter(this, resultMap, mSelectCallBack, false);
		commonAdapter = new SelectContactCommonAdapter(this, resultMap, mSelectCallBack, false);
	}

	private void getDataFromActivity() {
		Intent intent = getIntent();
		// With no intent, contactUidList stays null, so message 0 goes straight to showListView
		// with an empty list.
		if (intent == null) {
			finish();
		} else {
			requestCode = intent.getIntExtra(REQUEST_TYPE, REQUEST_FOR_CREATE);
			contactUidList = intent.getStringArrayListExtra(CONTACT_UID_LIST);
			titleName = intent.getStringExtra("titleName");
		}
	}

	private void loadData() {
		// The load is queued on the handler, so it runs after the current call returns, on the
		// handler's thread.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void retry() {
		super.retry();
		loadData();
	}

	/**
	 * 数据改变后刷新列表
	 */
	private void notifyAdapterChange() {
		mSearchAdapter.notifyDataSetChanged();
		commonAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置搜索模式
	 */
	private void setSearchMode() {
		// The overlay is shown only while the box is focused and its trimmed text is empty; any
		// other change hides it and clears the avatar highlight.
		mcontact_list_select_search_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				String key = mcontact_list_select_search_input.getText().toString().trim();
				if (hasFocus && TextUtils.isEmpty(key)) {
					overLayout.setVisibility(View.VISIBLE);
				} else {
					overLayout.setVisibility(View.GONE);
					hideLastIconShadow(); //隐藏最后一个item的选择框
				}
			}
		});

		mcontact_list_select_search_input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

				// Text of only spaces trims to empty, so it does not set the flag.
				if (mcontact_list_select_search_input.getText().toString().trim().length() >= 1) {
					isLastEditChar = true;
				}
				
				hideLastIconShadow(); //隐藏最后一个item选择框
				mSearchKey = s.toString();
				// search_tree_list_null is shown under the results list; doSearch hides the
				// results list when nothing matches, which leaves this empty view visible.
				if (!TextUtils.isEmpty(mSearchKey)) {
					overLayout.setVisibility(View.GONE);
					findViewById(R.id.search_tree_list_null).setVisibility(View.VISIBLE);
					searchResultListView.setVisibility(View.VISIBLE);
				} else {
					overLayout.setVisibility(View.VISIBLE);
					searchResultListView.setVisibility(View.GONE);
					findViewById(R.id.search_tree_list_null).setVisibility(View.GONE);
				}
				// Stale results are cleared at once, so the old matches vanish while the debounced
				// search is still pending.
				if (null != mSearchAdapter && !mSearchAdapter.isShowListEmpty()) {
					mSearchAdapter.clearShowList();//每次输入之前清除原来的列表
					if (searchResultListView.getAdapter() == null) {
						searchResultListView.setAdapter(mSearchAdapter);
					}
					mSearchAdapter.notifyDataSetChanged();
				}

				// All keystrokes share one timer created with 200L. When its task fires, doSearch
				// is posted to mHandler, which was created with the activity, so the search runs
				// on that thread and reads the latest mSearchKey.
				if (null == rcsCountDownTimer) {
					rcsCountDownTimer = new RCSCountDownTimer(200L,
							new RCSCountDownTimer.TodoTask() {
								@Override
								public boolean doTask() {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											doSearch();
										}
									});
									return false;
								}
							});
				}
				rcsCountDownTimer.countDown();

			}
		});
	}

	/**
	 * Matches mSearchKey against contactList, the deduplicated server list. An empty key does
	 * nothing here, because afterTextChanged has already hidden the results.
	 */
	private void doSearch(){
		
		if (!TextUtils.isEmpty(mSearchKey)) {
			List<ContactInfo> resultList = ContactsUtil.getInstance(SelectContactCommonActivity.this).searchContact(contactList, mSearchKey);
			// The adapter is attached on the first search; later searches only rebind its data.
			if (searchResultListView.getAdapter() == null) {
				mSearchAdapter.bindSearchData(resultList, mSearchKey);
				searchResultListView.setAdapter(mSearchAdapter);
			} else {
				mSearchAdapter.clearShowList();
				mSearchAdapter.bindSearchData(resultList, mSearchKey);
			}
			if (null != resultList && resultList.size() != 0) {
			} else {
				searchResultListView.setVisibility(View.GONE);
			}
			mSearchAdapter.notifyDataSetChanged();
		}
	}

	// 点击某一项
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Both list views share this listener. The cast requires every attached adapter to be a
		// ContactBaseAdapter, and clicks on other adapter types are ignored.
		ContactBaseAdapter adapter = (ContactBaseAdapter) parent.getAdapter();
		if (adapter.getType() == AdapterType.COMMON) {
			adapter.onItemClick(parent, v, position);
		} else if (adapter.getType() ==  AdapterType.SEARCH_CONTACT) {
			adapter.onItemClick(parent, v, position);
		}
	}

	// 通过返回键处理当前展示结果
	public void onBack(View v) {
		// A visible overlay or non-empty search text makes the first back press clear the search
		// and return to the contact list; only the next press uses the default back behaviour.
		if (overLayout.getVisibility() == View.VISIBLE || !TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString())) {
			// 当搜索布局展示或者搜索词不为空时
			if(mcontact_list_select_search_input.hasFocus()){
				mcontact_list_select_search_input.clearFocus();
			}
			mcontact_list_select_search_input.setText("");
			showMyDepartmentLayout();
			hideInputMethod(mcontact_list_select_search_input);
		} else {
			super.onBack(v);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.contact_list_select_clear:
			mcontact_list_select_search_input.setText("");
			break;

			case R.id.contacts_ok_btn_layout:
			// This local list shadows the contactList field and holds a copy of the selection
			// taken from resultMap.
			ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
			contactList.addAll(resultMap.values());
			switch (requestCode) {
				case REQUEST_FOR_CREATE:
					// The dialog stays up until CreatConfTask reports back; the callback then
					// dismisses it and finishes the activity whatever the status.
					showWaitingDialog();
					CreatConfTask task = new CreatConfTask(new CreateTeleConferenceCallBack() {
						@Override
						public void onCreateMeeting(ConferenceRequestStatus status, CreatConfInfo confInfo, String msg) {
							hideWaitingDialog();
							finish();
							if(!TextUtils.isEmpty(msg)){
								// The application context is used because the activity has already
								// been finished on the line above.
								ToastUtil.showMessage(RCSApp.getInstance(),msg);
							}
						}
					});
					// The conference is created under the user's own uid, with callees that
					// TeleConferenceManager derives from the selected contacts.
					task.setData(profile.getUid(), TeleConferenceManager.getInstance().getCallee(contactList));
					task.execute(new String[]{URLHandler.getReqeust("createConf")});
					break;

				case REQUEST_FOR_ADD:
				Intent intent = new Intent();

				// The selection goes back as a parcelable list under SELECTED_CONTACT_LIST, with
				// result code RESULT_CODE (1).
				intent.putParcelableArrayListExtra(SELECTED_CONTACT_LIST, contactList);
				setResult(RESULT_CODE, intent);
				finish();
				break;

				default :break;
			}
			break;

			default :break;
		}
	}

	// 当空白区域被点击时
	public void onClickEmptyView(View v) {

	}

	/**
	 * 网络返回监听
	 */
	private ContactRequestObserver observer = new ContactRequestObserver() {

		@Override
		public void IContactRequstObserver_LoadContactFinish(IContactTaskModel model, RequestResult result) {

			// The cast assumes this observer only ever receives a ContactInfoModel.
			ContactInfoModel resultModel = (ContactInfoModel) model;
			pbLayout.setVisibility(View.GONE);
			pb.clearAnimation();
			setViewType(BaseView.ViewFlag.NONE, BaseView.ViewType.BASE);

			// A failure shows the retry panel through message 2 but does not return, so any
			// contacts the model still holds are processed below.
			if (result == RequestResult.FAILED) {
				MyLogger.getLogger().e("用户信息获取失败");
				handler.sendEmptyMessage(2);
			}
			if (null != resultModel.contactList && resultModel.contactList.size() > 0) {

				// 删除重复的
				HashSet<String> hash = new HashSet<String>();
				// Keeps the first contact for each tele and removes later ones in place; i--
				// re-checks the element that shifted into slot i. For teles [A, B, A, C], index 2
				// is removed, i steps back to 1, the loop moves to index 2, now C, and the result
				// is [A, B, C]. Null entries are skipped and left in the list.
				for (int i=0; i<resultModel.contactList.size(); i++) {
					if (resultModel.contactList.get(i) == null) {
						continue;
					}
					String tel = resultModel.contactList.get(i).tele;
					if (hash.contains(tel)) {
						resultModel.contactList.remove(i);
						i--;
						continue;
					} else {
						hash.add(tel);
					}
				}

				// This replaces the loaded list rather than appending to it.
				contactList.clear();
				contactList.addAll(resultModel.contactList);
				// Message 1 is sent only when the reply had at least one entry.
				handler.sendEmptyMessage(1);
			}

		}
	};

	//onSelect回调
	private SelectContactTreeNewActivity.SelectCallBack mSelectCallBack = new SelectContactTreeNewActivity.SelectCallBack() {
		@Override
		public SelectResultType onSelected(String uid, ContactInfo contact) {
			SelectResultType selectResultType;
			if (resultMap.containsKey(uid)) {
				selectResultType = SelectResultType.CONTAIN;
			} else {
				if (resultMap.size() >= MAX_GROUP_MEMBER -1){ //最大群组人数除自己
					Toast.makeText(mContext,
							String.format(getString(R.string.group_select_max_num), Integer.valueOf(MAX_GROUP_MEMBER)),
							Toast.LENGTH_SHORT).show();
					selectResultType = SelectResultType.MAX_NUM;
				} else {
					resultMap.put(uid, contact);
					addPicItem(contact);
					notifyAdapterChange();
					selectResultType = SelectResultType.SUCCESS;
				}
			}
			return selectResultType;
		}

		@Override
		public void refreshView() {
			// The label shows the count; with three contacts selected it reads 确定(3).
			if (resultMap.size() <= 0) { //设置选择后的展示
				yesBtn.setText(R.string.ok);
				yesBtnLayout.setEnabled(false);
				yesBtn.setAlpha(0.6f);
				yesBtn.setTextColor(getResources().getColor(R.color.cor1));
			} else {
				yesBtn.setText("确定"+"("+resultMap.size()+")");
				yesBtn.setAlpha(1.0f);  // 设置透明度为1，消除之前设置的0.6影响
				yesBtnLayout.setEnabled(true);
				yesBtn.setTextColor(getResources().getColor(R.color.cor1));
			}
		}

		@Override
		public SelectResultType onUndoSelected(String uid) {
			SelectResultType selectResultType;
			if (resultMap.containsKey(uid)) {
				resultMap.remove(uid);
				delPicItem(uid);
				notifyAdapterChange();
				selectResultType = SelectResultType.SUCCESS;
			} else {
				selectResultType = SelectResultType.NOT_CONTAIN;
			}
			return selectResultType;
		}

		@Override
		public boolean isCheckBoxEnable(String phone) {
			// The user's own uid is compared with the phone value, so the user can never tick
			// themselves.
			if ((TextUtils.equals(phone, profile.getUid())) || (mSelectedPhoneList.contains(phone))) {
				// 去除自己和已选择过的通讯录好友
				return false;
			}
			return true;
		}

		@Override
		public void hideSearchLayout() {
			// Runs 500 ms later, then clears the search text, drops focus, hides the keyboard and
			// hides the overlay.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mcontact_list_select_search_input.setText("");
					mcontact_list_select_search_input.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mcontact_list_select_search_input.getWindowToken(), 0);
					overLayout.setVisibility(View.GONE);
				}
			}, 500);

		}
	};

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				// Sets the title, shows the spinner and requests the uids from the server; the
				// observer answers with message 1 or 2. With a null or empty uid list, no request
				// is made and the empty list is shown at once.
				case 0:
				setTitleText(titleName);
				showLoading();
				if (null != contactUidList && contactUidList.size() > 0) {
					String[] tele = new String[contactUidList.size()];
					for (int i = 0; i < contactUidList.size(); i++) {
						tele[i] = contactUidList.get(i);
					}
					ContactsUtil.getInstance(SelectContactCommonActivity.this).loadContactFromServer(tele);
				} else {
					showListView();
				}
				break;

				case 1:
				// The adapter is bound only when contacts exist; either way the list replaces the
				// spinner.
				if (contactList.size() > 0) {
					commonAdapter.bindData(contactList);
					mListView.setAdapter(commonAdapter);
				}
				showListView();
				break;

				case 2:
				// Shows the retry panel over a visible list, so contacts loaded earlier stay on
				// screen.
				showRefreshBtn();
				break;

				default :
				break;
			}
		}
	};

	private void showLoading() {
		pbLayout.setVisibility(View.VISIBLE);
		pb.setVisibility(View.VISIBLE);
		pb.startAnimation(animation);
		mListView.setVisibility(View.GONE);
		rlLoadFailed.setVisibility(View.GONE);
	}

	private void showListView() {
		pbLayout.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		pb.clearAnimation();
		mListView.setVisibility(View.VISIBLE);
		rlLoadFailed.setVisibility(View.GONE);
	}

	private void showRefreshBtn() {
		pbLayout.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		pb.clearAnimation();
		mListView.setVisibility(View.VISIBLE);
		rlLoadFailed.setVisibility(View.VISIBLE);
	}

	/**
	 * The overlay consumes every touch and uses it to dismiss the keyboard, the search focus and
	 * the overlay itself.
	 */
	private void touchEvent() {
		overLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// 处理点击布局区域隐藏键盘，搜索布局，显示通讯录
				hideInputMethod(mcontact_list_select_search_input);
				mcontact_list_select_search_input.clearFocus();
				overLayout.setVisibility(View.GONE);
				return true;
			}
		});
	}

	/**
	 * 监听删除图片按钮
	 * 点击返回键做操作
	 * @param KeyCode
	 * @param Event
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent Event) {

		// Back first clears an active search and consumes the key; otherwise it sets
		// RESULT_CANCELED and finishes, then falls through to return false.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			if (mcontact_list_select_search_input.hasFocus() ||
					!TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString())) {
				// 当搜索框有焦点或者搜索词不为空时
				mcontact_list_select_search_input.setText("");
				overLayout.setVisibility(View.GONE);
				mcontact_list_select_search_input.clearFocus();
				return true;
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		//做删除操作清除搜索框内容
		if (KeyCode == KeyEvent.KEYCODE_DEL) {
			// 搜索框中最后字符为空，点击删除按钮
			if(TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim()) && !isLastEditChar) {
				int i = imageViewMap.size();
				if (i > 0) {
					ImageView icon = imageViewMap.get(uidList.get(i-1));
					if (icon.getAlpha() == 0.8f) {
						if (mSelectCallBack.onUndoSelected(uidList.get(i-1)) == SelectResultType.SUCCESS) {
							mSelectCallBack.refreshView();
						}
					} else {
						icon.setAlpha(0.8f);
					}
					setScrollerPosition(picLayout);
				}
			}
			// The flag is cleared only once the box is blank, so the DEL that empties the text
			// does not also highlight an avatar.
			if (TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim())) {
				isLastEditChar = false;
			}
		}
		return false;
	}

	/**
	 * 使scrollview自动适应数据,达到滚动至最后
	 * @param layout
	 */
	private void setScrollerPosition(final LinearLayout layout) {
		// Measures the strip with no size limit and scrolls its parent HorizontalScrollView to the
		// strip's full width 100 ms later, which brings the newest avatar into view. The parent
		// must be a HorizontalScrollView, or the cast fails.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(w, h);
		final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
		final int hswidth = hsView.getChildAt(0).getMeasuredWidth();
		//延迟100ms执行
		new Handler().postDelayed(new Runnable() {
			public void run() {
				hsView.scrollTo(hswidth, 0);
			}
		}, 100);
	}

	/**
	 * 选择后头像布局显示
	 * @param contact
	 */
	private void addPicItem(ContactInfo contact) {
		RoundImageView imageView = new RoundImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// i is the pixel size of 1dp from Utility.dip2px; each avatar is 41dp square with an 8dp
		// left margin.
		int i = Utility.dip2px(mContext, 1.0f);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(41*i, 41*i);
		int j = imageViewMap.size();
		// The first avatar replaces the search icon in the box with tighter padding; delPicItem
		// restores both when the strip empties.
		if (j == 0) {
			lp.leftMargin = 8*i;
			picView.setPadding(8*i, 0, 0, 0);
			mcontact_list_select_search_input.setPadding(9*i, 0, 0, 3*i);
			mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			lp.leftMargin = 8*i;
		}
		imageView.setLayoutParams(lp);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uid = (String) v.getTag();
				if (mSelectCallBack.onUndoSelected(uid) == SelectResultType.SUCCESS) {
					mSelectCallBack.refreshView();
				}
			}
		});

		// The tele is used as the key, the order entry and the view tag, and the tag is what the
		// click handler above passes to onUndoSelected.
		imageViewMap.put(contact.tele, imageView);
		uidList.add(contact.tele);
		picLayout.addView(imageView);

		contact.showAvatar(imageView, mContext);
		imageView.setTag(contact.tele);

		// getWidth returns the last laid-out width, before this new avatar is laid out. Once it
		// exceeds 280dp, the scroll view is pinned to that width so later avatars scroll instead
		// of widening it.
		if (isFirstGetWidth) {
			i = picLayout.getWidth();
			if (i > 280*Utility.dip2px(mContext, 1.0f)) {
				scrollViewMinWidth = i;
				((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = i;
				isFirstGetWidth = false;
			}
		}
		setScrollerPosition(picLayout);
	}

	/**
	 * 删除头像布局显示对应item
	 * @param uid
	 */
	private void delPicItem(String uid) {
		// The view is removed from the layout and from both indexes, keeping imageViewMap and
		// uidList in step.
		ImageView temp = imageViewMap.get(uid);
		picLayout.removeView(temp);
		imageViewMap.remove(uid);
		uidList.remove(uid);

		if (imageViewMap.size() == 0) {
			picView.setPadding(0, 0, 0, 0);
			int i = Utility.dip2px(mContext, 1.0f);
			mcontact_list_select_search_input.setPadding(16*i, 0, 0, 3*i);
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.public_icon_content_search);
			mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		// When the strip is back at or below the pinned width, the scroll view returns to
		// WRAP_CONTENT and may be pinned again later.
		int i = picLayout.getWidth();
		if (i <= scrollViewMinWidth) {
			isFirstGetWidth = true;
			((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * 选择后清除布局显示
	 */
	private void clearPicLayout() {
		// Clears only the strip and its two indexes; resultMap and the adapters are left
		// unchanged.
		picLayout.removeAllViews();
		imageViewMap.clear();
		uidList.clear();
	}

	/**
	 * 隐藏键盘
	 * @param v
	 */
	private void hideInputMethod(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 取消最后一个头像的选中状态
	 */
	private void hideLastIconShadow() {
		// Uses the last entry of uidList, so only the most recently added avatar loses the 0.8
		// highlight set by onKeyDown.
		int i = imageViewMap.size();
		if (i > 0) {
			ImageView temp = imageViewMap.get(uidList.get(i-1));
			temp.setAlpha(1.0f);// 设置透明度为1，消除之前设置的0.8影响
		}
	}

	/**
	 * 显示部门通讯录页面
	 */
	public void showMyDepartmentLayout() {
		treeLayout.setVisibility(View.VISIBLE);
		overLayout.setVisibility(View.GONE);
	}

	/**
	 * 隐藏部门通讯录页面
	 */
	public void showOverLayout() {
		treeLayout.setVisibility(View.GONE);
		overLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitleText(String title){
		// Both title views get the same text; an empty or null title falls back to the conference
		// title string.
		if(!TextUtils.isEmpty(title)) {
			baseTitleView.setText(title);
			titleBackView.setText(title);
		} else {
			baseTitleView.setText(R.string.conference_title);
			titleBackView.setText(R.string.conference_title);
		}
	}

	private void showWaitingDialog () {
		// Each call creates a new dialog from DialogFactory and overwrites the field;
		// hideWaitingDialog dismisses the current one and clears the field.
		mWaitingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.hint_create_groupcall), false, null);
		if (!mWaitingDialog.isShowing()) {
			mWaitingDialog.show();
		}
	}

	private void hideWaitingDialog () {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	private static final MyLogger logger = MyLogger.getLogger("SelectContactCommonActivity");
}
