/*
 * Notice holder that implements Parcelable so it can be passed between screens. It carries six
 * string fields and three category flags. The flags go into the parcel as ints, because they are
 * written with writeInt. CREATOR rebuilds an instance through the no-arg constructor, reading
 * fields in the order writeToParcel writes them.
 */
package com.evrerel.chinamobile.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条公告：标题、摘要、时间、图片和编号；isUrl 为 "1" 时详情是网页。周刊、学习和外事三类公告各有标记，
 * 存进各自的会话
 */
public class NotificationMessage implements Parcelable {
	private String msgId;
	private String title;
	private String content;
	private String time;
	private String picURL;
	/**
	 * Kept as a string rather than a boolean; the class itself compares nothing against it.
	 */
	private String isUrl;
	/**
	 * Three independent flags, each defaulting to false; nothing here stops more than one from
	 * being set.
	 */
	private boolean isCmccWeekly;
	private boolean isStudyly;
	private boolean isWaishi;

	public NotificationMessage() {
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String getIsUrl() {
		return isUrl;
	}

	public void setIsUrl(String isUrl) {
		this.isUrl = isUrl;
	}

	public boolean isCmccWeekly() {
		return isCmccWeekly;
	}

	public void setIsCmccWeekly(boolean isCmccWeekly) {
		this.isCmccWeekly = isCmccWeekly;
	}

	public boolean isStudyly() {
		return isStudyly;
	}

	public void setIsStudyly(boolean isStudyly) {
		this.isStudyly = isStudyly;
	}

	public boolean isWaishi() {
		return isWaishi;
	}

	public void setIsWaishi(boolean isWaishi) {
		this.isWaishi = isWaishi;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these nine writes is a contract with createFromParcel below; a field added
		// here must be read at the same position there.
		dest.writeString(msgId);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(time);
		dest.writeString(picURL);
		dest.writeString(isUrl);
		// Each boolean goes into the parcel as an int: 1 for true, 0 for false.
		dest.writeInt(isCmccWeekly ? 1 : 0);
		dest.writeInt(isStudyly ? 1 : 0);
		dest.writeInt(isWaishi ? 1 : 0);
	}

	public static final Creator<NotificationMessage> CREATOR = new Creator<NotificationMessage>() {
		@Override
		public NotificationMessage createFromParcel(Parcel in) {
			// Builds the object through the no-arg constructor and assigns the private fields
			// directly, which is possible because CREATOR is nested inside the class.
			NotificationMessage msg = new NotificationMessage();
			msg.msgId = in.readString();
			msg.title = in.readString();
			msg.content = in.readString();
			msg.time = in.readString();
			msg.picURL = in.readString();
			msg.isUrl = in.readString();
			// Only the value 1 reads back as true; 0, or any other int, gives false.
			msg.isCmccWeekly = in.readInt() == 1;
			msg.isStudyly = in.readInt() == 1;
			msg.isWaishi = in.readInt() == 1;
			return msg;
		}

		@Override
		public NotificationMessage[] newArray(int size) {
			return new NotificationMessage[size];
		}
	};
}
