/*
 * Serializable record of one like, holding its time, a UserInfo and like_id; MomentBean.setLikes
 * builds lists of it from JSON. Equality and hashing use like_id only, so entries with the same id
 * collapse in sets.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

import java.io.Serializable;

public class LikerBean implements Serializable {
    String create_time;
    UserInfo userinfo;
    String like_id;
    private static final long serialVersionUID = 1L;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getLike_id() {
        return like_id;
    }

    public void setLike_id(String like_id) {
        this.like_id = like_id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LikerBean && ((LikerBean) o).getLike_id().equals(like_id);
    }

    @Override
    public int hashCode() {
        return like_id.hashCode();
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
