/*
 * A LinkMovementMethod subclass shared through a lazily created instance; getInstance is
 * unsynchronized, so callers stay on one thread.
 */
package com.evrerel.chinamobile.util;

import android.text.method.LinkMovementMethod;

/**
 * 文字里的链接可点的 MovementMethod，全应用共用一个。
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

	private static MyLinkMovementMethod sInstance;

	public static MyLinkMovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new MyLinkMovementMethod();
		}
		return sInstance;
	}
}
