/*
 * Wires AddMailActivity's views into its fields through ButterKnife. bind looks up each required
 * view by id in the given source and casts it into the matching field. For the back icon, the
 * delete icon, the login button and the POP/IMAP link, it also installs a debounced listener that
 * forwards the click to target.onClick. unbind clears the nine fields again.
 */
package com.evrerel.chinamobile.mail.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.view.EditTextWithDel;

public class AddMailActivity$$ViewBinder<T extends com.evrerel.chinamobile.mail.activity.AddMailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error when the id is absent from the layout; the text names the
    // field and method for that error message.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // The debouncing listener ignores rapid repeated clicks, so a quick double tap reaches
    // target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    // castView returns the view as whatever type the field declares, here AutoCompleteTextView;
    // etMailPsd below is cast to EditTextWithDel the same way.
    view = finder.findRequiredView(source, R.id.et_mail_name, "field 'etMailName'");
    target.etMailName = finder.castView(view, R.id.et_mail_name, "field 'etMailName'");
    view = finder.findRequiredView(source, R.id.btn_mail_config_user_delete, "field 'btnMailConfigUserDelete' and method 'onClick'");
    target.btnMailConfigUserDelete = finder.castView(view, R.id.btn_mail_config_user_delete, "field 'btnMailConfigUserDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_mail_psd, "field 'etMailPsd'");
    target.etMailPsd = finder.castView(view, R.id.et_mail_psd, "field 'etMailPsd'");
    view = finder.findRequiredView(source, R.id.btn_mail_login, "field 'btnMailLogin' and method 'onClick'");
    target.btnMailLogin = finder.castView(view, R.id.btn_mail_login, "field 'btnMailLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mail_start_pop, "field 'tvMailStartPop' and method 'onClick'");
    target.tvMailStartPop = finder.castView(view, R.id.tv_mail_start_pop, "field 'tvMailStartPop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_mail_config_error, "field 'llMailConfigError'");
    target.llMailConfigError = finder.castView(view, R.id.ll_mail_config_error, "field 'llMailConfigError'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.etMailName = null;
    target.btnMailConfigUserDelete = null;
    target.etMailPsd = null;
    target.btnMailLogin = null;
    target.tvMailStartPop = null;
    target.llMailConfigError = null;
  }
}
