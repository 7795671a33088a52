/*
 * A plain holder that pairs a contact's phone number with an appKey string, read and written
 * through getters and setters.
 */
package com.evrerel.chinamobile.message.entity;

/**
 * 联系人手机号与其客户端 appKey
 */
public class AppKeyBean {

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
