/*
 * Shows an hour picker (0 to 23) and a minute picker (0 to 59), each set to the given time, with a
 * title and unit labels. Pressing OK dismisses the dialog and then calls the listener. The
 * listener takes no arguments, so the caller reads the chosen time back through getSettingHour and
 * getSettingMinute.
 */
package com.evrerel.chinamobile.mail.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

/**
 * 选择时、分的对话框（刷新频率或免打扰时间），确定时回调 DateDialogListener
 */
public class MailSetTmeDialog extends Dialog {

	public interface DateDialogListener {
		void getDate();
	}

	private final int hour;
	private final int minute;
	private final String title;
	private final String hourUnit;
	private final String minuteUnit;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private DateDialogListener listener;

	public MailSetTmeDialog(Context context, int hour, int minute, String title, String hourUnit, String minuteUnit) {
		super(context);
		this.hour = hour;
		this.minute = minute;
		this.title = title;
		this.hourUnit = hourUnit;
		this.minuteUnit = minuteUnit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_set_time_dialog);
		((TextView) findViewById(R.id.tv_set_time_title)).setText(title);
		((TextView) findViewById(R.id.tv_set_time_hour_unit)).setText(hourUnit);
		((TextView) findViewById(R.id.tv_set_time_minute_unit)).setText(minuteUnit);
		hourPicker = (NumberPicker) findViewById(R.id.np_set_time_hour);
		// The maximum is set before setValue because the picker's range starts as 0 to 0, and a
		// value such as 14 would otherwise be held to 0.
		hourPicker.setMaxValue(23);
		hourPicker.setValue(hour);
		minutePicker = (NumberPicker) findViewById(R.id.np_set_time_minute);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(minute);
		findViewById(R.id.btn_set_time_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, but the pickers keep their
				// values, so the listener can still read them through the getters.
				dismiss();
				if (listener != null) {
					listener.getDate();
				}
			}
		});
	}

	public void setOnDateDialogListener(DateDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * This only works after onCreate has run, because the pickers are assigned there; until the
	 * dialog is shown both picker fields are null.
	 */
	public int getSettingHour() {
		return hourPicker.getValue();
	}

	public int getSettingMinute() {
		return minutePicker.getValue();
	}
}
