/*
 * Fetches one attachment off the UI thread and shows it. doInBackground returns the saved local
 * path when that file still exists; otherwise it asks the account's ReceiveHandler to download the
 * attachment. onPostExecute hides the progress bar, then passes the path to displayImage or shows
 * a failure text.
 */
package com.evrerel.chinamobile.mail.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.activity.MailAttachmentDownloadActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.AttachEntity;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.handler.ReceiveHandler;

import java.io.File;

/**
 * 下载邮件附件（已下载过的直接显示），完成后在下载界面显示
 */
public class MailAttachmentDownloadTask extends AsyncTask<Void, Void, String> {
	private final MailAttachmentDownloadActivity activity;
	private final MailConfigDO config;
	private final MailEntity mail;
	private final int index;
	private final ProgressBar progressBar;
	private final TextView loadingText;

	public MailAttachmentDownloadTask(MailAttachmentDownloadActivity activity, MailConfigDO config, MailEntity mail,
			int index, ProgressBar progressBar, TextView loadingText) {
		this.activity = activity;
		this.config = config;
		this.mail = mail;
		this.index = index;
		this.progressBar = progressBar;
		this.loadingText = loadingText;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Invalid input returns null, which shows as a failed download; for example, index 2 when
		// the mail has two attachments.
		if (mail == null || config == null || index < 0 || index >= mail.getAttachment().size()) {
			return null;
		}
		AttachEntity attach = mail.getAttachment().get(index);
		// A stored path whose file has been deleted triggers a new download.
		if (attach.getLocalPath() != null && new File(attach.getLocalPath()).exists()) {
			return attach.getLocalPath();
		}
		// Waits on the handler's per-account lock if a refresh for the same account is running.
		return ReceiveHandler.getInstance(config.getUuid(), null).downloadAttachment(config, mail, index);
	}

	@Override
	protected void onPostExecute(String path) {
		progressBar.setVisibility(View.GONE);
		if (path == null) {
			loadingText.setText(R.string.mail_attachment_download_failed);
		} else {
			activity.displayImage(path);
		}
	}
}
