/*
 * Keeps five string settings in static Global fields, each backed by the private SharedPreferences
 * file "params" under the keys "token", "urlhost", "orderId", "originalId" and "balance". Each
 * getter reads its key from preferences only while its Global field is null, then serves the
 * cached field. Each setter updates the field and commits the same key.
 */
package com.talterex.pay.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.talterex.pay.sdk.Global;

@SuppressLint("CommitPrefEdits")
public class GlobalParamsUtil {

	/**
	 * A missing key reads as "" and is cached, so later calls return "" without reading
	 * preferences again until setToken runs.
	 */
	public static String getToken(Context applicationContext) {
    	if(Global.TOKEN == null){
    	    SharedPreferences preference;
    	    preference = applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
    	    SharedPreferences.Editor edit = preference.edit();
    		Global.TOKEN = preference.getString("token", "");
    	}
		return Global.TOKEN;
    }
    
    /**
     * Passing null clears the cache and removes the key, since putString with null acts as remove,
     * so the next getToken reloads it and returns "".
     */
    public static void setToken(Context applicationContext,String TOKEN) {
    	Global.TOKEN = TOKEN;
		SharedPreferences preference;
		preference=applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
		SharedPreferences.Editor edit =preference.edit();
		
		edit.putString("token", TOKEN);
		
		// commit() returns only after the write finishes, so the value is on disk when the setter
		// returns.
		edit.commit();
    }
    
    @SuppressLint("CommitPrefEdits")
	public static String getUrlPayRoot(Context applicationContext) {
    	if(Global.URL_PAY_ROOT == null){
    	    SharedPreferences preference;
    	    preference = applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
    	    SharedPreferences.Editor edit = preference.edit();
    		
    		Global.URL_PAY_ROOT = preference.getString("urlhost", "");
    	}
		return Global.URL_PAY_ROOT;
    }
    
    /**
     * Updates the cache before writing, so a later getUrlPayRoot in this process sees the new
     * value without reading preferences.
     */
    public static void setUrlPayRoot(Context applicationContext,String url_pay_root) {
    	Global.URL_PAY_ROOT = url_pay_root;
		SharedPreferences preference;
		preference=applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
		SharedPreferences.Editor edit =preference.edit();
		
		edit.putString("urlhost", url_pay_root);
		
		edit.commit();
    }
    
    /**
     * Uses the same lazy load under the key "orderId", caching "" when nothing was stored.
     */
    public static String getOrderId(Context applicationContext) {
    	if(Global.ORDER_ID == null){
    	    SharedPreferences preference;
    	    preference = applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
    	    SharedPreferences.Editor edit = preference.edit();
    		
    		Global.ORDER_ID = preference.getString("orderId", "");
    	}
		return Global.ORDER_ID;
    }
    
    /**
     * Stores the order id in both the cache and preferences; null removes the key.
     */
    public static void setOrderId(Context applicationContext,String orderId) {
    	Global.ORDER_ID = orderId;
		SharedPreferences preference;
		preference=applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
		SharedPreferences.Editor edit =preference.edit();
		
		edit.putString("orderId", orderId);
		
		edit.commit();
    }
    
    /**
     * Uses the same lazy load under the key "originalId".
     */
    public static String getOriginalId(Context applicationContext) {
    	if(Global.ORIGINAL_ID == null){
    	    SharedPreferences preference;
    	    preference = applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
    	    SharedPreferences.Editor edit = preference.edit();
    		
    		Global.ORIGINAL_ID = preference.getString("originalId", "");
    	}
		return Global.ORIGINAL_ID;
    }
    
    /**
     * Stores the original id in both the cache and preferences.
     */
    public static void setOriginalId(Context applicationContext,String originalId) {
    	Global.ORIGINAL_ID = originalId;
		SharedPreferences preference;
		preference=applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
		SharedPreferences.Editor edit =preference.edit();
		
		edit.putString("originalId", originalId);
		
		edit.commit();
    }
    
    /**
     * Uses the same lazy load under the key "balance"; the balance is kept as a string, not a
     * number.
     */
    public static String getBalance(Context applicationContext) {
    	if(Global.BALANCE == null){
    	    SharedPreferences preference;
    	    preference = applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
    	    SharedPreferences.Editor edit = preference.edit();
    		
    		Global.BALANCE = preference.getString("balance", "");
    	}
		return Global.BALANCE;
    }
    
    /**
     * Stores the balance string in both the cache and preferences, with no format check.
     */
    public static void setBalance(Context applicationContext,String balance) {
    	Global.BALANCE = balance;
		SharedPreferences preference;
		preference=applicationContext.getSharedPreferences("params", applicationContext.MODE_PRIVATE);
		SharedPreferences.Editor edit =preference.edit();
		
		edit.putString("balance", balance);
		
		edit.commit();
    }

}
