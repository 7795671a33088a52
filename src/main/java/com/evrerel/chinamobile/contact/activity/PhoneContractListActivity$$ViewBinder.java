/*
 * Binds the contact list screen's views to the activity's fields by resource id, and routes taps
 * on the back icon and the right title to the activity's onClick. bind looks up each view, casts
 * it to the field's type and stores it on the target. unbind sets the same eleven fields back to
 * null, so the activity no longer holds its views. Any code that reads these fields has to run
 * after bind.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.view.SideBar;

public class PhoneContractListActivity$$ViewBinder<T extends com.evrerel.chinamobile.contact.activity.PhoneContractListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is not in the layout. The
    // description string names the field and the method so that the error says what was expected.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.view_search_bg, "field 'viewSearchBg'");
    // viewSearchBg is declared as a plain View, so no cast is needed.
    target.viewSearchBg = view;
    view = finder.findRequiredView(source, R.id.frame_loading, "field 'frameLoading'");
    target.frameLoading = finder.castView(view, R.id.frame_loading, "field 'frameLoading'");
    view = finder.findRequiredView(source, R.id.lv_contract, "field 'lvContract'");
    target.lvContract = finder.castView(view, R.id.lv_contract, "field 'lvContract'");
    view = finder.findRequiredView(source, R.id.sidebar_right, "field 'sidebarRight'");
    target.sidebarRight = finder.castView(view, R.id.sidebar_right, "field 'sidebarRight'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.tv_no_result, "field 'tvNoResult'");
    target.tvNoResult = finder.castView(view, R.id.tv_no_result, "field 'tvNoResult'");
    view = finder.findRequiredView(source, R.id.frame_contact_list_layout, "field 'frameContactListLayout'");
    target.frameContactListLayout = finder.castView(view, R.id.frame_contact_list_layout, "field 'frameContactListLayout'");
  }

  /**
   * Nulls every field that bind set, so the target can be collected along with its layout. The
   * click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.etSearch = null;
    target.viewSearchBg = null;
    target.frameLoading = null;
    target.lvContract = null;
    target.sidebarRight = null;
    target.tvTip = null;
    target.tvNoResult = null;
    target.frameContactListLayout = null;
  }
}
