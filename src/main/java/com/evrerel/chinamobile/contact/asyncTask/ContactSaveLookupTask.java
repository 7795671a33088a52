/*
 * Runs ContactProcess.doUpdateLookUp over the given contacts on a background thread, then stores
 * updateTime in the settings row keyed updatetime. The time is written once doInBackground
 * returns, whatever the lookup update did, and a failing write is only logged.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactProcess;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.Vector;

public class ContactSaveLookupTask extends AsyncTask {

	private Vector<ContactInfo> allContactList = null;
	private Context mContext = null;
	private String updateTime = "0";

	public ContactSaveLookupTask(Context mContext,Vector<ContactInfo> allContactList, String updateTime) {
		super();
		this.allContactList = allContactList;
		this.mContext = mContext;
		this.updateTime = updateTime;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// allContactList is passed on exactly as given to the constructor.
		ContactProcess.doUpdateLookUp(allContactList);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// 记录上次更新通讯录的时间
		ContentValues insertValues = new ContentValues();
		// Unlike ContactDataParseTask, no failure flag guards this write.
		insertValues.put("param_value", updateTime);
		String where = "(param_key='updatetime')";
		try {
			mContext.getContentResolver().update(RcsContract.Contact2.SETTING_URI,insertValues, where, null);
		} catch (Exception e) {
			MyLogger.getLogger(ContactSaveLookupTask.class.getName()).e(
					"", e);
		}
	}
}
