/*
 * Holds one task timeline entry and passes it between components as a Parcelable. Entries are
 * built from three sources: the full constructor, the shortcuts for entries the user has just sent
 * (no server id, read set to 1, no remote file fields), and server JSON. writeToParcel and the
 * private Parcel constructor must agree field by field, with the author flattened into three
 * strings.
 */
package com.evrerel.chinamobile.taskflow.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 任务的一条动态：文字、图片、语音或归档。content 对本人发出的图片、语音为本地文件路径；
 * 服务器下发的图片、语音地址在 originalPic / thumbnailPic / audioUrl 中。
 */
public class TaskMessage implements Parcelable {
	/**
	 * _id, read and status are not in the server JSON, so entries built from JSON keep 0 for all
	 * three.
	 */
	private int _id;
	private long messageId;
	private int contentType;
	private String content;
	private long createTime;
	private String originalPic;
	private String thumbnailPic;
	private String audioUrl;
	private int audioDuration;
	private TaskUser user;
	private int read;
	private int picHeight;
	private int picWidth;
	private int status;
	private String packetId;

	public TaskMessage(int _id, long messageId, int contentType, String content, long createTime, String originalPic,
			String thumbnailPic, String audioUrl, int audioDuration, TaskUser user, int read, int picHeight,
			int picWidth, int status, String packetId) {
		this._id = _id;
		this.messageId = messageId;
		this.contentType = contentType;
		this.content = content;
		this.createTime = createTime;
		this.originalPic = originalPic;
		this.thumbnailPic = thumbnailPic;
		this.audioUrl = audioUrl;
		this.audioDuration = audioDuration;
		this.user = user;
		this.read = read;
		this.picHeight = picHeight;
		this.picWidth = picWidth;
		this.status = status;
		this.packetId = packetId;
	}

	/** 本人刚发出的动态 */
	public TaskMessage(int contentType, String content, long createTime, TaskUser user, int _id, int status,
			String packetId) {
		// messageId stays 0, and the remote file URLs and picture size stay empty; setMessageId
		// can fill in the server id later.
		this(_id, 0, contentType, content, createTime, null, null, null, 0, user, 1, 0, 0, status, packetId);
	}

	/** 本人刚发出的语音，audioDuration 为秒数 */
	public TaskMessage(int contentType, String content, long createTime, TaskUser user, int audioDuration, int _id,
			int status, String packetId) {
		// Same as the text shortcut, except that the duration is kept.
		this(_id, 0, contentType, content, createTime, null, null, null, audioDuration, user, 1, 0, 0, status, packetId);
	}

	/** 服务器下发的一条动态；图片、语音的地址在 file_name 中 */
	public TaskMessage(JSONObject obj) {
		messageId = obj.optLong("status_id");
		contentType = obj.optInt("content_type");
		content = obj.optString("content");
		createTime = obj.optLong("create_time");
		// Passing null as the fallback keeps a missing file_name as null rather than an empty
		// string.
		String file = obj.optString("file_name", null);
		// Type 3 treats the file as audio. Every other type stores it as both the original and the
		// thumbnail picture, so here the two URLs are always equal.
		if (contentType == 3) {
			audioUrl = file;
		} else {
			originalPic = file;
			thumbnailPic = file;
		}
		audioDuration = obj.optInt("audio_duration");
		picHeight = obj.optInt("pic_height");
		picWidth = obj.optInt("pic_width");
		packetId = obj.optString("packetid");
		// The author is read from the same object's uid, user_name and user_logo keys.
		user = new TaskUser(obj);
	}

	private TaskMessage(Parcel in) {
		// Java evaluates arguments left to right, so these reads follow the exact order in which
		// writeToParcel writes. The three strings after the duration rebuild the author as id,
		// name and logo.
		this(in.readInt(), in.readLong(), in.readInt(), in.readString(), in.readLong(), in.readString(), in.readString(),
				in.readString(), in.readInt(), new TaskUser(in.readString(), in.readString(), in.readString()), in.readInt(),
				in.readInt(), in.readInt(), in.readInt(), in.readString());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeLong(messageId);
		dest.writeInt(contentType);
		dest.writeString(content);
		dest.writeLong(createTime);
		dest.writeString(originalPic);
		dest.writeString(thumbnailPic);
		dest.writeString(audioUrl);
		dest.writeInt(audioDuration);
		// user must be set before parcelling. The author is written as id, name and logo, in the
		// order the Parcel constructor reads them back.
		dest.writeString(user.getUserID());
		dest.writeString(user.getUserName());
		dest.writeString(user.getUserLogo());
		dest.writeInt(read);
		dest.writeInt(picHeight);
		dest.writeInt(picWidth);
		dest.writeInt(status);
		dest.writeString(packetId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TaskMessage> CREATOR = new Creator<TaskMessage>() {
		@Override
		public TaskMessage createFromParcel(Parcel in) {
			return new TaskMessage(in);
		}

		@Override
		public TaskMessage[] newArray(int size) {
			return new TaskMessage[size];
		}
	};

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public int getAudioDuration() {
		return audioDuration;
	}

	public TaskUser getUser() {
		return user;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPacketId() {
		return packetId;
	}
}
