/*
 * Carries the three size links of one picture, plus the address returned by a batch upload, and
 * can travel between screens either as a Parcelable or as a Serializable object.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 一张图片的三种尺寸的地址，随图片列表一起传给看大图的页面。
 */
public class ImageBean implements Parcelable, Serializable {
	String real_link;
	String middle_link;
	String small_link;
	/** 批量上传时得到的图片地址 */
	String imgUrl;

	public ImageBean() {
	}

	/**
	 * Reads the strings in the same order writeToParcel writes them (real, middle, small);
	 * changing one order without the other would swap the links.
	 */
	protected ImageBean(Parcel in) {
		real_link = in.readString();
		middle_link = in.readString();
		small_link = in.readString();
	}

	/**
	 * Lets Android rebuild ImageBean objects and arrays of them from a parcel.
	 */
	public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
		@Override
		public ImageBean createFromParcel(Parcel in) {
			return new ImageBean(in);
		}

		@Override
		public ImageBean[] newArray(int size) {
			return new ImageBean[size];
		}
	};

	public String getReal_link() {
		return real_link;
	}

	public void setReal_link(String real_link) {
		this.real_link = real_link;
	}

	public String getMiddle_link() {
		return middle_link;
	}

	public void setMiddle_link(String middle_link) {
		this.middle_link = middle_link;
	}

	public String getSmall_link() {
		return small_link;
	}

	public void setSmall_link(String small_link) {
		this.small_link = small_link;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * No file descriptors are written into the parcel, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(real_link);
		dest.writeString(middle_link);
		dest.writeString(small_link);
	}
}
