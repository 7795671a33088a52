/*
 * Connects the views of an EditContactActivity_old to its fields and to its click handler. bind
 * finds each view by resource id in source through the Finder, casts it to the field's type and
 * stores it on target. For six of those views it also attaches a debounced click listener that
 * passes the tapped view to target.onClick. unbind clears every field that bind set, so the target
 * must not use those fields after unbinding.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.view.ListViewForScrollView;
import com.evrerel.chinamobile.view.CircleImageView;

public class EditContactActivity_old$$ViewBinder<T extends EditContactActivity_old> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when the id is absent from source, and
   * castView fails with it when the view has another type. A layout change therefore shows up
   * here, at bind time, not later as a null field. The single local view is reused for each
   * lookup, and each listener is attached to the view just found before the local is reassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled on the main thread, so a quick double tap reaches target.onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = (CircleImageView) finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = (EditText) finder.castView(view, R.id.et_name, "field 'etName'");
    view = (View) finder.findRequiredView(source, R.id.et_company, "field 'etCompany'");
    target.etCompany = (EditText) finder.castView(view, R.id.et_company, "field 'etCompany'");
    view = (View) finder.findRequiredView(source, R.id.view_company, "field 'viewCompany'");
    // viewCompany is declared as a plain View, so no castView is needed and a view of any type at
    // that id is accepted.
    target.viewCompany = view;
    view = (View) finder.findRequiredView(source, R.id.ll_add_phone, "field 'llAddPhone' and method 'onClick'");
    target.llAddPhone = (LinearLayout) finder.castView(view, R.id.ll_add_phone, "field 'llAddPhone'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.ll_mail_info, "field 'llMailInfo' and method 'onClick'");
    target.llMailInfo = (LinearLayout) finder.castView(view, R.id.ll_mail_info, "field 'llMailInfo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    // ll_add_mail is bound as a field only; this method attaches no listener to it.
    view = (View) finder.findRequiredView(source, R.id.ll_add_mail, "field 'llAddMail'");
    target.llAddMail = (LinearLayout) finder.castView(view, R.id.ll_add_mail, "field 'llAddMail'");
    view = (View) finder.findRequiredView(source, R.id.tv_delete_contact, "field 'tvDeleteContact' and method 'onClick'");
    target.tvDeleteContact = (TextView) finder.castView(view, R.id.tv_delete_contact, "field 'tvDeleteContact'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
    target.contactScrollviewLayout = (ScrollView) finder.castView(view, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
    view = (View) finder.findRequiredView(source, R.id.ll_phone_info, "field 'llPhoneInfo'");
    target.llPhoneInfo = (LinearLayout) finder.castView(view, R.id.ll_phone_info, "field 'llPhoneInfo'");
    // Both list ids are cast to ListViewForScrollView, the type the target's adapters are set on.
    view = (View) finder.findRequiredView(source, R.id.lv_phone_num, "field 'lvPhoneNum'");
    target.lvPhoneNum = (ListViewForScrollView) finder.castView(view, R.id.lv_phone_num, "field 'lvPhoneNum'");
    view = (View) finder.findRequiredView(source, R.id.lv_mail, "field 'lvMail'");
    target.lvMail = (ListViewForScrollView) finder.castView(view, R.id.lv_mail, "field 'lvMail'");
  }

  /**
   * Nulls exactly the fields bind assigned, releasing this object's references into the view tree.
   * The click listeners attached in bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.ivAvatar = null;
    target.etName = null;
    target.etCompany = null;
    target.viewCompany = null;
    target.llAddPhone = null;
    target.llMailInfo = null;
    target.llAddMail = null;
    target.tvDeleteContact = null;
    target.contactScrollviewLayout = null;
    target.llPhoneInfo = null;
    target.lvPhoneNum = null;
    target.lvMail = null;
  }
}
