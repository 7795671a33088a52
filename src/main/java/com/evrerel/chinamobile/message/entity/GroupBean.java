/*
 * Carries one group's details between screens as a Parcelable and can be filled from a group table
 * row queried with sGroupProjection. The no-arg constructor sets every string to "" and the ints
 * to 0, while the cursor constructor fills only subject, jid, label, type and url. writeToParcel
 * and the private Parcel constructor must list the same ten fields in the same order, because a
 * Parcel is read back by position.
 */
package com.evrerel.chinamobile.message.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class GroupBean implements Parcelable {

	/**
	 * Indexes into sGroupProjection; each must match its column's position in that array.
	 */
	private static final int COLUMN_GROUP_ID = 0;
	private static final int COLUMN_GROUP_SUBJECT = 1;
	private static final int COLUMN_GROUP_CONTRIBUTION = 2;
	private static final int COLUMN_GROUP_MEMBERS = 3;
	private static final int COLUMN_GROUP_TYPE = 4;
	private static final int COLUMN_GROUP_DESCRIPTION = 5;
    private static final int COLUMN_GROUP_IMG = 6;

	public static final String[] sGroupProjection = new String[] {
			"_id", "_subject",
			"_contribution_id", "_members", "_type", "_description", "_img"};

	private String url;
	private String label;
	private String desc;
	private String jid;
	private String chairman;
	private int type;
	private String subject;
	private String members;
	private int quit;
	private int silent;

	public String getImgUrl() {
		return url;
	}

	public void setImgUrl(String imgUrl) {
		this.url = imgUrl;
	}

    public String getLabel(){
        return label;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public String getDesc(){
        return desc;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getMembers() {
		return members;
	}

	public void setChairman(String chairman) {
		this.chairman = chairman;
	}

	public String getChairman() {
		return this.chairman;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsQuit() {
		return quit;
	}

	public void setIsQuit(int isQuit) {
		this.quit = isQuit;
	}

	public int getIsSilent() {
		return silent;
	}

	public void setIsSilent(int isSilent) {
		this.silent = isSilent;
	}

	public GroupBean() {
		url = "";
		label = "";
        desc = "";
		type = 0;
		subject = "";
		jid = "";
		chairman = "";
		members = "";
		quit = 0;
		silent = 0;
	}

	/**
	 * Fields this constructor does not set (desc, chairman, members) stay null rather than "", and
	 * quit and silent stay 0; a null or closed cursor leaves every string null.
	 */
	public GroupBean(Cursor cursor) {

		if (cursor == null || cursor.isClosed())
			return;

        subject=  cursor.getString(COLUMN_GROUP_SUBJECT);
        // The _contribution_id column becomes jid.
        jid = cursor.getString(COLUMN_GROUP_CONTRIBUTION);
        // The _description column is stored in label, not desc.
        label = cursor.getString(COLUMN_GROUP_DESCRIPTION);
        type = cursor.getInt(COLUMN_GROUP_TYPE);
        url = cursor.getString(COLUMN_GROUP_IMG);

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order url, label, desc, jid, subject, type, chairman, members, quit,
		// silent, which the Parcel constructor reads back in exactly this order.
		dest.writeString(url);
		dest.writeString(label);
        dest.writeString(desc);
		dest.writeString(jid);
		dest.writeString(subject);
		dest.writeInt(type);
		dest.writeString(chairman);
		dest.writeString(members);
		dest.writeInt(quit);
		dest.writeInt(silent);
	}

	/**
	 * Required by the Parcelable contract; unmarshalling goes through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<GroupBean> CREATOR = new Creator<GroupBean>() {

		@Override
		public GroupBean[] newArray(int size) {
			return new GroupBean[size];
		}

		@Override
		public GroupBean createFromParcel(Parcel source) {
			return new GroupBean(source);
		}
	};

	/**
	 * Moving one read here without the matching write shifts every later value into the wrong
	 * field.
	 */
	private GroupBean(Parcel source) {
		url = source.readString();
		label = source.readString();
        desc = source.readString();
		jid = source.readString();
		subject = source.readString();
		type = source.readInt();
		chairman = source.readString();
		members = source.readString();
		quit = source.readInt();
		silent = source.readInt();
	}
}
