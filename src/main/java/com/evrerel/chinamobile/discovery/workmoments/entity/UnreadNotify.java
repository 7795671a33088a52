/*
 * Adds unread comment and like counters to the fields inherited from BaseResult; the setters store
 * values as given, with no range check.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity;

public class UnreadNotify extends BaseResult {
    int comment_unread;
    int like_unread;

    public int getComment_unread() {
        return comment_unread;
    }

    public void setComment_unread(int comment_unread) {
        this.comment_unread = comment_unread;
    }

    public int getLike_unread() {
        return like_unread;
    }

    public void setLike_unread(int like_unread) {
        this.like_unread = like_unread;
    }
}
