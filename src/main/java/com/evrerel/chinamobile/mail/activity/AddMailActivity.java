/*
 * Lets the user add a mail account. The address field offers completions built from previously
 * used accounts and from the default mail domains. The login button validates the address and
 * password, writes them into the shared MailGlobal.mailConfig, and runs a MailLoginTask behind a
 * loading dialog; cancelling the dialog stops the task. When started with type equal to
 * MailBaseGroup.fromBase, the screen uses its parent activity as context, pre-fills the profile
 * email and requests focus after a short delay. A canChange flag in the text watcher then turns
 * off suggestions and the delete icon until the password field gains focus.
 */
package com.evrerel.chinamobile.mail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.mail.MailGlobal;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.mail.task.MailLoginTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 邮件帐号设置
 *
 *
 */
public class AddMailActivity extends Activity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.et_mail_name)
    AutoCompleteTextView etMailName;
    @Bind(R.id.btn_mail_config_user_delete)
    ImageView btnMailConfigUserDelete;
    @Bind(R.id.et_mail_psd)
    EditTextWithDel etMailPsd;
    @Bind(R.id.btn_mail_login)
    Button btnMailLogin;
    @Bind(R.id.tv_mail_start_pop)
    TextView tvMailStartPop;
    @Bind(R.id.ll_mail_config_error)
    LinearLayout llMailConfigError;

    /**
     * Passed negated to MailLoginTask, so the task gets true only when the screen was not opened
     * from the base group.
     */
    private boolean bIsFromBase = false;
    private int type;
    /**
     * The parent activity when hosted in the base group, otherwise this; used for toasts, the
     * suggestion adapter, the dialog and the guide intent.
     */
    private Context mContext;
    /**
     * Assigned on each login click right after the dialog is shown; myCancel cancels it.
     */
    private MailLoginTask task;
    private Dialog loginDialog;
    private MyTextWatcher watcher = new MyTextWatcher();

    /**
     * Watches the address field; while canChange is false, edits and focus changes neither rebuild
     * suggestions nor toggle the delete icon.
     */
    private class MyTextWatcher implements TextWatcher {

        private boolean canChange = true;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (watcher.isCanChange()) {
                String user = etMailName.getText().toString();
                if (user != null && !"".equals(user.trim())) {
                    // Suggestions are rebuilt on every change to a non-blank address; blank text
                    // leaves the previous adapter in place.
                    etMailName.setDropDownBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.bg_mail_hint_background));
                    ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mContext,
                            R.layout.mail_address_config_list_item,
                            autoAddress(user));

                    // The dropdown shows at most four rows: with 6 suggestions and a 50 px field
                    // it is 200 px high, and with 2 it is 100 px.
                    int addressSize = autoAddress(user).size();
                    if (addressSize > 4) {
                        etMailName.setDropDownHeight(etMailName.getHeight() * 4);
                    } else {
                        etMailName.setDropDownHeight(etMailName.getHeight() * addressSize);
                    }
                    etMailName.setAdapter(mAdapter);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (watcher.isCanChange()) {
                // Empty text always hides the delete icon, but non-empty text shows it only while
                // the field has focus.
                if (s.toString().equals("")) {
                    btnMailConfigUserDelete.setVisibility(View.GONE);
                } else {
                    if (etMailName.isFocused()) {
                        btnMailConfigUserDelete.setVisibility(View.VISIBLE);
                    }

                }
            }
        }

        public boolean isCanChange() {
            return canChange;
        }

        public void setCanChange(boolean canChange) {
            this.canChange = canChange;
        }

    }

    private View.OnFocusChangeListener focusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Losing focus hides the delete icon; gaining focus shows it only if the field already
            // holds text.
            if (watcher.isCanChange()) {
                if (!hasFocus) {
                    btnMailConfigUserDelete.setVisibility(View.GONE);
                } else {
                    if (!((AutoCompleteTextView) v).getText().toString().equals("")) {
                        btnMailConfigUserDelete.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Runs when the loading dialog is cancelled; touching outside is turned off below, so this
     * mainly follows the back key. cancel(true) also interrupts the running task.
     */
    private DialogInterface.OnCancelListener myCancel = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            task.cancel(true);
            MyLogger.getLogger("all").d("this is go");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_config);
        ButterKnife.bind(this);
        // Defaults to -1 when the intent carries no type, which takes the standalone path.
        type = getIntent().getIntExtra("type", -1);

        if (type == MailBaseGroup.fromBase) {
            mContext = getParent();
            bIsFromBase = true;
        } else {
            mContext = this;
            bIsFromBase = false;
        }

        tvLeftTitle.setText(getResources().getString(R.string.email));
        tvRight.setVisibility(View.INVISIBLE);
        etMailName.setOnFocusChangeListener(focusChange);
        etMailName.addTextChangedListener(watcher);

        if (type == MailBaseGroup.fromBase) {
            String mail = ProfileDO.getInstance().getEmail();
            if (!TextUtils.isEmpty(mail)) {
                // This setText still goes through the watcher, because canChange is switched off
                // only afterwards.
                etMailName.setText(ProfileDO.getInstance().getEmail());
                etMailName.setSelection(mail.length());
                // The empty message reaches handler 100 ms later, which then moves focus to the
                // address field.
                handler.sendEmptyMessageDelayed(0, 100);
                // INVISIBLE hides the icon but keeps its space in the layout.
                btnMailConfigUserDelete.setVisibility(View.INVISIBLE);
                watcher.setCanChange(false);
            }
        } else {
            etMailName.setText(null);
            etMailPsd.setText(null);
        }

        etMailPsd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                // Focusing the password field re-enables the watcher that the pre-fill turned off.
                watcher.setCanChange(true);
                }
            }
        });

        // mContext is an Activity on both paths, so the cast holds; the dialog is built once and
        // reused for every login attempt.
        loginDialog = DialogFactory.getMailLoadingDialog((Activity) mContext,
                getString(R.string.hint_mail_logining), true, myCancel);
        loginDialog.setCanceledOnTouchOutside(false);
    }

    @OnClick({R.id.btn_mail_config_user_delete, R.id.btn_mail_login, R.id.tv_mail_start_pop, R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_mail_config_user_delete:
                etMailName.setText("");
                break;
            case R.id.btn_mail_login:
                String mailAddress = etMailName.getText().toString().trim(); // 账号
                // The address is written to the shared config before validation, so it stays there
                // even when initConfig then rejects the input.
                MailGlobal.mailConfig.setMailAddress(mailAddress);
                if (initConfig(true)) {
                    loginDialog.show();
                    llMailConfigError.setVisibility(View.GONE);
                    // The link text becomes the IMAP label only for non-POP3 configs; otherwise
                    // the layout's text stays.
                    if (!MailGlobal.mailConfig.isPop3()) {
                        tvMailStartPop.setText("开启IMAP方法");
                    }
                    tvMailStartPop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    task = new MailLoginTask(mContext, MailGlobal.mailConfig, loginDialog,
                            !bIsFromBase, false,llMailConfigError);
                    task.execute();
                }
                break;
            case R.id.tv_mail_start_pop:
                Intent intent = new Intent(mContext, MailGuideActivity.class);
                // The guide gets type 0 for POP3 accounts and 1 for all others.
                if (MailGlobal.mailConfig.isPop3()) {
                    intent.putExtra("type", 0);
                } else {
                    intent.putExtra("type", 1);
                }
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every message, after normal dispatch, moves focus to the address field; only the delayed
     * message sent from onCreate reaches it.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            etMailName.requestFocus();
            etMailName.requestFocusFromTouch();
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the finished activity.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * 初始化配置
     */
    private boolean initConfig(boolean bCheckPass) {
        // Checks run in order and the first failure shows a toast and returns false: blank
        // address, empty password (only when bCheckPass is true), invalid format, then an account
        // that already exists. The password is not trimmed, so spaces count as input.
        boolean result = false;
        String user = etMailName.getText().toString().trim();
        String passwd = etMailPsd.getText().toString();
        if ("".equals(user.trim())) {
            Toast.makeText(mContext, R.string.mail_user_not_null,
                    Toast.LENGTH_SHORT).show();
        } else if (bCheckPass && "".equals(passwd)) {
            Toast.makeText(mContext, R.string.mail_passwd_not_null,
                    Toast.LENGTH_SHORT).show();
        } else if (!Utility.checkEmail(user)) {
            Toast.makeText(mContext, R.string.mail_user_not_right,
                    Toast.LENGTH_SHORT).show();
        } else if (MailConfigDO.isMailExists(user)) {
            Toast.makeText(mContext, R.string.mail_user_exit,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Only a fully valid input stores the password in the shared config.
            MailGlobal.mailConfig.setPassword(passwd);
            result = true;
        }
        return result;
    }

    /**
     * 智能填充
     */
    private ArrayList<String> autoAddress(String key) {
        // History accounts come first, then the generated default-domain addresses; duplicates
        // between the two are not removed.
        ArrayList<String> result = new ArrayList<String>();
        Set<String> set = new HashSet<String>();
        // Falls back to the empty set when no history is stored, so the loop below simply adds
        // nothing.
        Set<String> stringSet = RCSSharedPreferences.getStringSet("history_mail_account", set);
        for (String account : stringSet) {
            // History accounts match when they contain the typed text anywhere, not only at the
            // start.
            if (account.contains(key)) {
                result.add(account);
            }
        }
        String[] configMails = MailConfigDO.getDefaultConfigMails();
        if (key.contains("@")) {
            int index = key.indexOf("@");
            String front = key.substring(0, index);
            String end = key.substring(index);
            for (int i = 0; i < configMails.length; i++) {
                if (configMails[i].contains(end)) {
                    result.add(front + configMails[i]);
                }
            }
        } else {
            // Without '@', the typed text gets every default entry appended, so the list always
            // holds at least one suggestion per default entry.
            for (int i = 0; i < configMails.length; i++) {
                result.add(key + configMails[i]);
            }
        }
        return result;
    }
}
