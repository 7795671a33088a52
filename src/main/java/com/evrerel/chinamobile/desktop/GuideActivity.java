/*
 * Shows the guide layout, and pressing its OK button stores true under the flag_message_short
 * preference and finishes the activity. Leaving by the Back key closes the screen without setting
 * the flag.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;

/**
 * 短信引导：只展示一次，点击后关闭，不再展示
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RCSSharedPreferences.putBoolean("flag_message_short", true);
                finish();
            }
        });
    }
}
