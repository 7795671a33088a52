/*
 * Binds album rows to image_chooser_menu_item through SimpleAdapter. Each image column is loaded
 * from a local file path by the image loader instead of by SimpleAdapter's own image handling.
 */
package com.evrerel.chinamobile.mail.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;

import java.util.List;
import java.util.Map;

/**
 * 相册筛选列表：每行为相册首张图片、相册名与张数
 */
public class DirectoryFilterAdapter extends SimpleAdapter {

	public DirectoryFilterAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
		super(context, data, R.layout.image_chooser_menu_item, from, to);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		// The value is taken as a local file path, and the attachment icon is passed as the
		// default image.
		ImageLoaderHelper.displayImage("file://" + value, v, R.drawable.mail_picture_attachfile_icon);
	}
}
