/*
 * Builds every red-packet endpoint URL from one base address held in a static field. The base can
 * be set explicitly. If the field is empty, the first lookup loads it from the shared preference
 * "red_packet_url". Each getter appends its own path to the base, after making sure the base ends
 * with "/". The two history URLs also carry the profile uid and paging values.
 */
package com.evrerel.chinamobile.redpacket.util;

import android.text.TextUtils;

import com.evrerel.chinamobile.RCSSharedPreferences;

/**
 * 红包服务的地址。根地址由检查更新的回复（redpack）给出，也存在 "red_packet_url" 里；各接口的路径接在它后面。
 */
public class RedPacketUrlUtil {

	/**
	 * Static cache shared by all getters; an empty value means it has not been loaded yet.
	 */
	private static String RED_PACKET_URL = "";

	public static void setRedPacketUrl(String url) {
		// An empty url sent here clears the cache, so the next lookup reloads the base from
		// preferences.
		RED_PACKET_URL = url;
	}

	private static String getRedPacketUrl() {
		// Loads lazily on each call while the field is empty; if the preference is also unset, the
		// field stays empty and is tried again next time.
		if (TextUtils.isEmpty(RED_PACKET_URL)) {
			RED_PACKET_URL = RCSSharedPreferences.getString("red_packet_url", "");
		}
		return RED_PACKET_URL.endsWith("/") ? RED_PACKET_URL : RED_PACKET_URL + "/";
	}

	public static String getSendRedPacket() {
		return getRedPacketUrl() + "send";
	}

	public static String getSendEcircleRedpacket() {
		return getRedPacketUrl() + "send_ecircle";
	}

	/** 群人数：发群红包前查询 */
	public static String getGroupNumUrl(String groupId) {
		// groupId is appended as given, with no URL encoding.
		return getRedPacketUrl() + "group_num?group_id=" + groupId;
	}

	public static String getGrabRedPacket() {
		return getRedPacketUrl() + "grab";
	}

	public static String getOpenRedpacket() {
		return getRedPacketUrl() + "open";
	}

	public static String getDetailRedPacket() {
		return getRedPacketUrl() + "detail";
	}

	public static String getTimestamp() {
		return getRedPacketUrl() + "timestamp";
	}

	public static String getWalletMoney() {
		return getRedPacketUrl() + "wallet_money";
	}

	public static String getPayToken() {
		return getRedPacketUrl() + "pay_token";
	}

	/** 我发出的红包，每次 size 个，只取 id 小于 smallerThan 的（0 为从最新的开始） */
	public static String getSendTaskUrl(int size, long smallerThan) {
		// With size 20 and smallerThan 0, the query reads "?uid=<uid>&size=20&smaller_than=0".
		return getRedPacketUrl() + "send_by_me?uid=" + com.evrerel.chinamobile.desktop.ProfileDO.getInstance().getUid()
				+ "&size=" + size + "&smaller_than=" + smallerThan;
	}

	/** 我收到的红包，分页同 getSendTaskUrl */
	public static String getReceiverTaskUrl(int size, long smallerThan) {
		return getRedPacketUrl() + "send_to_me?uid=" + com.evrerel.chinamobile.desktop.ProfileDO.getInstance().getUid()
				+ "&size=" + size + "&smaller_than=" + smallerThan;
	}
}
