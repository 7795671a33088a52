/*
 * Short-duration toast helpers that differ only in placement: showToastPull centres the toast on
 * screen, while showToast keeps the system's default position.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    //居中显示的提示
    public static void showToastPull(Activity context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(Activity context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
