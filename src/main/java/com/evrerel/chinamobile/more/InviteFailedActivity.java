/*
 * Tells the user how many more people they need to invite before the red packet can be claimed,
 * and closes when tapped from a view other than a FrameLayout.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

public class InviteFailedActivity extends Activity {

    TextView tvTip;
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_failed);
        // The count defaults to 5 when the intent carries no "NeedInviteNum" extra.
        num = getIntent().getIntExtra("NeedInviteNum", 5);
        tvTip = (TextView) findViewById(R.id.tip);
        String tip = "大人，还差" + num + "个人就可以领红包啦！再接再厉哦！";
        tvTip.setText(tip);
    }

    public void close(View v) {
        // A tap from a FrameLayout leaves the screen open; a tap from any other view finishes it.
        if (!(v instanceof FrameLayout)) {
            finish();
        }
    }

    public void noClose(View v) {

    }
}
