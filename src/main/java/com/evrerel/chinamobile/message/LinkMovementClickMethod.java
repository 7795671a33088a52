/*
 * Hands out one lazily created LinkMovementClickMethod that every caller of getInstance shares; it
 * behaves as LinkMovementMethod does, since it overrides nothing.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.text.method.LinkMovementMethod;

/**
 * 消息文本中的网址点击：点击链接时打开，其余点击仍交给消息条目
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod sInstance;

    public static LinkMovementClickMethod getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }
        return sInstance;
    }
}
