/*
 * Wraps a TaskMessage with what a display row needs: the creation time formatted by TimerChanger,
 * a ContactInfo for the message's user, and the timeGap and isFlagShow values given by the caller.
 * The constructor picks the contact in one of three ways, depending on whether the user's id and
 * name are empty. It records in isExist whether an id was present.
 */
package com.evrerel.chinamobile.taskflow.data;

import android.content.Context;
import android.text.TextUtils;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.taskflow.util.TaskMessageChangeUtil;
import com.evrerel.chinamobile.taskflow.util.TimerChanger;

public class TaskChangedMessage {

	private TaskMessage mStatus;
	private boolean isFlagShow;
	private String mStatusTime;
	/**
	 * Always non-null after construction. It is either a looked-up contact, a built one, or an
	 * unknown-avatar placeholder.
	 */
	private ContactInfo mContactInfo;
	private long timeGap = 0;
	private boolean isExist = true;

    
    
    /**
     * mStatus and its getUser() must be non-null, because both are dereferenced straight away.
     * mContext is used only for the contact lookup and for creating the unknown avatar.
     */
    public TaskChangedMessage(TaskMessage mStatus, long timeGap, boolean isFlagShow,Context mContext) {
        super();    
        this.mStatus = mStatus;        
        this.timeGap = timeGap;
        this.isFlagShow = isFlagShow;        
        mStatusTime=TimerChanger.changerTimeStyle(mStatus.getCreateTime());
        String uid = mStatus.getUser().getUserID();
        // An empty id gets an unknown-avatar contact and sets isExist to false. This is the only
        // path that sets it false.
        if (TextUtils.isEmpty(uid)) {
        	mContactInfo = TaskMessageChangeUtil.createUnknownAvatar(mContext, uid, "");
        	isExist = false;
        }else {
        	// With an id but no name, the id is looked up as a phone number. If no contact is
        	// found, an unknown avatar is used instead, and isExist is true either way.
        	if (TextUtils.isEmpty(mStatus.getUser().getUserName()))
			{
				mContactInfo = ContactsUtil.getInstance(mContext).getContactByPhone((uid));
				if (mContactInfo == null)
					mContactInfo = TaskMessageChangeUtil.createUnknownAvatar(mContext, uid, "");
				isExist = true;
			}else {
				// With both id and name present, the contact is built directly from the message's
				// user, without any lookup.
				mContactInfo = new ContactInfo();
				mContactInfo.tele = mStatus.getUser().getUserID();
				mContactInfo.name = mStatus.getUser().getUserName();
				mContactInfo.imag = mStatus.getUser().getUserLogo();
				isExist = true;
			}
		}
    }


	public long getTimeGap() {
		return timeGap;
	}
	public void setTimeGap(long timeGap) {
		this.timeGap = timeGap;
	}
	public TaskMessage getmStatus() {
		return mStatus;
	}
	public void setmStatus(TaskMessage mStatus) {
		this.mStatus = mStatus;
	}
	public boolean isFlagShow() {
		return isFlagShow;
	}
	public void setFlagShow(boolean isFlagShow) {
		this.isFlagShow = isFlagShow;
	}
	public String getmStatusTime() {
		return mStatusTime;
	}
	public void setmStatusTime(String mStatusTime) {
		this.mStatusTime = mStatusTime;
	}


	public ContactInfo getmContactInfo() {
		return mContactInfo;
	}


	public void setmContactInfo(ContactInfo mContactInfo) {
		this.mContactInfo = mContactInfo;
	}


	public boolean isExist() {
		return isExist;
	}


	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
   
    

  
}
