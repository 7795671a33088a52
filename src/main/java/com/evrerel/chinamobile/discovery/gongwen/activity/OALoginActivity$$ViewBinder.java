/*
 * Connects OALoginActivity's annotated fields and click handler to the inflated layout. bind finds
 * each required view in source by id, casts it into the matching target field, and installs a
 * DebouncingOnClickListener on the back, login and reset views. Each of these listeners forwards
 * to target.onClick. unbind clears the same ten fields.
 */
package com.evrerel.chinamobile.discovery.gongwen.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.view.EditTextWithDel;

public class OALoginActivity$$ViewBinder<T extends OALoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source; the description string names the
    // field and method in that failure message.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click from the same
    // batch is still being handled, so one tap cannot trigger two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.sv_ll, "field 'svLL'");
    target.svLL = (ScrollView) finder.castView(view, R.id.sv_ll, "field 'svLL'");
    view = finder.findRequiredView(source, R.id.et_username, "field 'etUsername'");
    target.etUsername = (EditTextWithDel) finder.castView(view, R.id.et_username, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'etPassword'");
    target.etPassword = (EditTextWithDel) finder.castView(view, R.id.et_password, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.ll_oa_login, "field 'llOaLogin'");
    target.llOaLogin = (LinearLayout) finder.castView(view, R.id.ll_oa_login, "field 'llOaLogin'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = (Button) finder.castView(view, R.id.btn_login, "field 'btnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_reset_psd, "field 'tvResetPsd' and method 'onClick'");
    target.tvResetPsd = (TextView) finder.castView(view, R.id.tv_reset_psd, "field 'tvResetPsd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.pb_login, "field 'pbLogin'");
    target.pbLogin = (ProgressBar) finder.castView(view, R.id.pb_login, "field 'pbLogin'");
  }

  /**
   * Only the field references are cleared; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.svLL = null;
    target.etUsername = null;
    target.etPassword = null;
    target.llOaLogin = null;
    target.btnLogin = null;
    target.tvResetPsd = null;
    target.pbLogin = null;
  }
}
