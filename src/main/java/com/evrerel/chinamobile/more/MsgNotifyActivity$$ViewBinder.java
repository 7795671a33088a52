/*
 * Binds the views of MsgNotifyActivity. bind looks up each view id in source through the finder,
 * casts it to the field's type and stores it in the matching field of target. The back button and
 * the two do-not-disturb time rows also get a debouncing click listener that forwards to
 * target.onClick. unbind clears every field set in bind, so the activity's fields are usable only
 * between the two calls.
 */
package com.evrerel.chinamobile.more;

import android.view.View;

import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;

/**
 * The type parameter is bounded by MsgNotifyActivity so the binder can assign that activity's
 * package-private fields directly, for the activity itself or any subclass.
 */
public class MsgNotifyActivity$$ViewBinder<T extends MsgNotifyActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// One local is reused for every lookup. Each click listener captures target rather than
		// view, so reassigning view later does not change which activity receives the clicks.
		View view;
		// findRequiredView throws if the id is missing from source, and the description string is
		// used in the error message. The inflated layout must therefore contain every id listed
		// here.
		view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
		// castView casts the found view to the declared type of ivBack. If the layout uses an
		// incompatible widget class for this id, it fails here instead of later.
		target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
		// A DebouncingOnClickListener ignores a rapid second click, so one tap on the back button
		// does not call onClick twice.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
					android.view.View p0
			) {
				// All three click bindings call the same onClick, which tells the views apart by
				// id.
				target.onClick(p0);
			}
		});
		// The switches get no listener here. The activity attaches its checked-change listeners
		// itself after setting their initial states.
		view = finder.findRequiredView(source, R.id.switch_new_msg_notify_receive, "field 'switchNewMsgNotifyReceive'");
		target.switchNewMsgNotifyReceive = finder.castView(view, R.id.switch_new_msg_notify_receive, "field 'switchNewMsgNotifyReceive'");
		view = finder.findRequiredView(source, R.id.switch_new_msg_notify_show_detail, "field 'switchNewMsgNotifyShowDetail'");
		target.switchNewMsgNotifyShowDetail = finder.castView(view, R.id.switch_new_msg_notify_show_detail, "field 'switchNewMsgNotifyShowDetail'");
		view = finder.findRequiredView(source, R.id.rl_new_msg_notify_show_detail, "field 'rlNewMsgNotifyShowDetail'");
		target.rlNewMsgNotifyShowDetail = finder.castView(view, R.id.rl_new_msg_notify_show_detail, "field 'rlNewMsgNotifyShowDetail'");
		view = finder.findRequiredView(source, R.id.switch_new_task_notify, "field 'switchNewTaskNotify'");
		target.switchNewTaskNotify = finder.castView(view, R.id.switch_new_task_notify, "field 'switchNewTaskNotify'");
		view = finder.findRequiredView(source, R.id.switch_new_mail_notify, "field 'switchNewMailNotify'");
		target.switchNewMailNotify = finder.castView(view, R.id.switch_new_mail_notify, "field 'switchNewMailNotify'");
		view = finder.findRequiredView(source, R.id.switch_msg_notify_ring, "field 'switchMsgNotifyRing'");
		target.switchMsgNotifyRing = finder.castView(view, R.id.switch_msg_notify_ring, "field 'switchMsgNotifyRing'");
		view = finder.findRequiredView(source, R.id.switch_msg_notify_vibrate, "field 'switchMsgNotifyVibrate'");
		target.switchMsgNotifyVibrate = finder.castView(view, R.id.switch_msg_notify_vibrate, "field 'switchMsgNotifyVibrate'");
		view = finder.findRequiredView(source, R.id.switch_avoid_disturbing, "field 'switchAvoidDisturbing'");
		target.switchAvoidDisturbing = finder.castView(view, R.id.switch_avoid_disturbing, "field 'switchAvoidDisturbing'");
		view = finder.findRequiredView(source, R.id.tv_start_time, "field 'tvStartTime'");
		target.tvStartTime = finder.castView(view, R.id.tv_start_time, "field 'tvStartTime'");
		// This row and the end-time row are clickable containers. The time text views inside them
		// are bound only as fields.
		view = finder.findRequiredView(source, R.id.rl_avoid_disturbing_start, "field 'rlAvoidDisturbingStart' and method 'onClick'");
		target.rlAvoidDisturbingStart = finder.castView(view, R.id.rl_avoid_disturbing_start, "field 'rlAvoidDisturbingStart'");
		// Clicking this row reaches onClick with the row's id, which opens the time dialog for the
		// start time.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
					android.view.View p0
			) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_end_time, "field 'tvEndTime'");
		target.tvEndTime = finder.castView(view, R.id.tv_end_time, "field 'tvEndTime'");
		view = finder.findRequiredView(source, R.id.rl_avoid_disturbing_end, "field 'rlAvoidDisturbingEnd' and method 'onClick'");
		target.rlAvoidDisturbingEnd = finder.castView(view, R.id.rl_avoid_disturbing_end, "field 'rlAvoidDisturbingEnd'");
		// Clicking this row opens the time dialog for the end time, through the same onClick.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
			@Override public void doClick(
					android.view.View p0
			) {
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.ll_avoid_disturbing_layout, "field 'llAvoidDisturbingLayout'");
		target.llAvoidDisturbingLayout = finder.castView(view, R.id.ll_avoid_disturbing_layout, "field 'llAvoidDisturbingLayout'");
		view = finder.findRequiredView(source, R.id.ll_mail_more_config_notify, "field 'llMailMoreConfigNotify'");
		target.llMailMoreConfigNotify = finder.castView(view, R.id.ll_mail_more_config_notify, "field 'llMailMoreConfigNotify'");
		// The title bar's title and right-hand views are bound so that initView can set the title
		// text and hide the right view.
		view = finder.findRequiredView(source, R.id.tv_left_title, "field 'tvLeftTitle'");
		target.tvLeftTitle = finder.castView(view, R.id.tv_left_title, "field 'tvLeftTitle'");
		view = finder.findRequiredView(source, R.id.tv_right, "field 'tvRight'");
		target.tvRight = finder.castView(view, R.id.tv_right, "field 'tvRight'");
	}

	/**
	 * Every field assigned in bind is set to null here. The click listeners stay attached to the
	 * views, because only the activity's references are dropped.
	 */
	@Override public void unbind(T target) {
		target.ivBack = null;
		target.switchNewMsgNotifyReceive = null;
		target.switchNewMsgNotifyShowDetail = null;
		target.rlNewMsgNotifyShowDetail = null;
		target.switchNewTaskNotify = null;
		target.switchNewMailNotify = null;
		target.switchMsgNotifyRing = null;
		target.switchMsgNotifyVibrate = null;
		target.switchAvoidDisturbing = null;
		target.tvStartTime = null;
		target.rlAvoidDisturbingStart = null;
		target.tvEndTime = null;
		target.rlAvoidDisturbingEnd = null;
		target.llAvoidDisturbingLayout = null;
		target.llMailMoreConfigNotify = null;
		target.tvLeftTitle = null;
		target.tvRight = null;
	}
}
