/*
 * Binds the invite screen's views into its fields and wires its clicks. bind looks up each
 * required view by id in source and casts it into the matching target field. The back button, the
 * retry button and the SMS and WeChat rows each get a DebouncingOnClickListener that forwards to
 * target.onClick. unbind clears all eleven fields so that the target no longer holds its views.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

public class InviteNewActivity$$ViewBinder<T extends InviteNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the description string when the layout lacks this id. That makes
    // every bound id mandatory in the layout.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.iv_load_failed, "field 'ivLoadFailed'");
    target.ivLoadFailed = finder.castView(view, R.id.iv_load_failed, "field 'ivLoadFailed'");
    view = finder.findRequiredView(source, R.id.tv_loading_failed, "field 'tvLoadingFailed'");
    target.tvLoadingFailed = finder.castView(view, R.id.tv_loading_failed, "field 'tvLoadingFailed'");
    view = finder.findRequiredView(source, R.id.btn_loading_failed, "field 'btnLoadingFailed' and method 'onClick'");
    target.btnLoadingFailed = finder.castView(view, R.id.btn_loading_failed, "field 'btnLoadingFailed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_load_failed, "field 'rlLoadFailed'");
    target.rlLoadFailed = finder.castView(view, R.id.rl_load_failed, "field 'rlLoadFailed'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_invite_code, "field 'tvInviteCode'");
    target.tvInviteCode = finder.castView(view, R.id.tv_invite_code, "field 'tvInviteCode'");
    view = finder.findRequiredView(source, R.id.rl_msg, "field 'rlMsg' and method 'onClick'");
    target.rlMsg = finder.castView(view, R.id.rl_msg, "field 'rlMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_wechat, "field 'rlWechat' and method 'onClick'");
    target.rlWechat = finder.castView(view, R.id.rl_wechat, "field 'rlWechat'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.ivLoadFailed = null;
    target.tvLoadingFailed = null;
    target.btnLoadingFailed = null;
    target.rlLoadFailed = null;
    target.tvName = null;
    target.tvInviteCode = null;
    target.rlMsg = null;
    target.rlWechat = null;
  }
}
