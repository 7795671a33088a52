/*
 * Collects a new numeric password in a grid view and passes it, with the old password and change
 * data from the intent, to ConfirmPwActivity once the grid is full. Before starting that screen it
 * posts message 9998 to its own handler, which clears the grid, so returning here shows an empty
 * grid. Half a second after creation a timer toggles the soft keyboard; back opens a cancel dialog
 * that receives the grid view.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talterex.pay.sdk.util.ResourceUtil;
import com.talterex.pay.sdk.widget.CancelDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class InputNewPwActivity extends Activity{
    private MyHandler myHandler;
    private String changePwStr;
    private GridPasswordView gridView;
    private RelativeLayout relativeLayout;
    /**
     * Passed through unchanged from the incoming intent to ConfirmPwActivity.
     */
    private String oldpassword;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getLayoutId(this, "activity_changepw"));

        //利用myHandler 在跳转后清空已输入的密码
        myHandler = new MyHandler();
        gridView = (GridPasswordView)findViewById(ResourceUtil.getId(this, "password_view"));
        gridView.setPasswordType(PasswordType.NUMBER);

        changePwStr = getIntent().getStringExtra("changePwStr");
        oldpassword = getIntent().getStringExtra("oldpassword");

        relativeLayout = (RelativeLayout)findViewById(ResourceUtil.getId(this, "linearlayout_id"));
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the surrounding layout wipes any digits entered so far.
                gridView.clearPassword();
            }
        });

        ImageView backIV = (ImageView)findViewById(ResourceUtil.getId(this, "back_Iv"));
        backIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog is given gridView, so it has access to the typed digits.
                Dialog dialog = new CancelDialog(InputNewPwActivity.this, ResourceUtil.getLayoutId(InputNewPwActivity.this, "dialog_remind_cancel"),
                        ResourceUtil.getStyleId(InputNewPwActivity.this, "Theme.CustomDialog"), gridView);
                dialog.show();

            }
        });

        gridView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {


            }

            @Override
            public void onMaxLength(String newpassword) {
                View view = getWindow().peekDecorView();
                if(view != null)
                {
                    InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(InputNewPwActivity.this, ConfirmPwActivity.class);
                intent.putExtra("newpassword", newpassword);
                intent.putExtra("oldpassword", oldpassword);
                intent.putExtra("changePwStr", changePwStr);
                // Clearing is queued rather than done inline, so it runs on the main thread after
                // this callback returns and the password has already been copied into the intent.
                myHandler.sendEmptyMessage(9998);
                startActivity(intent);
            }
        });

        final Timer timer=new Timer();
        // The task runs once on the Timer's background thread after 500 ms; cancelling inside it
        // stops that thread after the single run.
        timer.schedule(new TimerTask(){
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }

        }, 500);


    }
    private class MyHandler extends Handler{
        /**
         * Only 9998 is acted on; other codes fall through to the default branch.
         */
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what) {
                case 9998:
                    gridView.clearPassword();
                    break;

                default:
                    break;
            }

        }
    }

}
