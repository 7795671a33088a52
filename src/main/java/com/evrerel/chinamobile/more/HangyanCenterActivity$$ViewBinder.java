/*
 * Binds the four annotated views of HangyanCenterActivity from the given source using
 * ButterKnife's Finder. Each lookup goes through findRequiredView, with a description string
 * naming the field. Clicks on the back icon go through a debouncing listener to target.onClick().
 * unbind nulls the same four fields.
 */
package com.evrerel.chinamobile.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

public class HangyanCenterActivity$$ViewBinder<T extends HangyanCenterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup serves two roles: it fills the ivBack field and receives the click listener set
    // just below.
    view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so the
    // activity's onClick runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view = (View) finder.findRequiredView(source, R.id.lv_hangyang, "field 'lvHangyang'");
    target.lvHangyang = (ListView) finder.castView(view, R.id.lv_hangyang, "field 'lvHangyang'");
  }

  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.lvHangyang = null;
  }
}
