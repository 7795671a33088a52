package com.evrerel.chinamobile.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具。
 */
public class StringUtils {
	private static final Pattern WEB_URL = Pattern.compile(
			"((https?://)|(www\\.))[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!;]*[\\w\\-@?^=%&/~+#])?",
			Pattern.CASE_INSENSITIVE);

	/** 长度计数：中文等非 ASCII 字符计 2，其余计 1 */
	public static int getCharacterNum(String content) {
		int num = 0;
		for (int i = 0; i < content.length(); i++) {
			num += content.charAt(i) > 0x7f ? 2 : 1;
		}
		return num;
	}

	public static boolean isLetter(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	/** 为文本中的网址加上可点击的链接，保留已有的样式 */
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
			spannable.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
