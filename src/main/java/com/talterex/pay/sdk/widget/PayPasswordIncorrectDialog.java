/*
 * Shows a wrong-password notice with the supplied message and offers two ways forward. Retry
 * reopens the payment dialog with the same request parameters. Forget-password closes this dialog
 * and starts ForgetPWActivity with a JSON string built from those parameters. Layout, style and
 * view ids are looked up by name through ResourceUtil at run time, so those names must exist in
 * the host's resources. onCreate must run before any click can happen, since the listeners are
 * attached there. Back also leads to a fresh payment dialog.
 */
package com.talterex.pay.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.talterex.pay.sdk.activity.ForgetPWActivity;
import com.talterex.pay.sdk.bean.OPPPayRequestParams;
import com.talterex.pay.sdk.util.ResourceUtil;

import org.json.JSONObject;

/**
 * 密码错误弹窗
 * Password error window
 */
@SuppressLint("NewApi")
public class PayPasswordIncorrectDialog extends Dialog implements
        View.OnClickListener {

    protected Context context;
    private CenterTextView tvHint;
    private TextView tvRetry;
    private TextView tvForgetPassword;
    private String showMsg;
    /**
     * Used only to rebuild MoneyPayDialog or to fill the forget-password extras; retry and Back
     * pass it on unchanged, while forget-password reads from it.
     */
    private OPPPayRequestParams oppPayRequestParams;

    public PayPasswordIncorrectDialog(Context context, String showMsg, OPPPayRequestParams oppPayRequestParams) {
        super(context, ResourceUtil.getStyleId(context, "Theme.CustomDialog"));
        this.context = context;
        this.showMsg = showMsg;
        this.oppPayRequestParams = oppPayRequestParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除头部
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_password_wrong"));
        // initView only configures the window; the views themselves are found later in initEvent,
        // after the layout is set.
        initView();
        initData();
        initEvent();
    }

    private void initView() {

        Window window = getWindow();
        // 设置点外部不可取消
        setCanceledOnTouchOutside(false);
        //设置Dialog的内容居中
        window.setGravity(Gravity.CENTER);//设置警告框为中间位置
    }

    /**
     * Empty hook that subclasses may override; it runs between window setup and view binding.
     */
    protected void initData() {
    }

    protected void initEvent() {
        // tv_hint must be a CenterTextView in the layout, or this cast fails with
        // ClassCastException.
        tvHint = (CenterTextView) this.findViewById(ResourceUtil.getId(context, "tv_hint"));
        tvRetry = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_retry"));
        tvForgetPassword = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_forget_password"));
        tvRetry.setOnClickListener(PayPasswordIncorrectDialog.this);
        tvForgetPassword.setOnClickListener(PayPasswordIncorrectDialog.this);

        tvHint.setText(showMsg);
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name on each click, so they match the ids the layout was
        // inflated with.
        if (v.getId() == ResourceUtil.getId(context, "tv_retry")) {
            // cancel() closes this dialog before the new payment dialog shows, so only one of them
            // is on screen.
            cancel();
            MoneyPayDialog dialog = new MoneyPayDialog(context, oppPayRequestParams);
            dialog.show();
        } else if (v.getId() == ResourceUtil.getId(context, "tv_forget_password")) {
            cancel();
            Intent mIntent = new Intent(context, ForgetPWActivity.class);
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("platform_id", oppPayRequestParams.getPlatformId());
                paramsJson.put("account_phone", oppPayRequestParams.getPhoneNo());
                // verify_time is the current time in milliseconds since the epoch, written as a
                // decimal string.
                String verifyTime = String.valueOf(System.currentTimeMillis());
                paramsJson.put("verify_time", verifyTime);
            } catch (Exception e) {
                Toast.makeText(context, "内部错误", Toast.LENGTH_SHORT).show();
                return;
            }
            // The JSON travels as a plain string extra under PwManagerStr, next to the int extra
            // ForgetEntrance.
            mIntent.putExtra("PwManagerStr", paramsJson.toString());
            mIntent.putExtra("ForgetEntrance", 11);
            context.startActivity(mIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels this dialog first; the payment dialog is then recreated from
        // the same parameters.
        super.onBackPressed();
        MoneyPayDialog dialog = new MoneyPayDialog(context, oppPayRequestParams);
        dialog.show();
    }
}
