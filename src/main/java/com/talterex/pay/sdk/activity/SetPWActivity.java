/*
 * Collects a numeric password in a grid view and, once the grid is full, hides the keyboard and
 * opens ConfirmNewPwActivity with the entered digits under the key "oldPw", plus the incoming
 * SetPwStr and SetFlag. Before starting that screen it posts message 9998 to its own handler so
 * the grid is emptied for a later return. A one-shot timer toggles the soft keyboard half a second
 * after creation.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talterex.pay.sdk.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 数字键盘设置密码页面
 */
public class SetPWActivity extends Activity
{
    private MyHandler myHandler;
    /**
     * Passed through unchanged from the incoming intent to ConfirmNewPwActivity.
     */
    private String SetPwStr;
    private String SetFlag;

    private GridPasswordView gridView;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getLayoutId(this, "activity_setpw"));

        // 利用myHandler 在跳转后清空已输入的密码
        myHandler = new MyHandler();
        gridView = (GridPasswordView)findViewById(ResourceUtil.getId(this, "password_view"));
        gridView.setPasswordType(PasswordType.NUMBER);

        SetPwStr = getIntent().getStringExtra("SetPwStr");
        try
        {
            // A missing extra yields null, replaced by "1"; the catch sets the same default, so
            // SetFlag is never null when forwarded.
            SetFlag = getIntent().getStringExtra("SetFlag");
            if (SetFlag == null)
            {
                SetFlag = "1";
            }
        }
        catch (Exception e)
        {
            SetFlag = "1";
        }

        relativeLayout = (RelativeLayout)findViewById(ResourceUtil.getId(this, "linearlayout_id"));
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // Tapping the surrounding layout wipes any digits entered so far.
                gridView.clearPassword();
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

        gridView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw)
            {
            }

            @Override
            public void onMaxLength(String oldPw)
            {
                View view = getWindow().peekDecorView();
                if (view != null)
                {
                    InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(SetPWActivity.this, ConfirmNewPwActivity.class);
                intent.putExtra("oldPw", oldPw);
                intent.putExtra("SetPwStr", SetPwStr);
                intent.putExtra("SetFlag", SetFlag);

                // Queued so the grid is cleared on the main thread after this callback returns,
                // once the digits are already in the intent.
                myHandler.sendEmptyMessage(9998);
                startActivity(intent);
            }
        });

        final Timer timer = new Timer();
        // Runs once on the Timer's background thread after 500 ms; cancel then ends that thread.
        timer.schedule(new TimerTask() {
            public void run()
            {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 500);

    }

    private class MyHandler extends Handler
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Only 9998 clears the grid; any other code is ignored.
                case 9998:
                    gridView.clearPassword();
                    break;

                default:
                    break;
            }

        }
    }

}
