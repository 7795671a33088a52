/*
 * Callback contract for code that delivers a single MomentBean to a caller.
 */
package com.evrerel.chinamobile.discovery.workmoments.util;

import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;

public interface MomentCallback {
    public void callback(MomentBean mbean);
}
