/*
 * Fetches the payer's account details and opens the pay-method dialog for one payment request. The
 * constructor copies the caller's map into an OPPPayRequestParams bean. requestChoosePayType
 * stores the caller's token and then sends a signed user-info request through RemoteTask. The
 * reply comes back on the handler, which closes the progress dialog. parseGetUserInfoResponse then
 * checks the reply and shows NormalChoosePayDialog with the balance, the password flag and whether
 * the balance covers the amount. Each failure is reported as a JSON result through ResultCallback,
 * using code 420 for a bad signature and 404 otherwise.
 */
package com.talterex.pay.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.GetUserInfoRequest;
import com.talterex.pay.sdk.inter.OPPPayCallBack;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.FormatValueStringUtil;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.ResultCallback;
import com.talterex.pay.sdk.util.SignUtil;
import com.talterex.pay.sdk.widget.NormalChoosePayDialog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPPChoosePayType {

	private String TAG = "OPPChoosePayType";

	private ProgressDialogUtil showDialog;

	private GetNewTokenRequest getNewTokenRequest;

	private Context context;

	private OPPPayCallBack oppPayCallBack;

	private OPPPayRequestParams oppPayRequestParams = new OPPPayRequestParams();

	public OPPChoosePayType(Context context, Map map, OPPPayCallBack oppPayCallBack) {

		this.context = context;

		showDialog = new ProgressDialogUtil(context);

		this.oppPayCallBack = oppPayCallBack;

		oppPayRequestParams = (OPPPayRequestParams) BeanConvert.mapToJavaBean(oppPayRequestParams, map);

		getNewTokenRequest = new GetNewTokenRequest();

		getNewTokenRequest.setAccount_phone(oppPayRequestParams.getPhoneNo());

		getNewTokenRequest.setPlatform_id(oppPayRequestParams.getPlatformId());

		getNewTokenRequest.setVerify_time(String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * The token must be stored first, because beginChoosePayType reads it back from
	 * GlobalParamsUtil to sign the request.
	 */
	public void requestChoosePayType() {

		GlobalParamsUtil.setToken(context, oppPayRequestParams.getToken());

		beginChoosePayType();
	}

	private void beginChoosePayType() {

		GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest();

		getUserInfoRequest.setAccount_phone(oppPayRequestParams.getPhoneNo());
		getUserInfoRequest.setPlatform_id(oppPayRequestParams.getPlatformId());
		// The request fields, including this timestamp, are set before signing so that they are
		// part of the map the verify code is computed from.
		getUserInfoRequest.setVerify_time(String.valueOf(System.currentTimeMillis()));

		String verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(getUserInfoRequest),
				GlobalParamsUtil.getToken(context));

		// The verify code is set only after signing, so it is never part of its own input.
		getUserInfoRequest.setVerify_code(verifyCode);

		// The handler dismisses this dialog on every message it receives, whatever its code.
		showDialog.show("");

		RemoteTask.getUserInfo(BeanConvert.beanToJson(getUserInfoRequest), handler, context);

	}

	private void parseGetUserInfoResponse(JSONObject jsonObject) {
		JSONObject jo = null;

		try {

			// A reply whose signature does not check against the stored token is reported with
			// code 420, and no dialog is shown.
			if (!SignUtil.verifyResponseVerifyCode(jsonObject, GlobalParamsUtil.getToken(context))) {

				Toast.makeText(context, "应答验签错误", Toast.LENGTH_SHORT).show();

				String msg = SignUtil.generateRsponseJson("420", "应答验签错误");

				ResultCallback.sendIntentCallback(context, "chinamobile.send.redpacket", msg);

				return;
			}
			String result_code = jsonObject.getString("result_code");

			// Any result_code other than "200" is reported to the caller as 404 with the
			// network-unavailable text.
			if (!result_code.equals("200")) {
				Toast.makeText(context, "服务器异常，攻城狮卖命修复，请重新尝试", Toast.LENGTH_LONG).show();
				String msg = SignUtil.generateRsponseJson("404", "网络连接不可用");

				ResultCallback.sendIntentCallback(context, "chinamobile.send.redpacket", msg);
				return;
			}

			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Only the first entry of data is read. An empty array or a missing field throws, and
			// the catch block reports it as 404.
			jo = (JSONObject) jsonArray.get(0);

			boolean isSetPayPassword = true;

			String pwStr = jo.getString("account_password");

			// An account_password value of "0" means no pay password is set. Any other value
			// leaves the flag true.
			if (pwStr != null && pwStr.equals("0")) {
				isSetPayPassword = false;
			}

			// The balance arrives as an integer in cents and is divided by 100 below, so 1234
			// becomes 12.34.
			int balance = jo.getInt("account_balance");

			double dBalance = balance;

			dBalance = dBalance / 100;

			String sBalance = FormatValueStringUtil.fomatDoubleString(dBalance);

			boolean isBalanceEnough = true;

			// The pay amount is parsed as a number in the same unit as dBalance. For example, a
			// balance of 12.34 against "12.50" marks the balance as not enough. A null or
			// non-numeric amount throws into the catch block.
			if (dBalance < Double.parseDouble(oppPayRequestParams.getPayAmount())) {

				isBalanceEnough = false;
			}

			new NormalChoosePayDialog(context, sBalance, isSetPayPassword, oppPayRequestParams, isBalanceEnough).show();

		} catch (Exception e) {

			Log.e(TAG, e.toString());

			Toast.makeText(context, "服务器异常，攻城狮卖命修复，请重新尝试", Toast.LENGTH_SHORT).show();

			String msg = SignUtil.generateRsponseJson("404", "网络连接不可用");

			ResultCallback.sendIntentCallback(context, "chinamobile.send.redpacket", msg);

		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * the constructor must run on a thread that has one, normally the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The dialog is dismissed before the switch, so it also closes for message codes that
			// are ignored.
			showDialog.dismiss();

			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				parseGetUserInfoResponse((JSONObject) msg.obj);

				break;

			// Code 9999 from the remote call is reported to the caller as a 404 network failure.
			case 9999:
				String mesg = SignUtil.generateRsponseJson("404", "网络连接不可用");

				ResultCallback.sendIntentCallback(context, "chinamobile.send.redpacket", mesg);

				break;

			default:
				break;
			}

		}
	};
}
