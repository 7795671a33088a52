/*
 * Fetches one contact's details over HTTP GET and passes the JSON reply to a DataParseTask tagged
 * CONTACTINFO, which fills this task's ContactInfoModel. The ImageView and key given to the second
 * constructor are copied onto the model just before parsing starts, so the parse step receives
 * them together with the data. An empty reply or any exception while parsing goes to notifyFailed,
 * which sends the same model with RequestResult.FAILED to observers registered under
 * OBSERVER_CONTACT_REQUEST.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactInfoModel;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactRequestType;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactBase;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.util.TextUtils;

/**
 * 联系人详情异步请求
 */
public class GetContactInfoTask extends HttpGetTask implements IContactBase {

	private String uids = "";
	private DataParseTask dataParesTask;
	/**
	 * One model per task. The second constructor relies on this initializer, while the first
	 * constructor replaces it with a fresh instance.
	 */
	private ContactInfoModel model = new ContactInfoModel();
	private Context context;
	private ImageView imageView;
	private String key;

	public GetContactInfoTask(Context context, String uids) {
		this.uids = uids;
		this.context = context;
		model = new ContactInfoModel();
	}
	
	public GetContactInfoTask(Context context, String uids,ImageView imageView, String key) {
		this.uids = uids;
		this.context = context;
		this.imageView = imageView;
		this.key = key;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				MyLogger.getLogger(GetOrganazationTask.class.getName()).e("Result is empty !");
				notifyFailed();
			} else {
				JSONObject resultObject = JSON.parseObject(result);
				// Cancels a parse that may still be running from an earlier reply, so only the
				// newest parse writes into the shared model.
				if (dataParesTask != null) {
					dataParesTask.cancel(true);
				}
				// These are set on every reply. With the first constructor they stay null.
				model.imageView=imageView;
				model.key=key;
				dataParesTask = new DataParseTask(resultObject, model, getType());
				dataParesTask.execute();
			}
		} catch (JSONException e) {
			MyLogger.getLogger(GetContactInfoTask.class.getName()).e("", e);
			notifyFailed();
		} catch (Exception e) {
			MyLogger.getLogger(GetContactInfoTask.class.getName()).e("", e);
			notifyFailed();
		}
	}

	@Override
	public ContactRequestType getType() {
		return ContactRequestType.CONTACTINFO;
	}

	@Override
	public void notifyFailed() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST, new MessageManager.Caller<IContactRequstObserver>() {

			@Override
			public void call() {
				ob.IContactRequstObserver_LoadContactFinish(model, RequestResult.FAILED);
			}
		});

	}

}
