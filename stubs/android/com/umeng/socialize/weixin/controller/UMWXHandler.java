/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/** WeChat (request code 10086) or its friend circle (10085, after setToCircle(true)). */
public class UMWXHandler extends UMSsoHandler {
    private final Context context;
    private boolean toCircle;
    private boolean showCompressToast = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void showCompressToast(boolean show) {
        showCompressToast = show;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 10085 : 10086;
    }

    @Override
    public boolean isClientInstalled() {
        try {
            context.getPackageManager().getPackageInfo(UMSocialService.WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
