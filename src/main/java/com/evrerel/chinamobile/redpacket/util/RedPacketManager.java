/*
 * Holds a process-wide singleton that starts red packet detail and grab requests, plus static
 * helpers that write red packet rows into the message and conversation providers. Both requests
 * reuse the https_token cached in RCSSharedPreferences. When that token is empty they go through
 * RedPacketTask, which fetches a token and then sends the request. Each call builds an anonymous
 * RedPacketParser that, after a 401 ErrorResult, retries up to two times with a fresh token, then
 * opens a screen or shows a toast. getInstance must run before any static helper because it sets
 * the shared ContentResolver, and setCallback must precede any request because the parsers call
 * the callback without a null check.
 */
package com.evrerel.chinamobile.redpacket.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.util.UrlUtil;
import com.evrerel.chinamobile.message.MsgUtil;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.redpacket.activity.PacketDetailActivity;
import com.evrerel.chinamobile.redpacket.activity.RedPacketActivity;
import com.evrerel.chinamobile.redpacket.data.response.ErrorResult;
import com.evrerel.chinamobile.redpacket.data.response.GrabResult;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestGetTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketRequestPostTask;
import com.evrerel.chinamobile.redpacket.task.RedPacketTask;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.HashMap;

public class RedPacketManager {

	/**
	 * Set only by the first getInstance call; ctx values passed later are ignored.
	 */
	private static Context mContext;
	private static RedPacketManager instance;
	private RedPacketCallback callback;
	private static ContentResolver contentResolver;

	/**
	 * Retry counters live on the singleton and are shared by all requests of the same kind; each
	 * is reset on onFinish and on any ErrorResult that is not retried.
	 */
	private int grabTryTimes = 0;
	private int detailTryTimes = 0;

	/**
	 * Kept encrypted; getKey runs it through DESEncrypt.decrypt on every call.
	 */
	private String signKey = "220e45af2b7becc7669429cc1b5e03505ee83820a841e4a14e33368ac86bbc447d294975e71507ba";

	public String getKey() {
		return DESEncrypt.decrypt(signKey);
	}

	/**
	 * Creates the instance on the first call only, capturing that call's ctx and its
	 * ContentResolver.
	 */
	public static RedPacketManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new RedPacketManager();
			mContext = ctx;
			contentResolver = mContext.getContentResolver();
		}
		return instance;
	}

	public void setCallback(RedPacketCallback cback) {
		this.callback = cback;
	}

	/**
	 * Writes the outgoing red packet message: content is the fixed prefix plus wish, and fixed
	 * codes 13, 0, 0 and 2 fill content type, read, send/receive and status. _backup1 to _backup3
	 * carry wish, passward and red_id.
	 */
	public static void insertSendMessage(int conversationType,
			int conversationId, String passward, String red_id,
			String wish, String conversation_name,
			String conversation_header_url) {
		ContentValues values = new ContentValues();
		values.put("_packet_id", "");
		values.put("_content", "[小移红包]" + wish);
		values.put("_content_type", 13);
		values.put("_conversation_id", conversationId);
		values.put("_read", 0);
		values.put("_send_recv", 0);
		values.put("_address", ProfileDO.getInstance()
				.getUid());
		values.put("_status", 2);
		values.put("_time", MsgUtil.getCurrentTime());
		values.put("_backup1", wish);
		values.put("_backup2", passward);
		values.put("_backup3", red_id);
		if (!TextUtils.isEmpty(conversation_name))
			values.put("_message_from_name",
					conversation_name);
		if (!TextUtils.isEmpty(conversation_header_url))
			values.put("_message_from_url",
					conversation_header_url);
		contentResolver.insert(RcsContract.Message.CONTENT_URI, values);
		// Only conversationType 0 updates the conversation row, and updateConversationType still
		// skips id -1 or the case where both name and URL are empty.
		if (0 == conversationType) {
			updateConversationType(conversationId, conversation_name,
					conversation_header_url);
		}
	}

	/**
	 * 查看红包后插入系统提示
	 * 
	 * @param conversationId
	 * @param content
	 */
	public static void insertUnpackMessage(int conversationId,
			String content) {
		// conversationId 0 writes nothing; otherwise a row with codes 5, 1 and 5 is stored, with
		// the current profile's uid, name and avatar as sender.
		if (conversationId != 0) {
			ContentValues values = new ContentValues();
			values.put("_packet_id", "");
			values.put("_content", content);
			values.put("_content_type", 5);
			values.put("_conversation_id",
					conversationId);
			values.put("_read", 0);
			values.put("_send_recv", 1);
			values.put("_address", ProfileDO
					.getInstance().getUid());
			values.put("_status", 5);
			values.put("_time", MsgUtil.getCurrentTime());
			values.put("_message_from_name", ProfileDO
					.getInstance().getName());
			values.put("_message_from_url", ProfileDO
					.getInstance().getAvatarUrl());
			contentResolver.insert(RcsContract.Message.CONTENT_URI, values);
		}
	}

	public static void updateConversationType(int conversationId,
			String conversation_name, String conversation_header_url) {
		String whereClause;
		Cursor qCursor;
		// Skipped for id -1 or when both values are empty, since there would be no column to
		// update.
		if (conversationId != -1 && (!TextUtils.isEmpty(conversation_name) || !TextUtils.isEmpty(conversation_header_url))) {
			// 更新最近聊天记录表
			whereClause = "_id" + "=" + "'" + conversationId + "'";
			qCursor = contentResolver.query(RcsContract.Conversation.CONTENT_URI, null,
					whereClause, null, null);
			// The update runs only when the query finds a row, and only non-empty fields are
			// written, so an empty name leaves the stored name unchanged.
			if ((null != qCursor) && qCursor.moveToNext()) {
				ContentValues conversationValue = new ContentValues();
				if (!TextUtils.isEmpty(conversation_name))
					conversationValue.put("_name", conversation_name);
				if (!TextUtils.isEmpty(conversation_header_url))
					conversationValue.put("_url",
							conversation_header_url);
				contentResolver.update(RcsContract.Conversation.CONTENT_URI,
						conversationValue, whereClause, null);
			}
			if (null != qCursor) {
				qCursor.close();
				qCursor = null;
			}
		}
	}

	/**
	 * Holds the parser of the latest detail request; the 401 retry passes this field, so it uses
	 * whichever parser was assigned last.
	 */
	RedPacketParser detailParser;

	public void requestRedpacketData(final String rpId) {
		// For rpId abc and uid 7 this builds the detail URL followed by ?rp_id=abc&uid=7&size=10.
		String url = RedPacketUrlUtil.getDetailRedPacket() + "?rp_id=" + rpId + "&uid="
				+ ProfileDO.getInstance().getUid() + "&size=10";
		detailParser = new RedPacketParser() {
			@Override
			public void onFinish(Object obj) {
				// Any onFinish, with or without a result, ends the retry sequence.
				detailTryTimes = 0;
				if (obj != null && obj instanceof PacketDetailResult) {
					PacketDetailResult res = (PacketDetailResult) obj;
					callback.callback();
					Intent intent = new Intent(mContext,
							PacketDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("PacketDetailResult", res);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					callback.callback();
					MyLogger.getLogger().e("redpacket detail is null!");
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(Object obj) {
				// Runs on every failed attempt, retried ones included, so a 401 followed by a
				// retry calls back once per attempt.
				callback.callback();
				MyLogger.getLogger().e("redpacket detail internet error!");
				if (obj != null && obj instanceof ErrorResult) {
					// 401：token 失效，重新获取 token 后重试
					if (((ErrorResult) obj).getState_code() == 401
							&& detailTryTimes < 2) {
						// detailTryTimes goes from 0 to 1 to 2 over two retries; a third
						// consecutive 401 falls to the else branch, resets the counter and shows
						// the server's message.
						detailTryTimes++;
						// Goes through RedPacketTask, so a new token is fetched from OAUTH_TOKEN
						// before the detail url is requested again.
						RedPacketTask task = new RedPacketTask(
								RedPacketTaskType.get_detail, mContext,
								detailParser, url);
						task.execute(UrlUtil.OAUTH_TOKEN);
					} else {
						detailTryTimes = 0;
						Toast.makeText(RCSApp.getInstance(),
								((ErrorResult) obj).getMsg(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Failures without an ErrorResult, such as onFailed(null) for an empty body,
					// are not retried.
					Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// An empty stored token forces the token round trip; otherwise the cached token is used
		// directly, and a 401 from it triggers the retry above.
		String token = RCSSharedPreferences.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			RedPacketTask task = new RedPacketTask(RedPacketTaskType.get_detail,
					mContext, detailParser, url);
			task.execute(UrlUtil.OAUTH_TOKEN);
		} else {
			RedPacketRequestGetTask getDetailTask = new RedPacketRequestGetTask(
					token, RedPacketTaskType.get_detail, mContext, detailParser);
			getDetailTask.execute(url);
		}
	}

	RedPacketParser grabParser;

	/**
	 * momentId is used only as an extra for RedPacketActivity.
	 */
	public void grabRedPacket(final String rpId,final String momentId) {
		grabParser = new RedPacketParser() {
			@Override
			public void onFinish(Object obj) {
				// The callback runs before any screen opens or toast appears.
				grabTryTimes = 0;
				callback.callback();
				// A PacketDetailResult opens the detail screen and a GrabResult opens the packet
				// screen; both intents carry isWorkMomentRp true.
				if (obj != null && obj instanceof PacketDetailResult) {
					jumpToDetail((PacketDetailResult) obj);
				} else if (obj != null && obj instanceof GrabResult) {
					jumpToPacket((GrabResult) obj);
				} else {
					Toast.makeText(RCSApp.getInstance(), "服务器问题，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

			private void jumpToDetail(PacketDetailResult obj) {
				PacketDetailResult res = obj;
				Intent intent = new Intent(mContext,
						PacketDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("PacketDetailResult", res);
				intent.putExtras(bundle);
				
				//红包来自于工作圈
				intent.putExtra("isWorkMomentRp", true);
				mContext.startActivity(intent);
			}

			private void jumpToPacket(GrabResult obj) {
				GrabResult grabResult = obj;
				Intent intent = new Intent(mContext,
						RedPacketActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("GrabResult", grabResult);
				bundle.putString("type", "group");
				intent.putExtras(bundle);

				//红包来自于工作圈
				intent.putExtra("isWorkMomentRp", true);
				intent.putExtra("momentId", momentId);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailed(Object obj) {
				// Unlike the detail parser, a retry returns before calling the callback, so the
				// callback fires only once the failure is final.
				if (obj != null && obj instanceof ErrorResult) {
					// 401：token 失效，重新获取 token 后重试
					if (((ErrorResult) obj).getState_code() == 401
							&& grabTryTimes < 2) {
						// Allows two retries; a third consecutive 401 falls through, resets
						// grabTryTimes to 0 and shows the server's message.
						grabTryTimes++;
						// The map is rebuilt because RedPacketTask's grab case reads rp_id and uid
						// from it.
						HashMap map = new HashMap();
						map.put("rp_id", rpId);
						map.put("uid", ProfileDO
								.getInstance().getUid());
						RedPacketTask task = new RedPacketTask(
								RedPacketTaskType.grab_redpacket, mContext,
								grabParser, RedPacketUrlUtil.getGrabRedPacket(), map);
						task.execute(UrlUtil.OAUTH_TOKEN);
						return;
					}
					grabTryTimes = 0;
					Toast.makeText(RCSApp.getInstance(),
							((ErrorResult) obj).getMsg(), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(RCSApp.getInstance(), "网络不好，请重试！",
							Toast.LENGTH_SHORT).show();
				}
				MyLogger.getLogger().e("redpacket detail internet error!");
				callback.callback();
			}
		};
		String token = RCSSharedPreferences.getString("https_token", "");
		if (TextUtils.isEmpty(token)) {
			HashMap map = new HashMap();
			map.put("rp_id", rpId);
			map.put("uid", ProfileDO.getInstance().getUid());
			RedPacketTask task = new RedPacketTask(
					RedPacketTaskType.grab_redpacket, mContext, grabParser,
					RedPacketUrlUtil.getGrabRedPacket(), map);
			task.execute(UrlUtil.OAUTH_TOKEN);
		} else {
			// With a cached token the POST goes out directly, carrying the same two fields that
			// RedPacketTask would add.
			RedPacketRequestPostTask grabTask = new RedPacketRequestPostTask(
					token, RedPacketTaskType.grab_redpacket, mContext,
					grabParser);
			grabTask.addNameValuePair("rp_id", String.valueOf(rpId));
			grabTask.addNameValuePair("uid",
					String.valueOf(ProfileDO.getInstance().getUid()));
			grabTask.execute(RedPacketUrlUtil.getGrabRedPacket());
		}
	}

}
