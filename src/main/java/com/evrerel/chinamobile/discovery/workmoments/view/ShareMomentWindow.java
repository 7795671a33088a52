/*
 * Builds a full-width popup whose share button sends the title, the friend text and the link
 * through the system chooser; the delete button appears only for the user's own moment, and the
 * listener hears about shares and deletes.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evrerel.chinamobile.R;

/**
 * 底部弹出的分享窗口：把分享语和链接交给系统的分享，自己的动态还可以删除。
 */
public class ShareMomentWindow extends PopupWindow implements View.OnClickListener {

	public interface OnSelectModeListener {
		public void onDelete();

		public void success();

		public void failed();
	}

	private final Activity mActivity;
	private final String mUrl;
	private final String mFriendContent;
	private final String mTitle;
	private OnSelectModeListener mListener;

	/**
	 * @param isMyself 自己的动态才显示删除
	 * @param imageUrl 分享的图片，暂不使用
	 * @param type 0 为工作圈动态，1 为邀请
	 */
	public ShareMomentWindow(Activity activity, boolean isMyself, String imageUrl, String url,
			String friendContent, String circleContent, String title, int type) {
		// Inflates the popup layout without a parent; the window spans the full width and wraps
		// its content height.
		super(activity.getLayoutInflater().inflate(R.layout.popup_share_moment, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		mUrl = url;
		mFriendContent = friendContent;
		mTitle = title;
		View root = getContentView();
		root.findViewById(R.id.tv_share_friend).setOnClickListener(this);
		root.findViewById(R.id.tv_share_cancel).setOnClickListener(this);
		View delete = root.findViewById(R.id.tv_share_delete);
		// Delete is shown only when isMyself is true and type is 0; for example an invitation
		// (type 1) hides it even on the user's own post.
		delete.setVisibility(isMyself && type == 0 ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(this);
	}

	/** An invitation shared from a screen that hands its root view (ShareLimitActivityO). */
	public ShareMomentWindow(Activity activity, boolean isMyself, String imageUrl, String url,
			String friendContent, String circleContent, String title, View parent) {
		// Delegates with type 1, so the delete button stays hidden whatever isMyself is.
		this(activity, isMyself, imageUrl, url, friendContent, circleContent, title, 1);
	}

	public void setSelectMoedListener(OnSelectModeListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_share_friend) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
			// Subject and chooser title are both mTitle; the text is the friend content, one
			// space, then the link.
			intent.putExtra(Intent.EXTRA_TEXT, mFriendContent + " " + mUrl);
			mActivity.startActivity(Intent.createChooser(intent, mTitle));
			// success() fires as soon as the chooser is started; the popup is not dismissed on
			// this path.
			if (mListener != null) {
				mListener.success();
			}
		} else if (v.getId() == R.id.tv_share_delete) {
			// Dismisses before notifying, so the listener runs with the popup already closed.
			dismiss();
			if (mListener != null) {
				mListener.onDelete();
			}
		} else {
			dismiss();
		}
	}
}
