/*
 * Runs the chat screen for one conversation, or for a multi-recipient send that has no
 * conversation row, and keeps a page of its stored messages on screen. Static starters pack the
 * conversation id, address, title and contact extras into an Intent. onCreate reads them, builds
 * the input panels in initView and initConversationView, and initMessageList asks
 * MessageQueryHandler for the newest page. Query results come back on the main thread as token 100
 * (messages), 101 (conversation) and 102 (draft), and the message cursor goes to MessageAdapter,
 * which picks a row layout from content type and direction and wires each row's handlers. Sends,
 * resends, deletes and downloads go through MessageService and the content provider, whose change
 * notifications make the adapter call onContentChanged and reload the page, while request codes 99
 * to 109 bring the screens started here back to onActivityResult.
 */
package com.evrerel.chinamobile.message.ui;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.manager.XmppConnectionManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.view.XListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.XMPPConnection;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.graphics.Color;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.AbsListView;
import cmcc.ueprob.agent.UEProbAgent;
import com.evrerel.chinamobile.contact.activity.SelectContactCommonActivity;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.util.SdkLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import java.util.concurrent.ConcurrentHashMap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.ui.explorer.ExplorerActivity;
import com.evrerel.chinamobile.redpacket.activity.SendRedPacketActivity;
import com.evrerel.chinamobile.redpacket.data.NumData;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.redpacket.util.RedPacketParser;
import com.evrerel.chinamobile.redpacket.util.RedPacketTaskType;
import com.evrerel.chinamobile.redpacket.util.RedPacketUrlUtil;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.PermissionUtil;
import java.io.File;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.view.KeyEvent;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.discovery.interestsgroup.InterestsGroupDetailActivity;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.featherLetter.activity.FeatherLetterActivity;
import com.evrerel.chinamobile.message.entity.GroupBean;
import com.evrerel.chinamobile.message.task.GetMucNumTask;
import com.evrerel.chinamobile.util.StringUtils;
import org.json.JSONObject;
import android.widget.AdapterView;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.taskflow.CreateTaskActivity;
import android.os.Message;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.CursorAdapter;
import com.evrerel.chinamobile.featherLetter.activity.LetterDetailActivity;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.message.task.VoiceDownLoadAsyncTask;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.message.LinkMovementClickMethod;
import com.evrerel.chinamobile.message.MiguEmojiParser;
import com.evrerel.chinamobile.message.entity.MsgContactBean;
import com.evrerel.chinamobile.util.EmojiFilter;
import com.evrerel.chinamobile.util.Utility;
import pl.droidsonroids.gif.GifImageView;
import android.content.pm.ApplicationInfo;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import android.view.View.OnClickListener;
import com.evrerel.chinamobile.redpacket.activity.PacketDetailActivity;
import com.evrerel.chinamobile.redpacket.activity.RedPacketActivity;
import com.evrerel.chinamobile.redpacket.data.response.GrabResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestPostTask;
import com.evrerel.chinamobile.util.CommonUtil;
import android.content.AsyncQueryHandler;
import android.view.MotionEvent;
import com.evrerel.chinamobile.desktop.GuideActivity;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import java.util.Collections;

/**
 * Shows one conversation as a list of message rows, with a separate layout for each content type
 * and direction.
 *
 * 消息聊天框页面
 *
 * Chat screen for one conversation or recipient, paged through XListView.
 *
 * chatting message activity
 */
public class MessageActivity extends Activity implements XListView.IXListViewListener {

	private static final MyLogger logger = MyLogger.getLogger("MessageActivity");

	private Context mContext;
	/**
	 * Address of the other party, or the group id. It is set from the conversation in
	 * initConversationView, or fixed to "msggw1" for type 9, and onStart hands it to
	 * MessageService so the service knows which chat is open. Every send, resend and file call
	 * uses it as the target.
	 */
	private String mCurrentRecipient;
	/**
	 * Path of the camera output file, assigned inside getOutputMediaFile. onSaveInstanceState
	 * stores it so that a recreated activity can still find the picture, and request codes 102 and
	 * 104 read it back after the capture returns.
	 */
	private String mImagePath;
	
	/**
	 * Conversation row on screen. It stays null for a multi-recipient send, and also until token
	 * 101 fills it in after a conversation has been looked up for a recipient. Handlers such as
	 * the photo, file and voice senders read its type directly, so they rely on it being set.
	 */
	private Conversation mConversation;
	private MessageQueryHandler mQueryHandler;
	private PackageManager pManager;
	private XListView mListView;
	/**
	 * Id taken from the Intent, or -1 when none was given. MyBroadcastReceiver compares incoming
	 * group events with this value rather than with mConversation, so it keeps the id the screen
	 * was opened with.
	 */
	private int conversationId;
	private TextView mTitleView;
	// 消息发出后刷新列表
	private boolean isMessageSend;
    /**
     * Timestamps whose rows show a date header. getShowTimeList fills it after each page load, and
     * setDateElement looks each row's time up in it.
     */
    private ArrayList<Long> array_showtime = new ArrayList<Long>();

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mSendDiyExpressionReceiver;
	/**
	 * True for a group that MsgUtil reports as an interest group. Such groups get no letter or
	 * red-packet buttons, and the group-detail handler sends them to showContactsDetail instead.
	 */
	private boolean isInterest = false;

	/**
	 * Message total read from the _total_count column of the conversation row. queryMessageList
	 * loads from startIndex up to this count.
	 */
	private int totleCount;
	private String mCurrentName = null;
	private String mCurrentImg = null;
	/**
	 * Offset, in _id order, of the oldest loaded message. It starts numberSize below the total,
	 * and onRefresh lowers it by numberSize on each pull until it reaches 0.
	 */
	private int startIndex;
    private int numberSize = 20; // 一次最多加载20条消息

	/**
	 * Base title text. updateTitleView appends the connection state to it, so set the new text
	 * here and then call updateTitleView, rather than writing to mTitleView directly.
	 */
	public String title = "";
    private HashMap<String,String> remindHash = new HashMap<String, String>();

	/**
	 * 会话详情界面：Activity启动入口
	 * @param context
	 * @param address:电话
	 * @param name:昵称
	 * @param messageForward:会话内容转发信息
	 * @param isReplyRcs:是否是转发
	 * @param profileImg:头像
	 */
	public static void startFromContact1V1(Context context, String address, String name, String messageForward, boolean isReplyRcs,String profileImg) {
		// Addresses containing "msggw1" open the type 9 conversation through showTeamGroup instead
		// of a one-to-one chat.
		if (address.contains("msggw1")) {
			// 校讯通群聊
			showTeamGroup(context, address, name, false);
		} else {
			// Looks up or creates the type 0 conversation. A negative id means it could not be
			// made, and only a toast is shown.
			int id = MsgUtil.getConversationId(0, address, 0, name, profileImg);
			if (id < 0) {
				Toast.makeText(context, "建立会话失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, MessageActivity.class);
				intent.putExtra("conversation", id);
				intent.putExtra("contact_address", address);
				intent.putExtra("title", name);
				intent.putExtra("forward_message", messageForward);
				intent.putExtra("reply_rcs", isReplyRcs);
				intent.putExtra("contact_name",name);
				intent.putExtra("contact_img",profileImg);
				// With CLEAR_TOP, if this activity is already in the task, the screens above it
				// are finished and the chat comes to the front with the new extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				context.startActivity(intent);
			}

		}

	}

	/**
	 * 会话详情界面：Activity启动入口
	 * @param context
	 * @param address:电话
	 * @param name:昵称
	 * @param appkey
	 * @param profileImg:头像
	 */
	public static void startFromContact1V1(Context context, String address, String name, String profileImg,String appkey) {
		if (address.contains("msggw1")) {
			// 校讯通群聊
			showTeamGroup(context, address, name, false);
		} else {
			int id = MsgUtil.getConversationId(0, address, 0, name, profileImg);
			// The recipient's appkey is stored before the id is checked. initConversationView
			// later reads it to decide whether the letter and red-packet buttons appear.
			MsgUtil.updateRecipientInfoAppkey(address, appkey);
			if (id < 0) {
				Toast.makeText(context, "建立会话失败", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context, MessageActivity.class);
				intent.putExtra("conversation", id);
				intent.putExtra("contact_address", address);
				intent.putExtra("title", name);
				intent.putExtra("reply_rcs", false);
				intent.putExtra("contact_name",name);
				intent.putExtra("contact_img",profileImg);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				context.startActivity(intent);
			}

		}

	}

	/**
	 * 会话详情界面：Activity显示入口
	 */
	public static void startFromContactGroupIm(Context context, Conversation conversation, String messageForward, String title, boolean isReplyRcs) {
		// Group entry. No contact address is passed, so mCurrentRecipient comes from the
		// conversation's recipient in initConversationView.
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("conversation", conversation.getId());
		intent.putExtra("forward_message", messageForward);
		intent.putExtra("reply_rcs", isReplyRcs);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}


	public static void startFromContactMultiMsg(Context context, String[] numbers, String title, String messageForward) {
		// No conversation id is passed, so onCreate gets -1 and keeps mConversation null. The
		// "type" extra stops the text watcher from switching the send button back to voice.
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("contact_addresses", numbers);
		intent.putExtra("title", title);
		intent.putExtra("type", "multi_msg");
		intent.putExtra("forward_message", messageForward);
		context.startActivity(intent);
	}


	/**
	 * Only outputFileUri is read back in onCreate. The conversation itself is reloaded there from
	 * the Intent id.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("outputFileUri", mImagePath);
		outState.putSerializable("currentConversation", mConversation);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored camera path lets request 102 find the picture taken before the activity was
		// recreated.
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("outputFileUri");
		}
		setContentView(R.layout.activity_message);

		mContext = this;
		

		// initView must run before anything touches mListView, mEditText or voiceRecorder, because
		// it looks these up or creates them.
		initView();
		registerDiyExpressionBroadcast();
		pManager = getPackageManager();
		// The query handler is built on the main thread, so its results are delivered there.
		// initMessageList posts to it further down.
		mQueryHandler = new MessageQueryHandler(getContentResolver());
		// Always-scroll mode makes the list jump to the newest row whenever data changes. onPause
		// puts it back to normal.
		this.mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		Intent intent = getIntent();
		// Without extras there is no conversation or address to show, so the screen closes at
		// once.
		if (intent == null || intent.getExtras() == null) {
			logger.e("Invalid request Intent to MessageActivity, Intent is null");
			finish();
			return;
		}

		title = intent.getStringExtra("title");

		mCurrentName = intent.getStringExtra("contact_name");
		mCurrentImg = intent.getStringExtra("contact_img");
		
		// Query conversation
		conversationId = intent.getIntExtra("conversation", -1);
		mAddresses = intent.getStringArrayExtra("contact_addresses");
		
		mConversation = MsgUtil.getConversationById(conversationId);
		if(conversationId != -1){
			// Opening the chat clears its unread count. onDestroy does this again for messages
			// that arrived in the meantime.
			MessageService.getService().markConversationReaded(conversationId);
		}
		
		// A multi-recipient send has no conversation row: it stays open for its addresses, with the
		// send button shown and no voice or call.
		if (mConversation == null && mAddresses == null) {
			finish();
		} else if (mConversation == null) {
			findViewById(R.id.message_call).setVisibility(View.GONE);
			findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
			findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
		} else {
			// Init parameters
			initConversationView();
			// The list query is posted rather than run here, so it starts after onCreate returns
			// and the views are in place.
			initMessageList();
		}
	}

	/**
	 * Expects a non-empty list sorted in ascending order. The first time always gets a header.
	 * After that, a time gets one only when it is more than five minutes after the last header
	 * time. For example, 0, 2, 6, 7 and 12 minutes give headers at 0, 6 and 12. The method appends
	 * to array_showtime, so callers clear it first, as token 100 does through clearImgList.
	 */
	private void getShowTimeList(ArrayList<Long> array_time) {
		long mCurrentShow = array_time.get(0);
		array_showtime.add(mCurrentShow);
		for (long time : array_time) {
			if ((time - mCurrentShow) > 5 * 60 * 1000) {
				mCurrentShow = time;
				array_showtime.add(mCurrentShow);
			}
		}
	}

	/**
	 * Init message rcs content view by conversation type
	 */
	private void initConversationView() {
		
		// Type 0 is a one-to-one chat, 1 a group and 9 the "msggw1" conversation. Each type
		// inflates a different set of stubs in the more panel. ViewStub.inflate works only once
		// per stub, so this method must run only once.
		final int convType = mConversation.getType();

		ImageView profile_1v1View = (ImageView) findViewById(R.id.message_profile_1v1);
		ImageView profile_groupView = (ImageView) findViewById(R.id.message_profile_group);

		ViewStub stubCamera = (ViewStub) findViewById(R.id.viewstub_take_picture);//拍照
		ViewStub stubPicture = (ViewStub) findViewById(R.id.viewstub_send_photo);//发照片
		ViewStub stubVideo = (ViewStub) findViewById(R.id.viewstub_little_video);//短视频
		ViewStub stubFile = (ViewStub) findViewById(R.id.viewstub_send_file);//文件
		ViewStub stubGroupCall = (ViewStub) findViewById(R.id.viewstub_group_call);//免费电话会议
		ViewStub stubLetter = (ViewStub) findViewById(R.id.viewstub_send_letter);//发送信函
		ViewStub stubRedPacket = (ViewStub) findViewById(R.id.viewstub_red_packet);//发送红包


		switch (convType) {
			case 0:

				// For a one-to-one chat, the recipient is the contact address, and its appkey
				// decides whether the letter and red-packet options appear.
				mCurrentRecipient = mConversation.getmRecipientInfo().getAddress();

				String mCurrentAppKey = mConversation.getmRecipientInfo().getAppKeys();

				profile_groupView.setVisibility(View.GONE);

				stubCamera.inflate();//拍照
				stubPicture.inflate();//发照片
				stubVideo.inflate();//短视频
				stubFile.inflate();//文件


				// Letter and red packet appear only when the appkey is empty or contains
				// "993300va", and never in a chat with the user's own account.
				if ((TextUtils.isEmpty(mCurrentAppKey) || mCurrentAppKey.contains("993300va")) &&
						!mCurrentRecipient.equals(ProfileDO.getInstance().getImacct())){
					stubLetter.inflate();//发送信函
					stubRedPacket.inflate();//发送红包
				}



				break;
			case 1:


				mCurrentRecipient = mConversation.getmRecipientInfo().getAddress();

				profile_1v1View.setVisibility(View.GONE);

				// Interest membership and group exit are both looked up by group address. A group
				// the user has left loses its group-detail icon.
				isInterest = MsgUtil.isGroupInterest(mCurrentRecipient);

				if (MsgUtil.isGroupQuit(mCurrentRecipient)) {
					profile_groupView.setVisibility(View.GONE);
				}

				stubCamera.inflate();//拍照
				stubPicture.inflate();//发照片
				stubVideo.inflate();//短视频
				stubFile.inflate();//文件
				stubGroupCall.inflate();//免费电话会议

				// Interest groups get no letter or red-packet entries.
				if (!isInterest){
					stubLetter.inflate();//发送信函
					stubRedPacket.inflate();//发送红包
				}

				break;

			case 9:
				// This conversation has no recipient row, so its address is fixed. Calls, avatars,
				// emoticons and voice are hidden, and only camera and photo are offered.
				mCurrentRecipient = "msggw1";
				findViewById(R.id.message_call).setVisibility(View.GONE);//免费电话
				findViewById(R.id.message_profile_1v1).setVisibility(View.GONE);//头像逻辑
				findViewById(R.id.message_profile_group).setVisibility(View.GONE);//头像逻辑
				findViewById(R.id.message_profile_group).setVisibility(View.GONE);//头像逻辑
				findViewById(R.id.iv_emoticons_normal).setVisibility(View.GONE);//表情
				findViewById(R.id.iv_emoticons_checked).setVisibility(View.GONE);//表情
				findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);//语音
				stubCamera.inflate();//拍照
				stubPicture.inflate();//发照片
				break;

			default:
				break;
		}
	}

	/**
	 * Loads the newest numberSize messages. For example, 57 messages give startIndex 37 and a
	 * query for rows 37 to 56, while 12 messages give startIndex 0 and all 12 rows.
	 */
	private void initMessageList() {

		totleCount = getNewCount();
		startIndex = totleCount;
		if (startIndex > numberSize) {
			startIndex = startIndex - numberSize;
		} else {
			startIndex = 0;
		}
		mQueryHandler.post(new Runnable() {
			@Override
			public void run() {
				queryMessageList(mConversation.getId(), startIndex);
			}
		});
	}



	/**
	 * Listens on the local broadcast bus for "send_diy_expression" and sends the code it carries
	 * as an expression message. onDestroy unregisters it, so the receiver lives as long as the
	 * activity.
	 */
	private void registerDiyExpressionBroadcast() {
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
		this.mSendDiyExpressionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String code = intent.getStringExtra("diy_expression_code");
				sendExpressionMsg(code);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("send_diy_expression");
		this.broadcastManager.registerReceiver(mSendDiyExpressionReceiver, intentFilter);
	}

	/**
	 * Sends an expression code as content type 14. One-to-one and type 9 go straight to
	 * sendTextChatMessage. For groups, it first collects the accounts of every mention key found
	 * in the text, then swaps each \f for a space.
	 */
	private void sendExpressionMsg(String replace) {

		// Always-scroll brings the newly inserted row into view once the provider reports it.
		if (mListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		String msg = replace;
		
		if (TextUtils.isEmpty(msg) || mConversation == null) {
			return;
		}

		
		// Tells the next token 100 result that the change came from a send, so that result leaves
		// scrolling to the transcript mode.
		isMessageSend = true;
		
		switch (mConversation.getType()) {
			case 0:
			case 9:
				MessageService.getService().sendTextChatMessage(mCurrentRecipient, msg, 14, mConversation.getType(), null, true);
				break;
			case 1:
				MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
				qInfo.mContributionId = mCurrentRecipient;
				//判断是否有群消息提醒对象
				if (remindHash != null && remindHash.size() > 0) {
					// Example: remindHash {"@A\f" → "x;y"} and the text "@A\fhi" give the reminds
					// [x, y] and the sent text "@A hi". Keys not found in the text add nothing.
					List<String> list = new ArrayList<String>();
					Iterator<Map.Entry<String, String>> iter = remindHash.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						// 表情的对应提醒号码
						if (msg.contains(key)) {
							String value = entry.getValue();
							if (value.contains(";")) {
								String[] values = value.split(";");
								for (String s : values) {
									list.add(s);
								}
							} else {
								list.add(value);
							}
						}
					}
					if (list != null && list.size() > 0) {
						qInfo.setmReminds(list);
					}
					// The \f markers only delimit mentions inside the input box. The sent text
					// carries plain spaces instead.
					msg = msg.replace("\f"," ");
				}
				MessageService.getService().sendTextMultlUserChatMessage(qInfo, msg,
						14, null, true);
				break;
			default:
				break;
		}
		
	}





	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Reads _total_count from this conversation's row. It returns 0 when the row is missing or the
	 * query throws, and it closes the cursor in every case.
	 */
	private int getNewCount() {
		Cursor conCursor = null;
		int newTotalMessageCount = 0;
		try {
			conCursor = this.getContentResolver().query(
					ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI,
							mConversation.getId()),
					new String[] { "_total_count" },
					null, null, null);

			if (conCursor != null) {
				if (conCursor.moveToNext()) {
					newTotalMessageCount = conCursor.getInt(conCursor
							.getColumnIndexOrThrow("_total_count"));
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger(getClass().getName()).i(
					"conCursor = " + (conCursor != null) + " id = "
							+ mConversation.getId() + " error:" + e.toString());
		} finally {
			if (null != conCursor) {
				conCursor.close();
			}
		}
		return newTotalMessageCount;
	}

	/**
	 * Runs on the main thread through fileHandler when a transfer finishes. Type 2 (voice) swaps
	 * the spinner for the duration label, for example 12 shown as 12". Type 1 (image) hides the
	 * percent and the spinner. Type 6 (file) hides the bar.
	 */
	private void onSendFileSuccess(MessageAdapter.ViewHolder holder, int duration, int fileType) {
		switch (fileType) {
			case 2:
				holder.pbOutgoing.setVisibility(View.GONE);
				holder.tvVoiceTime.setVisibility(View.VISIBLE);
				holder.tvVoiceTime.setText(duration + "\"");
				break;
			case 1:
				holder.tvOutgoing.setVisibility(View.GONE);
				holder.pbOutgoing.setVisibility(View.GONE);
				break;
			case 6:
				holder.pbOutgoing.setVisibility(View.GONE);
				break;
			default:break;
		}
	}

	/**
	 * Main-thread progress update from fileHandler. Images show the percent as text, files move
	 * the progress bar, and other types ignore progress.
	 */
	private void onSendFileInProgress(MessageAdapter.ViewHolder holder, int percent, int fileType) {
		switch (fileType) {
			case 1:
				holder.tvOutgoing.setText(percent + "%");
				break;
			case 6:
				holder.pbOutgoing.setProgress(percent);
				break;
			default:break;
		}
	}

	/**
	 * Chooses the title suffix. No network gives "[未连接]". A connection that is both connected and
	 * authenticated gives the plain title. Anything else, including a null connection, gives
	 * "[正在连接…]". The network is checked first, so even an authenticated connection shows the
	 * unconnected suffix when the device reports no network.
	 */
	private void updateTitleView() {
		MyLogger.getLogger().e("MessageActivity updateTitleView");
		boolean loginState = false;
		XMPPConnection xmppCon = XmppConnectionManager.getInstance().getConnection();
		if (xmppCon != null) {
			if (xmppCon.isConnected() && xmppCon.isAuthenticated()) {
				loginState = true;
			} else {
				loginState = false;
			}
		}
		boolean isNetAvailable = NetworkUtil.isNetworkAvailable(this);
		if (!isNetAvailable) {
			mTitleView.setText(title + "[未连接]");
		} else if (loginState) {
			mTitleView.setText(title);
		} else {
			mTitleView.setText(title + "[正在连接…]");
		}
	}

    /**
     * Created once in initView with no cursor. Token 100 hands it each loaded page through
     * changeCursor.
     */
    private MessageAdapter mAdapter;
    private MyEditText mEditText;
    private VoiceRecorder voiceRecorder;
    /**
     * Set on the first focus of the input box. Later focus changes no longer open the keyboard or
     * restyle the box.
     */
    private boolean isFirst; // 输入框是否已获取过焦点

	// 列表是否在最底部
	private boolean isBottom = true;
    /**
     * True until the first token 100 result. That result must not be treated as a page load or
     * retried when empty.
     */
    private boolean isFirstLoad; // 判断聊天界面进出后 是否是第一次加载
    /**
     * Set by clicks that scroll the list, so that the next scroll-state change skips hiding the
     * keyboard. That change then clears it.
     */
    private boolean isScoll = false; // 判断是否是滑动ListView触发的点击

    /**
     * Screen-dim lock held while the talk button is pressed. It is released on release, cancel,
     * pause or a setup error.
     */
    private PowerManager.WakeLock wakeLock;

    private View recordingContainer;

    /**
     * Selected messages, keyed by message id. The map is static, so every instance shares it and
     * it outlives the activity. doBack, the back key and the delete handler clear it, and a single
     * forward replaces its contents with one message.
     */
    private static ConcurrentHashMap<Integer,RcsMessage> mRcsMap = new ConcurrentHashMap<Integer,RcsMessage>();

    private View rl_bottom, rl_more_bottom;
    private TextView recordingHint;
    private ImageView ivDelete;
    private ImageView ivReply;

    /**
     * Thumbnail widths, a quarter and a third of the screen width, set in initView and used by
     * loadBitmap.
     */
    private int small_img_width_3, small_img_width_4;
    private DisplayMetrics mDisplayMetrics;

    private MyBroadcastReceiver mBroadcastReceiver;
    /**
     * Pending batch deletes. deleteOptAnalyse appends to it, and executeDeleteOpertions applies it
     * and empties it.
     */
    private ArrayList<ContentProviderOperation> deleteMessageOpts = new ArrayList<ContentProviderOperation>();// 批量删除操作列表

    private Dialog mLoadingDialog;

    // 输入"@"时是否打开群成员提醒选择界面
    private boolean isDraftRemind = true;

    /**
     * Multi-select mode. While it is true, rows show checkboxes, taps toggle selection, long
     * presses open no menu, and onResume sets the title to "取消".
     */
    private boolean showSelectCheck = false;

    /**
     * Looks up the fixed views, creates the recorder and wake lock, wires the emoji tabs, batch
     * buttons and scroll, focus, text and touch listeners, and attaches an empty adapter. It runs
     * before the conversation is known, so the listeners read mConversation when they fire, not
     * when they are set up.
     */
    private void initView() {
        mTitleView = ((TextView) findViewById(R.id.message_img_back));
        rl_bottom = findViewById(R.id.rl_bottom);
        rl_more_bottom = findViewById(R.id.rl_more_bottom);
        mListView = (XListView) findViewById(R.id.list_message);
        mEditText = (MyEditText) findViewById(R.id.et_sendmessage);
        ivDelete = (ImageView) findViewById(R.id.msg_detail_delete);// 批量删除
        ivReply = (ImageView) findViewById(R.id.msg_detail_reply);// 批量转发
        // The recorder reports recording progress and the length limit through micImageHandler.
        voiceRecorder = new VoiceRecorder(this, micImageHandler);
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

        recordingContainer = findViewById(R.id.im_talk_voice_layout);
        recordingHint = (TextView) findViewById(R.id.im_send_cancel_text);

        mListView.setXListViewListener(this);
        // Transcript mode 0 is disabled. onCreate switches it to always-scroll right after
        // initView returns.
        mListView.setTranscriptMode(0);

        /* 初始化表情Grid */
        findViewById(R.id.message_emoji).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each emoji tab marks itself with the grey #f2f2f2 background, resets the other
                // two to white, and rebuilds the grid with its own index: 0 here, 1 for the new
                // tab and 2 for the third.
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));

                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(),
                        findViewById(R.id.ll_face_container), mEditText, 0);
            }
        });

        findViewById(R.id.message_emoji_new).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#f2f2f2"));

                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#ffffff"));
                EmojiManager.initEmojiGrid(getApplicationContext(),
                        findViewById(R.id.ll_face_container), mEditText, 1);
            }
        });
        findViewById(R.id.message_emoji_migu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#f2f2f2"));

                EmojiManager.initEmojiGrid(getApplicationContext(),
                        findViewById(R.id.ll_face_container), mEditText, 2);
            }
        });

        // Batch delete. After confirmation, the selected messages are deleted on a worker thread
        // while a loading dialog is shown. An empty selection only shows a toast.
        ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRcsMap.isEmpty()) {
                    Toast.makeText(MessageActivity.this, R.string.msg_msg_no_select, Toast.LENGTH_SHORT).show();
                } else {
                    View.OnClickListener okEvent = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loading dialog is shown on the main thread first; deletion then
                            // runs off the main thread and signals completion by sending what 1 to
                            // myDeleteHandler.
                            mLoadingDialog = DialogFactory.getLoadingDialog(MessageActivity.this, "正在删除消息…",
                                    false, null);
                            mLoadingDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    onDeleteMultiMessage();
                                    myDeleteHandler.sendEmptyMessage(1);
                                }
                            }).start();
                        }
                    };
                    Dialog ab = DialogFactory.getConfirmDialog(MessageActivity.this, R.string.dialog_title_default,
                            R.string.dialog_delete_multi_message_prompt_content, R.string.btn_subject_cancel,
                            R.string.chatting_delete, null, okEvent);
                    ab.show();
                }

            }
        });

        // Batch forward passes -1 as the id, and the selection travels in the static mRcsMap. The
        // single-message forward path also fills that map, with its one message.
        ivReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRcsMap.isEmpty()) {
                    Toast.makeText(MessageActivity.this, R.string.msg_msg_no_select, Toast.LENGTH_SHORT).show();
                } else {
                    onForwardMessage(-1);
                }
            }
        });

        // 监听消息list滑动事件状态
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true) {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll-state change recomputes isBottom. The keyboard is then hidden
                // unless the scroll came from a click that set isScoll.
                isScrollCompleted();
                // 由点击触发的滑动不做键盘隐藏
                if (isScoll) {
                    isScoll = false;
                } else {
                    hideSoftInput();
                }

            }
        });

        // 监听EditText焦点
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on the first focus. It opens the keyboard and closes the emoji and
                // more panels, so only one input area is open at a time.
                if (hasFocus && !isFirst) {
                    isFirst = true;

                    showSoftInput();
                    if (findViewById(R.id.ll_face_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                        findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);// 隐藏表情框
                        findViewById(R.id.ll_face_container).setVisibility(View.GONE);
                    }
                    if (findViewById(R.id.ll_btn_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                    }

                    // 修改input框的背景后内边距会丢失，所以需要重新设置一下
                    int pb = findViewById(R.id.edittext_layout).getPaddingBottom();
                    int pt = findViewById(R.id.edittext_layout).getPaddingTop();
                    int pr = findViewById(R.id.edittext_layout).getPaddingRight();
                    int pl = findViewById(R.id.edittext_layout).getPaddingLeft();
                    findViewById(R.id.edittext_layout).setBackgroundResource(R.drawable.public_input_pre);
                    findViewById(R.id.edittext_layout).setPadding(pl, pt, pr, pb);

                }

            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty or whitespace-only text shows the voice button instead of send. Type 9 has
                // no voice button, so it only hides send. A screen with no conversation and no
                // "type" extra toggles the same way, while the multi-recipient screen leaves send
                // visible.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    if (mConversation != null && mConversation.getType() != 9) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_send).setVisibility(View.GONE);
                    } else if (mConversation != null) {
                        findViewById(R.id.btn_send).setVisibility(View.GONE);
                    }

                    if (mConversation == null && getIntent().getStringExtra("type") == null) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_send).setVisibility(View.GONE);
                    }

                } else {
                    if (mConversation != null && mConversation.getType() != 9) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
                        findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
                    } else if (mConversation != null) {
                        findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
                    }

                    if (mConversation == null && getIntent().getStringExtra("type") == null) {
                        findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
                        findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
                    }
                }
                // 最多输入3000个字符
                final CharSequence ss = s;
                Editable editable = mEditText.getText();
                // Caps the input at 3000 characters. setText re-enters this watcher, but by then
                // the text is within the cap. For example, pasting up to 3010 characters with the
                // cursor at the end cuts the text to 3000 and places the cursor at 3000.
                if (editable.length() > 3000) {
                    Toast.makeText(MessageActivity.this, "消息最多输入3000字！", Toast.LENGTH_SHORT).show();
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String newStr = editable.toString().substring(0, 3000);

                    mEditText.setText(EmojiManager.addSmileySpans(newStr));
                    editable = mEditText.getText();

                    int newLen = editable.length();
                    // Clamps the saved cursor position so setSelection never goes past the
                    // shortened text.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }

                // In a group, typing "@" as the last character opens the member picker (request
                // 107), unless the character before it is a letter or digit, as in "a@".
                // isDraftRemind is false while a restored draft is being set, so a restored "@"
                // opens nothing.
                if (isDraftRemind && mConversation != null && mConversation.getType() == 1) {
                    if (ss.toString().substring(start).equals("@")) {
                        if (start == 0
                                || !ss.toString().substring(start - 1, start).matches("^[a-zA-Z0-9]")) {
                            Intent intent = new Intent(MessageActivity.this, GroupRemindContactListActivity.class);
                            intent.putExtra("GroupId", mCurrentRecipient);
                            startActivityForResult(intent, 107);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Deleting the single \f that closes a mention removes the whole mention. The text
                // from the nearest "@" before it through the \f is cut, and its remindHash entry
                // goes too. For example, deleting the \f in "hi @A\f" leaves "hi ".
                if (mConversation != null && mConversation.getType() == 1 && count == 1
                        && count > after) {
                    String s1 = s.toString();
                    if (s1.substring(start, start + 1).equals("\f") && count == 1) {
                        int i = s1.lastIndexOf("@", start);

                        if (i > -1) {
                            String key = s1.substring(i, start + 1);
                            // String.replace removes every copy of that mention text, not only the
                            // one being deleted. The cursor then moves to the end of the text.
                            s1 = s1.replace(key, "");
                            mEditText.setText(s1);
                            mEditText.setSelection(s1.length());

                            remindHash.remove(key);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Turns mention detection back on after any change, including the draft restore
                // that switched it off.
                isDraftRemind = true;
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() { // 单击文本编辑框 隐藏表情框和更多按钮区域

            @Override
            public void onClick(View v) {
                // Clicking the box scrolls the list, so the keyboard-hiding scroll listener is
                // told to skip once.
                isScoll = true;
                if (findViewById(R.id.ll_face_container).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);// 隐藏表情框
                    findViewById(R.id.ll_face_container).setVisibility(View.GONE);
                }
                if (findViewById(R.id.ll_btn_container).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                }
            }
        });

        isFirstLoad = true;

        // 语音按钮事件
        findViewById(R.id.btn_press_to_speak).setOnTouchListener(new PressToSpeakListen());

        // Starts with no cursor. Token 100 later swaps one in with changeCursor.
        mAdapter = new MessageAdapter(this, null, false);
        mListView.setAdapter(mAdapter);

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Example: a 1080 px wide screen gives 270 px and 360 px thumbnail widths.
        small_img_width_4 = mDisplayMetrics.widthPixels / 4;
        small_img_width_3 = mDisplayMetrics.widthPixels / 3;

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets isBottom when the last adapter item is visible and its bottom edge lies inside the
     * list's height. After a content change, token 100 keeps auto-scrolling only while this flag
     * is true.
     */
    private void isScrollCompleted() { // 是否滑动到ListView底部
        if (mListView.getLastVisiblePosition() == (mListView.getAdapter().getCount() - 1)
                && mListView.getChildAt(mListView.getChildCount() - 1).getBottom() <= mListView.getHeight()) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    /**
     * 发起群组电话会议
     * 
     * @param view
     */
    public void onGroupCall(View view) {
        // Starts a group call by opening the contact picker with every member number of this
        // conversation, formatted by MsgUtil, under request type 100. Nothing opens while a
        // conference is active, or when the member map has no entry for this conversation.
        if (TeleConferenceManager.getInstance().isInConference()) {
            Toast.makeText(this, R.string.already_in_conference, Toast.LENGTH_SHORT).show();
            return;
        } else {
            UEProbAgent.onEvent(this, "CreateConference");

            String[] phoneNums = MessageService.mMembersMap.get(mConversation.getId());
            if (phoneNums != null && phoneNums.length > 0) {
                Bundle b = new Bundle();
                ArrayList<String> list = new ArrayList<String>();
                for (String phone : phoneNums) {
                    phone = MsgUtil.formatPhoneNum(phone);
                    list.add(phone);
                }
                b.putStringArrayList("key_contact_uid_list", list);
                b.putInt("request_type", 100);

                Intent intent = new Intent(this, SelectContactCommonActivity.class);
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    /**
     * 批量删除，更新信息
     */
    public void executeDeleteOpertions() {
        // Applies all queued deletes in one provider batch. A failed batch is only logged, and the
        // queue is emptied either way.
        ContentResolver resolver = getContentResolver();
        try {
            resolver.applyBatch("com.evrerel.chinamobile.provider", deleteMessageOpts);
        } catch (Exception e) {
            MyLogger.getLogger(getLocalClassName()).e("", e);
        }
        deleteMessageOpts.clear();
    }

    /**
     * Registers the connection and phone-state receiver and the group-event receiver. onStop
     * unregisters both, so the two registrations must stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SdkLogger.Log("MessageAcitvity onStart");
        IntentFilter filter = new IntentFilter();
        filter.addAction("Login_state_chinamobile");
        // Phone-state broadcasts let an incoming call stop playback and discard a recording in
        // progress.
        filter.addAction("android.intent.action.PHONE_STATE"); // 来电事件
        registerReceiver(login_stateBroadcastReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("rename_subject_chinamobile");
        filter2.addAction("kick_member_chinamobile");
        filter2.addAction("invite_member_chinamobile");
        filter2.addAction("show_guide_chinamobile");
        mBroadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(mBroadcastReceiver, filter2);
        // 设置当前会话的接收人
        MessageService.getService().setCurrentRecipient(mCurrentRecipient);
    }

    /**
     * Refreshes the connection suffix each time the screen comes back. In select mode, the title
     * is replaced by the cancel label.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateTitleView();

        if (showSelectCheck) {
            mTitleView.setText("取消");
        }
        UEProbAgent.onResume(this);
    }
    private String mPayId;

	// 是否存草稿信息
	private boolean mHasDraft = false;

    private Dialog mPhotoPermissionDialog;

    /**
     * Blocks a second member-count request while one is running. It is cleared when the request
     * finishes or fails.
     */
    private boolean isRefreshing = false;
    private RedPacketParser groupNumParser;
    /**
     * Counts retries after a 401 answer. At most two retries follow the first attempt.
     */
    private int groupNumTryTimes = 0;
    private Dialog mWaitingDialog;

    /**
     * Leaving the foreground stops what depends on it: auto-scroll, the keyboard, the wake lock,
     * playback and any unfinished recording, which is discarded rather than sent.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Normal mode stops the list from jumping to the end while the screen is away.
        mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_NORMAL);
        hideSoftInput();
        UEProbAgent.onPause(this);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (VoiceRecorder.isPlaying && (VoiceRecorder.currentPlayListener != null)) {
            VoiceRecorder.currentPlayListener.stopPlayVoice();
        }

        try {
            if (voiceRecorder.isRecording()) {
                voiceRecorder.discardRecording();
                recordingContainer.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Clearing the current recipient tells MessageService that no chat is on screen any more.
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
        MessageService.getService().setCurrentRecipient(null);
    }
    private void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * Each call builds a new dialog and replaces the field, so each show should be paired with one
     * hide.
     */
    private void showWaitingDialog() {
        mWaitingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.mail_list_refreshing), true,
                null);
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }
    
    /**
     * Unregisters the local receiver, marks the conversation read and clears its remind flag,
     * closes the adapter cursor, and saves or drops the draft. doBack and the back key also call
     * onMessageActivityFinish before finish, so on those paths the draft step runs twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("MessageActivity", "MessageActivity onDestroy()");
        if (mSendDiyExpressionReceiver != null) {
            broadcastManager.unregisterReceiver(mSendDiyExpressionReceiver);
            mSendDiyExpressionReceiver = null;
        }
        if (mConversation != null) {
            MessageService.getService().markConversationReaded(mConversation.getId());
            MsgUtil.setConversationRemind(mConversation.getId(), false);
        }
        hideWaitingDialog();
        clearImgList();

        // changeCursor(null) after closing releases the adapter's reference to the closed cursor.
        if (mAdapter != null) {
            if (mAdapter.getCursor() != null) {
                mAdapter.getCursor().close();
            }
            mAdapter.changeCursor(null);
        }

        mCurrentName = null;
        mCurrentImg = null;

        onMessageActivityFinish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("MessageActivity", "MessageActivity onRestoreInstanceState()");
    }

    /** 发送文本消息 */
    public void onSend(View v) {
        // Sends the text in the input box. The box is cleared first, which also fires the text
        // watcher and brings back the voice button. One-to-one and type 9 conversations send
        // content type 0 directly. Groups attach the mentions found in the text. A multi-recipient
        // screen sends a separate one-to-one message to each address.
        if (mListView.getTranscriptMode() != XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
            mListView.setTranscriptMode(XListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }

        String msg = mEditText.getText().toString();
        mEditText.setText("");
        if (!TextUtils.isEmpty(msg)) {
            MyLogger.getLogger().e("MessageActivity send message:" + msg);
            if (mConversation != null) {
                isMessageSend = true;
                switch (mConversation.getType()) {
                    case 0:
                    case 9:
                        MessageService.getService().sendTextChatMessage(mCurrentRecipient, msg, 0,
                                mConversation.getType(), null, true);
                        break;
                    case 1:
                        MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
                        qInfo.mContributionId = mCurrentRecipient;
                        if (remindHash != null && remindHash.size() > 0) {
                            List<String> list = new ArrayList<String>();
                            Iterator<Map.Entry<String, String>> iter = remindHash.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, String> entry = iter.next();
                                String key = entry.getKey();
                                if (msg.contains(key)) {
                                    String value = entry.getValue();
                                    if (value.contains(";")) {
                                        String[] values = value.split(";");
                                        for (String s : values) {
                                            list.add(s);
                                        }
                                    } else {
                                        list.add(value);
                                    }
                                }
                            }
                            if (list != null && list.size() > 0) {
                                qInfo.setmReminds(list);
                            }
                            msg = msg.replace("\f", " ");
                        }
                        MessageService.getService().sendTextMultlUserChatMessage(qInfo, msg, 0, null, true);
                        break;
                    default:
                        break;
                }
                // A sent message replaces the saved draft. The flag is cleared only when the
                // service reports that a row was deleted.
                if (mHasDraft) {
                    int deleted = MessageService.getService().deleteDraft(mConversation.getId());
                    if (deleted > 0) {
                        mHasDraft = false;
                    }
                }
            } else if (mAddresses != null) {
                // A multi-recipient send goes to each address as its own one-to-one message. Each
                // chat is made as startFromContact1V1 makes it, under the name that the title lists
                // in the same order ("A;B").
                String[] names = title.split(";", -1);
                // The title must hold at least as many ";"-separated names as there are addresses.
                // The -1 limit keeps empty names so that positions still line up; for example,
                // "A;;C" gives three names.
                for (int i = 0; i < mAddresses.length; i++) {
                    MsgUtil.getConversationId(0, mAddresses[i], 0, names[i], null);
                    MessageService.getService().sendTextChatMessage(mAddresses[i], msg, 0, 0, null, true);
                }
            }
        }
    }

    /** 拍摄照片 */
    public void onSendPicture(View view) {
        // Checks the camera, creates the target file (which also sets mImagePath), then starts the
        // capture for request 102. A null Uri means the storage folder could not be made.
        if (PermissionUtil.isCameraAvailable()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            final Uri fileUri = getOutputMediaFileUri(1); // create a file to save the image
            if (fileUri == null) {
                Toast.makeText(MessageActivity.this,
                        "照片保存出现错误，请重新拍摄！", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
            startActivityForResult(intent, 102);
        } else {
            showPermissionDialog(R.string.photo_permission_tip);
        }
    }

    /** 拍摄视频 */
    public void onSendVideo(View view) {
        // Records with TakeVideoActivity. The file path comes back in the "filename" extra under
        // request 109.
        if (PermissionUtil.isCameraAvailable()) {
            Intent intent = new Intent(MessageActivity.this, TakeVideoActivity.class);
            startActivityForResult(intent, 109);
        } else {
            showPermissionDialog(R.string.photo_permission_tip);
        }
    }

    /** 照片 */
    public void onSendPhoto(View view) {
        // Picks photos. The chosen paths come back as "path_list" under request 101.
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, MailAttachmentChoosePhotoActivity.class);
        intent.putExtra("from", 0);
        startActivityForResult(intent, 101);
    }

    /** 文件 */
    public void onSendFile(View view) {
        // Picks files. Their paths come back as "file_source" under request 105.
        Intent intent = new Intent();
        intent.setClass(MessageActivity.this, ExplorerActivity.class);
        startActivityForResult(intent, 105);
    }

    /**
     * Shows a notice dialog with the given text. A dialog that already exists and is hidden is
     * shown again as it was built. Otherwise a new, non-cancelable dialog is made.
     */
    private void showPermissionDialog(int res) {
        MyLogger.getLogger(getLocalClassName()).e("showPhotoPermissionDialog");
        if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog = DialogFactory.getNoticeDialog(this, res, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPhotoPermissionDialog.dismiss();
                }
            });
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        }
    }
    
    /**
     * Dispatches results by request code. Several branches read mConversation's type, so they
     * expect a conversation to exist by the time the result arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 96:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;

            case 99:// 转发短信
                if (resultCode == RESULT_OK) {
                    Toast.makeText(MessageActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                }

                break;
            // Sends each picked photo as its own content type 1 message. Files of 10485760 bytes
            // (10 MiB) or more, and missing files, are skipped with a toast.
            case 101:
                if (resultCode == MessageActivity.RESULT_OK && null != data) {
                    isMessageSend = true;
                    ArrayList<String> path_list = data.getExtras().getStringArrayList("path_list");

                    for (int i = 0; i < path_list.size(); i++) {
                        File file = new File(path_list.get(i));
                        // A missing file has length 0, so it passes the size test and is caught by
                        // the exists test that follows.
                        if (file.length() >= 10485760L) {
                            Toast.makeText(MessageActivity.this,
                                    R.string.file_too_large_please_send_other_file, Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        if (!file.exists()) {
                            Toast.makeText(MessageActivity.this, R.string.file_not_exist_please_send_other_file,
                                    Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        int type = mConversation.getType();
                        MessageService.getService().sendFileMessage(mCurrentRecipient, path_list.get(i),
                                1, type, null, true, null);
                    }
                    findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                }
                break;
            // The camera result is first shown in ImageBrowserActivity. Its confirmation comes
            // back as request 104, which sends mImagePath. A missing file means the capture did
            // not save.
            case 102:
                Log.i(this.getClass().getName(), "capture_iamge_activity_result mImagePtah = " + mImagePath);
                if (resultCode == MessageActivity.RESULT_OK) {
                    Intent intent = new Intent(MessageActivity.this, ImageBrowserActivity.class);
                    ArrayList<String> temList = new ArrayList<String>();
                    if (this.mImagePath != null && new File(this.mImagePath).exists()) {
                        temList.add(mImagePath);
                        intent.putExtra(ImageBrowserActivity._IMAGE_FROM_TYPE, ImageBrowserActivity._TYPE_FROM_CAMERA);
                        intent.putStringArrayListExtra("path_list", temList);
                        startActivityForResult(intent, 104);
                    } else {
                        Toast.makeText(MessageActivity.this,
                                "照片保存出现错误，请重新拍摄！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // In the shown code, 108 is requested only by sendPacket when mConversation is null,
            // so the conversation is queried again.
            case 108:
                queryConversation(mCurrentRecipient);
                break;
            // Sends the confirmed camera picture from the saved path as content type 1.
            case 104:
                if (resultCode == MessageActivity.RESULT_OK) {
                    int type = mConversation.getType();
                    MessageService.getService().sendFileMessage(mCurrentRecipient, this.mImagePath,
                            1, type, null, true, null);
                    findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                }
                break;
            // The group-detail screen may return a new name. The title is refreshed either way.
            case 103:
                if (null != data) {
                    this.title = data.getStringExtra("title");

                }
                this.updateTitleView();
                break;
            // Files go out as content type 6, one message per existing path.
            case 105:
                if (resultCode == MessageActivity.RESULT_OK) {
                    ArrayList<String> file_source = data.getExtras().getStringArrayList("file_source");
                    isMessageSend = true;
                    for (int i = 0; i < file_source.size(); i++) {
                        if (!new File(file_source.get(i)).exists()) {
                            Toast.makeText(MessageActivity.this, R.string.file_not_exist_please_send_other_file,
                                    Toast.LENGTH_SHORT).show();
                            continue;
                        }

                        int type = mConversation.getType();
                        MessageService.getService().sendFileMessage(mCurrentRecipient, file_source.get(i),
                                6, type, null, true, null);
                    }
                }
                findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
                break;
            // After the letter screen, a conversation that did not exist before may exist now, so
            // it is looked up again.
            case 106:
            	if(mConversation == null){
            		queryConversation(mCurrentRecipient);
            	}
            	break;
            // The picker's result completes the "@" the user typed: the name and \f are appended,
            // and the key "@name\f" maps to the chosen account. Choosing the same name for a
            // second account joins the two, so x then y gives "x;y". Choosing the same account
            // again keeps "x".
            case 107:
                if (resultCode == MessageActivity.RESULT_OK && null != data) {
                    String name = data.getExtras().getString("remindName");
                    String imacct = data.getExtras().getString("remindImacct");
                    String key = "@" + name + "\f";
                    Editable editable = mEditText.getEditableText();
                    String text = editable.append(name).append("\f").toString();
                    mEditText.setText(text);
                    mEditText.setSelection(text.length());
                    String oldImacct = remindHash.get(key);
                    if (TextUtils.isEmpty(oldImacct) || oldImacct.equals(imacct)) {
                        remindHash.put(key, imacct);
                    } else {
                        remindHash.put(key, oldImacct + ";" + imacct);
                    }
                }
                break;
            // A thumbnail is made from the video file before the video is sent as content type 15.
            case 109:
                if (resultCode == MessageActivity.RESULT_OK) {
                    if (data != null) {
                        String filePath = data.getStringExtra("filename");
                        BitmapUtil.getVideoThumbnail(filePath, 0, 0,
                                MediaStore.Video.Thumbnails.MINI_KIND);
                        MessageService.getService().sendFileMessage(mCurrentRecipient, filePath,
                                15, mConversation.getType(), null, true, null);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fetches the group member count that the red-packet screen needs, then opens
     * SendRedPacketActivity in group mode with it. Without a stored https token, the request goes
     * through RedPacketTask, which performs the OAuth token step. With a token, it is a direct
     * GET.
     */
    private void getBindInfo() {
        if (!isRefreshing) {
            isRefreshing = true;
            showWaitingDialog();
            groupNumParser = new RedPacketParser() {

                @Override
                public void onFinish(Object obj) {
                    groupNumTryTimes = 0;
                    isRefreshing = false;
                    hideWaitingDialog();
                    if (obj != null && obj instanceof NumData) {
                        NumData num = (NumData) obj;
                        Intent intent = new Intent(MessageActivity.this, SendRedPacketActivity.class);
                        intent.putExtra("receiver", mCurrentRecipient);
                        intent.putExtra("payid", mPayId);
                        intent.putExtra("num", num.getNum());
                        intent.putExtra("type", "group");
                        startActivity(intent);
                    } else {
                        Toast.makeText(MessageActivity.this, getString(R.string.mail_network_error_login),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(Object obj) {
                    if (obj != null) {
                        if (obj instanceof ErrorResult) {
                            // A 401 answer retries through the token path, at most twice. Three
                            // 401s in a row give two retries and then the error toast, because the
                            // counter has reached 2 by the third answer.
                            if (((ErrorResult) obj).getState_code() == 401 && groupNumTryTimes < 2) {
                                // retry while the waiting dialog stays shown
                                groupNumTryTimes++;
                                RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_group_num,
                                        MessageActivity.this, groupNumParser,
                                        RedPacketUrlUtil.getGroupNumUrl(mCurrentRecipient));
                                task.execute(UrlUtil.OAUTH_TOKEN);
                                return;
                            } else {
                                groupNumTryTimes = 0;
                                Toast.makeText(MessageActivity.this, ((ErrorResult) obj).getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    } else {
                        Toast.makeText(MessageActivity.this, getString(R.string.mail_network_error_login),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Every failure that is not retried reaches this point, so the dialog and the
                    // busy flag are reset here.
                    hideWaitingDialog();
                    isRefreshing = false;
                }
            };
            String token = RCSSharedPreferences.getString("https_token", "");
            if (TextUtils.isEmpty(token)) {
                RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_group_num, this, groupNumParser,
                        RedPacketUrlUtil.getGroupNumUrl(mCurrentRecipient));
                task.execute(UrlUtil.OAUTH_TOKEN);
            } else {
                RedPacketRequestGetTask getGroupTask = new RedPacketRequestGetTask(token,
                        RedPacketTaskType.get_group_num, this, groupNumParser);
                getGroupTask.execute(RedPacketUrlUtil.getGroupNumUrl(mCurrentRecipient));
            }
        }
    }

    /**
     * Group chats first fetch the member count, and one-to-one chats open the sender directly.
     * With no conversation yet, the sender is started for result 108, so that onActivityResult can
     * look the conversation up again.
     */
    public void sendPacket(View view) {
        if (mConversation != null) {
            int type = mConversation.getType();
            if (type == 1) {
                getBindInfo();
            } else if (type == 0) {
                Intent intent = new Intent(this, SendRedPacketActivity.class);
                intent.putExtra("name", mCurrentName);
                intent.putExtra("image", mCurrentImg);
                intent.putExtra("receiver", mCurrentRecipient);
                intent.putExtra("payid", mPayId);
                intent.putExtra("type", "single");
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, SendRedPacketActivity.class);
            intent.putExtra("receiver", mCurrentRecipient);
            intent.putExtra("payid", mPayId);
            intent.putExtra("name", mCurrentName);
            intent.putExtra("image", mCurrentImg);
            intent.putExtra("type", "single");
            startActivityForResult(intent, 108);
        }
        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
    }
	
	/**
	 * Static map from message id to the icon view whose animation shows playback. bindView moves
	 * an entry to the newly bound row, and the stop callback stops whichever view is mapped at
	 * that moment.
	 */
	private static HashMap<Integer, ImageView> playingMap = new HashMap<Integer, ImageView>();
    public boolean isPlaying;
    /**
     * Image messages of the loaded page, in query order. An image's index in this list is the
     * position handed to the big-picture viewer.
     */
    public ArrayList<RcsMessage> array_pic = new ArrayList<>();

    /**
     * Toggles the more panel. Opening it hides the keyboard and the emoji panel first, then shows
     * the panel 100 ms later. The delayed runnable runs directly and never reaches handler's
     * handleMessage.
     */
    public void onMoreElements(View v){
        hideSoftInput();
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        if(findViewById(R.id.ll_btn_container).getVisibility()==View.VISIBLE){
            findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
        }else {
            // conversation type 9 has no emoticon panel to close
            if(mConversation==null||mConversation.getType()!=9){
                if(findViewById(R.id.ll_face_container).getVisibility()==View.VISIBLE){
                    findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                    findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_face_container).setVisibility(View.GONE);
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ll_btn_container).setVisibility(View.VISIBLE);
                }
            },100);
        }
    }

    /**
     * 删除消息的单条操作
     */
    private void deleteOptAnalyse(RcsMessage msg){
        // Queues a delete for one message id and applies the queued list straight away. The list
        // keeps growing across calls and is emptied only in executeDeleteOpertions.
        deleteMessageOpts.add(ContentProviderOperation
                .newDelete(RcsContract.Message.CONTENT_URI)
                .withSelection("_id='" + msg.id + "'", null)
                .build());
        try {
            getContentResolver().applyBatch("com.evrerel.chinamobile.provider", deleteMessageOpts);
        } catch (RemoteException e) {
            MyLogger.getLogger(getLocalClassName()).e("",e);
        } catch (OperationApplicationException e) {
            MyLogger.getLogger(getLocalClassName()).e("",e);
        }
    }


    /**
     * Runs on a worker thread. It deletes every selected message, plus the local file for content
     * types 1 and 2, then rewrites the conversation summary. The count drops by the number
     * selected but never below 0 (30 minus 5 gives 25; 30 minus 40 gives 0), and the newest
     * remaining message becomes the preview. With nothing left, the summary is reset. Finally it
     * asks myDeleteHandler to leave select mode.
     */
    private void onDeleteMultiMessage() {
        int count = mRcsMap.size();
        for (Map.Entry<Integer, RcsMessage> ent : mRcsMap.entrySet()) {
            // A ConcurrentHashMap allows removal while it is being iterated. Only entries still
            // present when reached are deleted.
            if (mRcsMap.remove(ent.getValue().id) != null) {
                // image and audio messages keep their content in a local file
                if (ent.getValue().contentType == 2
                        || ent.getValue().contentType == 1) {
                    File file = new File(ent.getValue().content);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                deleteOptAnalyse(ent.getValue());
            }
        }
        executeDeleteOpertions();
        int oldTotalMessageCount = 0;
        Cursor conCursor = getContentResolver().query(
                ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, mConversation.getId()),
                new String[] {
                        "_total_count"
                }, null, null, null);
        if(conCursor != null) {
            if (conCursor.getCount() > 0) {
                conCursor.moveToNext();
                oldTotalMessageCount = conCursor.getInt(conCursor.getColumnIndexOrThrow("_total_count"));
            }
            conCursor.close();
        }

        int newCount = Math.max(oldTotalMessageCount - count, 0);
        String[] projection = new String[] { "_id",
                "_content", "_content_type",
                "_status", "_time",
                "_send_recv"};
        // A subquery picks the single newest message left in this conversation, by _time.
        String selection = "_id IN ( SELECT _id FROM message WHERE _conversation_id = ?  ORDER BY _time DESC  LIMIT 1 ) ";

        Cursor msgCuror = getContentResolver().query(RcsContract.Message.CONTENT_URI,
                projection, selection, new String[] { String.valueOf(mConversation.getId()) }, null);

        if(msgCuror != null){
            if (msgCuror.getCount() > 0) {
                msgCuror.moveToNext();
                msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_id"));
                logger.d("Latest message is deleted, update conversation now!");
                ContentValues values = new ContentValues();
                values.put("_total_count", newCount);
                values.put("_msg_content", msgCuror.getString(msgCuror.getColumnIndexOrThrow("_content")));
                values.put("_msg_content_type", msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_content_type")));
                values.put("_msg_status", msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_status")));
                values.put("_date", msgCuror.getLong(msgCuror.getColumnIndexOrThrow("_time")));
                values.put("_msg_send_recv", msgCuror.getInt(msgCuror.getColumnIndexOrThrow("_send_recv")));
                getContentResolver().update(
                        ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, mConversation.getId()),
                        values, null, null);
            }else {
                logger.d("all message is deleted, update conversation now!");
                ContentValues values = new ContentValues();
                values.put("_total_count", 0);
                values.put("_unread_count", 0);
                values.put("_msg_content", "");
                values.put("_msg_status", -1);
                getContentResolver().update(
                        ContentUris.withAppendedId(RcsContract.Conversation.CONTENT_URI, mConversation.getId()),
                        values, null, null);
            }
            msgCuror.close();
        }
        // Only a field is set on this thread. The view changes are posted to the main thread
        // through what 2.
        showSelectCheck = false;
        myDeleteHandler.sendEmptyMessage(2);
    }

    private void onForwardMessage(int msgId) {
        Intent intent = new Intent(this, ForwordMessageActivity.class);
        intent.putExtra("msg_id", msgId);
        startActivityForResult(intent, 99);
    }

    /**
     * Toggles the emoji panel. Opening it hides the keyboard and the more panel, shows the panel
     * after 100 ms and selects the first tab. Closing it restores the smiley icon.
     */
    public void onEmotions(View v){
        hideSoftInput();
        isScoll = true;
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if(findViewById(R.id.iv_emoticons_normal).getVisibility()== View.VISIBLE){
            findViewById(R.id.iv_emoticons_checked).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_emoticons_normal).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ll_face_container).setVisibility(View.VISIBLE);
                }
            },100);
            findViewById(R.id.message_emoji).setBackgroundColor(Color.parseColor("#f2f2f2"));
            findViewById(R.id.message_emoji_new).setBackgroundColor(Color.parseColor("#ffffff"));
            findViewById(R.id.message_emoji_migu).setBackgroundColor(Color.parseColor("#ffffff"));
            EmojiManager.initEmojiGrid(this,findViewById(R.id.ll_face_container),mEditText,0);
        }else{
            if(findViewById(R.id.ll_btn_container).getVisibility()==View.VISIBLE){
                findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
            }
            findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_face_container).setVisibility(View.GONE);
        }
    }

    /**
     * Switches the input row to the press-to-speak button after the record permission check,
     * closing the emoji and more panels first.
     */
    public void onVoice(View v){
        hideSoftInput();
        if (!PermissionUtil.isVoicePermission()) {
            showPermissionDialog(R.string.audio_permission_tip);
            return;
        }
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        if(findViewById(R.id.iv_emoticons_normal).getVisibility()==View.INVISIBLE){
            findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_face_container).setVisibility(View.GONE);
        }
        if(findViewById(R.id.ll_btn_container).getVisibility()==View.VISIBLE){
            findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
        }
        findViewById(R.id.edittext_layout).setVisibility(View.GONE);
        findViewById(R.id.btn_press_to_speak).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_set_mode_voice).setVisibility(View.GONE);
        findViewById(R.id.btn_send).setVisibility(View.GONE);
        findViewById(R.id.btn_set_mode_keyboard).setVisibility(View.VISIBLE);
    }

    /**
     * Returns from voice mode to the text box and opens the keyboard.
     */
    public void onKeyboard(View v){
        showSoftInput();
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
        findViewById(R.id.edittext_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_press_to_speak).setVisibility(View.GONE);
        findViewById(R.id.btn_set_mode_voice).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_set_mode_keyboard).setVisibility(View.GONE);
    }

    /**
     * Empties the per-page image and date-header lists. Token 100 calls it before rebuilding them,
     * and onDestroy calls it at the end.
     */
    private void clearImgList() {
        array_pic.clear();
        array_showtime.clear();
    }

    /** Create a file Uri for saving an image or video */
    private Uri getOutputMediaFileUri(int type){
        // Returns null when the media file could not be prepared, which onSendPicture reports to
        // the user.
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /** Create a File for saving an image or video */
    private File getOutputMediaFile(int type){
        //其照相保存的文件目录
        File mediaFile = null;
        // Type 1 gives an IMG_ .jpg name and type 2 a VID_ .mp4 name; other types return null.
        // Names have one-second resolution, so two captures in the same second share a name.
        // mImagePath is set for both types.
        File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH, "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            // If mkdirs fails there is nowhere to write, so null is returned.
            if (! mediaStorageDir.mkdirs()){
                Log.i("", "MessageActivity failed to create directory");
                return mediaFile;
            }
        }

        // Create a media file name; type 1 is an image, type 2 a video
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        } else if(type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
        }else {
            return mediaFile;
        }
        Log.i("", mediaFile.getAbsolutePath());
        mImagePath = mediaFile.getAbsolutePath();
        return mediaFile;
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so it opens the keyboard when it is
     * hidden. Focus is requested first so that the keyboard targets the input box.
     */
    private void showSoftInput() {
        mEditText.requestFocus();
        mEditText.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Starts token 100. Rows come in _id order, and drafts (content type 0 with status 0) are left
     * out. The LIMIT rides in the sort argument: skip startIndex rows and take totleCount minus
     * startIndex. For example, a total of 57 with startIndex 17 gives "_id limit 17,40", so each
     * reload returns everything from startIndex to the end, not just the new page.
     */
    private void queryMessageList(int conversationId, int startIndex) {
        // A pending list query is dropped, so only the newest request's result arrives.
        mQueryHandler.cancelOperation(100);
        mQueryHandler.startQuery(100, null,
                RcsContract.Message.CONTENT_URI, RcsMessage.sRcsMessageColumns,
                "_conversation_id = ? AND (_content_type != 0 OR _status != 0 ) ", new String[] {
                        String.valueOf(conversationId)
                },
                "_id limit " + startIndex + "," + (totleCount - startIndex));
    }

    /**
     * Finds the recipient row for the address synchronously, then starts token 101 for the
     * conversation that uses it. No recipient row means no conversation exists yet, so nothing
     * more is queried.
     */
    private void queryConversation(String address) {
        int recipientId = -1;
        Cursor cur = RCSApp.getInstance().getContentResolver()
                .query(RcsContract.Recipient.CONTENT_URI, new String[] {
                        "_id", "_address_type", "_address", "_notify"
                }, "_address=?", new String[] {
                        String.valueOf(address)
                }, null);
        if (cur != null) {
            if (cur.moveToNext()) {
                recipientId = cur.getInt(0);
                cur.close();
            } else {
                cur.close();
            }
        }
        if (recipientId == -1) {
            logger.d("MessageActivity Contact: " + address + " is not a recipient yet, no more query.");
        } else {
            mQueryHandler.cancelOperation(101);
            mQueryHandler.startQuery(101, null,
                    RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns,
                    "_recipient_id = ? ", new String[] {
                            String.valueOf(recipientId)
                    }, null);
        }
    }

    /**
     * Token 102. Drafts are stored as messages with status 0 and content type 0. They are sorted
     * newest first, and only the first row is used.
     */
    private void queryMessageDraft(int conversationId) {
        mQueryHandler.cancelOperation(102);
        mQueryHandler.startQuery(102, null,
                RcsContract.Message.CONTENT_URI, RcsMessage.sRcsMessageColumns,
                "_conversation_id = ? AND _status = ? AND _content_type = 0",
                new String[]{String.valueOf(conversationId),
                        String.valueOf(0)}, "_time DESC ");
    }

    /**
     * Sizes the thumbnail from msg.scale, the height-to-width ratio, then loads it. Tall images
     * (ratio above 1) use a quarter of the screen width; when the height would exceed twice the
     * width, it becomes 1.5 times the width. On a 1080 px screen, ratio 1.8 gives 270 by 486 and
     * ratio 3 gives 270 by 405. Wide images use a third of the width, and a height under 150 px
     * becomes a quarter width, so ratio 0.3 gives 360 by 270.
     */
    public void loadBitmap(RcsMessage msg, RoundImageView imageView,RelativeLayout image_mask) throws OutOfMemoryError {
        if (msg != null) {
            BitmapFactory.Options op = new BitmapFactory.Options();

            op.inJustDecodeBounds = true;
            // scale must parse as a float. The adapter calls this method only for content type 1.
            float h_w = Float.parseFloat(msg.scale);

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();

            if (h_w > 1) {
                lp.width = small_img_width_4;
                lp.height = (int) (small_img_width_4 * h_w);
                if (lp.height > 2 * small_img_width_4) {
                    lp.height = (int) (small_img_width_4 * 1.5);
                }

                if (image_mask != null) {
                    image_mask.getLayoutParams().width = small_img_width_4
                            + dip2px(MessageActivity.this, 9);
                    image_mask.getLayoutParams().height = (int) (small_img_width_4 * h_w)
                            + dip2px(MessageActivity.this, 1.2f);
                    if (lp.height == (int) (small_img_width_4 * 1.5)) {
                        image_mask.getLayoutParams().height = (int) (small_img_width_4 * 1.5)
                                + dip2px(MessageActivity.this, 1.2f);
                    }
                }
            } else {
                lp.width = small_img_width_3;
                lp.height = (int) (small_img_width_3 * h_w);
                if ((int) (small_img_width_3 * h_w) < 150) {
                    lp.height = small_img_width_4;
                }

                if (image_mask != null) {
                    image_mask.getLayoutParams().width = small_img_width_3
                            + dip2px(MessageActivity.this, 9);
                    image_mask.getLayoutParams().height = (int) (small_img_width_3 * h_w)
                            + dip2px(MessageActivity.this, 1.2f);
                    if (lp.height == small_img_width_4) {
                        image_mask.getLayoutParams().height = small_img_width_4
                                + dip2px(MessageActivity.this, 1.2f);
                    }
                }
            }
            if (TextUtils.isEmpty(msg.content)) {
                ImageLoader.getInstance().displayImage(msg.getThumb_url(), imageView);
            } else if(!TextUtils.isEmpty(msg.getThumb_url())) {
                ImageLoader.getInstance().displayImage(msg.getThumb_url(), imageView);
            } else if (new File(msg.content).exists()) {
                ImageLoader.getInstance().displayImage("file://" + msg.content, imageView);
            } else {
                ImageLoader.getInstance().displayImage("file://" + msg.content, imageView);
            }
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        // Rounds dp times density to the nearest pixel. For example, 1.2 dp at density 3 is 3.6;
        // adding 0.5 gives 4.1, which truncates to 4.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Plays a voice file. The start callback records the icon in playingMap and starts its
     * animated background. The stop callback looks the icon up again by id, because bindView may
     * have moved the animation to another view, then stops it and restores the still icon.
     */
    private void doPlayAudio(final String filePath, final ImageView img, final int id, final boolean isOut) {

        voiceRecorder.playVoice(filePath, new VoiceRecorder.MediaPlayerCallback() {

            @Override
            public void onStart() {
                Log.d("IM", "start");
                isPlaying = true;
                playingMap.put(id, img);
                img.setBackgroundResource(isOut ? R.drawable.chatting_outgo_playing_audio : R.drawable.chatting_income_playing_audio);
                AnimationDrawable ad = (AnimationDrawable) img.getBackground();
                ad.start();
            }

            @Override
            public void onStop() {
                isPlaying = false;
                ImageView img = playingMap.get(id);
                if (img != null) {
                    Drawable drawable = img.getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).stop();
                    }
                    img.setBackgroundResource(isOut ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing_f3);
                    playingMap.remove(id);
                }
            }
        });
    }
    /**
     * Recipients of a multi-recipient send. It is non-null only on that screen.
     */
    private String[] mAddresses = null;
    /**
     * startIndex of the last, partial page, saved when startIndex drops to 0. Token 100 uses it to
     * place the list after that load.
     */
    private int endPosition;
    /**
     * Set while a page load started by onRefresh is pending. Token 100 uses it to keep the reading
     * position, then clears it.
     */
    private boolean isLoading = false;
    /**
     * Group members loaded by showGroupDetail on a worker thread and handed to the detail screen.
     */
    private ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();

    /**
     * The back button first leaves select mode and clears the selection. Otherwise it saves the
     * draft and closes the screen.
     */
    public void doBack(View v) {
        if (findViewById(R.id.rl_more_bottom).getVisibility() == View.VISIBLE) {
            rl_more_bottom.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
            showSelectCheck = false;
            // 清除选择的消息
            mRcsMap.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            onMessageActivityFinish();
            finish();
        }
    }

    /**
     * Dials the part of the address before "_", with "+86" removed, so "+86123_abc" becomes "123".
     * ACTION_CALL places the call directly and needs the call permission.
     */
    public void doCall(View v) {
        String phoneNum = mCurrentRecipient.split("_")[0].replace("+86", "");
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        }
    }

    /**
     * For groups, loads the member list, including the owner, on a worker thread. It then signals
     * handler with 1 when members were found and 0 otherwise, and the waiting dialog stays up
     * until that signal.
     */
    public void showGroupDetail(View v) {
        hideSoftInput();
        if (mConversation != null) {
            if (mConversation.getType() == 1) {
                showWaitingDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(mCurrentRecipient)) {
                            try {
                                contactList = MsgUtil.getMemberListWithOwner(mCurrentRecipient);
                                if (contactList != null && contactList.size() > 0) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                MyLogger.getLogger("getContactAndShow").d(e.toString());
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Opens the detail screen for the conversation. Type 0 gets one-to-one detail. A group whose
     * bean has type 1 gets interest-group detail. Other groups get group detail under request 103,
     * whose result updates the title. A screen without a conversation opens one-to-one detail only
     * when it is not a multi-recipient send.
     */
    public void showContactsDetail(View v) {
        hideSoftInput();

        if (mConversation != null) {
            int type = mConversation.getType();
            if (type == 0) {
                GroupChatDetailActivity.showDetail(this, mConversation, mCurrentRecipient, title);
            } else if (type == 1) {
                GroupBean bean = MsgUtil.getGroupBeanById(mCurrentRecipient);
                if (bean != null && bean.getType() == 1) {
                    Intent intent = new Intent(this, InterestsGroupDetailActivity.class);
                    InterestsGroupBean igb = new InterestsGroupBean();
                    igb.setDesc(bean.getDesc());
                    igb.setName(bean.getSubject());
                    igb.setUrl(bean.getImgUrl());
                    igb.setJid(bean.getJid());
                    intent.putExtra("group", igb);
                    intent.putExtra("src", 2);
                    intent.putExtra("conversation", mConversation.getId());
                    startActivity(intent);
                } else {
                    GroupChatDetailActivity.showDetail(this, mConversation, title, 103);
                }
            } else if (type == 2) {
                GroupChatDetailActivity.showDetail(this, mConversation, title, 103);
            }
        } else {
            if (mAddresses == null) {
                GroupChatDetailActivity.showDetail(this, mConversation, mCurrentRecipient, title);
            }
        }
    }

    private void onMessageActivityFinish() {
        String draftMessage = mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(draftMessage)) {
            if (mConversation != null) {
                if (remindHash != null && remindHash.size() > 0) {
                    Iterator<Map.Entry<String, String>> iter = remindHash.entrySet().iterator();
                    StringBuilder sb = new StringBuilder();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        sb.append(key).append(" ").append(val).append(";");
                    }
                    MessageService.getService().saveDraftMessage(mConversation.getId(), mCurrentRecipient,
                            mEditText.getText().toString(), sb.toString());
                } else {
                    MessageService.getService().saveDraftMessage(mConversation.getId(), mCurrentRecipient, draftMessage);
                }
            } else {
                if (mAddresses == null) {
                    MessageService.getService().saveDraftMessage(mCurrentRecipient, null, draftMessage, 0);
                } else {
                    MessageService.getService().saveDraftMessage(mCurrentRecipient, mAddresses, draftMessage, 2);
                }
            }
        } else {
            if (mConversation != null && mHasDraft) {
                MessageService.getService().deleteDraftAfterOnActivityFinish(mConversation.getId());
            }
        }
    }

    /**
     * Back closes, in this order, select mode, the emoji panel and the more panel, and each press
     * that closes one consumes the key. Only when none of them is open is the draft saved and the
     * screen finished.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            logger.d("Back key is pressed");

            View faceContainer = findViewById(R.id.ll_face_container);
            View btnContainer = findViewById(R.id.ll_btn_container);
            if (findViewById(R.id.rl_more_bottom).getVisibility() == View.VISIBLE) {
                rl_more_bottom.setVisibility(View.GONE);
                rl_bottom.setVisibility(View.VISIBLE);
                mTitleView.setText(title);
                showSelectCheck = false;
                // 清除选择的消息
                mRcsMap.clear();
                mAdapter.notifyDataSetChanged();
                return true;
            } else if (faceContainer.getVisibility() == View.VISIBLE) {
                // 如果表情布局打开,先关闭表情
                faceContainer.setVisibility(View.GONE);
                findViewById(R.id.iv_emoticons_checked).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_emoticons_normal).setVisibility(View.VISIBLE);
                return true;
            } else if (btnContainer.getVisibility() == View.VISIBLE) {
                btnContainer.setVisibility(View.GONE);
                return true;
            } else {
                onMessageActivityFinish();
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Pull-to-refresh loads one more page of older messages. Once the list count exceeds the total
     * while the list is at the top, pulling is turned off. Otherwise startIndex steps down by
     * numberSize, and the last short step records endPosition and stops at 0; for example, 37
     * becomes 17, then endPosition 17 and startIndex 0. The query runs 300 ms later, and isLoading
     * stops a second pull from stepping again in the meantime.
     */
    @Override
    public void onRefresh() {
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        if (mListView.getCount() > totleCount && mListView.getFirstVisiblePosition() == 0) {
            mListView.setPullRefreshEnable(false);
            mListView.stopRefresh();
        } else {
            if (!isLoading) {
                isLoading = true;
                if (startIndex > numberSize) {
                    startIndex -= numberSize;
                } else {
                    endPosition = startIndex;
                    startIndex = 0;
                }
                // 延迟300ms再加载
                mQueryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryMessageList(mConversation.getId(), startIndex);
                        mListView.stopRefresh();
                    }
                }, 300);
            }
        }

    }

    /**
     * Left empty. The newest page loads first, and later rows come in through onContentChanged.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * A video the user sent, with a local path, uses the screenshot saved next to it as content +
     * ".jpg". Everything else, and a missing screenshot, falls back to the thumbnail URL.
     */
    private void loadVideoThumb(RcsMessage rcsMessage, ImageView imageView) {
        // 如果是自己发送的视频,在本地已经缓存了一张截屏图,直接用缓存的就好了
        if (rcsMessage.getSendOrRecv() == 0 && !TextUtils.isEmpty(rcsMessage.content)) {

            File imageFile = new File(rcsMessage.content + ".jpg");
            if (imageFile.exists()) {
                Uri imageUri = Uri.fromFile(imageFile);
                ImageLoader.getInstance().displayImage(imageUri.toString(), imageView);
                return;
            }
        }

        ImageLoader.getInstance().displayImage(rcsMessage.getThumb_url(), imageView);
    }

    /**
     * Opens the type 9 conversation, creating it when no row has _type 9. Column 4 of the
     * conversation projection is read as its message count, and an empty conversation gets the
     * welcome message, which is inserted only when isFromFix is true. A new row gets recipient -1,
     * and its id is parsed from the second path segment of the inserted URI.
     */
    public static void showTeamGroup(Context context, String address, String name, boolean isFromFix) {
        Cursor conversationCursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Conversation.CONTENT_URI, Conversation.sRcsConversationColumns,
                "_type= 9", null, null);
        if (conversationCursor != null && conversationCursor.moveToNext()) {
            int conversationId = conversationCursor.getInt(0);
            int messageCount = conversationCursor.getInt(4);

            if (messageCount < 1) {
                insertWelcomeMessage(conversationId, isFromFix);
            }
            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("conversation", conversationId);
            intent.putExtra("title", "小移");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            conversationCursor.close();
        } else {
            if (conversationCursor != null) {
                conversationCursor.close();
            }

            ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_recipient_id", -1);
            values.put("_type", 9);
            values.put("_date", MsgUtil.getCurrentTime());
            values.put("_msg_content_type", 0);
            values.put("_msg_content", "");
            values.put("_msg_status", -1);
            values.put("_msg_send_recv", -1);
            Uri result = contentResolver.insert(RcsContract.Conversation.CONTENT_URI, values);
            String id = result.getPathSegments().get(1);
            int conversationId = Integer.parseInt(id);
            insertWelcomeMessage(conversationId, isFromFix);

            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("conversation", conversationId);
            intent.putExtra("title", "小移");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

    }

    /**
     * Inserts one received text message (send_recv 1, content type 0, status 5) containing the
     * welcome text, and logs the feedback event. Callers passing false insert nothing.
     */
    private static void insertWelcomeMessage(int conversationId, boolean isFromFix) {
        if (isFromFix) {
            ContentResolver contentResolver = RCSApp.getInstance().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("_content", "  Hi，你好，有什么需要我做的，直接告诉我吧。有好的建议或意见，也随时欢迎您提出。\n"
                + "  如需添加或修改通讯录信息，请把准确的姓名、手机号、OA邮箱、具体所在公司-部门-科室和职位信息告诉小移，" + "小移核实后会及时处理的。\n  小移祝您工作愉快~~");
            values.put("_content_type", 0);
            values.put("_conversation_id", conversationId);
            values.put("_read", 0);
            values.put("_send_recv", 1);
            values.put("_address", "1");
            values.put("_status", 5);
            values.put("_time", MsgUtil.getCurrentTime());
            contentResolver.insert(RcsContract.Message.CONTENT_URI, values);
            UEProbAgent.onEvent(RCSApp.getInstance(), "FeedbackClick");
        }
    }

    /**
     * Opens the letter composer under request 106. One-to-one chats and the no-conversation case
     * open it directly. Groups first ask the server how many members the room has, and refuse when
     * fewer than two remain.
     */
    public void onLetter(View view) {
        UEProbAgent.onEvent(this, "onLetterClick");

        Intent mIntent = new Intent(this, FeatherLetterActivity.class);
        if (mConversation == null) {
            mIntent.putExtra("recipient", mCurrentRecipient);
            mIntent.putExtra("conversation_type", 0);
            startActivityForResult(mIntent, 106);
        } else {
            if (mConversation.getType() == 1) {
                showWaitingDialog();
                GetMucNumTask mucNumTask = new GetMucNumTask(new GetMucNumTask.GetMucNumParser() {
                    @Override
                    public void onFinish(int count) {
                        hideWaitingDialog();
                        if (count < 2) {
                            Dialog dialog = DialogFactory.getTipDialog(MessageActivity.this, "提示", "群成员仅剩1人，鸡毛信暂不可用！", "确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                }
                            });
                            dialog.show();
                        } else {
                            // The member count is cached in FeatherLetterManager for the composer
                            // to use.
                            FeatherLetterManager.getInstance(RCSApp.getInstance()).setMembersCount(mCurrentRecipient, count);
                            Intent mIntent = new Intent(RCSApp.getInstance(), FeatherLetterActivity.class);
                            mIntent.putExtra("recipient", mCurrentRecipient);
                            mIntent.putExtra("conversation_type", 1);
                            startActivityForResult(mIntent, 106);
                        }
                    }

                    @Override
                    public void onFail() {
                        hideWaitingDialog();
                        Toast.makeText(RCSApp.getInstance(), "获取群成员失败", Toast.LENGTH_SHORT).show();
                    }
                });

                String serverUrl = XmppConfig.getInstance().getXmppAddress();
                // The member count comes from a plugin endpoint on port 9090 of the configured
                // server, posted as JSON {"name": room name with appkey}.
                String mucServiceUrl = "http://" + serverUrl + ":9090/plugins/service/getroomusersnum";

                try {
                    JSONObject jo = new JSONObject();
                    String roomName = StringUtils.getStringWithAppKey(mCurrentRecipient);
                    jo.put("name", roomName);
                    mucNumTask.addJsonEntity(jo.toString());
                    mucNumTask.addHeadValuePair("Content-Type", "application/json");
                    mucNumTask.execute(mucServiceUrl);
                } catch (Exception e) {
                    MyLogger.getLogger().d(e.toString());
                }
            } else {
                mIntent.putExtra("recipient", mCurrentRecipient);
                mIntent.putExtra("conversation_type", 0);
                startActivityForResult(mIntent, 106);
            }

        }

        findViewById(R.id.ll_btn_container).setVisibility(View.GONE);

    }

    // 根据两个备份字段计算鸡毛信的发送状态
    public int letterSendStatu(String isReply, String status) {
        // Maps the two letter fields to a label code for bindView: 1 "全部送达", 2 "送达", 3 "全部已读", 4
        // "已读", 5 "未读", 6 "n人未读", 0 hidden. With status null, isReply "0" gives 3, "-1" gives 4,
        // "-2" gives 5 and any other value gives 6, so isReply "4" shows "4人未读". With status "-1",
        // isReply "0" gives 3 and anything else 1. With status "-2", "-1" gives 4 and "-2" gives
        // 2. A null isReply and all other combinations give 0.
        int statu = 0;
        if (isReply != null) {
            if (status == null) {
                if (isReply.equals("0")) {
                    statu = 3;
                } else if (isReply.equals("-1")) {
                    statu = 4;
                } else if (isReply.equals("-2")) {
                    statu = 5;
                } else {
                    statu = 6;
                }
            } else {
                if (status.equals("-1")) {
                    if (isReply.equals("0")) {
                        statu = 3;
                    } else {
                        statu = 1;
                    }
                } else if (status.equals("-2")) {
                    if (isReply.equals("-1")) {
                        statu = 4;
                    } else if (isReply.equals("-2")) {
                        statu = 2;
                    }
                }
            }
        }
        return statu;
    }

	/**
	 * Shows a context menu for a long-pressed message; the entries depend on the
	 * message's content type, direction and transfer state.
	 */
	private class MyItemOnClickListener implements View.OnLongClickListener {

		/**
		 * Item order must match the index switch below: forward, copy, delete, to-task. The second
		 * array drops to-task, and the third keeps only forward and delete.
		 */
		final String[] charSequences = { getResources().getString(R.string.menu_forward_message),
				getResources().getString(R.string.menu_copy_message),
				getResources().getString(R.string.menu_delete_message),
				getResources().getString(R.string.menu_message_to_task)};
		final String[] charSequences_another = { getResources().getString(R.string.menu_forward_message), getResources().getString(R.string.menu_copy_message), getResources().getString(R.string.menu_delete_message) };
		final String[] charSequences_other = { getResources().getString(R.string.menu_forward_message), getResources().getString(R.string.menu_delete_message) };

		/**
		 * Holder of the row that created this listener. Its rcsMessage is set at the end of
		 * bindView, before any long press can happen.
		 */
		private MessageAdapter.ViewHolder convTag;

		@Override
		public boolean onLongClick(View v) {
			// In select mode, a long press is consumed without showing a menu.
			if(showSelectCheck){
				return true;
			}
			findViewById(R.id.ll_face_container).setVisibility(View.GONE);
			findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
			hideSoftInput();

			String title;
			// The menu title is the sender: the user's own name for sent messages, otherwise the
			// contact name found by account, otherwise the message's stored name, otherwise the
			// unknown-name string. The type 9 conversation uses its fixed title instead.
			switch (convTag.rcsMessage.contentType) {
			  case 0:
			  case 12:{
				  if(convTag.rcsMessage.sendOrRecv == 0){
					  title = ProfileDO.getInstance().getName();
				  }else{
					  if(ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address)!= null){
						  title = ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address).name;
					  }else{
						  if(!TextUtils.isEmpty(convTag.rcsMessage.getName())){
							  title = convTag.rcsMessage.getName();
						  }else{
						    title = getResources().getString(R.string.name_unknow);
						  }
					  }
				  }
				  if(mConversation.getType() == 9){
						title = "小移";
				  }
				  // A message already marked "task" gets the menu without the to-task entry.
				  if(convTag.rcsMessage.backup1 != null && convTag.rcsMessage.backup1.equals("task")){
					    mListDialog = DialogFactory.getListDialog(MessageActivity.this,
								title, charSequences_another, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										switch (arg2) {
										case 0:{
											// A single forward reuses the batch path: the
											// selection is replaced by just this message.
											mRcsMap.clear();
											mRcsMap.put(convTag.rcsMessage.id, convTag.rcsMessage);
											onForwardMessage(convTag.rcsMessage.id);
											break;
										}
										case 1:
											MsgUtil.copyMessage(getApplicationContext(), convTag.rcsMessage.id);
											Toast.makeText(MessageActivity.this, getResources().getString(R.string.copyed), Toast.LENGTH_SHORT).show();
											break;
										case 2:{
											View.OnClickListener okEvent = new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
													MessageService.getService().deleteMessage(
															mConversation.getId(),
															convTag.rcsMessage.id);
													// The message's file-listener entry is dropped along
													// with the message.
													MessageService.mFileMap.remove(convTag.rcsMessage.id);
												}
											};
											DialogFactory.getConfirmDialog(
													MessageActivity.this,
													R.string.dialog_title_default,
													R.string.dialog_delete_message_prompt_content,
													R.string.btn_subject_cancel,
													R.string.chatting_delete,
													null, okEvent).show();
											break;
										}
										}
										mListDialog.dismiss();
									}
								});
						break;
				  }
				  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
				      	title, charSequences, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:{
							mRcsMap.clear();
							mRcsMap.put(convTag.rcsMessage.id, convTag.rcsMessage);
							onForwardMessage(convTag.rcsMessage.id);
							break;
						}
						case 1:
							MsgUtil.copyMessage(getApplicationContext(), convTag.rcsMessage.id);
							Toast.makeText(MessageActivity.this, getResources().getString(R.string.copyed), Toast.LENGTH_SHORT).show();
							break;
						case 2:{
							View.OnClickListener okEvent = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									MessageService.getService().deleteMessage(
											mConversation.getId(),
											convTag.rcsMessage.id);
									MessageService.mFileMap.remove(convTag.rcsMessage.id);
								}
							};
							DialogFactory.getConfirmDialog(
									MessageActivity.this,
									R.string.dialog_title_default,
									R.string.dialog_delete_message_prompt_content,
									R.string.btn_subject_cancel,
									R.string.chatting_delete,
									null, okEvent).show();
							break;
						}
						// Turns the text into a task, passing the message id and content with
						// source 2.
						case 3:{
							Intent intent = new Intent();
							intent.putExtra("source", 2);
							intent.putExtra("msg_id", convTag.rcsMessage.id);
							intent.putExtra("msg", convTag.rcsMessage.content);
							intent.setClass(MessageActivity.this, CreateTaskActivity.class);
							startActivity(intent);
							break;
						}	
						}
						mListDialog.dismiss();
					}
				});
				  break;
			  }
			  // File rows. A received file whose content still holds "name;size" is not downloaded
			  // yet: while its progress bar shows, the only entry cancels the download, and
			  // otherwise only delete is offered. Downloaded files offer forward and delete. Sent
			  // files offer cancel while uploading, and forward and delete afterwards.
			  case 6:{
				  if(convTag.rcsMessage.sendOrRecv == 1){
					  if(ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address)!= null){
						  title = ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address).name;
					  }else{
						  if(!TextUtils.isEmpty(convTag.rcsMessage.getName())){
							  title = convTag.rcsMessage.getName();
						  }else{
						    title = getResources().getString(R.string.name_unknow);
						  }
					  }
					  if(convTag.rcsMessage.content.contains(";")){
						  if (convTag.pbOutgoing.getVisibility() == View.VISIBLE) {
							  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
								      	title, new String[] { "取消下载"}, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										switch (arg2) {
										case 0:{
											mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
											// Cancel stops the running task through its isRunning
											// flag and stores status 6, which bindView shows as a
											// failed download.
											MessageService.mTaskDownMap.get(convTag.rcsMessage.id).isRunning = false;
											ContentValues values = new ContentValues();
											values.put("_status", 6);
											getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI,
													convTag.rcsMessage.id), values, null, null);
											break;
										}
										}
										mListDialog.dismiss();
									}
								});
							  break;
						  }
						  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
							      	title, new String[] {"删除" }, new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									switch (arg2) {
									case 0:{
										View.OnClickListener okEvent = new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
												MessageService.getService().deleteMessage(
														mConversation.getId(),
														convTag.rcsMessage.id);
											}
										};
										DialogFactory.getConfirmDialog(
												MessageActivity.this,
												R.string.dialog_title_default,
												R.string.dialog_delete_message_prompt_content,
												R.string.btn_subject_cancel,
												R.string.chatting_delete,
												null, okEvent).show();
										break;
									}
									}
									mListDialog.dismiss();
								}
							});
						  break;
					  }
					  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
					      	title, new String[] {"转发","删除" }, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							switch (arg2) {
							case 0:{
								mRcsMap.clear();
								mRcsMap.put(convTag.rcsMessage.id, convTag.rcsMessage);
								onForwardMessage(convTag.rcsMessage.id);
								break;
							}
							case 1:{
								View.OnClickListener okEvent = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
										MessageService.getService().deleteMessage(
												mConversation.getId(),
												convTag.rcsMessage.id);
									}
								};
								DialogFactory.getConfirmDialog(
										MessageActivity.this,
										R.string.dialog_title_default,
										R.string.dialog_delete_message_prompt_content,
										R.string.btn_subject_cancel,
										R.string.chatting_delete,
										null, okEvent).show();
								
							}	
							break;
							}
							mListDialog.dismiss();
						}

					});
					  break;
				  }
				  title = ProfileDO.getInstance().getName();
				  if (convTag.pbOutgoing.getVisibility() == View.VISIBLE) {
					  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
						      	title, new String[] { "取消发送"}, new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(
									AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
								switch (arg2) {
								case 0:{
									Uri msg_uri = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI,
											convTag.rcsMessage.id);
									mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									ContentValues values = new ContentValues();
									// Status 3 is the failed state, so the row then shows the
									// retry icon.
									values.put("_status", 3);
									getContentResolver().update(msg_uri, values, null, null);
									break;
								}
								}
								mListDialog.dismiss();
							}
						});
				    break;
				  }
				  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
				      	title, new String[] {"转发","删除" }, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:{
							mRcsMap.clear();
							mRcsMap.put(convTag.rcsMessage.id, convTag.rcsMessage);
							onForwardMessage(convTag.rcsMessage.id);
							break;
						}
						case 1:{
							View.OnClickListener okEvent = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									MessageService.getService().deleteMessage(
											mConversation.getId(),
											convTag.rcsMessage.id);
								}
							};
							DialogFactory.getConfirmDialog(
									MessageActivity.this,
									R.string.dialog_title_default,
									R.string.dialog_delete_message_prompt_content,
									R.string.btn_subject_cancel,
									R.string.chatting_delete,
									null, okEvent).show();
							 break;
						  }
					     }
						mListDialog.dismiss();
					}

				});
				  break;
			  }
			  // Content type 10 rows offer only delete.
			  case 10:{
				  if(convTag.rcsMessage.sendOrRecv == 0){
					  title = ProfileDO.getInstance().getName();
				  }else{
					  if(ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address)!= null){
						  title = ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address).name;
					  }else{
						  if(!TextUtils.isEmpty(convTag.rcsMessage.getName())){
							  title = convTag.rcsMessage.getName();
						  }else{
						    title = getResources().getString(R.string.name_unknow);
						  }
					  }
				  }
				  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
				      	title, new String[] {"删除" }, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:
							View.OnClickListener okEvent = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									MessageService.getService().deleteMessage(
											mConversation.getId(),
											convTag.rcsMessage.id);
								}
							};
							DialogFactory.getConfirmDialog(
									MessageActivity.this,
									R.string.dialog_title_default,
									R.string.dialog_delete_message_prompt_content,
									R.string.btn_subject_cancel,
									R.string.chatting_delete,
									null, okEvent).show();
							break;
						}
						mListDialog.dismiss();
					}

				});
				  break;
			  }
			  // Content type 11 rows offer copy and delete, with no forward.
			  case 11:{
				  if(convTag.rcsMessage.sendOrRecv == 0){
					  title = ProfileDO.getInstance().getName();
				  }else{
					  if(ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address)!= null){
						  title = ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address).name;
					  }else{
						  if(!TextUtils.isEmpty(convTag.rcsMessage.getName())){
							  title = convTag.rcsMessage.getName();
						  }else{
						    title = getResources().getString(R.string.name_unknow);
						  }
					  }
				  }
				  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
				      	title, new String[] {"复制","删除" }, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:
							MsgUtil.copyMessage(getApplicationContext(), convTag.rcsMessage.id);
							Toast.makeText(MessageActivity.this, getResources().getString(R.string.copyed), Toast.LENGTH_SHORT).show();
							break;
						case 1:{
							View.OnClickListener okEvent = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									MessageService.getService().deleteMessage(
											mConversation.getId(),
											convTag.rcsMessage.id);
								}
							};
							DialogFactory.getConfirmDialog(
									MessageActivity.this,
									R.string.dialog_title_default,
									R.string.dialog_delete_message_prompt_content,
									R.string.btn_subject_cancel,
									R.string.chatting_delete,
									null, okEvent).show();
							break;
						}
						}
						mListDialog.dismiss();
					}
				});
				  break;
			  }
			  // Content type 13 rows offer only delete.
			  case 13:{
				  if(convTag.rcsMessage.sendOrRecv == 0){
					  title = ProfileDO.getInstance().getName();
				  }else{
					  if(ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address)!= null){
						  title = ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address).name;
					  }else{
						  if(!TextUtils.isEmpty(convTag.rcsMessage.getName())){
							  title = convTag.rcsMessage.getName();
						  }else{
						    title = getResources().getString(R.string.name_unknow);
						  }
					  }
				  }
				  if(mConversation.getType() == 9){
						title = "小移";
				  }
				  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
				      	title, new String[] {"删除" }, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:{
							View.OnClickListener okEvent = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
									MessageService.getService().deleteMessage(
											mConversation.getId(),
											convTag.rcsMessage.id);
								}
							};
							DialogFactory.getConfirmDialog(
									MessageActivity.this,
									R.string.dialog_title_default,
									R.string.dialog_delete_message_prompt_content,
									R.string.btn_subject_cancel,
									R.string.chatting_delete,
									null, okEvent).show();
							break;
						}
						}
						mListDialog.dismiss();
					}
				});
				  break;
			  }
			  // Every other content type offers forward and delete.
			  default:{
				  if(convTag.rcsMessage.sendOrRecv == 0){
					  title = ProfileDO.getInstance().getName();
				  }else{
					  if(ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address)!= null){
						  title = ContactsUtil.getInstance(MessageActivity.this).getContactByImacct(convTag.rcsMessage.address).name;
					  }else{
						  if(!TextUtils.isEmpty(convTag.rcsMessage.getName())){
							  title = convTag.rcsMessage.getName();
						  }else{
						    title = getResources().getString(R.string.name_unknow);
						  }
					  }
				  }
				  if(mConversation.getType() == 9){
						title = "小移";
				  }
				  mListDialog = DialogFactory.getListDialog(MessageActivity.this,
				      	title, charSequences_other, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						switch (arg2) {
						case 0:{
							mRcsMap.clear();
							mRcsMap.put(convTag.rcsMessage.id, convTag.rcsMessage);
							onForwardMessage(convTag.rcsMessage.id);
							break;
						}
						case 1:{
							View.OnClickListener okEvent = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									MessageService.getService().deleteMessage(
											mConversation.getId(),
											convTag.rcsMessage.id);
								}
							};
							DialogFactory.getConfirmDialog(
									MessageActivity.this,
									R.string.dialog_title_default,
									R.string.dialog_delete_message_prompt_content,
									R.string.btn_subject_cancel,
									R.string.chatting_delete,
									null, okEvent).show();
							break;
						}
						}
						mListDialog.dismiss();
					}
				});
				  break;
			  }
			}
			return true;
		}

        public MyItemOnClickListener(final MessageAdapter.ViewHolder viewHolder) {
            this.convTag = viewHolder;
        }
		
	}
	private String address;
	/**
	 * Current long-press or download menu. bindView dismisses it when a file row turns out to be
	 * downloaded, so a cancel entry does not stay open for a finished download.
	 */
	private Dialog mListDialog;
	
	/**
	 * Looks up the letter's packet id from the message id and opens the letter detail screen.
	 */
	private class MyLetterOnClickListener implements View.OnClickListener {
		private MessageAdapter.ViewHolder convTag;

		public MyLetterOnClickListener(MessageAdapter.ViewHolder tag) {
			convTag = tag;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MessageActivity.this,LetterDetailActivity.class);
			
			String packet_id = FeatherLetterManager.getInstance(getApplicationContext()).queryPacketID(convTag.rcsMessage.id);
			
			intent.putExtra("packet_id", packet_id);
			startActivity(intent);
		}
	}

	/**
	 * Transfer callback kept in MessageService.mFileMap under the message id and rebound to the
	 * current row through setView. Updates are posted to fileHandler, which was created with the
	 * activity on the main thread, so the view changes run there whatever thread calls back. The
	 * shared hashMap holds "0-percent" while a transfer runs and "8-0" when it is done, and
	 * bindView reads the first field.
	 */
	private class MyFileListener implements MessageService.FileTransferListener {
		private static final long serialVersionUID = 1L;
		private MessageAdapter.ViewHolder holder;
		private RcsMessage msg;
		private int fileType;

		public void setView(MessageAdapter.ViewHolder holder, RcsMessage msg,
				int fileType) {
			this.holder = holder;
			this.msg = msg;
			this.fileType = fileType;
		}

		@Override
		public void onFileTransferProgress(int percentComplete,
				int sentSize, int totalSize) {
			// With no bound row yet, progress is not recorded.
			if (holder == null) {
				return;
			}
			switch (fileType) {
			case 1:
				MessageService.hashMap.put(msg.id,
						"0-" + percentComplete);

				Message temp = fileHandler.obtainMessage(
						302, holder);
				// 100 is reported as 99, so the full mark appears only with the completion
				// message.
				if (percentComplete == 100) {
					percentComplete = 99;
				}
				temp.arg1 = percentComplete;
				temp.arg2 = fileType;
				temp.sendToTarget();
				break;
			case 6:
				MessageService.hashMap
						.put(msg.id, "0-" + percentComplete);

				Message msg1 = fileHandler.obtainMessage(302,
						holder);
				if (percentComplete == 100) {
					percentComplete = 99;
				}
				msg1.arg1 = percentComplete;
				msg1.arg2 = fileType;
				msg1.sendToTarget();
				break;
			default:
				break;
			}
		}

		@Override
		public void onFileTransferCompleted(boolean success, String id) {
			// A failed transfer leaves the row and hashMap as they were.
			if (holder == null || !success) {
				return;
			}
			Message msg = fileHandler.obtainMessage(301, holder);
			msg.arg2 = fileType;
			MessageService.hashMap.put(this.msg.id, "8-0");
			switch (fileType) {
			case 1:
				msg.sendToTarget();
				break;
			case 2:
				// Voice completion carries the recorded duration in arg1 for the duration label.
				msg.arg1 = voiceRecorder.getAudioTime(this.msg.content);
				msg.sendToTarget();
				break;
			case 6:
				msg.sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Plays a voice message on click. An incoming message still showing its unplayed dot is marked
	 * "Played" in _backup1, which bindView reads to hide the dot, and its letter record is marked
	 * read. A local .amr or .mp3 file plays at once; otherwise the file is downloaded using the
	 * thumb URL and trsf values and played when the download finishes.
	 */
	class PlayAudioClick implements View.OnClickListener {
		private FileUtil.FileInfo fi;
		private boolean isOut;
		private ImageView img;
		private MessageAdapter.ViewHolder holder;

		public PlayAudioClick(FileUtil.FileInfo fi, boolean isOut, ImageView img,
							  MessageAdapter.ViewHolder holder) {
			this.fi = fi;
			this.isOut = isOut;
			this.img = img;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			Log.v("IM", "IM_Play audio path:" + this.fi.mPath);
			// an unplayed received voice message is marked as played
			if (holder.rcsMessage.sendOrRecv == 1 && holder.ivTip.getVisibility() == View.VISIBLE) {
				// Normal transcript mode keeps the reload caused by this database update from
				// scrolling the list to the end.
				mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				holder.ivTip.setVisibility(View.GONE);
				ContentValues values = new ContentValues();
				values.put("_backup1", "Played");
				getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, holder.rcsMessage.id), values, null, null);
				FeatherLetterManager.getInstance(MessageActivity.this.getApplicationContext()).setLetterIsRead(holder.rcsMessage.id);
			}
			File file = new File(fi.mPath);
			if (file.exists()
					&& (file.getName().endsWith(".amr") || file.getName()
					.endsWith(".mp3"))) {
				doPlayAudio(fi.mPath, img, holder.rcsMessage.id, isOut);
			} else {
				if (holder.rcsMessage.getThumb_url() != null && holder.rcsMessage.getTrsf() != null
						&& !holder.rcsMessage.getTrsf().equals("") && !holder.rcsMessage.getThumb_url().equals("")) {
					new VoiceDownLoadAsyncTask(holder.rcsMessage.getThumb_url(), holder.rcsMessage.getTrsf(), holder.rcsMessage, new VoiceDownLoadAsyncTask.VoiceDownCallBack() {
						@Override
						public void onFinish(String filePath) {
							doPlayAudio(filePath, img, holder.rcsMessage.id, isOut);
						}
					}).execute(new ImageView[0]);
				}
			}
		}
	}

	/**
	 * Resends a failed message after confirmation. Text-like types 0, 11 and 14 first set status
	 * 1, then resend with the existing message URI and false, where a fresh send passes null and
	 * true. Types 1, 2, 6, 10 and 15 resend the stored file if it still exists. A group resend
	 * carries no remind list.
	 */
	class RetrySendClick implements View.OnClickListener {

		private RcsMessage msg;

		public RetrySendClick(RcsMessage msg) {
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {

			View.OnClickListener okEvent = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
					switch (msg.contentType) {
						case 0:
						case 11:
						case 14:
							int type = mConversation.getType();

							ContentValues values = new ContentValues();

							/* Reset the message status before resending */
							values.put("_status", 1);

							getContentResolver().update(
									ContentUris
											.withAppendedId(
													RcsContract.Message.CONTENT_URI,

													msg.id), values, null, null);
							/* Send the message again, as a one-to-one or a group chat message */
							switch (type) {
								case 0:
									MessageService.getService()
											.sendTextChatMessage(
													mCurrentRecipient,
													msg.content,
													msg.contentType,
													type,
													ContentUris
															.withAppendedId(
																	RcsContract.Message.CONTENT_URI,
																	msg.id),
													false);
									mAdapter.notifyDataSetChanged();
									return;
								case 1:
									MessageService.GroupInfo qInfo =
											new MessageService.GroupInfo();
									qInfo.mContributionId = mCurrentRecipient;
									MessageService
											.getService()
											.sendTextMultlUserChatMessage(
													qInfo,
													msg.content,
													msg.contentType,
													ContentUris
															.withAppendedId(
																	RcsContract.Message.CONTENT_URI,
																	msg.id),
													false);
									mAdapter.notifyDataSetChanged();
									return;
								default:
									mAdapter.notifyDataSetChanged();
									return;
							}
						case 1:
						case 2:
						case 6:
						case 10:
						case 15:
							File test = new File(msg.content);
							if (test.exists()) {
								MessageService.getService().sendFileMessage(
										mCurrentRecipient,
										msg.content,
										msg.contentType,
										mConversation.getType(),
										ContentUris.withAppendedId(
												RcsContract.Message.CONTENT_URI,
												msg.id), false, null);
							} else {
								Toast.makeText(
										MessageActivity.this,
										R.string.file_not_exist_please_send_other_file,
										Toast.LENGTH_SHORT).show();
							}
							v.setVisibility(View.GONE);
							break;
						default:
							break;
					}
					mAdapter.notifyDataSetChanged();
				}
			};

			DialogFactory.getConfirmDialog(MessageActivity.this,
					R.string.dialog_title_default,
					R.string.dialog_resend_message_prompt_content,
					R.string.btn_subject_cancel,
					R.string.chatting_resend, null, okEvent)
					.show();
		}
	}
	
	/**
	 * Cursor adapter over the message query. newView inflates a layout from content type and
	 * direction, and getItemViewType gives each such pair a fixed slot among 24 so recycled rows
	 * get matching layouts. bindView fills a fresh ViewHolder and wires the listeners. Even with
	 * autoRequery false, CursorAdapter registers a content observer, so provider changes reach
	 * onContentChanged.
	 */
	private class MessageAdapter extends CursorAdapter {
		
		//@提示
		private class MyPortraitLongClickListener implements View.OnLongClickListener {

			private String mName;
			private String number;
			
			public MyPortraitLongClickListener(String number,String name){
				this.number = number;
				mName = name;
			}
			
			@Override
			public boolean onLongClick(View v) {
				String string = "@" + mName + "\f";
				Editable editable = mEditText.getEditableText();
				String str = editable.append(string).toString();
				mEditText.setText(str);
				mEditText.setSelection(str.length());
				
				String imUrl = remindHash.get(string);
				String value = "+86" + number + "_" + ProfileDO.getInstance().getGroupCode();
				if(!TextUtils.isEmpty(imUrl) && !imUrl.equals(value)){
					remindHash.put(string, imUrl + ";" + value);
				}else{
					remindHash.put(string, value);
				}
				
				return true;
			}
		}
		
		/**
		 * Row references for one bind. A new holder is made on every bind and never stored as a
		 * view tag. Which fields get set depends on the content type and direction, so the others
		 * stay null.
		 */
		private class ViewHolder {
			CheckBox cbSelect_me;
			CheckBox cbSelect_other;
			ImageView ivError;
			GifImageView ivExrpession;
			ImageView ivImg;
			TextView ivLetterRead;
			ImageView ivMsgLogo;
			ImageView ivPlay;
			RoundImageView ivRound;
			ImageView ivTip;
			ProgressBar pbOutgoing;
			RcsMessage rcsMessage;
			RelativeLayout rlVoice;
			TextView tvCreateTime;
			TextView tvMessage;
			TextView tvOther;
			TextView tvOutgoing;
			TextView tvTime;
			TextView tvTitle;
			TextView tvVoiceTime;
			TextView tvWishing1;
			TextView tvWishing2;
		}
		
		/**
		 * Plays a local video when its file exists, marked "local". Otherwise it passes the remote
		 * trsf URL.
		 */
		private class MyVideoClickListener implements View.OnClickListener {
			private RcsMessage rcsMessage;
			
			public MyVideoClickListener(RcsMessage Message) {
				rcsMessage = Message;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, PlayVideoActivity.class);
				if (!TextUtils.isEmpty(rcsMessage.content)) {
					File file = new File(rcsMessage.content);
					if (file.exists()) {
						intent.putExtra("type", "local");
						intent.putExtra("thumbUrl", rcsMessage.content);
					}else {
						intent.putExtra("thumbUrl", rcsMessage.getTrsf());
					}
				}else {
					intent.putExtra("thumbUrl", rcsMessage.getTrsf());
				}
				startActivity(intent);
			}
		}

        /**
         * expression click listener
         */
        private class MyExpressionClickListener implements OnClickListener {
            private String expressionCode;

            public MyExpressionClickListener(String expressionCode) {
                this.expressionCode = expressionCode;
            }

            /**
             * Opens the expression preview for the tapped code.
             */
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MessageActivity.this, ExpressionActivity.class);
                intent.putExtra("expression_code", expressionCode);
                startActivity(intent);
            }
        }
		
		/**
		 * Fills one row in four steps: bottom padding on the last row, checkbox and avatar for
		 * every type except 5 and 9, content and status for the row's type, and finally click
		 * handlers chosen by select mode. Status changes written here, such as marking a new file
		 * row as sending, go to the provider and so cause a reload through onContentChanged.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (cursor != null && !cursor.isClosed()) {
				// 最后一条消息底部留出间距
				if (cursor.getPosition() == cursor.getCount() - 1) {
					view.setPadding(0, 0, 0, Utility.dip2px(RCSApp.getInstance(), 10.0F));
				} else {
					view.setPadding(0, 0, 0, 0);
				}
				RcsMessage msg = new RcsMessage(cursor);
				ViewHolder holder = new ViewHolder();
				// 系统消息和通知消息不显示选择框与头像
				if (msg.contentType != 5 && msg.contentType != 9) {
					// Checkboxes reflect mRcsMap, so checked rows stay checked across reloads.
					if (msg.sendOrRecv == 1) {
						view.findViewById(R.id.select_check_other).setVisibility(showSelectCheck ? View.VISIBLE : View.GONE);
						holder.cbSelect_other = (CheckBox) view.findViewById(R.id.select_check_other);
						holder.cbSelect_other.setChecked(mRcsMap.containsKey(msg.id));
					} else {
						view.findViewById(R.id.select_check_me).setVisibility(showSelectCheck ? View.VISIBLE : View.GONE);
						holder.cbSelect_me = (CheckBox) view.findViewById(R.id.select_check_me);
						holder.cbSelect_me.setChecked(mRcsMap.containsKey(msg.id));
					}
					// Own messages use the profile avatar. Received ones depend on the
					// conversation type.
					if (msg.sendOrRecv == 0) {
						MsgUtil.getAvatarBitmap((ImageView) view.findViewById(R.id.im_item_photo_me),
								ProfileDO.getInstance().getAvatarUrl(), ProfileDO.getInstance().getName());
						view.findViewById(R.id.im_item_photo_me).setOnClickListener(new MyPortraitClickListener(ProfileDO.getInstance().getUid()));
					} else if (mConversation != null) {
						int type = mConversation.getType();
						if (type == 0) {//单聊天
							String phonenum = MsgUtil.formatPhoneNum(msg.address);
							MsgUtil.getAvatarBitmap((ImageView) view.findViewById(R.id.im_item_photo_other), msg.getUrl(), msg.getName());
							if (msg.sendOrRecv == 1 && msg.contentType != 5) {
								holder.tvOther = (TextView) view.findViewById(R.id.im_item_address_other);
								holder.tvOther.setVisibility(View.VISIBLE);
								holder.tvOther.setText(msg.getName() == null ? getResources().getString(R.string.name_unknow) : msg.getName());
								if (msg.getName() == null) {
									MyLogger.getLogger("messageActivity").d("未知名单聊相关信息：address:" + phonenum);
								}
							}
							view.findViewById(R.id.im_item_photo_other).setOnClickListener(new MyPortraitClickListener(phonenum));
						} else if (type == 1) {//群聊天
							String phonenum = MsgUtil.formatPhoneNum(msg.address);
							// Group senders prefer the name and avatar cached from the loaded page
							// in hash_contact.
							MsgContactBean msgContactBean = hash_contact.get(phonenum);
							if (msgContactBean != null) {
								MsgUtil.getAvatarBitmap((ImageView) view.findViewById(R.id.im_item_photo_other), msgContactBean.getImg(), msgContactBean.getName());
							} else {
								MsgUtil.getAvatarBitmap((ImageView) view.findViewById(R.id.im_item_photo_other), msg.getUrl(), msg.getName());
							}
							view.findViewById(R.id.im_item_photo_other).setOnClickListener(new MyPortraitClickListener(phonenum));
							// Only group avatars support the long-press mention.
							view.findViewById(R.id.im_item_photo_other).setOnLongClickListener(new MyPortraitLongClickListener(phonenum, msg.getName()));
							if (msg.sendOrRecv == 1 && msg.contentType != 5) {
								holder.tvOther = (TextView) view.findViewById(R.id.im_item_address_other);
								holder.tvOther.setVisibility(View.VISIBLE);
								holder.tvOther.setText(msgContactBean == null
										? msg.getName() == null ? getResources().getString(R.string.name_unknow) : msg.getName()
										: msgContactBean.getName());
								if (msgContactBean == null && msg.getName() == null) {
									MyLogger.getLogger("messageActivity").d("未知名群相关信息：address:" + phonenum);
								}
							} else {
								view.findViewById(R.id.im_item_address_other).setVisibility(View.GONE);
							}
						} else if (type == 9) {
							// The type 9 conversation shows a fixed contact's avatar, or the team
							// icon when there is none.
							ContactInfo cb = ContactsUtil.getInstance(MessageActivity.this).getSectartyInfo();
							if (cb != null) {
								cb.showAvatar((ImageView) view.findViewById(R.id.im_item_photo_other), MessageActivity.this);
								view.findViewById(R.id.im_item_photo_other).setOnClickListener(new MyPortraitClickListener(cb));
							} else {
								((ImageView) view.findViewById(R.id.im_item_photo_other)).setImageResource(R.drawable.msg_icon_team);
							}
						} else {
							((ImageView) view.findViewById(R.id.im_item_photo_other)).setImageResource(R.drawable.msg_icon_team);
						}
					}
				}
				switch (msg.contentType) {
				case 0:
				case 12: {
					if (msg.sendOrRecv == 1) {
						holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_incoming);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						// backup1 "task" marks a message already turned into a task, which is
						// shown with a tip icon.
						if (msg.backup1 != null && msg.backup1.equals("task")) {
							view.findViewById(R.id.iv_rec_task_tip).setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.iv_rec_task_tip).setVisibility(View.GONE);
						}
						view.findViewById(R.id.tv_msg_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
					} else {
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_text_state_outgoing);
						holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_outgoing);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.msg_text_outgoing);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
						if (msg.backup1 != null && msg.backup1.equals("task")) {
							view.findViewById(R.id.iv_send_task_tip).setVisibility(View.VISIBLE);
						} else {
							view.findViewById(R.id.iv_send_task_tip).setVisibility(View.GONE);
						}
						view.findViewById(R.id.container_msg_outgoing).setOnLongClickListener(new MyItemOnClickListener(holder));
					}
					holder.ivMsgLogo = (ImageView) view.findViewById(R.id.iv_msg_logo);
					setMsgLogo(msg.getMsgLogo(), holder.ivMsgLogo);
					setDateElement(cursor, holder.tvTime);
					// Outgoing text status: 1 shows the spinner, 2 shows nothing, 3 shows the
					// retry icon, and any other value shows the spinner.
					if (msg.sendOrRecv == 0) {
						switch (msg.status) {
						case 1:
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							holder.ivError.setVisibility(View.GONE);
							break;
						case 2:
							holder.pbOutgoing.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.GONE);
							break;
						case 3:
							holder.pbOutgoing.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.VISIBLE);
							break;
						default:
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							break;
						}
					}
					// Smiley spans are added first and links second, so both decorations apply.
					CharSequence chars = EmojiManager.addSmileySpans(msg.getContent());
					chars = com.evrerel.chinamobile.util.StringUtils.addWebUrlLink(chars, MessageActivity.this);
					holder.tvMessage.setText(chars);
					holder.tvMessage.setMovementMethod(LinkMovementClickMethod.getInstance(MessageActivity.this));
					break;
				}
				case 1:
					if (msg.sendOrRecv == 1) {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.container_image_bg_incoming);
						holder.tvOutgoing = (TextView) view.findViewById(R.id.tv_thumb_outgoing);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						holder.ivRound = (RoundImageView) view.findViewById(R.id.iv_thumb_incoming);
					} else {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.container_image_bg_outgoing);
						holder.ivRound = (RoundImageView) view.findViewById(R.id.iv_thumb_outgoing);
						holder.tvOutgoing = (TextView) view.findViewById(R.id.tv_thumb_outgoing);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.pb_thumb_outgoing);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_img_state_outgoing);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
					}
					holder.ivMsgLogo = (ImageView) view.findViewById(R.id.iv_msg_logo);
					setMsgLogo(msg.getMsgLogo(), holder.ivMsgLogo);
					setDateElement(cursor, holder.tvTime);
					holder.ivRound.setRect_adius(28.0F);
					loadBitmap(msg, holder.ivRound, holder.rlVoice);
					holder.ivRound.setOnLongClickListener(new MyItemOnClickListener(holder));
					// Image status: 0 shows 0% dimmed while no listener is registered; 1 dims the
					// image and shows the percent stored in backup3; 2 clears everything; 3 drops
					// the listener and shows retry.
					switch (msg.status) {
					case 0:
						if (!MessageService.mFileMap.containsKey(msg.id)) {
							holder.tvOutgoing.setText("0%");
							holder.ivRound.setColorFilter(getResources().getColor(R.color.bgcor5));
							holder.ivError.setVisibility(View.GONE);
						}
						break;
					case 1:
						holder.ivError.setVisibility(View.GONE);
						holder.ivRound.setColorFilter(getResources().getColor(R.color.bgcor5));
						holder.tvOutgoing.setVisibility(View.VISIBLE);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(msg.backup3)) {
							int percent = Integer.parseInt(msg.backup3);
							holder.tvOutgoing.setText(percent + "%");
						}
						break;
					case 2:
						holder.ivError.setVisibility(View.GONE);
						holder.ivRound.clearColorFilter();
						holder.tvOutgoing.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.GONE);
						break;
					case 3:
						MessageService.mFileMap.remove(msg.id);
						holder.ivRound.clearColorFilter();
						holder.tvOutgoing.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivError.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					break;
				case 2: {
					if (msg.sendOrRecv == 1) {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.ll_audio);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						holder.tvVoiceTime = (TextView) view.findViewById(R.id.tv_audio_duration_incoming);
						holder.ivTip = (ImageView) view.findViewById(R.id.tv_audio_tip_incoming);
						if (msg.backup1 != null) {
							holder.ivTip.setVisibility(View.GONE);
						} else {
							holder.ivTip.setVisibility(View.VISIBLE);
						}
						// For received voice, scale holds the duration. A value of 0 falls back to
						// measuring the local file.
						int voice_time = Integer.parseInt(msg.scale);
						if (voice_time == 0 && !msg.content.equals("")) {
							voice_time = voiceRecorder.getAudioTime(msg.content);
						}
						holder.tvVoiceTime.setText(voice_time + "\"");
						view.findViewById(R.id.container_audio_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
					} else {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.rl_voice_outgoing_item);
						holder.tvVoiceTime = (TextView) view.findViewById(R.id.tv_audio_duration_outgoing);
						holder.tvVoiceTime.setVisibility(View.GONE);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.pb_audio_outgoing);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_voice_state_outgoing);
						holder.ivTip = (ImageView) view.findViewById(R.id.tv_audio_tip_incoming);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
						view.findViewById(R.id.container_audio_outgoing).setOnLongClickListener(new MyItemOnClickListener(holder));
					}
					// 语音气泡宽度随时长增加，最多占屏宽的6/10
					ViewGroup.LayoutParams layoutParams = holder.rlVoice.getLayoutParams();
					// Bubble width is duration times 10 plus a fifth of the screen, capped at 6/10
					// of it. On 1080 px, 20 s gives 200 + 216 = 416 px, and 60 s gives 816, which
					// is capped at 648.
					int voice_time;
					if (msg.content.equals("") && msg.scale != null) {
						voice_time = Integer.parseInt(msg.scale);
					} else {
						voice_time = voiceRecorder.getAudioTime(msg.content);
					}
					int rl_width = voice_time * 10 + mDisplayMetrics.widthPixels / 5;
					if (rl_width > mDisplayMetrics.widthPixels / 10 * 6) {
						rl_width = mDisplayMetrics.widthPixels / 10 * 6;
					}
					layoutParams.width = rl_width;
					layoutParams.height = Utility.dip2px(RCSApp.getInstance(), 43.0F);
					holder.ivMsgLogo = (ImageView) view.findViewById(R.id.iv_msg_logo);
					setMsgLogo(msg.getMsgLogo(), holder.ivMsgLogo);
					setDateElement(cursor, holder.tvTime);
					// Voice status 0: a row with no listener gets one, is marked status 1 both in
					// the provider and locally, and shows the spinner.
					switch (msg.status) {
					case 0:
						if (!MessageService.mFileMap.containsKey(msg.id)) {
							MyFileListener listener = (MyFileListener) MessageService.mFileMap.get(msg.id);
							if (listener == null) {
								listener = new MyFileListener();
								MessageService.mFileMap.put(msg.id, listener);
							}
							holder.ivError.setVisibility(View.GONE);
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							listener.setView(holder, msg, 2);
							ContentValues values = new ContentValues();
							values.put("_status", 1);
							getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, msg.id), values, null, null);
							msg.status = 1;
						}
						break;
					case 1: {
						holder.ivError.setVisibility(View.GONE);
						MyFileListener listener = (MyFileListener) MessageService.mFileMap.get(msg.id);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						if (listener != null) {
							listener.setView(holder, msg, 2);
						}
						break;
					}
					case 2: {
						// For status 2, a hashMap entry whose first field is not 8 leaves the row
						// as it is. Otherwise the duration is shown and the listener is dropped.
						String str = MessageService.hashMap.get(msg.id);
						if (str != null && Integer.parseInt(str.split("-")[0]) != 8) {
							break;
						}
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivError.setVisibility(View.GONE);
						holder.tvVoiceTime.setVisibility(View.VISIBLE);
						int duration;
						if (msg.content.equals("") && msg.scale != null) {
							duration = Integer.parseInt(msg.scale);
						} else {
							duration = voiceRecorder.getAudioTime(msg.content);
						}
						holder.tvVoiceTime.setText(duration + "\"");
						MessageService.mFileMap.remove(msg.id);
						break;
					}
					case 3: {
						holder.ivError.setVisibility(View.VISIBLE);
						holder.tvVoiceTime.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.GONE);
						MessageService.mFileMap.remove(msg.id);
						break;
					}
					default:
						break;
					}
					// 正在播放的语音，把播放动画转到当前条目
					if (isPlaying && playingMap.containsKey(msg.id)) {
						((AnimationDrawable) playingMap.get(msg.id).getBackground()).stop();
						// The animation moves to the icon in this view, because the old view may
						// now belong to a different row.
						ImageView iv_out = (ImageView) view.findViewById(R.id.iv_audio_icon_outgoing);
						ImageView iv_in = (ImageView) view.findViewById(R.id.iv_audio_icon_incoming);
						if (msg.sendOrRecv == 1) {
							iv_in.setBackgroundResource(R.drawable.chatting_income_playing_audio);
							((AnimationDrawable) iv_in.getBackground()).start();
							playingMap.put(msg.id, iv_in);
						} else {
							iv_out.setBackgroundResource(R.drawable.chatting_outgo_playing_audio);
							((AnimationDrawable) iv_out.getBackground()).start();
							playingMap.put(msg.id, iv_out);
						}
					}
					break;
				}
				// Types 4 and 7 show the message content as text in their own text view.
				case 4:
					if (msg.sendOrRecv == 1) {
						holder.tvMessage = (TextView) view.findViewById(R.id.im_tv_voice_time);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
					} else {
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.tvMessage = (TextView) view.findViewById(R.id.tv_voice_time_outgoing);
					}
					setDateElement(cursor, holder.tvTime);
					holder.tvMessage.setText(msg.content);
					break;
				// System event rows show only the trimmed content and a date, with no avatar or
				// checkbox.
				case 5:
					holder.tvTime = (TextView) view.findViewById(R.id.im_item_system_date);
					holder.tvMessage = (TextView) view.findViewById(R.id.im_item_event_content);
					if (msg.content != null) {
						holder.tvMessage.setText(msg.content.trim());
					}
					setDateElement(cursor, holder.tvTime);
					break;
				case 6:
					if (msg.sendOrRecv == 1) {
						holder.tvMessage = (TextView) view.findViewById(R.id.item_rec_document_name);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						holder.tvOther = (TextView) view.findViewById(R.id.item_rec_document_size);
						holder.tvOutgoing = (TextView) view.findViewById(R.id.item_rec_tv_state);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.item_rec_pb_document_loading);
						holder.ivRound = (RoundImageView) view.findViewById(R.id.im_item_rec_document_icon);
						view.findViewById(R.id.container_document_incoming).setOnClickListener(new MyFileClickListener(holder));
						view.findViewById(R.id.container_document_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
					} else {
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_document_state_outgoing);
						holder.tvMessage = (TextView) view.findViewById(R.id.item_send_document_name);
						holder.tvOther = (TextView) view.findViewById(R.id.item_send_document_size);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.item_send_pb_document_loading);
						holder.tvOutgoing = (TextView) view.findViewById(R.id.item_send_tv_state);
						holder.ivRound = (RoundImageView) view.findViewById(R.id.im_item_send_document_icon);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
						view.findViewById(R.id.container_document_outgoing).setOnClickListener(new MyFileClickListener(holder));
						view.findViewById(R.id.container_document_outgoing).setOnLongClickListener(new MyItemOnClickListener(holder));
					}
					holder.ivRound.setRect_adius(10.0F);
					// Sent files read their name and size from the local file.
					switch (msg.sendOrRecv) {
					case 0: {
						File file = new File(msg.content);
						holder.tvMessage.setText(file.getName());
						setFileDrawable(file.getAbsolutePath(), holder, 0);
						holder.tvOther.setText(Utility.getFileSize(file.length()));
						break;
					}
					case 1: {
						// 未下载的文件内容为"文件名;大小"
						if (msg.content.contains(";")) {
							setFileDrawable(msg.content.split(";")[0], holder, 1);
							holder.tvOutgoing.setText("未下载");
							holder.tvMessage.setText(msg.content.split(";")[0]);
							holder.tvOther.setText(Utility.getFileSize(Long.parseLong(msg.content.split(";")[1])));
							break;
						}
						holder.tvOutgoing.setText("已下载");
						if (mListDialog != null && mListDialog.isShowing()) {
							mListDialog.dismiss();
						}
						File file = new File(msg.content);
						setFileDrawable(file.getAbsolutePath(), holder, 1);
						// Downloaded files are named "millis__original" by the download call
						// below, so the part after "__" is the original name; for example,
						// "123__report.pdf" shows "report.pdf".
						holder.tvMessage.setText(file.getName().split("__")[1]);
						holder.tvOther.setText(Utility.getFileSize(file.length()));
						break;
					}
					default:
						break;
					}
					holder.ivMsgLogo = (ImageView) view.findViewById(R.id.iv_msg_logo);
					setMsgLogo(msg.getMsgLogo(), holder.ivMsgLogo);
					setDateElement(cursor, holder.tvTime);
					// Labels by status: 1 sending, 2 sent, 3 send failed, 4 downloading, 6
					// download failed. Status 5 only hides the bar, once its hashMap entry is
					// absent or marks completion.
					switch (msg.status) {
					case 0:
						// Status 0 starts a transfer. A listener is bound; a sent file moves to
						// status 1, and a received one moves to status 4 and, if that update
						// changed a row, starts downloading into MTC_DOWNLOAD_PATH under the
						// "millis__" prefix.
						if (!MessageService.mFileMap.containsKey(msg.id)) {
							holder.pbOutgoing.setProgress(0);
							MyFileListener listener = (MyFileListener) MessageService.mFileMap.get(msg.id);
							if (listener == null) {
								listener = new MyFileListener();
								MessageService.mFileMap.put(msg.id, listener);
							}
							listener.setView(holder, msg, 6);
							switch (msg.sendOrRecv) {
							case 0: {
								holder.ivError.setVisibility(View.GONE);
								int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
								ContentValues values = new ContentValues();
								values.put("_status", 1);
								getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id), values, null, null);
								break;
							}
							case 1: {
								int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
								ContentValues values = new ContentValues();
								values.put("_status", 4);
								if (getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id), values, null, null) > 0
										&& mConversation != null) {
									MessageService.getService().doFileDownload(msg.id, msg.trsf,
											RCSApp.MTC_DOWNLOAD_PATH + "/" + System.currentTimeMillis() + "__" + new File(msg.getContent().split(";")[0]).getName(), listener);
								}
								break;
							}
							default:
								break;
							}
						}
						break;
					case 1: {
						holder.ivError.setVisibility(View.GONE);
						holder.tvOutgoing.setText("正在发送");
						String s = MessageService.hashMap.get(msg.id);
						if (!TextUtils.isEmpty(msg.backup3)) {
							int percent = Integer.parseInt(msg.backup3);
							holder.pbOutgoing.setProgress(percent);
						}
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						break;
					}
					case 2:
						holder.ivError.setVisibility(View.GONE);
						holder.tvOutgoing.setText("已发送");
						holder.pbOutgoing.setVisibility(View.GONE);
						break;
					case 3:
						MessageService.mFileMap.remove(msg.id);
						holder.tvOutgoing.setText("发送失败");
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivError.setVisibility(View.VISIBLE);
						break;
					case 4: {
						String str = MessageService.hashMap.get(msg.id);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						holder.tvOutgoing.setText("正在下载");
						// Download progress comes from the "0-percent" entry in hashMap.
						if (str != null && Integer.parseInt(str.split("-")[0]) == 0) {
							holder.pbOutgoing.setProgress(Integer.parseInt(str.split("-")[1]));
						}
						break;
					}
					case 5: {
						String str = MessageService.hashMap.get(msg.id);
						if (str != null && Integer.parseInt(str.split("-")[0]) != 8) {
							break;
						}
						holder.pbOutgoing.setVisibility(View.GONE);
						MessageService.mFileMap.remove(msg.id);
						break;
					}
					case 6:
						holder.tvOutgoing.setText("下载失败");
						MessageService.mFileMap.remove(msg.id);
						holder.pbOutgoing.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					break;
				case 7:
					if (msg.sendOrRecv == 1) {
						holder.tvMessage = (TextView) view.findViewById(R.id.im_tv_voice_time);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
					} else {
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.tvMessage = (TextView) view.findViewById(R.id.tv_voice_time_outgoing);
					}
					setDateElement(cursor, holder.tvTime);
					holder.tvMessage.setText(msg.content);
					break;
				case 9: {
					holder.tvTime = (TextView) view.findViewById(R.id.tv_incoming_date);
					holder.tvMessage = (TextView) view.findViewById(R.id.tv_main_text_incoming);
					holder.tvTitle = (TextView) view.findViewById(R.id.tv_notification_title);
					holder.ivImg = (ImageView) view.findViewById(R.id.iv_notification);
					holder.tvCreateTime = (TextView) view.findViewById(R.id.tv_simple_date);
					// Notification rows show their own full timestamp as well as any date header.
					Date date = new Date(msg.getTime());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.tvCreateTime.setText(sdf.format(date));
					setDateElement(cursor, holder.tvTime);
					holder.tvMessage.setText(msg.content);
					holder.tvTitle.setText(msg.backup1);
					holder.ivImg.setTag(cursor.getPosition());
					if (!TextUtils.isEmpty(msg.trsf)) {
						holder.ivImg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(msg.trsf, holder.ivImg);
					} else {
						holder.ivImg.setVisibility(View.GONE);
					}
					final RcsMessage rcsMsg = msg;
					// Tapping the card opens the article with its title, image, time and content,
					// plus the height and width stored in backup2 and backup3.
					view.findViewById(R.id.container_articles_incoming).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MessageActivity.this, TeamDetailActivty.class);
							Bundle bundle = new Bundle();
							bundle.putString("title", rcsMsg.getBackup1());
							bundle.putString("img", rcsMsg.getTrsf());
							bundle.putLong("time", rcsMsg.getTime());
							bundle.putString("content", rcsMsg.getContent());
							bundle.putString("height", rcsMsg.getBackup2());
							bundle.putString("width", rcsMsg.getBackup3());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					break;
				}
				case 10: {
					if (msg.sendOrRecv == 1) {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.ll_audio);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						holder.tvVoiceTime = (TextView) view.findViewById(R.id.tv_audio_duration_incoming);
						holder.ivTip = (ImageView) view.findViewById(R.id.tv_audio_tip_incoming);
						if (msg.backup1 != null) {
							holder.ivTip.setVisibility(View.GONE);
						} else {
							holder.ivTip.setVisibility(View.VISIBLE);
						}
						int voiceTime = Integer.parseInt(msg.scale);
						if (voiceTime == 0 && !msg.content.equals("")) {
							voiceTime = voiceRecorder.getAudioTime(msg.content);
						}
						holder.tvVoiceTime.setText(voiceTime + "\"");
						view.findViewById(R.id.iv_voice_letter_icon_incoming).setVisibility(View.VISIBLE);
						view.findViewById(R.id.container_audio_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
					} else {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.rl_voice_outgoing_item);
						holder.tvVoiceTime = (TextView) view.findViewById(R.id.tv_audio_duration_outgoing);
						holder.tvVoiceTime.setVisibility(View.GONE);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.pb_audio_outgoing);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_voice_state_outgoing);
						holder.ivTip = (ImageView) view.findViewById(R.id.tv_audio_tip_incoming);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivLetterRead = (TextView) view.findViewById(R.id.tv_read_statu);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
						view.findViewById(R.id.iv_voice_letter_icon_outgoing).setVisibility(View.VISIBLE);
						if (mConversation != null) {
							int type = mConversation.getType();
							if (type == 1) {
								holder.ivLetterRead.setOnClickListener(new MyLetterOnClickListener(holder));
							}
						}
						view.findViewById(R.id.rl_voice_outgoing_item).setOnLongClickListener(new MyItemOnClickListener(holder));
					}
					// 语音气泡宽度随时长增加，最多占屏宽的6/10
					ViewGroup.LayoutParams layoutParams1 = holder.rlVoice.getLayoutParams();
					int voice_time1;
					if (msg.content.equals("") && msg.scale != null) {
						voice_time1 = Integer.parseInt(msg.scale);
					} else {
						voice_time1 = voiceRecorder.getAudioTime(msg.content);
					}
					int rl_width1 = voice_time1 * 10 + mDisplayMetrics.widthPixels / 5;
					if (rl_width1 > mDisplayMetrics.widthPixels / 10 * 6) {
						rl_width1 = mDisplayMetrics.widthPixels / 10 * 6;
					}
					layoutParams1.width = rl_width1;
					layoutParams1.height = Utility.dip2px(RCSApp.getInstance(), 43.0F);
					setDateElement(cursor, holder.tvTime);
					switch (msg.status) {
					case 0:
						if (!MessageService.mFileMap.containsKey(msg.id)) {
							MyFileListener listener = (MyFileListener) MessageService.mFileMap.get(msg.id);
							if (listener == null) {
								listener = new MyFileListener();
								MessageService.mFileMap.put(msg.id, listener);
							}
							holder.ivLetterRead.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.GONE);
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							listener.setView(holder, msg, 2);
							ContentValues values = new ContentValues();
							values.put("_status", 1);
						}
						break;
					case 1: {
						holder.ivError.setVisibility(View.GONE);
						MyFileListener listener = (MyFileListener) MessageService.mFileMap.get(msg.id);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						holder.ivLetterRead.setVisibility(View.GONE);
						if (listener != null) {
							listener.setView(holder, msg, 2);
						}
						break;
					}
					case 2: {
						String str = MessageService.hashMap.get(msg.id);
						if (str != null && Integer.parseInt(str.split("-")[0]) != 8) {
							break;
						}
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivError.setVisibility(View.GONE);
						holder.tvVoiceTime.setVisibility(View.VISIBLE);
						int duration = voiceRecorder.getAudioTime(msg.content);
						holder.tvVoiceTime.setText(duration + "\"");
						MessageService.mFileMap.remove(msg.id);
						holder.ivLetterRead.setVisibility(View.VISIBLE);
						// letterSendStatu derives the read-state label from backup2 and backup4.
						switch (letterSendStatu(msg.backup2, msg.backup4)) {
						case 1:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("全部送达");
							break;
						case 2:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("送达");
							break;
						case 3:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("全部已读");
							break;
						case 4:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("已读");
							break;
						case 5:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_unread);
							holder.ivLetterRead.setText("未读");
							break;
						case 6:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_unread);
							holder.ivLetterRead.setText(msg.backup2 + "人未读");
							break;
						default:
							holder.ivLetterRead.setVisibility(View.GONE);
							break;
						}
						break;
					}
					case 3:
						holder.ivError.setVisibility(View.VISIBLE);
						holder.tvVoiceTime.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivLetterRead.setVisibility(View.GONE);
						MessageService.mFileMap.remove(msg.id);
						break;
					default:
						break;
					}
					// 正在播放的语音，把播放动画转到当前条目
					if (isPlaying && playingMap.containsKey(msg.id)) {
						((AnimationDrawable) playingMap.get(msg.id).getBackground()).stop();
						ImageView iv_out = (ImageView) view.findViewById(R.id.iv_audio_icon_outgoing);
						ImageView iv_in = (ImageView) view.findViewById(R.id.iv_audio_icon_incoming);
						if (msg.sendOrRecv == 1) {
							iv_in.setBackgroundResource(R.drawable.chatting_income_playing_audio);
							((AnimationDrawable) iv_in.getBackground()).start();
							playingMap.put(msg.id, iv_in);
						} else {
							iv_out.setBackgroundResource(R.drawable.chatting_outgo_playing_audio);
							((AnimationDrawable) iv_out.getBackground()).start();
							playingMap.put(msg.id, iv_out);
						}
					}
					break;
				}
				case 11: {
					if (msg.sendOrRecv == 1) {
						holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_incoming);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						view.findViewById(R.id.iv_rec_task_tip).setVisibility(View.GONE);
						view.findViewById(R.id.iv_msg_logo).setVisibility(View.VISIBLE);
						view.findViewById(R.id.iv_text_letter_icon_incoming).setVisibility(View.VISIBLE);
						// Binding a received letter row marks that letter as read.
						FeatherLetterManager.getInstance(getApplicationContext()).setLetterIsRead(msg.id);
						view.findViewById(R.id.container_msg_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
					} else {
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_text_state_outgoing);
						holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_outgoing);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.msg_text_outgoing);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
						holder.ivLetterRead = (TextView) view.findViewById(R.id.tv_read_statu);
						view.findViewById(R.id.iv_text_letter_icon_outgoing).setVisibility(View.VISIBLE);
						if (mConversation != null) {
							int type = mConversation.getType();
							if (type == 1) {
								holder.ivLetterRead.setOnClickListener(new MyLetterOnClickListener(holder));
							}
						}
						view.findViewById(R.id.container_msg_outgoing).setOnLongClickListener(new MyItemOnClickListener(holder));
					}
					setDateElement(cursor, holder.tvTime);
					if (msg.sendOrRecv == 0) {
						switch (msg.status) {
						case 1:
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							holder.ivError.setVisibility(View.GONE);
							holder.ivLetterRead.setVisibility(View.GONE);
							break;
						case 2:
							holder.pbOutgoing.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.GONE);
							holder.ivLetterRead.setVisibility(View.VISIBLE);
							switch (letterSendStatu(msg.backup2, msg.backup4)) {
							case 1:
								holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
								holder.ivLetterRead.setText("全部送达");
								break;
							case 2:
								holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
								holder.ivLetterRead.setText("送达");
								break;
							case 3:
								holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
								holder.ivLetterRead.setText("全部已读");
								break;
							case 4:
								holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
								holder.ivLetterRead.setText("已读");
								break;
							case 5:
								holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_unread);
								holder.ivLetterRead.setText("未读");
								break;
							case 6:
								holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_unread);
								holder.ivLetterRead.setText(msg.backup2 + "人未读");
								break;
							default:
								holder.ivLetterRead.setVisibility(View.GONE);
								break;
							}
							break;
						case 3:
							holder.pbOutgoing.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.VISIBLE);
							holder.ivLetterRead.setVisibility(View.GONE);
							break;
						default:
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							break;
						}
					}
					CharSequence chars1 = EmojiManager.addSmileySpans(msg.getContent());
					chars1 = com.evrerel.chinamobile.util.StringUtils.addWebUrlLink(chars1, MessageActivity.this);
					holder.tvMessage.setText(chars1);
					holder.tvMessage.setMovementMethod(LinkMovementClickMethod.getInstance(MessageActivity.this));
					break;
				}
				case 13:
					holder.tvWishing1 = (TextView) view.findViewById(R.id.tv_des1);
					holder.tvWishing2 = (TextView) view.findViewById(R.id.tv_des5);
					holder.tvTime = (TextView) view.findViewById(R.id.im_item_date);
					// Short wishes (under 5 characters, with no emoji) use the second text view,
					// and longer ones use the first.
					if (msg.backup1.length() < 5 && !EmojiFilter.containsEmoji(msg.backup1)) {
						holder.tvWishing2.setVisibility(View.VISIBLE);
						holder.tvWishing1.setVisibility(View.GONE);
						holder.tvWishing2.setText(msg.backup1);
						setDateElement(cursor, holder.tvTime);
					} else {
						holder.tvWishing1.setVisibility(View.VISIBLE);
						holder.tvWishing2.setVisibility(View.GONE);
						holder.tvWishing1.setText(msg.backup1);
						setDateElement(cursor, holder.tvTime);
					}
					break;
				case 14:
					if (msg.sendOrRecv == 1) {
						holder.ivExrpession = (GifImageView) view.findViewById(R.id.iv_expression_incoming);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						holder.ivExrpession.setOnLongClickListener(new MyItemOnClickListener(holder));
					} else {
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_text_state_outgoing);
						holder.ivExrpession = (GifImageView) view.findViewById(R.id.iv_expression_outgoing);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.msg_text_outgoing);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
						holder.ivExrpession.setOnLongClickListener(new MyItemOnClickListener(holder));
					}
					holder.ivMsgLogo = (ImageView) view.findViewById(R.id.iv_msg_logo);
					setMsgLogo(msg.getMsgLogo(), holder.ivMsgLogo);
					setDateElement(cursor, holder.tvTime);
					if (msg.sendOrRecv == 0) {
						switch (msg.status) {
						case 1:
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							holder.ivError.setVisibility(View.GONE);
							break;
						case 2:
							holder.pbOutgoing.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.GONE);
							break;
						case 3:
							holder.pbOutgoing.setVisibility(View.GONE);
							holder.ivError.setVisibility(View.VISIBLE);
							break;
						default:
							holder.pbOutgoing.setVisibility(View.VISIBLE);
							break;
						}
					}
					if (!TextUtils.isEmpty(msg.getBackup1())) {
						// The drawable comes from the emoji parser, looked up by the code in
						// backup1.
						holder.ivExrpession.setImageResource(MiguEmojiParser.getInstance(RCSApp.getInstance()).getSmileyDrawableId(msg.getBackup1()));
					}
					break;
				case 15:
					if (msg.sendOrRecv == 1) {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.container_image_bg_incoming);
						holder.tvOutgoing = (TextView) view.findViewById(R.id.tv_thumb_outgoing);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
						holder.ivRound = (RoundImageView) view.findViewById(R.id.iv_thumb_incoming);
					} else {
						holder.rlVoice = (RelativeLayout) view.findViewById(R.id.container_image_bg_outgoing);
						holder.ivRound = (RoundImageView) view.findViewById(R.id.iv_thumb_outgoing);
						holder.tvOutgoing = (TextView) view.findViewById(R.id.tv_thumb_outgoing);
						holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.pb_thumb_outgoing);
						holder.ivPlay = (ImageView) view.findViewById(R.id.iv_video_incoming_shadow);
						holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
						holder.ivError = (ImageView) view.findViewById(R.id.iv_send_img_state_outgoing);
						holder.ivError.setOnClickListener(new RetrySendClick(msg));
					}
					holder.ivMsgLogo = (ImageView) view.findViewById(R.id.iv_msg_logo);
					setMsgLogo(msg.getMsgLogo(), holder.ivMsgLogo);
					setDateElement(cursor, holder.tvTime);
					holder.ivRound.setRect_adius(28.0F);
					loadVideoThumb(msg, holder.ivRound);
					// Video status: 0 and 1 hide the play icon, and 1 also shows the percent from
					// backup3. 2 shows the play icon, and 3 shows it together with retry.
					switch (msg.status) {
					case 0:
						holder.ivError.setVisibility(View.GONE);
						holder.ivPlay.setVisibility(View.GONE);
						break;
					case 1:
						holder.ivError.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						if (msg.backup3 != null) {
							int percent = Integer.parseInt(msg.backup3);
							holder.tvOutgoing.setText(percent + "%");
						}
						holder.ivPlay.setVisibility(View.GONE);
						break;
					case 2:
						holder.ivError.setVisibility(View.GONE);
						holder.tvOutgoing.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivPlay.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.tvOutgoing.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.GONE);
						holder.ivPlay.setVisibility(View.VISIBLE);
						holder.ivError.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// Set last, after every listener holding this holder has been created. The
				// listeners read it only when tapped.
				holder.rcsMessage = msg;
				// 选择模式下点击条目为勾选，否则为正常操作
				if (showSelectCheck) {
					// Select mode sends taps on checkboxes and content areas to MyViewListener,
					// which toggles the selection.
					if (holder.cbSelect_me != null) {
						holder.cbSelect_me.setOnClickListener(new MyViewListener(holder));
					}
					if (holder.cbSelect_other != null) {
						holder.cbSelect_other.setOnClickListener(new MyViewListener(holder));
					}
					switch (msg.contentType) {
					case 0:
						holder.tvMessage.setOnClickListener(new MyViewListener(holder));
						break;
					case 1:
						holder.ivRound.setOnClickListener(new MyViewListener(holder));
						break;
					case 2:
						if (msg.sendOrRecv == 0) {
							view.findViewById(R.id.container_audio_outgoing).setOnClickListener(new MyViewListener(holder));
						} else {
							view.findViewById(R.id.container_audio_incoming).setOnClickListener(new MyViewListener(holder));
						}
						break;
					case 6:
						if (msg.sendOrRecv == 0) {
							view.findViewById(R.id.container_document_outgoing).setOnClickListener(new MyViewListener(holder));
						} else {
							view.findViewById(R.id.container_document_incoming).setOnClickListener(new MyViewListener(holder));
						}
						break;
					default:
						break;
					}
				} else {
					// Normal mode restores each type's usual tap and long-press actions.
					switch (msg.contentType) {
					case 0:
						holder.tvMessage.setOnClickListener(null);
						holder.tvMessage.setOnLongClickListener(new MyItemOnClickListener(holder));
						break;
					case 1: {
						// 当前图片在图片列表中的位置
						int i = 0;
						// Finds this image's index in array_pic. When the image is absent, i ends
						// at the list size and the click listener ignores the tap.
						for (RcsMessage msg1 : array_pic) {
							if (msg1.id == msg.id) {
								break;
							}
							i++;
						}
						holder.ivRound.setOnClickListener(new MyImageClickListener(i, msg.sendOrRecv, msg.getName()));
						break;
					}
					case 2:
						if (msg.sendOrRecv == 0) {
							view.findViewById(R.id.container_audio_outgoing).setOnClickListener(new PlayAudioClick(FileUtil.getFileInfo(MessageActivity.this, msg.content),
									true, (ImageView) view.findViewById(R.id.iv_audio_icon_outgoing), holder));
						} else {
							view.findViewById(R.id.container_audio_incoming).setOnClickListener(new PlayAudioClick(FileUtil.getFileInfo(MessageActivity.this, msg.content),
									false, (ImageView) view.findViewById(R.id.iv_audio_icon_incoming), holder));
						}
						break;
					case 6:
						if (msg.sendOrRecv == 0) {
							view.findViewById(R.id.container_document_outgoing).setOnClickListener(new MyFileClickListener(holder));
							view.findViewById(R.id.container_document_outgoing).setOnLongClickListener(new MyItemOnClickListener(holder));
						} else {
							view.findViewById(R.id.container_document_incoming).setOnClickListener(new MyFileClickListener(holder));
							view.findViewById(R.id.container_document_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
						}
						break;
					case 10:
						if (msg.sendOrRecv == 0) {
							view.findViewById(R.id.rl_voice_outgoing_item).setOnClickListener(new PlayAudioClick(FileUtil.getFileInfo(MessageActivity.this, msg.content),
									true, (ImageView) view.findViewById(R.id.iv_audio_icon_outgoing), holder));
						} else {
							view.findViewById(R.id.container_audio_incoming).setOnClickListener(new PlayAudioClick(FileUtil.getFileInfo(MessageActivity.this, msg.content),
									false, (ImageView) view.findViewById(R.id.iv_audio_icon_incoming), holder));
						}
						break;
					case 11:
						holder.tvMessage.setOnClickListener(null);
						holder.tvMessage.setOnLongClickListener(new MyItemOnClickListener(holder));
						break;
					case 13:
						if (msg.sendOrRecv == 0) {
							// Red packets: a tap opens or grabs the packet, and a long press shows
							// the delete menu.
							view.findViewById(R.id.container_image_outgoing).setOnClickListener(new MyRedPacketClickListener(holder));
							view.findViewById(R.id.container_image_outgoing).setOnLongClickListener(new MyItemOnClickListener(holder));
						} else {
							view.findViewById(R.id.container_image_bg_incoming).setOnClickListener(new MyRedPacketClickListener(holder));
							view.findViewById(R.id.container_image_bg_incoming).setOnLongClickListener(new MyItemOnClickListener(holder));
						}
						break;
					case 14:
						holder.ivExrpession.setOnClickListener(new MyExpressionClickListener(msg.getBackup1()));
						break;
					case 15:
						holder.ivRound.setOnClickListener(new MyVideoClickListener(holder.rcsMessage));
						holder.ivRound.setOnLongClickListener(new MyItemOnClickListener(holder));
						break;
					default:
						break;
					}
				}
			}
		}

		private LayoutInflater mInflater;

		public MessageAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Inflates a layout by content type and by direction, where _send_recv 0 means sent.
		 * Content types with no case return null.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = null;

			final int contentType = cursor.getInt(cursor
					.getColumnIndex("_content_type"));

			// 0 marks a sent message, anything else a received one
			final int sendOrReceive = cursor.getInt(cursor.getColumnIndex("_send_recv"));
			switch (contentType) {


				case 0:

					if (sendOrReceive == 0) {

						view = mInflater
								.inflate(R.layout.im_item_me_msg, null);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_msg,
								null);
					}
					break;
				case 1:

					if (sendOrReceive == 0) {

						view = mInflater.inflate(R.layout.im_item_me_img,
								parent, false);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_img,
								parent, false);
					}
					break;
				case 2:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(
								R.layout.im_item_me_voice, parent,
								false);

					} else {

						view = mInflater.inflate(
								R.layout.im_item_other_voice, parent,
								false);
					}
					break;
				case 4:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(R.layout.im_item_me_video, parent,
								false);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_video,
								parent, false);
					}
					break;
				case 5:
					view = mInflater.inflate(R.layout.im_item_system_event, parent, false);
					break;
				case 6:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(R.layout.im_item_me_document,
								parent, false);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_document,
								parent, false);
					}
					break;
				case 7:
					if (sendOrReceive == 0) {

						view = mInflater
								.inflate(R.layout.im_item_me_audio, parent,
										false);

					} else {

						view = mInflater.inflate(
								R.layout.im_item_other_audio,
								parent, false);
					}
					break;
				case 9:

					view = mInflater.inflate(R.layout.notification_item, parent, false);
					break;
				case 10:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(
								R.layout.im_item_me_voice, parent,
								false);

					} else {

						view = mInflater.inflate(
								R.layout.im_item_other_voice, parent,
								false);
					}
					break;
				case 11:

					if (sendOrReceive == 0) {

						view = mInflater
								.inflate(R.layout.im_item_me_msg, null);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_msg,
								null);
					}
					break;
				case 12:
					if (sendOrReceive == 0) {
						view = mInflater.inflate(R.layout.im_item_me_msg, null);
					} else {

						view = mInflater.inflate(R.layout.im_item_other_msg_remind,
								null);
					}
					break;
				case 13:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(R.layout.im_item_me_redpacket,
								null);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_redpacket,
								null);
					}
					break;
				case 14:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(R.layout.im_item_me_expression, null);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_expression,
								null);
					}
					break;
				case 15:
					if (sendOrReceive == 0) {

						view = mInflater.inflate(R.layout.im_item_me_little_video, null);

					} else {

						view = mInflater.inflate(R.layout.im_item_other_little_video,
								null);
					}
					break;
				default:
					break;
			}
			return view;
		}

		/**
		 * Slot count for getItemViewType, which returns values from 0 to 23. This count must stay
		 * above the largest slot returned.
		 */
		@Override
		public int getViewTypeCount() {
			return 24;
		}

		/**
		 * Gives each content type and direction pair its own slot: for example, received text 0,
		 * sent text 1, sent voice 4, received voice 5. Types with no slot, such as 12, return -1,
		 * which ListView treats as not recyclable, so those rows get a new view every time.
		 */
		@Override
		public int getItemViewType(int position) {
			Cursor tempCursor = getCursor();
			tempCursor.moveToPosition(position);
			int itemTyRecv;
			int cType = tempCursor.getInt(tempCursor
					.getColumnIndex("_content_type"));
			switch (cType) {
				case 0:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 1;
					} else {
						itemTyRecv = 0;
					}
					break;
				case 1:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 3;
					} else {
						itemTyRecv = 2;
					}
					break;
				case 2:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 4;
					} else {
						itemTyRecv = 5;
					}
					break;
				case 4:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 9;
					} else {
						itemTyRecv = 10;
					}

					break;
				case 5:
					itemTyRecv = 6;
					break;
				case 6:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 11;
					} else {
						itemTyRecv = 12;
					}
					break;
				case 7:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 7;
					} else {
						itemTyRecv = 8;
					}
					break;
				case 9:
					itemTyRecv = 13;
					break;
				case 10:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 16;
					} else {
						itemTyRecv = 17;
					}
					break;
				case 11:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {

						itemTyRecv = 15;
					} else {
						itemTyRecv = 14;
					}
					break;
				case 13:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 18;
					} else {
						itemTyRecv = 19;
					}
					break;
				case 14:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 20;
					} else {
						itemTyRecv = 21;
					}
					break;
				case 15:
					if (tempCursor.getInt(tempCursor
							.getColumnIndex("_send_recv")) == 0) {
						itemTyRecv = 22;
					} else {
						itemTyRecv = 23;
					}
					break;
				default:
					itemTyRecv = -1;
					break;

			}
			return itemTyRecv;
		}

        /**
         * Chooses a file icon by lower-cased suffix. A sent apk (data 0) shows the package's own
         * icon and label when they can be read; a received one (data 1) shows the generic apk
         * icon. Image suffixes load the file itself only when given a full path. Suffixes with no
         * branch leave the icon as it was.
         */
        private void setFileDrawable(String str,ViewHolder holder,int data){
            str = str.toLowerCase(Locale.ENGLISH);
            if(str.endsWith("apk")){
                if(1==data)
                    holder.ivRound.setImageResource(R.drawable.msg_icon_content_apk);
                else{
                    ApplicationInfo appInfo = ExplorerActivity.getApplicationInfo(MessageActivity.this,str);
                    if(appInfo!=null){
                        holder.ivRound.setImageDrawable(pManager.getApplicationIcon(appInfo));
                        holder.tvMessage.setText(pManager.getApplicationLabel(appInfo));
                    }
                    else
                        holder.ivRound.setImageResource(R.drawable.msg_icon_content_apk);
                }
            }else if(str.endsWith("txt"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_text);
            else if(str.endsWith("xls") || str.endsWith("xlsx"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_excel);
            else if(str.endsWith("doc") || str.endsWith("docx"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_word);
            else if(str.endsWith("ppt") || str.endsWith("pptx"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_ppt);
            else if(str.endsWith("jpeg") || str.endsWith("png") || str.endsWith("jpg")){
                // only a full path can be loaded as a local image
                if(!str.contains("/"))
                    holder.ivRound.setImageResource(R.drawable.mail_picture_attachfile_icon);
                else{
                    ImageLoader.getInstance().displayImage("file://"+str,holder.ivRound);
                }
            }
            else if(str.endsWith("mp3") || str.endsWith("amr")||str.endsWith("m4a")||str.endsWith("wma")||str.endsWith("aac"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_music);
            else if(str.endsWith("rmvb") || str.endsWith("3gp")||str.endsWith("rm")||str.endsWith("asf")||str.endsWith("mp4")||str.endsWith("avi"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_video);
            else if(str.endsWith("pdf"))
                holder.ivRound.setImageResource(R.drawable.msg_icon_file_list_pdf);

        }
        /**
         * Shows the message's logo image when a URL is present and hides the view otherwise. A
         * null view is ignored.
         */
        private void setMsgLogo(String msglogo, ImageView ivMsgLogo) {
            if(!TextUtils.isEmpty(msglogo)&&(ivMsgLogo != null)){
                ivMsgLogo.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(msglogo,ivMsgLogo);
            }else if(ivMsgLogo != null){
                ivMsgLogo.setVisibility(View.GONE);
            }
        }


        /**
         * Shows a date header when this row's time, read from column 5 of the projection, is in
         * array_showtime. Rows that share a header time all show it.
         */
        private void setDateElement(Cursor cursor, TextView tvTime) {
            long current_time = cursor.getLong(5);
            if(array_showtime.contains(current_time)){
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(Utility.getDetailFormattedTime(MessageActivity.this, current_time));
            }else{
                tvTime.setVisibility(View.GONE);
            }
        }
         /**
          * Called on provider changes to the cursor. With a conversation, the total is read again
          * and the list reloads from the same startIndex, so new messages extend the page at its
          * end. Without one, the one-to-one conversation is ensured for the recipient and, once it
          * exists, looked up through token 101.
          */
         @Override
        protected void onContentChanged() {
            if (mConversation != null) {
                totleCount = getNewCount();
                queryMessageList(mConversation.getId(), startIndex);
            } else {
                int id = MessageService.getService().ensureConversationExists(0,
                        mCurrentRecipient, null, 0);
                if (id > 0)
                    queryConversation(mCurrentRecipient);
            }
        }

         /**
          * Tap on a file row. If the file is not downloaded and nothing is running, confirming
          * sets status 0, and the next bind starts the download. While downloading, a menu offers
          * cancel. A local file with nothing running opens in a viewer chosen by FileUtil's type.
          */
         private class MyFileClickListener implements View.OnClickListener {

            private ViewHolder holder;
            public MyFileClickListener(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if(holder.rcsMessage.content.contains(";")){
                    if(holder.pbOutgoing.getVisibility() == View.GONE){
                        View.OnClickListener okEvent = new View.OnClickListener() {
                             @Override
                             public void onClick(View arg0) {
                                 mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                                 ContentValues values = new ContentValues();

                                 values.put("_status", Integer.valueOf(0));

                                 getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, holder.rcsMessage.id), values, null, null);
                             }
                         };
                        Dialog dialog = DialogFactory.getConfirmDialog(MessageActivity.this, R.string.dialog_title_default, R.string.dialog_download_message_file_content, R.string.btn_subject_cancel, R.string.chatting_download, null, okEvent);
                        dialog.show();
                    }else{
                        mListDialog=DialogFactory.getListDialog(MessageActivity.this, title, new String[]{"取消下载"}, new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                switch (arg2) {
                                    case 0:
                                        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                                        MessageService.mTaskDownMap.get(holder.rcsMessage.id).isRunning = false;
                                        ContentValues values = new ContentValues();

                                        values.put("_status", Integer.valueOf(6));

                                        getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, holder.rcsMessage.id), values, null, null);
                                        break;
                                }
                                mListDialog.dismiss();
                            }

                        });
                    }
                } else{
                    if(holder.pbOutgoing.getVisibility() == View.GONE){
                        File file = new File(holder.rcsMessage.content);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        String type = FileUtil.getFileType(file.getAbsolutePath());
                        intent.setDataAndType(Uri.fromFile(file), type);
                        startActivity(intent);
                    }
                }

            }

        }

         /**
          * Toggles this row in mRcsMap and ticks or clears the checkbox on the side that matches
          * the message direction.
          */
         private class MyViewListener implements View.OnClickListener {

            private ViewHolder holder;

            public MyViewListener(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (holder.rcsMessage.sendOrRecv == 1) {
                    if (mRcsMap.get(holder.rcsMessage.id) != null) {
                        mRcsMap.remove(holder.rcsMessage.id);
                        holder.cbSelect_other.setChecked(false);
                    }else{
                        holder.cbSelect_other.setChecked(true);
                        mRcsMap.put(holder.rcsMessage.id, holder.rcsMessage);
                    }
                }else if(holder.rcsMessage.sendOrRecv == 0){
                    if (mRcsMap.get(holder.rcsMessage.id) != null) {
                        mRcsMap.remove(holder.rcsMessage.id);
                        holder.cbSelect_me.setChecked(false);
                    } else {
                        mRcsMap.put(holder.rcsMessage.id, holder.rcsMessage);
                        holder.cbSelect_me.setChecked(true);
                    }
                }
            }

        }

        /**
         * Opens contact detail, either by formatted number with request type 2 or by ContactInfo
         * with request type 1. When neither is set, it shows the unknown-detail toast.
         */
        private class MyPortraitClickListener implements View.OnClickListener {

            String tel;
            ContactInfo cb;

            public MyPortraitClickListener(String tel) {
                this.tel = tel;
            }

            public MyPortraitClickListener(ContactInfo cb) {
                this.cb = cb;
            }

            @Override
            public void onClick(View v) {

                if(tel == null&&cb == null){
                    Toast.makeText(MessageActivity.this,
                            MessageActivity.this.getResources().getString(R.string.name_detail_unknow),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (tel != null){
                    tel = MsgUtil.formatPhoneNum(tel);
                    Intent intent = new Intent(MessageActivity.this, ContactsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("request_type", 2);
                    bundle.putString("contactId", tel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                if (cb != null){
                    Intent intent = new Intent(MessageActivity.this,
                            ContactsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("contactInfo", cb);
                    bundle.putInt("request_type", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        }

        /**
         * Opens the picture viewer over every image on the page. Each entry uses the local content
         * path unless that path is empty or names a "Thumbnail_Small" file, in which case it uses
         * the remote trsf; entries with neither are left out.
         */
        private class MyImageClickListener implements View.OnClickListener {
            /**图片的传入位置**/
            int img_position;
            String  name;
            public MyImageClickListener(int img_positon,int from_type,String name){
                img_position=img_positon;
                this.name=name;
            }

            @Override
            public void onClick(View v) {
                // The position must fall inside the image list; otherwise the tap does nothing.
                if(array_pic.size()>0 && img_position<array_pic.size()){
                    ArrayList<RcsMessage>messages= new ArrayList<RcsMessage>(array_pic);
                    List<ImageBean> list = new ArrayList<ImageBean>();
                    if(messages!=null&&messages.size()>0){
                        for(int i=0;i<messages.size();i++){
                            ImageBean mImageBean = new ImageBean();
                            if(!TextUtils.isEmpty(messages.get(i).getContent())&&!messages.get(i).getContent().contains("Thumbnail_Small"))
                                mImageBean.setReal_link(messages.get(i).getContent());
                            else{
                                if(TextUtils.isEmpty(messages.get(i).getTrsf())){
                                    MyLogger.getLogger().e("该图片地址为空!");
                                    continue;
                                }
                                mImageBean.setReal_link(messages.get(i).getTrsf());
                            }
                            list.add(mImageBean);
                        }
                        Intent intent = new Intent(MessageActivity.this, CheckBigPicActivity.class);
                        intent.putParcelableArrayListExtra("pic_path", (ArrayList<ImageBean>) list);
                        intent.putExtra("current_position", img_position);
                        intent.putExtra("from", "msg");
                        startActivity(intent);
                    }
                }

            }
        }
        /**
         * red packet click listener
         */
        private class MyRedPacketClickListener implements OnClickListener {

            private ViewHolder holder;
            private String rpId = "";
            private String uid = "";
            private int tryTimes = 0;
            private int grabTryTimes = 0;
            private RedPacketParser parser;
            private RedPacketParser grabParser;
            private boolean isGroupPacket = false;

            /**
             * rpId comes from backup3, and uid is the phone number derived from the stored
             * account.
             */
            public MyRedPacketClickListener(ViewHolder holder) {
                this.holder = holder;
                this.rpId = holder.rcsMessage.backup3;
                String userId = RCSSharedPreferences.getString("account", "");
                this.uid = CommonUtil.getPhoneNum(userId);
            }

            /**
             * Requires a network connection. The sender's own packet in a one-to-one chat only
             * shows details; every other case, including group packets, tries to grab it.
             */
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(MessageActivity.this)) {
                    Toast.makeText(MessageActivity.this, getString(R.string.hint_network_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                showWaitingDialog();
                if (mConversation != null) {
                    int convType = mConversation.getType();
                    if (convType == 1) {
                        isGroupPacket = true;
                    } else {
                        isGroupPacket = false;
                    }
                } else {
                    isGroupPacket = false;
                }

                if (holder.rcsMessage.sendOrRecv == 0 && !isGroupPacket) {
                    // self send to single talk
                    requestRedpacketDetails();
                } else {
                    grabRedPacket();
                }
            }

            /**
             * query red packet detail
             */
            private void requestRedpacketDetails() {
                // Detail request carrying the packet id, the user id and size=10.
                final String url = RedPacketUrlUtil.getDetailRedPacket() + "?rp_id=" + rpId
                        + "&uid=" + uid + "&size=10";
                parser = new RedPacketParser() {
                    @Override
                    public void onFinish(Object rs) {
                        MyRedPacketClickListener.this.tryTimes = 0;
                        if (rs != null && rs instanceof PacketDetailResult) {
                            PacketDetailResult res = (PacketDetailResult) rs;
                            hideWaitingDialog();
                            Intent intent = new Intent(MessageActivity.this,
                                    PacketDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("PacketDetailResult", res);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            hideWaitingDialog();
                            MyLogger.getLogger().e("redpacket detail is null!");
                            Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailed(Object res) {
                        MyLogger.getLogger().e("redpacket detail internet error!");
                        // A 401 retries through the token step at most twice, as in getBindInfo.
                        // Other errors show the server's message.
                        if (res != null && res instanceof ErrorResult) {
                            // get token error
                            if (((ErrorResult) res).getState_code() == 401
                                    && MyRedPacketClickListener.this.tryTimes < 2) {
                                MyRedPacketClickListener.this.tryTimes++;
                                RedPacketTask task = new RedPacketTask(
                                        RedPacketTaskType.get_detail, MessageActivity.this,
                                        MyRedPacketClickListener.this.parser, url);
                                task.execute(UrlUtil.OAUTH_TOKEN);
                                return;
                            }

                            MyRedPacketClickListener.this.tryTimes = 0;
                            Toast.makeText(RCSApp.getInstance(), ((ErrorResult) res).getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        hideWaitingDialog();
                    }
                };
                String token = RCSSharedPreferences.getString("https_token", "");
                if (TextUtils.isEmpty(token)) {
                    RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail,
                            MessageActivity.this, parser, url);
                    task.execute(UrlUtil.OAUTH_TOKEN);
                } else {
                    RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(token,
                            RedPacketTaskType.get_detail, MessageActivity.this, parser);
                    getDetailTask.execute(url);
                }
            }

            /**
             * grab red packet
             */
            private void grabRedPacket() {
                // The grab answer may be a detail result, which opens the detail screen, or a grab
                // result, which opens RedPacketActivity with the chat type.
                grabParser = new RedPacketParser() {
                    @Override
                    public void onFinish(Object obj) {
                        MyRedPacketClickListener.this.grabTryTimes = 0;
                        if (obj != null && obj instanceof PacketDetailResult) {
                            jumpToDetail((PacketDetailResult) obj);
                            hideWaitingDialog();
                        } else if (obj != null && obj instanceof GrabResult) {
                            hideWaitingDialog();
                            jumpToPacket((GrabResult) obj);
                        } else {
                            hideWaitingDialog();
                            Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    private void jumpToPacket(GrabResult obj) {
                        Intent intent = new Intent(MessageActivity.this, RedPacketActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("GrabResult", obj);
                        if (mConversation != null)
                            intent.putExtra("conversation", mConversation.getId());
                        if (mConversation != null) {
                            int convType = mConversation.getType();
                            if (convType == 1) {
                                bundle.putString("type", "group");
                            } else if (convType == 0) {
                                bundle.putString("type", "single");
                            }
                        } else {
                            bundle.putString("type", "single");
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    private void jumpToDetail(PacketDetailResult obj) {
                        Intent intent = new Intent(MessageActivity.this,
                                PacketDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("PacketDetailResult", obj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailed(Object res) {
                        MyLogger.getLogger().e("redpacket detail internet error!");
                        if (res != null && res instanceof ErrorResult) {
                            // get token error
                            if (((ErrorResult) res).getState_code() == 401
                                    && MyRedPacketClickListener.this.grabTryTimes < 2) {
                                MyRedPacketClickListener.this.grabTryTimes++;

                                HashMap<String, String> nvp = new HashMap<String, String>();
                                nvp.put("rp_id", MyRedPacketClickListener.this.rpId);
                                nvp.put("uid", MyRedPacketClickListener.this.uid);
                                RedPacketTask task = new RedPacketTask(
                                        RedPacketTaskType.grab_redpacket, MessageActivity.this,
                                        MyRedPacketClickListener.this.grabParser,
                                        RedPacketUrlUtil.getGrabRedPacket(), nvp);
                                task.execute(UrlUtil.OAUTH_TOKEN);
                                return;
                            }
                            MyRedPacketClickListener.this.grabTryTimes = 0;
                            Toast.makeText(RCSApp.getInstance(), ((ErrorResult) res).getMsg(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        hideWaitingDialog();
                    }
                };
                // With a stored token, the grab is a direct POST with rp_id and uid. Without one,
                // RedPacketTask obtains the token first.
                String token = RCSSharedPreferences.getString("https_token", "");
                if (TextUtils.isEmpty(token)) {
                    HashMap<String, String> nvp = new HashMap<String, String>();
                    nvp.put("rp_id", rpId);
                    nvp.put("uid", uid);
                    RedPacketTask task = new RedPacketTask(RedPacketTaskType.grab_redpacket,
                            MessageActivity.this, grabParser,
                            RedPacketUrlUtil.getGrabRedPacket(), nvp);
                    task.execute(UrlUtil.OAUTH_TOKEN);
                } else {
                    RedPacketRequestPostTask grabTask = new RedPacketRequestPostTask(token,
                            RedPacketTaskType.grab_redpacket, MessageActivity.this, grabParser);
                    grabTask.addNameValuePair("rp_id", rpId);
                    grabTask.addNameValuePair("uid", uid);
                    grabTask.execute(RedPacketUrlUtil.getGrabRedPacket());
                }
            }

        }
	}
	
	/**
	 * Sender name and avatar by formatted number, collected from received messages on each loaded
	 * page. Later messages overwrite earlier ones.
	 */
	private HashMap<String , MsgContactBean> hash_contact = new HashMap<String, MsgContactBean>();

	// 窗口是否已经查询Draft
	private boolean mDraftIsQueried = false;
	// 对话已读取被标记
	private boolean mHasMarkConversationReaded = false;

	/**
	 * 事件处理类，使用数据库的操作类
	 * 
	 */
	private class MessageQueryHandler extends AsyncQueryHandler {

		public MessageQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Runs on the main thread, where the handler was created. Token 100 is the message page,
		 * 101 the conversation for a recipient, and 102 the draft.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			switch (token) {
			case 100:

				// The cursor is not closed here. changeCursor hands it to the adapter, which
				// closes the previous cursor.
				if (cursor != null) {
					clearImgList();
					ArrayList<Long> array_time = new ArrayList<Long>();
					while (cursor.moveToNext()) {
						RcsMessage message = new RcsMessage(cursor);
						array_time.add(message.getTime());
						if (message.getContentType() == 1) {
							array_pic.add(message);
						}

						// 收集发送人信息
						if (message.sendOrRecv == 1) {
							String phone = MsgUtil
									.formatPhoneNum(message.address);
							MsgContactBean bean = new MsgContactBean();
							bean.setName(message.getName());
							bean.setImg(message.getUrl());
							hash_contact.put(phone, bean);
						}
					}
					if (array_time.size() > 0) {
						// The times are sorted before getShowTimeList runs, because rows arrive in
						// _id order.
						Collections.sort(array_time);
						getShowTimeList(array_time);
					}
					// Refresh the conversation data
					mAdapter.changeCursor(cursor);
					// An empty page after the first load means nothing is shown at this offset, so
					// the next older page is requested at once.
					if (cursor.getCount() == 0 && !isFirstLoad) {// 表示查询无结果
						isLoading = false;
						onRefresh();// 继续查询
					} else {
						// 消息发送后撤底部,如果是正在加载导致请求才跳转到这个位置
						if (isMessageSend || isFirstLoad) {
							// A send or the first load leaves positioning to the transcript mode.
							isMessageSend = false;
							isFirstLoad = false;
						} else {// 多次刷新只会滑动到最上
							// After a pull, the selection keeps the reader near the previous top.
							// The last short page selects endPosition + 1, and a full page loaded
							// while at the top selects numberSize + 1, which is 21.
							if (isLoading) {
								if (startIndex == 0) {
									mListView.setSelection(endPosition + 1);
								} else {
									if (mListView.getFirstVisiblePosition() == 0) {
										mListView.setSelection(numberSize + 1);
									} else {
										mListView.setSelection(mListView
												.getFirstVisiblePosition() + 1);
									}
								}
								isLoading = false;
							} else {
								// Other reloads follow the user, and auto-scrolling continues only
								// if the list was at the bottom.
								if (isBottom) {
									mListView
											.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								} else {
									mListView
											.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
								}
							}
						}

					}
				}

				// The draft is queried only once, after the first page arrives.
				if (!mDraftIsQueried) {
					mDraftIsQueried = true;
					if (mConversation != null) {
						queryMessageDraft(mConversation.getId());
					}
				}
				break;
			// Adopts the first matching conversation, caches it, computes the page offset the same
			// way initMessageList does, marks it read once per screen, and loads its messages.
			case 101:
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToNext();
						Conversation conversation = new Conversation(cursor);
						ConversationCache.getInstance()
								.saveConversationIfNotExist(conversation);
						if (conversation.getId() > 0) {
							mConversation = conversation;
							totleCount = getNewCount();
							// 计算起始index
							startIndex = totleCount;
							if (startIndex > numberSize) {
								startIndex = startIndex - numberSize;
							} else {
								startIndex = 0;
							}
							if (!mHasMarkConversationReaded) {
								MessageService.getService()
										.markConversationReaded(
												mConversation.getId());
								mHasMarkConversationReaded = true;
							}
							// 查询消息列表
							queryMessageList(conversation.getId(), startIndex);
						}
					} else {
						// With no conversation yet, the list query runs for id -1.
						queryMessageList(-1, 0);
					}
					cursor.close();
				}
				break;

			case 102:
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToNext();
						// Columns 3, 2 and 10 are read as the content type, the content and the
						// stored remind string.
						int type = cursor.getInt(3);
						String draft = cursor.getString(2);
						if (type == 0) {
							if (draft != null) {
								mHasDraft = true;
								// Switched off so that the setText below does not open the member
								// picker for a restored "@".
								isDraftRemind = false;
								CharSequence chars = EmojiManager
										.addSmileySpans(draft);
								mEditText.setText(chars);
								mEditText.setSelection(chars.length());
								// get at strings from database
								String remindTxt = cursor.getString(10);
								if (!TextUtils.isEmpty(remindTxt)) {
									// Each "key value" entry is split at its last space, so a key
									// may itself contain spaces.
									String[] reminds = remindTxt.split(";");
									for (int i = 0; i < reminds.length; i++) {
										int sep = reminds[i].lastIndexOf(" ");
										String key = reminds[i].substring(0, sep);
										String value = reminds[i].substring(sep + 1);
										remindHash.put(key, value);
									}
								}

							}
						}
					}
					cursor.close();
				}
				break;
			default:
				logger.d("Unknown query token: " + token);
				break;
			}
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {

			super.onDeleteComplete(token, cookie, result);
		}
	}

	// 长按说话
	class PressToSpeakListen implements View.OnTouchListener {

		/**
		 * Press time, compared on release with the 200 ms threshold.
		 */
		long time;
		/**
		 * Deferred start of the recording. It is removed again when the press lasts under 200 ms.
		 */
		Runnable runnable;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean touch = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
					// Recording starts 200 ms after the press, so a quick tap never starts the
					// recorder.
					time = System.currentTimeMillis();
					runnable = new Runnable() {

						@Override
						public void run() { // 开始录音
							try {
								voiceRecorder.startRecording(null,
										getApplicationContext());
							} catch (Exception e) {
								voiceRecorder.discardRecording();
							}
						}
					};
					v.setPressed(true);
					// 防止误操作 (当录音显示时按键点击无效)
					findViewById(R.id.btn_set_mode_keyboard)
							.setClickable(false);
					// The keyboard and file buttons are disabled while recording.
					findViewById(R.id.msg_btn_send_file).setClickable(false);

					((TextView) findViewById(R.id.message_tv_voice))
							.setText(R.string.msg_msg_voice_release_send);
					wakeLock.acquire();// 屏蔽锁屏
					if (VoiceRecorder.isPlaying)
						VoiceRecorder.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);// 显示 点击取消发送
					recordingHint
							.setText(getString(R.string.msg_msg_voice_do_cancel_send_1));
					recordingHint.setBackgroundColor(0);// 透明背景
					handler.postDelayed(runnable, 200);
					touch = true;
				} catch (Exception e) {
					// Any setup error undoes the press: the wake lock, the recorder and the
					// overlay.
					MyLogger.getLogger(getLocalClassName()).e("", e);
					v.setPressed(false);
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
					if (voiceRecorder != null) {
						voiceRecorder.discardRecording();
					}
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(MessageActivity.this, "录音失败！",
							Toast.LENGTH_SHORT).show();
					touch = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				((TextView) findViewById(R.id.message_tv_voice))
						.setText(R.string.msg_msg_voice_press_speak);// 按住说话
				// Only a press that showed the overlay is finished here.
				if (recordingContainer.getVisibility() == View.VISIBLE) {
					// 执行录音命令，进行后续操作（发送，取消发送等）
					findViewById(R.id.btn_set_mode_keyboard).setClickable(
							true);
					findViewById(R.id.msg_btn_send_file).setClickable(true);
					recordingContainer.setVisibility(View.INVISIBLE);

					long voicetime = System.currentTimeMillis() - time;
					if (voicetime > 200) {// 录音200毫秒以上
						if (wakeLock.isHeld())
							wakeLock.release();// 还原锁屏
						// Releasing above the button (negative y) discards the recording. Anywhere
						// else, the recording stops and is sent as content type 2 if it has a
						// positive length.
						if (event.getY() < 0) {// 取消语音发送
							voiceRecorder.discardRecording();
						} else {
							int length = 0;
							try {
								// 停止并返回音频的长度
								length = voiceRecorder.stopRecoding();
								if (length > 0) {// 录音够长
									isMessageSend = true;
									MessageService.getService()
											.sendFileMessage(
													mCurrentRecipient,
													voiceRecorder
															.getVoiceFileName(length),
													2,
													mConversation.getType(),
													null, true, null);
								} else {
									Toast.makeText(
											getApplicationContext(),
											"录音时间太短", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								MyLogger.getLogger(getLocalClassName())
										.e("", e);
								Toast.makeText(MessageActivity.this,
										"发送失败，请检测服务器是否连接",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {// 小于200毫秒，取消尚未开始的录音任务
						if (wakeLock.isHeld())
							wakeLock.release();
						// A press under 200 ms never started recording, so only the pending start
						// is removed.
						if (runnable != null)
							handler.removeCallbacks(runnable);
					}
				}
				touch = true;
				break;

			// The system has taken over the gesture, so the wake lock is released.
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				if (wakeLock.isHeld())
					wakeLock.release();
				touch = true;
				break;

			case MotionEvent.ACTION_MOVE:
				v.setPressed(true);
				// The overlay hint follows the finger only in this branch. The button label
				// follows it in both branches.
				if ((voiceRecorder.getVoiceTime() - voiceRecorder
						.voice_duration) > 10) {// 计算得到的时间与已录时长相差超过10
					if (event.getY() < 0) {
						recordingHint
								.setText(getString(R.string.msg_msg_voice_do_cancel_send_2));
						((TextView) findViewById(R.id.message_tv_voice))
								.setText(R.string.msg_msg_voice_release_cancel);
					} else {
						((TextView) findViewById(R.id.message_tv_voice))
								.setText(R.string.msg_msg_voice_release_send);
						recordingHint
								.setText(getString(R.string.msg_msg_voice_do_cancel_send_1));
					}
				} else {
					if (event.getY() < 0) {
						((TextView) findViewById(R.id.message_tv_voice))
								.setText(R.string.msg_msg_voice_release_cancel);
					} else {
						((TextView) findViewById(R.id.message_tv_voice))
								.setText(R.string.msg_msg_voice_release_send);
					}
				}
				touch = true;
				break;
			default:
				touch = false;
				break;
			}
			return touch;

		}
	}

	/**
	 * Group events from the rest of the app, each applied only when its conversationId matches
	 * this screen. A rename updates the title, a removal hides the group-detail icon and an
	 * invitation shows it again. The guide action opens GuideActivity.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("rename_subject_chinamobile")) {// 群聊名字改变
				int changeId = intent
						.getIntExtra("conversationId", -1);
				if (changeId != -1 && changeId == conversationId) {
					title = intent.getStringExtra("GroupName");
					updateTitleView();
				}
			}
			if (intent.getAction().equals("kick_member_chinamobile")) {// 被踢出群
				int changeId = intent
						.getIntExtra("conversationId", -1);
				if (changeId != -1 && changeId == conversationId) {
					findViewById(R.id.message_profile_group).setVisibility(
							View.GONE);
				}
			}
			if (intent.getAction().equals("invite_member_chinamobile")) {// 添加群成员
				int changeId = intent
						.getIntExtra("conversationId", -1);
				if (changeId != -1 && changeId == conversationId) {
					findViewById(R.id.message_profile_group).setVisibility(
							View.VISIBLE);
				}
			}
			if (intent.getAction().equals("show_guide_chinamobile")) {
				Intent showIntent = new Intent(MessageActivity.this,
						GuideActivity.class);
				startActivity(showIntent);
			}
		}
	}

	/**
	 * 进入会话：从会话列表、搜索结果或群组页面打开
	 */
	public static void startFromConversationList(Context context, Conversation conversation, String title) {
		startFromConversationList(context, conversation, title, null);
	}

	/**
	 * Opens an existing conversation with its title and an optional avatar, without CLEAR_TOP.
	 */
	public static void startFromConversationList(Context context, Conversation conversation, String title, String img) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("conversation", conversation.getId());
		intent.putExtra("title", title);
		intent.putExtra("contact_img", img);
		context.startActivity(intent);
	}

	public static void startFromConversationList(Context context, Conversation conversation, int position, String title) {
		startFromConversationList(context, conversation.getId(), position, title);
	}

	/**
	 * position: 搜索到的消息在会话中的位置，-1 表示从最新消息开始
	 */
	public static void startFromConversationList(Context context, int conversationId, int position, String title) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("conversation", conversationId);
		intent.putExtra("position", position);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/** 登录状态变化时刷新标题；来电时停止语音的播放和录制 */
	private BroadcastReceiver login_stateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A call stops playback and discards a recording in progress. The login-state action
			// refreshes the title.
			if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
				if (VoiceRecorder.isPlaying && VoiceRecorder.currentPlayListener != null) {
					VoiceRecorder.currentPlayListener.stopPlayVoice();
				}
				if (voiceRecorder != null && voiceRecorder.isRecording()) {
					voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
				}
			} else {
				updateTitleView();
			}
		}
	};

	/** 群成员取到后打开群详情：1 带上成员列表，0 由群详情自己加载；兴趣组打开兴趣组详情 */
	private Handler handler = new Handler() {
		// The waiting dialog closes on every message. Interest groups go to showContactsDetail
		// instead of the group detail screen.
		@Override
		public void handleMessage(Message msg) {
			hideWaitingDialog();
			if (mConversation == null) {
				return;
			}
			if (isInterest) {
				showContactsDetail(null);
			} else if (msg.what == 1) {
				Intent intent = new Intent(MessageActivity.this, GroupChatDetailActivity.class);
				intent.putExtra("conversation", mConversation.getId());
				intent.putExtra("title", title);
				intent.putParcelableArrayListExtra("contactlist", contactList);
				startActivityForResult(intent, 103);
			} else {
				GroupChatDetailActivity.showDetail(MessageActivity.this, mConversation, title, 103);
			}
		}
	};

	/** 文件发送进度：302 进行中，301 完成；arg1 为进度或语音时长，arg2 为文件类型 */
	private Handler fileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The holder travels in msg.obj, and the update applies to the views of that bind.
			MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder) msg.obj;
			if (msg.what == 301) {
				onSendFileSuccess(holder, msg.arg1, msg.arg2);
			} else if (msg.what == 302) {
				onSendFileInProgress(holder, msg.arg1, msg.arg2);
			}
		}
	};

	/** 批量删除：2 删除完毕退出多选，1 关闭等待框 */
	private Handler myDeleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			} else if (msg.what == 2) {
				// Leaves select mode: restores the normal bottom bar and the title, then redraws
				// the list without checkboxes.
				rl_more_bottom.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.VISIBLE);
				mTitleView.setText(title);
				mRcsMap.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 录音状态：每 0.1 秒一次，最后 10 秒 what 为 2（arg1 剩余秒数），到达上限 what 为 3（arg1 时长） */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				recordingHint.setText("您还可以说" + msg.arg1 + "秒");
				break;
			case 3:
				recordingContainer.setVisibility(View.INVISIBLE);
				((TextView) findViewById(R.id.message_tv_voice)).setText(R.string.msg_msg_voice_press_speak);
				// Reaching the length limit sends what was recorded, as long as its length is
				// positive.
				if (msg.arg1 > 0) {
					isMessageSend = true;
					MessageService.getService().sendFileMessage(mCurrentRecipient,
							voiceRecorder.getVoiceFileName(msg.arg1), 2, mConversation.getType(), null, true, null);
				}
				break;
			default:
				break;
			}
		}
	};
}
