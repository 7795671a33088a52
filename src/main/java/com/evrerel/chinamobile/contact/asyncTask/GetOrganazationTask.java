/*
 * Fetches the contents of one organization node over HTTP GET and passes the JSON reply to a
 * DataParseTask tagged ORGANIZATION, which fills an OrgTaskModel. The constructor stamps the
 * model's org with the requested id and name before the request, so the model carries that
 * identity into parsing. An empty reply or any exception goes to notifyFailed, which calls
 * LoadOrgFinish with FAILED and the same model.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.contact.asyncTask.base.ContactRequestType;
import com.evrerel.chinamobile.contact.asyncTask.base.IContactBase;
import com.evrerel.chinamobile.contact.asyncTask.base.OrgTaskModel;
import com.evrerel.chinamobile.contact.asyncTask.base.RequestResult;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactRequstObserver;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.util.TextUtils;

/**
 * 获取通讯录内容异步请求
 *
 */
public class GetOrganazationTask extends HttpGetTask implements IContactBase {

	//根据组织机构id请求列表
	private String orgId="";

	/**
	 * Holds the latest parse so that a newer reply can cancel it.
	 */
	private DataParseTask dataParesTask;
	public OrgTaskModel model = new OrgTaskModel();

	/**
	 * The name is applied only when the id is non-null. For example, id null with name "A" leaves
	 * orgId "" and the org with neither tag nor name set.
	 */
	public GetOrganazationTask(String id,String name, Context context) {
		if(id!=null){
			orgId = id;
			model.org.setTag(orgId);
			if(name!=null){
				model.org.setName(name);
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				MyLogger.getLogger(GetOrganazationTask.class.getName()).e("Result is empty !");
				notifyFailed();

			} else {
				JSONObject resultObject = JSON.parseObject(result);
				// Cancels an earlier parse before starting one for this reply, so only one parse
				// fills the shared model.
				if (dataParesTask != null) {
					dataParesTask.cancel(true);
				}
				dataParesTask = new DataParseTask(resultObject, model, getType());
				dataParesTask.execute();
			}
		} catch (JSONException e) {
			notifyFailed();
			MyLogger.getLogger(DownloadContactsTask.class.getName()).e("", e);
		} catch (Exception e) {
			notifyFailed();
			MyLogger.getLogger(DownloadContactsTask.class.getName()).e("", e);
		}
	}

	@Override
	public ContactRequestType getType() {
		return ContactRequestType.ORGANIZATION;
	}

	@Override
	public void notifyFailed() {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST, new MessageManager.Caller<IContactRequstObserver>() {

			@Override
			public void call() {
				ob.IContactRequstObserver_LoadOrgFinish(model, RequestResult.FAILED);
			}
		});
	}

}
