/*
 * A popup that shows a tip text beside a bubble image, anchored below a given view, and records
 * through a preference key that the tip was closed. The first two constructors inflate the layout
 * and show the window at once through init; the width constructor only stores its arguments and
 * shows nothing until init is called. Clicking anywhere on the content calls cancel, which saves
 * true under the key when it is non-empty and then dismisses. Static helpers tell whether the XMPP
 * session is ready and whether a given window is showing.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.desktop.MainTabActivity;
import com.evrerel.chinamobile.manager.XmppConnectionManager;

/**
 * 气泡提示窗口
 */
public class BubbleWindow extends PopupWindow {
    View mView;
    String mKey;
    Context mContext;
    /**
     * Defaults to 0, so the five-argument constructor with gravity uses the first layout variant.
     */
    int type;

    public BubbleWindow(Context context, View view, int gravity, int posid, String key) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.mView = view;
        this.mKey = key;
        this.mContext = context;

        init(gravity, posid);
    }


    public BubbleWindow(Context context, View view, int gravity, int posid, String key, int type) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.mView = view;
        this.mKey = key;
        this.mContext = context;
        this.type = type;
        init(gravity, posid);
    }

    /**
     * Calls neither init nor setContentView; type stays 0 until a caller sets it before init.
     */
    public BubbleWindow(Context context, View view, int posid, String key, int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.mView = view;
        this.mKey = key;
        this.mContext = context;

    }


    /**
     * posid is passed to setText(int), so it must be a string resource ID; gravity is applied to
     * both the text and the image layout params.
     */
    public void init(int gravity, int posid) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.mwindow_bubble, null);
        // type 0 shows tv_my_tips/iv_my_bubble and hides the "1" pair, and type 1 does the
        // reverse. Any other type leaves the inflated layout as it is.
        if (type == 0) {
            contentView.findViewById(R.id.tv_my_tips1).setVisibility(View.GONE);
            contentView.findViewById(R.id.iv_my_bubble1).setVisibility(View.GONE);

            TextView tv = (TextView) contentView.findViewById(R.id.tv_my_tips);
            ImageView iv = (ImageView) contentView.findViewById(R.id.iv_my_bubble);
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lp.gravity = gravity;
            iv.setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tv.getLayoutParams();
            lp1.gravity = gravity;
            tv.setLayoutParams(lp1);
            tv.setText(posid);

        } else if (type == 1) {
            contentView.findViewById(R.id.tv_my_tips).setVisibility(View.GONE);
            contentView.findViewById(R.id.iv_my_bubble).setVisibility(View.GONE);

            TextView tv = (TextView) contentView.findViewById(R.id.tv_my_tips1);
            ImageView iv = (ImageView) contentView.findViewById(R.id.iv_my_bubble1);
            tv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            lp.gravity = gravity;
            iv.setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tv.getLayoutParams();
            lp1.gravity = gravity;
            tv.setLayoutParams(lp1);
            tv.setText(posid);
        }
        // The content is set even when type matches neither branch, leaving both tip pairs as the
        // layout defines them.
        setContentView(contentView);

        // Nothing is shown without an anchor; type 0 drops straight below it, and every other type
        // is raised 340 pixels by the negative y offset.
        if (mView != null) {
            if (type == 0) {
                this.showAsDropDown(mView);
            } else {
                this.showAsDropDown(mView, 0, -340);
            }
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public void cancel() {
        // With a null or empty key the dismissal is not recorded, so the tip is not marked as
        // seen.
        if (!TextUtils.isEmpty(mKey))
            RCSSharedPreferences.putBoolean(mKey, true);
        this.dismiss();
    }

    /**
     * True only when a connection exists, is authenticated, and MainTabActivity.isDone is set.
     */
    public static boolean checkLogin() {
        if (XmppConnectionManager.getInstance().getConnection() == null
                || !XmppConnectionManager.getInstance().getConnection().isAuthenticated()
                || !MainTabActivity.isDone) {
            return false;
        }
        return true;
    }

    //检查气泡是否显示
    public static boolean checkShowing(BubbleWindow window) {
        return (window != null && window.isShowing());

    }
}
