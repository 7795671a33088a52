/*
 * A plain holder of a message contact's address, name and img strings. They are read and written
 * only through getters and setters, with no checks or defaults.
 */
package com.evrerel.chinamobile.message.entity;

/**
 * 消息联系人：地址、名字、头像地址（RcsContract.MessageContact）
 */
public class MsgContactBean {

    private String address;
    private String name;
    private String img;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
