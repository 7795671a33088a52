/*
 * Binds GetVerifyCodeActivity's six view fields to their layout views and routes clicks on the
 * get-code button and the back icon to the activity's single onClick handler. bind must run after
 * the activity's content view is set, since every lookup uses findRequiredView against that
 * hierarchy. unbind later clears the same six fields.
 */
package com.evrerel.chinamobile.register.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evrerel.chinamobile.R;

public class GetVerifyCodeActivity$$ViewBinder<T extends com.evrerel.chinamobile.register.activity.GetVerifyCodeActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, and castView
        // reports the same description if the view is not of the expected widget type.
        view = (View) finder.findRequiredView(source, R.id.tv_tel_num, "field 'tvTelNum'");
        target.tvTelNum = (TextView) finder.castView(view, R.id.tv_tel_num, "field 'tvTelNum'");
        view = (View) finder.findRequiredView(source, R.id.et_tel_num, "field 'etTelNum'");
        target.etTelNum = (EditText) finder.castView(view, R.id.et_tel_num, "field 'etTelNum'");
        view = (View) finder.findRequiredView(source, R.id.btn_get_code, "field 'btnGetCode' and method 'onClick'");
        target.btnGetCode = (Button) finder.castView(view, R.id.btn_get_code, "field 'btnGetCode'");
        // The debouncing listener ignores further clicks on any debounced view until its reset has
        // been posted on the main thread, so a rapid double tap yields one onClick. The activity
        // tells the two click sources apart by view id.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClick(p0);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
        target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0) {
                        target.onClick(p0);
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
        target.tvLeftTitle = (TextView) finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
        view = (View) finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
        target.tvRight = (TextView) finder.castView(view, R.id.tv_right, "field 'tvRight'");
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners set in bind stay on the views.
        target.tvTelNum = null;
        target.etTelNum = null;
        target.btnGetCode = null;
        target.ivBack = null;
        target.tvLeftTitle = null;
        target.tvRight = null;
    }
}
