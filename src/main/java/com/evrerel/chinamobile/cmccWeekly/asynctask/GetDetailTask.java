/*
 * Posts a notice id and passes the text of the returned notice to a GetDetailCallback. setData
 * adds the "noticeIds" field before the request runs. onPostExecute reduces the JSON reply to the
 * "main_text" of the first "data" element and hands that string to the callback.
 */
package com.evrerel.chinamobile.cmccWeekly.asynctask;

import com.evrerel.chinamobile.notification.callback.GetDetailCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取详情的task
 */
public class GetDetailTask extends HttpPostTask {
    GetDetailCallback cb;

    public GetDetailTask() {
        super();
    }

    public GetDetailTask(GetDetailCallback cb) {
        this.cb = cb;
    }


    public void setData(String id) {
        addNameValuePair("noticeIds", id);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            cb.showDetail(getMainText(result));
        }catch (Exception e){
            // Any exception thrown while parsing or delivering is logged together with the raw
            // response instead of propagating.
            MyLogger.getLogger("all").e("", e);
            MyLogger.getLogger("all").d("response content:"+result);
        }
    }

    private String getMainText(String result) {
        // Stays empty when parsing fails, so a malformed body, a missing key or an empty "data"
        // array gives the callback "".
        String mainText = "";
        try {
            JSONObject jo = new JSONObject(result);
            JSONArray ja = jo.getJSONArray("data");
            JSONObject object = ja.getJSONObject(0);
            mainText = object.getString("main_text");
        } catch (JSONException e) {
            MyLogger.getLogger("Exception").e("", e);
        }
        return mainText;

    }
}
