/*
 * Response for one page of likers: it extends BaseResult, so the result code is checked first, and
 * comment_num and like_num are the totals for the moment, not the size of this page.
 */
package com.evrerel.chinamobile.discovery.workmoments.entity.response;

import com.evrerel.chinamobile.discovery.workmoments.entity.BaseResult;
import com.evrerel.chinamobile.discovery.workmoments.entity.LikerBean;

import java.util.List;

/**
 * 一页点赞的人，以及这条动态当前的评论数和点赞数。
 */
public class LikerListResult extends BaseResult {
	List<LikerBean> likers;
	int comment_num;
	int like_num;

	public List<LikerBean> getLikers() {
		return likers;
	}

	public void setLikers(List<LikerBean> likers) {
		this.likers = likers;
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
