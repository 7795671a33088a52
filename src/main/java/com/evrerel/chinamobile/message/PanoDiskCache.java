/*
 * Caches bitmaps by key in two layers: an in-memory LruCache and one PNG file per key under
 * RCSApp.MTC_CACHE_PATH. A write goes to both layers. A read tries memory first, then falls back
 * to the file and puts the decoded bitmap back into memory. Removal clears both layers.
 */
package com.evrerel.chinamobile.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像缓存：内存 LruCache，并写到 RCSApp.MTC_CACHE_PATH/key.cache
 */
public class PanoDiskCache {

    private static PanoDiskCache sInstance;

    /**
     * With no sizeOf override each bitmap counts as 1, so the cache holds at most 64 bitmaps
     * whatever their size.
     */
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(64);

    public static synchronized PanoDiskCache getInstance() {
        if (sInstance == null) {
            sInstance = new PanoDiskCache();
        }
        return sInstance;
    }

    private File fileOf(String key) {
        // The key becomes part of the file name, so it must be valid as one.
        return new File(RCSApp.MTC_CACHE_PATH + "/" + key + ".cache");
    }

    public void addBitmapToCache(Bitmap bitmap, String key) {
        if (bitmap == null || key == null) {
            return;
        }
        mMemoryCache.put(key, bitmap);
        File file = fileOf(key);
        // The cache folder is created on demand, so the first write works even if the folder does
        // not exist yet.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    public Bitmap getBitmapFromDisk(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap == null && fileOf(key).exists()) {
            // A file that cannot be decoded yields null, and that null is not put into memory.
            bitmap = BitmapFactory.decodeFile(fileOf(key).getAbsolutePath());
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void removeCache(String key) {
        mMemoryCache.remove(key);
        removeFile(fileOf(key).getAbsolutePath());
    }

    public void removeFile(String path) {
        new File(path).delete();
    }
}
