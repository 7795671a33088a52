/*
 * Handles the same search reply as the GET variant, but the request is sent as a form-encoded POST
 * through HttpPostTask. Before sending, it logs the target URL with the posted parameters appended
 * as a query string, and it forces a UTF-8 form Content-Type header. A blank body or a JSON error
 * notifies observers of a failed search. Otherwise the parsed object goes, with the shared
 * SearchContactModel, to a DataParseTask tagged SEARCH_INFO.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactRequestType;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactBase;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.contact.asyncTask.base.SearchContactModel;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.net.URLDecoder;

import org.apache.http.NameValuePair;
import org.apache.http.util.TextUtils;

public class SearchContactsTask1 extends HttpPostTask implements IContactBase {

	private Context context;
	private String keyWord = "";
	private int start = 0;
	private int count = 0;
	private DataParseTask dataParesTask;
	private SearchContactModel model;
	
	public SearchContactsTask1(Context context, String key_word, int start_index, int counts) {
		
		keyWord = key_word;
        start = start_index;
        count = counts;
        this.context = context;
        model = new SearchContactModel();
	}
	@Override
	protected String doInBackground(String... params) {
		
		RequestParams reqParams = new RequestParams();
		String url = "";
		
		// Each name-value pair from mNameValueArray is copied into RequestParams only so it can be
		// rendered as a query string.
		for (NameValuePair nvp : mNameValueArray) {
			reqParams.put(nvp.getName(), nvp.getValue());
		}
		
		// params[0] is the base URL. The combined string is used for the log line alone; the
		// request itself is sent by the superclass call below.
		url = AsyncHttpClient.getUrlWithQueryString(false, params[0], reqParams); 
		MyLogger.getLogger(getClass().getName()).i("post url = " + URLDecoder.decode(url));
		
		return super.doInBackground(params);
	}
	
	@Override
	protected void setHead() {
		// The superclass headers are set first. setHeader then replaces any Content-Type they
		// contained, so the body is declared as UTF-8 form data.
		super.setHead();
		mHttpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	}
	
	@Override
	protected void onPostExecute(String result) {

		try {
			if (TextUtils.isEmpty(result)) {

				MyLogger.getLogger(GetOrganazationTask.class.getName()).e("Result is empty !");
				notifyFailed();
			} else {
				JSONObject resultObject = JSON.parseObject(result);

				// An earlier parse task still held by this instance is asked to stop before a new
				// one starts on the same model.
				if (dataParesTask != null) {
					dataParesTask.cancel(true);
				}
				dataParesTask = new DataParseTask(resultObject, model, this.getType());
				dataParesTask.execute();
			}
		} catch (JSONException e) {
			MyLogger.getLogger(SearchContactsTask.class.getName()).e("", e);
			notifyFailed();
		} catch (Exception e) {
			MyLogger.getLogger(SearchContactsTask .class.getName()).e("", e);
		}

	}
	
	@Override
	public ContactRequestType getType() {
		return ContactRequestType.SEARCH_INFO;
	}

	@Override
	public void notifyFailed() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST, new MessageManager.Caller<IContactRequstObserver>() {

			@Override
			public void call() {
				ob.IContactRequstObserver_SearchFinish(model, RequestResult.FAILED);
			}

		});
	}
}
