/*
 * Plain holder for one notification: an integer notify_type plus references to a moment, a
 * comment, a reply comment and a like. Nothing is checked or derived here, so which references are
 * set for a given type depends on the code that fills it.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

public class NotifyBean {
    int notify_type;
    MomentBean moment;
    CommentBean comment;
    CommentBean reply_comment;
    LikerBean like;

    public int getNotify_type() {
        return notify_type;
    }

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public MomentBean getMoment() {
        return moment;
    }

    public void setMoment(MomentBean moment) {
        this.moment = moment;
    }

    public CommentBean getComment() {
        return comment;
    }

    public void setComment(CommentBean comment) {
        this.comment = comment;
    }

    public CommentBean getReply_comment() {
        return reply_comment;
    }

    public void setReply_comment(CommentBean reply_comment) {
        this.reply_comment = reply_comment;
    }

    public LikerBean getLike() {
        return like;
    }

    public void setLike(LikerBean like) {
        this.like = like;
    }
}
