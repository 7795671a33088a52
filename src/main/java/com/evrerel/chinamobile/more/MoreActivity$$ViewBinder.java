/*
 * Connects MoreActivity's view fields to the views of its layout and sends their clicks to one
 * handler. bind looks up each view by resource id through the Finder, casts it to the field's type
 * and stores it on the target. Nine of the eleven views also get a listener that passes the
 * clicked view to target.onClick, which tells them apart by id. The two title text views get no
 * listener. unbind sets all eleven fields back to null, so it belongs after bind, once the views
 * are no longer used.
 */
package com.evrerel.chinamobile.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

public class MoreActivity$$ViewBinder<T extends com.evrerel.chinamobile.more.MoreActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string ends up in ButterKnife's error message if an id is not in the inflated
   * layout or the cast fails. Either case stops binding at that view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The single local is reused for every lookup, so each listener is attached before the
    // variable moves on to the next view.
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // The debouncing listener drops a second click that arrives before the first has been handled.
    // A quick double tap therefore opens one screen, not two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // p0 is the clicked view. Its id is what MoreActivity.onClick switches on.
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // Text-only views: the description names just the field, and no click listener is set.
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.rl_mine_center, "field 'rlMineCenter' and method 'onClick'");
    // The cast type must match the element used in the layout. A mismatch fails here at bind time,
    // not later when the field is used.
    target.rlMineCenter = (LinearLayout) finder.castView(view, R.id.rl_mine_center, "field 'rlMineCenter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_new_msg_notify, "field 'llNewMsgNotify' and method 'onClick'");
    target.llNewMsgNotify = (LinearLayout) finder.castView(view, R.id.ll_new_msg_notify, "field 'llNewMsgNotify'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_mail_config, "field 'llMailConfig' and method 'onClick'");
    target.llMailConfig = (LinearLayout) finder.castView(view, R.id.ll_mail_config, "field 'llMailConfig'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_modify_psd, "field 'llModifyPsd' and method 'onClick'");
    target.llModifyPsd = (LinearLayout) finder.castView(view, R.id.ll_modify_psd, "field 'llModifyPsd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_clean_cache, "field 'llCleanCache' and method 'onClick'");
    target.llCleanCache = (LinearLayout) finder.castView(view, R.id.ll_clean_cache, "field 'llCleanCache'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_check_update, "field 'llCheckUpdate' and method 'onClick'");
    target.llCheckUpdate = (LinearLayout) finder.castView(view, R.id.ll_check_update, "field 'llCheckUpdate'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_about, "field 'llAbout' and method 'onClick'");
    target.llAbout = (LinearLayout) finder.castView(view, R.id.ll_about, "field 'llAbout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_logout, "field 'rlLogout' and method 'onClick'");
    target.rlLogout = (RelativeLayout) finder.castView(view, R.id.rl_logout, "field 'rlLogout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the references are cleared. The listeners stay on the views and still point at the target
   * until the views themselves go away.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.rlMineCenter = null;
    target.llNewMsgNotify = null;
    target.llMailConfig = null;
    target.llModifyPsd = null;
    target.llCleanCache = null;
    target.llCheckUpdate = null;
    target.llAbout = null;
    target.rlLogout = null;
  }
}
