/*
 * Server result codes that moment screens compare against when a request fails.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

public class ErrorCode {

    /*瞬间被删除了*/
    public static final int CODE_MOMENT_DELETE = 1006;

    /*评论被删除了*/
    public static final int CODE_COMMENT_DELETE = 1007;

}
