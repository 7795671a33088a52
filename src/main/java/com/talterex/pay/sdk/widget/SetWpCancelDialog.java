/*
 * Asks the user to confirm leaving password setup, using a layout and theme supplied by the
 * caller. No simply closes the dialog. Yes starts DrawCashActivity when flag is 0, or the
 * setpassword action otherwise, with clear-top and single-top flags, then closes. Back closes the
 * dialog and clears the digits typed into the given GridPasswordView.
 */
package com.talterex.pay.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talterex.pay.sdk.activity.DrawCashActivity;
import com.talterex.pay.sdk.util.ResourceUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import org.json.JSONObject;

public class SetWpCancelDialog extends Dialog {

    private Context context;
    /**
     * 0 selects the return to DrawCashActivity; any other value uses the setpassword action.
     */
    private int flag;
    /**
     * Layout id passed straight to setContentView; the layout must contain views named no_cancel
     * and yes_cancel.
     */
    private int viewId;
    private GridPasswordView gridView;
    private Handler handler;
    private JSONObject jsonObject;


    public SetWpCancelDialog(Context context, int viewId, int theme, GridPasswordView gridView, int flag) {
        super(context, theme);
        this.context = context;
        this.viewId = viewId;
        this.gridView = gridView;
        this.flag = flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(viewId);

        // findViewById returns null if the layout lacks these ids, and the setOnClickListener
        // calls below would then throw.
        TextView noCancelTV = (TextView) findViewById(ResourceUtil.getId(context, "no_cancel"));
        TextView cancelTV = (TextView) findViewById(ResourceUtil.getId(context, "yes_cancel"));

        noCancelTV.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                dismiss();
            }
        });

        cancelTV.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                //取消设置密码，flag为0时返回到提款界面
                if (flag == 0) {
                    Intent intent = new Intent(context, DrawCashActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task, finishing
                    // the activities above it and delivering the intent to its onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else {//否则通过setpassword action返回
                    // This is an implicit intent, so it only resolves if some activity declares
                    // this action; without one, startActivity throws ActivityNotFoundException.
                    Intent intent = new Intent("com.talterex.pay.sdk.activity.setpassword");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
                // dismiss runs after startActivity in both branches.
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The password grid is cleared after super.onBackPressed has cancelled the dialog.
        gridView.clearPassword();
    }
}
