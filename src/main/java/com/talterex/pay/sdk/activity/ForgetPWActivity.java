/*
 * Runs the forgotten-password check: it reads account data from the launching intent, asks the
 * server to text a code to the account phone, and then submits the code the user typed. Each
 * button first refreshes the token with UpdateToken, and only on success builds and signs a
 * request, so the signature always uses the refreshed token. Server replies arrive at MyHandler,
 * which checks each reply's signature before reading result_code. A verified code opens a dialog
 * showing the masked phone, and a failed token refresh opens TokenExpireDialog.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.PwManageBean;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.util.SMSUtil;
import com.talterex.pay.sdk.util.SignUtil;
import com.talterex.pay.sdk.util.UpdateToken;
import com.talterex.pay.sdk.util.UpdateTokenUtil;
import com.talterex.pay.sdk.widget.MyDialog;
import com.talterex.pay.sdk.widget.TokenExpireDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWActivity extends Activity
{
    /**
     * Receives the send-SMS reply (what 4) and the verify reply (what 5); it is created only after
     * the phone check passes, so a closed screen never gets one.
     */
    private MyHandler myHandler;
    /**
     * Masked phone number, used both in the reminder text and in the dialog shown after successful
     * verification.
     */
    private String phoneStr;

    private final Context context = this;
    private String phoneNo;
    private EditText verfyCodeET;
    private Button button;
    private String smsCode;
    /**
     * Read from the "ForgetEntrance" extra, defaulting to 0; afterTokenExpire only compares it
     * against 11.
     */
    private int entrance;
    private ProgressDialogUtil progressDialogUtil;
    /**
     * Supplies platform_id, account_phone and verify_time to every token refresh and signed
     * request.
     */
    private JSONObject inputJo;
    private String PwManagerStr;
    private TextView remindTV;
    private Button nextButton;
    private JSONObject sendSMSJson;
    private JSONObject verifySMSJson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getLayoutId(this, "activity_verifysms"));

        progressDialogUtil = new ProgressDialogUtil(this);

        PwManagerStr = getIntent().getStringExtra("PwManagerStr");
        entrance = getIntent().getIntExtra("ForgetEntrance", 0);
        try
        {
            // A missing extra, malformed JSON or a missing account_phone key ends in the catch and
            // leaves phoneNo null, so the check below closes the screen.
            inputJo = new JSONObject(PwManagerStr);
            phoneNo = inputJo.get("account_phone").toString();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // Without a usable account phone the screen cannot work, so it closes.
        if (phoneNo == null || phoneNo.length() < 11)
        {
            finish();
            return;
        }

        nextButton = (Button)findViewById(ResourceUtil.getId(this, "next"));
        button = (Button)findViewById(ResourceUtil.getId(this, "sendSMS"));
        verfyCodeET = (EditText)findViewById(ResourceUtil.getId(this, "verifyCode"));
        remindTV = (TextView)findViewById(ResourceUtil.getId(this, "remind_tv"));

        String remindStr = remindTV.getText().toString();
        // Keeps the first three and last four of eleven digits, e.g. "12345678901" becomes
        // "123****8901"; the length check above guarantees substring(7, 11) is in range.
        phoneStr = phoneNo.substring(0, 3) + "****" + phoneNo.substring(7, 11);

        // The layout's reminder text carries a "####" placeholder that receives the masked number.
        remindStr = remindStr.replace("####", phoneStr);
        remindTV.setText(remindStr);

        myHandler = new MyHandler();

        verfyCodeET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // Only exactly six characters hides the keyboard; nothing is submitted
                // automatically, the user still presses next.
                if (s.length() == 6)
                {
                    View view = getWindow().peekDecorView();
                    if(view != null)
                    {
                        InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        ImageView backIV = (ImageView)findViewById(ResourceUtil.getId(this, "back_Iv"));
        backIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                try {
                    if(inputJo !=null)
                    {
                        // Next is enabled as soon as a send is attempted, before the token refresh
                        // or SMS reply is known.
                        nextButton.setEnabled(true);
                        GetNewTokenRequest getNewTokenRequest =  UpdateTokenUtil.getTokenRequestOj(inputJo.get("platform_id").toString(), inputJo.get("account_phone").toString(), inputJo.get("verify_time").toString());
                        // getVerifyCode runs only from the success callback, after the token has
                        // been refreshed; failure goes to afterTokenExpire instead.
                        UpdateToken updateToken = new UpdateToken(ForgetPWActivity.this, getNewTokenRequest,new UpdateToken.AfterUpdateToken() {
							
							@Override
							public void doAfterUpdateTokenSucess() {
								getVerifyCode();
								
							}
							
							@Override
							public void doAfterUpdateTokenFailed() {
								afterTokenExpire();
								
							}
						});
                        updateToken.exeute();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                smsCode = verfyCodeET.getText().toString();
                // Empty or whitespace-only input shows a toast and returns before any token
                // refresh or network call.
                if (smsCode == null || smsCode.trim().equals("")) {
                    Toast.makeText(ForgetPWActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                	 GetNewTokenRequest getNewTokenRequest =  UpdateTokenUtil.getTokenRequestOj(inputJo.get("platform_id").toString(), inputJo.get("account_phone").toString(), inputJo.get("verify_time").toString());
                     // Same refresh-then-act pattern as the send button, so verifyMessageCode
                     // signs with the refreshed token.
                     UpdateToken updateToken = new UpdateToken(ForgetPWActivity.this, getNewTokenRequest,new UpdateToken.AfterUpdateToken() {
 						
 						@Override
 						public void doAfterUpdateTokenSucess() {
 							verifyMessageCode();
 							
 						}
 						
 						@Override
 						public void doAfterUpdateTokenFailed() {
 							afterTokenExpire();
 							
 						}
 					});
                     updateToken.exeute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void afterTokenExpire()
    {
        // Value 11 selects one target string for TokenExpireDialog; every other value, including
        // the default 0, selects the other.
        if(entrance==11)
        {   
            new TokenExpireDialog(context, "chinamobile.send.redpacket").show();
        }
        else
        {
            new TokenExpireDialog(context, "com.talterex.pay.sdk.activity.setpassword").show();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode()
    {
        PwManageBean pwManageBean = new PwManageBean();
        try {
            pwManageBean.setPlatform_id(inputJo.get("platform_id").toString());
            pwManageBean.setAccount_phone(inputJo.get("account_phone").toString());
            pwManageBean.setVerify_time(inputJo.get("verify_time").toString());

            // The map is taken before verify_code is set, so the signature covers only
            // platform_id, account_phone and verify_time, keyed with the token stored by the
            // preceding refresh.
            String verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(pwManageBean), GlobalParamsUtil.getToken(ForgetPWActivity.this));
            pwManageBean.setVerify_code(verifyCode);
            sendSMSJson = BeanConvert.beanToJson(pwManageBean);

            // MyHandler dismisses this progress dialog when any reply message arrives.
            progressDialogUtil.show("");
            // The reply is posted to myHandler with what 4; the button is also handed to SMSUtil.
            SMSUtil.getVerifyCode(ForgetPWActivity.this, phoneNo,button, sendSMSJson, myHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送最终短信验证码
     */
    private void verifyMessageCode()
    {

        PwManageBean pwManageBean = new PwManageBean();
        try {
            pwManageBean.setPlatform_id(inputJo.get("platform_id").toString());
            pwManageBean.setAccount_phone(inputJo.get("account_phone").toString());
            pwManageBean.setVerify_time(inputJo.get("verify_time").toString());

            // Set before signing so the typed code is included in the signed map.
            pwManageBean.setPhone_txt(smsCode);

            String verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(pwManageBean), GlobalParamsUtil.getToken(ForgetPWActivity.this));
            pwManageBean.setVerify_code(verifyCode);
            verifySMSJson = BeanConvert.beanToJson(pwManageBean);

            progressDialogUtil.show("");

            // The reply is posted to myHandler with what 5.
            RemoteTask.verifyMessageCode(verifySMSJson, myHandler, ForgetPWActivity.this);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Built in onCreate on the main thread, so handleMessage runs on the UI thread where toasts
     * and dialogs may be shown.
     */
    private class MyHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            // Dismissed first for every message, including unknown codes and null payloads, so the
            // progress dialog never stays up.
            progressDialogUtil.dismiss();
            super.handleMessage(msg);
            try
            {
                JSONObject sendSmsJO;
                JSONObject verifySmsJO;
                switch (msg.what)
                {

                // 发送短信验证码的应答
                case 4:
                    sendSmsJO = (JSONObject)msg.obj;
                    // A null payload ends the case silently apart from the dismissed progress
                    // dialog.
                    if (sendSmsJO != null)
                    {
                        // The reply's signature is checked with the current token before
                        // result_code is trusted; a mismatch only shows the signature-error toast.
                        if(SignUtil.verifyResponseVerifyCode(sendSmsJO, GlobalParamsUtil.getToken(ForgetPWActivity.this)))
                        {
                            // Only the string "200" counts as success; any other code shows the
                            // server's result_msg.
                            if (sendSmsJO.get("result_code").toString().equals("200"))
                            {
                                Toast.makeText(ForgetPWActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(ForgetPWActivity.this, sendSmsJO.get("result_msg").toString(), Toast.LENGTH_SHORT).show();
                            }

                        }
                        else
                        {
                            Toast.makeText(ForgetPWActivity.this, "应答验签错误", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                // 校验短信验证码的应答
                case 5:
                    verifySmsJO = (JSONObject)msg.obj;
                    if (verifySmsJO != null)
                    {
                        if(SignUtil.verifyResponseVerifyCode(verifySmsJO, GlobalParamsUtil.getToken(ForgetPWActivity.this)))
                        {
                            if (verifySmsJO.get("result_code").toString().equals("200"))
                            {
                                // Success opens MyDialog with the activity_sendpw layout and the
                                // masked phone number.
                                Dialog dialog = new MyDialog(ForgetPWActivity.this, ResourceUtil.getLayoutId(ForgetPWActivity.this, "activity_sendpw"),
                                        ResourceUtil.getStyleId(ForgetPWActivity.this, "Theme.CustomDialog"), phoneStr);
                                dialog.show();
                            }
                            else
                            {
                                Toast.makeText(ForgetPWActivity.this, verifySmsJO.get("result_msg").toString(), Toast.LENGTH_SHORT).show();
                            }

                        }
                        else
                        {
                            Toast.makeText(ForgetPWActivity.this, "应答验签错误", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                default:
                    break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Toast.makeText(ForgetPWActivity.this, "应答数据解析错误", Toast.LENGTH_SHORT).show();
            }

        }

    }

}
