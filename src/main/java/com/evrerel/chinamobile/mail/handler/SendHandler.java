/*
 * Sends a mail through the account's SMTP server. doSend builds a MimeMessage from the MailEntity
 * fields and puts the body first in a multipart that may already hold parts from addAttachment.
 * After sending, it stores the mail in the account's sent folder under its Message-ID. Each
 * getInstance call creates a new handler bound to one account config, and doTaskSend sends the
 * same way.
 */
package com.evrerel.chinamobile.mail.handler;

import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

/**
 * 发信：经帐号的 SMTP 服务器发出邮件，成功后存入已发送文件夹。
 */
public class SendHandler {
	private static MyLogger logger = MyLogger.getLogger(SendHandler.class.getName());
	private final MailConfigDO config;

	private SendHandler(MailConfigDO config) {
		this.config = config;
	}

	public static SendHandler getInstance(MailConfigDO config) {
		return new SendHandler(config);
	}

	/**
	 * The file name is MIME-encoded so non-ASCII names survive in headers; the file contents are
	 * read when the message is written.
	 */
	public void addAttachment(String path, Multipart multipart) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		File file = new File(path);
		part.setDataHandler(new DataHandler(new FileDataSource(file)));
		part.setFileName(MimeUtility.encodeText(file.getName()));
		multipart.addBodyPart(part);
	}

	/**
	 * Uses the same comma split as MailEntity; empty input gives an empty array, and each name is
	 * set as the personal part in UTF-8.
	 */
	private static InternetAddress[] parse(String list) throws Exception {
		List<InternetAddress> result = new ArrayList<InternetAddress>();
		if (!TextUtils.isEmpty(list)) {
			for (String one : list.split(",")) {
				if (!TextUtils.isEmpty(one.trim())) {
					String[] p = MailEntity.splitAddress(one);
					result.add(new InternetAddress(p[1], p[0], "UTF-8"));
				}
			}
		}
		return result.toArray(new InternetAddress[result.size()]);
	}

	/** 发出邮件，multipart 中已有附件，正文放在最前。返回邮件的 Message-ID，失败返回 null */
	public String doSend(String uuid, MailEntity mail, Multipart multipart) {
		try {
			Properties props = new Properties();
			// With SSL the protocol is "smtps", and the property keys follow it, for example
			// mail.smtps.auth.
			String protocol = config.isSmtpUseSSL() ? "smtps" : "smtp";
			props.put("mail." + protocol + ".auth", "true");
			// Connection timeout in milliseconds, 15 seconds.
			props.put("mail." + protocol + ".connectiontimeout", "15000");
			Session session = Session.getInstance(props);
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(config.getMailAddress(), config.getMailName(), "UTF-8"));
			msg.setRecipients(Message.RecipientType.TO, parse(mail.getTo()));
			msg.setRecipients(Message.RecipientType.CC, parse(mail.getCc()));
			msg.setSubject(mail.getSubject(), "UTF-8");
			msg.setSentDate(new Date(mail.getTime()));
			MimeBodyPart text = new MimeBodyPart();
			String body = mail.getBody() == null ? "" : mail.getBody();
			if (mail.isTextType()) {
				text.setText(body, "UTF-8");
			} else {
				text.setContent(body, "text/html;charset=UTF-8");
			}
			// Position 0 puts the body ahead of any attachment parts already added.
			multipart.addBodyPart(text, 0);
			msg.setContent(multipart);
			// saveChanges writes headers including the Message-ID that is read back after sending.
			msg.saveChanges();
			Transport transport = session.getTransport(protocol);
			try {
				transport.connect(config.getSmtpHost(), config.getSmtpPort(), config.getMailAddress(), config.getPassword());
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				// Closed in finally, so the connection is released even when sending fails.
				transport.close();
			}
			String messageId = msg.getMessageID();
			mail.setMessageId(messageId);
			// The Message-ID doubles as the remote id, so getMailById and updateMail can find the
			// sent mail by it.
			mail.setMailRemoteId(messageId);
			mail.setMailType(config.getSentIndex());
			// The stored sender gets an empty name and the account address.
			mail.setFrom("<" + config.getMailAddress() + ">");
			MailProviderManager.getInstance(RCSApp.getInstance()).insertMail(uuid, mail);
			return messageId;
		} catch (Exception e) {
			logger.e("", e);
			return null;
		}
	}

	/** 由邮件创建任务后发给各成员的邮件 */
	public String doTaskSend(String uuid, MailEntity mail, Multipart multipart) {
		return doSend(uuid, mail, multipart);
	}
}
