/*
 * Callback for PointGetTask: onFinish gets the parsed JSON, and onFailed gets a server message or
 * null.
 */
package com.evrerel.chinamobile.point.task;

import com.alibaba.fastjson.JSONObject;

public interface PointParser {

    public void onFinish(JSONObject object);

    public void onFailed(String msg);

}
