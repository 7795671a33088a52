/*
 * Binds a list of RcsMessage records to chat rows in a ListView. getItemViewType turns each
 * message's content-type code and send/receive flag into a row kind. getView inflates that kind's
 * layout and then fills it in a fixed order: the timestamp (setDateElement), the avatar and name
 * (showContact), and the body (showMessageDetail). showMessageDetail hands off to one show method
 * per content type, and these share a throwaway ViewHolder. Transfer progress comes from
 * MessageService's static maps hashMap and mFileMap, keyed by message id, and entries are removed
 * from mFileMap once a transfer ends or fails.
 */
package com.evrerel.chinamobile.message.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.activity.ContactsDetailActivity;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.LinkMovementClickMethod;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MiguEmojiParser;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.MsgContactBean;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.message.ui.TeamDetailActivty;
import com.evrerel.chinamobile.util.EmojiFilter;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.photoview.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天消息适配器类
 */
public class MessageBaseAdapter extends BaseAdapter {
  
	/**
	 * Held by reference from the constructor. setDateElement reads the entry at position and the
	 * one at position - 1, so the order of this list decides which timestamps are shown.
	 */
	private List<RcsMessage> rcsMessageList;
	/**
	 * The constructor replaces this initial map with the caller's map, sharing the same reference.
	 * showContact looks up received senders here by the phone number after MsgUtil.formatPhoneNum,
	 * so the keys must be in that same form.
	 */
	private HashMap<String, MsgContactBean> hash_contact = new HashMap<String, MsgContactBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * When this is 9, showContact shows the single contact from getSectartyInfo for every received
	 * row instead of looking up each sender.
	 */
	private int conversationType;

	/**
	 * Row kinds returned by getItemViewType, values 0 to 22. getView maps each kind to a layout,
	 * and some pairs share one layout: received text and received letter text, sent text and sent
	 * letter text, sent voice and sent letter voice, received voice and received letter voice.
	 */
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	private static final int MESSAGE_TYPE_SENT_TXT = 1;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 2;
	private static final int MESSAGE_TYPE_SENT_IMAGE = 3;
	private static final int MESSAGE_TYPE_SENT_VOICE = 4;
	private static final int MESSAGE_TYPE_RECV_VOICE = 5;
	private static final int MESSAGE_TYPE_NOTIFY = 6;
	private static final int MESSAGE_TYPE_SENT_AUDIO = 7;
	private static final int MESSAGE_TYPE_RECV_AUDIO = 8;
	private static final int MESSAGE_TYPE_SENT_VIDEO = 9;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 10;
	private static final int MESSAGE_TYPE_SENT_FILE = 11;
	private static final int MESSAGE_TYPE_RECV_FILE = 12;
    private static final int MESSAGE_TYPE_RECV_IMAGETEXT = 13;
    private static final int MESSAGE_TYPE_RECV_LETTER_TXT = 14;
    private static final int MESSAGE_TYPE_SENT_LETTER_TXT = 15;
    private static final int MESSAGE_TYPE_SENT_LETTER_VOICE = 16;
	private static final int MESSAGE_TYPE_RECV_LETTER_VOICE = 17;
	private static final int MESSAGE_TYPE_SENT_REDPACKT = 18;
	private static final int MESSAGE_TYPE_RECV_REDPACKT = 19;
	private static final int MESSAGE_TYPE_SEND_EXPRESSION = 20;
	private static final int MESSAGE_TYPE_RECV_EXPRESSION = 21;
	private static final int MESSAGE_TYPE_RECV_REMIND =22;

	/**
	 * 情书发送状态：全部送达、送达、全部已读、已读、未读、多人未读
	 */
	public static final int ALL_SEND = 1;
	/**
	 * With ALL_SEND above, these are the values letterSendStatu can return. Its fallback value 0
	 * matches none of them, so showLetterMessage hides the read label in that case.
	 */
	public static final int SINGLE_SEND = 2;
	public static final int ALL_READ = 3;
	public static final int SINGEL_READ = 4;
	public static final int SINGEL_UNREAD = 5;
	public static final int UNREAD = 6;
	
	/**
	 * The inflater is built once from the given context. The list and the contact map are kept as
	 * the caller's own references, so a caller that changes them should notify the adapter before
	 * the next layout pass.
	 */
	public MessageBaseAdapter(List<RcsMessage> rcsMessageList, Context mContext, HashMap<String, MsgContactBean> hash_contact, int conversationType) {
		this.rcsMessageList = rcsMessageList;
		this.mContext = mContext;
		this.hash_contact = hash_contact;
		this.conversationType = conversationType;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return rcsMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return rcsMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The message's own id becomes the row id, widened to long.
		return rcsMessageList.get(position).getId();
	}

	@Override
	public int getItemViewType(int position) {
		// Codes not listed below, such as 3 or 8, leave the result at -1, which matches no case in
		// getView.
		int result = -1;
		RcsMessage rcsMessage = rcsMessageList.get(position);
		int type = rcsMessage.getContentType();
		// A sendOrRecv of 0 means the message was sent by the current user (showContact gives such
		// rows the user's own profile). Any other value falls into the received branch of each
		// ternary below.
		int sendOrRecv = rcsMessage.getSendOrRecv();
		switch (type) {
		case 0: // 文字
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_TXT;
			break;
		case 1: // 图片
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_IMAGE : MESSAGE_TYPE_RECV_IMAGE;
			break;
		case 2: // 语音
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_VOICE : MESSAGE_TYPE_RECV_VOICE;
			break;
		// System notices (5) and rich-text items (9) ignore direction and get one row kind each.
		case 5: // 提示
			result = MESSAGE_TYPE_NOTIFY;
			break;
		case 7: // 音频
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_AUDIO : MESSAGE_TYPE_RECV_AUDIO;
			break;
		case 4: // 视频
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_VIDEO : MESSAGE_TYPE_RECV_VIDEO;
			break;
		case 6: // 文件
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_FILE : MESSAGE_TYPE_RECV_FILE;
			break;
        case 9: // 富文本
            result =MESSAGE_TYPE_RECV_IMAGETEXT;
            break;
        case 11: // 情书
            result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_LETTER_TXT : MESSAGE_TYPE_RECV_LETTER_TXT;
            break;
		case 10: // 情书语音
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_LETTER_VOICE : MESSAGE_TYPE_RECV_LETTER_VOICE;
			break;
		case 13: // 红包
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_REDPACKT : MESSAGE_TYPE_RECV_REDPACKT;
			break;
		case 14: // 表情
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SEND_EXPRESSION : MESSAGE_TYPE_RECV_EXPRESSION;
			break;
		// Only received reminders get their own layout. A sent reminder reuses the sent text row,
		// and showMessageDetail renders code 12 with showTextMessage either way.
		case 12: // 提醒
			result = sendOrRecv == 0 ? MESSAGE_TYPE_SENT_TXT : MESSAGE_TYPE_RECV_REMIND;
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call whenever the kind matches a case below, and the
		// passed convertView is overwritten rather than reused. So every findViewById later in
		// this call works on a fresh layout with its default visibility.
		int itemType = getItemViewType(position);
		switch (itemType) {
		case MESSAGE_TYPE_RECV_TXT:
		case MESSAGE_TYPE_RECV_LETTER_TXT:
			convertView = mInflater.inflate(R.layout.im_item_other_msg, parent,
					false);
			break;
		case MESSAGE_TYPE_SENT_TXT:
		case MESSAGE_TYPE_SENT_LETTER_TXT:
			convertView = mInflater
					.inflate(R.layout.im_item_me_msg, parent, false);
			break;
		case MESSAGE_TYPE_RECV_REMIND:
			convertView = mInflater.inflate(R.layout.im_item_other_msg_remind, parent,
					false);
			break;
		case MESSAGE_TYPE_RECV_IMAGE:
			convertView = mInflater.inflate(R.layout.im_item_other_img, parent,
					false);
			break;
		case MESSAGE_TYPE_SENT_IMAGE:
			convertView = mInflater
					.inflate(R.layout.im_item_me_img, parent, false);
			break;
		case MESSAGE_TYPE_SENT_VOICE:
		case MESSAGE_TYPE_SENT_LETTER_VOICE:
			convertView = mInflater.inflate(R.layout.im_item_me_voice, parent,
					false);
			break;
		case MESSAGE_TYPE_RECV_VOICE:
		case MESSAGE_TYPE_RECV_LETTER_VOICE:
			convertView = mInflater.inflate(R.layout.im_item_other_voice,
					parent, false);
			break;
		case MESSAGE_TYPE_NOTIFY:
			convertView = mInflater.inflate(R.layout.im_item_system_event,
					parent, false);
			break;
		case MESSAGE_TYPE_SENT_AUDIO:
			convertView = mInflater.inflate(R.layout.im_item_me_audio, parent,
					false);
			break;
		case MESSAGE_TYPE_RECV_AUDIO:
			convertView = mInflater.inflate(R.layout.im_item_other_audio,
					parent, false);
			break;
		case MESSAGE_TYPE_SENT_VIDEO:
			convertView = mInflater.inflate(R.layout.im_item_me_video, parent,
					false);
			break;
		case MESSAGE_TYPE_RECV_VIDEO:
			convertView = mInflater.inflate(R.layout.im_item_other_video,
					parent, false);
			break;
		case MESSAGE_TYPE_SENT_FILE:
			convertView = mInflater.inflate(R.layout.im_item_me_document,
					parent, false);
			break;
		case MESSAGE_TYPE_RECV_FILE:
			convertView = mInflater.inflate(
					R.layout.im_item_other_document, parent, false);
			break;
        case MESSAGE_TYPE_RECV_IMAGETEXT:
            convertView = mInflater.inflate(
                    R.layout.notification_item, parent, false);
            break;
		case MESSAGE_TYPE_SENT_REDPACKT:
			convertView = mInflater.inflate(
					R.layout.im_item_me_redpacket, parent, false);
			break;
		case MESSAGE_TYPE_RECV_REDPACKT:
			convertView = mInflater.inflate(
					R.layout.im_item_other_redpacket, parent, false);
			break;
		case MESSAGE_TYPE_SEND_EXPRESSION:
			convertView = mInflater.inflate(
					R.layout.im_item_me_expression, parent, false);
			break;
		case MESSAGE_TYPE_RECV_EXPRESSION:
			convertView = mInflater.inflate(
					R.layout.im_item_other_expression, parent, false);
			break;
			
		}
		// The holder is not stored as a view tag. It only carries the views found inside the show
		// method that fills it, for the length of this call.
		RcsMessage rcsMessage = rcsMessageList.get(position);
		ViewHolder holder = new ViewHolder();
        // System notices (5) and rich-text items (9) skip this step. Received rows hide
        // select_check_other and sent rows hide select_check_me.
        if (rcsMessage.contentType != 5 && rcsMessage.contentType != 9) {
            if (rcsMessage.sendOrRecv == 1) {
				convertView.findViewById(R.id.select_check_other).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.select_check_me).setVisibility(View.GONE);
			}
		}
        // The date step runs first because it chooses the timestamp view per layout. The contact
        // step then runs before the type-specific detail step.
        setDateElement(rcsMessage, position, convertView);
        showContact(rcsMessage, convertView);
        showMessageDetail(holder, rcsMessage,convertView,position);

        return convertView;
	}

    /**
     * 设置消息时间
     */
    private void setDateElement(RcsMessage rcsMessage, int position, View view) {
        TextView tvTime;

        // Rich text (9), red packets (13) and system notices (5) each use a date view ID of their
        // own, regardless of direction. Every other type picks the date view by direction, which
        // matches the tvTime lookups in the show methods.
        int messageType = rcsMessage.getContentType();
        if (messageType == 9){
            tvTime = (TextView) view.findViewById(R.id.tv_incoming_date);
        }else if (messageType == 13){
            tvTime = (TextView) view.findViewById(R.id.im_item_date);
        }else if (messageType == 5) {
            tvTime = (TextView) view.findViewById(R.id.im_item_system_date);
        } else if (rcsMessage.sendOrRecv == 1) {
            tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
        } else {
            tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
        }

        long current_time = rcsMessage.time;
        // A timestamp is hidden when it is less than five minutes (300000 ms) after the previous
        // message. For example, 299000 ms after the previous one is hidden, while exactly 300000
        // ms is shown. A negative gap, from an out-of-order list, is also hidden. The first row
        // always shows its time.
        if (position > 0) {
            long previous_time = rcsMessageList.get(position -1).time;

            if ((current_time - previous_time) < (5 * 60 * 1000)) {
                tvTime.setVisibility(View.GONE);
            } else {
            	tvTime.setVisibility(View.VISIBLE);
            	tvTime.setText(Utility.getDetailFormattedTime(mContext, current_time));
            }
        } else {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(Utility.getDetailFormattedTime(mContext, current_time));
        }
    }

    /**
     * 设置联系人信息
     */
	private void showContact(RcsMessage msg, View view) {
        // Notices and rich-text rows have no avatar step. Sent rows use ProfileDO's avatar and
        // name, and the click listener receives the user's uid in its phone-number slot.
        if (msg.contentType != 5 && msg.contentType != 9) {
            if (msg.sendOrRecv == 0) {
                ImageView portraitImg = (ImageView) view.findViewById(R.id.im_item_photo_me);
                MsgUtil.getAvatarBitmap((ImageView)view.findViewById(R.id.im_item_photo_me),ProfileDO.getInstance().getAvatarUrl(),ProfileDO.getInstance().getName());
                portraitImg.setOnClickListener(new MyPortraitClickListener(ProfileDO.getInstance().getUid()));
            } else {
                ImageView portraitImg = (ImageView) view.findViewById(R.id.im_item_photo_other);
                TextView tvOther = (TextView) view.findViewById(R.id.im_item_address_other);
                // For conversation type 9 the name view is hidden but still gets the contact's
                // name. If getSectartyInfo returns null, the team icon is shown and no click
                // listener is attached.
                if (conversationType == 9) {
                    tvOther.setVisibility(View.GONE);
                    ContactInfo cb = ContactsUtil.getInstance(mContext).getSectartyInfo();
                    if (cb != null) {
                        cb.showAvatar(portraitImg, mContext);
                        portraitImg.setOnClickListener(new MyPortraitClickListener(cb));
                        tvOther.setText(cb.name);
                    } else {
                        portraitImg.setImageResource(R.drawable.msg_icon_team);
                    }
                } else {
                    tvOther.setVisibility(View.VISIBLE);
                    // The address is formatted first so the lookup key matches hash_contact's
                    // keys. When there is no entry, the avatar URL and name come from the message
                    // itself. The click listener is given the formatted number in both cases.
                    String phonenum = MsgUtil.formatPhoneNum(msg.address);
                    MsgContactBean msgContactBean =hash_contact.get(phonenum);
                    if (msgContactBean != null){
                        MsgUtil.getAvatarBitmap(portraitImg,msgContactBean.getImg(),msgContactBean.getName());
                        tvOther.setText(msgContactBean.getName());
                    }
                    else {
                        MsgUtil.getAvatarBitmap(portraitImg,msg.getUrl(),msg.getName());
                        tvOther.setText(msg.getName());
                    }
                    portraitImg.setOnClickListener(new MyPortraitClickListener(phonenum));
                }
            }
        }
    }

    /**
     * 根据消息类型设置显示不同详情
     */
    private void showMessageDetail(ViewHolder holder,RcsMessage msg, View view ,int position) {
		// Reminders (12) render like text and letter voice (10) like voice. Codes with no case
		// here, such as 3 or 8, get no body content.
		switch (msg.contentType) {
		case 0:
		case 12:
			showTextMessage(holder,msg,view);
			break;
		case 11:
			showLetterMessage(holder,msg,view);
			break;
		case 2:
		case 10:
			showVoiceMessage(holder,msg,view);
			break;
		case 6:
			showFileMessage(holder,msg,view);
			break;
		case 4:
			showVideoMessage(holder,msg,view);
			break;
		case 1:
			showPicMessage(holder,msg,view);
			break;
		case 5:
			showNotifyMessage(holder, msg, view);
			break;
		case 7:
			showAudioMessage(holder, msg, view);
			break;
        case 9:
            showImageTxt(holder, msg, view,position);
            break;
		case 13:
			showRetPacket(holder, msg, view);
            break;
		case 14:
			showExrpessionMessage(holder, msg, view);
			break;
		default:
			break;
		}
	}

    /**
     * 文件类型消息
     */
	private void showFileMessage(ViewHolder holder,RcsMessage msg,View view) {
		// The view IDs differ by direction, so the holder fields set here point to different
		// layout children for sent and received files.
		if (msg.sendOrRecv == 1) {
			holder.tvMessage = (TextView) view.findViewById(R.id.item_rec_document_name);
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
			holder.tvOther = (TextView) view.findViewById(R.id.item_rec_document_size);
			holder.tvOutgoing = (TextView) view.findViewById(R.id.item_rec_tv_state);
			holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.item_rec_pb_document_loading);
			holder.ivRound = (RoundImageView) view.findViewById(R.id.im_item_rec_document_icon);
		} else {
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
			holder.ivError = (ImageView) view.findViewById(R.id.iv_send_document_state_outgoing);
			holder.tvMessage = (TextView) view.findViewById(R.id.item_send_document_name);
			holder.tvOther = (TextView) view.findViewById(R.id.item_send_document_size);
			holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.item_send_pb_document_loading);
			holder.tvOutgoing = (TextView) view.findViewById(R.id.item_send_tv_state);
			holder.ivRound = (RoundImageView) view.findViewById(R.id.im_item_send_document_icon);
		}
		// File icons pass 10 here, where showPicMessage passes 28 for image thumbnails.
		holder.ivRound.setRect_adius(10);

		switch (msg.sendOrRecv) {
			// 发送消息
			case 0:
				// For sent files, content is a local path, and the name and size are read from the
				// file. File.length() returns 0 if the file does not exist.
				File file = new File(msg.content);
				holder.tvMessage.setText(file.getName());
				holder.tvOther.setText(Utility.getFileSize(file.length()));
				break;
			// 接收消息
			case 1:
				// 对方发送的文件信息
				if (msg.content.contains(";")) {
					holder.tvOutgoing.setText("未下载");
					holder.tvMessage.setText(msg.content.split(";")[0]);
					holder.tvOther.setText(Utility.getFileSize(Long.parseLong(msg.content.split(";")[1])));
				} else { //下载完毕后的信息
					// After download, content is a path, and only the second "__"-separated
					// segment of the file name is shown. For example, "abc__report.pdf" shows
					// "report.pdf". A name without "__" throws ArrayIndexOutOfBoundsException.
					holder.tvOutgoing.setText("已下载");
					File files = new File(msg.content);
					holder.tvMessage.setText(files.getName().split("__")[1]);
					holder.tvOther.setText(Utility.getFileSize(files.length()));
				}
				break;
			default:
				break;
		}

		// The row's own status comments name these codes. hashMap values have the form
		// "code-progress": "0-45" sets the bar to 45. A missing entry, or code 8, is handled like
		// a finished transfer in cases 2 and 5: the bar is hidden and the id is dropped from
		// mFileMap.
		switch (msg.status) {
			case 0:  //文件状态为未发送
				// Status 0 changes the row only when mFileMap has no entry for this id, and then
				// the bar is reset to 0.
				if (!MessageService.mFileMap.containsKey(msg.id)) {
					holder.pbOutgoing.setProgress(0);
					switch (msg.sendOrRecv) {
						case 0:
							holder.ivError.setVisibility(View.GONE);
							int id = msg.id;
							ContentValues values = new ContentValues();
							values.put("_status", 1);
							break;
						case 1:
							ContentValues valu = new ContentValues();
							valu.put("_status", 4);
							break;
						default:
							break;
					}
				}
				break;

			case 1: { //文件状态为正在发送
				holder.ivError.setVisibility(View.GONE);
				holder.tvOutgoing.setText("正在发送");
				String val = MessageService.hashMap.get(msg.id);
				holder.pbOutgoing.setVisibility(View.VISIBLE);
				if (val != null && (Integer.parseInt(val.split("-")[0]) == 0))
					holder.pbOutgoing.setProgress(Integer.parseInt(val.split("-")[1]));
			}
            break;

            case 2: { //文件状态为已发送
                holder.ivError.setVisibility(View.GONE);
                holder.tvOutgoing.setText("已发送");
                String statuVal = MessageService.hashMap.get(msg.id);
                if (statuVal == null || Integer.parseInt(statuVal.split("-")[0]) == 8) {
                    holder.pbOutgoing.setVisibility(View.GONE);
                    MessageService.mFileMap.remove(msg.id);
                }
            }
            break;

            case 3: { //文件状态为发送失败
                MessageService.mFileMap.remove(msg.id);
                holder.tvOutgoing.setText("发送失败");
                holder.pbOutgoing.setVisibility(View.GONE);
                holder.ivError.setVisibility(View.VISIBLE);
            }
            break;

            case 4: { //文件状态为正在接收
                String val = MessageService.hashMap.get(msg.id);
                holder.pbOutgoing.setVisibility(View.VISIBLE);
                holder.tvOutgoing.setText("正在下载");
                if (val != null && (Integer.parseInt(val.split("-")[0]) == 0))
                    holder.pbOutgoing.setProgress(Integer.parseInt(val.split("-")[1]));
            }
            break;

            // Status 5 uses the same completion check as status 2 but leaves the state text from
            // the content branch above, such as "已下载".
            case 5:
                String val = MessageService.hashMap.get(msg.id);
                if (val == null || Integer.parseInt(val.split("-")[0]) == 8) {
                    holder.pbOutgoing.setVisibility(View.GONE);
                    MessageService.mFileMap.remove(msg.id);
                }
                break;
            case 6:
                holder.tvOutgoing.setText("下载失败");
                MessageService.mFileMap.remove(msg.id);
                holder.pbOutgoing.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 语音类型消息
     */
	private void showVoiceMessage(ViewHolder holder,RcsMessage msg,View view) {
		// Received rows take the duration in seconds from scale, so "7" shows as 7". A non-null
		// backup1 hides the tip icon. A scale that is not an integer throws NumberFormatException.
		int voice_time;
		if (msg.sendOrRecv == 1) {
			holder.rlVoice = (RelativeLayout) view.findViewById(R.id.ll_audio);
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
			holder.tvVoiceTime = (TextView) view.findViewById(R.id.tv_audio_duration_incoming);
			holder.ivTip = (ImageView)view.findViewById(R.id.tv_audio_tip_incoming);

            if (msg.backup1 != null) {
                holder.ivTip.setVisibility(View.GONE);
            } else {
                holder.ivTip.setVisibility(View.VISIBLE);
            }
			voice_time = Integer.parseInt(msg.scale);
			holder.tvVoiceTime.setText(voice_time + "\"");
		} else {
			holder.rlVoice = (RelativeLayout) view.findViewById(R.id.rl_voice_outgoing_item);
			holder.tvVoiceTime = (TextView) view.findViewById(R.id.tv_audio_duration_outgoing);
			holder.tvVoiceTime.setVisibility(View.GONE);
			holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.pb_audio_outgoing);
			holder.ivError = (ImageView) view.findViewById(R.id.iv_send_voice_state_outgoing);
			holder.ivTip = (ImageView)view.findViewById(R.id.tv_audio_tip_incoming);
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
		}
		ViewGroup.LayoutParams layoutParams = holder.rlVoice.getLayoutParams();

        // 内容为空且有时长时直接取时长，否则根据语音文件计算
		voice_time = ((msg.content.equals("") && msg.scale != null) ? Integer.parseInt(msg.scale) : VoiceRecorder.getAudioTimeLength(msg.content));
		int rl_width = (144 + voice_time * 5 * 2);
		if (rl_width > 432)
			rl_width = 432;
		layoutParams.width = rl_width;
		layoutParams.height=	Utility.dip2px(RCSApp.getInstance(), 43);

        switch (msg.status) {
            case 0: {
                // When no transfer is tracked, the spinner is shown and the in-memory message
                // moves to status 1. Later binds of the same object then take case 1.
                if (!MessageService.mFileMap.containsKey(msg.id)) {
                    holder.ivError.setVisibility(View.GONE);
                    holder.pbOutgoing.setVisibility(View.VISIBLE);
                    ContentValues values = new ContentValues();
                    values.put("_status", 1);
                    msg.status = 1;
                }
            }
            break;

            case 1:
                holder.ivError.setVisibility(View.GONE);
                break;

            // Once the transfer is done (no hashMap entry, or code 8), the duration is read again
            // from the audio file at content and shown. The id is then removed from mFileMap.
            case 2: {
                String val = MessageService.hashMap.get(msg.id);
                if (val == null || Integer.parseInt(val.split("-")[0]) == 8) {
                    holder.pbOutgoing.setVisibility(View.GONE);
                    holder.ivError.setVisibility(View.GONE);
                    holder.tvVoiceTime.setVisibility(View.VISIBLE);
                    int duration = VoiceRecorder.getAudioTimeLength(msg.content);
                    holder.tvVoiceTime.setText(duration + "\"");
                    MessageService.mFileMap.remove(msg.id);
                }
            }
            break;

            case 3:
                holder.ivError.setVisibility(View.VISIBLE);
                holder.tvVoiceTime.setVisibility(View.GONE);
                holder.pbOutgoing.setVisibility(View.GONE);
                MessageService.mFileMap.remove(msg.id);
                break;
            default:
                break;
        }
    }

    /**
     * 图片类型消息
     */
	private void showPicMessage(ViewHolder holder,RcsMessage msg,View view) {
		if (msg.sendOrRecv == 1) {
			// Received rows also look up tv_thumb_outgoing for the percentage text, the same ID
			// the sent layout uses.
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
		}

		holder.ivRound.setRect_adius(28);

		// Status 0 (when no transfer is tracked) and status 1 tint the thumbnail with bgcor5.
		// Statuses 2 and 3 clear the tint, and status 3 also drops the id from mFileMap and shows
		// the error icon.
		switch (msg.status) {
			case 0:
				if (!MessageService.mFileMap.containsKey(msg.id)) {
					holder.tvOutgoing.setText("0%");
					holder.ivRound.setColorFilter(mContext.getResources().getColor(R.color.bgcor5));
					holder.ivError.setVisibility(View.GONE);
				}
				break;
			case 1:
				holder.ivError.setVisibility(View.GONE);
				holder.ivRound.setColorFilter(mContext.getResources().getColor(R.color.bgcor5));
				holder.tvOutgoing.setVisibility(View.VISIBLE);
				holder.pbOutgoing.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.ivError.setVisibility(View.GONE);
				holder.ivRound.clearColorFilter();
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
	}

    /**
     * 富文本消息
     */
    private void showImageTxt(ViewHolder holder, final RcsMessage msg, View view,final int position) {
        // In this rich-text row, backup1 is the title, trsf is the image URL and content is the
        // body. The image view is tagged with the row position and hidden when trsf is empty.
        holder.tvTime = (TextView) view.findViewById(R.id.tv_incoming_date);
        holder.tvMessage = (TextView) view.findViewById(R.id.tv_main_text_incoming);
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_notification_title);
        holder.ivImg=(ImageView)view.findViewById(R.id.iv_notification);
        holder.tvCreateTime = (TextView) view.findViewById(R.id.tv_simple_date);
        Date date= new Date(msg.getTime());
        // The creation time is shown as yyyy-MM-dd HH:mm:ss. For example, a time of 0 ms prints as
        // 1970-01-01 08:00:00 under a UTC+8 default time zone.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        holder.tvCreateTime.setText(sdf.format(date));
        holder.tvMessage.setText(msg.content);
        holder.tvTitle.setText(msg.backup1);
        holder.ivImg.setTag(position);
        if (!TextUtils.isEmpty(msg.trsf)){
            holder.ivImg.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(msg.trsf, holder.ivImg);
        }else {
            holder.ivImg.setVisibility(View.GONE);
        }

        // The listener captures this row's msg, so a tap opens TeamDetailActivty with the title,
        // image, time and content of that message. backup2 and backup3 are passed as height and
        // width strings.
        view.findViewById(R.id.container_articles_incoming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mContext, TeamDetailActivty.class);
                Bundle bundle=new Bundle();
                bundle.putString("title",msg.getBackup1());
                bundle.putString("img",msg.getTrsf());
                bundle.putLong("time",msg.getTime());
                bundle.putString("content",msg.getContent());
                bundle.putString("height",msg.getBackup2());
                bundle.putString("width",msg.getBackup3());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

	/**
	 * 红包
	 */
	private void showRetPacket(ViewHolder holder, RcsMessage msg, View view){
		holder.tvWishing1 = (TextView) view.findViewById(R.id.tv_des1);
		holder.tvWishing2 = (TextView) view.findViewById(R.id.tv_des5);
		holder.tvTime = (TextView) view.findViewById(R.id.im_item_date);
		// backup1 holds the wishing text and must be non-null. Text shorter than 5 chars with no
		// emoji goes to tv_des5, and anything else to tv_des1. For example, "abcd" uses tv_des5
		// and "abcde" uses tv_des1.
		if (msg.backup1.length()<5 && !EmojiFilter.containsEmoji(msg.backup1)){
			holder.tvWishing2.setVisibility(View.VISIBLE);
			holder.tvWishing1.setVisibility(View.GONE);
			holder.tvWishing2.setText(msg.backup1);
		}
		else{
			holder.tvWishing1.setVisibility(View.VISIBLE);
			holder.tvWishing2.setVisibility(View.GONE);
			holder.tvWishing1.setText(msg.backup1);
		}

	}


    /**
     * 文字消息
     */
	private void showTextMessage(ViewHolder holder,RcsMessage msg,View view) {
        if (msg.sendOrRecv == 1) {
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_incoming);
            holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
            // A backup1 of "task" turns on the task marker, and any other value, including null,
            // hides it.
            if (msg.backup1 != null && msg.backup1.equals("task")) {
                view.findViewById(R.id.iv_rec_task_tip).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.iv_rec_task_tip).setVisibility(View.GONE);
            }
        } else {
            holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
            holder.ivError = (ImageView) view.findViewById(R.id.iv_send_text_state_outgoing);
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_outgoing);
            holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.msg_text_outgoing);

            if (msg.backup1 != null && msg.backup1.equals("task")) {
                view.findViewById(R.id.iv_send_task_tip).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.iv_send_task_tip).setVisibility(View.GONE);
            }
        }
        if (msg.sendOrRecv == 0) {
            // Sent status drives the indicators: 1 shows the spinner, 2 shows nothing, 3 shows the
            // error icon, and any other value shows the spinner.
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
        // The body is turned into smiley spans and then gets web links. The link movement method
        // is set so those link spans respond to taps.
        CharSequence ch = EmojiManager.addSmileySpans(msg.getContent());
        ch = StringUtils.addWebUrlLink(ch, mContext);

        holder.tvMessage.setText(ch);
        holder.tvMessage.setMovementMethod(LinkMovementClickMethod.getInstance(mContext)); // html点击事件
    }

	/**
	 * 表情
	 */
	private void showExrpessionMessage(ViewHolder holder,RcsMessage msg,View view) {
		if (msg.sendOrRecv == 1) {
			holder.ivExrpession = (GifImageView) view.findViewById(R.id.iv_expression_incoming);
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
		} else {
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
			holder.ivError = (ImageView) view.findViewById(R.id.iv_send_text_state_outgoing);
			holder.ivExrpession = (GifImageView) view.findViewById(R.id.iv_expression_outgoing);
			holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.msg_text_outgoing);
		}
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
		// backup1 names the smiley, which MiguEmojiParser maps to a drawable id. An empty or null
		// backup1 leaves the layout's default image.
		if (!TextUtils.isEmpty(msg.getBackup1())) {
			// set smiley icon
			holder.ivExrpession.setImageResource(MiguEmojiParser.getInstance(RCSApp.getInstance()).getSmileyDrawableId(msg.getBackup1()));
		}

	}

	/**
	 * 情书
	 */
    private void showLetterMessage(ViewHolder holder,RcsMessage msg,View view) {
        if (msg.sendOrRecv == 1) {
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_incoming);
            holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
            // The letter is marked read through FeatherLetterManager each time a received letter
            // row is bound, not just the first time.
            view.findViewById(R.id.iv_text_letter_icon_incoming).setVisibility(View.VISIBLE);
			//设置收到情书为已读
			FeatherLetterManager.getInstance(RCSApp.getInstance()).setLetterIsRead(msg.id);
        } else {
            holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
            holder.ivError = (ImageView) view.findViewById(R.id.iv_send_text_state_outgoing);
            holder.tvMessage = (TextView) view.findViewById(R.id.tv_msg_outgoing);
            holder.pbOutgoing = (ProgressBar) view.findViewById(R.id.msg_text_outgoing);
			holder.ivLetterRead = (TextView) view.findViewById(R.id.tv_read_statu);
            view.findViewById(R.id.iv_text_letter_icon_outgoing).setVisibility(View.VISIBLE);
        }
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

					// For a delivered letter, the label comes from letterSendStatu. UNREAD shows
					// backup2 as a count, so "3" becomes "3人未读", and the fallback 0 hides the
					// label.
					int type = letterSendStatu(msg.backup2, msg.backup4);
					switch (type){
						case ALL_SEND:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("全部送达");
							break;
						case SINGLE_SEND:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("送达");
							break;
						case ALL_READ:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("全部已读");
							break;
						case SINGEL_READ:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_read);
							holder.ivLetterRead.setText("已读");
							break;
						case SINGEL_UNREAD:
							holder.ivLetterRead.setBackgroundResource(R.drawable.bubble_tip_unread);
							holder.ivLetterRead.setText("未读");
							break;
						case UNREAD:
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
        CharSequence ch = EmojiManager.addSmileySpans(msg.getContent());
        ch = StringUtils.addWebUrlLink(ch, mContext);

        holder.tvMessage.setText(ch);
        holder.tvMessage.setMovementMethod(LinkMovementClickMethod.getInstance(mContext)); // html点击事件
    }

	/**
	 * 根据情书返回的状态值展示给发送者
	 */
	private int letterSendStatu(String backup2, String backup4){
		// The mapping works as follows. If backup2 is null, the result is 0. If backup4 is null,
		// "0", "-1" and "-2" in backup2 give ALL_READ, SINGEL_READ and SINGEL_UNREAD, and any
		// other value gives UNREAD. If backup4 is "-1", "0" gives ALL_READ and anything else gives
		// ALL_SEND. If backup4 is "-2", "-1" gives SINGEL_READ and "-2" gives SINGLE_SEND. Any
		// other combination gives 0.
		int state = 0;
		if (backup2!=null){
			if (backup4==null){
				if (backup2.equals("0")){
					state = ALL_READ;//全部已读
				}else if (backup2.equals("-1")){
					state = SINGEL_READ; //已读
				}else if (backup2.equals("-2")){
					state = SINGEL_UNREAD;//未读
				}else {
					state = UNREAD;//多人未读
				}
			}else if (backup4.equals("-1")){
				if (backup2.equals("0")){
					state = ALL_READ;//全部已读
				}else{
					state = ALL_SEND;
				}
			}else if (backup4.equals("-2")){
				if (backup2.equals("-1")){
					state = SINGEL_READ;//已读
				}else if (backup2.equals("-2")){
					state = SINGLE_SEND;//送达
				}
			}
		}
		return state;

	}

    /**
     * 提示消息
     */
	private void showNotifyMessage(ViewHolder holder,RcsMessage msg,View view) {
		holder.tvTime = (TextView) view.findViewById(R.id.im_item_system_date);
		holder.tvMessage = (TextView) view.findViewById(R.id.im_item_event_content);
		// The content is trimmed before display, and a null content leaves the layout's default
		// text.
		if (msg.content != null) {
			holder.tvMessage.setText(msg.content.trim());
		}
	}

    /**
     * 音频类型消息
     */
	private void showAudioMessage(ViewHolder holder,RcsMessage msg,View view) {
		if (msg.sendOrRecv == 1) {
			holder.tvMessage = (TextView) view.findViewById(R.id.im_tv_voice_time);
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
		} else {
			holder.tvTime =(TextView) view.findViewById(R.id.im_item_date_me);
			holder.tvMessage = (TextView) view.findViewById(R.id.tv_voice_time_outgoing);
		}
		// Audio rows show content as plain text. Received rows use im_tv_voice_time, the same ID
		// as received video rows.
		holder.tvMessage.setText(msg.content);
	}

    /**
     * 视频类型消息
     */
	private void showVideoMessage(ViewHolder holder,RcsMessage msg,View view) {
		if (msg.sendOrRecv == 1) {
			holder.tvMessage = (TextView) view.findViewById(R.id.im_tv_voice_time);
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_other);
		} else {
			holder.tvTime = (TextView) view.findViewById(R.id.im_item_date_me);
			holder.tvMessage = (TextView) view.findViewById(R.id.tv_voice_time_outgoing);
		}
		// Like audio, video rows only put content into the text view.
		holder.tvMessage.setText(msg.content);
	}

    /**
     * Exactly one of the two fields is set, depending on which constructor was used. A phone
     * number, or the user's own uid from showContact, opens ContactsDetailActivity with
     * request_type 2. A ContactInfo is passed as a parcelable with request_type 1.
     */
    private class MyPortraitClickListener implements View.OnClickListener {
        private String tel;
        ContactInfo cb;
        
        public MyPortraitClickListener(String tel) {
            this.tel = tel;
        }
        
        public MyPortraitClickListener(ContactInfo cb) {
            this.cb = cb;
        }

        @Override
        public void onClick(View view) {
        	if (tel != null) {
                tel = MsgUtil.formatPhoneNum(tel);
                
                Intent intent = new Intent(mContext, ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("request_type", 2);
                bundle.putString("contactId", tel);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } 
        	if (cb != null) {    			
        		Intent intent = new Intent(mContext, ContactsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("contactInfo", cb);
                bundle.putInt("request_type", 1);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }else if (tel == null && cb == null) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.name_detail_unknow), Toast.LENGTH_SHORT).show();
            }
        }

    }
	
	/**
	 * One holder is created per getView call and filled by a single show method. Any field that
	 * method does not assign stays null.
	 */
	private class ViewHolder {
		private TextView tvMessage;
		private TextView tvTime;
		private TextView tvOther;
		private TextView tvOutgoing;
		private ProgressBar pbOutgoing;
		private TextView tvVoiceTime;
		private RoundImageView ivRound; // 文件、图片使用
		private RelativeLayout rlVoice;
		private ImageView ivError;
		private ImageView ivImg;//群发通知消息
		private TextView tvTitle;//群发通知标题
		private TextView tvCreateTime;//群发通知发送时间
		private TextView tvWishing1;//贺卡词过长使用
		private TextView tvWishing2;//贺卡词过短使用
		private ImageView ivTip;   // 语音的提示标志
		private TextView ivLetterRead;//情书未读已读
		private GifImageView ivExrpession;
	}

}
