/*
 * Serializable holder for one comment on a moment, filled field by field, for example by fastjson
 * when MomentBean.setComments parses its JSON array. It keeps separate UserInfo objects in
 * userinfo and replyUserinfo, plus father_id and father_owner_id. Identity rests on comment_id
 * alone through equals and hashCode.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

import java.io.Serializable;

public class CommentBean implements Serializable {
    private static final long serialVersionUID = 1L;
    String comment_id;
    String content;
    String create_time;
    String owner_id;
    UserInfo replyUserinfo;
    UserInfo userinfo;
    String father_id;
    String father_owner_id;
    String moment_id;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public UserInfo getReplyUserinfo() {
        return replyUserinfo;
    }

    public void setReplyUserinfo(UserInfo replyUserinfo) {
        this.replyUserinfo = replyUserinfo;
    }


    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public String getFather_id() {
        return father_id;
    }

    public void setFather_id(String father_id) {
        this.father_id = father_id;
    }

    public String getFather_owner_id() {
        return father_owner_id;
    }

    public void setFather_owner_id(String father_owner_id) {
        this.father_owner_id = father_owner_id;
    }

    public String getMoment_id() {
        return moment_id;
    }

    public void setMoment_id(String moment_id) {
        this.moment_id = moment_id;
    }

    /**
     * Two comments are equal when their comment_id values match, whatever their other fields, so
     * list lookups and removals work by id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CommentBean && ((CommentBean) o).getComment_id().equals(comment_id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals.
        return comment_id == null ? 0 : comment_id.hashCode();
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
