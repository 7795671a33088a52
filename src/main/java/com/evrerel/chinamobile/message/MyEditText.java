/*
 * Handles the select-all, cut, copy and paste context-menu actions itself instead of through the
 * superclass. Cut and copy put the selected range on the clipboard as plain text. Paste rebuilds
 * the whole text with smiley spans. Any other menu id returns false without calling the
 * superclass.
 */
package com.evrerel.chinamobile.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    private Context mContext;
    private static final String CLIP_TEXT = "clip_text";
    private final static int ID_SELECT_ALL = android.R.id.selectAll;
    private final static int ID_CUT = android.R.id.cut;
    private final static int ID_COPY = android.R.id.copy;
    private final static int ID_PASTE = android.R.id.paste;
    
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Defaults cover the whole text when unfocused; when focused, the range is ordered and
        // clamped at 0, so a backward selection from 7 to 3 becomes 3..7 and a -1 start becomes 0.
        int selectionMin = 0;
        int selectionMax = getText().length();
        
        if (isFocused()) {
            final int selectionStart = getSelectionStart();
            final int selectionEnd = getSelectionEnd();
            
            selectionMin = Math.max(0,
                    Math.min(selectionStart, selectionEnd));
            selectionMax = Math.max(0,
                    Math.max(selectionStart, selectionEnd));
        }
        
        switch (id) {
            case ID_SELECT_ALL:
                // The result of selectAllText is ignored; the action always reports handled.
                selectAllText();
                break;
            case ID_CUT:
                // An empty selection copies an empty string and the delete below removes nothing.
                ClipData clipData = ClipData.newPlainText(CLIP_TEXT,
                        getText().subSequence(selectionMin, selectionMax));
                if (clipData != null) {
                    ClipboardManager cm = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(clipData);
                }
                // The text is deleted only after the clipboard has been written.
                deleteText_internal_2(selectionMin, selectionMax);
                break;
            case ID_COPY:
                ClipData cd = ClipData.newPlainText(CLIP_TEXT,
                        getText().subSequence(selectionMin, selectionMax));
                if (cd != null) {
                    ClipboardManager cmg = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cmg.setPrimaryClip(cd);
                }
                break;
            // Paste replaces the range with the clip text, re-runs smiley span conversion over the
            // full string, and puts the cursor after the pasted text.
            case ID_PASTE:
                ClipboardManager clip = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData primaryClip = clip.getPrimaryClip();
                if (primaryClip != null && primaryClip.getItemCount() > 0
                        && primaryClip.getItemAt(0).getText() != null) {
                    // 转换+中的表情字符串
                    CharSequence pasted = primaryClip.getItemAt(0).getText();
                    // Rebuilding from the plain string replaces all existing spans; e.g.
                    // selectionMin 2 and pasted "abc" put the cursor at 5. An empty or textless
                    // clip leaves the text unchanged.
                    String current = getText().toString();
                    setText(EmojiManager
                            .addSmileySpans(current.substring(0, selectionMin)
                                    + pasted + current.substring(selectionMax)));
                    setSelection(selectionMin + pasted.length());
                }
                break;
            default:
                return false;
        }
        return true;
    }
    
    private boolean selectAllText() {
        final int length = getText().length();
        Selection.setSelection(getText(), 0, length);
        // Reports whether there was anything to select.
        return length > 0;
    }
    
    private void deleteText_internal_2(int startPosition, final int endPosition) {
        // Removes the half-open range from startPosition up to endPosition.
        getText().delete(startPosition, endPosition);
    }
}
