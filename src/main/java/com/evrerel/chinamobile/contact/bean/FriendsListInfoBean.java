/*
 * Plain holder for one friend entry: a numeric id, a name, an avatar and a pinyin string. The
 * setters store values without checks.
 */
package com.evrerel.chinamobile.contact.bean;

/**
 * 描述：小移好友列表中的一个好友（服务器relationList的一项）
 */
public class FriendsListInfoBean {

    private long id;
    private String friendName;
    private String avatar;
    private String pinyin;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
