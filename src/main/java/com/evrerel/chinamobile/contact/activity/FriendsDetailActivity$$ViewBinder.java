/*
 * Connects a FriendsDetailActivity instance to the views of its inflated layout for ButterKnife.
 * bind runs once per target. It looks up each view id in turn through the Finder, casts the view
 * to the type of the matching field and stores it on the target. Ten of those views also get a
 * debouncing click listener that forwards to the activity's single onClick method, which then
 * dispatches on the clicked view's id. unbind clears those fields again. The ids and fields here
 * must stay in step with the @Bind and @OnClick annotations in FriendsDetailActivity and with the
 * layout it inflates.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.interestsgroup.view.NoScrollListView;
import com.evrerel.chinamobile.view.AlwaysMarqueeTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The type parameter lets the same binder serve FriendsDetailActivity or any subclass, since every
 * access goes through target; this is also why the bound fields must not be private in the
 * activity.
 */
public class FriendsDetailActivity$$ViewBinder<T extends FriendsDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the views are searched in; for ButterKnife.bind(this) it is the activity
   * itself. findRequiredView throws instead of returning null when an id is absent, so a layout
   * missing any of these ids fails here, at the first missing one, rather than later with a null
   * field. The description string only feeds that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The local view is reused for every lookup and only carries the found view from
    // findRequiredView to castView and, where present, to setOnClickListener.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs, so a quick
    // double tap does not run onClick twice. Each listener captures the final target and passes
    // the clicked view, so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The view field is declared as plain View, so it is stored without castView; the two divider
    // lines below are handled the same way.
    view = finder.findRequiredView(source, R.id.view, "field 'view'");
    target.view = view;
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    // Avatar, collect, name edit and profile info are wired to onClick, but onClick has no case
    // for their ids, so taps on them reach its default branch.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'onClick'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_collect, "field 'ivCollect' and method 'onClick'");
    target.ivCollect = finder.castView(view, R.id.iv_collect, "field 'ivCollect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.iv_edit, "field 'ivEdit'");
    target.ivEdit = finder.castView(view, R.id.iv_edit, "field 'ivEdit'");
    view = finder.findRequiredView(source, R.id.layout_name_edit, "field 'layoutNameEdit' and method 'onClick'");
    target.layoutNameEdit = finder.castView(view, R.id.layout_name_edit, "field 'layoutNameEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_duty, "field 'tvDuty'");
    target.tvDuty = finder.castView(view, R.id.tv_duty, "field 'tvDuty'");
    view = finder.findRequiredView(source, R.id.tv_department, "field 'tvDepartment'");
    target.tvDepartment = finder.castView(view, R.id.tv_department, "field 'tvDepartment'");
    view = finder.findRequiredView(source, R.id.ll_profile_info, "field 'llProfileInfo' and method 'onClick'");
    target.llProfileInfo = finder.castView(view, R.id.ll_profile_info, "field 'llProfileInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_layout, "field 'profileLayout'");
    target.profileLayout = finder.castView(view, R.id.profile_layout, "field 'profileLayout'");
    // castView checks the found view against the field's type, here NoScrollListView; a different
    // widget class at this id fails with an error naming the field.
    view = finder.findRequiredView(source, R.id.lv_phone, "field 'lvPhone'");
    target.lvPhone = finder.castView(view, R.id.lv_phone, "field 'lvPhone'");
    view = finder.findRequiredView(source, R.id.tv_phone_two, "field 'tvPhoneTwo'");
    target.tvPhoneTwo = finder.castView(view, R.id.tv_phone_two, "field 'tvPhoneTwo'");
    view = finder.findRequiredView(source, R.id.shortphone_divider_line, "field 'shortphoneDividerLine'");
    target.shortphoneDividerLine = view;
    view = finder.findRequiredView(source, R.id.rl_phone_two, "field 'rlPhoneTwo'");
    target.rlPhoneTwo = finder.castView(view, R.id.rl_phone_two, "field 'rlPhoneTwo'");
    view = finder.findRequiredView(source, R.id.tv_phone_three, "field 'tvPhoneThree'");
    target.tvPhoneThree = finder.castView(view, R.id.tv_phone_three, "field 'tvPhoneThree'");
    view = finder.findRequiredView(source, R.id.fixedtele_divider_line, "field 'fixedteleDividerLine'");
    target.fixedteleDividerLine = view;
    view = finder.findRequiredView(source, R.id.rl_phone_three, "field 'rlPhoneThree'");
    target.rlPhoneThree = finder.castView(view, R.id.rl_phone_three, "field 'rlPhoneThree'");
    view = finder.findRequiredView(source, R.id.contactdetail_email_select, "field 'contactdetailEmailSelect'");
    target.contactdetailEmailSelect = finder.castView(view, R.id.contactdetail_email_select, "field 'contactdetailEmailSelect'");
    view = finder.findRequiredView(source, R.id.tv_mail, "field 'tvMail'");
    target.tvMail = finder.castView(view, R.id.tv_mail, "field 'tvMail'");
    // rl_mail and rl_send_sms are the clickable rows that onClick acts on: the first opens the
    // mail composer and the second opens the number picker popup.
    view = finder.findRequiredView(source, R.id.rl_mail, "field 'rlMail' and method 'onClick'");
    target.rlMail = finder.castView(view, R.id.rl_mail, "field 'rlMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_send_sms, "field 'rlSendSms' and method 'onClick'");
    target.rlSendSms = finder.castView(view, R.id.rl_send_sms, "field 'rlSendSms'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_send_task, "field 'rlSendTask' and method 'onClick'");
    target.rlSendTask = finder.castView(view, R.id.rl_send_task, "field 'rlSendTask'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_home, "field 'tvHome'");
    target.tvHome = finder.castView(view, R.id.tv_home, "field 'tvHome'");
    view = finder.findRequiredView(source, R.id.ll_pic, "field 'llPic'");
    target.llPic = finder.castView(view, R.id.ll_pic, "field 'llPic'");
    view = finder.findRequiredView(source, R.id.rl_homepage, "field 'rlHomepage' and method 'onClick'");
    target.rlHomepage = finder.castView(view, R.id.rl_homepage, "field 'rlHomepage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_self_share, "field 'tvSelfShare'");
    target.tvSelfShare = finder.castView(view, R.id.tv_self_share, "field 'tvSelfShare'");
    view = finder.findRequiredView(source, R.id.rl_send_card, "field 'rlSendCard' and method 'onClick'");
    target.rlSendCard = finder.castView(view, R.id.rl_send_card, "field 'rlSendCard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_other, "field 'llOther'");
    target.llOther = finder.castView(view, R.id.ll_other, "field 'llOther'");
    // This scroll view is the last lookup; the order of lookups only decides which missing id is
    // reported first.
    view = finder.findRequiredView(source, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
    target.contactScrollviewLayout = finder.castView(view, R.id.contact_scrollview_layout, "field 'contactScrollviewLayout'");
  }

  /**
   * Sets every field assigned in bind back to null. The click listeners stay attached to the
   * views, and each of them still captures target.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.view = null;
    target.tvLeftTitle = null;
    target.tvRight = null;
    target.ivAvatar = null;
    target.ivCollect = null;
    target.tvName = null;
    target.ivEdit = null;
    target.layoutNameEdit = null;
    target.tvDuty = null;
    target.tvDepartment = null;
    target.llProfileInfo = null;
    target.profileLayout = null;
    target.lvPhone = null;
    target.tvPhoneTwo = null;
    target.shortphoneDividerLine = null;
    target.rlPhoneTwo = null;
    target.tvPhoneThree = null;
    target.fixedteleDividerLine = null;
    target.rlPhoneThree = null;
    target.contactdetailEmailSelect = null;
    target.tvMail = null;
    target.rlMail = null;
    target.rlSendSms = null;
    target.rlSendTask = null;
    target.tvHome = null;
    target.llPic = null;
    target.rlHomepage = null;
    target.tvSelfShare = null;
    target.rlSendCard = null;
    target.llOther = null;
    target.contactScrollviewLayout = null;
  }
}
