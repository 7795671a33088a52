/*
 * Static helpers for the red-packet screens: money rounding, time display, and signing a pay
 * request through the pay SDK's own map conversion and verify-code routine.
 */
package com.evrerel.chinamobile.redpacket.util;

import android.widget.TextView;

import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.SignUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 红包页面共用的小工具：金额取两位小数、显示时间、给支付请求签名。
 */
public class RedPacketUtil {

	/** 四舍五入到分 */
	public static double changeDouble(double value) {
		// BigDecimal.valueOf works from the double's shortest decimal form, so 1.005 rounds to
		// 1.01 and 2.344 rounds to 2.34.
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** 时间为秒 */
	public static void formatTime(TextView view, int seconds) {
		// Multiplying by 1000L promotes to long first; a seconds value of 1,700,000,000 times an
		// int 1000 would overflow.
		formatTime(view, seconds * 1000L);
	}

	/** 时间为毫秒 */
	public static void formatTime(TextView view, long millis) {
		// Uses the device's default time zone and locale, and shows no year.
		view.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis)));
	}

	/** 支付请求的校验码：各参数按名排序拼接后取 MD5 */
	@SuppressWarnings("unchecked")
	public static String getSign(OPPPayRequestParams params) {
		// The unchecked cast assumes beanToMap returns string keys and values.
		return SignUtil.getVerifyCode((Map<String, String>) BeanConvert.beanToMap(params));
	}
}
