/*
 * Checks account credentials off the UI thread with MailGlobal.mailLogin, then dismisses the
 * dialog and acts on the result code. On success it saves the config and adds the address to the
 * stored set of previously used accounts. It also resets MailGlobal.mailConfig to a blank config,
 * starts RefreshService and leaves the setup screen. An authentication failure reveals
 * errorLayout, and other codes show a toast.
 */
package com.evrerel.chinamobile.mail.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.RefreshService;
import com.evrerel.chinamobile.mail.activity.MailBaseGroup;
import com.evrerel.chinamobile.mail.config.MailConfigDO;

import java.util.HashSet;
import java.util.Set;

/**
 * 添加邮箱帐号：校验能否登录收信服务器，成功后保存帐号并开始收信。
 * 密码错误时显示配置界面的出错提示（errorLayout）。
 */
public class MailLoginTask extends AsyncTask<Void, Void, Integer> {
	private final Context context;
	private final MailConfigDO config;
	private final Dialog dialog;
	private final boolean isFinish;
	private final LinearLayout errorLayout;

	/**
	 * @param isFinish 成功后关闭配置界面（不是从邮箱主界面打开时）
	 * @param isEdit   修改已有帐号（添加帐号时为 false）
	 */
	public MailLoginTask(Context context, MailConfigDO config, Dialog dialog, boolean isFinish, boolean isEdit,
			LinearLayout errorLayout) {
		this.context = context;
		this.config = config;
		this.dialog = dialog;
		this.isFinish = isFinish;
		this.errorLayout = errorLayout;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return MailGlobal.mailLogin(config);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		switch (result) {
		case MailGlobal.LOGIN_OK:
			config.save();
			// Adds to a copy rather than the returned set; adding an address already present
			// leaves the set unchanged.
			Set<String> history = new HashSet<String>(
					RCSSharedPreferences.getStringSet("history_mail_account", new HashSet<String>()));
			history.add(config.getMailAddress());
			RCSSharedPreferences.putStringSet("history_mail_account", history);
			MailGlobal.mailConfig = new MailConfigDO();
			context.startService(new Intent(context, RefreshService.class));
			if (isFinish) {
				((Activity) context).finish();
			} else {
				MailBaseGroup.getInstance().gotoMailBaseActivity();
			}
			break;
		case MailGlobal.LOGIN_AUTH_FAILED:
			errorLayout.setVisibility(View.VISIBLE);
			break;
		case MailGlobal.LOGIN_NO_SERVER:
			Toast.makeText(context, R.string.mail_no_server, Toast.LENGTH_SHORT).show();
			break;
		// Any other code, including network failures, gets the network-error toast.
		default:
			Toast.makeText(context, R.string.mail_network_error_login, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
