/*
 * Binds the views of the document detail screen to the activity's fields and sends their clicks to
 * its single onClick method. bind looks up each id in the source with findRequiredView and casts
 * the view to the field's type. For seven of the views it also installs a debouncing listener that
 * forwards to target.onClick, where the view id decides the action. unbind clears all eighteen
 * fields so the activity no longer holds its views.
 */
package com.evrerel.chinamobile.discovery.gongwen.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

/**
 * Fields are assigned through target, so T lets one binder fill the activity or any subclass of
 * it.
 */
public class GongWenDetailActivity$$ViewBinder<T extends GongWenDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the inflated layout, and its description
   * string names the field and method so the error shows which binding failed. castView then
   * checks the view against the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup. Each listener must be attached before the next
    // lookup reassigns it, or it would land on the wrong view.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only as fields get the assignment and no listener.
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btnOk' and method 'onClick'");
    target.btnOk = finder.castView(view, R.id.btn_ok, "field 'btnOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reject, "field 'btnReject' and method 'onClick'");
    target.btnReject = finder.castView(view, R.id.btn_reject, "field 'btnReject'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_handle, "field 'llHandle'");
    target.llHandle = finder.castView(view, R.id.ll_handle, "field 'llHandle'");
    // The title is clickable, and its click reaches onClick, which starts the attachment download.
    view = finder.findRequiredView(source, R.id.tv_gongwen_title, "field 'tvGongwenTitle' and method 'onClick'");
    target.tvGongwenTitle = finder.castView(view, R.id.tv_gongwen_title, "field 'tvGongwenTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_create_person, "field 'tvCreatePerson'");
    target.tvCreatePerson = finder.castView(view, R.id.tv_create_person, "field 'tvCreatePerson'");
    view = finder.findRequiredView(source, R.id.tv_create_time, "field 'tvCreateTime'");
    target.tvCreateTime = finder.castView(view, R.id.tv_create_time, "field 'tvCreateTime'");
    view = finder.findRequiredView(source, R.id.tv_important_level, "field 'tvImportantLevel'");
    target.tvImportantLevel = finder.castView(view, R.id.tv_important_level, "field 'tvImportantLevel'");
    view = finder.findRequiredView(source, R.id.ll_gongwen_info, "field 'llGongwenInfo'");
    target.llGongwenInfo = finder.castView(view, R.id.ll_gongwen_info, "field 'llGongwenInfo'");
    view = finder.findRequiredView(source, R.id.tv_handle_msg, "field 'tvHandleMsg'");
    target.tvHandleMsg = finder.castView(view, R.id.tv_handle_msg, "field 'tvHandleMsg'");
    view = finder.findRequiredView(source, R.id.ll_handle_list, "field 'llHandleList'");
    target.llHandleList = finder.castView(view, R.id.ll_handle_list, "field 'llHandleList'");
    view = finder.findRequiredView(source, R.id.et_handle_info, "field 'etHandleInfo'");
    target.etHandleInfo = finder.castView(view, R.id.et_handle_info, "field 'etHandleInfo'");
    view = finder.findRequiredView(source, R.id.ll_reject_list, "field 'llRejectList'");
    target.llRejectList = finder.castView(view, R.id.ll_reject_list, "field 'llRejectList'");
    view = finder.findRequiredView(source, R.id.btn_reject_ok, "field 'btnRejectOk' and method 'onClick'");
    target.btnRejectOk = finder.castView(view, R.id.btn_reject_ok, "field 'btnRejectOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reject_cancel, "field 'btnRejectCancel' and method 'onClick'");
    target.btnRejectCancel = finder.castView(view, R.id.btn_reject_cancel, "field 'btnRejectCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The overlay root has a listener too, so a tap on its backdrop reaches onClick and hides the
    // overlay.
    view = finder.findRequiredView(source, R.id.ll_reject_layout, "field 'llRejectLayout' and method 'onClick'");
    target.llRejectLayout = finder.castView(view, R.id.ll_reject_layout, "field 'llRejectLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here. The listeners stay on the views and still hold target until
   * the views themselves are released.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.btnOk = null;
    target.btnReject = null;
    target.llHandle = null;
    target.tvGongwenTitle = null;
    target.tvCreatePerson = null;
    target.tvCreateTime = null;
    target.tvImportantLevel = null;
    target.llGongwenInfo = null;
    target.tvHandleMsg = null;
    target.llHandleList = null;
    target.etHandleInfo = null;
    target.llRejectList = null;
    target.btnRejectOk = null;
    target.btnRejectCancel = null;
    target.llRejectLayout = null;
  }
}
