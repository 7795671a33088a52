package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.featherLetter.FeatherLetterManager;
import com.evrerel.chinamobile.featherLetter.activity.LetterDetailActivity;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.message.task.VoiceDownLoadAsyncTask;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;

import java.io.File;

/**
 * Shows one conversation as a list of message rows, with a separate layout for each content type
 * and direction.
 */
public class MessageActivity extends Activity implements XListView.IXListViewListener {

	private XListView mListView;
	private Conversation mConversation;
	private String mCurrentRecipient;
	private MessageAdapter mAdapter;

	private VoiceRecorder voiceRecorder;

	private class MyLetterOnClickListener implements View.OnClickListener {
		private ViewHolder convTag;

		public MyLetterOnClickListener(ViewHolder viewHolder) {
			convTag = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// Opens the letter detail for this row, using the packet id stored for the message id.
			Intent intent = new Intent(MessageActivity.this, LetterDetailActivity.class);
			String packetID = FeatherLetterManager.getInstance(MessageActivity.this.getApplicationContext())
					.queryPacketID(convTag.rcsMessage.id);
			intent.putExtra("packet_id", packetID);
			startActivity(intent);
		}
	}

	private class MyFileListener implements MessageService.FileTransferListener {
		private static final long serialVersionUID = 1L;
		private ViewHolder holder;
		private RcsMessage msg;
		private int fileType;

		public void setView(ViewHolder holder, RcsMessage msg,
				int fileType) {
			this.holder = holder;
			this.msg = msg;
			this.fileType = fileType;
		}

		@Override
		public void onFileTransferProgress(int percentComplete,
				int sentSize, int totalSize) {
			// Callbacks that arrive before setView has bound a row are dropped.
			if (holder == null) {
				return;
			}
			// Only types 1 and 6 report progress. Voice (2) and other types show nothing until
			// completion.
			switch (fileType) {
			case 1:
				// The map holds one string per message id: "0-<percent>" while a transfer runs
				// (for example "0-42"), and "8-0" after a successful one.
				MessageService.hashMap.put(msg.id,
						"0-" + percentComplete);

				Message temp = fileHandler.obtainMessage(
						302, holder);
				// Progress stops at 99 here. Only onFileTransferCompleted posts 301 and writes the
				// done entry, so a row never looks finished before the transfer completes.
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
			// On failure this returns early, so the map keeps its last progress string and no 301
			// is posted.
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
				// For voice, arg1 carries the clip length, read from the file path held in
				// content.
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

	class PlayAudioClick implements View.OnClickListener {
		private FileUtil.FileInfo fi;
		private boolean isOut;
		private ImageView img;
		private ViewHolder holder;

		public PlayAudioClick(FileUtil.FileInfo fi, boolean isOut, ImageView img,
							  ViewHolder holder) {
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
				mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				holder.ivTip.setVisibility(View.GONE);
				ContentValues values = new ContentValues();
				values.put("_backup1", "Played");
				getContentResolver().update(ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, holder.rcsMessage.id), values, null, null);
				FeatherLetterManager.getInstance(MessageActivity.this.getApplicationContext()).setLetterIsRead(holder.rcsMessage.id);
			}
			File file = new File(fi.mPath);
			// Only an existing .amr or .mp3 file plays at once. Otherwise the clip is downloaded
			// first and played in onFinish.
			if (file.exists()
					&& (file.getName().endsWith(".amr") || file.getName()
					.endsWith(".mp3"))) {
				doPlayAudio(fi.mPath, img, holder.rcsMessage.id, isOut);
			} else {
				// If the thumb url or the trsf value is null or empty, the click does nothing
				// more.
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
					// Switches to normal transcript mode for the same reason as in playback: the
					// status update below changes the cursor.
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
								// One-to-one resend, reusing the existing provider row instead of
								// inserting a new one.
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
									// Each branch refreshes and returns, so the refresh at the end
									// runs only for file and unknown types.
									return;
								// Group resend, where the recipient string is used as the group
								// contribution id.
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
							// A file is resent only if the path in content still exists. Otherwise
							// only a toast is shown.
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

	private class MessageAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public MessageAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			mInflater = LayoutInflater.from(context);
		}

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

		@Override
		public int getViewTypeCount() {
			// Must stay above every id getItemViewType returns. Ids run from 0 to 23, so a new
			// content type means raising this count.
			return 24;
		}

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
					// Content types with no case here, 12 among them, get -1. ListView treats -1
					// as an ignored type and never passes such a view back for reuse.
					itemTyRecv = -1;
					break;

			}
			return itemTyRecv;
		}
	}

}
