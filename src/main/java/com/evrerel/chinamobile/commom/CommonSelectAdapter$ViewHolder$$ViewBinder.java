/*
 * Binds the seven views of a CommonSelectAdapter row holder and releases them again. bind looks up
 * each view by id as a required view and casts it to the field's type, except the two dividers,
 * which stay plain View. unbind nulls the same seven fields so the holder drops its view
 * references.
 */
package com.evrerel.chinamobile.commom;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class CommonSelectAdapter$ViewHolder$$ViewBinder<T extends CommonSelectAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // A missing id fails here, and the quoted field name says which one in the error.
    view = finder.findRequiredView(source, R.id.cb_select, "field 'cbSelect'");
    target.cbSelect = finder.castView(view, R.id.cb_select, "field 'cbSelect'");
    view = finder.findRequiredView(source, R.id.img_icon, "field 'imgIcon'");
    target.imgIcon = finder.castView(view, R.id.img_icon, "field 'imgIcon'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tv_info, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.ll_item, "field 'llItem'");
    target.llItem = finder.castView(view, R.id.ll_item, "field 'llItem'");
    view = finder.findRequiredView(source, R.id.view_divider_72dp, "field 'viewDivider72dp'");
    target.viewDivider72dp = view;
    view = finder.findRequiredView(source, R.id.view_divider, "field 'viewDivider'");
    target.viewDivider = view;
  }

  @Override public void unbind(T target) {
    // Each field set in bind is cleared here, so both lists must change together when a view is
    // added.
    target.cbSelect = null;
    target.imgIcon = null;
    target.tvName = null;
    target.tvInfo = null;
    target.llItem = null;
    target.viewDivider72dp = null;
    target.viewDivider = null;
  }
}
