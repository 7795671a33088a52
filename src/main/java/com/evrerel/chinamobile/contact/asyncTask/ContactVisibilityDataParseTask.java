/*
 * Parses a personVisibility JSON reply on a background thread and replaces the whole visibility
 * table with one row per organization id. setData must be called before execute, because
 * doInBackground reads result and does nothing when it is null or empty. saveVisibilityListToMap
 * first gathers each person's visible org ids, then builds a map from org id to Visibility, and
 * updateVisibilityDataBase deletes every row before inserting the map. onPostExecute notifies
 * ContactsUtil whether or not anything was saved.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.bean.Visibility;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析可见范围数据并保存到数据库
 */
public class ContactVisibilityDataParseTask extends AsyncTask {

	protected Context mContext;
	private String result;

	public void setData(String d) {
		result = d;
	}

	public ContactVisibilityDataParseTask(Context ctx) {
		this.mContext = ctx;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (result != null && result.length() > 0) {
			HashMap<String, Visibility> map = new HashMap<String, Visibility>();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// org.json throws when personVisibility is absent; the catch below logs it and the
				// table is left unchanged.
				JSONArray resultArray = mJsonObject.getJSONArray("personVisibility");
				// An empty array also leaves the table untouched, since no delete is issued.
				if (resultArray != null && resultArray.length() > 0) {
					saveVisibilityListToMap(map, resultArray);
				}
			} catch (JSONException e) {
				MyLogger.getLogger(ContactVisibilityDataParseTask.class.getName()).e("",e);
			} catch (Exception e) {
				MyLogger.getLogger(ContactVisibilityDataParseTask.class.getName()).e("",e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs even when result was empty or parsing failed.
		ContactsUtil.getInstance(mContext).notifySuccess();
	}

	private void saveVisibilityListToMap(HashMap<String, Visibility> map, JSONArray array) {
		ArrayList<ArrayList<String>> tempArrayList = new ArrayList<ArrayList<String>>();// 每项存储一个员工的所有可见组织
		JSONArray tempList;//临时存储一个员工的可见组织
		JSONObject orgObject;//临时存储一个组织
		String orgId;
		String leaderView ;
		String staffView ;
		try {
			//循环第一次，先获取每个员工存储可见范围的visibilityList
			for (int i = 0; i < array.length(); i++) {
				tempList = array.getJSONObject(i).getJSONArray("visibilityList");
				ArrayList<String> temp = new ArrayList<String>();
				for (int j = 0; j < tempList.length(); j++) {
					orgId = tempList.getJSONObject(j).getString("orgId");
					temp.add(orgId);
				}
				tempArrayList.add(temp);
			}

			//循环第二次，循环所有员工
			for (int i = 0; i < array.length(); i++) {
				tempList = array.getJSONObject(i).getJSONArray("visibilityList");
				for (int j = 0; j < tempList.length(); j++) {
					//循环visibilityList存入Map中
					orgObject = tempList.getJSONObject(j);
					orgId = orgObject.getString("orgId");
					leaderView = orgObject.getString("leadView");
					staffView = orgObject.getString("staffView");

					//若某个员工的可见组织中不包含该组织，则可见性均设为"1"
					for (int m = 0; m < tempArrayList.size(); m++) {
						if (!tempArrayList.get(m).contains(orgId)) {
							leaderView = "1";
							staffView = "1";
							break;
						}
					}

					// When several people list the same org, the values from the last occurrence
					// win.
					if (map.containsKey(orgId)) {
						map.get(orgId).setLeaderVisibility(leaderView);
						map.get(orgId).setStaffVisibility(staffView);
					} else {
						map.put(orgId, new Visibility(leaderView, staffView));
					}
				}
			}
		} catch (JSONException e) {
			MyLogger.getLogger(ContactVisibilityDataParseTask.class.getName()).e("",e);
			return;
		}
		// After a JSONException partway through, the visibility table is left untouched.
		updateVisibilityDataBase(map);//将map数据保存到数据库
	}

	private void updateVisibilityDataBase(HashMap<String, Visibility> map) {
		// Rows are inserted one at a time after the delete; if every visibilityList was empty the
		// map is empty and the table ends up empty.
		mContext.getContentResolver().delete(RcsContract.Contact2.VISIBILITY_URI, null, null);//先删除数据库中所有行
		Iterator<Map.Entry<String, Visibility>> ite = map.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, Visibility> entry = ite.next();
			String orgId = entry.getKey();
			Visibility visibility = entry.getValue();
			ContentValues insertValues = new ContentValues();
			insertValues.put("organization_id", orgId);
			insertValues.put("leader_visibility", visibility.getLeaderVisibility());
			insertValues.put("staff_visibility", visibility.getStaffVisibility());
			mContext.getContentResolver().insert(RcsContract.Contact2.VISIBILITY_URI, insertValues);
		}
	}
}
