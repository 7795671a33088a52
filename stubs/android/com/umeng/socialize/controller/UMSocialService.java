/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Holds the content set for each platform and posts it: to WeChat by an ACTION_SEND intent (the answer
 * comes back later through WXCallbackActivity), to SMS by an ACTION_SENDTO intent (done once sent on).
 */
public class UMSocialService {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Result code when the target app could not be opened. */
    public static final int CODE_NOT_SENT = 40000;

    private static SocializeListeners.SnsPostListener pendingListener;
    private static SHARE_MEDIA pendingPlatform;
    private static SocializeEntity pendingEntity;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private WeiXinShareContent weixinContent;
    private CircleShareContent circleContent;
    private SmsShareContent smsContent;
    private BaseShareContent lastShared;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        if (content instanceof CircleShareContent) {
            circleContent = (CircleShareContent) content;
        } else if (content instanceof WeiXinShareContent) {
            weixinContent = (WeiXinShareContent) content;
        } else if (content instanceof SmsShareContent) {
            smsContent = (SmsShareContent) content;
        }
    }

    /** The content last handed to a target app, or null. */
    public BaseShareContent getLastShared() {
        return lastShared;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        BaseShareContent content = platform == SHARE_MEDIA.WEIXIN ? weixinContent
                : platform == SHARE_MEDIA.WEIXIN_CIRCLE ? circleContent : smsContent;
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", content == null ? "" : content.getText());
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WECHAT_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content == null ? "" : content.getText());
            intent.putExtra("toCircle", platform == SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException(intent.toString());
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onComplete(platform, CODE_NOT_SENT, entity);
            }
            return;
        }
        lastShared = content;
        if (platform == SHARE_MEDIA.SMS) {
            if (listener != null) {
                listener.onComplete(platform, 200, entity);
            }
        } else {
            pendingListener = listener;
            pendingPlatform = platform;
            pendingEntity = entity;
        }
    }

    /** WeChat's answer to the share posted last: 0 is sent, anything else failed or cancelled. */
    public static void onWeChatResult(int errCode) {
        SocializeListeners.SnsPostListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onComplete(pendingPlatform, errCode == 0 ? 200 : errCode, pendingEntity);
        }
    }
}
