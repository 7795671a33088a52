/*
 * Hands a cash-withdrawal request to DrawCashActivity: drawCash serialises the caller's map to a
 * JSON string and starts that activity with it under the "DrawCashStr" extra.
 */
package com.talterex.pay.sdk;

import android.content.Context;
import android.content.Intent;

import com.talterex.pay.sdk.activity.DrawCashActivity;
import com.talterex.pay.sdk.util.BeanConvert;

import java.util.Map;

import org.json.JSONObject;

public class OPPDrawCash {

	private Map map;

	private Context context;

	private String DrawCashStr ;

	public OPPDrawCash(Context context, Map map) {

		this.context = context;

		this.map = map;
		
	}

	public void drawCash() {
		
		// 将接收的信息转化为JSON字符串，以备传递

		JSONObject jsonObject = BeanConvert.mapToJson(map);

		DrawCashStr = jsonObject.toString();

		Intent intent = new Intent(context, DrawCashActivity.class);

		intent.putExtra("DrawCashStr", DrawCashStr);

		context.startActivity(intent);


	}
}
