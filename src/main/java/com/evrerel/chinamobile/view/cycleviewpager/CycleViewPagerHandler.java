/*
 * A Handler subclass that only stores the Context it is given.
 */
package com.evrerel.chinamobile.view.cycleviewpager;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;
	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
