/*
 * Lets a user request a password-reset verification code, either by phone number or, when the
 * launching intent sets the oa flag, for an OA account. init reads the intent extras, adapts the
 * label, hint and input type to the chosen mode, and keeps the button enabled only while the input
 * is non-empty. onClick fills phone (typed, or the profile uid in OA mode) and calls
 * getVerifyCode, which sends a signed GET request and, on a status of 1, opens
 * CheckVerifyCodeActivity. In OA mode that screen is started for a result, and onActivityResult
 * closes this one on success.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.GetNewVerificationCodeTask;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.register.BroadcastConstants;
import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.smackx.XMPPLoginConfig;

import org.json.JSONObject;

public class GetVerifyCodeActivity extends Activity {

    @Bind(R.id.tv_tel_num)
    TextView tvTelNum;
    @Bind(R.id.et_tel_num)
    EditText etTelNum;
    @Bind(R.id.btn_get_code)
    Button btnGetCode;

    /**
     * Number sent to the server: typed by the user in phone mode, taken from the profile uid in OA
     * mode.
     */
    private String phone;
    private String oaAccount;
    /**
     * Set once from the "oa" intent extra; selects every mode-dependent branch below.
     */
    private boolean fromOA ;

    /**
     * Kept so callbacks can use this activity as a Context and finish it.
     */
    private Activity act;

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;

    // Closes this screen once the OA password reset has succeeded
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstants.OA_RESET_PSD_SUCCESS) && act != null) {
                act.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_find_psd);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        act = this;
        tvLeftTitle.setText("");
        tvRight.setVisibility(View.INVISIBLE);
        // Missing extras leave phone and oaAccount null and fromOA false, which gives phone mode
        // with an empty field and a disabled button.
        phone = getIntent().getStringExtra("phone");
        oaAccount = getIntent().getStringExtra("oaAccount");
        fromOA = getIntent().getBooleanExtra("oa", false);
        if (fromOA) {
            // Overwritten just below, since the button state then depends only on whether an OA
            // account was passed in.
            btnGetCode.setEnabled(true);
            tvTelNum.setText("你的OA账号");
            btnGetCode.setText("获取验证码");
            etTelNum.setHint("请输入你的OA账号");
            etTelNum.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (!TextUtils.isEmpty(oaAccount)) {
                etTelNum.setText(oaAccount);
                btnGetCode.setEnabled(true);
                // Alpha 255 is fully opaque; the disabled state uses 102, about 40% of 255, to dim
                // the hint.
                btnGetCode.setHintTextColor(Color.argb(255, 255, 255, 255));
            } else {
                btnGetCode.setEnabled(false);
                btnGetCode.setHintTextColor(Color.argb(102, 255, 255, 255));
            }
        } else {
            if (!TextUtils.isEmpty(phone)) {
                etTelNum.setText(phone);
                btnGetCode.setEnabled(true);
                btnGetCode.setHintTextColor(Color.argb(255, 255, 255, 255));
            } else {
                btnGetCode.setEnabled(false);
                btnGetCode.setHintTextColor(Color.argb(102, 255, 255, 255));
            }
        }
        // Puts the cursor after any prefilled text; with an empty field the position is 0.
        etTelNum.setSelection(etTelNum.getText().length());
        etTelNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit so the button tracks the field: deleting the last
                // character disables it, and typing one enables it.
                if (TextUtils.isEmpty(etTelNum.getText().toString())) {
                    btnGetCode.setEnabled(false);
                    btnGetCode.setHintTextColor(Color.argb(102, 255, 255, 255));
                } else {
                    btnGetCode.setEnabled(true);
                    btnGetCode.setHintTextColor(Color.argb(255, 255, 255, 255));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    private void getVerifyCode() {
        GetNewVerificationCodeTask mTask = new GetNewVerificationCodeTask(new GetCodeCallback() {

            @Override
            public void onGetCode(String result) {
                // The button was disabled in onClick before the request; it is re-enabled here
                // whatever the outcome.
                btnGetCode.setEnabled(true);
                try {

                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(act, getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsobj = new JSONObject(result);
                        MyLogger.getLogger(getClass().getName()).d("onGetCode result = " + jsobj.toString());
                        // optInt yields 0 when status is missing, so a reply without it counts as
                        // a failure.
                        int status = jsobj.optInt("status");
                        String msg;
                        // optString returns an empty string rather than null for a missing msg, so
                        // any status other than 1 reaches the toast.
                        if (status != 1 && (msg = jsobj.optString("msg")) != null) {
                            Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // The optional data value is passed on as the mail extra only when it
                            // is present.
                            String mail = jsobj.optString("data");
                            Intent intent = new Intent(act, CheckVerifyCodeActivity.class);
                            if (!TextUtils.isEmpty(mail)) {
                                intent.putExtra("mail", mail);
                            }
                            if (fromOA) {
                                intent.putExtra("account", phone);
                                intent.putExtra("oaAccount", oaAccount);
                                // Request code 101 is matched in onActivityResult, which finishes
                                // this screen when the check screen returns RESULT_OK.
                                startActivityForResult(intent, 101);
                            } else {
                                intent.putExtra("account", phone);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reached when, for example, the reply is not valid JSON; the button is
                    // already enabled again, so the user can retry.
                    MyLogger.getLogger("all").e("error msg:" + e.toString());
                    Toast.makeText(act, "参数解析错误", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // The signature is the MD5 of the phone followed by a fixed suffix; the unencoded phone is
        // hashed, while the query below carries the encoded one.
        String sign = MD5.Md5(phone + "SIGN_SALT_PLACEHOLDER");
        String url = XMPPLoginConfig.getInstance().getEasAddress() + "forgetpsd/getVerify";
        // Uri.encode percent-encodes the phone so characters such as + survive in the query
        // string.
        url = url + "?phone=" + Uri.encode(phone) + "&sign=" + sign;
        MyLogger.getLogger(getClass().getName()).d("phone = " + phone + "，url = " + url);
        mTask.execute(url);

    }


    @OnClick({R.id.btn_get_code, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                if (!TextUtils.isEmpty(etTelNum.getText().toString())) {
                    // Disabled before the request so a second tap cannot start another one; the
                    // missing-uid return below re-enables it, and onGetCode does so after a reply.
                    btnGetCode.setEnabled(false);
                    if (fromOA) {
                        oaAccount = etTelNum.getText().toString();
                        if (!TextUtils.isEmpty(oaAccount)) {
                            // In OA mode the typed text is kept as the OA account, while the
                            // number sent to the server is the uid held in ProfileDO.
                            phone = ProfileDO.getInstance().getUid();
                            if (phone == null || phone.isEmpty()) {
                                btnGetCode.setEnabled(true);
                                ToastUtil.showMessage(act, "获取手机号码失败");
                                return;
                            }
                            getVerifyCode();
                        } else {
                            ToastUtil.showMessage(act, "请输入OA账号");
                        }
                    } else {
                        phone = etTelNum.getText().toString();
                        if (!TextUtils.isEmpty(phone)) {
                            getVerifyCode();
                        } else {
                            ToastUtil.showMessage(act, "请输入手机号码");
                        }
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started in the OA flow uses code 101; other results just go to the
        // superclass.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (act != null) {
                act.finish();
            }
        }
    }
}
