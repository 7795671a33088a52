/*
 * Shows a download screen for one attachment of a stored mail, naming it by the file name from the
 * intent. It then starts MailAttachmentDownloadTask with the progress bar and text so the task can
 * report its progress. displayImage replaces the loading layout with a zoomable view of a local
 * image file.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.task.MailAttachmentDownloadTask;
import com.evrerel.chinamobile.util.imageloader.ImageManager;
import com.evrerel.chinamobile.view.photoview.PhotoView;

/**
 * 邮件附件下载界面
 */
public class MailAttachmentDownloadActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_attachment_download);
		Intent intent = getIntent();
		String uuid = intent.getStringExtra("uuid");
		MailConfigDO config = MailConfigDO.getInstance(uuid);
		String fileName = intent.getStringExtra("file_name");
		String mailId = intent.getStringExtra("mail_id");
		// -1 when the caller passes no index.
		int index = intent.getIntExtra("file_index", -1);
		MailEntity mailEntity = MailProviderManager.getInstance(this)
				.getMailById(uuid, mailId);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.mail_attachment_loading);
		TextView loadingText = (TextView) findViewById(R.id.mail_attachment_loading_text);
		TextView loadingBack = (TextView) findViewById(R.id.mail_attachment_loading_back);
		Button loadCancel = (Button) findViewById(R.id.mail_cancel_down);
		loadingBack.setText(fileName);
		loadingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel, like the back label, only finishes this activity.
				finish();
			}
		});

		MailAttachmentDownloadTask mailAttachmentDownloadTask = new MailAttachmentDownloadTask(
				this, config, mailEntity, index, progressBar, loadingText);
		mailAttachmentDownloadTask.execute();
		Intent it = new Intent();
		// The result code 610 is set at once, so the caller receives it whenever this screen
		// closes, even before the download ends.
		setResult(610, it);
	}

	/**
	 * Hides the loading layout and shows the file at filePath in the PhotoView through
	 * ImageManager.
	 */
	public void displayImage(String filePath){
		PhotoView view = (PhotoView) findViewById(R.id.mail_attach_img_browser);
		view.setVisibility(View.VISIBLE);
		View attach = findViewById(R.id.mail_attachment_loading_layout);
		attach.setVisibility(View.GONE);
		ImageManager.from(this).displayImage(view, filePath, 0);
	}
}
