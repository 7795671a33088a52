/*
 * Handles the reply of a contact-list download on the main thread and starts the database import.
 * An empty reply, update false or a parse error reports failure through ContactsUtil. Otherwise,
 * when upload is true, the organization, contact and lookup tables are emptied first. Then the
 * contacts array and latest update time go to a ContactDataParseTask. When a LoadContactProgress
 * was given, progress moves to 1, 5 and 8 percent along the way.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.bean.LoadContactProgress;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.util.TextUtils;

public class DownloadContactsTask extends HttpGetTask {

	private Context mContext;
	
	/**
	 * Leaves progress null, so updateProgress has no effect for this instance.
	 */
	public DownloadContactsTask(boolean manual, Context context) {
		super();
		mContext = context;
	}

	public DownloadContactsTask(boolean manual, Context context, LoadContactProgress progress) {
		super();
		mContext = context;
		this.progress = progress;
	}

	/**
	 * Static, so a newer download cancels the parse task started by an older one, even across
	 * instances.
	 */
	private static ContactDataParseTask mContactDataServerParesTask;
	private LoadContactProgress progress;

	@Override
	protected void onPostExecute(String result) {
		try {
			MyLogger.getLogger().e("下载通讯录数据,time="+System.currentTimeMillis()+"resultLength="+(result == null ? 0 : result.length()));
			if (TextUtils.isEmpty(result)) {
				ContactsUtil.getInstance(mContext).notifyFailed();
				return;
			} else
				updateProgress(1);

			JSONObject resultObject = JSON.parseObject(result);
			updateProgress(5);

			// A missing "update" key cannot be unboxed. The exception lands in the generic catch,
			// which reports failure.
			Boolean updated = resultObject.getBoolean("update");
			if (!updated) {
				ContactsUtil.getInstance(mContext).notifyFailed();
				return;
			}
			
			// upload defaults to false when the key is absent, which keeps the existing rows.
			boolean isUpload = false;
			if(resultObject.containsKey("upload"))
				isUpload = resultObject.getBoolean("upload");
			if(isUpload){
				MyLogger.getLogger().e("导入数据开始time="+System.currentTimeMillis());
				// A null selection deletes all rows, so the import starts from empty tables.
				mContext.getContentResolver().delete(RcsContract.Contact2.ORGANIZATION_URI,
                        null, null);
                
                mContext.getContentResolver().delete(RcsContract.Contact2.CONTACT_URI,
                        null, null);
                
                mContext.getContentResolver().delete(RcsContract.Contact2.LOOKUP_URI,
                        null, null);
                MyLogger.getLogger().e("导入数据结束time="+System.currentTimeMillis());
			}

			// May be null if contacts is absent; it is passed on as it is.
			JSONArray jsonArrayContacts = resultObject.getJSONArray("contacts");

			// Without latestUpdateTime, the current time in milliseconds is used, as a string.
			String updateTime = CommonUtil.getJsonStringValue("latestUpdateTime",
			        String.valueOf(System.currentTimeMillis()), resultObject);

			if (mContactDataServerParesTask != null)
				mContactDataServerParesTask.cancel(true);

			mContactDataServerParesTask = new ContactDataParseTask(mContext, jsonArrayContacts, updateTime, progress);

			updateProgress(8);
			// Broadcast before the parse task starts, so listeners learn that database writing is
			// beginning.
			Intent it = new Intent("beging_write_contact_db_chinamobile");
			RCSApp.getInstance().sendBroadcast(it);
			mContactDataServerParesTask.execute();

		} catch (JSONException e) {
			MyLogger.getLogger(DownloadContactsTask.class.getName()).e("", e);
			ContactsUtil.getInstance(mContext).notifyFailed();
		} catch (Exception e) {
			MyLogger.getLogger(DownloadContactsTask.class.getName()).e("", e);
			ContactsUtil.getInstance(mContext).notifyFailed();
		}

	}

	private void updateProgress(int percent) {
		if (progress != null)
			progress.setCurrentPersent(percent);
	}

}
