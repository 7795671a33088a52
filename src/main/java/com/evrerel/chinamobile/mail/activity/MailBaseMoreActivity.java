/*
 * Shows one saved account's inbox from the local database, then refreshes it from the server on a
 * background thread. The result comes back as an INTERNET message to mailUIUpdateHandler, which
 * reloads the list and updates the main tab badge. The static handler and isActive are shared with
 * other code, so they follow this screen's lifetime: the handler is cleared in onDestroy, and
 * isActive tracks onResume and onPause. Tapping the title steps to the next account, wrapping
 * around.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.adapter.DefaultMailAdapter;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.handler.ReceiveHandler;

import java.util.List;

/**
 * 邮箱主界面：当前帐号的收件箱。打开时收取一次新邮件，之后由 RefreshService 经 mailUIUpdateHandler 通知刷新。
 * 点标题切换帐号。
 */
public class MailBaseMoreActivity extends Activity {
	/**
	 * Message what-code for a finished refresh.
	 */
	private static final int INTERNET = 15;
	/** 收信服务通知界面的 Handler，界面不存在时为 null */
	public static Handler mailUIUpdateHandler;
	/** 界面是否在前台，在前台时不发通知栏提醒 */
	public static boolean isActive = false;

	private MailConfigDO config;
	private int accountIndex = 0;
	private ListView listView;
	private TextView titleView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_base_more);
		titleView = (TextView) findViewById(R.id.tv_left_title);
		emptyView = (TextView) findViewById(R.id.tv_mail_empty);
		listView = (ListView) findViewById(R.id.lv_mail_inbox);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MailEntity m = (MailEntity) parent.getItemAtPosition(position);
				Intent intent = new Intent(MailBaseMoreActivity.this, MailReceiveDetailActivity.class);
				intent.putExtra("uuid", m.getUuid());
				intent.putExtra("id", m.getMailRemoteId());
				startActivity(intent);
			}
		});
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Grows without bound; showAccount wraps it by the account count.
				accountIndex++;
				showAccount();
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MailBaseMoreActivity.this, WriteMailActivity.class);
				intent.putExtra("uuid", config == null ? null : config.getUuid());
				startActivity(intent);
			}
		});
		mailUIUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// config is null when no account exists, and then there is no list to reload.
				if (msg.what == INTERNET && config != null) {
					emptyView.setText(R.string.mail_list_empty);
					loadList();
					MailGlobal.notifyMainTabCounter(true);
				}
			}
		};
		showAccount();
	}

	private void showAccount() {
		MailConfigDO[] configs = MailConfigDO.getAllInstance();
		if (configs == null) {
			return;
		}
		// Wraps the index: with 3 accounts, index 4 picks configs[1]. This also holds if an
		// account was deleted in the meantime.
		config = configs[accountIndex % configs.length];
		titleView.setText(config.getMailAddress());
		loadList();
		emptyView.setText(R.string.mail_list_refreshing);
		// The account and handler are captured, so the thread reports on the account it started
		// with. This holds even if the title is tapped again or onDestroy clears the static field.
		final MailConfigDO refreshing = config;
		final Handler handler = mailUIUpdateHandler;
		new Thread() {
			@Override
			public void run() {
				// doRefresh goes to the server, so it must stay off the UI thread.
				List<MailEntity> list = ReceiveHandler.getInstance(refreshing.getUuid(), handler)
						.doRefresh(refreshing, false, refreshing.getInboxIndex());
				// handleMessage ignores msg.obj and reloads the list from the database.
				handler.sendMessage(handler.obtainMessage(INTERNET, list));
			}
		}.start();
	}

	private void loadList() {
		// Requires config to be set; every caller checks or sets it first.
		List<MailEntity> list = MailProviderManager.getInstance(this).getMails(config.getUuid(), config.getInboxIndex());
		listView.setAdapter(new DefaultMailAdapter(list, config.getInboxIndex(), config.getUuid()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		if (config != null) {
			loadList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that no new refresh can post to a destroyed screen; a thread already running
		// still holds its own captured reference.
		mailUIUpdateHandler = null;
	}
}
