package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.MessageService;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.message.entity.Conversation;
import com.evrerel.chinamobile.message.entity.RcsMessage;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.taskflow.CreateTaskActivity;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.XListView;
import java.util.concurrent.ConcurrentHashMap;

public class MessageActivity extends Activity implements XListView.IXListViewListener{
	
	private XListView mListView;
	public String title = "";
	private Conversation mConversation;
	private String address;
	private Dialog mListDialog;
	private boolean showSelectCheck = false;
	
	/**
	 * Static, so every instance of this activity shares it. Each forward action below clears it
	 * and puts a single message before forwarding.
	 */
	private static ConcurrentHashMap<Integer,RcsMessage> mRcsMap = new ConcurrentHashMap();

	/**
	 * Shows a context menu for a long-pressed message; the entries depend on the
	 * message's content type, direction and transfer state.
	 */
	private class MyItemOnClickListener implements View.OnLongClickListener {

		/**
		 * The positions in these arrays are the item indices that the onItemClick switches test.
		 * Reordering an array without changing the matching switch runs the wrong action.
		 */
		final String[] charSequences = { getResources().getString(R.string.menu_forward_message),
				getResources().getString(R.string.menu_copy_message),
				getResources().getString(R.string.menu_delete_message),
				getResources().getString(R.string.menu_message_to_task)};
		final String[] charSequences_another = { getResources().getString(R.string.menu_forward_message), getResources().getString(R.string.menu_copy_message), getResources().getString(R.string.menu_delete_message) };
		final String[] charSequences_other = { getResources().getString(R.string.menu_forward_message), getResources().getString(R.string.menu_delete_message) };

		/**
		 * Every branch of onLongClick reads this holder and its rcsMessage, so it must be assigned
		 * before a long press reaches this listener.
		 */
		private MessageAdapter.ViewHolder convTag;

		@Override
		public boolean onLongClick(View v) {
			// In selection mode a long press is consumed without opening a menu, so it cannot
			// interfere with checking items.
			if(showSelectCheck){
				return true;
			}
			// The emoji and button panels and the soft keyboard are closed first so the menu
			// dialog is not shown over an open input area.
			findViewById(R.id.ll_face_container).setVisibility(View.GONE);
			findViewById(R.id.ll_btn_container).setVisibility(View.GONE);
			hideSoftInput();

			String title;
			// Each content type gets its own menu. Types 0 and 12 share one; any type not listed
			// here falls through to forward and delete.
			switch (convTag.rcsMessage.contentType) {
			  case 0:
			  case 12:{
				  // A sent message (0) is titled with the user's own profile name. A received one
				  // uses the contact found by its address, then the name stored on the message,
				  // then the unknown-name string.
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
				  // Conversations of type 9 always show this fixed title, whatever the sender
				  // lookup produced.
				  if(mConversation.getType() == 9){
						title = "小移";
				  }
				  // Messages tagged "task" get the three-item list without the "to task" entry, so
				  // index 3 can never be chosen here. The break skips the default text menu below.
				  if(convTag.rcsMessage.backup1 != null && convTag.rcsMessage.backup1.equals("task")){
					    mListDialog = DialogFactory.getListDialog(MessageActivity.this,
								title, charSequences_another, new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										switch (arg2) {
										case 0:{
											mRcsMap.clear();
											// Cleared before the put, so this static map holds
											// exactly one entry, the message being forwarded, when
											// onForwardMessage runs.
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
													// Set to normal before deleting, so the list scrolls
													// to the bottom on the data change only if the user
													// was already at the bottom.
													mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
													MessageService.getService().deleteMessage(
															mConversation.getId(),
															convTag.rcsMessage.id);
													// Drops this message's entry from the service's file
													// map together with the database row.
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
										// Runs for every choice. For delete the confirm dialog has
										// already been shown, so only the list closes.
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
						case 3:{
							Intent intent = new Intent();
							// Tells CreateTaskActivity that the task is created from a message,
							// and passes the message id and text to prefill it.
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
			  case 6:{
				  // For type 6, received (1) and sent messages get different menus. Sent ones skip
				  // this block and are handled after it.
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
					  // A received message whose content holds a ';' gets a menu of only cancel or
					  // delete, never forward. The progress bar decides which one.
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
											// Clearing isRunning asks the download task for this
											// message to stop. Writing status 6 records the cancel
											// in the provider, so the list shows it once reloaded.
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
				  // From here on the type-6 message is a sent one, so it is always titled with the
				  // user's own name.
				  title = ProfileDO.getInstance().getName();
				  // While the outgoing progress bar is visible the only choice is to cancel
				  // sending, which writes status 3 for this message through the content resolver.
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
				  // A type-6 message with no visible progress gets forward and delete. Here,
				  // unlike the text menu, delete does not touch the service's file map.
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
				  // Type 10 offers only delete; type 11 below adds copy; type 13 offers only
				  // delete and also applies the type-9 title.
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
				  // Types without their own case get forward and delete. Here the confirm handler
				  // deletes without changing the transcript mode first.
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
			// Returning true consumes the long press in every branch, so no click event follows
			// it.
			return true;
		}
		
	}
	
}
