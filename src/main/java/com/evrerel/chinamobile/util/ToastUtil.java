package com.evrerel.chinamobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Toasts are always created and shown on the main thread through this handler, so showMessage
     * may be called from any thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());//获取主线程的looper，用于显示
    /**
     * Holds only the most recently shown toast. A new call replaces the reference without
     * cancelling the previous toast.
     */
    private static Toast toast = null;//单例toast，可以连续显示toast

    /**
     * 显示短时toast
     *
     * @param act 传入的context/activity
     * @param msg toast内容
     */
    public static void showMessage(Context act, String msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时toast
     *
     * @param act 传入的context/activity
     * @param msg toast内容
     */
    public static void showMessageLong(Context act, String msg) {
        showMessage(act, msg, Toast.LENGTH_LONG);
    }

    /**
     * 显示短时toast
     *
     * @param act 传入的context/activity
     * @param msg toast内容的资源id
     */
    public static void showMessage(Context act, int msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 显示长时toast
     *
     * @param act 传入的context/activity
     * @param msg toast内容的资源id
     */
    public static void showMessageLong(Context act, int msg) {
        showMessage(act, msg, Toast.LENGTH_LONG);
    }


    /**
     * 显示toast
     *
     * @param act 传入的context/activity
     * @param msg toast内容的资源id
     * @param len toast显示多久
     */
    public static void showMessage(final Context act, final int msg, final int len) {
        // The extra thread only posts to the main handler. Display order follows post order, not
        // the order in which callers started their threads.
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        toast = Toast.makeText(act, msg, len);
                        toast.show();
                    }
                });
            }
        }).start();
    }

    /**
     * 显示toast
     *
     * @param act 传入的context/activity
     * @param msg toast内容
     * @param len toast显示多久
     */

    public static void showMessage(final Context act, final String msg, final int len) {
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        toast = Toast.makeText(act, msg, len);
                        toast.show();
                    }
                });
            }
        }).start();
    }

    /**
     * 将toast消失 用于按返回键不会显示上一个toast
     */
    public static void cancelCurrentToast() {
        // Cancels only a toast that has already run on the main thread. One still queued on the
        // handler is shown afterwards.
        if (toast != null) {
            toast.cancel();
        }
    }
}
