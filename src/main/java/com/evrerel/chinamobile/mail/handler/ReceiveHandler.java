/*
 * doRefresh connects to the account's receive server and opens INBOX read-only. It walks messages
 * from newest to oldest, skips UIDs already stored, and inserts the rest as new mail.
 * downloadAttachment reconnects, finds the message by the same UID, and locates the attachment by
 * counting file-name parts in the same depth-first order readPart used. It then streams the part
 * to disk and updates the stored row. Each account uuid has one instance, and both methods lock on
 * it, so a refresh and a download for the same account run one at a time.
 */
package com.evrerel.chinamobile.mail.handler;

import android.os.Handler;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.db.AttachEntity;
import com.evrerel.chinamobile.mail.db.MailEntity;
import com.evrerel.chinamobile.mail.db.MailProviderManager;
import com.evrerel.chinamobile.mail.db.MailState;
import com.evrerel.chinamobile.util.MyLogger;
import com.sun.mail.pop3.POP3Folder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * 收信：从帐号的收信服务器（POP3 或 IMAP）取收件箱中本地还没有的邮件存入邮件库，及下载附件。
 */
public class ReceiveHandler {
	/**
	 * Keyed by account uuid; entries remain for the life of the process.
	 */
	private static final HashMap<String, ReceiveHandler> instances = new HashMap<String, ReceiveHandler>();
	private static MyLogger logger = MyLogger.getLogger(ReceiveHandler.class.getName());
	private final String uuid;

	private ReceiveHandler(String uuid) {
		this.uuid = uuid;
	}

	/** handler 为界面的回调，收信结果由调用者转发，这里不用 */
	public static synchronized ReceiveHandler getInstance(String uuid, Handler handler) {
		ReceiveHandler h = instances.get(uuid);
		if (h == null) {
			h = new ReceiveHandler(uuid);
			instances.put(uuid, h);
		}
		return h;
	}

	/**
	 * POP3 gives a string UID directly. Other folders are cast to UIDFolder, as JavaMail's IMAP
	 * folders implement it, and the numeric UID becomes text.
	 */
	private static String getUID(Folder folder, Message m) throws MessagingException {
		if (folder instanceof POP3Folder) {
			return ((POP3Folder) folder).getUID(m);
		}
		return String.valueOf(((UIDFolder) folder).getUID(m));
	}

	private Store connect(MailConfigDO config) throws MessagingException {
		Store store = MailGlobal.getStore(config);
		// Logs in with the mail address as the user name, on the receive host and port.
		store.connect(config.getReceiveHost(), config.getReceivePort(), config.getMailAddress(), config.getPassword());
		return store;
	}

	/**
	 * 取新邮件，返回本次新存入的邮件（带新邮件标记）；出错时返回 null。isAll 为 false 时只看最近 50 封。
	 */
	public synchronized List<MailEntity> doRefresh(MailConfigDO config, boolean isAll, int inboxIndex) {
		MailProviderManager provider = MailProviderManager.getInstance(RCSApp.getInstance());
		// Known ids are read once before connecting and compared as strings with the UIDs from
		// getUID.
		List<String> known = provider.getRemoteIds(uuid, inboxIndex);
		List<MailEntity> list = new ArrayList<MailEntity>();
		Store store = null;
		Folder folder = null;
		try {
			store = connect(config);
			folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);
			Message[] messages = folder.getMessages();
			// Example: with 120 messages and isAll false, from is 70, so indices 119 down to 70
			// are checked, the 50 newest in server order.
			int from = isAll ? 0 : Math.max(0, messages.length - 50);
			for (int i = messages.length - 1; i >= from; i--) {
				String uid = getUID(folder, messages[i]);
				if (known.contains(uid)) {
					continue;
				}
				// Any exception from here on ends the run with null, but mails already inserted
				// stay in the database.
				MailEntity m = parse(messages[i]);
				m.setUuid(uuid);
				m.setMailRemoteId(uid);
				m.setMailType(inboxIndex);
				// A fresh state 0 with only NEW set stores 1, which getNewMailCount counts.
				MailState state = new MailState(0);
				state.setNewFlag(true);
				m.setMailState(state.getMailState());
				provider.insertMail(uuid, m);
				list.add(m);
			}
			return list;
		} catch (Exception e) {
			logger.e("", e);
			return null;
		} finally {
			close(store, folder);
		}
	}

	private static void close(Store store, Folder folder) {
		try {
			if (folder != null && folder.isOpen()) {
				// false means nothing is expunged; the folder was opened read-only.
				folder.close(false);
			}
			if (store != null) {
				store.close();
			}
		} catch (MessagingException e) {
			logger.e("", e);
		}
	}

	private MailEntity parse(Message msg) throws MessagingException, IOException {
		MailEntity m = new MailEntity();
		// Only the first From address is kept, written as "name<address>" for setFrom to split.
		Address[] from = msg.getFrom();
		if (from != null && from.length > 0) {
			InternetAddress a = (InternetAddress) from[0];
			m.setFrom((a.getPersonal() == null ? "" : a.getPersonal()) + "<" + a.getAddress() + ">");
		}
		m.setTo(join(msg.getRecipients(Message.RecipientType.TO)));
		m.setCc(join(msg.getRecipients(Message.RecipientType.CC)));
		m.setSubject(msg.getSubject());
		// A missing Date header falls back to the local time of fetching.
		m.setTime(msg.getSentDate() == null ? System.currentTimeMillis() : msg.getSentDate().getTime());
		String[] ids = msg.getHeader("Message-ID");
		// The first Message-ID header is stored; getTaskMailByMessageId finds mails by it.
		m.setMessageId(ids == null ? null : ids[0]);
		readPart(msg, m);
		return m;
	}

	/**
	 * Builds the comma-separated "name<address>" text that MailEntity.splitAddress parses; a null
	 * array gives "".
	 */
	private static String join(Address[] addresses) {
		StringBuilder sb = new StringBuilder();
		if (addresses != null) {
			for (Address address : addresses) {
				InternetAddress a = (InternetAddress) address;
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(a.getPersonal() == null ? "" : a.getPersonal()).append("<").append(a.getAddress()).append(">");
			}
		}
		return sb.toString();
	}

	/** 正文取第一个文本部分（有纯文本时优先），其余带文件名的部分作为附件 */
	private void readPart(Part part, MailEntity m) throws MessagingException, IOException {
		// Recursion visits parts depth-first in order. Attachment positions in the stored list
		// come from this order, and findAttachment repeats it.
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				readPart(mp.getBodyPart(i), m);
			}
		} else if (part.getFileName() != null) {
			m.getAttachment().add(new AttachEntity(MimeUtility.decodeText(part.getFileName()), part.getSize(), null));
		} else if (part.isMimeType("text/plain") && (m.getBody() == null || !m.isTextType())) {
			m.setBody((String) part.getContent());
			m.setTextType(true);
		} else if (part.isMimeType("text/html") && m.getBody() == null) {
			m.setBody((String) part.getContent());
			m.setTextType(false);
		}
	}

	/**
	 * index is a one-element array so the count carries across recursive calls. Each file-name
	 * part compares and then decrements it. Example: with index 1, the first attachment compares 1
	 * and leaves 0, and the second compares 0 and is returned.
	 */
	private static Part findAttachment(Part part, int[] index) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				Part found = findAttachment(mp.getBodyPart(i), index);
				if (found != null) {
					return found;
				}
			}
		} else if (part.getFileName() != null && index[0]-- == 0) {
			return part;
		}
		return null;
	}

	/** 下载邮件的第 index 个附件到附件缓存目录，记入邮件库并返回本地路径；失败返回 null */
	public synchronized String downloadAttachment(MailConfigDO config, MailEntity mail, int index) {
		Store store = null;
		Folder folder = null;
		try {
			store = connect(config);
			folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);
			// Computes UIDs message by message until one matches; if none matches, the loop ends
			// and null is returned.
			for (Message msg : folder.getMessages()) {
				if (!mail.getMailRemoteId().equals(getUID(folder, msg))) {
					continue;
				}
				Part part = findAttachment(msg, new int[] { index });
				if (part == null) {
					return null;
				}
				// Relies on the stored list order matching findAttachment's order, since both
				// follow readPart's traversal.
				AttachEntity attach = mail.getAttachment().get(index);
				// 每封邮件一个目录，附件保持原名，转发时仍以原名发出
				File dir = new File(MailGlobal.getAttachmentDir(), uuid.hashCode() + "_" + mail.getMailRemoteId().hashCode());
				dir.mkdirs();
				// getName() drops any directory part of the attachment name; for example,
				// "a/b.txt" becomes "b.txt".
				File file = new File(dir, new File(attach.getFileName()).getName());
				InputStream in = part.getInputStream();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						// Copies in 8 KB chunks until read returns -1.
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
				// The path is set on the caller's mail object, and the whole row is rewritten by
				// uuid and remote id.
				attach.setLocalPath(file.getPath());
				MailProviderManager.getInstance(RCSApp.getInstance()).updateMail(uuid, mail);
				return file.getPath();
			}
		} catch (Exception e) {
			logger.e("", e);
		} finally {
			close(store, folder);
		}
		return null;
	}

}
