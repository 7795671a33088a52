/*
 * Turns the JSON reply of the inherited HTTP GET into a list of ContactInfo and reports it through
 * CollectListCallBack. An empty body, unparsable JSON or a status other than 1 calls failed(). An
 * empty or "[]" data field calls getCollectTask(null). Otherwise each array element becomes one
 * ContactInfo and the filled list is delivered.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import java.util.ArrayList;

public class CollectListTask extends HttpGetTask{

	CollectListCallBack callBack;
	/**
	 * Filled in onPostExecute and handed to the callback itself, so the receiver holds this task's
	 * own list.
	 */
	ArrayList<ContactInfo> info;
	
	public CollectListTask(CollectListCallBack callBack){
		this.callBack = callBack;
		info = new ArrayList<ContactInfo>();
	}
	
	@Override
	protected void onPostExecute(String result) {
		MyLogger.getLogger().i("CollectListTask:" + result);
		if(TextUtils.isEmpty(result)){
			callBack.failed();
		            	
		}else{
			 JSONObject resultObject;
			 try {
				 resultObject = JSON.parseObject(result);
			 } catch (RuntimeException e) {
				 callBack.failed();
				 return;
			 }
			 if (resultObject != null) {
			 // A missing status reads as 0 with getIntValue and so also counts as failure.
			 if(resultObject.getIntValue("status") != 1){//获取信息错误
				 callBack.failed();
			 }else{
				 // Both an absent data field and the literal empty array mean no contacts,
				 // reported as null rather than as an empty list.
				 if(TextUtils.isEmpty(resultObject.getString("data")) || resultObject.getString("data").equals("[]")){
					 callBack.getCollectTask(null);
				 }else{
					 JSONArray jsonArrayContacts = resultObject.getJSONArray("data");
					 if (jsonArrayContacts != null && jsonArrayContacts.size() > 0) {
							for (int i = 0; i < jsonArrayContacts.size(); i++) {
								JSONObject json = jsonArrayContacts.getJSONObject(i);
								ContactInfo con = new ContactInfo();
								// Missing string fields become "" so no ContactInfo field read
								// here is left null.
								con.tele = CommonUtil.getJsonStringValue("phone","",json);
								con.name = CommonUtil.getJsonStringValue("name","",json);
								con.imag = CommonUtil.getJsonStringValue("avatarimgurl","",json);
								con.organizationName = CommonUtil.getJsonStringValue("orgName","",json);
								con.email = CommonUtil.getJsonStringValue("email","",json);
								con.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct","",json));
								// Visibility defaults to 1 when leaderPhoneVisibility is absent.
								con.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility",1,json);
								info.add(con);
							}
							callBack.getCollectTask(info);
					 }else{
						 callBack.getCollectTask(null);
					 }
					 
				 }
				 
			 }
			}
		}
	}

	public interface CollectListCallBack {
		public void getCollectTask(ArrayList<ContactInfo> list);
		public void failed();
	}
}
