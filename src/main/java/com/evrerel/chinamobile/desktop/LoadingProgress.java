/*
 * A RelativeLayout that finds its DonutProgress child after inflation and forwards progress and
 * tip text to it.
 */
package com.evrerel.chinamobile.desktop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.message.ui.progress.DonutProgress;

public class LoadingProgress extends RelativeLayout {

    private DonutProgress progressBar;

    public LoadingProgress(Context context) {
        super(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child can only be found once inflation has added it, so the lookup waits until this
        // point.
        initControls();
    }

    private void initControls() {
        progressBar = (DonutProgress) findViewById(R.id.loading_progress_bar);
    }

    /**
     * Unlike setTips, this has no null check, so calling it before inflation finishes, or when the
     * layout lacks the child, throws NullPointerException.
     */
    public void setProgress(Integer percentage) {
        progressBar.setProgress(percentage);
    }

    public void setTips(String strDescription) {
        if(progressBar != null) {
            progressBar.setExtraText(strDescription);
        }
    }

}
