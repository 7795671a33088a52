/*
 * Shows the picture for the code passed in the expression_code extra, found through
 * MiguEmojiParser's code-to-resource map.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.message.MiguEmojiParser;

/**
 * 点开表情消息：大图显示 expression_code 对应的表情
 */
public class ExpressionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression);
        String code = getIntent().getStringExtra("expression_code");
        Integer resId = MiguEmojiParser.getInstance(getApplicationContext()).mSmileyToRes.get(code);
        // An unknown code or a non-positive id leaves the image view as the layout set it.
        if (resId != null && resId > 0) {
            ((ImageView) findViewById(R.id.expression_image)).setImageResource(resId);
        }
    }
}
