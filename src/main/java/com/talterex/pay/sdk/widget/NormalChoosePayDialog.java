/*
 * Lets the user choose wallet payment or requestAliPay for the order held in oppPayRequestParams.
 * The wallet row is disabled when the balance is not enough. Without a payment password, it layers
 * NoPasswordPayDialog on top; otherwise it closes and shows the MoneyPayDialog prepared in
 * initData. The close icon and back both send a 405 cancel result as JSON to the activity that
 * handles a fixed intent action.
 */
package com.talterex.pay.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterex.pay.sdk.OPPPay;
import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalChoosePayDialog extends BaseDialog {
	private RelativeLayout llMoneyPay;
	private RelativeLayout llAliPay;
	private String balance;
	private boolean isSetPayPassword;
	private boolean isBalanceEnough;
	private OPPPayRequestParams oppPayRequestParams;
	private MoneyPayDialog moneyPayDialog;
	private TextView txBalance;
	public NormalChoosePayDialog(Context context,String balance, boolean isSetPayPassword , OPPPayRequestParams oppPayRequestParams, boolean isBalanceEnough) {
		super(context);
		dialogLayoutId= ResourceUtil.getLayoutId(context,"dialog_pay_type_choose_normal");
		this.balance = balance;
		
		// The balance is also stored globally, so MoneyPayDialog can rebuild this chooser later
		// from GlobalParamsUtil.getBalance.
		GlobalParamsUtil.setBalance(context,balance);
		this.isBalanceEnough = isBalanceEnough;
		this.isSetPayPassword = isSetPayPassword;
		this.oppPayRequestParams = oppPayRequestParams;
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		llMoneyPay = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_money_pay"));
		llAliPay = (RelativeLayout) findViewById(ResourceUtil.getId(context, "ll_alipay"));
		txBalance =(TextView) findViewById(ResourceUtil.getId(context, "tv_rest_money"));
		llMoneyPay.setOnClickListener(this);
		llAliPay.setOnClickListener(this);
		// Example: a balance of "12.50" is shown as "钱袋  (余额￥12.50)".
		txBalance.setText("钱袋  (余额￥"+balance+")");
		// A disabled view does not deliver click events, so the wallet row stops responding, and
		// the label is greyed too.
		if(!isBalanceEnough){
			txBalance.setEnabled(false);
			llMoneyPay.setEnabled(false);
		}
	}
	
	@Override
	protected void initData() {
		super.initData();
		// BaseDialog.onCreate runs initData before initEvent, so this MoneyPayDialog exists before
		// any click can reach onClick.
		moneyPayDialog = new MoneyPayDialog(context, oppPayRequestParams);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceUtil.getId(context, "ll_money_pay")){//钱袋支付
			//判断是否设置过支付密码
			if(!isSetPayPassword){
				new NoPasswordPayDialog(context).show();
			}else{
				cancel();
				moneyPayDialog.show();
			}
		}else if(v.getId()==ResourceUtil.getId(context, "iv_cancel")){
			cancel();
			// Produces, for example, {"returnCode":"405","returnMsg":"钱袋支付中途取消","orderId":...}.
			String msg = generateRsponseJson("405", "钱袋支付中途取消");
			// The result goes in the result_response extra, and the flags bring an existing
			// handling activity to the front instead of creating a new one.
			Intent intent = new Intent("chinamobile.send.redpacket");
			intent.putExtra("result_response", msg);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}else if(v.getId()==ResourceUtil.getId(context, "ll_alipay")){
			cancel();
			//到三方支付宝直接请求支付
			OPPPay oppPay = new OPPPay(context, BeanConvert.beanToMap(oppPayRequestParams), null);
			oppPay.requestAliPay();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back sends the same 405 result as the close icon, after super has cancelled the dialog.
		String msg = generateRsponseJson("405", "钱袋支付中途取消");
		Intent intent = new Intent("chinamobile.send.redpacket");
		intent.putExtra("result_response", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	private String generateRsponseJson(String returnCode, String returnMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("returnCode", returnCode);
			json.put("returnMsg", returnMsg);
			// If getOrderId returns null, JSONObject.put removes the key, so orderId is missing
			// from the JSON.
			json.put("orderId", oppPayRequestParams.getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
}
