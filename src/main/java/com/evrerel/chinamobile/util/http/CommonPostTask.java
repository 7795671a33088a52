/*
 * Runs a POST task and passes its result, which is null on failure, to the callback on the UI
 * thread; any exception the callback throws is logged there.
 */
package com.evrerel.chinamobile.util.http;

import com.evrerel.chinamobile.util.MyLogger;

public class CommonPostTask extends HttpPostTask {
    CommonPostCallback callback;

    public CommonPostTask(CommonPostCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String s) {
        try {
            this.callback.onResult(s);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }
}
