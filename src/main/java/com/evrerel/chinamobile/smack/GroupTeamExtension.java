/*
 * Smack packet extension that writes a team notification as an <x> element in the pubacct
 * namespace. toXML emits a <msg> with the fixed msgbiztype EEC_DEVTEAM_NOTIFY_PUSH, then msg_id,
 * send_version and the nested MsgContent block. Each of these appears only when its value is
 * non-null, and its text is escaped with StringUtils.escapeForXML. Values are filled in with
 * setters before toXML is called; this class only writes XML and never parses it.
 */
package com.evrerel.chinamobile.smack;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class GroupTeamExtension implements PacketExtension {
	/**
	 * These are instance fields, not constants; NAMESPACE has the same value as
	 * GlobalParas.PUBLIC_ACCOUNT_XMLNS.
	 */
	private String ELEMENT_NAME = "x";
	private String NAMESPACE = "http://jabber.org/protocol/pubacct";

	/**
	 * Body of one notification. The four-argument constructor sets sender, type, time and group
	 * code; the summary, images and image measure are set only through setters, and there are no
	 * getters.
	 */
	public static class MsgContent {
		private String sender;
		private String reply_type;
		private String reply_summary;
		private String create_time;
		private String groupcode;
		private String notify_imgs;
		private String imgs_measure;

		public MsgContent(String sender, String reply_type, String create_time,
				String groupcode) {
			super();
			this.sender = sender;
			this.reply_type = reply_type;
			this.create_time = create_time;
			this.groupcode = groupcode;
		}
		
		public MsgContent(){}

		public void setReplySummary(String reply_summary) {
			this.reply_summary = reply_summary;
		}
		public void setImg(String notify_imgs) {
			this.notify_imgs = notify_imgs;
		}
		public void setImgMeasure(String imgs_measure) {
			this.imgs_measure = imgs_measure;
		}

		/**
		 * Writes the elements in a fixed order and skips only null fields, so an empty string
		 * still produces an empty element. For example, with only sender "a&b" set the result is
		 * <msg_content><sender>a&amp;b</sender></msg_content>.
		 */
		public String toXml() {
			StringBuilder buf = new StringBuilder();
			buf.append("<msg_content>");
			if (this.sender != null) {
				buf.append("<sender>").append(StringUtils.escapeForXML(sender)).append("</sender>");
			}
			if (this.reply_type != null) {
				buf.append("<reply_type>").append(StringUtils.escapeForXML(reply_type))
						.append("</reply_type>");
			}
			if (this.reply_summary != null) {
				buf.append("<reply_summary>").append(StringUtils.escapeForXML(reply_summary))
				.append("</reply_summary>");
			}
			if (this.create_time != null) {
				buf.append("<create_time>").append(StringUtils.escapeForXML(create_time))
						.append("</create_time>");
			}
			if (this.groupcode != null) {
				buf.append("<groupcode>").append(StringUtils.escapeForXML(groupcode))
						.append("</groupcode>");
			}
			if (this.notify_imgs != null) {
				buf.append("<notify_imgs>").append(StringUtils.escapeForXML(notify_imgs))
				.append("</notify_imgs>");
			}
			if (this.imgs_measure != null) {
				buf.append("<imgs_measure>").append(StringUtils.escapeForXML(imgs_measure))
				.append("</imgs_measure>");
			}
			buf.append("</msg_content>");
			return buf.toString();
		}

	}

	private MsgContent msgContent;
	private String msg_Id;
	private String send_version;


	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public CharSequence toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName()).append(" xmlns=\"")
				.append(getNamespace()).append("\">");
		buf.append("<msg>")
				.append("<msgbiztype>EEC_DEVTEAM_NOTIFY_PUSH</msgbiztype>");
		
		if (this.getMsgId() != null) {
			buf.append("<msg_id>").append(StringUtils.escapeForXML(this.getMsgId())).append("</msg_id>");
		}
		if (this.getSendVersion() != null) {
			buf.append("<send_version>").append(StringUtils.escapeForXML(this.getSendVersion()))
					.append("</send_version>");
		}
		// With no MsgContent set, the <msg> holds only msgbiztype and any ids.
		if (this.getMsgContent() != null) {
			buf.append(this.getMsgContent().toXml());
		}
		buf.append("</msg>");
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}

	public MsgContent getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(MsgContent msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgId() {
		return msg_Id;
	}

	public void setMsgId(String msgId) {
		msg_Id = msgId;
	}

	public String getSendVersion() {
		return send_version;
	}

	public void setSendVersion(String sendVersion) {
		send_version = sendVersion;
	}

}
