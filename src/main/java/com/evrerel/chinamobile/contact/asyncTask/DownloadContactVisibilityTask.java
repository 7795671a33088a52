/*
 * Handles the reply of a leader-visibility download on the main thread. A status of 1 writes the
 * global leader and leader-phone visibility flags into the settings table, then hands the whole
 * reply to a ContactVisibilityDataParseTask. A null reply, status 0 or a JSON error reports
 * failure through ContactsUtil, and any other status ends silently. The fields are static, so
 * every instance uses the context from the latest constructor call, and only one parse task is
 * kept, with a newer reply cancelling the older one.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.ContentValues;
import android.content.Context;

import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadContactVisibilityTask extends HttpGetTask {

    public DownloadContactVisibilityTask(boolean manual, Context context) {
        super();
        mManualUpdate = manual;
        mContext = context;
    }

    /**
     * Static: each constructor call overwrites it for every instance.
     */
    static boolean mManualUpdate;
    private static ContactVisibilityDataParseTask mVisibilityDataParesTask;
    static String mContactData;
    private static Context mContext;

    @Override
    protected void onPostExecute(String result) {
        try {
            if (result == null) {
                ContactsUtil.getInstance(mContext).notifyFailed();
                return;
            }

            JSONObject resultObject = new JSONObject(result);

            // A missing "status" or visibility key throws JSONException. It is logged, and
            // notifyFailed is called.
            int status = resultObject.getInt("status");

            if (status == 0) {
                ContactsUtil.getInstance(mContext).notifyFailed();
                return;
            } else if (1 == status) {
            	// Both values come from a nested leaderVisibility object, not from the top level
            	// of the reply.
            	JSONObject leaderVisibility = resultObject.getJSONObject("leaderVisibility");
                int allLeaderVisibility = leaderVisibility.getInt("leaderVisibility");
                int allLeaderPhoneVisibility = leaderVisibility.getInt("leaderPhoneVisibility");
                //更新领导可见设置
                updateAllLeaderVisibility(allLeaderVisibility);
                //更新领导电话可见设置
                updateAllLeaderPhoneVisibility(allLeaderPhoneVisibility);
            } else
                return;

            if (mVisibilityDataParesTask != null) {
                // cancel(true) may interrupt the earlier task.
                mVisibilityDataParesTask.cancel(true);
            }

            mVisibilityDataParesTask = new ContactVisibilityDataParseTask(mContext);
            // The new task gets the raw reply string, not just the nested visibility object.
            mVisibilityDataParesTask.setData(result);
            mVisibilityDataParesTask.execute();

        } catch (JSONException e) {
            MyLogger.getLogger(DownloadContactVisibilityTask.class.getName()).e("", e);
            ContactsUtil.getInstance(mContext).notifyFailed();
        } catch (Exception e) {
            MyLogger.getLogger(DownloadContactVisibilityTask.class.getName()).e("", e);
        }
    }
    
    /**
     * Updates the settings row whose param_key is all_leader_visibility; the phone variant below
     * differs only in the key.
     */
    private void updateAllLeaderVisibility(int visibility){
        ContentValues insertValues = new ContentValues();
    	insertValues.put("param_value", visibility);
        String selection = "(param_key='all_leader_visibility')";
        mContext.getContentResolver().update(RcsContract.Contact2.SETTING_URI, insertValues, selection, null);
        	
    }
    
    private void updateAllLeaderPhoneVisibility(int visibility){
    	ContentValues insertValues = new ContentValues();
    	insertValues.put("param_value", visibility);
        String selection = "(param_key='all_leader_phone_visibility')";
        mContext.getContentResolver().update(RcsContract.Contact2.SETTING_URI, insertValues, selection, null);
    }
}
