/*
 * Adds nothing to DatePickerDialog: the constructor forwards the listener and the start date,
 * whose month is zero-based as in DatePickerDialog.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择任务截止日期的对话框，结果由调用者设置的按钮从 getDatePicker() 读取
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
