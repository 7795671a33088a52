/*
 * Feeds image beans to a grid, one ImageView per item, caps the count at the max passed in, and
 * loads each image through ImageLoader.
 */
package com.evrerel.chinamobile.discovery.workmoments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 动态里的九宫格图片：最多显示 max 张缩略图。type 为 0 时在列表里（小图），为 1 时在详情里（大一些的图）。
 */
public class MomentShowAdapter extends BaseAdapter {

	private final Activity mActivity;
	private final List<ImageBean> mPics;
	private final int mMax;
	private final int mType;

	public MomentShowAdapter(Activity activity, List<ImageBean> pics, int max, int type) {
		mActivity = activity;
		mPics = pics;
		mMax = max;
		mType = type;
	}

	@Override
	public int getCount() {
		// A null list shows nothing, and with 12 pictures and a max of 9, nine cells appear.
		return mPics == null ? 0 : Math.min(mPics.size(), mMax);
	}

	@Override
	public Object getItem(int position) {
		return mPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast straight to ImageView, so the root of the item layout must be an
		// ImageView.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = (ImageView) mActivity.getLayoutInflater().inflate(R.layout.item_moment_show_pic, parent, false);
		}
		ImageBean pic = mPics.get(position);
		// In type 1 the middle link is used if it is present, otherwise the small link; if the
		// chosen link is null, the real link is loaded instead.
		String url = mType == 1 && pic.getMiddle_link() != null ? pic.getMiddle_link() : pic.getSmall_link();
		ImageLoader.getInstance().displayImage(url == null ? pic.getReal_link() : url, iv);
		return iv;
	}
}
