package com.evrerel.chinamobile.redpacket.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier for a red packet's basic data, so it can be passed between Android components
 * in an Intent or Bundle. Every field is written and read back in a fixed order. A new field must
 * be added to both the Parcel constructor and writeToParcel at the same position.
 */
public class BasePackBean implements Parcelable {
    private int total_amount;
    private int total_num;
    private long rp_id;
    private String imageurl;
    private String receiver;
    private String receiver_type;
    private String rp_type;
    private String uid;
    private String username;
    private String wishing;

    public BasePackBean() {
    }

    /**
     * Rebuilds the object from a Parcel. Reads must follow writeToParcel exactly: two ints, one
     * long, then seven strings. A mismatch does not fail here; it shifts every later value into
     * the wrong field.
     */
    protected BasePackBean(Parcel in) {
        total_amount = in.readInt();
        total_num = in.readInt();
        rp_id = in.readLong();
        imageurl = in.readString();
        receiver = in.readString();
        receiver_type = in.readString();
        rp_type = in.readString();
        uid = in.readString();
        username = in.readString();
        wishing = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the order the Parcel constructor reads back, so keep the two in step.
        dest.writeInt(total_amount);
        dest.writeInt(total_num);
        dest.writeLong(rp_id);
        // writeString accepts null, so an unset string field comes back as null after the round
        // trip.
        dest.writeString(imageurl);
        dest.writeString(receiver);
        dest.writeString(receiver_type);
        dest.writeString(rp_type);
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(wishing);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to recreate instances. Removing or renaming it
     * breaks unparcelling.
     */
    public static final Creator<BasePackBean> CREATOR = new Creator<BasePackBean>() {
        @Override
        public BasePackBean createFromParcel(Parcel in) {
            return new BasePackBean(in);
        }

        @Override
        public BasePackBean[] newArray(int size) {
            return new BasePackBean[size];
        }
    };

    /**
     * @return the total_amount
     */
    public int getTotal_amount() {
        return total_amount;
    }

    /**
     * @param total_amount the total_amount to set
     */
    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }

    /**
     * @return the total_num
     */
    public int getTotal_num() {
        return total_num;
    }

    /**
     * @param total_num the total_num to set
     */
    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    /**
     * @return the rp_id
     */
    public long getRp_id() {
        return rp_id;
    }

    /**
     * @param rp_id the rp_id to set
     */
    public void setRp_id(long rp_id) {
        this.rp_id = rp_id;
    }

    /**
     * @return the imageurl
     */
    public String getImageurl() {
        return imageurl;
    }

    /**
     * @param imageurl the imageurl to set
     */
    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    /**
     * @return the receiver
     */
    public String getReceiver() {
        return receiver;
    }

    /**
     * @param receiver the receiver to set
     */
    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    /**
     * @return the receiver_type
     */
    public String getReceiver_type() {
        return receiver_type;
    }

    /**
     * @param receiver_type the receiver_type to set
     */
    public void setReceiver_type(String receiver_type) {
        this.receiver_type = receiver_type;
    }

    /**
     * @return the rp_type
     */
    public String getRp_type() {
        return rp_type;
    }

    /**
     * @param rp_type the rp_type to set
     */
    public void setRp_type(String rp_type) {
        this.rp_type = rp_type;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the wishing
     */
    public String getWishing() {
        return wishing;
    }

    /**
     * @param wishing the wishing to set
     */
    public void setWishing(String wishing) {
        this.wishing = wishing;
    }

}
