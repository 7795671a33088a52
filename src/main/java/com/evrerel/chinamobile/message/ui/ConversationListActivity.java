/*
 * Shows the user's conversations as a list that refreshes itself, with a search mode, a rotating
 * banner and a pop-up menu for starting chats, group chats or group calls. Each refresh goes
 * through queryConversationList, which runs an async query on the conversation provider.
 * ConversationQueryHandler hands the resulting cursor to ConversationAdapter. The adapter's
 * onContentChanged runs the query again, but only while the screen is in front. Group portraits
 * are built off the main thread, and the result comes back through the contact-request observer,
 * which checks the ImageView tag against the request key. Broadcast receivers are registered in
 * onStart/onResume and unregistered in the matching onStop/onPause, so those calls have to stay
 * paired.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.cmccWeekly.activity.CmccWeeklyActivity;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.impl.ContactRequestObserver;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.mail.activity.MailBaseGroup;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.BubbleWindow;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.PanoDiskCache;
import com.evrerel.chinamobile.message.RecipientCache;
import com.evrerel.chinamobile.message.RecipientInfo;
import com.evrerel.chinamobile.message.entity.ADInfo;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.GroupBean;
import com.evrerel.chinamobile.notification.activity.NotificationActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.util.ThirdMessageUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.ViewUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.PortraitView;
import com.evrerel.chinamobile.view.cycleviewpager.CycleViewPager;
import com.evrerel.chinamobile.view.cycleviewpager.ViewFactory;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import com.evrerel.chinamobile.util.StringUtils;

/**
 * Listens for contact changes through RecipientCache, so each contact edit sets a flag and starts
 * a fresh query that also clears cached group portraits.
 */
public class ConversationListActivity extends Activity implements
		RecipientCache.ContactChangeListener {
	public final static String NOTIFY_TYPE = "type";
	public final static String NOTIFY_AMOUNT_COUNT = "count";
	private static final MyLogger logger = MyLogger
			.getLogger("ConversationListActivity");
	/**
	 * MODE_SEARCH (9000) and MODE_RESET (9002) are the two named cases in setMode. Any other
	 * value, such as MODE_RESET - 1 (9001), falls into the default branch, which leaves search
	 * mode.
	 */
	private static final int MODE_SEARCH = 9000;
	private static final int MODE_RESET = MODE_SEARCH + 2;
	/**
	 * Query token shared by startQuery, cancelOperation and onQueryComplete, so a newer request
	 * can cancel the one still pending.
	 */
	private static final int TOKEN_QUERY_CONVERSATION_LIST = 100;
	private static final int RETRY_DELAY = 500;
	/**
	 * Highest _top value among the rows of the latest query, leaving out rows whose _type is 7. It
	 * is public and static, so it keeps its value across instances and is rewritten on every
	 * completed query.
	 */
	public static int maxPriority = 0;
	/**
	 * Maps a group id to its new name, filled by MyBroadcastReceiver. It is replaced with a new
	 * empty map on every onCreate.
	 */
	public static HashMap<String, String> mGroupMap;// 群名称
	private TextView mTitleView;
	private EditText mSearchEditText;
	private ConversationQueryHandler mQueryHandler;
	private ConversationAdapter mAdapter;
	private ListView mListView;
	private PopupWindow popupWindow;
	private ContentResolver contentResolver;
	private ImageView banner;
	private Dialog mListDialog;
	private SearchManager mSearchManager;
	private boolean isContactChange = false;
	private MyBroadcastReceiver mBroadcastReceiver;
	private boolean mStopRetryOfQuery = false;
	/**
	 * Set in onDestroy so that a query finishing late closes its cursor instead of binding it to
	 * an adapter that is gone.
	 */
	private boolean mDestroyed = false;
	private View addConversationView;
	private Handler mMainHandler = new Handler();
	private BubbleWindow mBubbleWindow;
	private boolean isShowBanner = false;
	private String picUrl = "";
	private String pageUrl = "";
	/**
	 * True between onResume and onPause. onContentChanged checks it so provider changes only
	 * re-query while the list is visible.
	 */
	private boolean isShow = true;
	private CycleViewPager cycleViewPager;
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	private RelativeLayout rlltt;
	private TextView mTaskName, mTaskName1, mTaskMessage, mTaskTime;
	private ImageView mUnreadNum;
	/**
	 * Gets the contact data asked for by getPortraitAndSaveSync and draws the group portrait. It
	 * is attached in onCreate and detached in onDestroy.
	 */
	private ContactRequestObserver observer = new ContactRequestObserver() {
		
		@Override
		public void IContactRequstObserver_LoadContactFinish(
				IContactTaskModel model, RequestResult result) {
			ContactInfoModel contactInfoModel = (ContactInfoModel) model;
			ImageView imageView = contactInfoModel.imageView;
			String key = contactInfoModel.key;
			// Compares enum names, so only RequestResult.SUCCESS reaches the drawing branch. Any
			// other result shows the default group avatar.
			if (result.name().equals(RequestResult.SUCCESS.name())) {
				// The tag check keeps the result off a row that has since been rebound to another
				// conversation. Only loadBitmap sets the tag to the key, and bindView resets it to
				// "" on each bind.
				if (imageView != null && key != null
						&& imageView.getTag().equals(key)) {
					ArrayList<ContactInfo> contactList = contactInfoModel.contactList;
					HashSet<String> hash = new HashSet<String>();
					// Removes duplicate phone numbers in place. Stepping i back after a removal
					// re-checks the element that slid into slot i. Example: numbers [A, B, A]
					// become [A, B], while null entries are left where they are.
					for (int i = 0; i < contactList.size(); i++) {
						if(contactList.get(i)!=null){
							String tel = contactList.get(i).tele;
							if (hash.contains(tel)) {
								contactList.remove(i);
								i--;
							} else {
								hash.add(tel);
							}
						}						
					}
					// Passing true puts the user's own avatar first when there are three or more
					// members. A null bitmap, which comes from an empty list, falls back to the
					// default group image.
					Bitmap bitmap = createGroupPortrait(contactList, true);
					if (bitmap != null) {
						// The bitmap is stored on disk under the same key that loadBitmap reads,
						// so later binds can skip the network request.
						PanoDiskCache.getInstance().addBitmapToCache(bitmap,
								key);
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(R.drawable.public_avatar_s_group);
					}
				}
			} else {
				if (imageView != null && key != null
						&& imageView.getTag().equals(key)) {
					imageView.setImageResource(R.drawable.public_avatar_s_group);
				}
			}
		}
	};

	/**
	 * Handles the "bubble" broadcast. The bubble is only created when logged in, but showBubble is
	 * called either way so an existing hidden bubble becomes visible again.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("bubble".equals(action)) {
				if (BubbleWindow.checkLogin()) {
					checkBubble();
				}
				showBubble();
			}
		}
	};
	/**
	 * Refreshes the title's connection state whenever a login-state broadcast arrives while the
	 * activity is started.
	 */
	private BroadcastReceiver login_stateBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateTitleView();

		}
	};
	private int taskUnread = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		SdkLogger.Log("ConversationListActivity onCreate");

		initView();

		// Built after initView and before the first query, so the rename receiver registered in
		// onStart always has a map to write into.
		mGroupMap = new HashMap<String, String>();

		// Both registrations are undone in onDestroy, and that order has to stay paired or
		// callbacks would reach a destroyed activity.
		RecipientCache.getInstance().addContactChangeListener(this);
		MessageManager.getInstance().attachMessage(
				MessageID.OBSERVER_CONTACT_REQUEST, observer);

		// The handler must exist before queryConversationList is called, because that method
		// cancels and starts work on it.
		mQueryHandler = new ConversationQueryHandler(getContentResolver());
		queryConversationList();
	}

	/**
	 * Hides the bubble's content view instead of dismissing it, so showBubble can reveal the same
	 * window again later.
	 */
	public void hideBubble() {
		if (BubbleWindow.checkShowing(mBubbleWindow)) {
			View view = mBubbleWindow.getContentView();
			if (view != null && view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE);
			}
		}
	}

	private void showBubble() {
		if (BubbleWindow.checkShowing(mBubbleWindow)) {
			View view = mBubbleWindow.getContentView();
			if (view != null && view.getVisibility() != View.VISIBLE) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does nothing when the "bubble_tip_add" preference is already true or a bubble already
	 * exists, so repeated onResume calls and broadcasts build at most one bubble.
	 */
	protected void checkBubble() {
		if (RCSSharedPreferences.getBoolean("bubble_tip_add", false)) {
			return;
		}

		if (mBubbleWindow != null) {
			return;
		}
		// The bubble is built 200 ms later on the anchor view's queue, not right away. onPause
		// sets mBubbleWindow to null, so the next resume can build it again.
		addConversationView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mBubbleWindow = new BubbleWindow(ConversationListActivity.this,
						addConversationView, 5, R.string.add_tip,
						"bubble_tip_add");
			}
		}, 200);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SdkLogger.Log("ConversationListActivity onStart");
		// The login-state and rename receivers are registered here and unregistered in onStop.
		// Registering them anywhere else would break that pairing.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Login_state_chinamobile");
		registerReceiver(login_stateBroadcastReceiver, intentFilter);
		// 群改名 subject
		IntentFilter FilterForRename = new IntentFilter();
		FilterForRename.addAction("rename_subject_chinamobile");
		// A new receiver instance is made on each onStart, and onStop unregisters that same
		// instance.
		mBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(mBroadcastReceiver, FilterForRename);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// Re-queries on every resume, because onContentChanged skips queries while isShow is false
		// and changes can be missed in the background.
		queryConversationList();
		if (BubbleWindow.checkLogin()) {
			checkBubble();
		}
		// Called on every resume, so a banner setting stored while the screen was away is picked
		// up here.
		initializeBannerView();
		showBubble();
		SdkLogger.Log("ConversationListActivity onResume");
		// This receiver is registered on each resume and unregistered in onPause. Moving either
		// call alone would register it twice or unregister it when it is not registered.
		IntentFilter filter = new IntentFilter();
		filter.addAction("bubble");
		registerReceiver(broadcastReceiver, filter);
		updateTitleView();
		UEProbAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isShow before the bubble is torn down stops onContentChanged from starting
		// queries while the screen is hidden.
		isShow = false;
		if (mBubbleWindow != null && mBubbleWindow.isShowing()) {
			mBubbleWindow.dismiss();
		}
		// Clearing the reference lets checkBubble build a new bubble on the next resume.
		mBubbleWindow = null;
		SdkLogger.Log("ConversationListActivity onPause");
		UEProbAgent.onPause(this);
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * Chooses one of three title forms. With no network it uses the base title plus one suffix.
	 * With network and an authenticated XMPP connection it uses the plain title. Otherwise it uses
	 * the base title plus another suffix, so a missing connection counts as not logged in.
	 */
	private void updateTitleView() {
		SdkLogger.Log("ConversationListActivity updateTitleView");
		boolean loginState = false;
		XMPPConnection xmppCon = XmppConnectionManager.getInstance()
				.getConnection();
		if (xmppCon != null) {
			loginState = xmppCon.isAuthenticated();
		}
		boolean isNetAvailable = NetworkUtil.isNetworkAvailable(this);

		// The network check comes first, so an authenticated connection still shows the no-network
		// suffix when the network is down.
		if (!isNetAvailable) {
			mTitleView.setText(getResources()
					.getString(R.string.conversation_title)
					+ "[\u672a\u8fde\u63a5]");
		} else if (loginState) {
			mTitleView.setText(getResources().getString(
					R.string.conversation_title));
		} else {
			mTitleView.setText(getResources().getString(
					R.string.conversation_title)
					+ "[\u6b63\u5728\u8fde\u63a5\u2026]");
		}
	}

	/**
	 * Wired to a view click. The edit box takes focus first, so its focus listener opens the soft
	 * keyboard before the panel switches into search mode.
	 */
	public void onSearch(View v) {
		SdkLogger.Log("ConversationListActivity onSearch");
		mSearchEditText.requestFocus();
		findViewById(R.id.ll_search_bar).setVisibility(View.VISIBLE);
		setMode(MODE_SEARCH);
	}

	public void onSearchBack(View v) {
		SdkLogger.Log("ConversationListActivity onSearchBack");
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
		// MODE_RESET - 1 is 9001, which matches no case, so setMode runs its default branch: it
		// leaves search, restores the title and re-queries.
		setMode(MODE_RESET - 1);

		findViewById(R.id.ll_search_bar).setVisibility(View.GONE);
	}

	/**
	 * Binds the views, builds the new-conversation pop-up and its three actions, and creates the
	 * adapter and SearchManager. All of these must exist before the first query runs in onCreate.
	 */
	private void initView() {
		mTitleView = (TextView) findViewById(R.id.main_tv_chat);
		mSearchEditText = (EditText) findViewById(R.id.et_search);
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) getApplicationContext()
							.getSystemService(INPUT_METHOD_SERVICE);
					// Toggling, rather than showing, the keyboard means a second focus gain with
					// the keyboard already open would close it.
					imm.toggleSoftInputFromWindow(v.getWindowToken(), 0, 0);
				}
			}
		});
		mListView = (ListView) findViewById(R.id.converstaion_list);

		View contentView = getLayoutInflater().inflate(
				R.layout.message_popup_window, null, true);
		contentView.setContentDescription("this is for test");
		// The pop-up is focusable and closes on outside touches, so a tap elsewhere dismisses it.
		// Each button dismisses it before starting its action.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.public_bg_light_nm));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWindow.setFocusable(true);
		contentView.findViewById(R.id.btn_send_message).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						doSendMsg();
					}
				});
		contentView.findViewById(R.id.btn_create_conversation_group)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						doCreateConversationGroup();

					}
				});
		contentView.findViewById(R.id.btn_create_group_call)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						doCreateGroupCall();
					}
				});
		addConversationView = findViewById(R.id.new_conv);
		addConversationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the add button cancels the first-use bubble tip before opening the menu.
				if (BubbleWindow.checkShowing(mBubbleWindow)) {
					mBubbleWindow.cancel();
				}
				if (!popupWindow.isShowing()) {
					// Offsets of -120 dp and -1 dp move the drop-down left of and slightly over
					// the anchor. The isShowing check stops a second tap from showing it twice.
					popupWindow.showAsDropDown(v,
							-Utility.dip2px(ConversationListActivity.this, 120),
							-Utility.dip2px(ConversationListActivity.this, 1));
				}
			}
		});
		// Starts with a null cursor and autoRequery false. Rows only appear once onQueryComplete
		// swaps in a cursor, and refreshes come through onContentChanged.
		mAdapter = new ConversationAdapter(this, null, false);
		mListView.setAdapter(mAdapter);

		mSearchManager = new SearchManager(ConversationListActivity.this,
				mListView, mSearchEditText,
				(TextView) findViewById(R.id.tv_no_conversation_hint));

		View mcontact_shadow = findViewById(R.id.search_mode_panel);
		mSearchManager.setSearchPanel(mcontact_shadow);

		// A touch on the search overlay hides the keyboard and leaves search mode. It returns
		// true, so the touch never reaches the views beneath it.
		mcontact_shadow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				setMode(MODE_RESET - 1);
				return true;
			}
		});
	}

	/**
	 * Reads the banner list as JSON from the "new_message_banner" preference. An empty preference
	 * or an empty list hides the banner container.
	 */
	private void initializeBannerView() {
		cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(
				R.id.fragment_cycle_viewpager_content);
		String messageBanner = RCSSharedPreferences.getString(
				"new_message_banner", "");
		if (TextUtils.isEmpty(messageBanner)) {
			findViewById(R.id.fragment_cycle_viewpager_content).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.fragment_cycle_viewpager_content).setVisibility(
					View.VISIBLE);
			MyLogger.getLogger(getLocalClassName()).d(
					"messageBanner:" + messageBanner);

			try {
				// Uses fastjson to parse into ADInfo objects. A malformed string throws into the
				// catch below, which only logs, and the container stays visible.
				infos = JSON.parseArray(messageBanner, ADInfo.class);
				List<ImageView> views = new ArrayList<ImageView>();
				// A single entry gets one view with cycling and wheel turned off, so there is
				// nothing to scroll past.
				if (infos.size() == 1) {
					views.add(ViewFactory.getImageView(this, infos.get(0)
							.getPicUrl()));
					cycleViewPager.setCycle(false);
				} else if (infos.size() == 0) {
					// An empty array hides the container and returns early, before the timer and
					// indicator setup below.
					findViewById(R.id.fragment_cycle_viewpager_content)
							.setVisibility(View.GONE);
					return;
				} else {
					// With several entries the view list is padded at both ends for wrap-around:
					// the last item, then every item, then the first. Example: ads A, B, C give
					// views C, A, B, C, A, five in all.
					views.add(ViewFactory.getImageView(this, infos.get(
							infos.size() - 1).getPicUrl()));
					for (int i = 0; i < infos.size(); i++) {
						views.add(ViewFactory.getImageView(this, infos.get(i)
								.getPicUrl()));
					}
					views.add(ViewFactory.getImageView(this, infos.get(0)
							.getPicUrl()));
					cycleViewPager.setCycle(true);
				}
				cycleViewPager.setData(views, infos,
						new CycleViewPager.ImageCycleViewListener() {

							@Override
							public void onImageClick(final ADInfo info,
									int postion, View imageView) {
								// A tapped banner opens the detail screen only when it has a page
								// URL. An empty URL makes the tap do nothing.
								String url = info.getPageUrl();
								if (!TextUtils.isEmpty(url)) {
									Intent intent = new Intent(
											ConversationListActivity.this,
											BannerDetailActivty.class);
									intent.putExtra("info", info);
									startActivity(intent);
								}
							}
						});
				if (infos.size() == 1) {
					cycleViewPager.setWheel(false);
				} else {
					cycleViewPager.setWheel(true);
				}

			} catch (Exception e) {
				MyLogger.getLogger().e(e.toString());
			}

			// Runs even after a parse failure, because it sits after the try/catch but inside the
			// non-empty branch.
			cycleViewPager.setTime(2000);
			cycleViewPager.setIndicatorCenter();
		}

	}

	/**
	 * Each of the three actions opens the same contact picker. The "key_request_from" extra (99,
	 * 101 or 106) tells it which flow to run.
	 */
	private void doSendMsg() {
		Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 99);
		startActivity(intent);
	}

	private void doCreateConversationGroup() {
		Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
		intent.putExtra("key_request_from", 101);
		intent.putExtra("is_show_xiaoyi", true);
		startActivity(intent);
	}

	private void doCreateGroupCall() {
		// A group call is refused with a toast while a conference is active, so the picker never
		// opens for a second call.
		if (TeleConferenceManager.getInstance().isInConference()) {
			Toast.makeText(this, R.string.already_in_conference, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
			intent.putExtra("key_request_from", 106);
			startActivity(intent);
		}
	}

	private void queryConversationList() {
		SdkLogger.Log("ConversationListActivity queryConversationList");
		// Cancels any pending query with the same token first, so a burst of change notifications
		// leaves only the newest query to finish.
		mQueryHandler.cancelOperation(TOKEN_QUERY_CONVERSATION_LIST);
		// Keeps conversations that have messages, plus type 8 and type 103 rows even when empty.
		// Rows are sorted by _top, then by _date, both descending, so pinned rows come first and
		// newest first within each group.
		String selection = "_total_count >0  or _type = 8 or _type = 103";

		mQueryHandler.startQuery(TOKEN_QUERY_CONVERSATION_LIST, null,
				RcsContract.Conversation.CONTENT_URI,
				Conversation.sRcsConversationColumns, selection, null,
				"_top DESC , _date DESC ");
	}

	private void setMode(int mode) {
		switch (mode) {
		// Entering search hides the banner and title and hands control of the list to
		// SearchManager.
		case MODE_SEARCH:			
			findViewById(R.id.fragment_cycle_viewpager_content).setVisibility(View.GONE);
			findViewById(R.id.ll_search_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.bt_cancel_search).setVisibility(View.VISIBLE);
			mSearchManager.start();
			break;
		// Resets only the search UI and the no-result hint. Search mode stays on and no query
		// runs.
		case MODE_RESET:
			mSearchManager.resetUI();
			findViewById(R.id.tv_no_conversation_hint).setVisibility(View.GONE);
			break;
		// Also reached by MODE_RESET - 1. The banner comes back only if a banner preference is
		// stored, matching the check in initializeBannerView.
		default:
			if (!TextUtils.isEmpty(RCSSharedPreferences.getString(
					"new_message_banner", ""))) {
				findViewById(R.id.fragment_cycle_viewpager_content).setVisibility(
						View.VISIBLE);
			}
			findViewById(R.id.ll_search_bar).setVisibility(View.GONE);
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_cancel_search).setVisibility(View.GONE);
			findViewById(R.id.tv_no_conversation_hint).setVisibility(View.GONE);
			((TextView) findViewById(R.id.tv_no_conversation_hint))
					.setText(R.string.message_list_tips);
			// Stopping search before re-querying lets the fresh cursor refill the list through the
			// adapter.
			mSearchManager.stop();
			queryConversationList();
			break;
		}
	}

	/**
	 * Wired to a view click, and resets the search UI without leaving search mode.
	 */
	public void resetUI(View v) {
		setMode(MODE_RESET);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back only exits search mode, and it flags the exit as coming from the back key. For
		// every other key, and for back outside search, the method returns false without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSearchManager.isSearchMode()) {
			mSearchManager.isFromBackKey = true;
			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			setMode(MODE_RESET - 1);
			ret = true;
		}

		return ret;

	}

	/**
	 * Binds each conversation row from the cursor. Every bind first resets the shared visibility
	 * state, because views are recycled between rows of different types.
	 */
	private class ConversationAdapter extends CursorAdapter {
		private LayoutInflater mInflater;

		public ConversationAdapter(Context context, Cursor c,
				boolean autoRequery) {
			super(context, c, autoRequery);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Caches the child views in a ViewHolder set as the row's tag. mClickListener and the
		 * long-click listener later read the conversation back from that tag.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.conversation_item, parent,
					false);

			ViewHolder holder = new ViewHolder();
			holder.ivPortrait = (RoundImageView) view
					.findViewById(R.id.conv_portrait);
			holder.tvName = (TextView) view.findViewById(R.id.conv_name);
			holder.tvMessage = (TextView) view.findViewById(R.id.conv_note);
			holder.tvTime = (TextView) view.findViewById(R.id.conv_date);
			holder.tvUnreadCount = (TextView) view.findViewById(R.id.conv_count);
			holder.ivSilent = (ImageView)view.findViewById(R.id.conv_silent);
			holder.ivSilentUnread = (ImageView)view.findViewById(R.id.conv_count1);
			holder.tvnName1 = (TextView) view.findViewById(R.id.conv_name1);
			holder.ivMessageIcon = (ImageView)view.findViewById(R.id.conv_logo);
			view.setTag(holder);
			return view;
		}

		/**
		 * Works in stages: reset recycled state, set portrait and name by conversation type, then
		 * background, preview text, time and unread badge. Later stages read visibility set by
		 * earlier ones, such as ivSilent.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			cursor.getInt(0);
			Conversation c = new Conversation(cursor);
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.conversation = c;
			// Clearing the portrait tag stops a late group-portrait callback meant for this view's
			// old row from drawing over the new one.
			holder.ivPortrait.setTag("");
			holder.ivPortrait.setRectAdius(90);
			holder.tvName.setVisibility(View.VISIBLE);
			holder.tvMessage.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.tvnName1.setVisibility(View.GONE);
			view.findViewById(R.id.conv_system_notify).setVisibility(View.GONE);
			
			String publicAccountFinalMsg = "";
			boolean isPubMsg = false;
			holder.ivSilent.setVisibility(View.GONE);
			holder.ivMessageIcon.setVisibility(View.GONE);
				if (c.getType() == 6) {
					holder.ivPortrait
							.setImageResource(R.drawable.ads_icon_cases);
					holder.tvName.setText(getString(R.string.public_accounts_custom_name));                           
				} else if(c.getType() == 103){
					// Type 103 hides the normal name, preview and time, and shows only the second
					// name line with a fixed icon.
					holder.tvName.setVisibility(View.GONE);
					holder.tvMessage.setVisibility(View.GONE);
					holder.tvTime.setVisibility(View.GONE);
					holder.tvnName1.setVisibility(View.VISIBLE);
					holder.ivSilent.setVisibility(View.GONE);
					holder.ivPortrait
							.setImageResource(R.drawable.icon_mailbox);
					holder.tvnName1.setText(getString(R.string.tab_mail));
				}else if (c.getType() == 0) {
					// A type 0 row with an empty name gets the unknown-name text and a null
					// imgUrl. That value is passed on when the row is clicked.
					if (TextUtils.isEmpty(c.getName())) {                       
							holder.ivPortrait
									.setImageResource(R.drawable.public_avatar_s);
						holder.tvName.setText(R.string.name_unknow);
						holder.imgUrl = null;
					} else {
						holder.tvName.setText(c.getName());
						MsgUtil.getAvatarBitmap(holder.ivPortrait, c.getUrl(),
								c.getName());
						holder.imgUrl = c.getUrl();
					}
					if (!TextUtils.isEmpty(c.getMsgLogo())) {
						holder.ivMessageIcon.setVisibility(View.VISIBLE);
						ImageLoaderHelper.displayImage(c.getMsgLogo(),
								holder.ivMessageIcon);
					}else{
						holder.ivMessageIcon.setVisibility(View.GONE);
					}
				}
				 else if (c.getType() == 1) {
					RecipientInfo recipientInfo = c.getmRecipientInfo();
					// The group is looked up by the recipient's address. With no recipient or no
					// matching group, the unknown-name text and default group image are shown.
					GroupBean bean = recipientInfo == null ? null
							: MsgUtil.getGroupBeanById(recipientInfo.getAddress());
					if (bean == null) {
						holder.tvName.setText(R.string.name_unknow);
						holder.ivPortrait
								.setImageResource(R.drawable.group_img_detail);
					} else {
					holder.tvName.setText(bean.getSubject());
					if(bean.getIsSilent() == 1){
						holder.ivSilent.setVisibility(View.VISIBLE);
					}else{
						holder.ivSilent.setVisibility(View.GONE);
					}
					// Group beans of type 1 and other types fall back to different default images
					// when they have no image URL.
					if (bean.getType() == 1) {
						if (!TextUtils.isEmpty(bean.getImgUrl())) {
							ImageLoader.getInstance().displayImage(
									bean.getImgUrl(), holder.ivPortrait);
						} else {
							holder.ivPortrait
									.setImageResource(R.drawable.pic_morentouxiang1);
						}
					} else {
						if (!TextUtils.isEmpty(bean.getImgUrl())) {
							ImageLoader.getInstance().displayImage(
									bean.getImgUrl(), holder.ivPortrait);
						} else {
							holder.ivPortrait
									.setImageResource(R.drawable.group_img_detail);
						}
					}
					}
				} else if (c.getType() == 2) {
					// Type 2 rows get an empty name and keep whatever portrait the recycled view
					// last showed.
					holder.tvName.setText("");
				} else if (c.getType() == 4) {
					holder.ivPortrait
							.setImageResource(R.drawable.conversation_notify);
					holder.tvName.setText(R.string.reminder_name);
				}
				else if (c.getType() == 8) {
					// Types 8, 13, 14, 15 and 9 set a fixed icon and label and turn on the
					// system-notify marker. The preview set here is replaced by the status logic
					// below.
					holder.ivPortrait
					.setImageResource(R.drawable.msg_icon_notice);
			        holder.tvName.setText("\u516c\u544a");
			        holder.tvMessage.setText(EmojiManager.addSmileySpans(c.getMessageContent()));
			        view.findViewById(R.id.conv_system_notify).setVisibility(View.VISIBLE);
				}else if (c.getType() == 13) {
					holder.ivPortrait
					.setImageResource(R.drawable.icon_yizhoukan);
			         holder.tvName.setText("\u79fb\u5468\u520a");
			         holder.tvMessage.setText(EmojiManager.addSmileySpans(c.getMessageContent()));
			         view.findViewById(R.id.conv_system_notify).setVisibility(View.VISIBLE);
				}else if (c.getType() == 14) {
					holder.ivPortrait
					.setImageResource(R.drawable.icon_liangxue);
			         holder.tvName.setText("\u4e24\u5b66\u4e00\u505a");
			         holder.tvMessage.setText(EmojiManager.addSmileySpans(c.getMessageContent()));
			         view.findViewById(R.id.conv_system_notify).setVisibility(View.VISIBLE);
				}else if (c.getType() == 15) {
					holder.ivPortrait
					.setImageResource(R.drawable.icon_xiaoyiwaishi);
			         holder.tvName.setText("\u5c0f\u79fb\u5916\u4e8b");
			         holder.tvMessage.setText(EmojiManager.addSmileySpans(c.getMessageContent()));
			         view.findViewById(R.id.conv_system_notify).setVisibility(View.VISIBLE);
				}
				else if (c.getType() == 9) {
					// Type 9 draws the contact returned by getSectartyInfo when there is one, and
					// otherwise shows a fixed team icon.
					ContactInfo cb =  ContactsUtil.getInstance(context).getSectartyInfo();
					if(cb!=null){
						cb.showAvatar(holder.ivPortrait, context);
					}else{
						holder.ivPortrait
						.setImageResource(R.drawable.msg_icon_team);
					}
					holder.tvName.setText(R.string.yiqisecretar);
				holder.tvMessage.setText(EmojiManager.addSmileySpans(c.getMessageContent()));
				view.findViewById(R.id.conv_system_notify).setVisibility(View.VISIBLE);
					}
				// The padding is saved and put back because setBackgroundResource can replace the
				// view's padding with the drawable's own.
				int top = view.getPaddingTop();
				int bottom = view.getPaddingBottom();
				int left = view.getPaddingLeft();
				int right = view.getPaddingRight();
				if (c.isTopConversation()) {
					view.setBackgroundResource(R.drawable.public_top_bg_item_slt);
					view.setPadding(left, top, right, bottom);
				} else {
					view.setBackgroundResource(R.drawable.public_bg_item_slt);
					view.setPadding(left, top, right, bottom);
				}
				// The preview is built as an optional status label, then the content. Status 0 is
				// a draft, 1 is sending, 3 is a failed send, and -1 means no message, giving an
				// empty preview.
				StringBuilder sb = new StringBuilder();
				int msgStatus = c.getMessageStatus();
				int msgType = c.getMessageType();
				
				if (msgStatus == 0) {
					sb.append(getString(R.string.message_status_draft));
				} else {
					if (c.getMessageStatus() != -1) {
						if (msgStatus == 1) {
							sb.append(getString(R.string.message_status_sending));
						} else if (msgStatus == 3) {
							sb.append(getString(R.string.message_status_send_fail));
						}
					}
				}
				
				// For drafts only text (msgType 0) and emotion (3) add content. Other draft types
				// show just the draft label.
				if (msgStatus == 0) {
					if (msgType == 0) {
						String realMsg;
						realMsg = isPubMsg ? publicAccountFinalMsg : c.getMessageContent();
						sb.append(ThirdMessageUtil.convertToOnlyMsg(realMsg));
					} else if (msgType == 3) {
						sb.append(getString(R.string.message_content_type_emotion));
					}
					if(msgType == 0){
						ViewUtil.setMessage(holder.tvMessage, sb.toString());
					}else{
						holder.tvMessage.setText(sb.toString());
					}
				} else {
					if (c.getMessageStatus() == -1) {
						holder.tvMessage.setText("");
					} else {
						// Types 0, 5 and 12 show the message text. 13 and 14 show the raw content.
						// The others map to a fixed label, and unlisted types add nothing after
						// the status label.
						if (msgType == 0 || msgType == 5 || msgType == 12) {
							sb.append(ThirdMessageUtil.convertToOnlyMsg(isPubMsg ? publicAccountFinalMsg : c.getMessageContent()));
						} else if (msgType == 1) {
							sb.append(getString(R.string.message_content_type_picture));
						} else if (msgType == 2) {
							sb.append(getString(R.string.message_content_type_audio));
						} else if (msgType == 3) {
							sb.append(getString(R.string.message_content_type_emotion));
						} else if (msgType == 4) {
							sb.append(getString(R.string.message_content_type_video));
						} else if (msgType == 6) {
							sb.append(getString(R.string.message_content_type_file));
						} else if (msgType == 7) {
							sb.append(getString(R.string.message_content_type_voice));
						} else if (msgType == 9) {
							sb.append(getString(R.string.message_content_type_imgtxt));
						}else if (msgType == 10) {
							sb.append(getString(R.string.message_content_type_letter));
						}else if (msgType == 11) {
							sb.append(getString(R.string.message_content_type_letter));
						}else if (msgType == 13) {
							sb.append(c.getMessageContent());
						}else if (msgType == 14) {
							sb.append(c.getMessageContent());
						}else if (msgType == 15) {//小视频
							sb.append(getString(R.string.message_content_type_little_video));
						} 
						
						// When someone mentions the user, a fixed six-character prefix is put
						// before the preview and colored. The span covers characters 0 to 6, which
						// is exactly that prefix.
						if(c.getmRemind() == 1){
							String text = "[有人@我]"+sb.toString();
							Spannable sText = new SpannableString(text);
							sText.setSpan(new ForegroundColorSpan(Color
									.parseColor("#f55140")), 0, 6, 0);
							holder.tvMessage.setText(EmojiManager.addSmileySpans(sText));
						}else if(msgType == 0 && c.getType() != 103){
							// Plain-text previews go through ViewUtil.setMessage. Everything else
							// gets emoji spans applied directly.
							ViewUtil.setMessage(holder.tvMessage, sb.toString());
						}else{
							holder.tvMessage.setText(EmojiManager.addSmileySpans(sb.toString()));
						}
						
					}
				}
				holder.tvTime.setText(Utility.getListFormattedTime(ConversationListActivity.this, c.getDate()));
				// The unread badge follows three rules. Type 103 shows a mail dot. A silenced row,
				// whose ivSilent was set visible above, shows a dot instead of a number. Any other
				// row shows the count, with 100 or more shown as "99+" on a longer background.
				int unread = c.getUnreadCount();
				if (unread > 0) {
					if (c.getType() == 103) {
						holder.ivSilentUnread.setVisibility(View.VISIBLE);
						holder.ivSilentUnread.setBackgroundResource(R.drawable.mail_unread_bg);
						holder.tvUnreadCount.setVisibility(View.GONE);
					} else {
						if (holder.ivSilent.getVisibility() == View.VISIBLE) {
							holder.tvUnreadCount.setVisibility(View.GONE);
							holder.ivSilentUnread.setVisibility(View.VISIBLE);
						} else {
							if (unread > 99) {
								holder.tvUnreadCount.setText("99+");
								holder.tvUnreadCount
										.setBackgroundResource(R.drawable.public_red_long);
							} else {
								holder.tvUnreadCount
										.setBackgroundResource(R.drawable.message_unread_count_bg);
								holder.tvUnreadCount.setText(String
										.valueOf(unread));
							}
							holder.ivSilentUnread.setVisibility(View.GONE);
							holder.tvUnreadCount.setVisibility(View.VISIBLE);
						}
					}
				} else {
					holder.ivSilentUnread.setVisibility(View.GONE);
					holder.tvUnreadCount.setVisibility(View.GONE);
				}
				// Click and long-click listeners are set again on every bind, so they always act
				// on the conversation now shown in the recycled view.
				holder.conversation = c;
				view.setOnClickListener(mClickListener);
				view.setOnLongClickListener(new MyConversationViewClickListener(
						holder));
		}

		/**
		 * Holds the row's views plus the bound Conversation and avatar URL that the click handlers
		 * read.
		 */
		private class ViewHolder {
			RoundImageView ivPortrait;
			TextView tvName;
			TextView tvnName1;
			TextView tvMessage;
			TextView tvTime;
			TextView tvUnreadCount;
			ImageView ivSilent;
			ImageView ivSilentUnread;
			ImageView ivMessageIcon;
			Conversation conversation;
			String imgUrl;
		}

		/**
		 * Builds a long-press menu for one row. Types 8, 13, 14 and 15 get delete and pin, type
		 * 103 gets only pin, and all others also get a read/unread toggle.
		 */
		private class MyConversationViewClickListener implements
				View.OnLongClickListener {
			private ViewHolder convTag;

			public MyConversationViewClickListener(ViewHolder holder) {
				this.convTag = holder;
			}

			@Override
			public boolean onLongClick(View v) {
				// Reads from the holder at press time, so it always uses the conversation last
				// bound to this row.
				int conversationType = convTag.conversation.getType();
				String deleteString = getResources().getString(
						R.string.menu_delete_message_group);
				String topString;
				boolean isTop = convTag.conversation.isTopConversation();
				if (isTop) {
					topString = getResources().getString(
							R.string.menu_mark_not_top_group);
				} else {
					topString = getResources().getString(
							R.string.menu_mark_top_group);
				}
				
				boolean isRead = convTag.conversation.isReadConversation();

				String readString ;
				if (isRead) {
					readString = "标记未读";
				} else {
					readString = "标记已读";
				}
				String[] listItem;
				String titleName;
				if (conversationType == 8) {
					titleName = "公告";
					listItem = new String[] {deleteString,topString};
				} else if (conversationType == 103) {
					titleName = "邮箱";
					listItem = new String[] {topString};
				}else if (conversationType == 13) {
					titleName = "移周刊";
					listItem = new String[] {deleteString,topString};
				}else if (conversationType == 14) {
					titleName = "两学一做";
					listItem = new String[] {deleteString,topString};
				}else if (conversationType == 15) {
					titleName = "小移外事";
					listItem = new String[] {deleteString,topString};
				}
				else {
					// Other types use the name shown in the row as the dialog title, so an unknown
					// contact shows the unknown-name text.
					titleName = convTag.tvName.getText().toString();
					listItem = new String[] { deleteString, topString,readString };
				}
				// The dialog is stored in mListDialog so the item-click listener can dismiss it
				// after handling a choice.
				mListDialog = DialogFactory.getListDialog(
						ConversationListActivity.this, titleName, listItem,
						new MyConversationItemClickListener(convTag.conversation.getId(),
								conversationType, isTop,isRead));

				return true;
			}

		}

		/**
		 * Turns a menu position into an action using values captured when the menu opened, not the
		 * row's current state.
		 */
		private class MyConversationItemClickListener implements
				AdapterView.OnItemClickListener {
			private int conversationType;
			private boolean isTop,isRead;
			private int conversationID;

			public MyConversationItemClickListener(int conversationID,
					int conversationType, boolean isTop,boolean isRead) {
				super();
				this.conversationType = conversationType;
				this.isTop = isTop;
				this.isRead = isRead;
				this.conversationID = conversationID;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 103's menu has only the pin entry, so any position pins or unpins.
				if (conversationType == 103) {
					markConversationTop(conversationID, isTop);
					mListDialog.dismiss();
				} else {
					// Positions follow the menu order: 0 deletes, 1 toggles the pin, 2 toggles
					// read state. Position 2 only exists for types that got the third entry.
					switch (position) {
					case 0:
						deleteConversation(conversationID, conversationType);
						break;
					case 1:
						markConversationTop(conversationID, isTop);
						break;
					case 2:
						markConversationRead(conversationID, isRead);
						break;
					default:
						break;
					}
					mListDialog.dismiss();
				}
			}

		}

		/**
		 * Asks for confirmation first. The delete runs only from the confirm button, and the
		 * cancel button has no listener.
		 */
		private void deleteConversation(final int conversationID,
				final int conversationType) {
			View.OnClickListener okEvent = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MessageService.getService().deleteConversation(
							conversationID, conversationType);
				}
			};
			DialogFactory
					.getConfirmDialog(
							ConversationListActivity.this,
							R.string.dialog_title_default,
							R.string.dialog_delete_conversation_prompt_content,
							R.string.btn_subject_cancel,
							R.string.chatting_delete, null, okEvent).show();
		}

		private void markConversationTop(int conversationID, boolean isTop) {
			// Passes the opposite of the current state, so a pinned row becomes unpinned and an
			// unpinned row becomes pinned.
			MessageService.getService().markConversationAsTop(conversationID,
					!isTop);
		}

		/**
		 * Toggles read state: a read conversation is marked unread, and an unread one is marked
		 * read. The tab counter is refreshed either way.
		 */
		private void markConversationRead(int conversationID, boolean isRead) {
			if(isRead){
				MsgUtil.doMarkConversationUnRead(conversationID);
			}else{
				MessageService.getService().markConversationReaded(conversationID);
			}
			Utility.notifyMsgTabCounter();
		}

		/**
		 * Called when the provider reports a change on the current cursor. The tab counter always
		 * updates, but a new query only starts while the screen is shown.
		 */
		@Override
		protected void onContentChanged() {
			logger.d("--------------- [Conversation] onContentChanged() ---------------");
			Utility.notifyMsgTabCounter();
			if (isShow) {
				queryConversationList();
			}
		}

	}

	/**
	 * Handles the result of the conversation query, which runs off the main thread, and delivers
	 * it on the thread that created the handler.
	 */
	private class ConversationQueryHandler extends AsyncQueryHandler {

		public ConversationQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			SdkLogger.Log("ConversationListActivity onQueryComplete");
			switch (token) {
			case TOKEN_QUERY_CONVERSATION_LIST:

				// After onDestroy the cursor is closed here, since no adapter will own it.
				if (mDestroyed) {
					if (cursor != null) {
						cursor.close();
					}
					return;
				}
				// changeCursor closes the previous cursor, so the adapter now owns this one.
				mAdapter.changeCursor(cursor);

				if (cursor == null && mStopRetryOfQuery == false) {
					logger.d("ConversationListActivity query conversation get NULL cursor! Retry!");
				} else {
					// Scans every row to find the highest pin value. Type 7 rows are left out, so
					// their _top never raises maxPriority.
					maxPriority = 0;
					cursor.moveToPosition(-1);
					while (cursor.moveToNext()) {
						if (cursor
								.getInt(cursor
										.getColumnIndex("_top")) > maxPriority
								&& cursor.getInt(cursor
										.getColumnIndex("_type")) != 7) {
							maxPriority = cursor
									.getInt(cursor
											.getColumnIndex("_top"));
						}
						// After a contact change, the cached portrait of each group conversation
						// is dropped, keyed by the recipient address. This makes the next bind
						// rebuild it with current contact data.
						if (isContactChange) {
							Conversation c = new Conversation(cursor);
							if (c.getType() == 1) {
								RecipientInfo recipientInfo = c.getmRecipientInfo();
								if (recipientInfo == null) {
									continue;
								}
								String contributionid = recipientInfo.getAddress();
								PanoDiskCache.getInstance().removeCache(
										contributionid);
							}
						}

					}
					// The flag is cleared after one full pass, so only the first query after a
					// contact change clears caches.
					isContactChange = false;
					// The cursor is put back on the first row after the scan left it past the end.
					cursor.moveToFirst();
					// 会话列表个数
					Utility.notifyMsgTabCounter();
				}

				break;

			default:
				break;
			}
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}
	}

	/**
	 * Type 2 builds the portrait right away on the calling thread. Other types show a placeholder
	 * and then either reuse the disk cache or fetch members in the background.
	 */
	public void loadBitmap(RoundImageView imageView, String key,
			String[] storedmemberlist, boolean isIncludeSelf, int type) {
		if (type == 2) {
			imageView.setImageBitmap(getGroupPortrait(key, storedmemberlist,
					isIncludeSelf));

		} else {
			if (storedmemberlist != null) {
				imageView.setImageResource(R.drawable.public_avatar_s_group);
				// mPortraitCountMap holds the member count the cached portrait was drawn for. The
				// cache is reused when nothing is recorded yet, when the count matches, or when
				// both counts are 3 or more. Example: cached 4 and now 5 reuses it, but cached 2
				// and now 3 rebuilds it.
				if (MessageService.mPortraitCountMap.get(key) == null) {
					Bitmap temp = PanoDiskCache.getInstance().getBitmapFromDisk(
							key);
					if (temp == null) {
						imageView.setTag(key);
						getPortraitAndSaveSync(imageView, key, storedmemberlist,
								isIncludeSelf);
					} else {
						MessageService.mPortraitCountMap.put(key,
								storedmemberlist.length);
						imageView.setImageBitmap(temp);
					}
				} else if (MessageService.mPortraitCountMap.get(key) == storedmemberlist.length
						|| (MessageService.mPortraitCountMap.get(key) >= 3 && storedmemberlist.length >= 3)) {
					Bitmap temp = PanoDiskCache.getInstance().getBitmapFromDisk(
							key);
					if (temp == null) {
						imageView.setTag(key);
						getPortraitAndSaveSync(imageView, key, storedmemberlist,
								isIncludeSelf);
					} else {
						MessageService.mPortraitCountMap.put(key,
								storedmemberlist.length);
						imageView.setImageBitmap(temp);

					}
				} else {
					// A count mismatch, such as 2 before and 3 now, always rebuilds. Setting the
					// tag first lets the observer check that the result still belongs to this
					// view.
					imageView.setTag(key);
					getPortraitAndSaveSync(imageView, key, storedmemberlist,
							isIncludeSelf);
				}

			} else {
				// A null member list skips portrait building and just shows the round default
				// group avatar.
				imageView.setRect_adius(90);
				imageView.setImageResource(R.drawable.public_avatar_s_group);
			}
		}

	}

	/**
	 * Runs the contact request on a new thread. The drawing happens later in the observer, which
	 * matches the model's key against this view's tag.
	 */
	private void getPortraitAndSaveSync(final RoundImageView imageView,
			final String key, final String[] storedmemberlist,
			final boolean isIncludeSelf) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request list starts with the user's own uid. At most the first three member
				// entries are checked, and any entry containing the uid is skipped. Example: [own,
				// A, B, C] gives [own, A, B].
				ArrayList<String> tele = new ArrayList<String>();
				tele.add(ProfileDO.getInstance().getUid());
				for (int i = 0; i < storedmemberlist.length && i < 3; i++) {
					if (!storedmemberlist[i].contains(ProfileDO.getInstance()
							.getUid())) {
						tele.add(MsgUtil.formatPhoneNum(storedmemberlist[i]));
					}
				}

				ContactsUtil.getInstance(ConversationListActivity.this)
						.loadContactFromServerAndDraw(
								tele.toArray(new String[tele.size()]),
								imageView, key);
				// The count is recorded as soon as the request is sent, before the portrait
				// exists, so loadBitmap's cache checks treat this key as seen.
				MessageService.mPortraitCountMap.put(key,
						storedmemberlist.length);
			}
		}).start();
	}

	/**
	 * storedmemberlist must have at least one entry, since slot 0 is always written. Slot 0
	 * becomes the user's uid, and each later slot keeps the text before the first space.
	 */
	private Bitmap getGroupPortrait(String key, String[] storedmemberlist,
			boolean isIncludeSelf) {
		String[] tele = new String[storedmemberlist.length];
		tele[0] = ProfileDO.getInstance().getUid();
		for (int i = 1; i < tele.length; i++) {
			tele[i] = storedmemberlist[i].split(" ")[0];
		}
		ContactsUtil.getInstance(this).loadContactFromServer(tele);
		Bitmap groupPortrait = PortraitView.createGroupPortrait(
				storedmemberlist, this, isIncludeSelf);
		// Records the member count used, matching the bookkeeping in loadBitmap.
		MessageService.mPortraitCountMap.put(key, storedmemberlist.length);
		return groupPortrait;

	}

	/**
	 * One member gives that avatar, or a default image if it is null. Two members give a two-cell
	 * composite. An empty list returns null. Three or more give a four-cell layout.
	 */
	public Bitmap createGroupPortrait(ArrayList<ContactInfo> memberlist,
			boolean isMyPortrait) {
		Bitmap bitmap;
		if (memberlist.size() < 3) {
			switch (memberlist.size()) {
			case 1:
				ContactInfo cb = memberlist.get(0);
				if(cb != null){
					bitmap = cb.getAvatarBitmap(this);
				}else{
					bitmap	= BitmapFactory.decodeResource(getResources(),
							R.drawable.public_avatar_s);
				}
				break;
			case 2:
				// Null contacts are skipped, so a pair with one null produces a composite with a
				// single thumbnail.
				ArrayList<Bitmap> portraitList = new ArrayList<Bitmap>();
				List<BitmapUtil.MyBitmapEntity> mEntityList = BitmapUtil.getBitmapEntitys(2);
				for (ContactInfo conInfo : memberlist) {
					if(conInfo != null){
					Bitmap portrait = conInfo.getAvatarBitmap(this);
					portraitList.add(ThumbnailUtils
							.extractThumbnail(portrait, (int) mEntityList.get(0).width,
									(int) mEntityList.get(0).width));
					}
				}
				bitmap = BitmapUtil.getCombineBitmaps(mEntityList, portraitList);
				break;
			// Only an empty list reaches here, since sizes 1 and 2 have their own cases, and the
			// null result makes the caller show the default group image.
			default:
				bitmap = null;
				break;

			}

		} else {
			ArrayList<Bitmap> portraitList = new ArrayList<Bitmap>();
			List<BitmapUtil.MyBitmapEntity> mEntityList = BitmapUtil.getBitmapEntitys(4);
			// The user's own avatar goes first when asked for, falling back to a default image
			// when none is found.
			if (isMyPortrait) {
				Bitmap myportrait = ContactInfo.getAvatarBitmap(
						ProfileDO.getInstance().getAvatarUrl(),
						ProfileDO.getInstance().getName());
				if (myportrait == null) {
					myportrait = BitmapFactory.decodeResource(
							getResources(), R.drawable.public_avatar_s);
				}
				portraitList.add(ThumbnailUtils.extractThumbnail(myportrait,
						(int) mEntityList.get(0).width,
						(int) mEntityList.get(0).width));
			}

			for (ContactInfo conInfo : memberlist) {
				if (conInfo != null) {
					// Members whose account matches the user's own account are skipped. Additions
					// stop once the list holds three bitmaps, so with the user's portrait first at
					// most two members follow.
					if(!conInfo.imacct.equals(CommonUtil.formatPhoneNum(StringUtils
							.removeAppKey(ProfileDO.getInstance().getImacct())))){
					Bitmap portrait = conInfo.getAvatarBitmap(this);
					if (portraitList.size() < 3) {
						portraitList.add(ThumbnailUtils
								.extractThumbnail(portrait, (int) mEntityList
										.get(0).width,
										(int) mEntityList.get(0).width));
					}}
				}
			}
			bitmap = BitmapUtil.getCombineBitmaps(mEntityList, portraitList);
		}
		return bitmap;
	}

	/**
	 * Opens the screen for a tapped row, chosen by conversation type read from the ViewHolder tag.
	 * Tags that are not holders are ignored.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Object tag = view.getTag();
			if (tag != null && tag instanceof ConversationAdapter.ViewHolder) {
				ConversationAdapter.ViewHolder holder = (ConversationAdapter.ViewHolder) tag;

				// The mailbox row opens the mail screen without marking anything read.
				if(holder.conversation.getType() == 103){
					Intent intent = new Intent(
							ConversationListActivity.this,
							MailBaseGroup.class);
					startActivity(intent);
				}else{

				// Every other row is marked read before its screen opens.
				MessageService.getService().markConversationReaded(
						holder.conversation.getId());
				if (holder.conversation.getType() == 1) {
					SdkLogger.Log("ConversationListActivity enter group MessageActivity");
					// as the other screens that open a group chat do: its members for the chat's group call
					if (!MessageService.mMembersMap.containsKey(holder.conversation.getId())) {
						// Only runs when the members are not cached yet, so repeated taps do not
						// ask again.
						MessageService.getService().checkMembers(holder.conversation.getId());
					}
					MessageActivity.startFromConversationList(
							ConversationListActivity.this,
							holder.conversation, holder.tvName.getText()
									.toString());
				}
				else if (holder.conversation.getType() == 8) {					
					SdkLogger.Log("ConversationListActivity enter NotificationActivity");
					Intent intent = new Intent(ConversationListActivity.this,NotificationActivity.class);
					ConversationListActivity.this.startActivity(intent);					
				}
				else if(holder.conversation.getType() == 13
						||holder.conversation.getType() == 14
						||holder.conversation.getType() == 15){
					SdkLogger.Log("ConversationListActivity enter weekActivity");
					Intent intent = new Intent(ConversationListActivity.this,CmccWeeklyActivity.class);
					// Types 13, 14 and 15 open the same screen with a "type" extra of 1, 2 and 3.
					if(holder.conversation.getType() == 13){
						intent.putExtra("type", 1);
					}else if(holder.conversation.getType() == 14){
						intent.putExtra("type", 2);
					}
					else{
						intent.putExtra("type", 3);
					}
					ConversationListActivity.this.startActivity(intent);
				}else if (holder.conversation.getType() == 9) {
					SdkLogger.Log("ConversationListActivity enter groupteam MessageActivity");
					MessageActivity.startFromConversationList(
							ConversationListActivity.this,
							holder.conversation, getResources().getString(R.string.yiqisecretar));
				}
				else {
					SdkLogger.Log("ConversationListActivity enter normal MessageActivity");
					// This catch-all path is the only one that also passes the avatar URL saved in
					// bindView.
					MessageActivity.startFromConversationList(
							ConversationListActivity.this,
							holder.conversation, holder.tvName.getText()
									.toString(),holder.imgUrl);
				}
				 }

				// 清除消耗掉的/通知(结束后/回复)
				NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Runs for every row holder, the mailbox included, and cancels the notification
				// posted with id 103.
				mNM.cancel(103);
			}
		}
	};

	@Override
	public void onContactChanged() {
		// 通讯录发生变化时，会话列表的群组头像需要更新
		isContactChange = true;
		// The flag must be set before the query so that onQueryComplete clears group portrait
		// caches in the same pass.
		queryConversationList();
	}

	/**
	 * Unregisters the two receivers registered in onStart. Each onStart makes a new rename
	 * receiver, so the instance unregistered here is the current one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (login_stateBroadcastReceiver != null) {
			unregisterReceiver(login_stateBroadcastReceiver);
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mBubbleWindow != null && mBubbleWindow.isShowing()) {
			mBubbleWindow.dismiss();
		}
		mBubbleWindow = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBubbleWindow != null && mBubbleWindow.isShowing()) {
			mBubbleWindow.dismiss();
		}
		mBubbleWindow = null;
		// Set before the pending query is cancelled, so a result that was already on its way is
		// closed rather than bound.
		mDestroyed = true;
		if (mQueryHandler != null) {
			mQueryHandler.cancelOperation(TOKEN_QUERY_CONVERSATION_LIST);
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (mAdapter != null) {
			// Passing null lets the adapter close its current cursor.
			mAdapter.changeCursor(null);
		}
		// Removing the listener and observer stops contact callbacks and portrait results from
		// reaching this destroyed activity.
		RecipientCache.getInstance().removeContactChangeListener(this);
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_CONTACT_REQUEST, observer);
	}

	/**
	 * Handles group-rename broadcasts by storing the new name under the group id and asking the
	 * list to bind its rows again.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SdkLogger.Log("ConversationListActivity onReceive new subject broadcast");
			String subject = intent.getStringExtra("GroupName");
			String contributionid = intent.getStringExtra("contributionid");
			// A missing extra stores a null key or value, which HashMap accepts.
			mGroupMap.put(contributionid, subject);// 群虚拟id--群name
			mAdapter.notifyDataSetChanged();
		}
	}

}
