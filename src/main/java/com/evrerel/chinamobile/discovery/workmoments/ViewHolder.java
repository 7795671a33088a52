/*
 * Holds the views of one work-moment row, so they are looked up once and reused when the row is
 * recycled; its package-private fields carry no logic. It is separate from the private ViewHolder
 * inside MomentCommentAdapter, which holds only a comment text view.
 */
package com.evrerel.chinamobile.discovery.workmoments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.discovery.interestsgroup.view.NoScrollListView;
import com.evrerel.chinamobile.discovery.workmoments.view.EmojiTextView;
import com.evrerel.chinamobile.view.MyGridView;

class ViewHolder {
	View line1;

	MyGridView gridView;

	TextView tvTop;
	TextView tvWhole;
	TextView tvRpTip1;
	TextView tvRpTip2;

	// first
	ImageView ivTop;
	ImageView ivAvatar;
	TextView tvName;

	// second
	TextView tvDelete;
	TextView tvTime;
	TextView tvPraise;
	TextView tvComment;

	/* third */
	// header
	ImageView ivPraiser;
	TextView tvPraisers;
	// comment list
	NoScrollListView lvComment;

	/* forth */
	// tv content
	EmojiTextView tvContent;
	// imgs
	LinearLayout llPics;
	ImageView ivPic;
	ImageView ivVideoPlay;

	RelativeLayout rlVideoPlay;

	// 分享
	LinearLayout llShareInfo;
	ImageView ivShareIcon;
	TextView tvShareTitle;
	TextView tvCompany;

	RelativeLayout rlPraiseComment;

	// 内容最新回复
	TextView tvNewContent;
}
