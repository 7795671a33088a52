/*
 * Binds CheckVerifyCodeActivity's nine annotated view fields to views in its layout and sends
 * clicks on four of them to the activity's onClick. bind looks up each view by id through the
 * Finder, which throws with the quoted description if the view is missing. It then casts the view
 * into the target field and, where a method is bound, attaches a click listener. unbind clears the
 * same fields so the activity no longer holds its views.
 */
package com.evrerel.chinamobile.register.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;

public class CheckVerifyCodeActivity$$ViewBinder<T extends com.evrerel.chinamobile.register.activity.CheckVerifyCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    target.tvReceiveAddress = finder.castView(view, R.id.tv_receive_address, "field 'tvReceiveAddress'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_code, "field 'etCode'");
    // This view is both stored in a field and given a listener, so the description names both the
    // field and onClick, and a missing-view error points at both.
    view = finder.findRequiredView(source, R.id.btn_again, "field 'btnAgain' and method 'onClick'");
    target.btnAgain = finder.castView(view, R.id.btn_again, "field 'btnAgain'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap reaches onClick once. Each of the four listeners passes the clicked view
    // on, so onClick can switch on its id.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_cannot_get_code, "field 'tvCannotGetCode' and method 'onClick'");
    target.tvCannotGetCode = finder.castView(view, R.id.tv_cannot_get_code, "field 'tvCannotGetCode'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = finder.castView(view, R.id.btn_ok, "field 'btnOk'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.ll_code_error, "field 'llCodeError'");
    target.llCodeError = finder.castView(view, R.id.ll_code_error, "field 'llCodeError'");
  }

  /**
   * Clears exactly the nine fields that bind assigns. The click listeners stay attached to the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.tvReceiveAddress = null;
    target.etCode = null;
    target.btnAgain = null;
    target.tvCannotGetCode = null;
    target.btnOk = null;
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.llCodeError = null;
  }
}
