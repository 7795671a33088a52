/*
 * Wires ShareXiaoyiActivity's annotated view fields and its click handler to the views of its
 * layout. bind looks up each id in source through the finder and casts the view to the field's
 * type before storing it on the target; the quoted description names the field in the error if a
 * view is missing. Five views (back arrow, WeChat, Moments, copy link, face to face) also get a
 * listener that forwards the click to target.onClick, which switches on the view id. unbind nulls
 * all ten fields but leaves those listeners attached to the views.
 */
package com.evrerel.chinamobile.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

public class ShareXiaoyiActivity$$ViewBinder<T extends ShareXiaoyiActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
        // DebouncingOnClickListener ignores further clicks until the main thread has moved past
        // the current one, so a rapid double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
        target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
        view = (View) finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
        target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
        view = (View) finder.findRequiredView(source, R.id.tv_invite_code, "field 'tvInviteCode'");
        target.tvInviteCode = (TextView) finder.castView(view, R.id.tv_invite_code, "field 'tvInviteCode'");
        view = (View) finder.findRequiredView(source, R.id.tv_invite_num, "field 'tvInviteNum'");
        target.tvInviteNum = (TextView) finder.castView(view, R.id.tv_invite_num, "field 'tvInviteNum'");
        view = (View) finder.findRequiredView(source, R.id.ll_share_wx, "field 'llShareWx' and method 'onClick'");
        target.llShareWx = (LinearLayout) finder.castView(view, R.id.ll_share_wx, "field 'llShareWx'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_share_friendcircle, "field 'llShareFriendcircle' and method 'onClick'");
        target.llShareFriendcircle = (LinearLayout) finder.castView(view, R.id.ll_share_friendcircle, "field 'llShareFriendcircle'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_copy_link, "field 'llCopyLink' and method 'onClick'");
        target.llCopyLink = (LinearLayout) finder.castView(view, R.id.ll_copy_link, "field 'llCopyLink'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ll_share_face, "field 'llShareFace' and method 'onClick'");
        target.llShareFace = (LinearLayout) finder.castView(view, R.id.ll_share_face, "field 'llShareFace'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ll_root_view gets no listener; the activity uses it only as the anchor for the
        // face-to-face popup.
        view = (View) finder.findRequiredView(source, R.id.ll_root_view, "field 'llRootView'");
        target.llRootView = (LinearLayout) finder.castView(view, R.id.ll_root_view, "field 'llRootView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the target's references to the views, but the click listeners
        // set in bind still hold the target.
        target.ivBack = null;
        target.tvLeftTitle = null;
        target.tvRight = null;
        target.tvInviteCode = null;
        target.tvInviteNum = null;
        target.llShareWx = null;
        target.llShareFriendcircle = null;
        target.llCopyLink = null;
        target.llShareFace = null;
        target.llRootView = null;
    }
}
