/*
 * Dismisses a dialog only when it is non-null and currently showing.
 */
package com.evrerel.chinamobile.view.window;

import android.app.Dialog;

public class DialogUtils {

    public static void hideDialog(Dialog dialog){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
