/*
 * Pairs one phone number with an appKey. Both are set and read without checks, and the class is
 * Serializable so it can go in Intent extras.
 */
package com.evrerel.chinamobile.contact.bean;

import java.io.Serializable;

/**
 * 描述：好友的一个号码及其所在企业的appKey（没有appKey的号码不是小移用户）
 */
public class PhoneKeyPairBean implements Serializable {

    private String phone;
    private String appKey;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
