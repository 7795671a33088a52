/*
 * Builds popups that dim the host window while they are up. getPopupWindow creates a focusable
 * popup at full width and content height that closes on an outside touch. It lowers the Activity
 * window's alpha to the given value at once, and it restores the alpha to 1 when the popup is
 * dismissed. The context must be an Activity, because backgroundAlpha casts it.
 */
package com.evrerel.chinamobile.view.window;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evrerel.chinamobile.R;

public class PopupWindowUtils {

    public static PopupWindow getPopupWindow(final Context context, View layoutView, float alpha) {
        PopupWindow popupWindow =  new PopupWindow(layoutView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);

        popupWindow
                .setBackgroundDrawable(context.getResources().getDrawable(R.drawable.public_bg_light_nm));

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.setAnimationStyle(R.style.basePopupWindow);

        // Dimming happens here, when the popup is built, not when it is shown; for example, alpha
        // 0.5f halves the window's opacity right away.
        backgroundAlpha(context, alpha);

        // This listener is the only thing that undoes the dimming, so replacing it with
        // setOnDismissListener leaves the window dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(context, 1f);
            }
        });

        return popupWindow;
    }

    /**
     * Reads the window's attributes, changes alpha (0 fully transparent, 1 opaque), then writes
     * them back so the change takes effect.
     */
    private static void backgroundAlpha(Context context, float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Expects a non-null popup; a popup that is not showing is left alone.
     */
    public static void dismissPopupWindow(PopupWindow popupWindow) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
