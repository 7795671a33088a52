/*
 * Holds the share reply and implements Parcelable, so ShareActivity can pass the whole object to
 * the next screen as an Intent extra. The parcel constructor and writeToParcel must handle the
 * fields in the same order. The nested ShareData is written as a parcelable of its own.
 */
package com.evrerel.chinamobile.more.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分享有奖接口（inviteCode/share）的应答：状态、提示和分享数据
 */
public class ShareBean implements Parcelable {
	private int status;
	private String msg;
	private ShareData data;

	public ShareBean() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes (int, string, parcelable); any mismatch
	 * shifts every later field.
	 */
	protected ShareBean(Parcel in) {
		status = in.readInt();
		msg = in.readString();
		// ShareData's class loader is supplied so the nested object can be rebuilt when the parcel
		// is read.
		data = in.readParcelable(ShareData.class.getClassLoader());
	}

	public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
		@Override
		public ShareBean createFromParcel(Parcel in) {
			return new ShareBean(in);
		}

		@Override
		public ShareBean[] newArray(int size) {
			return new ShareBean[size];
		}
	};

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ShareData getData() {
		return data;
	}

	public void setData(ShareData data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeString(msg);
		dest.writeParcelable(data, flags);
	}
}
