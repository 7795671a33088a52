/*
 * Caches bitmaps as PNG files in one directory. It tracks their total length in mSize and evicts
 * the least recently used files once the total passes mMaxSize. openCache rebuilds the entries and
 * size from the files already present. put writes or records a file and then trims the cache, and
 * get decodes a file on demand. put and the trim both lock on mEntries.
 */
package com.evrerel.chinamobile.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片的磁盘缓存：每个 url 一个文件（名称为 url 的 MD5），总大小超过上限时删去最久未用的文件。
 */
public class DiskLruCache {
	private final File mCacheDir;
	private final long mMaxSize;
	/**
	 * Sum of the lengths of the files counted into the cache; it is compared with mMaxSize after
	 * each put.
	 */
	private long mSize;
	/** url 到文件路径，按访问顺序 */
	private final Map<String, String> mEntries = Collections.synchronizedMap(
			new LinkedHashMap<String, String>(32, 0.75f, true));

	private DiskLruCache(File cacheDir, long maxSize) {
		mCacheDir = cacheDir;
		mMaxSize = maxSize;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	public static DiskLruCache openCache(Context context, File cacheDir, long maxSize) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		DiskLruCache cache = new DiskLruCache(cacheDir, maxSize);
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				cache.mSize += f.length();
				// Files found on disk are keyed by their file name, which is the MD5 of the url. A
				// later get by url therefore misses the map and falls back to createFilePath.
				cache.mEntries.put(f.getName(), f.getAbsolutePath());
			}
		}
		return cache;
	}

	public static String createFilePath(File cacheDir, String key) {
		return new File(cacheDir, MD5.Md5(key)).getAbsolutePath();
	}

	/** 记录一个已写好的缓存文件 */
	public void put(String key, String filePath) {
		synchronized (mEntries) {
			mEntries.put(key, filePath);
			mSize += new File(filePath).length();
			flushCache();
		}
	}

	public void put(String key, Bitmap bitmap) {
		String path = createFilePath(mCacheDir, key);
		// Length of any earlier file at the same path, zero if there is none. It is subtracted
		// below so that overwriting is not counted twice: an old 10 KB file replaced by a 12 KB
		// one raises mSize by 2 KB.
		long oldLength = new File(path).length();
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// If the file cannot be opened, the cache and mSize stay unchanged.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		synchronized (mEntries) {
			mSize -= oldLength;
			// Reentrant: put(String, String) takes the same lock again.
			put(key, path);
		}
	}

	public Bitmap get(String key) {
		// On the access-ordered map, a hit also marks the entry as the most recently used.
		String path = mEntries.get(key);
		if (path == null) {
			path = createFilePath(mCacheDir, key);
		}
		// Returns null when no file exists; a url missing from the map is still found by its
		// hashed name.
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	public void clearCache() {
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		// Every file in the directory is deleted, including files that were never recorded.
		mEntries.clear();
		mSize = 0;
	}

	private void flushCache() {
		synchronized (mEntries) {
			while (mSize > mMaxSize && !mEntries.isEmpty()) {
				// The first entry in access order is the least recently used. Example: limit 100,
				// size 130 and an eldest file of 40 leave size 90, and the loop stops.
				Map.Entry<String, String> eldest = mEntries.entrySet().iterator().next();
				File f = new File(eldest.getValue());
				mSize -= f.length();
				f.delete();
				mEntries.remove(eldest.getKey());
			}
		}
	}
}
