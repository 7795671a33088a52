/*
 * Plain holder for a counts reply: an int status and a nested Data with comment count, like count
 * and a like flag, each exposed through getters and setters with no logic.
 */
package com.evrerel.chinamobile.zixun.data;

/**
 * news/num 的应答：status 为 1 时 data 里是评论数、点赞数和本人是否已赞
 */
public class ZiXunDataBean {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private int comments;
		private int likes;
		/**
		 * Kept as an int rather than a boolean; its values are not interpreted here.
		 */
		private int is_like;

		public int getComments() {
			return comments;
		}

		public void setComments(int comments) {
			this.comments = comments;
		}

		public int getLikes() {
			return likes;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public int getIs_like() {
			return is_like;
		}

		public void setIs_like(int is_like) {
			this.is_like = is_like;
		}
	}
}
