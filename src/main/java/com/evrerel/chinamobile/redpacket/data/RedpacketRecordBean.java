package com.evrerel.chinamobile.redpacket.data;

import java.io.Serializable;

/**
 * One red packet record, parsed from the packs JSON of ReceivePacketBean and SendPacketBean.
 * Amounts arrive as ints in fen; the yuan values are derived from them and kept in step by the
 * setters.
 */
public class RedpacketRecordBean implements Serializable {

    /**
     * Fixed at 1. Changing it breaks reading previously serialized records.
     */
    private static final long serialVersionUID = 1L;

    private String username;//用户昵称

    private String id;

    private String imageurl;//用户图像

    private int left_num;//剩余包数

    private long pack_time;//领取包完成时间

    private long rp_id;//红包id

    private int rp_status;//红包状态

    private String rp_type;//红包类型

    private int total_amount;//总金额，单位："分"

    private int total_num;//总包数

    private String uid;//用户uid

    /**
     * Derived in yuan by setUnpack_amount. It has no setter of its own and stays 0.0 until that
     * setter runs.
     */
    private double unPackMount;//领取金额

    /**
     * Derived by setTotal_amount. It stays 0.0 until that setter runs.
     */
    private double mTotalMount;//总金额，单位："元"

    private int unpack_amount;//领取金额，单位："分"

    private int unpack_time;//领取包时间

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
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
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
     * @return the pack_time
     */
    public long getPack_time() {
        return pack_time;
    }

    /**
     * @param pack_time the pack_time to set
     */
    public void setPack_time(long pack_time) {
        this.pack_time = pack_time;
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
     * @return the rp_status
     */
    public int getRp_status() {
        return rp_status;
    }

    /**
     * @param rp_status the rp_status to set
     */
    public void setRp_status(int rp_status) {
        this.rp_status = rp_status;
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
        // Keeps the yuan value in step with the fen amount, e.g. 1234 gives 12.34. Assigning
        // total_amount any other way leaves mTotalMount stale.
        mTotalMount = caculateMount(total_amount);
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
        // Same for the received share: 88 fen gives 0.88.
        unPackMount = caculateMount(unpack_amount);
    }

    /**
     * @return the unpack_time
     */
    public int getUnpack_time() {
        return unpack_time;
    }

    /**
     * @param unpack_time the unpack_time to set
     */
    public void setUnpack_time(int unpack_time) {
        this.unpack_time = unpack_time;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    // converts an amount in fen to yuan
    public static double caculateMount(int mount) {
        // Floating-point division, so some results, such as 0.1, are not exact. Format them for
        // display rather than comparing with ==. Negative input stays negative: -50 gives -0.5.
        return ((double) mount) / 100.d;
    }

    public double getUnPackMount() {
        return unPackMount;
    }

    public double getmTotalMount() {
        return mTotalMount;
    }
}
