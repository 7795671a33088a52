/*
 * Builds avatar and preview bitmaps. Text avatars and group avatars are drawn on a fixed 120-pixel
 * square. Group avatars get their cell layout from getBitmapEntitys, and getCombineBitmaps draws
 * member bitmaps into those cells. Round avatars crop a centered square and hand it to
 * ImageUtil.toOvalBitmap. Blurring runs a row pass and then a column box-blur pass over a copied
 * pixel array. File decoding, thumbnails and saving are delegated to ImageUtil and ThumbnailUtils.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 头像位图：文字头像、圆形头像、群组合头像、模糊与视频缩略图。
 */
public class BitmapUtil {
	/** 文字头像和组合头像的边长 */
	private static final int AVATAR_SIZE = 120;
	/**
	 * Background palette for text avatars; the choice depends only on the name's hash, so the same
	 * name always gets the same color.
	 */
	private static final int[] NAME_COLORS = {0xFF4A90E2, 0xFF50B383, 0xFFF5A623, 0xFFE8615A, 0xFF8E6BD8};

	/** 组合头像中一个小头像的位置和边长 */
	public static class MyBitmapEntity {
		public float x;
		public float y;
		public float width;
		public float height;
	}

	public static Bitmap getNameBitmap(String name) {
		return getNameBitmap(name, -1, -1);
	}

	/**
	 * 以名字的最后两个字作文字头像。textColor、bgColor 为 -1 时用白色文字和按名字选取的底色。
	 */
	public static Bitmap getNameBitmap(String name, int textColor, int bgColor) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		// Example: a three-character name keeps its last two characters, while one- and
		// two-character names are used whole.
		String text = name.length() > 2 ? name.substring(name.length() - 2) : name;
		Bitmap bitmap = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// For instance, a hash of -7 gives abs 7, and 7 % 5 = 2 picks the third color.
		canvas.drawColor(bgColor == -1 ? NAME_COLORS[Math.abs(name.hashCode()) % NAME_COLORS.length] : bgColor);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor == -1 ? Color.WHITE : textColor);
		// A third of the side, so 40 px text on the 120 px square.
		paint.setTextSize(AVATAR_SIZE / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of (ascent + descent) puts the glyphs' vertical
		// middle at y = 60.
		canvas.drawText(text, AVATAR_SIZE / 2f, AVATAR_SIZE / 2f - (fm.ascent + fm.descent) / 2, paint);
		return bitmap;
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Centered square crop: a 100x80 source gives size 80 and an x offset of 10.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		return ImageUtil.toOvalBitmap(square);
	}

	/** count 个小头像在组合头像中的位置：2 个并排，3、4 个排成两行 */
	public static List<MyBitmapEntity> getBitmapEntitys(int count) {
		List<MyBitmapEntity> list = new ArrayList<MyBitmapEntity>();
		// gap = 120/30 = 4 and cell side = (120 - 12)/2 = 54, so the columns start at x 4 and 62.
		float gap = AVATAR_SIZE / 30f;
		float width = (AVATAR_SIZE - gap * 3) / 2;
		for (int i = 0; i < count; i++) {
			MyBitmapEntity entity = new MyBitmapEntity();
			entity.width = width;
			entity.height = width;
			entity.x = gap + (i % 2) * (width + gap);
			// With one or two members the cells sit in one row at y = (120-54)/2 = 33. Otherwise
			// row i/2 starts at y 4 or 62.
			entity.y = count <= 2 ? (AVATAR_SIZE - width) / 2 : gap + (i / 2) * (width + gap);
			list.add(entity);
		}
		return list;
	}

	/** 把各小头像画到对应位置上；count 为 4 而只有 3 个头像时，第三个居中放在第二行 */
	public static Bitmap getCombineBitmaps(List<MyBitmapEntity> entities, List<Bitmap> bitmaps) {
		Bitmap result = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// This light gray shows through the gaps and any empty cells.
		canvas.drawColor(0xFFDDDDDD);
		// Stops at the shorter list; a null bitmap leaves its cell empty.
		for (int i = 0; i < bitmaps.size() && i < entities.size(); i++) {
			Bitmap bitmap = bitmaps.get(i);
			if (bitmap == null) {
				continue;
			}
			MyBitmapEntity entity = entities.get(i);
			float x = entity.x;
			// With exactly three bitmaps, the third cell's x becomes (120-54)/2 = 33, centering it
			// on the second row.
			if (bitmaps.size() == 3 && i == 2) {
				x = (AVATAR_SIZE - entity.width) / 2;
			}
			Rect dst = new Rect((int) x, (int) entity.y, (int) (x + entity.width), (int) (entity.y + entity.height));
			// A null source rect scales the whole bitmap into the cell.
			canvas.drawBitmap(bitmap, null, dst, null);
		}
		return result;
	}

	public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
		if (bitmap == null) {
			return null;
		}
		// Blurring a mutable ARGB copy leaves the caller's bitmap untouched.
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth();
		int h = out.getHeight();
		// The radius is truncated and at least 1; for example, 10f gives a window of up to 21
		// pixels.
		int r = Math.max(1, (int) radius);
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		// Two 1-D passes make a 2-D box blur; the column pass reads the row pass's output.
		boxBlur(pix, w, h, r, true);
		boxBlur(pix, w, h, r, false);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** 一趟盒式模糊，horizontal 为 false 时按列 */
	private static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		// The line is copied first because pix is overwritten during the pass; without the copy,
		// later pixels would average values already blurred.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = pix[horizontal ? l * w + i : i * w + l];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clamped at the edges, so n shrinks there: at i = 0 with r = 10,
				// only 11 pixels are averaged.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = line[k];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel is averaged by integer division.
				pix[horizontal ? l * w + i : i * w + l] = Color.argb(a / n, red / n, g / n, b / n);
			}
		}
	}

	/** 读入图片并做高斯式模糊，失败时返回 null */
	public static Bitmap blurBitmap(String path) {
		Bitmap bitmap = ImageUtil.decodeScaleImage(path, 200, 200);
		// A null context is passed because blur never reads it.
		return bitmap == null ? null : blur(null, bitmap, 10f);
	}

	/** 视频缩略图；width、height 大于 0 时再缩放到该尺寸 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// The frame is scaled only when both sizes are positive; OPTIONS_RECYCLE_INPUT frees the
		// full-size frame afterwards.
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/** 把位图保存为 path 处的 JPEG 文件并返回该文件 */
	public static File daBitMapToFile(String path, Bitmap bitmap) {
		// The save logs errors instead of throwing, so the returned File may not exist.
		ImageUtil.saveMyBitmap(path, bitmap, false);
		return new File(path);
	}
}
