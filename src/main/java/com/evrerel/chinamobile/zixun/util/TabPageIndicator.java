/*
 * Reuses the gongwen TabPageIndicator unchanged and offers only the constructor used when
 * inflating from XML.
 */
package com.evrerel.chinamobile.zixun.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 资讯栏目的页签条，与公文的页签条相同
 */
public class TabPageIndicator extends com.evrerel.chinamobile.discovery.gongwen.widget.TabPageIndicator {

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
