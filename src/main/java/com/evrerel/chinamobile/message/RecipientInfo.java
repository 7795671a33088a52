/*
 * Serializable holder for one recipient's type, address, notify flag, optional app keys and avatar
 * details. The display name starts equal to the address. The core getters are synchronized on the
 * instance, while the avatar and app-key accessors and setNotify are not.
 */
package com.evrerel.chinamobile.message;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

public class RecipientInfo implements Serializable {
    /**
     * Fixed so that serialized instances do not depend on a computed ID.
     */
    private static final long serialVersionUID = 3005843913221146363L;

    public static final String GROUP_MEMBER_SEPARATOR = ";";


    private int mType;
    /**
     * Stays -1 until an ID is assigned; neither constructor sets it.
     */
    private long mId = -1;
    private String mAddress;
    private String mName;
    private int mNotify;
    private String mGroupUri;
    private String mGroupMemebers[];
    private boolean mGroupIsQuit;
    private String mGroupChairman;

    private BitmapDrawable mAvatar;
    private byte[] mAvatarData;
    private String avatarName;
    private String avatarImg;
    private String appKeys;

    public RecipientInfo(int type, String address, int notify) {
        mType = type;
        mAddress = address;
        // With no name given, getName returns the address.
        mName = address;
        mNotify = notify;

    }

    /**
     * Same as the three-argument constructor, but it also stores the app keys.
     */
    public RecipientInfo(int type, String address, int notify, String appKeys) {
        mType = type;
        mAddress = address;
        mName = address;
        mNotify = notify;
        this.appKeys = appKeys;

    }

    public String getAvatarName() {
        return avatarName;
    }

    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public synchronized String getAddress() {
        return mAddress;
    }

    public synchronized boolean isQuitedGroup() {
        return mGroupIsQuit;
    }

    public synchronized String[] getGroupMemebers() {
        return mGroupMemebers;
    }

    public synchronized String getName() {
        return mName;
    }

    public synchronized int getNotify() {
        return mNotify;
    }

    public void setNotify(int mNotify) {
        this.mNotify = mNotify;
    }


    public synchronized String getGroupUri() {
        return mGroupUri;
    }

    public synchronized int getType() {
        return mType;
    }

	public String getAppKeys() {
		return appKeys;
	}

	public void setAppKeys(String appKeys) {
		this.appKeys = appKeys;
	}
}
