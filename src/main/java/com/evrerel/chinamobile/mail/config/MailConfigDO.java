/*
 * Each account is stored as separate preference entries under keys uuid + "_" + field, plus one
 * string array listing the uuids in save order. configs() rebuilds every account object from those
 * preferences on each call, so the static lookups return new objects. Changes to a returned object
 * persist only through save(). save() writes the fields and then rewrites the uuid list; delete
 * rewrites only that list. Server settings come either from setServer or from the saved entries.
 */
package com.evrerel.chinamobile.mail.config;

import android.text.TextUtils;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.RCSSharedPreferences.MailConfigDOKeys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * 一个邮箱帐号的配置。各帐号以 uuid 区分，字段存放在 RCSSharedPreferences 中，键为 uuid + "_" + MailConfigDOKeys。
 * 收信服务器由 receiveType 决定是 POP3 还是 IMAP。
 */
public class MailConfigDO {
	/**
	 * Preference key for the ordered uuid array that defines which accounts exist.
	 */
	private static final String UUID_LIST = "mail_uuid_list";
	private static final String[] DEFAULT_CONFIG_MAILS = { "@139.com", "@qq.com", "@163.com", "@126.com",
			"@sina.com", "@sohu.com" };

	private String uuid;
	private String mailAddress;
	private String mailName;
	/**
	 * New accounts default to POP3 until setServer or saved data says otherwise.
	 */
	private String receiveType = "pop3";
	private String receiveHost;
	private int receivePort;
	private String smtpHost;
	private int smtpPort;
	private String password;
	private boolean smtpUseSSL;
	private boolean receiveUseSSL;

	/** 已保存的帐号，按添加顺序 */
	private static synchronized LinkedHashMap<String, MailConfigDO> configs() {
		LinkedHashMap<String, MailConfigDO> configs = new LinkedHashMap<String, MailConfigDO>();
		// With an empty default, no saved accounts gives an empty map.
		for (String uuid : RCSSharedPreferences.getStringArray(UUID_LIST, new String[0])) {
			MailConfigDO c = new MailConfigDO();
			c.uuid = uuid;
			c.mailAddress = get(uuid, MailConfigDOKeys.MAIL_ADDRESS);
			c.mailName = get(uuid, MailConfigDOKeys.MAIL_NAME);
			c.receiveType = get(uuid, MailConfigDOKeys.RECEIVE_TYPE);
			c.receiveHost = get(uuid, MailConfigDOKeys.RECEIVE_HOST);
			// Missing numbers load as 0 and missing flags as false.
			c.receivePort = RCSSharedPreferences.getInt(uuid + "_" + MailConfigDOKeys.RECEIVE_PORT, 0);
			c.smtpHost = get(uuid, MailConfigDOKeys.SMTP_HOST);
			c.smtpPort = RCSSharedPreferences.getInt(uuid + "_" + MailConfigDOKeys.SMTP_PORT, 0);
			c.password = get(uuid, MailConfigDOKeys.PWD);
			c.smtpUseSSL = RCSSharedPreferences.getBoolean(uuid + "_" + MailConfigDOKeys.SMTP_USE_SSL, false);
			c.receiveUseSSL = RCSSharedPreferences.getBoolean(uuid + "_" + MailConfigDOKeys.RECEIVE_USE_SSL, false);
			configs.put(uuid, c);
		}
		return configs;
	}

	/**
	 * Missing strings load as "" instead of null.
	 */
	private static String get(String uuid, String key) {
		return RCSSharedPreferences.getString(uuid + "_" + key, "");
	}

	private static void saveUuids(LinkedHashMap<String, MailConfigDO> configs) {
		RCSSharedPreferences.putStringArray(UUID_LIST, configs.keySet().toArray(new String[0]));
	}

	/** 保存为一个帐号（新帐号先分配 uuid） */
	public synchronized void save() {
		// A new account gets a random uuid once; after that, save overwrites the same keys.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
		}
		RCSSharedPreferences.putString(uuid + "_" + MailConfigDOKeys.MAIL_ADDRESS, mailAddress);
		RCSSharedPreferences.putString(uuid + "_" + MailConfigDOKeys.MAIL_NAME, mailName == null ? "" : mailName);
		RCSSharedPreferences.putString(uuid + "_" + MailConfigDOKeys.RECEIVE_TYPE, receiveType);
		RCSSharedPreferences.putString(uuid + "_" + MailConfigDOKeys.RECEIVE_HOST, receiveHost);
		RCSSharedPreferences.putInt(uuid + "_" + MailConfigDOKeys.RECEIVE_PORT, receivePort);
		RCSSharedPreferences.putString(uuid + "_" + MailConfigDOKeys.SMTP_HOST, smtpHost);
		RCSSharedPreferences.putInt(uuid + "_" + MailConfigDOKeys.SMTP_PORT, smtpPort);
		RCSSharedPreferences.putString(uuid + "_" + MailConfigDOKeys.PWD, password);
		RCSSharedPreferences.putBoolean(uuid + "_" + MailConfigDOKeys.SMTP_USE_SSL, smtpUseSSL);
		RCSSharedPreferences.putBoolean(uuid + "_" + MailConfigDOKeys.RECEIVE_USE_SSL, receiveUseSSL);
		// Takes the class lock that configs() and delete also use, so this read-modify-write of
		// the uuid list can't interleave with another save or delete.
		synchronized (MailConfigDO.class) {
			LinkedHashMap<String, MailConfigDO> configs = configs();
			// Putting an existing uuid keeps its place, since LinkedHashMap keeps the first
			// insertion order; a new uuid goes last.
			configs.put(uuid, this);
			saveUuids(configs);
		}
	}

	public static synchronized void delete(String uuid) {
		LinkedHashMap<String, MailConfigDO> configs = configs();
		// The list is rewritten only when the uuid was present.
		if (configs.remove(uuid) != null) {
			saveUuids(configs);
		}
	}

	public static MailConfigDO getInstance(String uuid) {
		// Each call builds a new object, so edits to it are not seen elsewhere until save().
		return uuid == null ? null : configs().get(uuid);
	}

	/** 所有帐号，没有帐号时为 null */
	public static MailConfigDO[] getAllInstance() {
		// configs() runs twice here, reading all preferences each time.
		if (configs().isEmpty()) {
			return null;
		}
		return configs().values().toArray(new MailConfigDO[0]);
	}

	public static String[] getAllAddress() {
		ArrayList<String> list = new ArrayList<String>();
		for (MailConfigDO c : configs().values()) {
			list.add(c.mailAddress);
		}
		return list.toArray(new String[list.size()]);
	}

	public static String getUUid(String mailAddress) {
		for (MailConfigDO c : configs().values()) {
			// Case-insensitive, returning the first match in save order; a null argument matches
			// nothing.
			if (c.mailAddress.equalsIgnoreCase(mailAddress)) {
				return c.uuid;
			}
		}
		return null;
	}

	public static boolean isMailExists(String mailAddress) {
		return getUUid(mailAddress) != null;
	}

	public static String[] getDefaultConfigMails() {
		return DEFAULT_CONFIG_MAILS;
	}

	/** 邮箱域名，如 a@139.com 为 139.com */
	public String getDomain() {
		return TextUtils.isEmpty(mailAddress) ? "" : mailAddress.substring(mailAddress.indexOf('@') + 1);
	}

	/**
	 * Folder indexes are fixed for every account: inbox 0, sent 1, draft 2.
	 */
	public int getInboxIndex() {
		return 0;
	}

	public int getSentIndex() {
		return 1;
	}

	public int getDraftIndex() {
		return 2;
	}

	public boolean isPop3() {
		// Anything other than exactly "imap", including "" from a missing entry, counts as POP3.
		return !"imap".equals(receiveType);
	}

	public String getUuid() {
		return uuid;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getMailName() {
		return mailName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public String getReceiveHost() {
		return receiveHost;
	}

	public int getReceivePort() {
		return receivePort;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public boolean isSmtpUseSSL() {
		return smtpUseSSL;
	}

	public boolean isReceiveUseSSL() {
		return receiveUseSSL;
	}

	/** 由服务器下发的该域名邮箱配置填入收发信服务器 */
	public void setServer(String receiveType, String receiveHost, int receivePort, boolean receiveUseSSL,
			String smtpHost, int smtpPort, boolean smtpUseSSL) {
		// Only updates this object; call save() to persist the change.
		this.receiveType = receiveType;
		this.receiveHost = receiveHost;
		this.receivePort = receivePort;
		this.receiveUseSSL = receiveUseSSL;
		this.smtpHost = smtpHost;
		this.smtpPort = smtpPort;
		this.smtpUseSSL = smtpUseSSL;
	}
}
