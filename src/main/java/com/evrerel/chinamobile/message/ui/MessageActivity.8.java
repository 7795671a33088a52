package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.featherLetter.activity.LetterDetailActivity;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.message.LinkMovementClickMethod;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MiguEmojiParser;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.MsgContactBean;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.EmojiFilter;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.XListView;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * 消息聊天框页面
 */
public class MessageActivity extends Activity implements XListView.IXListViewListener {
	
	/**
	 * getType() selects the avatar logic in bindView: 0 is a one-to-one chat, 1 a group, and 9
	 * uses the sectarty contact. Any other type shows the team icon. When this is null, received
	 * avatars are not set.
	 */
	private Conversation mConversation;
	private String address;
	public ArrayList<RcsMessage> array_pic = new ArrayList<RcsMessage>();
	public boolean isPlaying;
	
	private VoiceRecorder voiceRecorder;
	
	private DisplayMetrics mDisplayMetrics;
	private Dialog mListDialog;
	
	/**
	 * Static, so the selection survives across instances of this screen. A message id being
	 * present means that row's checkbox is drawn checked.
	 */
	private static ConcurrentHashMap<Integer , RcsMessage> mRcsMap = new ConcurrentHashMap<Integer , RcsMessage>();
	private boolean showSelectCheck = false;
	
	private HashMap<String , MsgContactBean> hash_contact = new HashMap<String, MsgContactBean>();
	
	/**
	 * Static map from message id to the icon currently animating. bindView moves the entry to the
	 * freshly bound view while isPlaying is true.
	 */
	private static HashMap<Integer, ImageView> playingMap = new HashMap<Integer, ImageView>();
	
	private class MyLetterOnClickListener implements View.OnClickListener {
		private MessageAdapter.ViewHolder convTag;

		public MyLetterOnClickListener(MessageAdapter.ViewHolder tag) {
			convTag = tag;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MessageActivity.this,LetterDetailActivity.class);
			
			// The packet id is looked up by message id when tapped, not when bound.
			String packet_id = FeatherLetterManager.getInstance(getApplicationContext()).queryPacketID(convTag.rcsMessage.id);
			
			intent.putExtra("packet_id", packet_id);
			startActivity(intent);
		}
	}
	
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
				// The key is "@name" followed by a form feed, so the mention can be found in the
				// sent text by exact match. The same key is used in remindHash to look up the
				// member list.
				String string = "@" + mName + "\f";
				Editable editable = mEditText.getEditableText();
				// The text is appended to the editable, then set back and the cursor moved to the
				// end, so the mention always lands after what is already typed.
				String str = editable.append(string).toString();
				mEditText.setText(str);
				mEditText.setSelection(str.length());
				
				// remindHash maps a mention key to one or more "+86<number>_<groupCode>" entries
				// joined by ";". A different member with the same display name is appended, for
				// example "X" becomes "X;Y". Long-pressing the same member again only rewrites the
				// single value.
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
		 * A new holder is built on every bind. Only the fields used by the row's content type and
		 * direction are filled, and the rest stay null. Listeners keep a reference to it.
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
		
		private class MyVideoClickListener implements View.OnClickListener {
			private RcsMessage rcsMessage;
			
			public MyVideoClickListener(RcsMessage Message) {
				rcsMessage = Message;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, PlayVideoActivity.class);
				// A local file at content is preferred and flagged as "local". Otherwise the
				// remote trsf value is passed in its place.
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
		
		private class MyExpressionClickListener implements View.OnClickListener {
			private String expressionCode;
			
			public MyExpressionClickListener(String code) {
				expressionCode = code;
			}
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this, ExpressionActivity.class);
				intent.putExtra("expression_code", expressionCode);
				startActivity(intent);
			}
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A closed cursor or null cursor leaves the row untouched.
			if (cursor != null && !cursor.isClosed()) {
				// 最后一条消息底部留出间距
				if (cursor.getPosition() == cursor.getCount() - 1) {
					view.setPadding(0, 0, 0, Utility.dip2px(RCSApp.getInstance(), 10.0F));
				}
				RcsMessage msg = new RcsMessage(cursor);
				ViewHolder holder = new ViewHolder();
				// 系统消息和通知消息不显示选择框与头像
				if (msg.contentType != 5 && msg.contentType != 9) {
					// sendOrRecv is 1 for received and 0 for sent. Each side has its own checkbox
					// and avatar views.
					if (msg.sendOrRecv == 1) {
						view.findViewById(R.id.select_check_other).setVisibility(showSelectCheck ? View.VISIBLE : View.GONE);
						holder.cbSelect_other = (CheckBox) view.findViewById(R.id.select_check_other);
						holder.cbSelect_other.setChecked(mRcsMap.containsKey(msg.id));
					} else {
						view.findViewById(R.id.select_check_me).setVisibility(showSelectCheck ? View.VISIBLE : View.GONE);
						holder.cbSelect_me = (CheckBox) view.findViewById(R.id.select_check_me);
						holder.cbSelect_me.setChecked(mRcsMap.containsKey(msg.id));
					}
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
							// In a group, contact details cached by formatted phone number take
							// priority over the name and url stored on the message.
							MsgContactBean msgContactBean = hash_contact.get(phonenum);
							if (msgContactBean != null) {
								MsgUtil.getAvatarBitmap((ImageView) view.findViewById(R.id.im_item_photo_other), msgContactBean.getImg(), msgContactBean.getName());
							} else {
								MsgUtil.getAvatarBitmap((ImageView) view.findViewById(R.id.im_item_photo_other), msg.getUrl(), msg.getName());
							}
							view.findViewById(R.id.im_item_photo_other).setOnClickListener(new MyPortraitClickListener(phonenum));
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
						// backup1 equal to "task" marks a task message and shows the task tip.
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
					if (msg.sendOrRecv == 0) {
						// Status 1 shows the spinner, 2 hides both the spinner and the error icon,
						// and 3 shows the retry icon. Any other value keeps the spinner visible
						// and leaves the error icon as it was.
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
					// For status 0, the views are reset only when no transfer listener is
					// registered. If one is, it owns the progress display. Failure (3) drops the
					// listener from mFileMap.
					switch (msg.status) {
					case 0:
						if (!MessageService.mFileMap.containsKey(msg.id)) {
							holder.tvOutgoing.setText("0%");
							holder.ivRound.setColorFilter(R.color.bgcor5);
							holder.ivError.setVisibility(View.GONE);
						}
						break;
					case 1:
						holder.ivError.setVisibility(View.GONE);
						holder.ivRound.setColorFilter(R.color.bgcor5);
						holder.tvOutgoing.setVisibility(View.VISIBLE);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(msg.backup3)) {
							// backup3 holds the upload percent as an integer string. A non-numeric
							// value throws.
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
						// For incoming voice, scale must be an integer string, or parseInt throws.
						// A scale of 0 falls back to reading the duration from the local file, if
						// a path is present.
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
					int voice_time;
					// The duration comes from scale only when content is empty. Otherwise it is
					// read from the audio file at content, so content must not be null.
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
					switch (msg.status) {
					case 0:
						if (!MessageService.mFileMap.containsKey(msg.id)) {
							// This branch runs only when no listener is registered for this id. It
							// registers a new listener, then marks the row as status 1 in the
							// provider and on msg. Later binds then take the status 1 path and
							// reuse the listener instead of registering again.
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
						// MessageService.hashMap holds "code-progress" strings per message id. The
						// bubble is finalised only when there is no entry or the code is 8. Any
						// other code leaves the in-progress views as they are.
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
						ImageView iv_out = (ImageView) view.findViewById(R.id.iv_audio_icon_outgoing);
						ImageView iv_in = (ImageView) view.findViewById(R.id.iv_audio_icon_incoming);
						if (msg.sendOrRecv == 1) {
							iv_in.setBackgroundResource(R.drawable.chatting_income_playing_audio);
							((AnimationDrawable) iv_in.getBackground()).start();
							playingMap.put(msg.id, iv_in);
						} else {
							iv_out.setBackgroundResource(R.drawable.chatting_income_playing_audio);
							((AnimationDrawable) iv_out.getBackground()).start();
							playingMap.put(msg.id, iv_out);
						}
					}
					break;
				}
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
					switch (msg.sendOrRecv) {
					case 0: {
						// For sent files, content is the local path. Its name and current size on
						// disk are shown.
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
						// Binding a downloaded file closes mListDialog if it is still showing.
						if (mListDialog != null && mListDialog.isShowing()) {
							mListDialog.dismiss();
						}
						File file = new File(msg.content);
						setFileDrawable(file.getAbsolutePath(), holder, 1);
						// Downloaded files are saved as "<millis>__<name>" by the download call
						// below. Taking the part after "__" shows the original name. A name with
						// no "__" would throw here.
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
					// File status: 0 is pending, 1 sending, 2 sent, 3 send failed, 4 downloading,
					// 5 downloaded and 6 download failed. Terminal states remove the listener from
					// MessageService.mFileMap.
					switch (msg.status) {
					case 0:
						// Pending files get a listener. A sent file is moved to status 1, and a
						// received file is moved to status 4 and its download started. Both happen
						// only when no listener is registered yet, so rebinding does not start a
						// second transfer.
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
									// The target path is built as "<millis>__<name>" so the
									// display code can strip the prefix. The download starts only
									// if the status row was actually updated to 4 and a
									// conversation is open.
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
						// With an entry such as "0-45", code 0 means the progress bar is set to
						// 45. Other codes leave the bar unchanged.
						if (str != null && Integer.parseInt(str.split("-")[0]) == 0) {
							holder.pbOutgoing.setProgress(Integer.parseInt(str.split("-")[1]));
						}
						break;
					}
					case 5: {
						String str = MessageService.hashMap.get(msg.id);
						// As with voice messages, the download is treated as finished only when
						// there is no entry or the code is 8. Only then is the listener dropped
						// from mFileMap.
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
					Date date = new Date(msg.getTime());
					// getTime() is in milliseconds and is formatted with the China locale.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					holder.tvCreateTime.setText(sdf.format(date));
					setDateElement(cursor, holder.tvTime);
					holder.tvMessage.setText(msg.content);
					holder.tvTitle.setText(msg.backup1);
					// The row position is stored on the image view.
					holder.ivImg.setTag(cursor.getPosition());
					if (!TextUtils.isEmpty(msg.trsf)) {
						holder.ivImg.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(msg.trsf, holder.ivImg);
					} else {
						holder.ivImg.setVisibility(View.GONE);
					}
					// A final copy is needed for the anonymous listener. In the bundle, backup1 is
					// the title, trsf the image, and backup2 and backup3 the height and width.
					final RcsMessage rcsMsg = msg;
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
						// letterSendStatu maps backup2 and backup4 to a code from 1 to 6. Codes
						// 1–4 use the read bubble and 5–6 the unread one. Code 6 prints backup2 as
						// the unread count, and any other code hides the label.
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
							iv_out.setBackgroundResource(R.drawable.chatting_income_playing_audio);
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
						// An incoming letter is marked read each time its row is bound, that is,
						// whenever it is shown.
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
					// backup1 must be non-null here. Text shorter than 5 characters with no emoji
					// goes to tvWishing2, and anything else goes to tvWishing1.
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
						// backup1 holds the expression code. The same code is passed to
						// ExpressionActivity when the image is tapped.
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
					// Video status 0 and 1 hide the play overlay. Status 2 and 3 show it, and 3
					// also shows the retry icon.
					switch (msg.status) {
					case 0:
						holder.ivError.setVisibility(View.GONE);
						holder.ivPlay.setVisibility(View.GONE);
						break;
					case 1:
						holder.ivError.setVisibility(View.GONE);
						holder.pbOutgoing.setVisibility(View.VISIBLE);
						// Only null is checked here, so when backup3 is set it must be an integer
						// string.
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
				// Set after all listeners are built. Listeners that read holder.rcsMessage at
				// click time, such as the letter and video ones, see this message.
				holder.rcsMessage = msg;
				// 选择模式下点击条目为勾选，否则为正常操作
				if (showSelectCheck) {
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
					// In select mode, only text, image, voice and file rows get selection click
					// handlers on their bubbles.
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
					switch (msg.contentType) {
					case 0:
						holder.tvMessage.setOnClickListener(null);
						holder.tvMessage.setOnLongClickListener(new MyItemOnClickListener(holder));
						break;
					case 1: {
						// 当前图片在图片列表中的位置
						int i = 0;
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
							// The boolean tells PlayAudioClick whether the clip is outgoing (true)
							// or incoming (false). It matches the icon view passed with it.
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
						// holder.rcsMessage is the message bound just above.
						holder.ivRound.setOnClickListener(new MyVideoClickListener(holder.rcsMessage));
						holder.ivRound.setOnLongClickListener(new MyItemOnClickListener(holder));
						break;
					default:
						break;
					}
				}
			}
		}
	}

}
