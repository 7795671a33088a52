package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.GuideActivity;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.MyEditText;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.ConversationCache;
import com.evrerel.chinamobile.message.entity.MsgContactBean;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.XListView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MessageActivity extends Activity implements XListView.IXListViewListener {

	private static final MyLogger logger = MyLogger.getLogger("MessageActivity");

	private int conversationId;
	private Conversation mConversation;

	private boolean isLoading = false;

	private int totleCount;

	private int startIndex;

	private XListView mListView;
	private int numberSize = 20;

	private MyEditText mEditText;
	private VoiceRecorder voiceRecorder;

	private View recordingContainer;
	private TextView recordingHint;

	private String address;
	private String mCurrentRecipient;

	private MessageAdapter mAdapter;

	// 列表是否在最底部
	private boolean isBottom = true;
	// 消息发出后刷新列表
	private boolean isMessageSend;

	public boolean isPlaying;

	public String title = "";// 标题

	private PowerManager.WakeLock wakeLock;// 锁屏唤醒

	public ArrayList<RcsMessage> array_pic = new ArrayList<RcsMessage>();// 图片消息

	private boolean isFirstLoad;// 首次加载

	private HashMap<String, MsgContactBean> hash_contact = new HashMap<String, MsgContactBean>();// 联系人

	// 窗口是否已经查询Draft
	private boolean mDraftIsQueried = false;

	// 是否存草稿信息
	private boolean mHasDraft = false;

	private boolean isDraftRemind = true;
	// 对话已读取被标记
	private boolean mHasMarkConversationReaded = false;

	private int endPosition;

	// @提醒
	private HashMap<String, String> remindHash = new HashMap<String, String>();

	/**
	 * 事件处理类，使用数据库的操作类
	 * 
	 */
	private class MessageQueryHandler extends AsyncQueryHandler {

		public MessageQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			switch (token) {
			case 100:

				if (cursor != null) {
					// This cursor is not closed here because the adapter keeps it through
					// changeCursor. The query results for tokens 101 and 102 are closed after use.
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
							// Keyed by the formatted number so the same sender in different
							// formats maps to one entry. Later rows overwrite earlier ones.
							hash_contact.put(phone, bean);
						}
					}
					// Times are sorted oldest first before the list of shown timestamps is worked
					// out.
					if (array_time.size() > 0) {
						Collections.sort(array_time);
						getShowTimeList(array_time);
					}
					// Refresh the conversation data
					mAdapter.changeCursor(cursor);
					// An empty page that is not the first load means nothing was found at this
					// offset, so clear the loading flag and ask for the next page at once.
					if (cursor.getCount() == 0 && !isFirstLoad) {// 表示查询无结果
						isLoading = false;
						onRefresh();// 继续查询
					} else {
						// 消息发送后撤底部,如果是正在加载导致请求才跳转到这个位置
						if (isMessageSend || isFirstLoad) {
							isMessageSend = false;
							isFirstLoad = false;
						} else {// 多次刷新只会滑动到最上
							if (isLoading) {
								// After older messages are loaded, keep the view near where the
								// user was instead of jumping to the top. At index 0 the last page
								// is partial, so use the saved end position.
								if (startIndex == 0) {
									mListView.setSelection(endPosition + 1);
								} else {
									// If the list sits at the very top, move past one full page so
									// the newly added rows stay above the view.
									if (mListView.getFirstVisiblePosition() == 0) {
										mListView.setSelection(numberSize + 1);
									} else {
										mListView.setSelection(mListView
												.getFirstVisiblePosition() + 1);
									}
								}
								isLoading = false;
							} else {
								// Only auto-scroll on new rows when the user was already at the
								// bottom. Otherwise keep the current reading position.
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

				// The draft is read only once, after the first message list result arrives.
				if (!mDraftIsQueried) {
					mDraftIsQueried = true;
					if (mConversation != null) {
						queryMessageDraft(mConversation.getId());
					}
				}
				break;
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
							// Load only the newest page. For example, 45 messages with a page size
							// of 20 gives a start index of 25; 12 messages gives 0.
							if (startIndex > numberSize) {
								startIndex = startIndex - numberSize;
							} else {
								startIndex = 0;
							}
							// Mark the conversation as read at most once while this screen is
							// open.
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
						// No conversation row exists yet, so query with id -1 from index 0.
						queryMessageList(-1, 0);
					}
					cursor.close();
				}
				break;

			case 102:
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToNext();
						int type = cursor.getInt(3);
						String draft = cursor.getString(2);
						// Only a type 0 row carries a text draft. Columns 2, 3 and 10 hold the
						// draft, its type and the @ reminders.
						if (type == 0) {
							if (draft != null) {
								mHasDraft = true;
								isDraftRemind = false;
								CharSequence chars = EmojiManager
										.addSmileySpans(draft);
								mEditText.setText(chars);
								mEditText.setSelection(chars.length());
								// get at strings from database
								String remindTxt = cursor.getString(10);
								if (!TextUtils.isEmpty(remindTxt)) {
									// Reminders are stored as "key value" pairs joined by ";". For
									// example, "a b;c d" gives a→b and c→d.
									String[] reminds = remindTxt.split(";");
									for (int i = 0; i < reminds.length; i++) {
										String key = reminds[i].split(" ")[0];
										String value = reminds[i].split(" ")[1];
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

		long time;
		Runnable runnable;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean touch = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {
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
					// Recording starts only after 200 ms, so a quick tap never opens the recorder.
					handler.postDelayed(runnable, 200);
					// Returning true keeps the move and up events coming to this listener.
					touch = true;
				} catch (Exception e) {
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
						// A negative Y means the finger slid above the button, which cancels the
						// send.
						if (event.getY() < 0) {// 取消语音发送
							voiceRecorder.discardRecording();
						} else {
							int length = 0;
							try {
								// 停止并返回音频的长度
								length = voiceRecorder.stopRecoding();
								// A zero length means the clip was too short to send.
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
						if (runnable != null)
							handler.removeCallbacks(runnable);
					}
				}
				touch = true;
				break;

			case MotionEvent.ACTION_MOVE:
				v.setPressed(true);
				// While moving, switch between the release-to-send and release-to-cancel hints
				// depending on whether the finger is above the button.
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

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("rename_subject_chinamobile")) {// 群聊名字改变
				int changeId = intent
						.getIntExtra("conversationId", -1);
				// The default -1 means the extra was missing. Only changes for this conversation
				// are applied.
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
}
