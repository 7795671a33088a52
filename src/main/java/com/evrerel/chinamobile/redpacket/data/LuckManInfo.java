package com.evrerel.chinamobile.redpacket.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one user's share of a red packet. id is declared further down but is the
 * first value in the parcel, so declaration order says nothing about parcel order.
 */
public class LuckManInfo implements Parcelable {

    private String uid;                 // 用户uid
    private String username;            // 用户昵称
    private String imageurl;            // 用户图像
    private int unpack_amount;         // 领取金额,单位:分
    private long unpack_time;          // 领取时间
    private boolean best_luck;           // 是否为手气最佳
    private String rp_type;             // 抢包类型
    private String receiver_type;       // 抢包参与人类别
    private int total_num;             // 总包数
    private int left_num;              // 剩余包数
    private int back_num;              //退回包数

    public LuckManInfo() {
    }


    /**
     * Read order must match writeToParcel: id, three strings, the amount, the time, the best_luck
     * byte, two strings, then three counts. Any shift silently puts every following value into the
     * wrong field.
     */
    protected LuckManInfo(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        username = in.readString();
        imageurl = in.readString();
        unpack_amount = in.readInt();
        unpack_time = in.readLong();
        // best_luck travels as a byte, and any nonzero value reads back as true.
        best_luck = in.readByte() != 0;
        rp_type = in.readString();
        receiver_type = in.readString();
        total_num = in.readInt();
        left_num = in.readInt();
        back_num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first, and the Parcel constructor relies on this.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(imageurl);
        dest.writeInt(unpack_amount);
        dest.writeLong(unpack_time);
        // Written as 1 or 0 to match the nonzero test used when reading.
        dest.writeByte((byte) (best_luck ? 1 : 0));
        dest.writeString(rp_type);
        dest.writeString(receiver_type);
        dest.writeInt(total_num);
        dest.writeInt(left_num);
        dest.writeInt(back_num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this to recreate instances from a Parcel. It must stay public, static and
     * named CREATOR.
     */
    public static final Creator<LuckManInfo> CREATOR = new Creator<LuckManInfo>() {
        @Override
        public LuckManInfo createFromParcel(Parcel in) {
            return new LuckManInfo(in);
        }

        @Override
        public LuckManInfo[] newArray(int size) {
            return new LuckManInfo[size];
        }
    };

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * id is declared here, apart from the other fields, but it is still the first entry in the
     * parcel layout.
     */
    private int id;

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
     * @return the unpack_amount
     */
    public int getUnpack_amount() {
        return unpack_amount;
    }

    /**
     * @param unpack_amount the unpack_amount to set
     */
    public void setUnpack_amount(int unpack_amount) {
        this.unpack_amount = unpack_amount;
    }

    /**
     * @return the unpack_time
     */
    public long getUnpack_time() {
        return unpack_time;
    }

    /**
     * @param unpack_time the unpack_time to set
     */
    public void setUnpack_time(long unpack_time) {
        this.unpack_time = unpack_time;
    }

    /**
     * @return the best_luck
     */
    public boolean isBest_luck() {
        return best_luck;
    }

    /**
     * @param best_luck the best_luck to set
     */
    public void setBest_luck(boolean best_luck) {
        this.best_luck = best_luck;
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
     * @return the left_num
     */
    public int getLeft_num() {
        return left_num;
    }

    /**
     * @param left_num the left_num to set
     */
    public void setLeft_num(int left_num) {
        this.left_num = left_num;
    }

    /**
     * @return the back_num
     */
    public int getBack_num() {
        return back_num;
    }

    /**
     * @param back_num the back_num to set
     */
    public void setBack_num(int back_num) {
        this.back_num = back_num;
    }


    @Override
    public String toString() {
        // Text for logging only; it plays no part in parcelling.
        return "LuckManInfo{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", imageurl='" + imageurl + '\'' +
                ", unpack_amount=" + unpack_amount +
                ", unpack_time=" + unpack_time +
                ", best_luck=" + best_luck +
                ", rp_type='" + rp_type + '\'' +
                ", receiver_type='" + receiver_type + '\'' +
                ", total_num=" + total_num +
                ", left_num=" + left_num +
                ", back_num=" + back_num +
                '}';
    }


}
