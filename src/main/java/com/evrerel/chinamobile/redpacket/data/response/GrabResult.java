/*
 * Holds the reply to a grab request as eight String fields and one long id, and lets it move
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * fields in the same fixed order, and CREATOR rebuilds instances through that constructor. Getters
 * and setters give plain access to each field.
 */
package com.evrerel.chinamobile.redpacket.data.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GrabResult implements Parcelable {
	String msg;
	String uid;
	/**
	 * Kept as a String here, unlike the int state code in ErrorResult, PacketDetailResult and
	 * RedPacketResult.
	 */
	String state_code;
	String receiver_type;
	String password;
	String rp_type;
	String username;
	String wishing;

	/**
	 * The only non-String field, so it is written with writeLong and read with readLong at the
	 * fifth position.
	 */
	long rp_id;
	
	public GrabResult() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes: msg, state_code, password, receiver_type,
	 * rp_id, rp_type, uid, username, wishing; one field out of step would shift every later value
	 * into the wrong field.
	 */
	protected GrabResult(Parcel in) {
		msg = in.readString();
		state_code = in.readString();
		password = in.readString();
		receiver_type = in.readString();
		rp_id = in.readLong();
		rp_type = in.readString();
		uid = in.readString();
		username = in.readString();
		wishing = in.readString();
	}

	/**
	 * Must mirror the Parcel constructor's order; a new field has to be added at the same position
	 * in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msg);
		dest.writeString(state_code);
		dest.writeString(password);
		dest.writeString(receiver_type);
		dest.writeLong(rp_id);
		dest.writeString(rp_type);
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeString(wishing);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable; createFromParcel hands the Parcel to the protected constructor, and
	 * newArray only allocates an empty array.
	 */
	public static final Creator<GrabResult> CREATOR = new Creator<GrabResult>() {
		@Override
		public GrabResult createFromParcel(Parcel in) {
			return new GrabResult(in);
		}

		@Override
		public GrabResult[] newArray(int size) {
			return new GrabResult[size];
		}
	};

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getState_code() {
		return state_code;
	}

	public void setState_code(String state_code) {
		this.state_code = state_code;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReceiver_type() {
		return receiver_type;
	}

	public void setReceiver_type(String receiver_type) {
		this.receiver_type = receiver_type;
	}

	public long getRp_id() {
		return rp_id;
	}

	public void setRp_id(long rp_id) {
		this.rp_id = rp_id;
	}

	public String getRp_type() {
		return rp_type;
	}

	public void setRp_type(String rp_type) {
		this.rp_type = rp_type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWishing() {
		return wishing;
	}

	public void setWishing(String wishing) {
		this.wishing = wishing;
	}

	public static Creator<GrabResult> getCREATOR() {
		return CREATOR;
	}
}
