package com.evrerel.chinamobile.more.callback;

public interface GetBonusCallback {
    void onGetBonus(String result);
}
