/*
 * Declares the setters for a pull-to-refresh loading view: the label shown while pulling, when a
 * release will refresh and while refreshing, plus the last-updated label, the text typeface and
 * the loading indicator drawable.
 */
package com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {


    /**
     * 设置下拉时上方文本
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置刷新中文本
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置释放刷新的文本
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置文本字体
     */
    public void setTextTypeface(Typeface typeface);

    /**
     * 设置加载指示
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * 设置最后一次更新的时间
     */
    public void setLastUpdatedLabel(CharSequence label);

}
