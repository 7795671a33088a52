package com.evrerel.chinamobile.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Handler class for the responses from WeChat App
 */
public class WXEntryActivity extends WXCallbackActivity {
}
