/*
 * Drives phone-number registration: the user enters a number, asks for an SMS code, then enters a
 * password and the code and submits. One TextWatcher, shared by the three inputs, enables Get Code
 * and Next from their contents, while a 60-second TimeCount blocks new code requests through the
 * isLoading flag. sendRequest calls the getVerify endpoint and starts the countdown on success.
 * verify sends the phone, code and DES-encrypted password to the verify endpoint and, based on the
 * returned data, opens RegisterLoginActivity or RegisterEnterpriseActivity and finishes. statu and
 * msg are fields shared by both response callbacks.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.register.asynctask.GetVerificationCodeTask;
import com.evrerel.chinamobile.register.asynctask.VerifyTask;
import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.register.callback.VerifyCallback;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener, TextWatcher {

    /**
     * Status values returned by the verify endpoint.
     */
    public static final int VERIFY_FAILED = 0;
    public static final int VERIFY_SUCCESS = 1;
    public static final int PASSWORD_ERROR = -1;
    public static final int SET_EAS_PASSWORD_FAILED = -2;
    public static final int SET_IM_PASSWORD_FAILED = -3;
    /**
     * Status values of the getVerify endpoint; ALREADY_REGIST also serves as a data value of a
     * successful verify reply, where NEW_USER is the other value handled.
     */
    public static final int SEND_FAILED = 0;
    public static final int SEND_SUCCESS = 1;
    public static final int ALREADY_REGIST = 2;
    public static final int INVITED_USER = 2;
    public static final int NEW_USER = 4;

    private EditText etPhonenum;
    private EditText etPassword;
    private EditText etVerifyCode;
    private ImageView ivClear;
    private ImageView ivShowPassword;
    private RelativeLayout layout;
    private Button btnNext;
    private TextView btnGetCode;
    private String msg;
    private Context mContext;
    private int statu;
    private View btnBack;

    private String phonenum;
    private String password;
    private String verifyCode;
    /**
     * True while the countdown runs; afterTextChanged then leaves Get Code unclickable even when
     * the phone field has text.
     */
    private boolean isLoading = false;
    /**
     * Whether the password is shown in plain text; toggled by showPassword.
     */
    private boolean isShow = false;

    private TimeCount time;

    /**
     * The range covers the basic block of CJK unified ideographs; it is compiled once and reused
     * by isContainChinese.
     */
    private static String regEx = "[\u4e00-\u9fa5]";
    private static Pattern pat = Pattern.compile(regEx);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs first because TimeCount's callbacks write to btnGetCode, which initView
        // looks up.
        initView();
        initTimeCounter();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish do not update the button after the screen is
        // gone; time is set in onCreate before this can run.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UEProbAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UEProbAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_verification);
        mContext = this;
        etPhonenum = (EditText) findViewById(R.id.et_phone_num);
        etPassword = (EditText) findViewById(R.id.et_password);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnBack = this.findViewById(R.id.verification_title_name);
        btnGetCode = (TextView) findViewById(R.id.btn_get_code);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        ivShowPassword = (ImageView) findViewById(R.id.iv_show_password);

        layout = (RelativeLayout) findViewById(R.id.et_verify_code_layout);

        // Both buttons start disabled because all fields are empty; afterTextChanged enables them
        // as text arrives.
        btnGetCode.setClickable(false);
        btnNext.setEnabled(false);
        btnNext.setBackgroundResource(R.drawable.btn_complete_lightblue);

        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        etPhonenum.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etVerifyCode.addTextChangedListener(this);
        btnGetCode.setOnClickListener(this);
        etVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    layout.setBackgroundResource(R.drawable.public_input_pre);
                }else {
                    layout.setBackgroundResource(R.drawable.public_input_nor);
                }
            }
        });
        ivClear.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
    }

    private void initTimeCounter() {
        // 60000 ms in total with a tick every 1000 ms, so the label counts down once per second
        // from about 59.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    /**
     * Shared by Next, Get Code, the clear and show-password icons and the title view, dispatched
     * by id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                onComplete();
                break;
            case R.id.btn_get_code:
                onGetCode();
                break;
            case R.id.iv_clear:
                clearText(v);
                break;
            case R.id.iv_show_password:
                showPassword();
                break;
            case R.id.verification_title_name:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void onComplete() {
        phonenum = etPhonenum.getText().toString();
        password = etPassword.getText().toString();
        verifyCode = etVerifyCode.getText().toString();
        // Checks run in order and stop at the first failure: network, empty phone, phone format,
        // then password. The verify code is not checked here because Next is only enabled while
        // that field is non-empty.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.hint_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phonenum)) {
            Toast.makeText(mContext, R.string.phone_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.checkPhoneNumber(phonenum)) {
            Toast.makeText(mContext, R.string.phone_is_illegal, Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, "abc12" has length 5 and is rejected, while "abc123" goes on to the
        // Chinese-character check.
        if (password.length() < 6) {
            Toast.makeText(mContext, R.string.hint_password_too_short, Toast.LENGTH_SHORT).show();
        } else if (isContainChinese(password)) {
            Toast.makeText(mContext, R.string.chinese_is_not_allowed, Toast.LENGTH_SHORT).show();
        } else {
            verify(phonenum, verifyCode, password);
        }

    }

    /**
     * There is no empty check here, because Get Code is not clickable while the phone field is
     * empty.
     */
    private void onGetCode() {
        phonenum = etPhonenum.getText().toString();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.hint_network_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Utility.checkPhoneNumber(phonenum)) {
            Toast.makeText(mContext, R.string.phone_is_illegal, Toast.LENGTH_SHORT).show();
            return;
        }
        sendRequest();
    }

    private void clearText(View v) {
        // Only the phone field is cleared; this fires afterTextChanged, which disables both
        // buttons.
        etPhonenum.setText("");
    }

    private void showPassword() {
        if (!isShow) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            isShow = true;
            // Moves the cursor back to the end after the transformation change, in both branches.
            etPassword.setSelection(etPassword.getText().length());
            ivShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_nm));
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            isShow = false;
            etPassword.setSelection(etPassword.getText().length());
            ivShowPassword.setImageDrawable(getResources().getDrawable(R.drawable.eye_pre));
        }
    }

    /**
     * 判断是否含有中文
     *
     * @param str
     * @return true 含有中文 false 不含有中文
     */
    private boolean isContainChinese(String str) {
        Matcher m = pat.matcher(str);
        // find searches anywhere in the string, so "abc中" returns true while "abc" returns false.
        if (m.find()) {
            return true;
        }
        return false;
    }

    public void verify(final String phone, String verifyCode, final String password) {
        final String mPassword = password;
        final String mPhonenum = phone;
        // A null result is ignored without feedback; parse failures and missing status, msg or
        // data keys land in the catch and show verify_failed.
        VerifyTask mTask = new VerifyTask(new VerifyCallback() {

            @Override
            public void onVerify(String result) {
                if (result != null) {
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        statu = jsobj.getInt("status");
                        msg = jsobj.getString("msg");
                        switch (statu) {

                            case VERIFY_FAILED:
                                Toast.makeText(mContext, R.string.verify_failed, Toast.LENGTH_SHORT).show();
                                break;
                            case VERIFY_SUCCESS:
                                int data = jsobj.getInt("data");
                                // Only data values 2 and 4 move on; any other data value with
                                // status 1 leaves the screen unchanged.
                                if (data == ALREADY_REGIST) {
                                    Toast.makeText(mContext, R.string.verify_success, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(mContext, RegisterLoginActivity.class);
                                    // The plain password goes to the next screen, while the server
                                    // request below gets the DES-encrypted one.
                                    intent.putExtra("password", mPassword);
                                    intent.putExtra("phonenum", mPhonenum);
                                    mContext.startActivity(intent);
                                    // The activity finishes after starting the next screen, so
                                    // back does not return to this form.
                                    finish();
                                } else if (data == NEW_USER) {
                                    Intent intent = new Intent(mContext, RegisterEnterpriseActivity.class);
                                    intent.putExtra("password", mPassword);
                                    intent.putExtra("phonenum", mPhonenum);
                                    mContext.startActivity(intent);
                                    finish();
                                }
                                break;
                            default:
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }

                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("", e);
                        MyLogger.getLogger("all").e("error msg:" + msg);
                        Toast.makeText(mContext, R.string.verify_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The task receives the inputs before execute, which is given only the endpoint URL from
        // URLHandler.
        mTask.setData(phone, verifyCode, DESEncrypt.encrypt(password));
        mTask.execute(URLHandler.getReqeust("verify"));
    }

    public void sendRequest() {

        GetVerificationCodeTask mTask = new GetVerificationCodeTask(new GetCodeCallback() {

            @Override
            public void onGetCode(String result) {
                try {
                    JSONObject jsobj = new JSONObject(result);
                    statu = jsobj.getInt("status");
                    msg = jsobj.getString("msg");
                    // Status values other than 0, 1 and 2 fall through with no feedback, and a
                    // reply that cannot be parsed is only logged.
                    switch (statu) {
                        case SEND_FAILED:
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            break;
                        case SEND_SUCCESS:
                            Toast.makeText(getApplicationContext(), R.string.tip_send_sms, Toast.LENGTH_SHORT).show();
                            // Starting the countdown lets onTick set isLoading, which keeps
                            // afterTextChanged from making the button clickable again.
                            time.start();
                            btnGetCode.setClickable(false);
                            break;
                        case ALREADY_REGIST:

                            Toast.makeText(getApplicationContext(), R.string.please_login, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    MyLogger.getLogger("all").e("", e);
                    MyLogger.getLogger("all").e("error msg:" + msg);
                }
            }
        });
        mTask.setData(phonenum);
        mTask.execute(URLHandler.getReqeust("getVerify"));
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads all three fields, not just the edited one, because the same watcher serves each.
     * Example: a phone number with an empty password makes Get Code clickable (outside a
     * countdown) while Next stays disabled.
     */
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(etPhonenum.getText().toString())) {
            if (!isLoading) {
                btnGetCode.setClickable(true);
                btnGetCode.setTextColor(getResources().getColor(R.color.cor4));
            }
            if (!TextUtils.isEmpty(etPassword.getText().toString()) && !TextUtils.isEmpty(etVerifyCode.getText().toString())) {
                btnNext.setEnabled(true);
                btnNext.setBackgroundResource(R.drawable.btn_complete);
            } else {
                btnNext.setEnabled(false);
                btnNext.setBackgroundResource(R.drawable.btn_complete_lightblue);
            }
        } else {
            btnGetCode.setClickable(false);
            btnGetCode.setTextColor(getResources().getColor(R.color.cor5));
            btnNext.setEnabled(false);
            btnNext.setBackgroundResource(R.drawable.btn_complete_lightblue);
        }
    }

    /**
     * Inner class, so its callbacks can reach btnGetCode and isLoading directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores Get Code whatever the fields hold and clears isLoading, so the text watcher
            // takes over the button again.
            btnGetCode.setText("重新发送");
            btnGetCode.setTextColor(getResources().getColor(R.color.cor4));
            btnGetCode.setClickable(true);
            isLoading = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division: with 59500 ms left, the label shows 59.
            btnGetCode.setText("重新发送" + "（" + millisUntilFinished / 1000 + "）");
            btnGetCode.setTextColor(getResources().getColor(R.color.cor5));
            isLoading = true;
        }
    }
}
