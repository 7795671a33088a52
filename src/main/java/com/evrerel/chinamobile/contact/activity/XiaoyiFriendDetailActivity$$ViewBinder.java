/*
 * Binds the friend-detail activity's views. bind looks up twelve views by resource id in the
 * source, casts each one to its field's type and stores it on the target, and unbind nulls those
 * same fields. Three of the views, the back icon, the right-hand title text and the send-message
 * text, also get click listeners that forward to target.onClick, so that one method must handle
 * all three ids. bind has to run before the activity touches any of these fields.
 */
package com.evrerel.chinamobile.contact.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.discovery.interestsgroup.view.NoScrollListView;
import com.evrerel.chinamobile.view.CircleImageView;

public class XiaoyiFriendDetailActivity$$ViewBinder<T extends XiaoyiFriendDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup goes through findRequiredView, so a layout missing any of these ids stops
     * binding with an error that names the field from the description string; castView then
     * converts the found view to the field's declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
        // The debouncing listener collapses rapid repeated clicks and passes the clicked view to
        // target.onClick, which switches on the view id; tv_right and tv_send_msg get the same
        // wiring below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
        target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
        view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight' and method 'onClick'");
        target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
        target.ivAvatar = (CircleImageView) finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
        view = finder.findRequiredView(source, R.id.iv_collect, "field 'ivCollect'");
        target.ivCollect = (ImageView) finder.castView(view, R.id.iv_collect, "field 'ivCollect'");
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
        target.tvName = (TextView) finder.castView(view, R.id.tv_name, "field 'tvName'");
        view = finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
        target.tvCompany = (TextView) finder.castView(view, R.id.tv_company, "field 'tvCompany'");
        view = finder.findRequiredView(source, R.id.rl_profile_layout, "field 'rlProfileLayout'");
        target.rlProfileLayout = (RelativeLayout) finder.castView(view, R.id.rl_profile_layout, "field 'rlProfileLayout'");
        view = finder.findRequiredView(source, R.id.lv_phone, "field 'lvPhone'");
        target.lvPhone = (NoScrollListView) finder.castView(view, R.id.lv_phone, "field 'lvPhone'");
        view = finder.findRequiredView(source, R.id.lv_mail, "field 'lvMail'");
        target.lvMail = (NoScrollListView) finder.castView(view, R.id.lv_mail, "field 'lvMail'");
        view = finder.findRequiredView(source, R.id.tv_send_msg, "field 'tvSendMsg' and method 'onClick'");
        target.tvSendMsg = (TextView) finder.castView(view, R.id.tv_send_msg, "field 'tvSendMsg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ll_info, "field 'llInfo'");
        target.llInfo = (LinearLayout) finder.castView(view, R.id.ll_info, "field 'llInfo'");
    }

    /**
     * Clears exactly the twelve fields that bind sets, so the activity stops holding its views;
     * the click listeners already attached to those views are not removed here.
     */
    @Override public void unbind(T target) {
        target.ivBack = null;
        target.tvLeftTitle = null;
        target.tvRight = null;
        target.ivAvatar = null;
        target.ivCollect = null;
        target.tvName = null;
        target.tvCompany = null;
        target.rlProfileLayout = null;
        target.lvPhone = null;
        target.lvMail = null;
        target.tvSendMsg = null;
        target.llInfo = null;
    }
}
