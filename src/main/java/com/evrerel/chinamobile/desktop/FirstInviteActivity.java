/*
 * Asks for an invite code after login and submits it through SetInviteCodeTask. The callback
 * parses the reply with fastjson into a SetCodeBean. A null bean or status 1 closes the screen;
 * any other status toasts the server message and leaves the screen open so the user can try
 * another code. etCode and setCode are bound in onCreate and read again at submit time.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.more.callback.GetBonusCallback;
import com.evrerel.chinamobile.more.data.SetCodeBean;
import com.evrerel.chinamobile.more.task.SetInviteCodeTask;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.URLHandler;

/**
 * 登入后首次弹出邀请码的界面
 */
public class FirstInviteActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_invite_coin);
        etCode = (EditText) findViewById(R.id.et_invit_code);
        setCode = (Button) findViewById(R.id.btn_set_code);
        setCode.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An empty field does nothing: no request and no message.
                if (!TextUtils.isEmpty(etCode.getText())) {
                    setInviteCode();
                }
            }
        });
    }

    /**
     * Takes a View so it fits the layout click-handler form; closes without submitting.
     */
    public void close(View view) {
        finish();
    }

    /**
     * Ignores the click, so the screen stays open.
     */
    public void noClose(View view) {
    }

    EditText etCode;

    Button setCode;
    
    private void setInviteCode(){
        SetInviteCodeTask task = new SetInviteCodeTask(new GetBonusCallback() {
            
            @Override
            public void onGetBonus(String result) {
                MyLogger.getLogger().i("getBonus result:" + result);
                SetCodeBean bean = JSON.parseObject(result, SetCodeBean.class);

                // A null bean is treated as a server error: toast, log and close without retry.
                if (bean == null) {
                    Toast.makeText(RCSApp.getInstance(), " ## 服务器响应错误", Toast.LENGTH_SHORT).show();
                    MyLogger.getLogger(FirstInviteActivity.this.getLocalClassName()).e("result == null");
                    FirstInviteActivity.this.finish();
                    return;
                }
                
                // Status 1 shows the bonus tip and closes; any other value shows bean.getMsg() and
                // keeps the field for another attempt.
                if (bean.getStatus() == 1) {
                    Toast.makeText(RCSApp.getInstance(), getResources().getString(R.string.tip_get_bonus_coin), Toast.LENGTH_SHORT).show();
                    FirstInviteActivity.this.finish();
                    
                } 
                else {
                    Toast.makeText(RCSApp.getInstance(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                    MyLogger.getLogger(FirstInviteActivity.this.getLocalClassName()).e(" ## " + bean.getMsg());
                }
            }
        });
        // The code is read from the field at request time and sent as inviteCode to the
        // inviteCode/set request.
        task.addNameValuePair("inviteCode", etCode.getText().toString());
        task.execute(URLHandler.getReqeust("inviteCode/set"));  
    }
}
