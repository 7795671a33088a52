/*
 * Clickable span that opens its URL either in the in-app forum web activity or, for other links,
 * through an ACTION_VIEW intent.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.more.BBSWebActivity;

public class MyURLSpan extends ClickableSpan {
    private String mUrl;
    private Context mcontext;
    /**
     * Static and shared by every span; set on each click and never cleared in this class, so other
     * code must reset it.
     */
    public static boolean isPress = false;

    public MyURLSpan(String url, Context context) {
        mUrl = url;
        mcontext = context;
    }

    @Override
    public void onClick(View widget) {
        isPress = true;
        // A URL containing either forward-link resource string opens BBSWebActivity with the URL
        // and a fixed title as extras.
        if (mUrl.contains(mcontext.getResources().getString(R.string.forward_link))
                || mUrl.contains(mcontext.getResources().getString(R.string.forward_link1))) {
            Intent intent = new Intent(mcontext, BBSWebActivity.class);
            RCSSharedPreferences.getPassword();
            intent.putExtra("url", mUrl);
            intent.putExtra("name", "小移论坛");
            mcontext.startActivity(intent);
        } else {
            if (mUrl.startsWith("www.")) {
                mUrl = "http://" + mUrl;
            }
            Uri uri = Uri.parse(mUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mcontext.startActivity(it);
        }
    }

}
