/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j and one shared output format.
 * This feeds full spellings, initials, sort keys and comparisons. Every method goes through
 * pinyinOf, which takes the first reading of a character and returns null for non-Chinese
 * characters, so those characters pass through unchanged.
 */
package com.evrerel.chinamobile.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（pinyin4j），用于联系人排序与检索。
 */
public class PinYinUtility {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 女 becomes "nv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 一个字符的拼音，非汉字返回 null */
	private static String pinyinOf(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// For characters with several readings, only the first listed one is used.
			return all == null || all.length == 0 ? null : all[0];
		} catch (Exception e) {
			return null;
		}
	}

	/** 全拼，小写；非汉字原样保留 */
	public static String converterToPinYin(String chines) {
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String py = pinyinOf(c);
			// Mixed input keeps the other characters in place: "张a" gives "zhanga".
			sb.append(py == null ? String.valueOf(c) : py);
		}
		return sb.toString();
	}

	public static String getPingYin(String inputString) {
		return converterToPinYin(inputString);
	}

	/** 每个字的拼音首字母，小写；非汉字原样保留 */
	public static String getFirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String py = pinyinOf(c);
			// Takes the first letter of each reading: "张三" gives "zs".
			sb.append(py == null ? c : py.charAt(0));
		}
		return sb.toString();
	}

	/** 排序用的键：拼音首字母，大写 */
	public static String getSorkKey(String name) {
		// Upper-cases the initials, so "张三" gives "ZS"; digits and symbols stay as they are.
		return getFirstSpell(name).toUpperCase();
	}

	/** 按全拼比较两个名字 */
	public static int compare(String lhs, String rhs) {
		// A null name compares as the empty string and sorts first. Lower-casing also makes Latin
		// letters compare without regard to case.
		String l = lhs == null ? "" : converterToPinYin(lhs).toLowerCase();
		String r = rhs == null ? "" : converterToPinYin(rhs).toLowerCase();
		return l.compareTo(r);
	}
}
