/*
 * Collects the payment password for a wallet payment and drives its verification. When the grid
 * fills, it hides the keyboard, clears the grid, refreshes the token with UpdateToken, then sends
 * a signed verify request through RemoteTask. The reply returns to handler as what 3 and is passed
 * to parseVerifyJson. A verified 200 result starts requestPursePay, other codes switch to
 * PayPasswordIncorrectDialog, and signature or parse errors reset the grid. The close icon and
 * back both return to NormalChoosePayDialog.
 */
package com.talterex.pay.sdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.talterex.pay.sdk.OPPPay;
import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.PwManageBean;
import com.talterex.pay.sdk.bean.outputvo.BaseReponse;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.util.SignUtil;
import com.talterex.pay.sdk.util.UpdateToken;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyPayDialog extends BaseDialog{

	private GridPasswordView gridPasswordView;
	private String payAmount;
	private OPPPayRequestParams oppPayRequestParams;
	private TextView tvPayAmount ;
	/**
	 * Message codes: 9999 resets the grid and raises the keyboard, 3 carries the verify response
	 * JSON, and 9998 only clears the grid. The no-argument Handler runs on the Looper of the
	 * thread that built the dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9999:
				initPasswordView();
				break;
			case 3:
				parseVerifyJson((JSONObject)msg.obj);
				break;
			case 9998:
				gridPasswordView.clearPassword();
				break;
			}
		}
	};
	private MoneyPayDialog moneyPayDialog;
	public MoneyPayDialog(Context context, OPPPayRequestParams oppPayRequestParams) {
		super(context);
		dialogLayoutId= ResourceUtil.getLayoutId(context,"dialog_input_pay_password");
		this.oppPayRequestParams = oppPayRequestParams;
		// The amount is read once here, so later changes to the params object do not change the
		// shown amount.
		this.payAmount = oppPayRequestParams.getPayAmount();
		moneyPayDialog = this;
	}
	
	public void initPasswordView() {
		gridPasswordView.clearPassword();
		gridPasswordView.setFocusable(true);
		showInputSoft();
	}
	/**
	 * 显示输入框的键盘（软键盘）
	 */
	public void showInputSoft(){
		// The toggle runs on the Timer's own thread after 500 ms, and cancelling inside run ends
		// that thread after one run. Because it is a toggle, a keyboard that is already showing
		// would be hidden instead.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(0, 
						InputMethodManager.HIDE_NOT_ALWAYS);	
			}
		}, 500);
	}
	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		gridPasswordView = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
		tvPayAmount = (TextView) findViewById(ResourceUtil.getId(context, "rmb_amount"));
		tvPayAmount.setText(payAmount);
		
		gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onChanged(String psw) {
			}

			@Override
			public void onMaxLength(final String psw) {
				// peekDecorView returns null while the window has no decor, and hiding the
				// keyboard is skipped in that case.
				View view = getWindow().peekDecorView();  
		        if (view != null) {  
		            InputMethodManager inputmanger = (InputMethodManager) context  
		                    .getSystemService(Context.INPUT_METHOD_SERVICE);  
		            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
				}
		        
				GetNewTokenRequest getNewTokenRequest = new GetNewTokenRequest();
				getNewTokenRequest.setAccount_phone(oppPayRequestParams.getPhoneNo());
				getNewTokenRequest.setPlatform_id(oppPayRequestParams.getPlatformId()); 
				getNewTokenRequest.setVerify_time(String.valueOf(System.currentTimeMillis()));
				// The grid is cleared right away through the handler, before the network call. psw
				// is captured as a final parameter, so the typed value is still available later.
				handler.sendEmptyMessage(9998);
				new UpdateToken(context, getNewTokenRequest, new UpdateToken.AfterUpdateToken() {
					@Override
					public void doAfterUpdateTokenSucess() {//验证支付密码
						PwManageBean pwManageBean = new PwManageBean();
						pwManageBean.setPlatform_id(oppPayRequestParams.getPlatformId());
						pwManageBean.setAccount_phone(oppPayRequestParams.getPhoneNo());
						pwManageBean.setVerify_time( String.valueOf(System.currentTimeMillis()));
						// The password is sent as an MD5 of the typed digits followed by a fixed
						// suffix.
						pwManageBean.setAccount_password( SignUtil.md5(psw+"YOUR_PASSWORD_SALT"));
						// Signs the bean's fields with the token UpdateToken has just refreshed.
						// verify_code is set only after signing, so it is not among the signed
						// values.
						String verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(pwManageBean), GlobalParamsUtil.getToken(context));
						pwManageBean.setVerify_code(verifyCode);
						// The reply arrives asynchronously on handler as what 3.
						RemoteTask.verifyPayPassword(BeanConvert.beanToJson(pwManageBean), handler, context);
					}
					@Override
					public void doAfterUpdateTokenFailed() {
						// If the token refresh fails, this dialog closes and TokenExpireDialog
						// takes over, given a fixed intent action string.
						cancel();
						new TokenExpireDialog(context, "chinamobile.send.redpacket").show();
					}
				}).exeute();
			}});
		
		// Runs at creation, so the grid starts empty and the keyboard is requested.
		initPasswordView();
	}
	private void parseVerifyJson(JSONObject json) {
		try {
			// The response signature is checked with the stored token before any field is read. On
			// a mismatch it shows a toast and resets the input without closing the dialog.
			boolean vertifyResponse = SignUtil.verifyResponseVerifyCode(json, GlobalParamsUtil.getToken(context));
			if(!vertifyResponse){
				Toast.makeText(context, "应答验签错误", Toast.LENGTH_SHORT).show();
				initPasswordView();
				return;
			}
			BaseReponse baseReponse = (BaseReponse) BeanConvert.jsonToJavaBean(new BaseReponse(), json);
			// Only result_code "200" counts as success. A null code throws, which lands in the
			// catch and shows the internal-error toast.
			if(baseReponse.getResult_code().equals("200")){
				cancel();
				// OPPPay receives the request params as a map, with null as its third argument.
				OPPPay oppPay = new OPPPay(context, BeanConvert.beanToMap(oppPayRequestParams), null);
				oppPay.requestPursePay();
					return;
			}else{
				cancel();
				// Any other code replaces this dialog with PayPasswordIncorrectDialog, which shows
				// the server's result_msg.
				new PayPasswordIncorrectDialog(context, baseReponse.getResult_msg(), oppPayRequestParams).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
			initPasswordView();
		}
	}
	
	/**
	 * Does not call BaseDialog.onClick, so iv_cancel is handled here. It reopens the chooser with
	 * the stored balance and both flags true.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(context, "iv_cancel")){
			cancel();
			new NormalChoosePayDialog(context, GlobalParamsUtil.getBalance(context),
					true, oppPayRequestParams ,true).show();
    	}
	}
	private String generateRsponseJson(String returnCode, String returnMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("returnCode", returnCode);
			json.put("returnMsg", returnMsg);
			json.put("orderId", oppPayRequestParams.getOrderId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * Back behaves like the close icon: super cancels this dialog, and the chooser is shown again.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		new NormalChoosePayDialog(context, GlobalParamsUtil.getBalance(context), true, oppPayRequestParams, true).show();
	}
}
