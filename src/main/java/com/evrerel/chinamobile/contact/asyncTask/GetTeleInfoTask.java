/*
 * Looks up contacts by phone number over HTTP GET and reports the result through TeleInfoCallBack.
 * A reply containing idList becomes a list of ids sent to getIdList. Any other reply has its
 * personList entries mapped field by field into ContactInfo objects, which are appended to
 * mContactList and then sent to getTeleInfo. An empty or unparseable reply gives
 * getTeleInfo(null).
 */
package com.evrerel.chinamobile.contact.asyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;
import com.evrerel.chinamobile.util.StringUtils;

/**
 * 根据号码获取联系人信息异步请求
 *
 */
public class GetTeleInfoTask extends HttpGetTask {
	String mTele;
	/**
	 * Created once in the constructor and only ever appended to, so a second build call adds to
	 * the existing entries.
	 */
	ArrayList<ContactInfo> mContactList;
	TeleInfoCallBack callBack;

	/**
	 * For a parsed reply, getIdList is used when idList is present and getTeleInfo is used
	 * otherwise.
	 */
	public interface TeleInfoCallBack {
		void getTeleInfo(ArrayList<ContactInfo> list);
		void getIdList(List<Long> idList);
	}

	public GetTeleInfoTask(String tele, TeleInfoCallBack callBack) {
		super();
		mTele = tele;
		this.callBack = callBack;
		mContactList = new ArrayList<ContactInfo>();
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			// 查询失败
			callBack.getTeleInfo(null);
		} else {

			JSONObject resultObject;
			try {
				resultObject = JSON.parseObject(result);
			} catch (JSONException e) {
				MyLogger.getLogger(GetTeleInfoTask.class.getName()).e("", e);
				callBack.getTeleInfo(null);
				return;
			}
			buildContactTaskModelFromData(resultObject);
			// After an idList response, getIdList has already run, so the contact list is not
			// delivered.
			if (!resultObject.containsKey("idList")) {
				callBack.getTeleInfo(mContactList);
			}
		}
	}

	/**
	 * Public, so it can also be called on a JSON object obtained elsewhere. It fills mContactList
	 * or calls getIdList directly.
	 */
	public void buildContactTaskModelFromData(JSONObject data) {
		try {
			if (data.containsKey("idList")){
				JSONArray jArray = data.getJSONArray("idList");
				List<Long> list = new ArrayList<>();
				for (int i = 0; i < jArray.size(); ++i) {
					// Each entry is cast to JSONObject. An entry without an id yields -1, so
					// [{"id":5},{}] gives [5, -1].
					list.add(CommonUtil.getJsonLongValue("id",-1L,(JSONObject)jArray.get(i)));
				}
				callBack.getIdList(list);
				return;
			}
			JSONArray contactList = data.getJSONArray("personList");
			// A missing personList adds nothing, so the callback receives an empty list rather
			// than null.
			if (null != contactList) {
				for (int i = 0; i < contactList.size(); i++) {
					ContactInfo info = new ContactInfo();
					JSONObject em = (JSONObject) contactList.get(i);
					info.tele = CommonUtil.getJsonStringValue("phone", "", em);
					info.position = CommonUtil.getJsonStringValue("position", "", em);
					info.imag = CommonUtil.getJsonStringValue("avatarimgurl", "", em);
					// A missing actionType defaults to 1, and a missing priority (below) defaults
					// to 0.
					info.actionType = CommonUtil.getJsonIntValue("actionType", 1, em);
					info.organizationName = CommonUtil.getJsonStringValue("orgNameFull", "", em);
					info.fullOrgName = CommonUtil.getJsonStringValue("orgName", "", em);
					info.shortnum = CommonUtil.getJsonStringValue("shotNum", "", em);
					// The IM account is stored after StringUtils.removeAppKey has processed the
					// raw value.
					info.imacct = StringUtils.removeAppKey(CommonUtil.getJsonStringValue("imacct", "", em));
					info.uid = CommonUtil.getJsonStringValue("id", "", em);
					info.organization_path = CommonUtil.getJsonStringValue("orgId", "", em);
					info.fixed_tele = CommonUtil.getJsonStringValue("tele", "", em);
					info.position_name = CommonUtil.getJsonStringValue("title", "", em);
					info.email = CommonUtil.getJsonStringValue("email", "", em);
					info.sort_num = CommonUtil.getJsonIntValue("priority", 0, em);
					info.name = CommonUtil.getJsonStringValue("name", "", em);
					info.pinyin = CommonUtil.getJsonStringValue("pinyin", "", em);
					info.pinyin_head = CommonUtil.getJsonStringValue("pinyinHead", "", em);
					// Visibility is written only when the key is present, so otherwise ContactInfo
					// keeps its own default.
					if (em.containsKey("leaderPhoneVisibility"))
						info.visibility = CommonUtil.getJsonIntValue("leaderPhoneVisibility", 1, em);
					mContactList.add(info);

				}
			}
		} catch (JSONException e) {
			MyLogger.getLogger(ContactDataParseTask.class.getName()).e("", e);
		}
	}

}
