/*
 * Response for one page of comments: it extends BaseResult, so the result code is checked first,
 * and comment_num and like_num are the totals for the moment, not the size of this page.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity.response;

import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;

import java.util.List;

/**
 * 一页评论，以及这条动态当前的评论数和点赞数。
 */
public class CommentListResult extends BaseResult {
	List<CommentBean> comments;
	int comment_num;
	int like_num;

	public List<CommentBean> getComments() {
		return comments;
	}

	public void setComments(List<CommentBean> comments) {
		this.comments = comments;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public int getLike_num() {
		return like_num;
	}

	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}
}
