/*
 * Delegates to AssetLoader.getDrawable, so a missing or unreadable asset gives null.
 */
package cmcc.indoormap.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * CMapView 的图标读取, 与 AssetLoader 相同.
 */
public class AssetImageLoader {
	public static Drawable loadDrawable(Context context, String name) {
		return AssetLoader.getDrawable(context, name);
	}
}
