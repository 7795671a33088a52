/*
 * Clickable span for one name in a moment's list of likers. It draws in the link colour without an
 * underline and, when tapped, opens that liker's personal page with their avatar, name, org names
 * and phone.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;

import java.util.ArrayList;

public class PraiserClickableSpan extends ClickableSpan {
    private MomentBean mMoment;

    private Context mContext;

    private UserInfo mUserInfo;

    /**
     * Position in the moment's likes list; the user is looked up by it only at click time, so the
     * list must still hold that entry then.
     */
    private int index;

    public PraiserClickableSpan(MomentBean mb, int index, Context context) {
        this.mMoment = mb;
        this.mContext = context;
        this.index = index;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    /**
     * Requires the context to be an Activity, because the page is opened with
     * startActivityForResult and fixed request code 1005. getOrgname must return an ArrayList at
     * runtime for the cast to succeed.
     */
    @Override
    public void onClick(View widget) {
        mUserInfo = mMoment.getLikesList().get(index).getUserinfo();
        Intent intent = new Intent(mContext, MomentPersonalPageActivity.class);
        intent.putExtra("ui_avatar", mUserInfo.getAvatar());
        intent.putExtra("ui_name", mUserInfo.getName());
        intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) mUserInfo.getOrgname());
        intent.putExtra("ui_phone", mUserInfo.getPhone());
        ((Activity) mContext).startActivityForResult(intent, 1005);
    }

}
