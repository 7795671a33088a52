/*
 * Handles the token step of a work-moment request. The reply to the request run by the HttpGetTask
 * base carries an access token, which is stored under https_token and then used to start the real
 * request against url. Read kinds go to a MomentRequestGetTask. Write kinds build a
 * MomentRequestPostTask whose form fields come from obj and from ProfileDO's group code and uid.
 * The parser is handed to that second task, which reports the final result, while this class
 * reports onFailed(null) for an empty reply and onFinish(null) when status or token is missing or
 * an exception occurs.
 */
package com.evrerel.chinamobile.discovery.workmoments.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.parser.MomentParser;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.util.TextUtils;

public class MomentTask extends HttpGetTask {

	public final static String NO_DATA = "[]";
	/**
	 * Target of the second request, not of the token request; a null value becomes empty before
	 * use.
	 */
	String url;
	Context context;
	MomentParser parser;
	/**
	 * Stays timeline when the no-arg constructor is used.
	 */
	MomentRequestType type = MomentRequestType.timeline;
	/**
	 * Payload for write kinds: a MomentBean for moment_publish, like_it and delete_moment, and a
	 * CommentBean for create_comment and delete_comment.
	 */
	Object obj;

	public MomentTask() {

	}

	public MomentTask(MomentRequestType type, Context context,
			MomentParser parser, String url) {
		this.type = type;
		this.context = context;
		this.parser = parser;
		this.url = url;
	}

	public MomentTask(MomentRequestType type, Context context,
			MomentParser parser, String url, Object obj) {
		this.type = type;
		this.context = context;
		this.parser = parser;
		this.url = url;
		this.obj = obj;
	}

	@Override
	protected void onPostExecute(String response) {

		try {
			if (TextUtils.isEmpty(response)) {
				// An empty reply is reported as onFailed(null), unlike the onFinish(null) the
				// follow-up tasks use.
				MyLogger.getLogger("MomentTask").e("Result is empty !");
				if (parser != null)
					parser.onFailed(null);
			}else {
				// the response carries the access token, so it is not logged
				MyLogger.getLogger("MomentTask").e("result received");
				JSONObject resultObject = JSON.parseObject(response);
				// This step checks "status", while the follow-up GET checks "result"; a missing
				// status gives 0 and ends in onFinish(null).
				int _status = resultObject.getIntValue("status");
				if(this.url == null){
					url = "";
				}

				if (_status == 1) {
					String token = resultObject.getString("access_token");
					// The token is stored only when it is non-empty; an empty token leaves the
					// earlier stored value unchanged and falls through to onFinish(null).
					if (!TextUtils.isEmpty(token)) {
						RCSSharedPreferences.putString("https_token", token);

						
						// All read kinds share one GET path, and the type is passed on so the
						// follow-up task picks its parser.
						switch (this.type) {
						case timeline:
						case single_timeline:	
						case comment:
						case like:
						case notify_red_dot:
						case thumb_pic:
						case notify:{		
							MomentRequestGetTask getTask = new MomentRequestGetTask(
									token, this.type, this.context, parser);
							getTask.execute(url);
							return;
						}
							
						case moment_publish: {
							MomentRequestPostTask mrpt = new MomentRequestPostTask(
									token, this.type, this.context, parser);
							if (obj != null && obj instanceof MomentBean) {
								MomentBean moment = (MomentBean) obj;
								
								// A type of 4 sends the share image, content and link in place of
								// content, img, video and father_id.
								if(moment.getType()==4){//share
									mrpt.addNameValuePair("gid",
											ProfileDO.getInstance().getGroupCode());
									mrpt.addNameValuePair("uid", ProfileDO
											.getInstance().getUid());
									mrpt.addNameValuePair("type", "4");
									mrpt.addNameValuePair("shareImg", moment
											.getShareImg());
									mrpt.addNameValuePair("shareContent", moment
											.getShareContent());
									mrpt.addNameValuePair("shareUrl",
											moment.getShareUrl());
								}else{
									mrpt.addNameValuePair("gid",
											ProfileDO.getInstance().getGroupCode());
									mrpt.addNameValuePair("uid", ProfileDO
											.getInstance().getUid());

									mrpt.addNameValuePair("content",
											moment.getContent());
									mrpt.addNameValuePair("img",
											moment.getImg());

									mrpt.addNameValuePair("video",
											moment.getVideo());

									mrpt.addNameValuePair("father_id",
											moment.getFather_id());
									// For a normal post father_owner_id is sent empty.
									mrpt.addNameValuePair("father_owner_id", "");
								}
								
							} else {
								// A publish request without a MomentBean reports onFinish(null)
								// and sends nothing.
								returnNull();
								return;
							}
							mrpt.execute(url);
							return;
						}
						case create_comment: {
							if (obj == null || !(obj instanceof CommentBean)) {
								returnNull();
								return;
							}
							CommentBean comment = (CommentBean) obj;
							MomentRequestPostTask mrpt = new MomentRequestPostTask(
									token, this.type, this.context, parser);

							mrpt.addNameValuePair("gid", ProfileDO
									.getInstance().getGroupCode());
							mrpt.addNameValuePair("uid", ProfileDO
									.getInstance().getUid());
							mrpt.addNameValuePair("content",
									comment.getContent());
							mrpt.addNameValuePair("moment_id",
									comment.getMoment_id());
							mrpt.addNameValuePair("owner_id",
									comment.getOwner_id());
							mrpt.addNameValuePair("father_id",
									comment.getFather_id());
							mrpt.addNameValuePair("father_owner_id",
									comment.getFather_owner_id());
							mrpt.execute(url);
							return;
						}
						case like_it: {
							if (obj == null || !(obj instanceof MomentBean)) {
								returnNull();
								return;
							}
							MomentBean liker = (MomentBean) obj;
							MomentRequestPostTask mrpt = new MomentRequestPostTask(
									token, this.type, this.context, parser);

							mrpt.addNameValuePair("gid", ProfileDO
									.getInstance().getGroupCode());
							mrpt.addNameValuePair("uid", ProfileDO
									.getInstance().getUid());
							String operation = "";
							// liked "0" or null sends like=1 and anything else sends -1, so the
							// request toggles the current state.
							if (liker.getLiked() == null || liker.getLiked().equals("0")) {
								operation = "1";
							} else {
								operation = "-1";
							}

							mrpt.addNameValuePair("moment_id",
									liker.getMoment_id());
							mrpt.addNameValuePair("like", operation);
							mrpt.addNameValuePair("owner_id",
									liker.getOwner_id());
							mrpt.execute(url);
							return;
						}
						case delete_moment: {
							if (obj == null || !(obj instanceof MomentBean)) {
								return;
							}
							MomentBean moment = (MomentBean) obj;
							MomentRequestPostTask mrpt = new MomentRequestPostTask(
									token, this.type, this.context, parser);

							mrpt.addNameValuePair("gid", ProfileDO
									.getInstance().getGroupCode());
							mrpt.addNameValuePair("uid", ProfileDO
									.getInstance().getUid());
							mrpt.addNameValuePair("moment_id",
									moment.getMoment_id());
							mrpt.execute(url);
							return;
						}
						case delete_comment: {
							if (obj == null || !(obj instanceof CommentBean)) {
								return;
							}
							CommentBean comment = (CommentBean) obj;
							MomentRequestPostTask mrpt = new MomentRequestPostTask(
									token, this.type, this.context, parser);
							// Adds the same gid and uid pairs that the other cases add inline.
							initParams(mrpt);
							mrpt.addNameValuePair("comment_id",
									comment.getComment_id());
							mrpt.addNameValuePair("moment_id",
									comment.getMoment_id());

							mrpt.execute(url);
							return;
						}

						default:
							return;
						}

					}
				}
				// Reached when status is not 1 or the token is empty.
				if (parser != null)
					parser.onFinish(null);
			}
		} catch (Exception e) {
			// Covers a body that is not a JSON object and any error while building the follow-up
			// request.
			MyLogger.getLogger(MomentTask.class.getName()).e("", e);
			if (parser != null)
				parser.onFinish(null);
		}
	}

	/**
	 * 初始化通用参数
	 * 
	 * @param task
	 */
	private void initParams(MomentRequestPostTask task) {
		task.addNameValuePair("gid", ProfileDO.getInstance().getGroupCode());
		task.addNameValuePair("uid", ProfileDO.getInstance().getUid());
	}

	private void returnNull() {
		if (parser != null)
			parser.onFinish(null);
	}
}
