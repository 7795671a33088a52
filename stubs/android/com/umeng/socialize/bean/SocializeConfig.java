/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/** The handlers added to the SDK, by request code, and the toast setting. */
public class SocializeConfig {
    private static final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();
    private boolean showToast = true;

    public static void addHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    public void closeToast() {
        showToast = false;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
