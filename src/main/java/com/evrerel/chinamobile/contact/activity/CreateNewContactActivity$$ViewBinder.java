/*
 * Binds the views of the new-contact screen to the activity's fields and routes taps on some of
 * them to its onClick. bind looks up each required view by resource id in the source, casts it to
 * the field's declared type and stores it on the target. For six of the views it also installs a
 * debouncing click listener that hands the tapped view to target.onClick, which then dispatches on
 * the view's id. unbind nulls every field that bind set, so the two methods must be kept in step
 * whenever a bound field is added or removed.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.view.CircleImageView;

/**
 * T is bounded by CreateNewContactActivity so the binder can write that class's package-private
 * fields and call its onClick directly.
 */
public class CreateNewContactActivity$$ViewBinder<T extends CreateNewContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused holder for each lookup; every found view passes through here before it is cast and
    // stored.
    View view;
    // findRequiredView throws when the id is absent from the source, and the description string
    // names the field and method for that error message.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // The debouncing listener ignores rapid repeat clicks, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener calls this same handler, and onClick tells them apart by p0's id.
        target.onClick(p0);
      }
    });
    // This field is typed as a plain View, so it is stored without a cast.
    view = finder.findRequiredView(source, R.id.view, "field 'view'");
    target.view = view;
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Below this point, only ll_add_phone_num, ll_add_mail and rl_delete_coitact get listeners;
    // the other views are bound as fields only.
    view = finder.findRequiredView(source, R.id.iv_collect, "field 'ivCollect'");
    target.ivCollect = finder.castView(view, R.id.iv_collect, "field 'ivCollect'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.et_company, "field 'etCompany'");
    target.etCompany = finder.castView(view, R.id.et_company, "field 'etCompany'");
    view = finder.findRequiredView(source, R.id.rl_profile_layout, "field 'rlProfileLayout'");
    target.rlProfileLayout = finder.castView(view, R.id.rl_profile_layout, "field 'rlProfileLayout'");
    view = finder.findRequiredView(source, R.id.ll_phone_num, "field 'llPhoneNum'");
    target.llPhoneNum = finder.castView(view, R.id.ll_phone_num, "field 'llPhoneNum'");
    view = finder.findRequiredView(source, R.id.tv_add_num, "field 'tvAddNum'");
    target.tvAddNum = finder.castView(view, R.id.tv_add_num, "field 'tvAddNum'");
    view = finder.findRequiredView(source, R.id.ll_add_phone_num, "field 'llAddPhoneNum' and method 'onClick'");
    target.llAddPhoneNum = finder.castView(view, R.id.ll_add_phone_num, "field 'llAddPhoneNum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_mail, "field 'llMail'");
    target.llMail = finder.castView(view, R.id.ll_mail, "field 'llMail'");
    view = finder.findRequiredView(source, R.id.tv_add_mail, "field 'tvAddMail'");
    target.tvAddMail = finder.castView(view, R.id.tv_add_mail, "field 'tvAddMail'");
    view = finder.findRequiredView(source, R.id.ll_add_mail, "field 'llAddMail' and method 'onClick'");
    target.llAddMail = finder.castView(view, R.id.ll_add_mail, "field 'llAddMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_delete_coitact, "field 'rlDeleteCoitact' and method 'onClick'");
    target.rlDeleteCoitact = finder.castView(view, R.id.rl_delete_coitact, "field 'rlDeleteCoitact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This is the final lookup, binding the scroll view container; any id missing from the layout
    // would have thrown before this point.
    view = finder.findRequiredView(source, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
    target.contactScrollviewLayout = finder.castView(view, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
  }

  @Override
  public void unbind(T target) {
    // Each field set in bind is cleared so the activity no longer references the view tree; the
    // listeners stay attached to the views themselves.
    target.ivBack = null;
    target.view = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.ivAvatar = null;
    target.ivCollect = null;
    target.etName = null;
    target.etCompany = null;
    target.rlProfileLayout = null;
    target.llPhoneNum = null;
    target.tvAddNum = null;
    target.llAddPhoneNum = null;
    target.llMail = null;
    target.tvAddMail = null;
    target.llAddMail = null;
    target.rlDeleteCoitact = null;
    target.contactScrollviewLayout = null;
  }
}
