/*
 * Binds the edit-contact screen's layout to its activity and clears those links again on unbind.
 * bind looks up each view by id in the source, casts it to the field's type, stores it on the
 * target, and gives six of them a click listener that forwards to target.onClick. unbind nulls
 * every field that bind set, so the activity keeps no view references after it runs.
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

/**
 * Generic over T so it also binds subclasses of the activity; every field it writes must be
 * visible from this package, which is why the activity's bound fields are package-private.
 */
public class EditXiaoyiFriendActivity$$ViewBinder<T extends EditXiaoyiFriendActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description if an id is absent from the layout, so every
   * view here must exist in activity_xiaoyi_friend_edit before onCreate's code after
   * ButterKnife.bind runs.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description names both the field and the method because this view gets a field and a
    // click binding.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap on back or save reaches
    // onClick only once; all six listeners send to the same onClick, which switches on the view
    // id.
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
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.et_company, "field 'etCompany'");
    target.etCompany = finder.castView(view, R.id.et_company, "field 'etCompany'");
    // No castView here because the field is declared as plain View, so the found view is assigned
    // as it is.
    view = finder.findRequiredView(source, R.id.view_company, "field 'viewCompany'");
    target.viewCompany = view;
    view = finder.findRequiredView(source, R.id.ll_add_phone, "field 'llAddPhone' and method 'onClick'");
    target.llAddPhone = finder.castView(view, R.id.ll_add_phone, "field 'llAddPhone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_mail_info, "field 'llMailInfo'");
    target.llMailInfo = finder.castView(view, R.id.ll_mail_info, "field 'llMailInfo'");
    view = finder.findRequiredView(source, R.id.ll_add_mail, "field 'llAddMail' and method 'onClick'");
    target.llAddMail = finder.castView(view, R.id.ll_add_mail, "field 'llAddMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_delete_contact, "field 'tvDeleteContact' and method 'onClick'");
    target.tvDeleteContact = finder.castView(view, R.id.tv_delete_contact, "field 'tvDeleteContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The fields from here on have no click binding; the activity only reads, fills or shows and
    // hides them.
    view = finder.findRequiredView(source, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
    target.contactScrollviewLayout = finder.castView(view, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
    view = finder.findRequiredView(source, R.id.ll_phone_info, "field 'llPhoneInfo'");
    target.llPhoneInfo = finder.castView(view, R.id.ll_phone_info, "field 'llPhoneInfo'");
    view = finder.findRequiredView(source, R.id.ll_delete, "field 'llDelete'");
    target.llDelete = finder.castView(view, R.id.ll_delete, "field 'llDelete'");
    view = finder.findRequiredView(source, R.id.lv_phone_num, "field 'lvPhoneNum'");
    target.lvPhoneNum = finder.castView(view, R.id.lv_phone_num, "field 'lvPhoneNum'");
    view = finder.findRequiredView(source, R.id.lv_mail, "field 'lvMail'");
    target.lvMail = finder.castView(view, R.id.lv_mail, "field 'lvMail'");
  }

  /**
   * Sets to null exactly the sixteen fields that bind assigned; a new field added to bind needs a
   * matching line here.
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
    target.llDelete = null;
    target.lvPhoneNum = null;
    target.lvMail = null;
  }
}
