/*
 * An EditText that turns A, X, C and V key shortcuts into the standard select-all, cut, copy and
 * paste text actions by calling onTextContextMenuItem, and leaves every other shortcut to the
 * default EditText handling.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ClipEditText extends EditText {

    private static final int ID_SELECT_ALL = android.R.id.selectAll;
    private static final int ID_CUT = android.R.id.cut;
    private static final int ID_COPY = android.R.id.copy;
    private static final int ID_PASTE = android.R.id.paste;

    public ClipEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipEditText(Context context) {
        super(context);
    }


    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // Ctrl bits are cleared so that Ctrl plus a letter counts as having no modifiers; a
        // shortcut that also carries Shift, Alt, Meta or another modifier fails this check and
        // falls through to super.
        int filteredMetaState = event.getMetaState() & ~KeyEvent.META_CTRL_MASK;
        if (KeyEvent.metaStateHasNoModifiers(filteredMetaState)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_A:
                    return onTextContextMenuItem(ID_SELECT_ALL);
                case KeyEvent.KEYCODE_X:
                    return onTextContextMenuItem(ID_CUT);
                case KeyEvent.KEYCODE_C:
                    return onTextContextMenuItem(ID_COPY);
                case KeyEvent.KEYCODE_V:
                    return onTextContextMenuItem(ID_PASTE);
            }
        }

        // Letters other than the four handled above, and any shortcut with extra modifiers, get
        // the platform's normal shortcut handling.
        return super.onKeyShortcut(keyCode, event);
    }
}
