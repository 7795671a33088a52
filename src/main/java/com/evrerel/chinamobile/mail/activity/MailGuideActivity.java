/*
 * Shows the setup instructions for turning on POP3 or IMAP for a mail account, picked by the
 * "type" extra, with a back button that closes the screen.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

/**
 * 开启 POP3（type 0）或 IMAP（type 1）服务的说明
 */
public class MailGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_guide);
		// A missing extra defaults to 0, the POP3 guide; every other value shows the IMAP guide.
		boolean pop3 = getIntent().getIntExtra("type", 0) == 0;
		((TextView) findViewById(R.id.tv_left_title)).setText(pop3 ? R.string.mail_guide_pop3_title : R.string.mail_guide_imap_title);
		((TextView) findViewById(R.id.tv_mail_guide)).setText(pop3 ? R.string.mail_guide_pop3 : R.string.mail_guide_imap);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
