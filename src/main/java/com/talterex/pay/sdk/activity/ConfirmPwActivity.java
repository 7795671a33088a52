/*
 * Second step of a payment password change: the user re-enters the new password on a numeric grid,
 * and a match starts a token refresh followed by a signed change request. onCreate reads the new
 * password, the old password and a JSON string of account fields from the launching Intent, wires
 * the views, and raises the keyboard after a short delay. When the grid fills, the entry is
 * compared with the new password. On a match, UpdateToken runs and its success callback calls
 * changePassword, which signs and sends the request. Replies come back through MyHandler, which
 * checks the response signature and returns to ManagePwActivity.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talterex.pay.sdk.bean.inputvo.GetNewTokenRequest;
import com.talterex.pay.sdk.bean.inputvo.PwManageBean;
import com.talterex.pay.sdk.util.BeanConvert;
import com.talterex.pay.sdk.util.GlobalParamsUtil;
import com.talterex.pay.sdk.util.ProgressDialogUtil;
import com.talterex.pay.sdk.util.RemoteTask;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.util.SignUtil;
import com.talterex.pay.sdk.util.UpdateToken;
import com.talterex.pay.sdk.util.UpdateTokenUtil;
import com.talterex.pay.sdk.widget.CancelDialog;
import com.talterex.pay.sdk.widget.TokenExpireDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page for re-entering the new password to confirm it.
 */
public class ConfirmPwActivity extends Activity {

    private GridPasswordView gridView;
    private MyHandler mHandler;
    private RelativeLayout relativeLayout;
    /**
     * Kept so the anonymous callbacks below can pass the activity where a Context is expected.
     */
    private final Context context=this;
    private String newpassword;
    private String oldpassword;
    private String changePwStr;
    /**
     * jsonObject is the parsed changePwStr extra; its platform_id, account_phone and verify_time
     * feed both the token request and the change request. requesJson holds the last change request
     * built.
     */
    private JSONObject jsonObject,requesJson;
    private ProgressDialogUtil progressDialogUtil;

    // Receives the results of the password change request
    private class MyHandler extends Handler {

        /**
         * The progress dialog is dismissed first for every message, including 9998, which is sent
         * before the dialog is shown.
         */
        public void handleMessage(android.os.Message msg) {

            progressDialogUtil.dismiss();
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 2:

                        JSONObject setPwJO=(JSONObject) msg.obj;
                        if (setPwJO != null) {
                            // The response is acted on only if its signature checks out against
                            // the token currently held by GlobalParamsUtil.
                            if(SignUtil.verifyResponseVerifyCode(setPwJO,GlobalParamsUtil.getToken(ConfirmPwActivity.this))) {
                                String resultCode = setPwJO.get("result_code").toString();
                                // A blank or empty result_code produces neither a toast nor
                                // navigation, so the page stays as it is.
                                if(!resultCode.equals(null)&&!resultCode.trim().equals("")) {
                                    if (resultCode.equals("200")) {
                                        Toast.makeText(ConfirmPwActivity.this, "\u5bc6\u7801\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
                                        // Code 200 and every other non-blank code both return to
                                        // ManagePwActivity. CLEAR_TOP with SINGLE_TOP reuses an
                                        // instance of it already in the task and removes the
                                        // activities above it, this one included.
                                        Intent intent = new Intent(ConfirmPwActivity.this, ManagePwActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    } else {
                                        // For a non-200 code the server's result_msg is shown to
                                        // the user.
                                        Toast.makeText(ConfirmPwActivity.this,setPwJO.get("result_msg").toString(),Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(ConfirmPwActivity.this, ManagePwActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                }
                            }else {
                                // On a signature mismatch the user stays on this page with an
                                // emptied grid.
                                Toast.makeText(ConfirmPwActivity.this, "\u5e94\u7b54\u9a8c\u7b7e\u9519\u8bef", Toast.LENGTH_SHORT).show();
                                gridView.clearPassword();
                            }
                        }

                        break;
                    case 9998:

                        // Sent from onMaxLength so the grid is emptied on the main thread before
                        // the token refresh. Execution then falls into default and breaks.
                        gridView.clearPassword();

                    default:
                        break;
                }

            } catch (JSONException e) {
                // Reached when result_code or result_msg is missing from the response JSON.
                e.printStackTrace();
                Toast.makeText(ConfirmPwActivity.this, "\u5e94\u7b54\u6570\u636e\u89e3\u6790\u9519\u8bef", Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_confirmpw"));

        progressDialogUtil=new ProgressDialogUtil(this);

        Intent intent = getIntent();
        newpassword=intent.getStringExtra("newpassword");
        oldpassword=intent.getStringExtra("oldpassword");
        changePwStr=intent.getStringExtra("changePwStr");
        try {
            // If the extra is not valid JSON, jsonObject stays null.
            jsonObject=new JSONObject(changePwStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHandler = new MyHandler();

        relativeLayout=(RelativeLayout)findViewById(ResourceUtil.getId(this, "linearlayout_id"));
        // Tapping the background discards the current entry.
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gridView.clearPassword();
            }
        });
        // Back button asks for confirmation before leaving
        ImageView backIV = (ImageView)findViewById(ResourceUtil.getId(this, "back_Iv"));
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // gridView is read when the click happens, after it is assigned below, so the
                // dialog receives the live view.
                Dialog dialogCancel = new CancelDialog(ConfirmPwActivity.this, ResourceUtil.getLayoutId(ConfirmPwActivity.this, "dialog_remind_cancel"), ResourceUtil.getStyleId(ConfirmPwActivity.this, "Theme.CustomDialog"),gridView);
                dialogCancel.show();

            }
        });

        gridView = (GridPasswordView)findViewById(ResourceUtil.getId(this, "password_view"));
        gridView.setPasswordType(PasswordType.NUMBER);
        // Listens for password input
        gridView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onMaxLength(String Pw) {

                // Hide the soft keyboard once input is complete
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The full entry must equal the newpassword extra exactly. For example, "123456"
                // against "123456" proceeds, while any other entry takes the else branch.
                if(Pw.equals(newpassword)) {

                    // Build the request for a fresh token
                    GetNewTokenRequest getNewToken;
                    try {
                        // The token request is built from three jsonObject fields. A missing key
                        // throws JSONException, which is caught below, so nothing is sent.
                        getNewToken=UpdateTokenUtil.getTokenRequestOj(jsonObject.get("platform_id").toString(),jsonObject.get("account_phone").toString(),jsonObject.get("verify_time").toString());

                        // Clear the password input
                        mHandler.sendEmptyMessage(9998);

                        // Refresh the token, then send the change request
                        UpdateToken updateToken=new UpdateToken(ConfirmPwActivity.this,getNewToken,new UpdateToken.AfterUpdateToken() {
                            @Override
                            public void doAfterUpdateTokenSucess() {
                                // Token refreshed, send the password change request
                                changePassword();
                            }

                            @Override
                            public void doAfterUpdateTokenFailed() {
                                // Token refresh failed
                                new TokenExpireDialog(context, "com.talterex.pay.sdk.activity.setpassword").show();
                            }
                        });
                        // changePassword runs only from the success callback, so it reads the
                        // token from GlobalParamsUtil after the refresh has finished.
                        updateToken.exeute();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }else {
                    // The two entries do not match
                    finish();
                    // On a mismatch the activity finishes, returning the user to the previous
                    // screen, and the toast is still shown.
                    Toast.makeText(ConfirmPwActivity.this, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onChanged(String psw) {
                }
        });

        // Show the soft keyboard after a short delay
        final Timer timer = new Timer();
        // The keyboard is toggled once, 500 ms after onCreate. Cancelling inside run stops the
        // Timer's thread after that single run.
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 500);

    }

    /**
     * Builds the change request from jsonObject and the two passwords, signs it and hands it to
     * RemoteTask. Its reply is delivered to mHandler.
     */
    private void changePassword() {


        PwManageBean pwManageBean = new PwManageBean();
        String verifyCode;

        try {
            pwManageBean.setPlatform_id(jsonObject.get("platform_id").toString());
            pwManageBean.setAccount_phone(jsonObject.get("account_phone").toString());
            // Both passwords are hashed with MD5 after the same fixed suffix is appended, so only
            // the hashes go into the bean.
            pwManageBean.setAccount_new_password(SignUtil.md5(newpassword+"YOUR_PASSWORD_SALT"));
            pwManageBean.setAccount_old_password(SignUtil.md5(oldpassword+"YOUR_PASSWORD_SALT"));
            pwManageBean.setVerify_time(jsonObject.get("verify_time").toString());

            // The verify code is computed from the bean's fields and the current token before
            // verify_code itself is set, then attached to the bean.
            verifyCode = SignUtil.getVerifyCode(BeanConvert.beanToMap(pwManageBean),GlobalParamsUtil.getToken(this));

            pwManageBean.setVerify_code(verifyCode);
            requesJson = BeanConvert.beanToJson(pwManageBean);

            // The dialog shown here is dismissed by MyHandler.handleMessage when any message
            // arrives.
            progressDialogUtil.show("");
            RemoteTask.changePayPassword(requesJson, mHandler, this);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
