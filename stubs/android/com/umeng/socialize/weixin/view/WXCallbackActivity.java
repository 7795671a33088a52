/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize), which no registry serves: only the
 * members the app calls. Sharing hands the content to the target app (WeChat, SMS) by an intent;
 * WeChat's answer comes back through the app's WXEntryActivity (WXCallbackActivity).
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.controller.UMSocialService;

/**
 * Opened by WeChat with its answer to a share (extra "errCode", 0 when sent); hands it to the share
 * that waits for it and closes.
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMSocialService.onWeChatResult(getIntent().getIntExtra("errCode", -1));
        finish();
    }
}
