package com.evrerel.chinamobile.taskflow.http;

import com.evrerel.chinamobile.util.http.HttpPostTask;

/**
 * 任务服务器的 POST 请求（表单参数，签名放在 x-sign 头中）
 */
public class TaskFlowHttpPostTask extends HttpPostTask {
}
