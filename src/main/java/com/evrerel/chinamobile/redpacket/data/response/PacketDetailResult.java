/*
 * Bundles a red packet detail reply: the packet, paging totals, amounts and the list of unpack
 * records. It travels between screens as a Parcelable, and ReceiveFragment puts it in a Bundle to
 * open PacketDetailActivity. The Parcel constructor reads the fields in the order writeToParcel
 * writes them. The nested packet and the record list go through their own Parcelable code.
 */
package com.evrerel.chinamobile.redpacket.data.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrerel.chinamobile.redpacket.data.BasePackBean;
import com.evrerel.chinamobile.redpacket.data.LuckManInfo;

import java.util.ArrayList;

public class PacketDetailResult implements Parcelable {
    //红包详情
    private BasePackBean pack = new BasePackBean();
    private int total_size;   //发送（接收）红包总数
    private int state_code;
    private int amount;      //所领取的该红包金额
    private int total_unpack_amount; //被领取的总金额
    private boolean has_more;  //是否还有更多

    /**
     * Not initialised here, unlike pack, so it stays null until a setter or the Parcel constructor
     * fills it.
     */
    private ArrayList<LuckManInfo> unpack_history; //拆包记录

    public ArrayList<LuckManInfo> getUnpack_history() {
        return unpack_history;
    }

    public void setUnpack_history(ArrayList<LuckManInfo> unpack_history) {
        this.unpack_history = unpack_history;
    }

    /**
     * Leaves pack as an empty BasePackBean, the numbers at zero, has_more false and unpack_history
     * null.
     */
    public PacketDetailResult() {
    }

    public BasePackBean getPack() {
        return pack;
    }

    public void setPack(BasePackBean pack) {
        this.pack = pack;
    }

    public int getTotal_size() {
        return total_size;
    }

    public void setTotal_size(int total_size) {
        this.total_size = total_size;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public int getState_code() {
        return state_code;
    }

    public void setState_code(int state_code) {
        this.state_code = state_code;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getTotal_unpack_amount() {
        return total_unpack_amount;
    }

    public void setTotal_unpack_amount(int total_unpack_amount) {
        this.total_unpack_amount = total_unpack_amount;
    }

    protected PacketDetailResult(Parcel in) {
        // Uses BasePackBean's class loader to find the nested Parcelable; a null pack written by
        // writeParcelable comes back as null, replacing the default empty instance.
        pack = in.readParcelable(BasePackBean.class.getClassLoader());
        total_size = in.readInt();
        state_code = in.readInt();
        amount = in.readInt();
        total_unpack_amount = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        has_more = in.readByte()!=0;
        // Must use LuckManInfo.CREATOR to match writeTypedList below; a null list written there
        // reads back as null.
        unpack_history = in.createTypedArrayList(LuckManInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the same flags through to the nested packet's own writeToParcel.
        dest.writeParcelable(pack, flags);
        dest.writeInt(total_size);
        dest.writeInt(state_code);
        dest.writeInt(amount);
        dest.writeInt(total_unpack_amount);
        dest.writeByte((byte) (has_more?1:0));
        // Written last, so the constructor must read it last with createTypedArrayList.
        dest.writeTypedList(unpack_history);
    }

    public static final Creator<PacketDetailResult> CREATOR = new Creator<PacketDetailResult>() {
        @Override
        public PacketDetailResult createFromParcel(Parcel in) {
            return new PacketDetailResult(in);
        }

        @Override
        public PacketDetailResult[] newArray(int size) {
            return new PacketDetailResult[size];
        }
    };
}
