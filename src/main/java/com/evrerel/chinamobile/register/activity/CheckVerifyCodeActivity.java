/*
 * Screen where the user types a verification code sent by SMS or to a bound mailbox, for the
 * server's forgetpsd endpoints. onCreate binds the views, reads account, oaAccount and mail from
 * the launching intent, and starts a 60-second countdown. The countdown keeps the resend button
 * and the channel-switch link disabled until it ends. Resend and switch both go through
 * getVeryfyCode, which restarts the countdown and sends an async request; its callback ends the
 * countdown early on failure. Confirm sends the code to the server, and on success SetPsdActivity
 * opens with the account and the code.
 */
package com.evrerel.chinamobile.register.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ForgetPassTask;
import com.evrerel.chinamobile.desktop.GetNewVerificationCodeTask;
import com.evrerel.chinamobile.register.callback.GetCodeCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.util.imageloader.MD5;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.smackx.XMPPLoginConfig;

import org.json.JSONObject;

/**
 * description:输入验证码的页面
 */
public class CheckVerifyCodeActivity extends Activity{
    @Bind(R.id.tv_receive_address)
    TextView                            tvReceiveAddress;   //显示验证码接收地址
    @Bind(R.id.et_code)
    EditText                            etCode;             //验证码输入框
    @Bind(R.id.btn_again)
    Button                            btnAgain;           //重获
    @Bind(R.id.tv_cannot_get_code)
    TextView                            tvCannotGetCode;    //切换邮箱和短信验证码接收
    @Bind(R.id.btn_ok)
    Button                              btnOk;              //确定，验证验证码
    @Bind(R.id.iv_back)
    ImageView                           ivBack;             //返回按钮
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.ll_code_error)
    LinearLayout llCodeError;

    private String                      account;            //输入的帐号
    private String                      verifyCode;         //输入的验证码
    private String                      mailAddress;        //对应邮箱
    private Context                     mContext;
    /**
     * Only 1 and 2 are ever assigned: init sets 1, the switch link toggles between them, and
     * getVeryfyCode falls back to 1 when no mailbox is known.
     */
    private int                         type;               //type =1为短信接收验证码，=2邮箱接收验证码
    private String                      oaAccount;          //原OA账号
    //使用倒计时控制获取验证码按钮
    private TimeCount time;

    /**
     * Kept in a field so the dialog's own OK listener can reach the dialog to dismiss it.
     */
    private Dialog tipDialog;
    private boolean fromOA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmcc_verify_code);
        // Must come after setContentView and before init, because init dereferences the bound
        // fields.
        ButterKnife.bind(this);
        mContext = this;
        init();
        // Starts the first lockout on entry, so resend and switch stay disabled for a minute
        // although no request is made here.
        initTimeCounter();
    }

    private void init() {
        tvLeftTitle.setText("");
        tvRight.setVisibility(View.GONE);
        account = getIntent().getStringExtra("account");
        oaAccount = getIntent().getStringExtra("oaAccount");
        mailAddress = getIntent().getStringExtra("mail");
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Confirm is enabled only while the field has text. The disabled look sets the
                // hint alpha to 102 of 255, about 40%.
                if (TextUtils.isEmpty(etCode.getText())) {
                    btnOk.setEnabled(false);
                    btnOk.setHintTextColor(Color.argb(102, 255, 255, 255));
                } else {
                    btnOk.setEnabled(true);
                    btnOk.setHintTextColor(Color.argb(255, 255, 255, 255));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvReceiveAddress.setText(getResources().getText(R.string.tip_send_code) + account);

        // Stays disabled until TimeCount.onFinish enables it again.
        btnAgain.setEnabled(false);
        btnAgain.setHintTextColor(Color.argb(102, 255, 255, 255));

        llCodeError.setVisibility(View.GONE);
        // SMS is the starting channel.
        type = 1;
    }

    /**
     * 请求获取验证码
     */
    private void getVeryfyCode() {
        // Email is chosen but no mailbox came with the intent. A notice is shown and the channel
        // reverts to SMS, with no request sent and no new countdown.
        if(type == 2 && TextUtils.isEmpty(mailAddress)){
            tipDialog = DialogFactory.getBasicMessageDialog((Activity)mContext, "提示", getString(R.string.tv_mail_not_bind), getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog(tipDialog);
                }
            });
            showDialog(tipDialog);
            type = 1;
        }else{
            // Locks the controls and starts a fresh 60-second countdown before the reply arrives.
            btnAgain.setEnabled(false);
            initTimeCounter();
            GetNewVerificationCodeTask mTask = new GetNewVerificationCodeTask(new GetCodeCallback() {
                @Override
                public void onGetCode(String result) {
                    try {
                        // An empty reply counts as a network failure. cancel followed by a direct
                        // onFinish call ends the lockout at once, so the user can retry without
                        // waiting out the minute.
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showMessage(mContext, getString(R.string.mail_network_error_login) );
                            time.cancel();
                            time.onFinish();
                            return;
                        }
                        JSONObject jsobj = new JSONObject(result);
                        // Only status 1 counts as sent. Any other status, a missing status key
                        // (getInt throws) or invalid JSON leads to the failure toast and ends the
                        // lockout early.
                        int status = jsobj.getInt("status");
                        if (status == 1) {
                            ToastUtil.showMessage(mContext, "验证码已发送");
                        } else {
                            time.cancel();
                            time.onFinish();
                            ToastUtil.showMessage(mContext, "获取验证码失败，请重试");
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("error msg:" + e.toString());
                        time.cancel();
                        time.onFinish();
                        ToastUtil.showMessage(mContext, "获取验证码失败，请重试");
                    }
                }
            });
            // The signature is the MD5 of the account followed by a fixed suffix.
            String sign = MD5.Md5(account + "SIGN_SALT_PLACEHOLDER");
            String url = XMPPLoginConfig.getInstance().getEasAddress()+ "forgetpsd/getVerify";
            // Both channels call the same getVerify endpoint with the account as phone; email only
            // adds type=email. The label shows the target address before the server has replied.
            if (type == 1) {
                tvReceiveAddress.setText("验证码已经发送至" + account);
                url += "?phone=" +Uri.encode(account) + "&sign=" + sign;
            } else {
                tvReceiveAddress.setText("验证码已经发送至" + mailAddress);
                url += "?phone=" +Uri.encode(account) + "&sign=" + sign + "&type=email";
            }
            mTask.execute(url);
        }
    }


    /**
     * 验证用户输入的验证码
     */
    private void checkVerifyCode(String phone, String code, int type){
        // Status 1 moves on to SetPsdActivity; any other status shows the server's msg text.
        ForgetPassTask mTask = new ForgetPassTask(new GetCodeCallback(){
            @Override
            public void onGetCode(String result) {
                try {
                    if(TextUtils.isEmpty(result)){
                        ToastUtil.showMessage(mContext, "服务器错误");
                    } else {
                        JSONObject jsobj = new JSONObject(result);
                        int status = jsobj.getInt("status");
                        // msg is read before status is checked, and getString throws when the key
                        // is absent. So even a status-1 reply without msg ends in the
                        // verification-failed toast.
                        String msg = jsobj.getString("msg");
                        if (status == 1) {
                            // 跳入到新建密码页面
                            Intent intent = new Intent(mContext,SetPsdActivity.class);
                            intent.putExtra("account", account);
                            intent.putExtra("registerCode", verifyCode);
                            // oaAccount is passed on only when it is present and not empty.
                            if(oaAccount != null && !oaAccount.isEmpty()){
                                intent.putExtra("oaAccount", oaAccount);
                            }
                            startActivity(intent);
                        } else {
                            ToastUtil.showMessage(mContext, msg);
                        }
                    }
                }catch (Exception e){
                    MyLogger.getLogger("all").e("error msg:" + e.toString());
                    ToastUtil.showMessage(mContext, "验证失败，请重试");
                }
            }
        });
        // This signature covers the phone, then the code, then the same fixed suffix used for
        // getVerify.
        String sign = MD5.Md5(phone + code + "SIGN_SALT_PLACEHOLDER");
        String args = URLHandler.getReqeust("verify", "phone", phone, "verifyCode", code, "sign", sign);
        // Runs on AsyncTask's shared thread pool rather than the default serial executor, so it
        // does not wait behind tasks started with plain execute.
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,args);
    }

    /**
     * Null-safe. Showing a dialog that is already visible, or hiding one that is already hidden,
     * does nothing.
     */
    private void showDialog(Dialog dialog) {
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    private void hideDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initTimeCounter(){
        // 60,000 ms total with 1,000 ms ticks. The label counts down from about 60 to 1, and then
        // onFinish restores the controls.
        time = new TimeCount(60000,1000);
        time.start();
    }

    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer{

        /**
         *
         * @param millisInFuture    倒计时的总时间
         * @param countDownInterval 每次倒计时的单位
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        //计时结束的时候操作
        @Override
        public void onFinish() {
            // Also called directly by the request callbacks after cancel to end the lockout early.
            // It enables resend and the switch link again and underlines the link.
            btnAgain.setText("重新获取");
            btnAgain.setEnabled(true);
            btnAgain.setTextColor(getResources().getColor(R.color.cor1));
            tvCannotGetCode.setEnabled(true);
            tvCannotGetCode.setTextColor(getResources().getColor(R.color.text_black));
            tvCannotGetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        //每次计时时操作
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining milliseconds, so 42,700 ms shows 重新获取(42). Each
            // tick also keeps the switch link disabled and grey.
            btnAgain.setText("重新获取(" + millisUntilFinished / 1000 + ")");
            btnAgain.setTextColor(getResources().getColor(R.color.cor27));
            tvCannotGetCode.setEnabled(false);
            tvCannotGetCode.setTextColor(getResources().getColor(R.color.text_hint));
            // setFlags(0) clears every paint flag, not only the underline.
            tvCannotGetCode.getPaint().setFlags(0);
        }
    }

    @OnClick({R.id.btn_again, R.id.btn_ok, R.id.tv_cannot_get_code, R.id.iv_back})
    public void onClick(View view) {
        // Dispatches by view id for the four views whose clicks the ViewBinder routes here.
        switch (view.getId()){
            case R.id.btn_again:
                // 重获
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Resend does nothing when no account came with the intent.
                if (!TextUtils.isEmpty(account)) {
                    getVeryfyCode();
                }
                break;
            case R.id.btn_ok:
                // 确认
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyCode = etCode.getText().toString();
                // An empty account also triggers the empty-code message.
                if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(account)) {
                    ToastUtil.showMessage(mContext, "验证码不能为空");
                } else {
                    checkVerifyCode(account, verifyCode, type);

                }
                break;
            case R.id.tv_cannot_get_code:
                // 无法获取验证码
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.mail_network_error_login), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Flips the channel before requesting, so the first tap asks for an email code. If
                // no mailbox is known, getVeryfyCode flips it back to SMS.
                type = type == 1 ? 2 : 1;
                getVeryfyCode();
                break;
            case R.id.iv_back:
                // 返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update views after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes a successful result for request 101 up to this screen's caller and closes the
        // screen.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
