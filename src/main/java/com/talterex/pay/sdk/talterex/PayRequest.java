package com.talterex.pay.sdk.talterex;

import android.app.Activity;
import android.os.Handler;

import com.talterex.pay.sdk.alipay.Alipay;
import com.talterex.pay.sdk.bean.PayRequestParams;
import com.talterex.pay.sdk.exception.PayException;
import com.talterex.pay.sdk.tenpay.Tenpay;

import org.json.JSONException;

/**
 * Picks the payment implementation for the given type and returns the result string it produced.
 */
public class PayRequest {

	private Activity mContext;
	private static final String TAG = PayRequest.class.getSimpleName();
	private String payResult;

	public PayRequest(Activity mContext, Handler mHandler) {
		this.mContext = mContext;
	}

	public String pay(PayRequestParams.PayTypes payType, PayRequestParams requestParams) throws JSONException, PayException {
		switch (payType) {
		case alipay:
			doAlipay(payType, requestParams);
			break;

		case cmpay:
			doTalteRex(payType, requestParams);
			break;

		case tenpay:
			doTenpay(payType, requestParams);
			break;
		case balancepay:
			doBalancePay(payType, requestParams);
		default:
			break;
		}
		// payResult is a field, so a type with no case returns whatever an earlier call left, or
		// null on first use.
		return payResult;
	}

	/**
	 * 余额支付
	 * 
	 * @param payType
	 * @param requestParams
	 * @throws JSONException
	 * @throws PayException
	 */
	private void doBalancePay(PayRequestParams.PayTypes payType, PayRequestParams requestParams) throws JSONException, PayException {
		// Balance pay completes inside Basepay.pay and never reaches onPay, so onPay can return
		// null here.
		Basepay balancepay = new Basepay(mContext, requestParams) {

			@Override
			protected String onPay(String params) throws JSONException {
				return null;
			}
		};

		payResult = balancepay.pay(payType);
	}

	/**
	 * 手机支付
	 * 
	 * @param payType
	 * @param requestParams
	 * @throws JSONException
	 * @throws PayException
	 */
	private void doTalteRex(PayRequestParams.PayTypes payType, PayRequestParams requestParams) throws JSONException, PayException {
		// A new TalteRex is built on each call, so its once-only start guard covers a single call
		// only.
		TalteRex talterex = new TalteRex(mContext, requestParams);
		payResult = talterex.pay(payType);
	}

	/**
	 * 支付宝
	 * 
	 * @param payType
	 * @param requestParams
	 * @throws JSONException
	 * @throws PayException
	 */
	private void doAlipay(PayRequestParams.PayTypes payType, PayRequestParams requestParams) throws JSONException, PayException {
		Alipay alipay = new Alipay(mContext, requestParams);
		payResult = alipay.pay(payType);
	}

	/**
	 * 财付通支付
	 * 
	 * @param payType
	 * @param requestParams
	 * @throws JSONException
	 * @throws PayException
	 */
	private void doTenpay(PayRequestParams.PayTypes payType, PayRequestParams requestParams) throws JSONException, PayException {
		Tenpay tenpay = new Tenpay(mContext, requestParams);
		payResult = tenpay.pay(payType);
	}

}
