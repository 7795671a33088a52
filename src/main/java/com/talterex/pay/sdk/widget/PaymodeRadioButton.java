/*
 * Inflates a radio button from the paymode_radiobutton layout into a given RadioGroup. Id, text
 * and icon calls are forwarded to that inflated child rather than applied to this view. Only the
 * three-argument constructor sets mRadioButton, so the forwarding methods depend on it.
 */
package com.talterex.pay.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talterex.pay.sdk.util.ResourceUtil;

public class PaymodeRadioButton extends RadioButton {
    private static final String TAG = PaymodeRadioButton.class.getSimpleName();

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton;

    public PaymodeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaymodeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymodeRadioButton(Context context, RadioGroup radioGroup, int index) {
        super(context);
        // inflate with a root attaches the layout to radioGroup and returns that root, the group
        // itself, hence the cast to RadioGroup.
        mRadioGroup = (RadioGroup) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context,"paymode_radiobutton"), radioGroup);
        // index must be the position of the newly added button in the group, e.g. 0 when the group
        // was empty and the layout adds one button.
        mRadioButton = (RadioButton) mRadioGroup.getChildAt(index);
    }

    @Override
    public void setId(int id) {
        // setId is overridden so the id lands on the visible inflated button, which is the one the
        // RadioGroup reports when it is checked.
        mRadioButton.setId(id);
    }

    public void setPaymodeText(int resid) {
        mRadioButton.setText(resid);
    }

    public void setDrawableLeft(Drawable drawableLeft) {
        // The icon is 35 dp, so at density 2.75 it is about 96 px.
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        // setBounds is required because setCompoundDrawables uses the bounds already on the
        // drawable.
        drawableLeft.setBounds(0, 0, (int) (density * 35 + 0.5f), (int) (density * 35 + 0.5f));
        mRadioButton.setCompoundDrawables(drawableLeft, null, null, null);
    }
}
