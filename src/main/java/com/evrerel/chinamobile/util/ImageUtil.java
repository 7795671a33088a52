/*
 * Bitmap helpers: JPEG saving with parent-directory creation, EXIF rotation lookup, scaling,
 * power-of-two downsampled decoding and oval clipping. decodeScaleImage reads only the bounds
 * first and then decodes with a sample size; getImageThumbnail crops that result to an exact size.
 * BitmapUtil relies on the save, decode and oval methods. Save errors are logged to the "all"
 * logger and not thrown.
 */
package com.evrerel.chinamobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩放、旋转角度读取和保存。
 */
public class ImageUtil {

	/** 以 JPEG 保存到 path */
	public static void saveMyBitmap(String path, Bitmap bitmap) {
		saveMyBitmap(path, bitmap, false);
	}

	/** 以 JPEG 保存到 path，recycle 为 true 时保存后回收 bitmap */
	public static void saveMyBitmap(String path, Bitmap bitmap, boolean recycle) {
		File file = new File(path);
		// A bare file name has no parent; mkdirs creates any missing directories.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			MyLogger.getLogger("all").e("", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MyLogger.getLogger("all").e("", e);
				}
			}
			// Recycling happens in finally, so it runs even when the write fails; callers must not
			// use the bitmap afterwards.
			if (recycle) {
				bitmap.recycle();
			}
		}
	}

	public static void saveBitmapToFile(String dir, String name, Bitmap bitmap) {
		saveMyBitmap(new File(dir, name).getAbsolutePath(), bitmap, false);
	}

	/** 照片的 EXIF 旋转角度：0、90、180 或 270 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag falls back to normal, so the result is 0; flipped or transposed
			// orientations also give 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			// An unreadable file is treated as unrotated.
			return 0;
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 缩放到较短的一边等于裁剪框的边长 */
	public static Bitmap zoomToClipView(Bitmap bitmap, int clipLength) {
		if (bitmap == null) {
			return null;
		}
		// Example: a 400x300 bitmap with clipLength 150 gives scale 0.5, so 200x150. Small images
		// are enlarged the same way.
		float scale = (float) clipLength / Math.min(bitmap.getWidth(), bitmap.getHeight());
		return zoomBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale));
	}

	/** 按不超过 maxWidth x maxHeight 的采样率解码 */
	public static Bitmap decodeScaleImage(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Fills only outWidth and outHeight without allocating pixels; for an unreadable file, the
		// later decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving again still leaves either side at least the maximum.
		// For 1600x1200 and 200x200, samples 2, 4 and 8 pass (1600/16 = 100 < 200 stops), so the
		// bitmap decodes at 200x150.
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getImageThumbnail(String path, int width, int height) {
		Bitmap bitmap = decodeScaleImage(path, width, height);
		// extractThumbnail center-crops to the exact size and recycles the decoded input.
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 裁成椭圆（正方形图片即圆形） */
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The oval is drawn first as a mask; SRC_IN then keeps bitmap pixels only inside it,
		// leaving the rest transparent.
		canvas.drawOval(new RectF(rect), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
