/*
 * Posts friend-related form fields and routes the JSON reply to an IBaseListener according to the
 * type chosen at construction. Callers pick one setData overload to add name/value pairs before
 * executing it: a phone list, a record with an id, a record with a source, or a keyword search
 * with start and count. On a reply whose status is 1, SEARCH parses friendList into
 * FriendsListInfoBean objects, ADD_MODIFY passes the msg string, FRIEND_LIST passes the data
 * object, and any other type passes the whole reply. Any other status passes msg to onFail.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class GetFriendListInfoPostTask extends HttpPostTask {
	MyLogger logger = MyLogger.getLogger(GetFriendListInfoPostTask.class.getSimpleName());

	private IBaseListener listener;
	private int type;
	/**
	 * Request kinds 1, 2 and 3, compared with type in onPostExecute to pick how the reply is
	 * delivered.
	 */
	public static int FRIEND_LIST = 1;
	public static int ADD_MODIFY = 2;
	public static int SEARCH = 3;

	public GetFriendListInfoPostTask(IBaseListener listener, int type) {
		super();
		this.type = type;
		this.listener = listener;
	}

	public void setData(String phones) {
		this.addNameValuePair("phones", phones);
	}

	/**
	 * Sends an id with the profile fields. The overload below sends source in place of id.
	 */
	public void setData(String id, String name, String avatar, String company, String phones, String emails,
			String empty) {
		this.addNameValuePair("id", id);
		this.addNameValuePair("name", name);
		this.addNameValuePair("avatar", avatar);
		this.addNameValuePair("company", company);
		this.addNameValuePair("phones", phones);
		this.addNameValuePair("emails", emails);
	}
	
	public void setData(String name, String avatar,String source, String company, String phones, String emails) {
		this.addNameValuePair("name", name);
		this.addNameValuePair("avatar", avatar);
		this.addNameValuePair("source", source);
		this.addNameValuePair("company", company);
		this.addNameValuePair("phones", phones);
		this.addNameValuePair("emails", emails);
	}
	
	/**
	 * Search paging: keyword, start offset and count are passed through unchanged as strings.
	 */
	public void setData(String keyword, String start, String count) {
		this.addNameValuePair("keyword", keyword);
		this.addNameValuePair("start", start);
		this.addNameValuePair("count", count);
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPreExecute();
		try {
			// An empty reply reaches the listener as onFail(null), the same as an exception thrown
			// while parsing.
			if (TextUtils.isEmpty(result)) {
				logger.e("Result is empty !");

				if (listener != null) {
					listener.onFail(null);
				}
			} else {
			logger.d("result:" + result);
			JSONObject resultObject = JSON.parseObject(result);
				// Only status 1 counts as success. A missing status reads as 0 through getIntValue
				// and takes the failure branch.
				if (resultObject.getIntValue("status") == 1){
					if (type == SEARCH) {
						doParseFriendList(resultObject.getJSONArray("friendList"));
					} else if (type == ADD_MODIFY) {
						listener.onSuccess(resultObject.getString("msg"));
					} else if (type == FRIEND_LIST) {
						listener.onSuccess(resultObject.getJSONObject("data"));
					}else {
						listener.onSuccess(resultObject);
					}
				} else {
						listener.onFail(resultObject.getString("msg"));
				}
			}
		} catch (Exception e) {
			logger.e("", e);
			if (listener != null) {
				listener.onFail(null);
			}
		}
	}
	/**
	 * A null array gives onFail(null). Otherwise each element is re-serialized and bound to a
	 * bean. An element that fails to bind is logged and skipped, so three elements with one bad
	 * entry give a two-item list. An empty array still gives onSuccess with an empty list.
	 */
	private void doParseFriendList(JSONArray jArray) {

		List<FriendsListInfoBean> list = new ArrayList<FriendsListInfoBean>();
		if (jArray == null) {
			if (listener != null)
				listener.onFail(null);
		} else {
			for (int i = 0; i < jArray.size(); i++) {
				try {
					JSONObject moment = jArray.getJSONObject(i);
					FriendsListInfoBean bean = JSON.parseObject(moment.toJSONString(), FriendsListInfoBean.class);
					list.add(bean);
				} catch (Exception e) {
					logger.e("e:" + e.toString());
				}
			}
			if (listener != null)
				listener.onSuccess(list);
		}
	}

}
