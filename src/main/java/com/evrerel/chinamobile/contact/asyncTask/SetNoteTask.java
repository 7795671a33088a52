/*
 * Posts a note change and turns the JSON reply into one Parser callback. onFinish is called when
 * the status field equals 1. onFail is called for an empty body, any other status, or a parse
 * error.
 */
package com.evrerel.chinamobile.contact.asyncTask;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;

public class SetNoteTask extends HttpPostTask {
    private Parser parser;
    public  SetNoteTask(Parser parser)
    {
        this.parser = parser;
    }
    @Override
    protected void onPostExecute(String s) {
        if(TextUtils.isEmpty(s))
        {
            parser.onFail();
        }else
        {
            try{
                JSONObject object = JSON.parseObject(s);
                // getIntValue yields 0 when status is absent, so a reply without a status counts
                // as a failure.
                int status = object.getIntValue("status");
                if(status == 1)//成功
                {
                    parser.onFinish();
                }else
                {
                    //失败
                    parser.onFail();
                }

            }catch (Exception e)
            {
                MyLogger.getLogger("SetNoteTask").d("解析错误"+e.toString());
                parser.onFail();
            }
        }
    }
    public static interface  Parser{
        public void onFinish();
        public void onFail();
    }
}
