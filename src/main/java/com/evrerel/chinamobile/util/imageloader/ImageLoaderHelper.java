/*
 * Puts an image into a view from a network URL, a local path or a drawable resource, using
 * Universal Image Loader for ImageView and Fresco for SimpleDraweeView. The group-image methods
 * and getDisplayImageOptions build the same option set: a placeholder while loading and on
 * failure, a fixed group image for an empty URI, memory and disk caching, and RGB_565 decoding.
 * The other methods show a default resource when the URI is empty, or prefer an existing local
 * file over a network URL.
 */
package com.evrerel.chinamobile.util.imageloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageLoaderHelper {

    public static String URL_PATH_SYMBOL = "http";   //网络标识
    public static String LOCAL_URL_PATH_SYMBOL = "file://";     //本地路径标识
    /**
     * Static and overwritten by every call to showGroupImage(int, ImageView, String), so it holds
     * the options from the most recent call.
     */
    private static DisplayImageOptions options;

    public static void showGroupImage(ImageView ivPic, String newUrl) {
        showGroupImage(R.drawable.group_img_detail, ivPic, newUrl);
    }

    public static void showGroupImage(ImageView ivPic) {
        // The resource id is turned into its decimal text and passed as the URI, and the same id
        // is the loading and failure image, so the logo shows while loading and if the loader
        // cannot resolve that text.
        String newUrl = R.drawable.group_logo+"";
        showGroupImage(R.drawable.group_logo, ivPic, newUrl);
    }

    public static void showGroupImage(int loadingPic, ImageView ivPic, String newUrl) {
        // A fresh builder runs on every call and its result replaces the shared static field
        // instead of being reused.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.group_img_detail) //空Uri
                .showImageOnLoading(loadingPic) //加载中
                .showImageOnFail(loadingPic) //加载失败
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .considerExifParams(true)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//图片像素技术
                .build();

        ImageLoader.getInstance().displayImage(newUrl, ivPic, options);
    }

    public static void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    public static void displayImage(String uri, ImageView imageView, int defaultImg) {
        // A null or empty URI skips the loader and sets the default resource directly.
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageResource(defaultImg);
        } else {
            ImageLoader.getInstance().displayImage(uri, imageView);
        }
    }

    public static void displayImage(String uri, SimpleDraweeView imageView, int defaultImg) {
        Uri uriNet = null;
        if (TextUtils.isEmpty(uri)) {
            uriNet = Uri.parse("res:///" + defaultImg);
        } else {
            uriNet = Uri.parse(uri);
        }
        imageView.setImageURI(uriNet);
    }

    public static void displayLocalImag(String uri, ImageView imageView, int defaultImg) {
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageResource(defaultImg);
        } else {
            String s = "file://" + uri;
            ImageLoader.getInstance().displayImage(s, imageView);
        }
    }

    /**
     * 优先加载本地图片，没有加载网络图片
     */
    public static void displayImage(String localFilePath, String url, int defaultResId, ImageView targetView) {
        // A null target view makes the call do nothing.
        if (targetView != null) {
            DisplayImageOptions displayOptions = getDisplayImageOptions(defaultResId);

            if (!TextUtils.isEmpty(localFilePath) && new File(localFilePath).exists()) {
                String newUrl = LOCAL_URL_PATH_SYMBOL + localFilePath;
                ImageLoader.getInstance().displayImage(newUrl, targetView, displayOptions);
            } else {
                ImageLoader.getInstance().displayImage(url, targetView, displayOptions);
            }
        }
    }

    /**
     * 获取显示配置，根据需要自定义
     *
     * @param resId 默认显示背景图
     */
    public static DisplayImageOptions getDisplayImageOptions(int resId) {
        //此处尽量不要添加sdcard
        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.group_img_detail) //空Uri
                .showImageOnLoading(resId) //加载中
                .showImageOnFail(resId) //加载失败
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
                .considerExifParams(true)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//图片像素技术
                .build();

        // Returns a new instance on each call, unlike showGroupImage, which stores its options in
        // the static field.
        return displayOptions;
    }
}
