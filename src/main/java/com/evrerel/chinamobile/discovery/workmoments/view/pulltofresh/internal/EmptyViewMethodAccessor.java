/*
 * Declares two setters for a view's empty view, a public one and an internal one.
 */
package com.evrerel.chinamobile.discovery.workmoments.view.pulltofresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    /**
     * 设置空视图
     */
    public void setEmptyView(View newEmptyView);

    /**
     * 内部设置空视图
     */
    public void setEmptyViewInternal(View newEmptyView);
}
