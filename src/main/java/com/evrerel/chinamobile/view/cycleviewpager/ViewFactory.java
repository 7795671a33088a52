/*
 * Builds one centre-cropped banner ImageView with the banner_image id and asks Universal Image
 * Loader to load the URL into it. The view is returned without waiting for the image to arrive.
 */
package com.evrerel.chinamobile.view.cycleviewpager;

import android.content.Context;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的单张图片
 */
public class ViewFactory {

	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setId(R.id.banner_image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
