/*
 * Shows the invite rules layout and closes when tapped from a view other than a FrameLayout.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evrerel.chinamobile.R;

public class InviteRuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_rule);
    }

    public void close(View v) {
        // A FrameLayout source is ignored; a tap from any other view finishes the activity.
        if (!(v instanceof FrameLayout)) {
            finish();
        }
    }

    public void noClose(View v) {

    }
}
