/*
 * Returns true at the first surrogate char (half of a supplementary-plane code point) or any char
 * in U+2600..U+27BF; null or empty input gives false.
 */
package com.evrerel.chinamobile.util;

/**
 * emoji 判断：代理对（表情符号等补充平面字符）和杂项符号区的字符算作 emoji
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
