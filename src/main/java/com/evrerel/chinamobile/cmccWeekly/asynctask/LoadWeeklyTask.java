/*
 * Fetches a page of weekly notifications and forwards the raw response string to a
 * LoadNotificationCallback. setData fixes the type to "1" and sends the page size plus an id bound
 * whose direction depends on whether older or newer items are wanted. onPostExecute passes the
 * body through unparsed.
 */
package com.evrerel.chinamobile.cmccWeekly.asynctask;

import com.evrerel.chinamobile.notification.callback.LoadNotificationCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

public class LoadWeeklyTask extends HttpGetTask {

    private static final String NOTIFICATION_TYPE = "1";// 1周刊

    LoadNotificationCallback cb;

    public LoadWeeklyTask() {
        super();
    }
    public LoadWeeklyTask(LoadNotificationCallback cb) {
        this.cb = cb;
    }

    /**
     * 设定要获取的类型和数据起始位置
     */
    public void setData(String id, String count,boolean isHistory) {
        addNameValuePair("type", NOTIFICATION_TYPE);
        addNameValuePair("count", count);
        // History loads ask for ids below the given one, while refreshes ask for ids above it.
        if(isHistory){
            addNameValuePair("smaller_than", id);
        }else {
            addNameValuePair("bigger_than", id);
        }

    }

    @Override
    protected void onPostExecute(String result) {
        try {
            cb.onGetNotification(result);
        }catch (Exception e){
            MyLogger.getLogger("all").e("", e);
            MyLogger.getLogger("all").d("response content:"+result);
        }
    }
}
