/*
 * Represents one mail as stored in the local database. The sender is split into name and address,
 * recipients are kept as comma-separated "name<address>" text, and attachments are held in a list.
 * The static helpers split that recipient text and are shared with the sending code. deepMailCopy
 * builds new attachment objects, so editing a copy's attachments leaves the original alone.
 * getBodySummary and getTimeFormat derive display text from the body and the time.
 */
package com.evrerel.chinamobile.mail.db;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一封邮件。收件人、抄送以 name&lt;address&gt; 逗号分隔存放；mailType 为所在文件夹的序号。
 */
public class MailEntity {
	private String uuid;
	private String mailRemoteId;
	private String messageId;
	private String fromAddr;
	private String fromName;
	private String to;
	private String cc;
	private String subject;
	private String body;
	private long time;
	/**
	 * Starts as plain text; receiving switches it to false only when the body came from an HTML
	 * part.
	 */
	private boolean textType = true;
	private int mailType;
	private int mailState;
	/**
	 * The list is created empty and never replaced, so callers of getAttachment add to this same
	 * list.
	 */
	private List<AttachEntity> attachment = new ArrayList<AttachEntity>();

	/** "name<address>" 或 "address" 拆分为 {name, address} */
	public static String[] splitAddress(String one) {
		String s = one.trim();
		int lt = s.indexOf('<');
		if (lt < 0) {
			return new String[] { "", s };
		}
		int gt = s.indexOf('>', lt);
		return new String[] { s.substring(0, lt).replace("\"", "").trim(),
				s.substring(lt + 1, gt < 0 ? s.length() : gt).trim() };
	}

	/** 收件人串中每人的显示名，无名字时取地址 */
	public static String[] getSplitNames(String list) {
		// Null or empty input returns null rather than an empty array, so callers must check.
		if (TextUtils.isEmpty(list)) {
			return null;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (String one : list.split(",")) {
			if (!TextUtils.isEmpty(one.trim())) {
				String[] p = splitAddress(one);
				names.add(TextUtils.isEmpty(p[0]) ? p[1] : p[0]);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public MailEntity deepMailCopy() {
		MailEntity m = new MailEntity();
		m.uuid = uuid;
		m.mailRemoteId = mailRemoteId;
		m.messageId = messageId;
		m.fromAddr = fromAddr;
		m.fromName = fromName;
		m.to = to;
		m.cc = cc;
		m.subject = subject;
		m.body = body;
		m.time = time;
		m.textType = textType;
		m.mailType = mailType;
		m.mailState = mailState;
		for (AttachEntity a : attachment) {
			m.attachment.add(new AttachEntity(a.getFileName(), a.getSize(), a.getLocalPath()));
		}
		return m;
	}

	public String getTimeFormat(String format) {
		// A null format falls back to hour:minute; a new formatter is built on each call with the
		// default locale and time zone.
		return new SimpleDateFormat(format == null ? "HH:mm" : format).format(new Date(time));
	}

	public String getBodySummary() {
		if (body == null) {
			return null;
		}
		// HTML tags are removed by regex first, then every whitespace run becomes one space. For
		// example, "<p>Hi</p>\n<p>there</p>" becomes "Hi there".
		return (textType ? body : body.replaceAll("<[^>]*>", "")).replaceAll("\\s+", " ").trim();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getMailRemoteId() {
		return mailRemoteId;
	}

	public void setMailRemoteId(String mailRemoteId) {
		this.mailRemoteId = mailRemoteId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * This is the only way to set fromName and fromAddr, so readers that have both parts rebuild
	 * "name<address>" text to call it.
	 */
	public void setFrom(String from) {
		String[] p = splitAddress(from);
		fromName = p[0];
		fromAddr = p[1];
	}

	public String getFromAddr() {
		return fromAddr;
	}

	public String getFromName() {
		return fromName;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** true 为纯文本，false 为 HTML */
	public boolean isTextType() {
		return textType;
	}

	public void setTextType(boolean textType) {
		this.textType = textType;
	}

	public int getMailType() {
		return mailType;
	}

	public void setMailType(int mailType) {
		this.mailType = mailType;
	}

	public int getMailState() {
		return mailState;
	}

	public void setMailState(int mailState) {
		this.mailState = mailState;
	}

	public boolean isAttachmentFlag() {
		return !attachment.isEmpty();
	}

	public List<AttachEntity> getAttachment() {
		return attachment;
	}
}
