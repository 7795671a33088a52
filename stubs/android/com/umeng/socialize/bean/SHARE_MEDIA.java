/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SMS
}
