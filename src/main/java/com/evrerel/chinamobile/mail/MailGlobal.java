/*
 * Holds the mail module's shared static state and its entry points: start-up, account login
 * checks, unread badge updates, and account and cache deletion. InitMail loads the settings and
 * starts RefreshService only when an account is saved and auto refresh is on. deleteMailAccount
 * stops that service once the last account is gone. mailLogin first fills in missing server
 * settings through queryServer, which posts the mail domain to the enterprise server. It then
 * opens a Store from getStore and connects to test the credentials. The static fields are shared
 * by every caller and are reset together by cleanSomeFlag.
 */
package com.evrerel.chinamobile.mail;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences.MailConfigDOKeys;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.provider.RcsProvider;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.smackx.XMPPLoginConfig;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * 邮件模块的全局状态与入口：启动时初始化、帐号登录校验、未读提醒及帐号删除。
 */
public class MailGlobal {
	/** 登录结果 */
	public static final int LOGIN_OK = 0;
	/**
	 * Further mailLogin results: wrong credentials, a connection or protocol failure, and no
	 * server settings found for the domain.
	 */
	public static final int LOGIN_AUTH_FAILED = 1;
	public static final int LOGIN_NETWORK_ERROR = 2;
	public static final int LOGIN_NO_SERVER = 3;

	/** 正在添加的帐号 */
	public static MailConfigDO mailConfig = new MailConfigDO();
	/** 通知栏中未读邮件：远端 id 到发件人名 */
	public static LinkedHashMap<String, String> listNoRead;
	public static boolean GO_TO_RECEIVE_PAGE = false;
	public static boolean bNeedQuit = false;

	private static MyLogger logger = MyLogger.getLogger(MailGlobal.class.getName());

	/** 登录后初始化：读设置，有帐号且开启自动刷新时启动收信服务 */
	public static void InitMail() {
		// 会话列表中的邮箱入口（类型 103）
		RcsProvider.insertMailToConversation();
		MailSetting.getInstance().Init();
		mailConfig = new MailConfigDO();
		// getAllInstance returns null rather than an empty array when no account is saved, so this
		// check means "at least one account".
		if (MailConfigDO.getAllInstance() != null && MailSetting.isRefresh) {
			RCSApp.getInstance().startService(new Intent(RCSApp.getInstance(), RefreshService.class));
		}
	}

	public static void stopService() {
		RCSApp.getInstance().stopService(new Intent(RCSApp.getInstance(), RefreshService.class));
	}

	public static void cleanSomeFlag() {
		listNoRead = null;
		GO_TO_RECEIVE_PAGE = false;
		bNeedQuit = false;
		mailConfig = new MailConfigDO();
	}

	public static void deleteMailAccount(String uuid) {
		MailConfigDO.delete(uuid);
		MailProviderManager.getInstance(RCSApp.getInstance()).deleteMails(uuid);
		// Null here means the deleted account was the last one, so background refreshing has
		// nothing left to poll.
		if (MailConfigDO.getAllInstance() == null) {
			stopService();
		}
	}

	/** 附件缓存目录 */
	public static File getAttachmentDir() {
		File dir = new File(RCSApp.getInstance().getCacheDir(), "mail");
		// mkdirs does nothing when the directory already exists, so every caller gets a usable
		// path.
		dir.mkdirs();
		return dir;
	}

	public static void deleteMailCache() {
		// listFiles returns null when the path is not a readable directory, hence the check.
		File[] files = getAttachmentDir().listFiles();
		if (files != null) {
			for (File f : files) {
				// 附件按邮件分目录存放
				File[] attachments = f.listFiles();
				if (attachments != null) {
					for (File a : attachments) {
						a.delete();
					}
				}
				// File.delete removes a directory only when it is empty, which is why its files
				// are deleted in the loop above first.
				f.delete();
			}
		}
	}

	/** 自己的地址显示为“我”，否则为发件人名，无名时取地址 @ 之前的部分 */
	public static String getMyName(MailConfigDO config, String addr, String name) {
		if (addr != null && config != null && addr.equalsIgnoreCase(config.getMailAddress())) {
			return "我";
		}
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		if (addr == null) {
			return "";
		}
		return addr.indexOf('@') > 0 ? addr.substring(0, addr.indexOf('@')) : addr;
	}

	/** 新邮件数显示到主界面的邮件角标上，show 为 false 时清除 */
	public static void notifyMainTabCounter(boolean show) {
		// With show false no database query is made, and the badge is sent a count of 0.
		int count = show ? MailProviderManager.getInstance(RCSApp.getInstance()).getNewMailCount() : 0;
		Intent intent = new Intent("com.evrerel.chinamobile.notify.action_chinamobile");
		// MainTabActivity.NOTIFY_TYPE / NOTIFY_TYPE_MAIL / NOTIFY_AMOUNT_COUNT
		intent.putExtra("type", 2);
		intent.putExtra("count", count);
		RCSApp.getInstance().sendBroadcast(intent);
	}

	/** 取该域名邮箱的收发信服务器配置（企业服务器下发） */
	private static boolean queryServer(MailConfigDO config) {
		try {
			// Posts the domain as a UTF-8 form field; the reply is parsed as JSON carrying a
			// status and a data object.
			HttpPost post = new HttpPost(XMPPLoginConfig.getInstance().getEasAddress() + URLHandler.URL_GET_MAIL_CONFIG);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("domain", config.getDomain()));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			JSONObject result = JSON.parseObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity(), "UTF-8"));
			JSONObject data = result.getJSONObject("data");
			// Only status 1 with a data object counts as success; anything else leaves config
			// untouched.
			if (result.getIntValue("status") != 1 || data == null) {
				return false;
			}
			config.setServer(data.getString(MailConfigDOKeys.RECEIVE_TYPE), data.getString(MailConfigDOKeys.RECEIVE_HOST),
					data.getIntValue(MailConfigDOKeys.RECEIVE_PORT), data.getBooleanValue(MailConfigDOKeys.RECEIVE_USE_SSL),
					data.getString(MailConfigDOKeys.SMTP_HOST), data.getIntValue(MailConfigDOKeys.SMTP_PORT),
					data.getBooleanValue(MailConfigDOKeys.SMTP_USE_SSL));
			return true;
		} catch (Exception e) {
			// Any failure, network or parsing, is logged and reported as false, which mailLogin
			// turns into LOGIN_NO_SERVER.
			logger.e("", e);
			return false;
		}
	}

	/** 收信用的 Store，未连接 */
	public static Store getStore(MailConfigDO config) throws MessagingException {
		// Builds the JavaMail protocol name: POP3 with SSL becomes "pop3s", and IMAP without SSL
		// stays "imap".
		String protocol = config.isPop3() ? "pop3" : "imap";
		if (config.isReceiveUseSSL()) {
			protocol += "s";
		}
		Properties props = new Properties();
		// JavaMail timeouts are in milliseconds: 15 s to connect and 30 s per socket read, so a
		// dead host fails instead of blocking the thread.
		props.put("mail." + protocol + ".connectiontimeout", "15000");
		props.put("mail." + protocol + ".timeout", "30000");
		// Session.getInstance creates a new session on each call, so these properties stay apart
		// from any other account's store.
		return Session.getInstance(props).getStore(protocol);
	}

	/** 校验帐号能否登录收信服务器，返回 LOGIN_* */
	public static int mailLogin(MailConfigDO config) {
		// Server settings are fetched only when no receive host is stored; a stored host is used
		// as it is.
		if (TextUtils.isEmpty(config.getReceiveHost()) && !queryServer(config)) {
			return LOGIN_NO_SERVER;
		}
		Store store = null;
		try {
			store = getStore(config);
			// connect blocks on the network, so callers must run this off the UI thread.
			store.connect(config.getReceiveHost(), config.getReceivePort(), config.getMailAddress(), config.getPassword());
			return LOGIN_OK;
		} catch (AuthenticationFailedException e) {
			return LOGIN_AUTH_FAILED;
		} catch (MessagingException e) {
			logger.e("", e);
			return LOGIN_NETWORK_ERROR;
		} finally {
			// The store is closed whatever the outcome, since this is only a credentials check. A
			// close failure is just logged, so the chosen result code is still returned.
			try {
				if (store != null) {
					store.close();
				}
			} catch (MessagingException e) {
				logger.e("", e);
			}
		}
	}
}
