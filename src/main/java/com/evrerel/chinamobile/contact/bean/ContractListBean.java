/*
 * Write-only holder for one SIM contact's name and phone number.
 */
package com.evrerel.chinamobile.contact.bean;

/**
 * 描述：SIM卡中的一个联系人：名字和号码
 */
public class ContractListBean {

    private String name;
    private String phone;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
