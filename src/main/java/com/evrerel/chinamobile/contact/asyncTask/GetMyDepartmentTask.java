/*
 * Requests the user's own department data over HTTP GET and passes the JSON reply to a
 * DataParseTask tagged MY_DEPARTMENT, which fills a MyDepartmentModel. The constructor seeds the
 * model through buildDataMap from the ids and names arrays before any request runs, so the model
 * reaches the parse step already holding them. An empty reply or a parse exception goes to
 * notifyFailed, which calls LoadMyDepartmentFinish with FAILED on observers under
 * OBSERVER_CONTACT_REQUEST.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactRequestType;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactBase;
import com.evrerel.chinamobile.contact.asyncTask.base.MyDepartmentModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.util.TextUtils;

/**
 * 获取“我的部门”
 */
public class GetMyDepartmentTask extends HttpGetTask implements IContactBase {

	private DataParseTask dataParesTask;

	/**
	 * Public, so code holding the task reaches the same instance that the parse step and the
	 * failure notice use.
	 */
	public MyDepartmentModel model = new MyDepartmentModel();

	public GetMyDepartmentTask(Context context, String[] ids, String[] name) {
		model.buildDataMap(ids, name);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				MyLogger.getLogger(GetMyDepartmentTask.class.getName()).e("Result is empty !");
				notifyFailed();

			} else {
				JSONObject resultObject = JSON.parseObject(result);
				// Cancels a parse still running from an earlier reply, so two parses never write
				// into the model at once.
				if (dataParesTask != null) {
					dataParesTask.cancel(true);
				}
				dataParesTask = new DataParseTask(resultObject, model, getType());
				dataParesTask.execute();
			}
		} catch (JSONException e) {
			// Both catch branches notify first and then log, so observers hear of the failure even
			// if logging throws.
			notifyFailed();
			MyLogger.getLogger(DownloadContactsTask.class.getName()).e("", e);
		} catch (Exception e) {
			notifyFailed();
			MyLogger.getLogger(DownloadContactsTask.class.getName()).e("", e);
		}
	}

	@Override
	public ContactRequestType getType() {
		return ContactRequestType.MY_DEPARTMENT;
	}

	@Override
	public void notifyFailed() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST, new MessageManager.Caller<IContactRequstObserver>() {

			@Override
			public void call() {
				ob.IContactRequstObserver_LoadMyDepartmentFinish(model, RequestResult.FAILED);
			}
		});
	}

}
