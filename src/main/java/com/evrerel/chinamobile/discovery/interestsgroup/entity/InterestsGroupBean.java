/*
 * Each field has a plain getter and setter, and writeToParcel and CREATOR turn an instance into a
 * Parcel and back.
 */
package com.evrerel.chinamobile.discovery.interestsgroup.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 兴趣组：名称、标签、简介、头像地址、群 jid 和是否热门，由服务器的 JSON 解析而来，在界面间以 Parcelable 传递
 */
public class InterestsGroupBean implements Parcelable {
	private String name;
	/**
	 * subject and url start as empty strings, while name, desc and jid start as null, and any
	 * setter may still store null.
	 */
	private String subject = "";
	private String desc;
	private String url = "";
	private String jid;
	private int isHot;

	public InterestsGroupBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(subject);
		dest.writeString(desc);
		dest.writeString(url);
		dest.writeString(jid);
		dest.writeInt(isHot);
	}

	public static final Creator<InterestsGroupBean> CREATOR = new Creator<InterestsGroupBean>() {
		@Override
		public InterestsGroupBean createFromParcel(Parcel in) {
			// Fields are assigned directly after the no-argument constructor, so a null that was
			// written for subject or url reads back as null, replacing the empty-string default.
			InterestsGroupBean bean = new InterestsGroupBean();
			bean.name = in.readString();
			bean.subject = in.readString();
			bean.desc = in.readString();
			bean.url = in.readString();
			bean.jid = in.readString();
			bean.isHot = in.readInt();
			return bean;
		}

		@Override
		public InterestsGroupBean[] newArray(int size) {
			return new InterestsGroupBean[size];
		}
	};
}
