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

public class MessageActivity extends Activity implements XListView.IXListViewListener {

	private static final MyLogger logger = MyLogger.getLogger("MessageActivity");

	private Context mContext;
	private String mCurrentRecipient;
	private String mImagePath;
	private Conversation mConversation;
	private MessageQueryHandler mQueryHandler;
	private PackageManager pManager;
	private XListView mListView;
	private int conversationId;
	private TextView mTitleView;
	private boolean isMessageSend;

	private ArrayList<Long> array_showtime = new ArrayList<Long>();

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mSendDiyExpressionReceiver;
	private boolean isInterest = false;

	private int totleCount;
	private String mCurrentName = null;
	private String mCurrentImg = null;
	private int startIndex;
	private int numberSize = 20;

	public String title = "";
	private HashMap<String, String> remindHash = new HashMap<String, String>();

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
		if (address.contains("msggw1")) {
			// 校讯通群聊
			showTeamGroup(context, address, name, false);
		} else {
			int id = MsgUtil.getConversationId(0, address, 0, name, profileImg);
			// A negative id means the conversation could not be created: a toast is shown and no
			// activity starts.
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
				// CLEAR_TOP removes any activities above an existing MessageActivity in the task.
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
			// The app key is updated even when getConversationId failed.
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
		// No contact_name or contact_img is passed, so onCreate reads them as null.
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("conversation", conversation.getId());
		intent.putExtra("forward_message", messageForward);
		intent.putExtra("reply_rcs", isReplyRcs);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}


	/**
	 * No "conversation" extra is passed, so onCreate reads -1 and skips markConversationReaded.
	 */
	public static void startFromContactMultiMsg(Context context, String[] numbers, String title, String messageForward) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("contact_addresses", numbers);
		intent.putExtra("title", title);
		intent.putExtra("type", "multi_msg");
		intent.putExtra("forward_message", messageForward);
		context.startActivity(intent);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("outputFileUri", mImagePath);
		outState.putSerializable("currentConversation", mConversation);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("outputFileUri");
		}
		setContentView(R.layout.activity_message);

		mContext = this;
		

		initView();
		registerDiyExpressionBroadcast();
		pManager = getPackageManager();
		mQueryHandler = new MessageQueryHandler(getContentResolver());
		this.mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		Intent intent = getIntent();
		// initView and the receiver registration have already run when this returns early.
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
		
		mConversation = MsgUtil.getConversationById(conversationId);
		// Marking as read happens before the lookup result is checked, so it runs even when the
		// activity then finishes.
		if(conversationId != -1){
			MessageService.getService().markConversationReaded(conversationId);
		}
		
		if (mConversation == null) {
			finish();
		} else {
			// Init parameters
			initConversationView();
			initMessageList();
		}
	}

	/**
	 * Marks which message times get a time label: the first time always, then any time more than 5
	 * minutes (300000 ms) after the last marked one. Times 0, 2, 6, 8 and 12 minutes mark 0, 6 and
	 * 12. The list must not be empty, or get(0) throws. Results are appended to array_showtime,
	 * which is not cleared here.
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


		// Type 0 hides the group profile and type 1 hides the one-to-one profile. Other types
		// leave every stub uninflated and mCurrentRecipient null.
		switch (convType) {
			case 0:

				mCurrentRecipient = mConversation.getmRecipientInfo().getAddress();

				String mCurrentAppKey = mConversation.getmRecipientInfo().getAppKeys();

				profile_groupView.setVisibility(View.GONE);

				// A ViewStub can be inflated only once, so a second inflate throws
				// IllegalStateException. This method must run once per content view.
				stubCamera.inflate();//拍照
				stubPicture.inflate();//发照片
				stubVideo.inflate();//短视频
				stubFile.inflate();//文件


				// Letter and red packet are offered only when the recipient's app key is empty or
				// contains "993300va", and the recipient is not the user's own account.
				// mCurrentRecipient must not be null here.
				if ((TextUtils.isEmpty(mCurrentAppKey) || mCurrentAppKey.contains("993300va")) &&
						!mCurrentRecipient.equals(ProfileDO.getInstance().getImacct())){
					stubLetter.inflate();//发送信函
					stubRedPacket.inflate();//发送红包
				}



				break;
			case 1:


				mCurrentRecipient = mConversation.getmRecipientInfo().getAddress();

				profile_1v1View.setVisibility(View.GONE);

				isInterest = MsgUtil.isGroupInterest(mCurrentRecipient);

				if (MsgUtil.isGroupQuit(mCurrentRecipient)) {
					profile_groupView.setVisibility(View.GONE);
				}

				stubCamera.inflate();//拍照
				stubPicture.inflate();//发照片
				stubVideo.inflate();//短视频
				stubFile.inflate();//文件
				stubGroupCall.inflate();//免费电话会议

				// Groups marked as interest groups get no letter or red packet entries.
				if (!isInterest){
					stubLetter.inflate();//发送信函
					stubRedPacket.inflate();//发送红包
				}

				break;

			// Type 9 always uses the fixed recipient "msggw1", the same address that
			// startFromContact1V1 routes to showTeamGroup.
			case 9:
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
	 * Loads only the newest numberSize (20) messages. A total of 55 gives startIndex 35; a total
	 * of 20 or fewer gives 0.
	 */
	private void initMessageList() {

		totleCount = getNewCount();
		startIndex = totleCount;
		if (startIndex > numberSize) {
			startIndex = startIndex - numberSize;
		} else {
			startIndex = 0;
		}
		// queryMessageList reads the startIndex field when the task runs, so any change to
		// startIndex before then is seen.
		mQueryHandler.post(new Runnable() {
			@Override
			public void run() {
				queryMessageList(mConversation.getId(), startIndex);
			}
		});
	}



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
		// Only in-process broadcasts with action "send_diy_expression" reach this receiver.
		this.broadcastManager.registerReceiver(mSendDiyExpressionReceiver, intentFilter);
	}

	private void sendExpressionMsg(String replace) {

		// Forces auto-scroll so the sent expression comes into view. This happens even when the
		// method then returns without sending.
		if (mListView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL) {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		String msg = replace;
		
		if (TextUtils.isEmpty(msg) || mConversation == null) {
			return;
		}

		
		isMessageSend = true;
		
		switch (mConversation.getType()) {
			case 0:
			case 9:
				// One-to-one and type 9 conversations share this path and pass their own type
				// along.
				MessageService.getService().sendTextChatMessage(mCurrentRecipient, msg, 14, mConversation.getType(), null, true);
				break;
			case 1:
				MessageService.GroupInfo qInfo = new MessageService.GroupInfo();
				qInfo.mContributionId = mCurrentRecipient;
				//判断是否有群消息提醒对象
				if (remindHash != null && remindHash.size() > 0) {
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
					// When no key matched, no reminds are set on the group message.
					if (list != null && list.size() > 0) {
						qInfo.setmReminds(list);
					}
					// Form feeds become spaces only after the remind keys have been matched, so
					// keys containing them still match. This runs only when remindHash is not
					// empty.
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
	 * Returns 0 when the cursor is null or empty, or when the query throws; the error is only
	 * logged. The cursor is always closed.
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

	private void onSendFileSuccess(MessageAdapter.ViewHolder holder, int duration, int fileType) {
		switch (fileType) {
			case 2:
				holder.pbOutgoing.setVisibility(View.GONE);
				holder.tvVoiceTime.setVisibility(View.VISIBLE);
				// Voice duration is shown with a trailing quote, for example 7 shows as 7".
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

	private void onSendFileInProgress(MessageAdapter.ViewHolder holder, int percent, int fileType) {
		switch (fileType) {
			case 1:
				// Type 1 shows progress as text, for example 45%. Type 6 uses the progress bar.
				holder.tvOutgoing.setText(percent + "%");
				break;
			case 6:
				holder.pbOutgoing.setProgress(percent);
				break;
			default:break;
		}
	}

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
		// No network takes priority over login state. A null connection counts as not logged in,
		// which gives "[正在连接…]".
		if (!isNetAvailable) {
			mTitleView.setText(title + "[未连接]");
		} else if (loginState) {
			mTitleView.setText(title);
		} else {
			mTitleView.setText(title + "[正在连接…]");
		}
	}
	
}
