/*
 * String helpers for message text and IM accounts. They cover a length count where non-ASCII
 * characters weigh two, an ASCII letter test, web-URL linkifying, and adding or stripping an
 * account's app key. getStringWithAppKey looks the key up in the recipient table through RCSApp's
 * content resolver. removeAppKey and getIdFromAddress strip it again without a lookup.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.Spanned;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.discovery.workmoments.util.MyURLSpan;
import com.evrerel.chinamobile.provider.RcsContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具。IM 账号可带应用 key：账号 + "#" + key，key 为收件人记录的 _address_extra。
 */
public class StringUtils {
	private static final String APP_KEY_SEPARATOR = "#";

	private static final Pattern WEB_URL = Pattern.compile(
			"((https?://)|(www\\.))[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!;]*[\\w\\-@?^=%&/~+#])?",
			Pattern.CASE_INSENSITIVE);

	/** 长度计数：中文等非 ASCII 字符计 2，其余计 1 */
	public static int getCharacterNum(String content) {
		int num = 0;
		for (int i = 0; i < content.length(); i++) {
			// Example: "ab中" counts 1 + 1 + 2 = 4.
			num += content.charAt(i) > 0x7f ? 2 : 1;
		}
		return num;
	}

	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** 为文本中的网址加上可点击的链接（论坛链接在论坛页打开），保留已有的样式 */
	public static CharSequence addWebUrlLink(CharSequence text, Context context) {
		if (text == null) {
			return null;
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = WEB_URL.matcher(text);
		while (matcher.find()) {
			String url = matcher.group();
			if (!url.toLowerCase().startsWith("http")) {
				url = "http://" + url;
			}
			// The spans go on a SpannableString copy, which keeps any spans the input already had.
			spannable.setSpan(new MyURLSpan(url, context), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/** 账号加上该收件人的应用 key；没有记录 key 时原样返回 */
	public static String getStringWithAppKey(String account) {
		// An account that already contains "#" is treated as keyed and returned unchanged, so the
		// key is never added twice.
		if (TextUtils.isEmpty(account) || account.contains(APP_KEY_SEPARATOR)) {
			return account;
		}
		String appKey = null;
		Cursor cursor = null;
		try {
			cursor = RCSApp.getInstance().getContentResolver().query(RcsContract.Recipient.CONTENT_URI,
					new String[]{"_address_extra"}, "_address=?", new String[]{account}, null);
			// Only the first matching row's _address_extra is used. A query error is logged and
			// the account comes back without a key.
			if (cursor != null && cursor.moveToFirst()) {
				appKey = cursor.getString(0);
			}
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return TextUtils.isEmpty(appKey) ? account : account + APP_KEY_SEPARATOR + appKey;
	}

	/** 去掉账号中的应用 key */
	public static String removeAppKey(String account) {
		if (account == null) {
			return null;
		}
		int index = account.indexOf(APP_KEY_SEPARATOR);
		// Cuts at the first "#": "123#k" becomes "123".
		return index < 0 ? account : account.substring(0, index);
	}

	/** JID 中 "@" 之前的部分，removeAppKey 为 true 时再去掉应用 key */
	public static String getIdFromAddress(String address, boolean removeAppKey) {
		if (address == null) {
			return null;
		}
		int at = address.indexOf('@');
		// Example: "123#k@host" gives "123#k", or "123" when removeAppKey is true.
		String id = at < 0 ? address : address.substring(0, at);
		return removeAppKey ? removeAppKey(id) : id;
	}
}
