/*
 * Loads one stored mail by account uuid and remote id and fills the detail layout; a mail that
 * can't be found just closes the screen. Opening a mail clears its new flag in the database and
 * refreshes the main tab badge. Reply, forward, convert to task and every attachment row share one
 * click listener. Attachment rows carry their index as the view tag, and the default branch uses
 * it to start the download screen.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.AttachEntity;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.db.MailState;
import com.evrerel.chinamobile.taskflow.CreateTaskActivity;

/**
 * 邮件详情：发件人、收件人、时间、正文及附件列表（点附件下载查看），可回复、转发或转为任务。
 * 打开即去掉新邮件标记。
 */
public class MailReceiveDetailActivity extends Activity implements View.OnClickListener {
	private String uuid;
	private MailEntity mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_receive_detail);
		uuid = getIntent().getStringExtra("uuid");
		mail = MailProviderManager.getInstance(this).getMailById(uuid, getIntent().getStringExtra("id"));
		findViewById(R.id.iv_back).setOnClickListener(this);
		if (mail == null) {
			finish();
			return;
		}
		// MailState wraps the stored state value; only the new flag changes here, and the result
		// is written back through getMailState.
		MailState state = new MailState(mail.getMailState());
		if (state.isNewFlag()) {
			state.setNewFlag(false);
			mail.setMailState(state.getMailState());
			// Saved before the badge broadcast, so the recount no longer includes this mail.
			MailProviderManager.getInstance(this).updateMail(uuid, mail);
			MailGlobal.notifyMainTabCounter(true);
		}
		((TextView) findViewById(R.id.tv_left_title)).setText(R.string.mail_detail);
		((TextView) findViewById(R.id.tv_mail_detail_subject)).setText(mail.getSubject());
		((TextView) findViewById(R.id.tv_mail_detail_from)).setText(
				MailGlobal.getMyName(MailConfigDO.getInstance(uuid), mail.getFromAddr(), mail.getFromName()) + " <"
						+ mail.getFromAddr() + ">");
		((TextView) findViewById(R.id.tv_mail_detail_to)).setText(mail.getTo());
		((TextView) findViewById(R.id.tv_mail_detail_time)).setText(mail.getTimeFormat("yyyy-MM-dd HH:mm"));
		// A null body is shown as empty text. HTML bodies go through Html.fromHtml, which renders
		// only the tags it supports.
		String body = mail.getBody() == null ? "" : mail.getBody();
		((TextView) findViewById(R.id.tv_mail_detail_body)).setText(mail.isTextType() ? body : Html.fromHtml(body));
		LinearLayout attachments = (LinearLayout) findViewById(R.id.ll_mail_detail_attachment);
		for (int i = 0; i < mail.getAttachment().size(); i++) {
			AttachEntity a = mail.getAttachment().get(i);
			TextView item = (TextView) getLayoutInflater().inflate(R.layout.mail_attachment_item, attachments, false);
			item.setText(a.getFileName());
			// The tag holds the attachment's position in getAttachment(), and onClick reads it
			// back.
			item.setTag(i);
			item.setOnClickListener(this);
			attachments.addView(item);
		}
		findViewById(R.id.tv_mail_reply).setOnClickListener(this);
		findViewById(R.id.tv_mail_forward).setOnClickListener(this);
		findViewById(R.id.tv_mail_to_task).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_mail_reply:
		case R.id.tv_mail_forward: {
			Intent intent = new Intent(this, WriteMailActivity.class);
			// Both buttons share this branch; the view id picks the write mode.
			intent.putExtra("type", v.getId() == R.id.tv_mail_reply ? WriteMailActivity.TYPE_REPLY : WriteMailActivity.TYPE_FORWARD);
			intent.putExtra("uuid", uuid);
			intent.putExtra("id", mail.getMailRemoteId());
			startActivity(intent);
			break;
		}
		case R.id.tv_mail_to_task: {
			Intent intent = new Intent(this, CreateTaskActivity.class);
			intent.putExtra("id", mail.getMailRemoteId());
			intent.putExtra("uuid", uuid);
			intent.putExtra("title", mail.getSubject());
			intent.putExtra("source", 1);
			startActivity(intent);
			break;
		}
		default: {
			// Only attachment rows reach the default branch, so the tag is always the Integer set
			// in onCreate.
			int index = (Integer) v.getTag();
			Intent intent = new Intent(this, MailAttachmentDownloadActivity.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("mail_id", mail.getMailRemoteId());
			intent.putExtra("file_name", mail.getAttachment().get(index).getFileName());
			intent.putExtra("file_index", index);
			startActivity(intent);
			break;
		}
		}
	}
}
