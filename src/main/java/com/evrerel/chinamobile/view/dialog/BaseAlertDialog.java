/*
 * Adds no behaviour to AlertDialog; each constructor passes its arguments straight to the matching
 * AlertDialog constructor, so themes and cancel listeners work as in the platform class.
 */
package com.evrerel.chinamobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 本应用对话框的基类
 */
public class BaseAlertDialog extends AlertDialog {

	public BaseAlertDialog(Context context) {
		super(context);
	}

	public BaseAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public BaseAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
}
