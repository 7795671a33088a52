/*
 * Shows the notification settings screen and keeps it in step with three stores of state. Message
 * and task flags live in RCSSharedPreferences, and static copies are kept in RCSApp. Mail, ring,
 * vibrate and do-not-disturb values are static fields of MailSetting, saved with
 * writeMailConfigToSharedPreferences. onCreate inflates the layout, binds views, loads the stored
 * values into the switches, and only then attaches the change listeners. Each toggle writes its
 * value back and recomputes which sections are visible. Tapping a do-not-disturb row opens a
 * dialog whose chosen time is saved as an "HH:mm" string.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.mail.config.MailSetting;
import com.evrerel.chinamobile.mail.view.MailSetTmeDialog;
import com.evrerel.chinamobile.util.MyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgNotifyActivity extends Activity {

	/**
	 * The dialog is kept in a field so the dialog callback can read the chosen hour and minute.
	 */
	private MailSetTmeDialog dialog;

	@Bind(R.id.iv_back)
	ImageView ivBack;
	@Bind(R.id.switch_new_msg_notify_receive)
	Switch switchNewMsgNotifyReceive;// 新消息接收提示
	@Bind(R.id.switch_new_msg_notify_show_detail)
	Switch switchNewMsgNotifyShowDetail;// 新消息提示显示详情
	@Bind(R.id.rl_new_msg_notify_show_detail)
	RelativeLayout rlNewMsgNotifyShowDetail;
	@Bind(R.id.switch_new_task_notify)
	Switch switchNewTaskNotify;
	@Bind(R.id.switch_new_mail_notify)
	Switch switchNewMailNotify;
	@Bind(R.id.switch_msg_notify_ring)
	Switch switchMsgNotifyRing;
	@Bind(R.id.switch_msg_notify_vibrate)
	Switch switchMsgNotifyVibrate;
	@Bind(R.id.switch_avoid_disturbing)
	Switch switchAvoidDisturbing;
	@Bind(R.id.tv_start_time)
	TextView tvStartTime;
	@Bind(R.id.rl_avoid_disturbing_start)
	RelativeLayout rlAvoidDisturbingStart;
	@Bind(R.id.tv_end_time)
	TextView tvEndTime;
	@Bind(R.id.rl_avoid_disturbing_end)
	RelativeLayout rlAvoidDisturbingEnd;
	@Bind(R.id.ll_avoid_disturbing_layout)
	LinearLayout llAvoidDisturbingLayout;
	@Bind(R.id.ll_mail_more_config_notify)
	LinearLayout llMailMoreConfigNotify;
	@Bind(R.id.tv_left_title)
	TextView tvLeftTitle;
	@Bind(R.id.tv_right)
	TextView tvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_msg_nofity);
		// Binding must come after setContentView, because the views are looked up in the layout
		// that call inflates.
		ButterKnife.bind(this);
		initView();
		// Listeners are attached after initView has set the checked states. That way the initial
		// setChecked calls do not reach onCheckedChanged and rewrite the settings.
		setOnClick();
	}

	private void initView() {
		tvLeftTitle.setText(getResources().getString(R.string.new_msg_notify));
		tvRight.setVisibility(View.INVISIBLE);
		// Init runs before any MailSetting static field is read below.
		MailSetting.getInstance().Init();
		// Each preference defaults to true when its key has never been stored.
		switchNewMsgNotifyReceive.setChecked(RCSSharedPreferences.getBoolean("new_msg_receive", true));
		switchNewMsgNotifyShowDetail.setChecked(RCSSharedPreferences.getBoolean("new_msg_show_detail", true));
		switchNewTaskNotify.setChecked(RCSSharedPreferences.getBoolean("new_task_receive", true));
		switchNewMailNotify.setChecked(MailSetting.isNotify);
		switchMsgNotifyRing.setChecked(MailSetting.isRing);
		switchMsgNotifyVibrate.setChecked(MailSetting.isVibrate);
		switchAvoidDisturbing.setChecked(MailSetting.isNoDisturbing);
		tvStartTime.setText(MailSetting.strNoDisturbingStart);
		tvEndTime.setText(MailSetting.strNoDisturbingEnd);
		// The show-detail row follows the same rule the listener applies: it is visible only while
		// message receiving is on.
		rlNewMsgNotifyShowDetail.setVisibility(switchNewMsgNotifyReceive.isChecked() ? View.VISIBLE : View.GONE);
		llAvoidDisturbingLayout.setVisibility(switchAvoidDisturbing.isChecked() ? View.VISIBLE : View.GONE);
		setNotifyViewVisibility();

	}

	private void setOnClick() {
		switchNewMsgNotifyReceive.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		switchNewMsgNotifyShowDetail.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		switchNewTaskNotify.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		switchNewMailNotify.setOnCheckedChangeListener(new MyOnCheckedChangeListener(llMailMoreConfigNotify));
		// The do-not-disturb layout is passed in so the listener can show or hide the time rows
		// when this switch changes.
		switchAvoidDisturbing.setOnCheckedChangeListener(new MyOnCheckedChangeListener(llAvoidDisturbingLayout));
		switchMsgNotifyRing.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		switchMsgNotifyVibrate.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}

	@SuppressWarnings("deprecation")
	private void showTimeDialog(final String type) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String timeString = "";
		if (type.equals("start")) {
			timeString = MailSetting.strNoDisturbingStart;
		} else {
			timeString = MailSetting.strNoDisturbingEnd;
		}
		try {
			date = sdf.parse(timeString);

		} catch (ParseException e) {
			MyLogger.getLogger("all").e("", e);
		}

		// Date.getHours and getMinutes are deprecated, which is what the suppression annotation
		// covers.
		dialog = new MailSetTmeDialog(this, date.getHours(), date.getMinutes(), "设置时间", ":", null);
		dialog.show();
		dialog.setOnDateDialogListener(new MailSetTmeDialog.DateDialogListener() {

			@Override
			public void getDate() {
				if (type.equals("start")) {
					// Both parts are zero-padded, so hour 7 and minute 5 become "07:05". This
					// matches the "HH:mm" pattern used to parse the value back on the next open.
					MailSetting.strNoDisturbingStart = String.format("%02d", dialog.getSettingHour()) + ":"
							+ String.format("%02d", dialog.getSettingMinute());
					tvStartTime.setText(MailSetting.strNoDisturbingStart);
				} else {
					MailSetting.strNoDisturbingEnd = String.format("%02d", dialog.getSettingHour()) + ":"
							+ String.format("%02d", dialog.getSettingMinute());
					tvEndTime.setText(MailSetting.strNoDisturbingEnd);
				}
				// The new time is saved as soon as the dialog calls back, with no separate save
				// step.
				MailSetting.getInstance().writeMailConfigToSharedPreferences();

			}
		});
	}

	@OnClick({ R.id.iv_back, R.id.rl_avoid_disturbing_start, R.id.rl_avoid_disturbing_end })
	public void onClick(View v) {
		// The handler is bound to three ids through the view binder, and anything else falls
		// through to default.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_avoid_disturbing_start:
			showTimeDialog("start");
			break;
		case R.id.rl_avoid_disturbing_end:
			showTimeDialog("end");
			break;
		default:
			break;
		}
	}

	/**
	 * One handler class serves all seven switches and picks the setting by comparing the sender's
	 * identity with each field. The optional view is the section it shows or hides; only the
	 * do-not-disturb branch reads it.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private View view;

		MyOnCheckedChangeListener() {
		}

		MyOnCheckedChangeListener(View view) {
			this.view = view;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == switchNewMsgNotifyReceive) {
				RCSSharedPreferences.putBoolean("new_msg_receive", isChecked);
				RCSApp.NOTIFY_RECEVICE = isChecked;
				// Turning receiving off forces the in-memory detail flag to false but leaves the
				// stored detail preference unchanged. Turning it back on restores that stored
				// choice.
				if (isChecked) {
					RCSApp.NOTIFY_SHOW_DETAIL = RCSSharedPreferences.getBoolean("new_msg_show_detail", true);
				} else {
					RCSApp.NOTIFY_SHOW_DETAIL = false;
				}
				rlNewMsgNotifyShowDetail.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			} else if (buttonView == switchNewMsgNotifyShowDetail) {
				RCSSharedPreferences.putBoolean("new_msg_show_detail", isChecked);
				RCSApp.NOTIFY_SHOW_DETAIL = isChecked;
			} else if (buttonView == switchNewTaskNotify) {
				RCSSharedPreferences.putBoolean("new_task_receive", isChecked);
				RCSApp.NOTIFY_TASK_RECEIVE = isChecked;
			} else if (buttonView == switchNewMailNotify) {
				MailSetting.isNotify = isChecked;
			} else if (buttonView == switchAvoidDisturbing) {
				MailSetting.isNoDisturbing = isChecked;
				if (view != null) {
					view.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			} else if (buttonView == switchMsgNotifyRing) {
				MailSetting.isRing = isChecked;
			} else if (buttonView == switchMsgNotifyVibrate) {
				MailSetting.isVibrate = isChecked;
			}

			// The mail configuration is saved after every toggle, including the message and task
			// branches that only change RCSSharedPreferences.
			MailSetting.getInstance().writeMailConfigToSharedPreferences();
			// The section's visibility depends on three flags, so it is recomputed after any
			// change.
			setNotifyViewVisibility();
		}
	}

	/**
	 * The section is visible when mail notify, message receiving or task receiving is on. For
	 * example, if all three are off it becomes GONE, and turning any one on shows it again.
	 */
	private void setNotifyViewVisibility() {
		boolean flag = false;
		if (MailSetting.isNotify || RCSApp.NOTIFY_RECEVICE || RCSApp.NOTIFY_TASK_RECEIVE) {
			flag = true;
		}
		llMailMoreConfigNotify.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
}
