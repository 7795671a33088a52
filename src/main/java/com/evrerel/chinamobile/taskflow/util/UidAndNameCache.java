/*
 * Process-wide singleton map from uid to user name, filled from JSON arrays of member objects and
 * read with getName. getInstance creates the instance lazily without synchronization. init and
 * release both just empty the map.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UidAndNameCache {
	private static final MyLogger logger = MyLogger.getLogger("XXX");
	private static UidAndNameCache sCache;
	private HashMap<String, String> mArray = new HashMap<String, String>();
	private Context mContext;
	
	private UidAndNameCache() {
		mContext = RCSApp.getInstance();
	}
	
	public void init() {
		mArray.clear();
	}
	
	public void release() {
		mArray.clear();
	}
	
	public static UidAndNameCache getInstance() {
		if (sCache == null) {
			sCache = new UidAndNameCache();
		}
		return sCache;
	}
	
	public void putData(String uid, String uname) {
		// The first name stored for a uid wins: putData("u1","A") and then putData("u1","B") keeps
		// "A". deleteData must run first to replace a name.
		if (!mArray.containsKey(uid)) {
			mArray.put(uid, uname);
		}
	}
	
	public void deleteData(String uid) {
		if(mArray.containsKey(uid)) {
			mArray.remove(uid);
		}
	}
	
	public String getName(String uid) {
		// Returns null for a uid that was never cached or has been deleted.
		return mArray.get(uid);
	}
    /**
     * 根据jsonarray以及需要uid所对应的user_name
     * @Title: getNameFromJsonArray
     * @param uidArray jsonarray
     * @param specialUid 要得到的uid 可以为空
     * @return jsonarray中包含的所有uid以及uname将被添加到缓存中，如果uid跟specialUid匹配，则返回对应的uname，可空
     */
    public String getNameFromJsonArray(String uidArray, String specialUid){
    	// Stays "" when the input is empty, specialUid is not found, or the matching entry has no
    	// user_name.
    	String uName = "";
    	if (!TextUtils.isEmpty(uidArray)) {
	    	try {
	    		JSONArray uidJsonArray = new JSONArray(uidArray);
	        	for (int i = 0; i < uidJsonArray.length(); i++) {
	        		JSONObject starObj = (JSONObject) uidJsonArray.get(i);
	        		if (starObj.has("uid")) {
	        			String uid = starObj.getString("uid");
	        			// A null specialUid never matches, so the call only fills the cache. With
	        			// duplicate uids, the last match decides the return value, while the cache
	        			// keeps the first name.
	        			if (uid.equals(specialUid)) {
	        				if (starObj.has("user_name")) {
		        				uName = starObj.getString("user_name");
		        			}
	        			}
	        			// An entry with "uid" but no "user_name" is not cached. A non-object
	        			// element throws ClassCastException. The catch then skips
	        			// all remaining entries. Entries already cached stay cached.
	        			if (starObj.has("user_name")) {
	        				putData(uid, starObj.getString("user_name"));
	        			}
	        		}
	        	}
			} catch (Exception e) {
				MyLogger.getLogger("Task").e("task member info not a valid jsonArray");
			}
    	}	
    	return uName;
    }
	
}
