/*
 * Provides the OA account login screen. The login button is enabled only while both the user name
 * and password fields are non-empty. doLogin sends the phone number stored in preferences, the OA
 * name when it is non-empty, and the DES-encrypted password to the "oaLogin" request through
 * OALoginTask. The callback parses the JSON status: 1 opens GongWenActivity with the returned
 * token and multi-account flag and closes this screen, and any other status shows a toast. Login
 * also starts on its own when the intent carries oaAccount and psd. The reset link opens
 * GetVerifyCodeActivity, passing the typed account.
 */
package com.evrerel.chinamobile.discovery.gongwen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.gongwen.asynctask.OALoginTask;
import com.evrerel.chinamobile.discovery.gongwen.callback.OALoginCallBack;
import com.evrerel.chinamobile.register.activity.GetVerifyCodeActivity;
import com.evrerel.chinamobile.util.DESEncrypt;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.evrerel.chinamobile.view.EditTextWithDel;

import org.json.JSONObject;

/**
 * OA账号登录界面
 */
public class OALoginActivity extends Activity implements TextWatcher {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.sv_ll)
    ScrollView svLL;
    @Bind(R.id.et_username)
    EditTextWithDel etUsername;
    @Bind(R.id.et_password)
    EditTextWithDel etPassword;
    @Bind(R.id.ll_oa_login)
    LinearLayout llOaLogin;
    @Bind(R.id.btn_login)
    Button btnLogin;
    @Bind(R.id.tv_reset_psd)
    TextView tvResetPsd;
    @Bind(R.id.pb_login)
    ProgressBar pbLogin;
    /**
     * Always this activity; used as the Context for the reset-password intent.
     */
    private Activity act;
    /**
     * Starts as the intent extra and is later overwritten with the typed user name when the reset
     * link is clicked.
     */
    private String oaAccount;
    private String psd;


    public static void showActivity(Context context) {
        Intent intent = new Intent(context, OALoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa_login);
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        act = this;
        init();

        // A second watcher on the password field. Each password edit therefore runs both
        // setBtnStatu and this activity's afterTextChanged, while user name edits run only
        // afterTextChanged.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatu(etUsername.getText().toString(), etPassword.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolls to the bottom when the password field gains focus and back to the top
                // when it loses focus.
                if (hasFocus)
                    svLL.fullScroll(ScrollView.FOCUS_DOWN);
                else
                    svLL.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    private void init() {
        tvLeftTitle.setText(getString(R.string.tv_oa_login_title));
        tvRight.setVisibility(View.INVISIBLE);
        // Starts disabled, with a hint colour at 0x66 alpha (about 40% opaque white).
        btnLogin.setEnabled(false);
        btnLogin.setHintTextColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        etUsername.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);

        oaAccount = getIntent().getStringExtra("oaAccount");
        psd = getIntent().getStringExtra("psd");
        // Auto-login runs only when both extras are non-null; the button is then enabled so the
        // user can retry.
        if (oaAccount != null && psd != null) {
            doLogin(oaAccount, psd);
            btnLogin.setEnabled(true);
        }
    }

    /**
     * Enables the button with an opaque hint colour only when neither argument is null or empty;
     * otherwise it disables the button and dims the hint colour to alpha 0x66.
     */
    private void setBtnStatu(String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            btnLogin.setEnabled(true);
            btnLogin.setHintTextColor(Color.argb(0xff, 0xff, 0xff, 0xff));
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setHintTextColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        }
    }


    /**
     * 作用:执行登录命令
     *
     * @param name     用户名
     * @param password 密码
     */
    private void doLogin(String name, String password) {
        Log.e("ACCOUNT1", RCSSharedPreferences.getString("account", ""));
        // Swaps the button label for the progress bar while the request runs; both callback
        // branches restore the label.
        btnLogin.setText("");
        pbLogin.setVisibility(View.VISIBLE);
        final OALoginTask oaLoginTask = new OALoginTask(new OALoginCallBack() {

            @Override
            public void getData(String result) {
                // A null or empty result is treated as a failed login.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(OALoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    btnLogin.setText("登录");
                    pbLogin.setVisibility(View.INVISIBLE);
                } else {
                    btnLogin.setText("登录");
                    pbLogin.setVisibility(View.INVISIBLE);
                    MyLogger.getLogger().d("OALoginActivity::doLogin ,sure");
                    // Stays -1 when the response has no "status" field, which leads to the default
                    // branch with a null msg.
                    int status = -1;
                    String msg = null;
                    try {
                        JSONObject jsobj = new JSONObject(result);
                        if (jsobj.has("status")) {
                            status = jsobj.getInt("status");
                        }
                        if (jsobj.has("msg")) {
                            msg = jsobj.getString("msg");
                        }

                        // If "data" or its "info" or "multiAccountsFlag" field is missing on
                        // status 1, the calls below throw, and the catch shows the generic failure
                        // toast.
                        com.alibaba.fastjson.JSONObject responseJSON = JSON.parseObject(result).getJSONObject("data");
                        switch (status) {

                            // 登录成功
                            case 1:
                                String OAToken = responseJSON.getString("info");
                                boolean multiAccounts;
                                // Only the string "1" means multiple accounts; any other value
                                // gives false.
                                if (responseJSON.getString("multiAccountsFlag").equals("1")) {
                                    multiAccounts = true;
                                } else {
                                    multiAccounts = false;
                                }

                                // 登录成功后，还需要跳转到主界面
                                GongWenActivity.showActivity(OALoginActivity.this, OAToken, multiAccounts);

                                // Closing this screen means that pressing back from
                                // GongWenActivity does not return to the login form.
                                finishActivity();

                                break;
                            case 0:// 登录失败
                                Toast.makeText(OALoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(OALoginActivity.this, "该手机号不存在OA账号", Toast.LENGTH_SHORT).show();
                                break;
                            // Statuses 3 and 4 share one message.
                            case 3:
                            case 4:
                                Toast.makeText(OALoginActivity.this, "用户名密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(OALoginActivity.this, "首次登录请输入OA用户名和密码", Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(OALoginActivity.this, "OA用户密码修改过，需要重新输入", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(OALoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("all").e("", e);
                        MyLogger.getLogger("all").e("error msg:" + msg);
                        Toast.makeText(OALoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });

        Log.e("ACCOUNT", RCSSharedPreferences.getString("account", ""));
        // When the stored account contains "+", the first three characters are dropped; for
        // example, a value starting "+86" is sent without that prefix. The second argument is
        // always "0".
        if (RCSSharedPreferences.getString("account", "").contains("+"))
            oaLoginTask.setData(RCSSharedPreferences.getString("account", "").substring(3), "0");
        else
            oaLoginTask.setData(RCSSharedPreferences.getString("account", ""), "0");

        // An empty name or password is left out of the request; the intent path checks only for
        // null, so empty values can reach this point.
        if (!TextUtils.isEmpty(name)) {
            oaLoginTask.addNameValuePair("oa_name", name);
        }
        if (!TextUtils.isEmpty(password)) {
            // The password is sent only in DES-encrypted form.
            oaLoginTask.addNameValuePair("password", DESEncrypt.encrypt(password));
        }
        oaLoginTask.execute(URLHandler.getReqeust("oaLogin"));
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Mirrors setBtnStatu, but signals the state through background alpha: 255 when enabled and
     * 153 (60%) when disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(etUsername.getText().toString()) && !TextUtils.isEmpty(etPassword.getText().toString())) {
            btnLogin.setEnabled(true);
            btnLogin.getBackground().setAlpha(255);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.getBackground().setAlpha(153);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_login, R.id.tv_reset_psd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Empty-field checks come before doLogin, so a click on an empty form only shows a
                // toast.
                if (TextUtils.isEmpty(etUsername.getText().toString())) {
                    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    doLogin(etUsername.getText().toString(), etPassword.getText().toString());
                }
                break;
            case R.id.tv_reset_psd:
                Intent intent = new Intent(act, GetVerifyCodeActivity.class);
                // getText().toString() does not return null, so the putExtra below runs on every
                // reset click, even when the field is empty.
                oaAccount = etUsername.getText().toString();
                if (oaAccount != null)
                    intent.putExtra("oaAccount", oaAccount);
                // Tells GetVerifyCodeActivity that it was opened from the OA login flow.
                intent.putExtra("oa", true);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finishActivity();
                break;
        }
    }
}
