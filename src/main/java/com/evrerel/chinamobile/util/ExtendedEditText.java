/*
 * Records every TextWatcher passed to addTextChangedListener so that clearTextChangedListeners can
 * detach them all. Both overrides update the list before delegating to EditText.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/** An EditText that keeps the text watchers it is given, so that a recycled row can drop them all. */
public class ExtendedEditText extends EditText {

    /**
     * A watcher added twice appears twice; each remove drops one entry.
     */
    private final ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>();

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        watchers.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        // Iterates over a copy because removeTextChangedListener removes from watchers; looping
        // over the live list would throw ConcurrentModificationException.
        for (TextWatcher watcher : new ArrayList<TextWatcher>(watchers)) {
            removeTextChangedListener(watcher);
        }
    }
}
