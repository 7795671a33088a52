/*
 * Holds user-facing message text and a helper that tests whether a whole string matches a regex,
 * compiling the pattern on every call.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
    public static final String COMMENT_FAILED = "网络太烂了😭 他等你再回复";
    public static final String PUBLISH_MOMENT_FAIDLED = "网络太烂了😭 请重新发送吧";
    public static final String NO_MORE_NEWS = "这是第一条哦😊";
    public static final String NO_MORE_LAST = "这是最后一条啦😊";
    public static final String GET_DATA_FAILED = "啊哦！网络不给力😭";
    /**
     * Matches text made only of spaces and newlines, such as " \n", and also an empty string.
     */
    public static final String INPUT_PATTER = "[ \n]*";
    
    public static boolean match(String pattern, String matchStr)
    {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(matchStr);
        return m.matches();
    }
}
