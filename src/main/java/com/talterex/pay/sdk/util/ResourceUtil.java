/*
 * Looks up resource ids by name and type in the package of the application whose Context is passed
 * in, so the ids come from that app's resources.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;

/**
 * 按名字找应用里的资源 id（支付 SDK 的布局、控件、文字和样式放在应用的资源里）。
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// Resources.getIdentifier returns 0 when no resource has that name and type, and the
		// caller gets that 0 unchanged.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
