/*
 * Posts a paged news-list request and turns the JSON reply into ZiXunItem objects, which it hands
 * back through ZinxunCallback. One setData overload must be called before the task runs, to add
 * the form fields. onPostExecute then calls getZixun with a list, or getZixun(null) when status is
 * 1 but no items came. It calls getFailed on an empty body, a status other than 1, or any
 * exception.
 */
package com.evrerel.chinamobile.zixun.task;

import android.text.TextUtils;

import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.zixun.data.ZiXunItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询列表
 * 
 */
public class ZixunTask extends HttpPostTask {
	private ZinxunCallback cb;

	public ZixunTask(ZinxunCallback zinxunCallback) {
		this.cb = zinxunCallback;
	}

	public interface ZinxunCallback {
		public void getZixun(ArrayList<ZiXunItem> list);

		public void getFailed();
	}

	/**
	 * 获取下一页
	 */
	public void setData(int top_id, int id, int count, int nativa) {
		addNameValuePair("id", id + "");
		addNameValuePair("count", count + "");
		addNameValuePair("topic_id", top_id + "");
		addNameValuePair("native", nativa + "");
	}

	/**
	 * 初始化
	 */
	public void setData(int top_id, int count, int nativa) {
		addNameValuePair("count", count + "");
		addNameValuePair("topic_id", top_id + "");
		addNameValuePair("native", nativa + "");
	}

	@Override
	protected void onPostExecute(String result) {

		MyLogger.getLogger().e("result==" + result);
		try {

			if (!TextUtils.isEmpty(result)) {
				JSONObject res = new JSONObject(result);

				if (res == null) {
					cb.getFailed();
				} else {
					// If the reply has no status key, neither callback is invoked.
					if (res.has("status")) {
						int status = res.getInt("status");
						if (status == 1) {
							if (res.has("data")) {
								String data = res.getString("data");
								// A literal "[]" counts as no data, so the caller gets
								// getZixun(null) rather than an empty list.
								if (!TextUtils.isEmpty(data) && !"[]".equals(data)) {
									JSONArray jsonArray = new JSONArray(data);
									if (jsonArray != null && jsonArray.length() != 0) {
										ArrayList<ZiXunItem> list = new ArrayList<ZiXunItem>();
										for (int i = 0 ; i< jsonArray.length() ; i++){
											JSONObject object = jsonArray.getJSONObject(i);
											ZiXunItem item = new ZiXunItem();
											// The string fields fall back to "" and the int fields
											// below fall back to 0, through the CommonUtil
											// helpers.
											item.setAbstr(CommonUtil.getJsonStringValue("abstr", "", object));
											item.setNews_url(CommonUtil.getJsonStringValue("news_url", "", object));
											item.setPic_url(CommonUtil.getJsonStringValue("pic_url", "", object));
											item.setTitle(CommonUtil.getJsonStringValue("title", "", object));

											
											item.setId(CommonUtil.getJsonIntValue("id", 0, object));
											item.setIsTop(CommonUtil.getJsonIntValue("isTop", 0, object));
											item.setComments(CommonUtil.getJsonIntValue("comments", 0, object));

											item.setIslock(CommonUtil.getJsonIntValue("islock", 0, object));
											// 新的版式，去除图片
											if(object.has("ispure")){
												boolean newEdition = CommonUtil.getJsonBooleanValue("ispure", false, object);
												if(newEdition){
													item.setAbstr(CommonUtil.getJsonStringValue("abstr_new", "", object));
													item.setPic_url(null);
												}
											}
											list.add(item);
										}
										cb.getZixun(list);
									} else {
										cb.getZixun(null);
									}
								} else {
									cb.getZixun(null);
								}
							} else {
								cb.getZixun(null);
							}
						} else {
							cb.getFailed();
						}
					}
				}
			} else {
				cb.getFailed();
			}
		} catch (Exception e) {
			// A JSON or callback error is logged and reported as failure.
			MyLogger.getLogger("all").e("", e);
			cb.getFailed();
		}
	}
}
