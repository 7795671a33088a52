/*
 * Composes and sends a mail from the chosen account, falling back to the first saved account, and
 * closes with a toast if none exists. Reply and forward pre-fill the body with a quote of the
 * stored original. A reply also fills the sender and a "Re: " subject; a forward fills an "Fw: "
 * subject and the original's locally stored attachments. send() builds a MailEntity on the UI
 * thread, sends it on a worker thread and posts the message id to handler, which reports the
 * outcome. After a successful send, the original is marked replied or forwarded in the database.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.AttachEntity;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.db.MailState;
import com.evrerel.chinamobile.mail.handler.SendHandler;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.util.ArrayList;

import javax.mail.internet.MimeMultipart;

/**
 * 写邮件：新邮件、回复（type 1）、转发（type 2）或写给某联系人（type 4，MAIL_NAME / MAIL_ADDRESS）。
 * 可从相册添加图片附件，经当前帐号发出。
 */
public class WriteMailActivity extends Activity implements View.OnClickListener {
	public static final int TYPE_REPLY = 1;
	public static final int TYPE_FORWARD = 2;
	public static final int TYPE_CONTACT = 4;
	/**
	 * Request code for the photo picker, checked in onActivityResult.
	 */
	private static final int REQUEST_PHOTO = 1;

	private MailConfigDO config;
	private MailEntity original;
	private int type;
	private EditText etTo;
	private EditText etSubject;
	private EditText etContent;
	private LinearLayout llAttachment;
	/**
	 * File paths of the chosen attachments, in the order shown in llAttachment. send reads it both
	 * to describe the files and to attach them.
	 */
	private final ArrayList<String> attachments = new ArrayList<String>();

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null message id means the send failed or threw. The send button is re-enabled so
			// the user can retry.
			if (msg.obj == null) {
				Toast.makeText(WriteMailActivity.this, R.string.mail_send_failed, Toast.LENGTH_SHORT).show();
				findViewById(R.id.tv_right).setEnabled(true);
			} else {
				Toast.makeText(WriteMailActivity.this, R.string.mail_send_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_mail);
		etTo = (EditText) findViewById(R.id.et_mail_to);
		etSubject = (EditText) findViewById(R.id.et_mail_subject);
		etContent = (EditText) findViewById(R.id.et_mail_content);
		llAttachment = (LinearLayout) findViewById(R.id.ll_mail_attachment);
		((TextView) findViewById(R.id.tv_left_title)).setText(R.string.mail_write);
		((TextView) findViewById(R.id.tv_right)).setText(R.string.mail_send);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_right).setOnClickListener(this);
		findViewById(R.id.tv_mail_add_attachment).setOnClickListener(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		String uuid = intent.getStringExtra("uuid");
		// A missing or unknown uuid falls back to the first account in save order.
		config = uuid == null ? null : MailConfigDO.getInstance(uuid);
		if (config == null) {
			MailConfigDO[] all = MailConfigDO.getAllInstance();
			config = all == null ? null : all[0];
		}
		if (config == null) {
			Toast.makeText(this, R.string.mail_dialog_tip, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (type == TYPE_CONTACT) {
			// The address is written as Name<address>.
			etTo.setText(intent.getStringExtra("MAIL_NAME") + "<" + intent.getStringExtra("MAIL_ADDRESS") + ">");
		} else if (type == TYPE_REPLY || type == TYPE_FORWARD) {
			original = MailProviderManager.getInstance(this).getMailById(config.getUuid(), intent.getStringExtra("id"));
			if (original != null) {
				// The quote holds the sender address and body summary below a separator, with two
				// blank lines at the top for the new text.
				String quote = "\n\n------------------\n" + original.getFromAddr() + "\n" + original.getBodySummary();
				etContent.setText(quote);
				if (type == TYPE_REPLY) {
					etTo.setText(original.getFromName() + "<" + original.getFromAddr() + ">");
					etSubject.setText("Re: " + original.getSubject());
				} else {
					etSubject.setText("Fw: " + original.getSubject());
					// Attachments without a local path are left out of the forward.
					for (AttachEntity a : original.getAttachment()) {
						if (a.getLocalPath() != null) {
							addAttachment(a.getLocalPath());
						}
					}
				}
			}
		}
	}

	private void addAttachment(String path) {
		// The list and the layout get the same entry in the same order.
		attachments.add(path);
		TextView item = (TextView) getLayoutInflater().inflate(R.layout.mail_attachment_item, llAttachment, false);
		item.setText(new File(path).getName());
		llAttachment.addView(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_mail_add_attachment: {
			Intent intent = new Intent(this, MailAttachmentChoosePhotoActivity.class);
			intent.putExtra(MailAttachmentChoosePhotoActivity.FROM, MailAttachmentChoosePhotoActivity.FROM_MAIL_ATTACHMENT_CODE);
			startActivityForResult(intent, REQUEST_PHOTO);
			break;
		}
		case R.id.tv_right:
			send();
			break;
		}
	}

	private void send() {
		String to = etTo.getText().toString().trim();
		if (TextUtils.isEmpty(to)) {
			Toast.makeText(this, R.string.mail_to_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled until the handler answers, so a second tap can't send twice.
		findViewById(R.id.tv_right).setEnabled(false);
		final MailEntity mail = new MailEntity();
		mail.setTo(to);
		mail.setCc("");
		mail.setSubject(etSubject.getText().toString());
		mail.setBody(etContent.getText().toString());
		mail.setTime(System.currentTimeMillis());
		for (String path : attachments) {
			// Each attachment is recorded with its file name, size in bytes and path; File.length
			// returns 0 for a missing file.
			mail.getAttachment().add(new AttachEntity(new File(path).getName(), new File(path).length(), path));
		}
		new Thread() {
			@Override
			public void run() {
				String messageId = null;
				try {
					// One part per attachment path is added to the multipart before doSend.
					SendHandler send = SendHandler.getInstance(config);
					MimeMultipart multipart = new MimeMultipart();
					for (String path : attachments) {
						send.addAttachment(path, multipart);
					}
					// doSend returns the sent message's id, or null on failure, which the handler
					// shows as an error.
					messageId = send.doSend(config.getUuid(), mail, multipart);
					if (messageId != null && original != null) {
						MailState state = new MailState(original.getMailState());
						// original is set only for reply or forward, so else means forward here.
						if (type == TYPE_REPLY) {
							state.setReplyFlag(true);
						} else {
							state.setForwardFlag(true);
						}
						original.setMailState(state.getMailState());
						MailProviderManager.getInstance(WriteMailActivity.this).updateMail(config.getUuid(), original);
					}
				} catch (Exception e) {
					// Any exception leaves messageId null, so the user sees a failure toast.
					MyLogger.getLogger(WriteMailActivity.class.getName()).e("", e);
				}
				// Posted even after an exception, so the button is always re-enabled or the screen
				// closed.
				handler.sendMessage(handler.obtainMessage(0, messageId));
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Paths are accepted only for result code 605; any other result, cancel included, adds
		// nothing.
		if (requestCode == REQUEST_PHOTO && resultCode == 605 && data != null) {
			ArrayList<String> paths = data.getStringArrayListExtra("return_attach_path");
			if (paths != null) {
				for (String path : paths) {
					addAttachment(path);
				}
			}
		}
	}
}
