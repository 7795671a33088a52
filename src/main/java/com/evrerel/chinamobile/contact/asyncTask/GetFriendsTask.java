/*
 * Issues an HTTP GET for friend data and dispatches the data object of a status-1 reply by the
 * numeric type. Type 1 parses relationList into FriendsListInfoBean objects, type 2 binds the
 * object to an AddFriendBean, and types 3 and 5 hand the raw object to the listener. Any other
 * type, including the 0 left by the one-argument constructor, gives no callback on success. A
 * status other than 1 passes msg to onFail. An empty reply or an exception gives onFail(null).
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class GetFriendsTask extends HttpGetTask {
	MyLogger logger = MyLogger.getLogger(GetFriendsTask.class.getSimpleName());

	private Context mContext;// 上下文
	private IBaseListener listener;
	private int type;
	private String url;

	public GetFriendsTask(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public GetFriendsTask(Context mContext, int type, IBaseListener listener) {
		super();
		this.mContext = mContext;
		this.type = type;
		this.listener = listener;
	}
	public GetFriendsTask(Context mContext, int type, String url, IBaseListener listener) {
		super();
		this.mContext = mContext;
		this.type = type;
		this.url =url;
		this.listener = listener;
	}

	/**
	 * Adds the phones pair, which must be set before the task is executed.
	 */
	public void setData(String phones) {
		this.addNameValuePair("phones", phones);
	}

	@Override
	protected void onPostExecute(String result) {

		super.onPreExecute();
		try {
			if (TextUtils.isEmpty(result)) {
				logger.e("Result is empty !");

				if (listener != null)
					listener.onFail(null);
			} else {
				logger.e("result:" + result);
				JSONObject resultObject = JSON.parseObject(result);
				if (resultObject.getIntValue("status") == 1) {
					// data may be absent. Type 1 then fails inside doParseFriendList and reports
					// onFail(null). Type 2 throws on toString and reaches the outer catch. Types 3
					// and 5 pass null to onSuccess.
					JSONObject object = resultObject.getJSONObject("data");
					switch (type) {
					case 1: // 好友列表
						doParseFriendList(object);
						break;
					case 2: // 好友详情
						doParseFriendInfo(object);
						break;
					case 3:
						listener.onSuccess(object);
						break;
					case 5: // 联系人匹配好友列表
						listener.onSuccess(object);
						break;
					}
				} else {
					listener.onFail(resultObject.getString("msg"));
				}
			}
		} catch (Exception e) {
			logger.e("", e);
			if (listener != null)
				listener.onFail(null);

		}

	}

	/**
	 * A missing relationList reports onFail with an empty string rather than null. Entries that
	 * fail to bind are logged and dropped, and the remaining ones are still delivered.
	 */
	private void doParseFriendList(JSONObject resultObject) {
		try {
			List<FriendsListInfoBean> list = new ArrayList<FriendsListInfoBean>();
			JSONArray jArray = resultObject.getJSONArray("relationList");
			if (jArray == null) {
				if (listener != null)
					listener.onFail("");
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
		} catch (Exception e) {
			logger.e("e:" + e.toString());
			if (listener != null)
				listener.onFail(null);

		}

	}

	/**
	 * Returns without any callback when the object's text is empty or "[]". If binding fails, the
	 * freshly constructed empty AddFriendBean is still passed to onSuccess.
	 */
	private void doParseFriendInfo(JSONObject resultObject) {
		AddFriendBean infoBean = new AddFriendBean();
		try {
			if (TextUtils.isEmpty(resultObject.toString()) || resultObject.toString().equals("[]")) {
				return;
			}

			try {
				infoBean = JSON.parseObject(resultObject.toString(), AddFriendBean.class);
			} catch (Exception e) {
				MyLogger.getLogger("解析好友详情").d("e:" + e.toString());
			}
			if (listener != null)
				listener.onSuccess(infoBean);
		} catch (Exception e) {
			MyLogger.getLogger("解析好友详情").d("e:" + e.toString());
			if (listener != null)
				listener.onFail(null);
		}

	}

	private void doParseFriendAdd(JSONObject object) {

	}

	private void doParseFriendPhoneList(JSONObject resultObject) {
		try {
			List<FriendsListInfoBean> list = new ArrayList<FriendsListInfoBean>();
			JSONArray jArray = resultObject.getJSONArray("data");
			if (jArray == null) {
				if (listener != null)
					listener.onFail("");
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
		} catch (Exception e) {
			logger.e("e:" + e.toString());
			if (listener != null)
				listener.onFail(null);
		}
	}
}
