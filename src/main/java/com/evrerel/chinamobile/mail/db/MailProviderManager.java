/*
 * Keeps fetched and sent mail plus a frequent-contact table in SQLite through one
 * SQLiteOpenHelper. values() maps a MailEntity to a row and stores attachments as fastjson text.
 * Every read goes through query(), which rebuilds entities newest first. Mails are addressed by
 * account uuid plus remote id, which updateMail and getMailById rely on. insertMail adds a row
 * each time, so receiving checks getRemoteIds before inserting.
 */
package com.evrerel.chinamobile.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.mail.config.MailConfigDO;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地邮件库：各帐号已收取的邮件（附件列表以 JSON 存放）及邮件常用联系人。
 */
public class MailProviderManager {
	private static final String DB_NAME = "mail.db";
	private static final String MAIL = "mail";
	private static final String CONTACT = "mail_contact";
	private static MailProviderManager instance;
	private final Context context;
	private final SQLiteOpenHelper helper;

	private MailProviderManager(Context context) {
		this.context = context.getApplicationContext();
		// Schema version 1; onUpgrade is empty, so raising the version number alters no table.
		helper = new SQLiteOpenHelper(this.context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// No constraint makes (uuid, remote_id) unique; _id is not read into the entity.
				db.execSQL("CREATE TABLE " + MAIL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, remote_id TEXT,"
						+ " message_id TEXT, from_addr TEXT, from_name TEXT, to_addr TEXT, cc TEXT, subject TEXT,"
						+ " body TEXT, time INTEGER, text_type INTEGER, mail_type INTEGER, state INTEGER, attachment TEXT)");
				// email is the primary key, which lets replace() overwrite an existing contact.
				db.execSQL("CREATE TABLE " + CONTACT + " (email TEXT PRIMARY KEY, name TEXT, count INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** 每个应用实例一个邮件库 */
	public static synchronized MailProviderManager getInstance(Context context) {
		// A new instance, with its own helper, is built when the caller's application context
		// differs from the cached one; otherwise the instance is reused.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new MailProviderManager(context);
		}
		return instance;
	}

	/** uuid 为 null 时判断是否有任一帐号 */
	public boolean isMailAccountExist(String uuid) {
		return uuid == null ? MailConfigDO.getAllInstance() != null : MailConfigDO.getInstance(uuid) != null;
	}

	/**
	 * The uuid argument is stored instead of m.getUuid(). An empty attachment list is written as
	 * "[]".
	 */
	private ContentValues values(String uuid, MailEntity m) {
		ContentValues v = new ContentValues();
		v.put("uuid", uuid);
		v.put("remote_id", m.getMailRemoteId());
		v.put("message_id", m.getMessageId());
		v.put("from_addr", m.getFromAddr());
		v.put("from_name", m.getFromName());
		v.put("to_addr", m.getTo());
		v.put("cc", m.getCc());
		v.put("subject", m.getSubject());
		v.put("body", m.getBody());
		v.put("time", m.getTime());
		v.put("text_type", m.isTextType() ? 1 : 0);
		v.put("mail_type", m.getMailType());
		v.put("state", m.getMailState());
		v.put("attachment", JSON.toJSONString(m.getAttachment()));
		return v;
	}

	/**
	 * Rows come back ordered by time descending, so index 0 is the newest match. The cursor is
	 * closed in finally even if a row fails to convert.
	 */
	private List<MailEntity> query(String selection, String[] args) {
		List<MailEntity> list = new ArrayList<MailEntity>();
		Cursor c = helper.getReadableDatabase().query(MAIL, null, selection, args, null, null, "time DESC");
		try {
			while (c.moveToNext()) {
				MailEntity m = new MailEntity();
				m.setUuid(c.getString(c.getColumnIndex("uuid")));
				m.setMailRemoteId(c.getString(c.getColumnIndex("remote_id")));
				m.setMessageId(c.getString(c.getColumnIndex("message_id")));
				String name = c.getString(c.getColumnIndex("from_name"));
				m.setFrom((name == null ? "" : name) + "<" + c.getString(c.getColumnIndex("from_addr")) + ">");
				m.setTo(c.getString(c.getColumnIndex("to_addr")));
				m.setCc(c.getString(c.getColumnIndex("cc")));
				m.setSubject(c.getString(c.getColumnIndex("subject")));
				m.setBody(c.getString(c.getColumnIndex("body")));
				m.setTime(c.getLong(c.getColumnIndex("time")));
				m.setTextType(c.getInt(c.getColumnIndex("text_type")) == 1);
				m.setMailType(c.getInt(c.getColumnIndex("mail_type")));
				m.setMailState(c.getInt(c.getColumnIndex("state")));
				String attachment = c.getString(c.getColumnIndex("attachment"));
				// A null attachment column leaves the list empty.
				if (attachment != null) {
					m.getAttachment().addAll(JSON.parseArray(attachment, AttachEntity.class));
				}
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void insertMail(String uuid, MailEntity m) {
		// No duplicate check; callers decide whether the mail is new.
		helper.getWritableDatabase().insert(MAIL, null, values(uuid, m));
	}

	public void updateMail(String uuid, MailEntity m) {
		// Updates the row that matches the uuid argument and the mail's own remote id.
		helper.getWritableDatabase().update(MAIL, values(uuid, m), "uuid = ? AND remote_id = ?",
				new String[] { uuid, m.getMailRemoteId() });
	}

	public MailEntity getMailById(String uuid, String remoteId) {
		List<MailEntity> list = query("uuid = ? AND remote_id = ?", new String[] { uuid, remoteId });
		// If several rows match, the newest one is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 任务所关联的邮件，按邮件的 Message-ID 查找 */
	public MailEntity getTaskMailByMessageId(String messageId) {
		// A null id returns null without querying.
		if (messageId == null) {
			return null;
		}
		List<MailEntity> list = query("message_id = ?", new String[] { messageId });
		return list.isEmpty() ? null : list.get(0);
	}

	/** 某帐号某文件夹的邮件，按时间由新到旧 */
	public List<MailEntity> getMails(String uuid, int mailType) {
		return query("uuid = ? AND mail_type = ?", new String[] { uuid, String.valueOf(mailType) });
	}

	/**
	 * Ids come back in getMails order, newest first.
	 */
	public List<String> getRemoteIds(String uuid, int mailType) {
		List<String> ids = new ArrayList<String>();
		for (MailEntity m : getMails(uuid, mailType)) {
			ids.add(m.getMailRemoteId());
		}
		return ids;
	}

	/** 各帐号收件箱中带新邮件标记的邮件数 */
	public int getNewMailCount() {
		int count = 0;
		// Only mail_type 0 is read, and the NEW bit is tested per row; for example, states 1, 3
		// and 2 give a count of 2.
		for (MailEntity m : query("mail_type = 0", null)) {
			if (new MailState(m.getMailState()).isNewFlag()) {
				count++;
			}
		}
		return count;
	}

	public void deleteMails(String uuid) {
		// A null uuid empties the mail table for every account; the contact table is not touched.
		if (uuid == null) {
			helper.getWritableDatabase().delete(MAIL, null, null);
		} else {
			helper.getWritableDatabase().delete(MAIL, "uuid = ?", new String[] { uuid });
		}
	}

	public void updateMailContact(MailContactEntity e) {
		ContentValues v = new ContentValues();
		v.put("email", e.getEmail());
		v.put("name", e.getName());
		v.put("count", e.getCount());
		// replace() drops any row with the same email and inserts this one, so count is set to the
		// given value, not added to.
		helper.getWritableDatabase().replace(CONTACT, null, v);
	}
}
