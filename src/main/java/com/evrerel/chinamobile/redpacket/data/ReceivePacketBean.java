package com.evrerel.chinamobile.redpacket.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: ReceivePacketBean.java
 * @Description: 别人的红包
 */
public class ReceivePacketBean implements Serializable {
    /**
     * Fixed at 1. Changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private boolean has_more;

    /**
     * Raw JSON array text. setPacks also parses it into packList.
     */
    private String packs;

    private int ac_amount;

    private int ac_num;

    private int bestluck_num;

    private int total_amount;

    private int total_num;

    /**
     * Raw JSON object text. setUser also parses it into userinfo.
     */
    private String user;

    private List<RedpacketRecordBean> packList;

    private UserBean userinfo;


    /**
     * @return the has_more
     */
    public boolean isHas_more() {
        return has_more;
    }

    /**
     * @param has_more the has_more to set
     */
    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    /**
     * @return the packs
     */
    public String getPacks() {
        return packs;
    }

    /**
     * @param packs the packs to set
     */
    public void setPacks(String packs) {
        // The raw string is stored even when parsing fails.
        this.packs = packs;
        // Null or empty input leaves packList as it was; it is not cleared.
        if (!TextUtils.isEmpty(packs)) {
            try {
                packList = JSON.parseArray(packs, RedpacketRecordBean.class);
            } catch (Exception e) {
                // A malformed array is only logged. packList keeps its earlier value, which may be
                // null, so callers must handle null.
                MyLogger.getLogger("setPacks").e(e.toString());
            }
        }
    }

    /**
     * @return the ac_amount
     */
    public int getAc_amount() {
        return ac_amount;
    }

    /**
     * @param ac_amount the ac_amount to set
     */
    public void setAc_amount(int ac_amount) {
        this.ac_amount = ac_amount;
    }

    /**
     * @return the ac_num
     */
    public int getAc_num() {
        return ac_num;
    }

    /**
     * @param ac_num the ac_num to set
     */
    public void setAc_num(int ac_num) {
        this.ac_num = ac_num;
    }

    /**
     * @return the bestluck_num
     */
    public int getBestluck_num() {
        return bestluck_num;
    }

    /**
     * @param bestluck_num the bestluck_num to set
     */
    public void setBestluck_num(int bestluck_num) {
        this.bestluck_num = bestluck_num;
    }


    /**
     * @return the packList
     */
    public List<RedpacketRecordBean> getPackList() {
        return packList;
    }

    /**
     * @param packList the packList to set
     */
    public void setPackList(List<RedpacketRecordBean> packList) {
        // Sets the list directly without touching packs, so packs and packList can then disagree.
        this.packList = packList;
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
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set; also parsed into userinfo
     */
    public void setUser(String user) {
        this.user = user;
        // Same rule as setPacks: null or empty input keeps the current userinfo, and a parse
        // failure is only logged.
        if (!TextUtils.isEmpty(user)) {
            try {
                userinfo = JSON.parseObject(user, UserBean.class);
            } catch (Exception e) {
                MyLogger.getLogger("setuser").e(e.toString());
            }
        }

    }

    /**
     * @return the userinfo
     */
    public UserBean getUserinfo() {
        return userinfo;
    }

    /**
     * @param userinfo the userinfo to set
     */
    public void setUserinfo(UserBean userinfo) {
        // Does not update user, so the two can then differ.
        this.userinfo = userinfo;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
