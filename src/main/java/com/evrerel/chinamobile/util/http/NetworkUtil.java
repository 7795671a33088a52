/*
 * Static helpers for connectivity checks through ConnectivityManager, MD5 and Base64 encoding, and
 * copying a stored session cookie into the WebView cookie store.
 */
package com.evrerel.chinamobile.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.util.imageloader.MD5;

/**
 * 网络状态与鉴权用的编码工具。
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 当前是否经 cmwap 接入点上网（需走代理） */
	public static boolean isCmwap() {
		// Uses the application instance, so it needs no Activity or passed Context.
		ConnectivityManager cm = (ConnectivityManager) RCSApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Only a mobile connection whose extra info equals "cmwap", ignoring case, matches; Wi-Fi
		// never does.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& "cmwap".equalsIgnoreCase(info.getExtraInfo());
	}

	public static String md5Digest32(String str) {
		return MD5.Md5(str);
	}

	public static String base64Encode(byte[] data) {
		// DEFAULT wraps long output with newlines, so the result can contain line breaks.
		return Base64.encodeToString(data, Base64.DEFAULT);
	}

	/** 把 EAS 会话 Cookie 写入 WebView 的 CookieManager */
	public static void synCookies(Context context, String url) {
		String cookie = RCSSharedPreferences.getString("eas_session_cookie", "");
		// With no stored cookie, nothing is written.
		if (!TextUtils.isEmpty(cookie)) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookie);
			// Persists the cookie now instead of waiting for the periodic sync.
			cookieManager.flush();
		}
	}
}
