/*
 * Starts a payment in one of three modes. The constructor copies the caller's map into
 * OPPPayRequestParams. Each request method builds an AdvPay XML document from those fields with
 * getAdvPayXml. It then passes the document to ConfirmPay with a pay-type number, the gateway URL
 * and a type string, and calls pay(). Any exception is only logged, so the caller gets no failure
 * signal from these methods.
 */
package com.talterex.pay.sdk;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.inter.OPPPayCallBack;
import com.talterex.pay.sdk.util.BeanConvert;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 此类是请求支付的入口类，此类中的方法实现了传递支付方式的功能
 */

public class OPPPay {

	private String TAG = "OPPPay";

	// 商城给我传递过来的信息
	private Map<String, String> srcMap;

	// 和商城的接口，接收商城给传递的数据
	private OPPPayCallBack oppPayCallBack;

	// 存储商城传过来信息的bean
	private OPPPayRequestParams oppPayRequestParams = new OPPPayRequestParams();

	private Context context;

	public OPPPay(Context context, Map map, OPPPayCallBack oppPayCallBack) {

		this.context = context;

		this.srcMap = map;

		this.oppPayCallBack = oppPayCallBack;

		oppPayRequestParams = (OPPPayRequestParams) BeanConvert.mapToJavaBean(oppPayRequestParams, map);
	}

	// 开始充值
	public void requestCharge() {
		try {
			// Recharge passes pay type 2 and uses "2" both as PayTypeInfo and as the last
			// argument. Alipay below differs only in using "1" for both.
			new ConfirmPay(context, 2, getAdvPayXml("2"), "https://pay.payment-gateway.example/core/paymanage", "2").pay();
		} catch (Exception exception) {
			Log.e(TAG, exception.getMessage());
		}
	}

	// 开始钱包支付
	public void requestPursePay() {

		try {
			// 此处是我们调用钱包支付的入口
			// 参数1：要调用钱包的上下文
			// 参数2：钱包的支付方式
			// 参数3：通过方法getAdvPayXml(String str)生成的xml字符串
			//参数4：表示向这个url传递参数
			new ConfirmPay(context, 7, getAdvPayXml("1"), "https://pay.payment-gateway.example/core/paymanage","1").pay();
		} catch (Exception exception) {
			Log.e(TAG, exception.getMessage());
		}
	}

	// 开始支付宝支付
	public void requestAliPay() {
		try {
			new ConfirmPay(context, 2, getAdvPayXml("1"), "https://pay.payment-gateway.example/core/paymanage","1").pay();
		} catch (Exception exception) {
			Log.e(TAG, exception.getMessage());
		}
	}

	// 根据传输的信息，传递出xml数据给钱包
	private String getAdvPayXml(String payTypeInfo) {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			String encoding = "UTF-8";

			// This writes a UTF-8 XML declaration with standalone set to "no".
			serializer.startDocument(encoding, false);
			serializer.startTag(null, "AdvPay");
			// 第一级信息
			serializer.startTag(null, "PubInfo");
			serializer.startTag(null, "Version");
			serializer.text("1.00");
			serializer.endTag(null, "Version");
			serializer.startTag(null, "TransactionId");
			serializer.text(oppPayRequestParams.getTransactionId());
			serializer.endTag(null, "TransactionId");
			serializer.startTag(null, "PayTypeInfo");
			serializer.text(payTypeInfo);
			serializer.endTag(null, "PayTypeInfo");
			serializer.startTag(null, "TransactionDate");
			serializer.text(oppPayRequestParams.getTransacitonDate());
			serializer.endTag(null, "TransactionDate");
			serializer.startTag(null, "OriginId");
			serializer.text(oppPayRequestParams.getOriginId());
			serializer.endTag(null, "OriginId");
			serializer.startTag(null, "ReturnCode");
			// ReturnCode and ReturnMsg carry literal bracketed text, not values from the request.
			serializer.text("[ReturnCode]");
			serializer.endTag(null, "ReturnCode");
			serializer.startTag(null, "ReturnMsg");
			serializer.text("[ReturnMsg]");
			serializer.endTag(null, "ReturnMsg");
			serializer.startTag(null, "VerifyCode");
			serializer.text(oppPayRequestParams.getVerifyCode());
			serializer.endTag(null, "VerifyCode");
			serializer.startTag(null, "PayTypes");
			// This lists the two pay-type numbers that the request methods pass to ConfirmPay, 2
			// and 7.
			serializer.text("[2,7]");
			serializer.endTag(null, "PayTypes");
			serializer.endTag(null, "PubInfo");

			// 第二级信息
			serializer.startTag(null, "BusiData");
			serializer.startTag(null, "AccountType");
			serializer.text(oppPayRequestParams.getAccountType());
			serializer.endTag(null, "AccountType");
			serializer.startTag(null, "AccountCode");
			serializer.text(oppPayRequestParams.getAccountCode());
			serializer.endTag(null, "AccountCode");
			serializer.startTag(null, "PayInfo");
			serializer.text(oppPayRequestParams.getPayInfo());
			serializer.endTag(null, "PayInfo");
			serializer.startTag(null, "OrderId");
			serializer.text(oppPayRequestParams.getOrderId());
			serializer.endTag(null, "OrderId");
			serializer.startTag(null, "PayAmount");
			serializer.text(oppPayRequestParams.getPayAmount());
			serializer.endTag(null, "PayAmount");
			
			//这个地方应该传入跳转的页面
			serializer.startTag(null, "PayNotifyPageURL");
			serializer.text("http://www.baidu.com");
			serializer.endTag(null, "PayNotifyPageURL");

			serializer.startTag(null, "PayNotifyIntURL");
			serializer.text("http://www.qq.com");
			serializer.endTag(null, "PayNotifyIntURL");

			serializer.endTag(null, "BusiData");

			serializer.endTag(null, "AdvPay");
			serializer.endDocument();
		}

		catch (IllegalArgumentException e) {

			throw new IllegalStateException("AdvPay XML could not be built", e);

		} catch (IllegalStateException e) {

			throw new IllegalStateException("AdvPay XML could not be built", e);

		} catch (IOException e) {
			throw new IllegalStateException("AdvPay XML could not be built", e);
		}
		// toString——返回由字符串缓冲区表示的字符串
		String xmlStr = writer.toString();

		return xmlStr;
	}
}
