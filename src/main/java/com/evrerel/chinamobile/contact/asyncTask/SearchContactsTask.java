/*
 * Handles the reply to a contact search sent as an HTTP GET through HttpGetTask. An empty body or
 * malformed JSON is reported to contact-request observers as a failed search. A parsed JSON object
 * is handed, with this task's SearchContactModel, to a DataParseTask tagged SEARCH_INFO.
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
import com.evrerel.chinamobile.util.http.HttpGetTask;

import org.apache.http.util.TextUtils;

public class SearchContactsTask extends HttpGetTask implements IContactBase {

    private Context context;
    private String keyWord = "";
    private int start = 0;
    private int count = 0;
    private DataParseTask dataParesTask;
    /**
     * Created once per task and passed both to DataParseTask and to the failure notification, so
     * observers receive the same instance on either path.
     */
    private SearchContactModel model;


    public SearchContactsTask(Context context, String key_word, int start_index, int counts) {
        keyWord = key_word;
        start = start_index;
        count = counts;
        this.context = context;
        model = new SearchContactModel();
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
                // one starts filling the same model.
                if (dataParesTask != null) {
                    dataParesTask.cancel(true);
                }
                dataParesTask = new DataParseTask(resultObject, model, getType());
                dataParesTask.execute();
            }
        } catch (JSONException e) {
            MyLogger.getLogger(SearchContactsTask.class.getName()).e("", e);
            notifyFailed();
        } catch (Exception e) {
            MyLogger.getLogger(SearchContactsTask.class.getName()).e("", e);
        }

    }

    @Override
    public ContactRequestType getType() {
        return ContactRequestType.SEARCH_INFO;
    }

    @Override
    public void notifyFailed() {

        // Observers registered under OBSERVER_CONTACT_REQUEST are called with this task's model
        // and FAILED.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_CONTACT_REQUEST, new MessageManager.Caller<IContactRequstObserver>() {

            @Override
            public void call() {
                ob.IContactRequstObserver_SearchFinish(model, RequestResult.FAILED);
            }

        });
    }
}
