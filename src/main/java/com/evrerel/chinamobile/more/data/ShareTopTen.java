/*
 * One leaderboard row. It implements Parcelable so rows can travel in Intents or Bundles.
 * writeToParcel writes the phone and then the count, and the parcel constructor reads them back in
 * that same order.
 */
package com.evrerel.chinamobile.more.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 邀请排行榜的一行：号码和邀请人数
 */
public class ShareTopTen implements Parcelable {
	private String phone;
	private int inviteNum;

	public ShareTopTen() {
	}

	/**
	 * The order here, string then int, must mirror writeToParcel; swapping one side alone corrupts
	 * both fields.
	 */
	protected ShareTopTen(Parcel in) {
		phone = in.readString();
		inviteNum = in.readInt();
	}

	public static final Creator<ShareTopTen> CREATOR = new Creator<ShareTopTen>() {
		@Override
		public ShareTopTen createFromParcel(Parcel in) {
			return new ShareTopTen(in);
		}

		@Override
		public ShareTopTen[] newArray(int size) {
			return new ShareTopTen[size];
		}
	};

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getInviteNum() {
		return inviteNum;
	}

	public void setInviteNum(int inviteNum) {
		this.inviteNum = inviteNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phone);
		dest.writeInt(inviteNum);
	}
}
