/*
 * Runs a payment through the Alipay SDK and maps its outcome to a result string. The constructor
 * loads the public key into Global.PUBLIC from assets once; PayResult later reads it to verify
 * signatures. pay stores the pay type for the XML builder and then delegates to Basepay. onPay
 * sends an order string to PayTask, parses the reply with PayResult and chooses a result. Two
 * private builders format the data for a verified outcome as JSON or as XML.
 */
package com.talterex.pay.sdk.alipay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.talterex.pay.sdk.Global;
import com.talterex.pay.sdk.bean.OPPPayResponseParams;
import com.talterex.pay.sdk.bean.PayRequestParams;
import com.talterex.pay.sdk.talterex.Basepay;
import com.talterex.pay.sdk.exception.PayException;
import com.talterex.pay.sdk.util.AssetsUtil;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.VerifySignUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class Alipay extends Basepay {

	private PayRequestParams.PayTypes mPayTypes;

	public Alipay(Context context, PayRequestParams payRequestParams) {
		super(context, payRequestParams);
		TAG = Alipay.class.getSimpleName();

		mPayRequestParams = payRequestParams;

		if (TextUtils.isEmpty(Global.PUBLIC)) {
			// The key is loaded only while Global.PUBLIC is empty, so the first instance reads
			// publicKey.data and later ones reuse it. It must be set before a PayResult is built,
			// because the signature check reads it.
			Global.PUBLIC = AssetsUtil.getFromAssets(context, "publicKey.data");
		}
		Log.d(TAG, "publicKey: " + Global.PUBLIC);
	}

	@Override
	public String pay(PayRequestParams.PayTypes payTypes) throws JSONException, PayException {
		mPayTypes = payTypes;

		return super.pay(payTypes);
	}

	protected String onPay(final String result) throws JSONException {
		// mContext must be an Activity, because PayTask is built from one.
		PayTask alipay = new PayTask((Activity) mContext);

		String res;
		String payRes = alipay.pay(result);
		Log.d(TAG, "onPay.payRes = " + payRes);

		// 对支付结果进行解析
		PayResult payResult = new PayResult(payRes);
		payResult.getResult();
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为“9000”则代表支付成功

		// 返回包括四类：支付成功
		// 正在处理
		// 支付失败
		// 用户放弃支付
		String payStatus = payResult.getPayStatus(resultStatus);
		// Order matters: unknown codes ("-1") and user cancels ("3") are ignored before the
		// signature check. For example, 6002 maps to "-1" and gives ignore_pay, while 4000 maps to
		// "1" and, once the signature verifies, returns the table message for 4000.
		if (TextUtils.equals(payStatus, "-1")) {
			res = "ignore_pay";
		} else if (TextUtils.equals(payStatus, "3")) {
			// 用户点击取消不需要回调
			res = "ignore_pay";
		} else if (!payResult.getCheckSign()) {
			res = "验证支付宝失败，非法支付宝钓鱼";
		} else if (TextUtils.equals(payStatus, "0")) {
			res = generateRsponseJson("200", "支付成功");
		} else {
			res = payResult.getResultStatusMsg(resultStatus);
		}

		Log.d(TAG, "res:--" + res);
		return res;
	}

	private String getVerifySignSuccessJson(String status, String result) {
		String payAmount = getAlipayValue(result, "total_fee");
		String doneCode = getAlipayValue(result, "out_trade_no");
		String payDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The status gets three leading zeros, so "0" gives return code "0000"; any status other
		// than 0, 1 or 2 keeps an empty message.
		String returnCode = "000" + status;
		String returnMsg = "";
		if ("0".equals(status)) {
			returnMsg = "支付成功";
		} else if ("1".equals(status)) {
			returnMsg = "支付失败";
		} else if ("2".equals(status)) {
			returnMsg = "等待支付";
		}

		OPPPayResponseParams oppPayResponseParams = new OPPPayResponseParams();
		oppPayResponseParams.setDoneCode(doneCode);
		oppPayResponseParams.setOrderId(mPayRequestParams.getOrderId());
		oppPayResponseParams.setPayAmount(payAmount);
		oppPayResponseParams.setPayDate(payDate);
		oppPayResponseParams.setReturnCode(returnCode);
		oppPayResponseParams.setReturnMsg(returnMsg);
		oppPayResponseParams.setStatus(status);
		oppPayResponseParams.setTransactionId(mPayRequestParams.getTransactionId());

		return BeanConvert.beanToJson(oppPayResponseParams).toString();
	}

	private String getVerifySignSuccessXml(String status, String result) {
		String payAmount = getAlipayValue(result, "total_fee");
		String doneCode = getAlipayValue(result, "out_trade_no");
		String payDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String returnCode = "000" + status;
		String returnMsg = "";

		if ("0".equals(status)) {
			returnMsg = "支付成功";
		} else if ("1".equals(status)) {
			returnMsg = "支付失败";
		} else if ("2".equals(status)) {
			returnMsg = "等待支付";
		}

		// mPayTypes is set by pay, so this must not run before pay has been called.
		String xml = VerifySignUtil.getVerifySignSuccessXml(mPayTypes.name(), mPayRequestParams.getTransactionId(),
				status, mPayRequestParams.getOrderId(), payAmount, doneCode, payDate, returnCode,
				mPayRequestParams.getTransactionDate(), mPayRequestParams.getOriginId(), returnMsg,
				mPayRequestParams.getVersion());
		return xml;
	}
}
