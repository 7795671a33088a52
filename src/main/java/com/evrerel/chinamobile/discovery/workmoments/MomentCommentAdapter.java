/*
 * Turns a moment's comments into list rows, each a single text line of the form "author: content"
 * or "author, reply word, target: content". The constructors keep at most maxSize comments.
 * getView builds each line, then styles the author name and any reply target name and makes them
 * clickable. A click opens MomentPersonalPageActivity with that user's avatar, name, org names and
 * phone. Emoji and web links are then parsed over the finished text. Rows with no author show only
 * the content and trigger a single toast per adapter.
 */
package com.evrerel.chinamobile.discovery.workmoments;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPersonalPageActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.CommentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.MomentBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.discovery.workmoments.view.TextViewFixTouchConsume;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MomentCommentAdapter extends BaseAdapter {
	List<CommentBean> mComments;
	Activity mContext;

	MomentBean moment;

	/**
	 * Defaults for the two-argument constructor: three comments, and 30 for the name spans, which
	 * AbsoluteSizeSpan(int) treats as pixels.
	 */
	int maxSize = 3;
	int fontsize = 30;
	/**
	 * Kept per adapter, so the missing-author toast appears once however many rows lack an author.
	 */
	private boolean mNoAuthorToastShown = false;

	public MomentCommentAdapter(Activity pContext, MomentBean moment, List<CommentBean> comments, int maxSize,
			int fontsize) {
		mContext = pContext;

		// 最多展示条数
		if (comments.size() <= maxSize) {
			mComments = comments;
		} else {
			mComments = new ArrayList<CommentBean>();
			for (int i = 0; i < maxSize; i++) {
				mComments.add(comments.get(i));
			}
		}

		this.moment = moment;
		this.maxSize = maxSize;
		this.fontsize = fontsize;
	}

	/**
	 * Uses the field defaults maxSize 3 and fontsize 30, and leaves moment null.
	 */
	public MomentCommentAdapter(Activity pContext, List<CommentBean> comments) {
		mContext = pContext;

		// 最多展示条数
		if (comments.size() <= maxSize) {
			mComments = comments;
		} else {
			mComments = new ArrayList<CommentBean>();
			for (int i = 0; i < maxSize; i++) {
				mComments.add(comments.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		TextViewFixTouchConsume tvComment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A freshly inflated row has no tag, so a holder is created and stored; recycled rows
		// reuse the holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_comment, null);
		}
		ViewHolder holder = null;
		if (convertView.getTag() == null) {
			holder = new ViewHolder();
			holder.tvComment = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final because the anonymous click spans below read it when tapped.
		final CommentBean comment = mComments.get(position);

		StringBuilder str = new StringBuilder();

		boolean isTwo = false;

		// Without an author, a toast is shown once and the row shows only the content.
		if (comment.getUserinfo() == null) {
			if (!mNoAuthorToastShown) {
				mNoAuthorToastShown = true;
				Toast.makeText(mContext, "评论信息无法获取", Toast.LENGTH_LONG).show();
			}
			// Plain content only: no name spans and no emoji or link parsing on this path.
			holder.tvComment.setText(comment.getContent());
		} else {
			str.append(comment.getUserinfo().getName());
			if (comment.getReplyUserinfo() != null) {
				str.append("回复").append(comment.getReplyUserinfo().getName()).append(": ")
						.append(comment.getContent());
				isTwo = true;
			} else {
				str.append(": ").append(comment.getContent());
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(str.toString());
			ssb.clearSpans();

			// 评论的发布者点击
			ssb.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(mContext, MomentPersonalPageActivity.class);
					UserInfo ui = comment.getUserinfo();
					intent.putExtra("ui_avatar", ui.getAvatar());
					intent.putExtra("ui_name", ui.getName());
					intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
					intent.putExtra("ui_phone", ui.getPhone());
					mContext.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {// 重写此方法可以去除下划线
					ds.setColor(ds.linkColor);
					ds.setUnderlineText(false);
				}
			}, 0, comment.getUserinfo().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.setSpan(new AbsoluteSizeSpan(fontsize), 0, comment.getUserinfo().getName().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new ForegroundColorSpan(0xff406599), 0, comment.getUserinfo().getName().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (isTwo) {
				// 评论所回复的目标点击
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(mContext, MomentPersonalPageActivity.class);
						UserInfo ui = comment.getReplyUserinfo();
						intent.putExtra("ui_avatar", ui.getAvatar());
						intent.putExtra("ui_name", ui.getName());
						intent.putStringArrayListExtra("ui_orgname", (ArrayList<String>) ui.getOrgname());
						intent.putExtra("ui_phone", ui.getPhone());
						mContext.startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {// 重写此方法可以去除下划线
						super.updateDrawState(ds);
						ds.setColor(ds.linkColor);
						ds.setUnderlineText(false);// 去掉下划线
						ds.clearShadowLayer();
					}
				}, comment.getUserinfo().getName().length() + 2,
						comment.getUserinfo().getName().length() + 2 + comment.getReplyUserinfo().getName().length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				ssb.setSpan(new AbsoluteSizeSpan(fontsize), comment.getUserinfo().getName().length() + 2,
						comment.getUserinfo().getName().length() + 2 + comment.getReplyUserinfo().getName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				ssb.setSpan(new ForegroundColorSpan(0xff406599), comment.getUserinfo().getName().length() + 2,
						comment.getUserinfo().getName().length() + 2 + comment.getReplyUserinfo().getName().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// 表情解析
			CharSequence chars = EmojiManager.addSmileySpans(ssb);
			// URL解析
			chars = StringUtils.addWebUrlLink(chars, mContext);
			
			holder.tvComment.setText(chars);
			// This movement method is what lets the ClickableSpans react to taps in the row.
			holder.tvComment
					.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance(mContext));

		}

		return convertView;
	}

}
