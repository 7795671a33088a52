/*
 * Attaches the friend-list activity's view fields to its layout by id, and sends clicks on the
 * back icon, the right-hand title text and the divider to the activity's onClick. bind must run
 * after the layout is set, because every view here is required. unbind later clears the same 17
 * fields.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

/**
 * Generic over the activity type, so a subclass of XiaoyiFriendListActivity can be bound by the
 * same code.
 */
public class XiaoyiFriendListActivity$$ViewBinder<T extends XiaoyiFriendListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, using the quoted text to name
    // the field in the error. castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // ButterKnife's debouncing listener ignores a second tap that arrives before the first one has
    // been handled, so a quick double tap calls onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed on so that onClick can branch on its id.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.view_search_bg, "field 'viewSearchBg'");
    // The field is declared as a plain View, so no cast is needed.
    target.viewSearchBg = view;
    view = finder.findRequiredView(source, R.id.frame_loading, "field 'frameLoading'");
    target.frameLoading = finder.castView(view, R.id.frame_loading, "field 'frameLoading'");
    view = finder.findRequiredView(source, R.id.lv_contract, "field 'lvContract'");
    target.lvContract = finder.castView(view, R.id.lv_contract, "field 'lvContract'");
    view = finder.findRequiredView(source, R.id.rl_list_info, "field 'rlListInfo'");
    target.rlListInfo = finder.castView(view, R.id.rl_list_info, "field 'rlListInfo'");
    view = finder.findRequiredView(source, R.id.sidebar_right, "field 'sidebarRight'");
    target.sidebarRight = finder.castView(view, R.id.sidebar_right, "field 'sidebarRight'");
    view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
    target.tvTip = finder.castView(view, R.id.tv_tip, "field 'tvTip'");
    view = finder.findRequiredView(source, R.id.tv_no_result, "field 'tvNoResult'");
    target.tvNoResult = finder.castView(view, R.id.tv_no_result, "field 'tvNoResult'");
    view = finder.findRequiredView(source, R.id.frame_contact_list_layout, "field 'frameContactListLayout'");
    target.frameContactListLayout = finder.castView(view, R.id.frame_contact_list_layout, "field 'frameContactListLayout'");
    view = finder.findRequiredView(source, R.id.v_divider, "field 'vDivider' and method 'onClick'");
    // Also a plain View, stored without a cast; its clicks go to the same onClick as the back
    // icon.
    target.vDivider = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_load_failed, "field 'ivLoadFailed'");
    target.ivLoadFailed = finder.castView(view, R.id.iv_load_failed, "field 'ivLoadFailed'");
    view = finder.findRequiredView(source, R.id.tv_loading_failed, "field 'tvLoadingFailed'");
    target.tvLoadingFailed = finder.castView(view, R.id.tv_loading_failed, "field 'tvLoadingFailed'");
    view = finder.findRequiredView(source, R.id.btn_loading_failed, "field 'btnLoadingFailed'");
    target.btnLoadingFailed = finder.castView(view, R.id.btn_loading_failed, "field 'btnLoadingFailed'");
    view = finder.findRequiredView(source, R.id.rl_load_failed, "field 'rlLoadFailed'");
    target.rlLoadFailed = finder.castView(view, R.id.rl_load_failed, "field 'rlLoadFailed'");
  }

  /**
   * Nulls exactly the fields set in bind so the activity stops holding the views. The click
   * listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.etSearch = null;
    target.viewSearchBg = null;
    target.frameLoading = null;
    target.lvContract = null;
    target.rlListInfo = null;
    target.sidebarRight = null;
    target.tvTip = null;
    target.tvNoResult = null;
    target.frameContactListLayout = null;
    target.vDivider = null;
    target.ivLoadFailed = null;
    target.tvLoadingFailed = null;
    target.btnLoadingFailed = null;
    target.rlLoadFailed = null;
  }
}
