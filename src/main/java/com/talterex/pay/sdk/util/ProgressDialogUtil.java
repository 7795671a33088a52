/*
 * Shows at most one modal progress dialog with an empty title and dismisses it on request.
 */
package com.talterex.pay.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

    private ProgressDialog mProgressDialog;
    private Context mContext;

    public ProgressDialogUtil(Context context) {
        mContext = context;
    }

    /**
     * While a dialog is open, further show calls are ignored, so a new message does not replace
     * the old one until dismiss runs.
     */
    public void show(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", message);
        }
    }

    public void show(int resId) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(resId));
        }
    }

    public void dismiss() {
        if (mProgressDialog != null) {
            // Clearing the reference lets the next show call create a fresh dialog.
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
