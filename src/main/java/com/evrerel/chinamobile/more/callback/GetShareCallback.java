package com.evrerel.chinamobile.more.callback;

public interface GetShareCallback {
    void onGetShareData(String result);
}
