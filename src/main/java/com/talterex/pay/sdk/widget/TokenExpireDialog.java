/*
 * Tells the user the page has expired and reports that outcome to the caller. The retry button and
 * Back both send the same response through ResultCallback, using the action given at construction.
 * That response carries code 430 and a token-expired message built by SignUtil. The dialog reuses
 * the tv_hint and tv_retry ids in the dialog_nopassword_drawcash layout and sets the hint text
 * itself.
 */
package com.talterex.pay.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.util.ResultCallback;
import com.talterex.pay.sdk.util.SignUtil;

@SuppressLint("NewApi")
public class TokenExpireDialog extends Dialog implements
        View.OnClickListener {

    protected Context context;
    private CenterTextView centerTextView;
    private TextView ivOk;

    /**
     * Passed unchanged to ResultCallback.sendIntentCallback as the target of the result.
     */
    private String action;

    public TokenExpireDialog(Context context, String action) {
        super(context, ResourceUtil.getStyleId(context, "Theme.CustomDialog"));
        this.context = context;
        this.action = action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除头部
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "dialog_nopassword_drawcash"));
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

    protected void initData() {
    }

    protected void initEvent() {
        centerTextView = (CenterTextView) this.findViewById(ResourceUtil.getId(context, "tv_hint"));
        // The text is fixed here, so it does not follow the host's locale.
        centerTextView.setText("该页面已失效，请重新发起");
        ivOk = (TextView) this.findViewById(ResourceUtil.getId(context, "tv_retry"));
        // Only tv_retry gets a listener; other views in the layout do nothing when tapped.
        ivOk.setOnClickListener(TokenExpireDialog.this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(context, "tv_retry")) {
            // The dialog is cancelled before the result is sent to the caller.
            cancel();
            String responseStr = SignUtil.generateRsponseJson("430","token失效");
            ResultCallback.sendIntentCallback(context, action, responseStr);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back sends the same response as the retry click, so the caller sees one outcome however
        // the dialog is left.
        String responseStr = SignUtil.generateRsponseJson("430","token失效");
        ResultCallback.sendIntentCallback(context, action, responseStr);
    }

}
