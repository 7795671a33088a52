/*
 * Builds the request URLs for the work-moment service by joining a base server address, an
 * endpoint path and query parameters. Most GET builders add a group code as gid and the profile
 * uid, then values specific to the endpoint. The POST-style builders, such as getLike, return only
 * the base plus a path ending in "?". getPageUrl appends paging parameters to a URL already built
 * here. Every builder reads the base through getWorkMomentServer, so an override from
 * setWorkMomentServer applies to all later URLs.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.entity.CompanyBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.PageInfo;
import com.evrerel.smackx.XMPPLoginConfig;

import org.apache.http.util.TextUtils;

public class UrlUtil {

	public static final String OAUTH_TOKEN = XMPPLoginConfig.getInstance()
			.getEasAddress()
			+ "oauth/token?appkey=YOUR_APP_KEY";


	/**
	 * Read from the login config once, when the class loads; paths are appended directly, so the
	 * address must end with "/".
	 */
	private static String WORK_MOMENT_SERVER = XMPPLoginConfig.getInstance()
			.getEcicleAddress();

	public static String getWorkMomentServer() {
		// When the configured address is null or empty, the stored "ecicle_server" preference, or
		// the built-in default, is cached in the field, so later calls skip the preference read.
		if(TextUtils.isEmpty(WORK_MOMENT_SERVER)){
			WORK_MOMENT_SERVER = RCSSharedPreferences.getString("ecicle_server", "https://workmoment.example/ecircle/");
		}
		return WORK_MOMENT_SERVER;
	}

	public static void setWorkMomentServer(String server) {
		WORK_MOMENT_SERVER = server;
	}

	// 获取点赞列表
	public static final String GET_LIKE = "service/moment/get_like.json?gid=";

	// 获取评论列表
	public static final String GET_COMMENT = "service/moment/get_comment.json?gid=";

	/**
	 * Example: base "B/", group "g1", uid "u1" and id "7" give
	 * "B/service/moment/get_like.json?gid=g1&uid=u1&moment_id=7"; moment_id is appended without
	 * URL encoding.
	 */
	public static String getGetLike(String moment_id) {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		sb.append(GET_LIKE)
				.append(ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid()).append("&moment_id=")
				.append(moment_id);
		return sb.toString();
	}

	public static String getGetComment(String moment_id) {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		sb.append(GET_COMMENT)
				.append(ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid()).append("&moment_id=")
				.append(moment_id);
		return sb.toString();
	}

	/**
	 * Expects url to carry a query already, since every parameter here starts with "&". Example:
	 * page 2, rows 20, empty since_id and max_id "m9" append "&page=2&rows=20&max_id=m9"; a null
	 * or empty id is left out.
	 */
	public static String getPageUrl(String url, PageInfo pageInfo) {
		StringBuilder sb = new StringBuilder(url);
		sb.append("&page=").append(pageInfo.getPage()).append("&rows=")
				.append(pageInfo.getRows());
		if (!TextUtils.isEmpty(pageInfo.getSince_id())) {
			sb.append("&since_id=").append(pageInfo.getSince_id());
		}
		if (!TextUtils.isEmpty(pageInfo.getMax_id())) {
			sb.append("&max_id=").append(pageInfo.getMax_id());
		}

		return sb.toString();
	}

	public static final String GET_NOTIFY = "service/moment/get_notify.json?gid=";
	public static final String GET_NOTIFY_ALL = "service/moment/get_notify_all.json?gid=";

	public static String getGetNotify(boolean unread) {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		sb.append(GET_NOTIFY)
				.append(ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid()).append("&unread=");
		// A true argument sends unread=0 and false sends unread=1.
		if (unread) {
			sb.append("0");
		} else {
			sb.append("1");
		}

		return sb.toString();
	}

	public static String getGetNotifyAll() {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		sb.append(GET_NOTIFY_ALL)
				.append(ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid());

		return sb.toString();
	}

	// 全部获取
	public static final String GET_PUBIC_TIMELINE = "service/moment/get_public_timeline.json?gid=";

	public static String getPublicTimeline(CompanyBean company) {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		// With a null company, the signed-in profile's own group code is used as gid.
		sb.append(GET_PUBIC_TIMELINE)
				.append(company != null ? company.getGroupCode()
						: ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid());
		return sb.toString();
	}

	// 获取个人
	public static final String GET_USER_TIMELINE = "service/moment/get_user_timeline.json?gid=";

	public static String getUserTimeline(CompanyBean company, String blogger) {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		// Uses the same gid choice as getPublicTimeline, and blogger is appended unencoded after
		// the current uid.
		sb.append(GET_USER_TIMELINE)
		.append(company != null ? company.getGroupCode()
				: ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid()).append("&blogger=")
				.append(blogger);

		return sb.toString();
	}
	
	// 获取单一瞬间
	public static final String GET_SINGLE_TIMELINE = "service/moment/get_single_timeline.json?gid=";
	public static String getSingleTimeline(String momentId){
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		sb.append(GET_SINGLE_TIMELINE)
				.append(ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid()).append("&moment_id=")
				.append(momentId);

		return sb.toString();
	}

	// 获取红包
	public static final String GET_RP_TIMELINE = "service/moment/get_redpack_timeline.json?gid=";

	public static String getRpTimeline() {
		StringBuffer sb = new StringBuffer(getWorkMomentServer());
		sb.append(GET_RP_TIMELINE)
				.append(ProfileDO.getInstance().getGroupCode()).append("&uid=")
				.append(ProfileDO.getInstance().getUid());

		return sb.toString();
	}

	// 通知栏上的小数字
	public static final String NOTIFY_RED_DOT = "service/moment/get_unread_num.json?gid=";
	public static String getNotifyRedDot(){
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		sb.append(NOTIFY_RED_DOT).append(ProfileDO.getInstance().getGroupCode())
				.append("&uid=").append(ProfileDO.getInstance().getUid());
		return sb.toString();
	}

	// 点赞
	public static final String LIKE = "service/moment/like.json?";

	/**
	 * Returns only the base plus a path ending in "?"; unlike the GET builders, no gid or uid is
	 * added here.
	 */
	public static String getLike() {
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		sb.append(LIKE);
		return sb.toString();
	}

	// 创建一条评论
	public static final String CREATE_COMMENT = "service/moment/create_comment.json?";

	public static String createComment() {
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		sb.append(CREATE_COMMENT);
		return sb.toString();
	}

	// 发布瞬间
	public static final String PUBLISH_MOMENT = "service/moment/create_moment.json?";

	public static String publish_moment() {
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		sb.append(PUBLISH_MOMENT);
		return sb.toString();
	}

	// 删除瞬间
	public static final String DELETE_MOMENT = "service/moment/delete_moment.json?";

	public static String delete_moment() {
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		sb.append(DELETE_MOMENT);
		return sb.toString();
	}

	// 删除评论
	public static final String DELETE_COMMENT = "service/moment/delete_comment.json?";

	public static String delete_commente() {
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		sb.append(DELETE_COMMENT);
		return sb.toString();
	}

	// 获取用户照片缩略图
	public static final String GET_THUMBPICS = "service/moment/get_user_photo.json?gid=";

	public static String get_thumb(String blogger) {
		StringBuilder sb = new StringBuilder(getWorkMomentServer());
		// The thumbnail count is fixed at 3 for every blogger.
		sb.append(GET_THUMBPICS).append(ProfileDO.getInstance().getGroupCode())
				.append("&uid=").append(ProfileDO.getInstance().getUid())
				.append("&blogger=").append(blogger).append("&count=")
				.append("3");
		return sb.toString();
	}
}
