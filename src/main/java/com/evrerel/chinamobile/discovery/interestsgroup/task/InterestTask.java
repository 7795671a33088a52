/*
 * Runs an HTTP GET through HttpGetTask and, on the main thread, turns the JSON reply into calls on
 * InterestParser. A reply counts only when its status field equals 1. The request type then picks
 * list parsing, which yields an ArrayList of InterestsGroupBean, or existence parsing, which
 * yields one bean or the exist value. Empty bodies, other statuses and parse exceptions go to
 * onFailed, while empty data is reported as onFinish(null).
 */
package com.evrerel.chinamobile.discovery.interestsgroup.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.discovery.interestsgroup.entity.InterestsGroupBean;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class InterestTask extends HttpGetTask {

	/**
	 * JSON text of an empty array.
	 */
	public static final String NO_DATA = "[]";
	private InterestRequestType type;
	private Context context;
	private InterestParser parser;
	private Object obj;

	public InterestTask() {
	}

	public InterestTask(InterestRequestType type, Context context, InterestParser parser) {
		this.type = type;
		this.context = context;
		this.parser = parser;
	}

	@Override
	protected void onPostExecute(String s) {
		try {
			if (TextUtils.isEmpty(s)) {
				MyLogger.getLogger("InterestTask").e("Result is empty !");
				if (parser != null) {
					parser.onFailed(null);
				}
				return;
			}
			MyLogger.getLogger("InterestTask").e("result:" + s);
			JSONObject o = JSON.parseObject(s);
			// getIntValue gives 0 for a missing status, so such a reply counts as failed.
			if (o.getIntValue("status") == 1) {
				switch (type) {
				case list:
					doParseList(o);
					break;
				case search:
					doParseList(o);
					break;
				case exist:
					doParsExist(o);
					break;
				default:
					if (parser != null)
						parser.onFinish(null);
					break;
				}
			} else {
				parser.onFailed(null);
			}

		} catch (Exception e) {
			MyLogger.getLogger(InterestTask.class.getName()).e("", e);
			if (parser != null) {
				parser.onFailed(null);
			}
		}
	}

	private void doParseList(JSONObject o) {
		try {
			JSONArray mData = o.getJSONArray("data");
			// An absent or empty data array is a success with no results, reported as
			// onFinish(null) rather than as an empty list.
			if (mData == null || mData.size() == 0) {
				returnNull();
				return;
			}
			ArrayList<InterestsGroupBean> mList = new ArrayList<InterestsGroupBean>();
			for (int i = 0; i < mData.size(); i++) {

				// An element that fails to convert is skipped, so the list can be shorter than the
				// array; 5 elements with 1 bad yield 4 beans.
				try {
					JSONObject interestJson = mData.getJSONObject(i);
					InterestsGroupBean interest = JSON.parseObject(interestJson.toJSONString(), InterestsGroupBean.class);
					mList.add(interest);
				} catch (Exception e) {
				}

			}
			if (parser != null) {
				parser.onFinish(mList);
			}
		} catch (Exception e) {
			MyLogger.getLogger(InterestTask.class.getName()).e("", e);

			if (parser != null) {
				parser.onFailed(null);
			}
		}
	}

	private void doParsExist(JSONObject o) {

		try {
			Integer isExist = o.getInteger("exist");
			// A missing exist key unboxes null here and throws, ending in the catch, which reports
			// onFinish(null).
			if (isExist == 1) {

				JSONObject data = o.getJSONObject("data");
				if (data == null || data.size() == 0) {
					returnNull();
					return;
				}
				InterestsGroupBean interest = JSON.parseObject(data.toJSONString(), InterestsGroupBean.class);
				if (parser != null) {
					parser.onFinish(interest);
				}
			} else {
				if (parser != null) {
					// When exist is not 1, the caller receives the Integer itself instead of a
					// bean, for example 0.
					parser.onFinish(isExist);
				}
			}
		} catch (Exception e) {
			MyLogger.getLogger(InterestTask.class.getName()).e("", e);
			returnNull();
		}
	}

	/**
	 * Sends a null result, so callers of list parsing must accept null as well as an ArrayList.
	 */
	private void returnNull() {
		if (parser != null)
			parser.onFinish(null);
	}
}
