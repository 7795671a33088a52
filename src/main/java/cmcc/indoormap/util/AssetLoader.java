/*
 * Reads files from the app's assets, either as Drawables or as UTF-8 text. Both methods close the
 * stream they open.
 */
package cmcc.indoormap.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从应用的 assets 读取地图图标与数据.
 */
public class AssetLoader {
	public static Drawable getDrawable(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				// Drawable.createFromStream can return null when the bytes are not a decodable
				// image.
				return Drawable.createFromStream(in, name);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing asset becomes null instead of an exception, unlike getText, which throws.
			return null;
		}
	}

	public static String getText(Context context, String path) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1. All bytes are collected before decoding, so multi-byte
			// characters split across 4096-byte chunks still decode correctly.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
