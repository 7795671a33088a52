/*
 * Message strings for the moment screens plus a whole-string regular expression check.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TxtUtil {

	public static final String NO_MORE_LAST = "这是最后一条啦😊";
	public static final String NO_MORE_NEWS = "这是第一条哦😊";
	public static final String COMMENT_FAILED = "网络太烂了😭 他等你再回复";
	public static final String GET_DATA_FAILED = "啊哦！网络不给力😭";

	/**
	 * Matches only strings made entirely of spaces and newlines, including the empty string, so
	 * match(INPUT_PATTER, text) returning true means the input is blank.
	 */
	public static final String INPUT_PATTER = "[ \n]*";

	public static final String PUBLISH_MOMENT_FAIDLED = "网络太烂了😭 请重新发送吧";

	/**
	 * 通过正则表达式来匹配输入的内容，输入的是否符合规范（根据正则表达式判断）
	 *
	 * @param pattern
	 *            正则表达式
	 * @param matchStr
	 *            要匹配的内容
	 * @return boolean
	 */
	public static boolean match(String pattern, String matchStr) {
		// The pattern is compiled on every call, and matches() requires the entire string to fit,
		// not just a part of it.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(matchStr);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
}
