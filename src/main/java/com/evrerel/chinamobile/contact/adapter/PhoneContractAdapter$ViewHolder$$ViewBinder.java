/*
 * Binds the nine views of a PhoneContractAdapter row holder to their ids inside a row view, and
 * later releases them. bind looks up each id in source through the finder, casts the view to the
 * field's type and stores it on the target. unbind sets the same nine fields back to null. The
 * holder's constructor reaches bind through ButterKnife.bind, so the fields can only be used after
 * that call and until unbind.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;

public class PhoneContractAdapter$ViewHolder$$ViewBinder<T extends PhoneContractAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, using the given field description, when an id is absent from source.
   * So the row layout must contain every one of these ids; the description string only feeds that
   * error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
    view = (View) finder.findRequiredView(source, R.id.iv_contact_avatar, "field 'ivContactAvatar'");
    target.ivContactAvatar = finder.castView(view, R.id.iv_contact_avatar, "field 'ivContactAvatar'");
    view = (View) finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = (View) finder.findRequiredView(source, R.id.tv_position, "field 'tvPosition'");
    target.tvPosition = finder.castView(view, R.id.tv_position, "field 'tvPosition'");
    view = (View) finder.findRequiredView(source, R.id.ll_contrat_info, "field 'llContratInfo'");
    target.llContratInfo = finder.castView(view, R.id.ll_contrat_info, "field 'llContratInfo'");
    view = (View) finder.findRequiredView(source, R.id.view_divider, "field 'viewDivider'");
    // viewDivider is declared as a plain View, so the found view is stored without a cast.
    target.viewDivider = view;
    view = (View) finder.findRequiredView(source, R.id.rl_content, "field 'rlContent'");
    target.rlContent = finder.castView(view, R.id.rl_content, "field 'rlContent'");
    view = (View) finder.findRequiredView(source, R.id.tv_char, "field 'tvChar'");
    target.tvChar = finder.castView(view, R.id.tv_char, "field 'tvChar'");
    view = (View) finder.findRequiredView(source, R.id.rl_char, "field 'rlChar'");
    target.rlChar = finder.castView(view, R.id.rl_char, "field 'rlChar'");
  }

  /**
   * Drops the holder's references to the row's views; any access to these fields before another
   * bind sees null.
   */
  @Override public void unbind(T target) {
    target.tvStatus = null;
    target.ivContactAvatar = null;
    target.tvName = null;
    target.tvPosition = null;
    target.llContratInfo = null;
    target.viewDivider = null;
    target.rlContent = null;
    target.tvChar = null;
    target.rlChar = null;
  }
}
