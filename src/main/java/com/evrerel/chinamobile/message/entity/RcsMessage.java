/*
 * Represents one row of the RCS message table as a plain object that can be built from a Cursor or
 * passed between components as a Parcelable. The column-name array and the COLUMN_* index
 * constants must stay aligned, because the Cursor constructor reads every field by position rather
 * than by name. Parceling uses its own fixed field order, which differs from the column order, so
 * writeToParcel and createFromParcel must always change together.
 */
package com.evrerel.chinamobile.message.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RcsMessage implements Parcelable {
	/**
	 * The array order defines each column's position, so it must be used as the query projection
	 * for the Cursor constructor; VoiceDownLoadAsyncTask also indexes it with COLUMN_CONTENT to
	 * get the content column name for an update.
	 */
	public static final String[] sRcsMessageColumns = new String[] { 
		"_id",//0
		"_send_recv", // 1
		"_content", // 2
		"_content_type",//3
		"_status",//4
		"_time", // 5
		"_address",//6
		"_trsfId", // 7
		"_scale", //8
		"_thumb_url",//9
		"_backup1",//10
		"_message_from_name",//11
		"_message_from_url",//12
		"_backup2",//13
		"_backup3",//14
		"_backup4",//15
		"_message_logo",//16
		};
	/**
	 * Each constant is a position in sRcsMessageColumns, so adding or reordering a column means
	 * changing the array, these constants and the Cursor constructor together.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_SEND_RECV = 1;
	public static final int COLUMN_CONTENT = 2;
	public static final int COLUMN_CONTENT_TYPE = 3;
	public static final int COLUMN_STATUS = 4;
	public static final int COLUMN_TIME = 5;
	public static final int COLUMN_ADDRESS = 6;
	public static final int COLUMN_TRSFID = 7;
	public static final int COLUMN_SCALE = 8;
	public static final int COLUMN_THUMB = 9;
	public static final int COLUMN_BACKUP1 = 10;
	public static final int COLUMN_MESSAGE_FROM_NAME = 11;
	public static final int COLUMN_MESSAGE_FROM_URL = 12;
	public static final int COLUMN_BACKUP2 = 13;
	public static final int COLUMN_BACKUP3 = 14;
	public static final int COLUMN_BACKUP4 = 15;
	public static final int COLUMN_MESSAGE_LOGO = 16;
	/**
	 * The fields are public and also have getter/setter pairs, so callers may read or write them
	 * either way.
	 */
	public int id;
	public int sendOrRecv;
	public String content;
	public int contentType;
	public int status;
	public long time;
	public String address;
	public String trsf;
	
	public String scale;
	public String thumb_url;
	public String name;
	
	public String url;
	public String backup1;
	public String backup2;
	public String backup3;
	public String backup4;
	public String msgLogo;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getBackup1() {
		return backup1;
	}
	public void setBackup1(String backup1) {
		this.backup1 = backup1;
	}
	public String getBackup2() {
		return backup2;
	}
	public void setBackup2(String backup2) {
		this.backup2 = backup2;
	}
	public String getBackup3() {
		return backup3;
	}
	public void setBackup3(String backup3) {
		this.backup3 = backup3;
	}
	public String getBackup4() {
		return backup4;
	}
	public void setBackup4(String backup4) {
		this.backup4 = backup4;
	}
	public String getScale() {
		return scale;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public String getThumb_url() {
		return thumb_url;
	}
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	public String getMsgLogo() {
		return msgLogo;
	}
	public void setMsgLogo(String msgLogo) {
		this.msgLogo = msgLogo;
	}
	public RcsMessage(){
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSendOrRecv() {
		return sendOrRecv;
	}
	public void setSendOrRecv(int sendOrRecv) {
		this.sendOrRecv = sendOrRecv;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getContentType() {
		return contentType;
	}
	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTrsf() {
		return trsf;
	}
	public void setTrsf(String trsf) {
		this.trsf = trsf;
	}
	/**
	 * The cursor must already be on a row and must have been queried with sRcsMessageColumns as
	 * its projection; with any other projection, each field silently receives whatever column sits
	 * at that index.
	 */
	public RcsMessage(Cursor cursor){
		id = cursor.getInt(COLUMN_ID);
		sendOrRecv = cursor.getInt(COLUMN_SEND_RECV);
		content = cursor.getString(COLUMN_CONTENT);
		contentType = cursor.getInt(COLUMN_CONTENT_TYPE);
		status = cursor.getInt(COLUMN_STATUS);
		time = cursor.getLong(COLUMN_TIME);
		address = cursor.getString(COLUMN_ADDRESS);
		trsf = cursor.getString(COLUMN_TRSFID);
		scale = cursor.getString(COLUMN_SCALE);
		thumb_url = cursor.getString(COLUMN_THUMB);
		backup1 = cursor.getString(COLUMN_BACKUP1);
		backup2 = cursor.getString(COLUMN_BACKUP2);
		backup3 = cursor.getString(COLUMN_BACKUP3);
		backup4 = cursor.getString(COLUMN_BACKUP4);
		name = cursor.getString(COLUMN_MESSAGE_FROM_NAME);
		url = cursor.getString(COLUMN_MESSAGE_FROM_URL);
		msgLogo = cursor.getString(COLUMN_MESSAGE_LOGO);
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because only ints, longs and strings are written, with no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unlike the column order, contentType and status are written before content;
		// createFromParcel must read in exactly this sequence or every later field shifts.
		dest.writeInt(id);
		dest.writeInt(sendOrRecv);
		dest.writeInt(contentType); 
		dest.writeInt(status);//4
		dest.writeString(content);
		dest.writeLong(time);
		dest.writeString(address);
		dest.writeString(trsf); //7
		dest.writeString(scale); //8
		dest.writeString(thumb_url);
		dest.writeString(backup1);
		dest.writeString(backup2);
		dest.writeString(backup3);
		dest.writeString(backup4);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(msgLogo);
	}
	public static final Parcelable.Creator<RcsMessage> CREATOR = new Parcelable.Creator<RcsMessage>() {
		public RcsMessage createFromParcel(Parcel in) {
			// Builds an empty object with the no-arg constructor and fills it with setters,
			// reading the values in the same order writeToParcel wrote them.
			RcsMessage pp = new RcsMessage();
			pp.setId(in.readInt());
			pp.setSendOrRecv(in.readInt());
			pp.setContentType(in.readInt());
			pp.setStatus(in.readInt());
			pp.setContent(in.readString());
			pp.setTime(in.readLong());
			pp.setAddress(in.readString());
			pp.setTrsf(in.readString());
			pp.setScale(in.readString());
			pp.setThumb_url(in.readString());
			pp.setBackup1(in.readString());
			pp.setBackup2(in.readString());
			pp.setBackup3(in.readString());
			pp.setBackup4(in.readString());
			pp.setName(in.readString());
			pp.setUrl(in.readString());
			pp.setMsgLogo(in.readString());
			return pp;
		}
		public RcsMessage[] newArray(int size) {
			return new RcsMessage[size];
		}
	};
}
