package com.evrerel.chinamobile.more.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareData implements Parcelable {


	private List<ShareTopTen> rank;

	private int exchangeMoney;

	private int inviteNum;

	private String inviteCode;

	private int exchangeNum;

	private String share_url;

	public ShareData() {
	}

	protected ShareData(Parcel in) {
		rank = in.createTypedArrayList(ShareTopTen.CREATOR);
		exchangeMoney = in.readInt();
		inviteNum = in.readInt();
		inviteCode = in.readString();
		exchangeNum = in.readInt();
		share_url = in.readString();
	}

	public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
		@Override
		public ShareData createFromParcel(Parcel in) {
			return new ShareData(in);
		}

		@Override
		public ShareData[] newArray(int size) {
			return new ShareData[size];
		}
	};

	public List<ShareTopTen> getRank() {
		return rank;
	}

	public void setRank(List<ShareTopTen> rank) {
		this.rank = rank;
	}

	public int getExchangeMoney() {
		return exchangeMoney;
	}

	public void setExchangeMoney(int exchangeMoney) {
		this.exchangeMoney = exchangeMoney;
	}

	public int getInviteNum() {
		return inviteNum;
	}

	public void setInviteNum(int inviteNum) {
		this.inviteNum = inviteNum;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public int getExchangeNum() {
		return exchangeNum;
	}

	public void setExchangeNum(int exchangeNum) {
		this.exchangeNum = exchangeNum;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(rank);
		dest.writeInt(exchangeMoney);
		dest.writeInt(inviteNum);
		dest.writeString(inviteCode);
		dest.writeInt(exchangeNum);
		dest.writeString(share_url);
	}
}
