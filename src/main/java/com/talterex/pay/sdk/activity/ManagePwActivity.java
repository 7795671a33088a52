/*
 * Shows a menu with two rows that open ChangePwActivity or ForgetPWActivity, each receiving the
 * incoming "PwManagerStr" extra unchanged. No "ForgetEntrance" extra is sent, so ForgetPWActivity
 * reads its default 0 and takes the non-11 branch when a token expires.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talterex.pay.sdk.util.ResourceUtil;

public class ManagePwActivity extends Activity{
    private RelativeLayout goto_changepw;
    private RelativeLayout goto_forgetpw;

    private ImageView backIV;
    private String PwManagerStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtil.getLayoutId(this, "activity_managepw"));


        // May be null if the launcher omitted it; it is forwarded as is, and ForgetPWActivity
        // closes itself when it cannot parse a phone from it.
        PwManagerStr = getIntent().getStringExtra("PwManagerStr");

        goto_forgetpw = (RelativeLayout)findViewById(ResourceUtil.getId(this, "goto_forgetpw"));
        goto_changepw = (RelativeLayout)findViewById(ResourceUtil.getId(this, "goto_changepw"));
        backIV = (ImageView)findViewById(ResourceUtil.getId(this, "back_Iv"));


        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        goto_changepw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagePwActivity.this,ChangePwActivity.class);
                intent.putExtra("PwManagerStr", PwManagerStr);
                startActivity(intent);
            }
        });
        goto_forgetpw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManagePwActivity.this,ForgetPWActivity.class);
                intent.putExtra("PwManagerStr", PwManagerStr);
                startActivity(intent);
            }
        });
    }

}
