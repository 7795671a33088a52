/*
 * Connects the mail settings screen's layout to its activity: bind looks up eight views by id and
 * stores each in the matching field of the target. For the back icon, the add-mail row, the
 * refresh-frequency row and the right-hand title text, it also attaches a click listener that
 * forwards to the target's single onClick. unbind clears the same eight fields so the activity
 * stops holding the views.
 */
package com.evrerel.chinamobile.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.view.ListViewForScrollView;

public class MailMoreConfigActivity$$ViewBinder<T extends MailMoreConfigActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an error carrying the given description if the id is
   * absent from source, so every one of these views must exist in the inflated layout before
   * binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    // DebouncingOnClickListener collapses rapid repeated taps, so a quick double tap on back or
    // add-mail triggers one action rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
    target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
    view = finder.findRequiredView(source, R.id.lv_mail_list, "field 'lvMailList'");
    target.lvMailList = finder.castView(view, R.id.lv_mail_list, "field 'lvMailList'");
    view = finder.findRequiredView(source, R.id.rl_add_mail, "field 'rlAddMail' and method 'onClick'");
    target.rlAddMail = finder.castView(view, R.id.rl_add_mail, "field 'rlAddMail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.switch_mail_auto_refresh, "field 'switchMailAutoRefresh'");
    target.switchMailAutoRefresh = finder.castView(view, R.id.switch_mail_auto_refresh, "field 'switchMailAutoRefresh'");
    view = finder.findRequiredView(source, R.id.tv_mail_refresh_time, "field 'tvMailRefreshTime'");
    target.tvMailRefreshTime = finder.castView(view, R.id.tv_mail_refresh_time, "field 'tvMailRefreshTime'");
    view = finder.findRequiredView(source, R.id.rl_mail_refresh_frequency, "field 'rlMailRefreshFrequency' and method 'onClick'");
    target.rlMailRefreshFrequency = finder.castView(view, R.id.rl_mail_refresh_frequency, "field 'rlMailRefreshFrequency'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
    target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the view fields are set to null; the click listeners attached in bind are not removed
   * from the views.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.tvLeftTitle = null;
    target.lvMailList = null;
    target.rlAddMail = null;
    target.switchMailAutoRefresh = null;
    target.tvMailRefreshTime = null;
    target.rlMailRefreshFrequency = null;
    target.tvRight = null;
  }
}
