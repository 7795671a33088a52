/*
 * Handles the response string of an HTTP GET for the points feature and reports the outcome to a
 * PointParser. An empty response, a JSON parse error, or a status of 0 all go to onFailed, the
 * last one with the server's msg. Any other status passes the whole parsed object to onFinish. The
 * request type only gates acceptance, since all four enum values lead to the same onFinish call.
 */
package com.evrerel.chinamobile.point.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpGetTask;

public class PointGetTask extends HttpGetTask{

    private Context context;
    private PointRequestType type;
    private PointParser parser;

    public PointGetTask(Context context, PointRequestType type,PointParser parser) {
        this.context = context;
        this.type=type;
        this.parser=parser;
    }

    @Override
    protected void onPostExecute(String result) {
        if(TextUtils.isEmpty(result)){
            parser.onFailed(null);
            MyLogger.getLogger("PointGetTask").d("服务器返回为空");
        }else{
            try {
                JSONObject resultObject = JSON.parseObject(result);
                // fastjson's getIntValue yields 0 for a missing field, so a response without
                // status is treated as a failure.
                int status = resultObject.getIntValue("status");
                if(status==0){
                    String msg = resultObject.getString("msg");
                    parser.onFailed(msg);
                }else{
                    switch (type){
                        case home:
                            parser.onFinish(resultObject);
                            break;
                        case sign:
                            parser.onFinish(resultObject);
                            break;
                        case show:
                            parser.onFinish(resultObject);
                            break;
                        case list:
                            parser.onFinish(resultObject);
                            break;
                        default:
                            parser.onFailed(null);
                            break;
                    }
                }
            } catch (Exception e) {
                MyLogger.getLogger("PointGetTask").d("数据解析失败"+e.toString());
                parser.onFailed(null);
            }
        }
    }

}
