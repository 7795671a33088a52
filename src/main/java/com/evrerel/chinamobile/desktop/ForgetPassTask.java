/*
 * Posts a request and hands the raw response string to a GetCodeCallback without parsing it. Any
 * exception thrown while delivering is logged rather than propagated.
 */
package com.evrerel.chinamobile.desktop;

import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class ForgetPassTask extends HttpPostTask{
    public ForgetPassTask() {
    }
    public ForgetPassTask(GetCodeCallback cb) {
        this.cb = cb;
    }
    @Override
    protected void onPostExecute(String result) {
        try {
            // With the no-argument constructor cb is null, so this call throws and the exception
            // is only logged.
            cb.onGetCode(result);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }
    GetCodeCallback cb;
}
