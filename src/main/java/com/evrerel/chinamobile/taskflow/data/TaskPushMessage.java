/*
 * Decodes a push body into flat task and status fields and carries it between components as a
 * Parcelable. The JSON constructor fills every field except conversationID and read. The
 * nine-argument constructor sets only the status fields and leaves the task fields at their empty
 * defaults. Parcelling writes all eighteen fields, and the Parcel constructor must read them back
 * in the same order.
 */
package com.evrerel.chinamobile.taskflow.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrerel.chinamobile.util.MyLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务服务器经 IM 推送的任务变化（消息体为 JSON，type 为 TASKGROUP_NOTIFY_PUSH）：新动态、任务信息修改、删除（content_type 5）等。
 * 字段名同任务与动态的 JSON。
 */
public class TaskPushMessage implements Parcelable {
	private long taskID;
	/**
	 * String fields start as empty strings, so a body that fails to parse still yields non-null
	 * values. Unparcelling can still produce null if a null was written.
	 */
	private String uid = "";
	private int conversationID;
	private long msgID;
	private int read;
	private long createTime;
	private String content = "";
	private int contentType;
	private String dispatcheduid = "";
	private String taskName = "";
	private long taskModifyTime;
	private String taskDescription = "";
	private String taskCreatorId = "";
	private String taskMembers = "";
	private int taskType;
	private String mailId = "";
	private String memberInfo = "";
	private String packetId = "";

	public TaskPushMessage(String body) {
		try {
			JSONObject obj = new JSONObject(body);
			// The opt getters never throw: absent keys become 0 or an empty string, so only the
			// JSONObject constructor can fail.
			taskID = obj.optLong("task_id");
			uid = obj.optString("uid");
			msgID = obj.optLong("status_id");
			createTime = obj.optLong("create_time");
			content = obj.optString("content");
			contentType = obj.optInt("content_type");
			dispatcheduid = obj.optString("dispatched_uid");
			taskName = obj.optString("task_name");
			taskModifyTime = obj.optLong("update_time");
			taskDescription = obj.optString("description");
			taskCreatorId = obj.optString("creator_uid");
			taskMembers = obj.optString("task_member");
			taskType = obj.optInt("task_type");
			mailId = obj.optString("mail_id");
			memberInfo = obj.optString("member_info");
			packetId = obj.optString("packetid");
		} catch (JSONException e) {
			// On malformed JSON nothing has been assigned yet, so every field keeps its initial
			// value and the error is only logged.
			MyLogger.getLogger("all").e("", e);
		}
	}

	/**
	 * Task fields such as the name, members and packetId are not passed here and keep their empty
	 * defaults.
	 */
	public TaskPushMessage(long taskID, String uid, int conversationID, long msgID, int read, long createTime,
			String content, int contentType, String dispatcheduid) {
		this.taskID = taskID;
		// conversationID and read are set only here or from a parcel, never from a push body.
		this.uid = uid;
		this.conversationID = conversationID;
		this.msgID = msgID;
		this.read = read;
		this.createTime = createTime;
		this.content = content;
		this.contentType = contentType;
		this.dispatcheduid = dispatcheduid;
	}

	private TaskPushMessage(Parcel in) {
		// Reads must follow writeToParcel exactly; a mismatch shifts every later field.
		taskID = in.readLong();
		uid = in.readString();
		conversationID = in.readInt();
		msgID = in.readLong();
		read = in.readInt();
		createTime = in.readLong();
		content = in.readString();
		contentType = in.readInt();
		dispatcheduid = in.readString();
		taskName = in.readString();
		taskModifyTime = in.readLong();
		taskDescription = in.readString();
		taskCreatorId = in.readString();
		taskMembers = in.readString();
		taskType = in.readInt();
		mailId = in.readString();
		memberInfo = in.readString();
		packetId = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format for the Parcel constructor, so changing or inserting a
		// field means changing both places together.
		dest.writeLong(taskID);
		dest.writeString(uid);
		dest.writeInt(conversationID);
		dest.writeLong(msgID);
		dest.writeInt(read);
		dest.writeLong(createTime);
		dest.writeString(content);
		dest.writeInt(contentType);
		dest.writeString(dispatcheduid);
		dest.writeString(taskName);
		dest.writeLong(taskModifyTime);
		dest.writeString(taskDescription);
		dest.writeString(taskCreatorId);
		dest.writeString(taskMembers);
		dest.writeInt(taskType);
		dest.writeString(mailId);
		dest.writeString(memberInfo);
		dest.writeString(packetId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TaskPushMessage> CREATOR = new Creator<TaskPushMessage>() {
		@Override
		public TaskPushMessage createFromParcel(Parcel in) {
			return new TaskPushMessage(in);
		}

		@Override
		public TaskPushMessage[] newArray(int size) {
			return new TaskPushMessage[size];
		}
	};

	public long getTaskID() {
		return taskID;
	}

	public String getUid() {
		return uid;
	}

	public int getConversationID() {
		return conversationID;
	}

	public long getMsgID() {
		return msgID;
	}

	public int getRead() {
		return read;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public int getContentType() {
		return contentType;
	}

	public String getDispatcheduid() {
		return dispatcheduid;
	}

	public String getTaskName() {
		return taskName;
	}

	public long getTaskModifyTime() {
		return taskModifyTime;
	}

	public String getTaskDescription() {
		return taskDescription;
	}

	public String getTaskCreatorId() {
		return taskCreatorId;
	}

	public String getTaskMembers() {
		return taskMembers;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getMailId() {
		return mailId;
	}

	public String getMemberInfo() {
		return memberInfo;
	}

	public String getPacketId() {
		return packetId;
	}
}
