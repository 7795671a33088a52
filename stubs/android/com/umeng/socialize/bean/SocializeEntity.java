/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.bean;

/** The share service a result belongs to, by its descriptor. */
public class SocializeEntity {
    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }
}
