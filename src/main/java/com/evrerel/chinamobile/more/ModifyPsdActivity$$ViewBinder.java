/*
 * Butter Knife binder for ModifyPsdActivity. bind looks up each of six views by id in source and
 * casts it into the matching target field, and unbind sets those same six fields back to null.
 */
package com.evrerel.chinamobile.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.view.EditTextWithDel;

public class ModifyPsdActivity$$ViewBinder<T extends ModifyPsdActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from source, and the quoted field name identifies
   * which binding broke.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.et_current_psd, "field 'etCurrentPsd'");
    target.etCurrentPsd = finder.castView(view, R.id.et_current_psd, "field 'etCurrentPsd'");
    view = finder.findRequiredView(source, R.id.et_new_psd, "field 'etNewPsd'");
    target.etNewPsd = finder.castView(view, R.id.et_new_psd, "field 'etNewPsd'");
    view = finder.findRequiredView(source, R.id.et_confirm_new_psd, "field 'etConfirmNewPsd'");
    target.etConfirmNewPsd = finder.castView(view, R.id.et_confirm_new_psd, "field 'etConfirmNewPsd'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields stops the target from holding its views after unbinding.
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.etCurrentPsd = null;
    target.etNewPsd = null;
    target.etConfirmNewPsd = null;
  }
}
