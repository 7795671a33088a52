/*
 * Builds the app's dialogs from one shared layout, dialog_common, by making visible only the
 * title, message, list, input, progress or buttons each kind needs. Most public methods are thin
 * wrappers over buttonDialog, getAdapterDialog or getLoadingDialog. Dialogs are returned unshown,
 * except from getListDialog, which shows its own; the caller shows and keeps them. Button and list
 * clicks go through wrappers that dismiss the dialog first and then call the caller's listener, so
 * a listener can open another dialog.
 */
package com.evrerel.chinamobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

/**
 * 应用内各种对话框：确认、提示、列表、输入、加载中和下载进度。都用 dialog_common 布局，按需显示其中的部分。
 * 按钮点击时先关闭对话框，再调用传入的监听；输入对话框的确认除外。
 */
public class DialogFactory {

	/** 输入对话框确认后的回调 */
	public interface DialogCallback {
		/**
		 * Receives the input text when the confirm button is pressed; the dialog stays open.
		 */
		void onCallback(String result);
	}

	/** 只有确认按钮的对话框的回调 */
	public interface ConfirmDialogClickListener {
		/**
		 * Called after the dialog has already closed.
		 */
		void onConfirmDialogConfirmClick();
	}

	private static Dialog create(Context context, View view) {
		Dialog dialog = new Dialog(context);
		// No system title bar; titles come from the layout's dialog_title view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}

	private static View inflate(Context context) {
		// Inflated with no parent, so each dialog gets its own view tree.
		return LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
	}

	private static void setText(View root, int id, CharSequence text) {
		TextView tv = (TextView) root.findViewById(id);
		// Null or empty text leaves the view as the layout defines it.
		if (!TextUtils.isEmpty(text)) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
		}
	}

	private static void setButton(final Dialog dialog, View root, int id, CharSequence text,
								  final View.OnClickListener listener) {
		// A null label means no button; an empty string still shows one.
		if (text == null) {
			return;
		}
		// Any button that is shown also reveals the button bar.
		root.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
		Button button = (Button) root.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing comes first, so the listener runs with the dialog already closed.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/** 标题、内容和至多两个按钮（左为取消，右为确认） */
	private static Dialog buttonDialog(Context context, CharSequence title, CharSequence message,
									   CharSequence left, CharSequence right,
									   View.OnClickListener leftListener, View.OnClickListener rightListener) {
		View root = inflate(context);
		Dialog dialog = create(context, root);
		setText(root, R.id.dialog_title, title);
		setText(root, R.id.dialog_message, message);
		setButton(dialog, root, R.id.dialog_left_btn, left, leftListener);
		setButton(dialog, root, R.id.dialog_right_btn, right, rightListener);
		return dialog;
	}

	private static String str(Context context, int resId) {
		// Zero or negative ids map to null, so passing 0 omits that part; for example, title 0 and
		// cancel 0 give a message with only the confirm button.
		return resId <= 0 ? null : context.getString(resId);
	}

	public static Dialog getConfirmDialog(Context context, int title, int message, int cancel, int ok,
										  View.OnClickListener cancelListener, View.OnClickListener okListener) {
		return buttonDialog(context, str(context, title), str(context, message), str(context, cancel),
				str(context, ok), cancelListener, okListener);
	}

	public static Dialog getConfirmDialog(Context context, String title, String message, String cancel, String ok,
										  View.OnClickListener cancelListener, View.OnClickListener okListener) {
		return buttonDialog(context, title, message, cancel, ok, cancelListener, okListener);
	}

	public static Dialog getConfirmDialog(Context context, String message, int cancel, int ok,
										  View.OnClickListener cancelListener, View.OnClickListener okListener) {
		// No title is shown.
		return buttonDialog(context, null, message, str(context, cancel), str(context, ok), cancelListener, okListener);
	}

	public static Dialog getTaskCompleteConfirmDialog(Context context, String title, String message, String cancel,
													  String ok, View.OnClickListener cancelListener,
													  View.OnClickListener okListener) {
		return buttonDialog(context, title, message, cancel, ok, cancelListener, okListener);
	}

	public static Dialog getPayConfirmDialog(Context context, String title, String message, String left, String right,
											 View.OnClickListener leftListener, View.OnClickListener rightListener) {
		return buttonDialog(context, title, message, left, right, leftListener, rightListener);
	}

	/** 只有一个按钮的提示 */
	public static Dialog getBasicMessageDialog(Context context, String title, String message, String button,
											   View.OnClickListener listener) {
		// Only the right-hand button is shown.
		return buttonDialog(context, title, message, null, button, null, listener);
	}

	public static Dialog getTipDialog(Context context, String title, String message, String button,
									  View.OnClickListener listener) {
		return getBasicMessageDialog(context, title, message, button, listener);
	}

	public static Dialog getPayTipDialog(Context context, String title, String message, String button,
										 View.OnClickListener listener) {
		return getBasicMessageDialog(context, title, message, button, listener);
	}

	/** 带取消和确定的说明，如权限提示 */
	public static Dialog getNoticeDialog(Context context, String message, View.OnClickListener okListener) {
		// The cancel button has no listener and only closes the dialog.
		return buttonDialog(context, null, message, context.getString(android.R.string.cancel),
				context.getString(android.R.string.ok), null, okListener);
	}

	public static Dialog getNoticeDialog(Context context, int message, View.OnClickListener okListener) {
		// Resolves the string resource and delegates to the String version.
		return getNoticeDialog(context, context.getString(message), okListener);
	}

	/** 不可取消、只有确认按钮 */
	public static Dialog getConfirmDlgNoCancel(Context context, int message, int ok,
											   final ConfirmDialogClickListener listener) {
		// This wrapper only checks the listener for null; closing is done by setButton.
		Dialog dialog = buttonDialog(context, null, context.getString(message), null, context.getString(ok), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onConfirmDialogConfirmClick();
						}
					}
				});
		// The back key cannot close it, so only the confirm button does.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 账号在别处登录 */
	public static Dialog getConfilctDialog(Context context, View.OnClickListener okListener) {
		Dialog dialog = buttonDialog(context, null, context.getString(R.string.dialog_conflict_message), null,
				context.getString(android.R.string.ok), null, okListener);
		// The back key is disabled here too, so the user must press OK.
		dialog.setCancelable(false);
		return dialog;
	}

	public static Dialog getLoadingDialog(Context context, String message, boolean cancelable,
										  DialogInterface.OnCancelListener cancelListener) {
		View root = inflate(context);
		Dialog dialog = create(context, root);
		// Shows the dialog_progress view; no buttons are added.
		root.findViewById(R.id.dialog_progress).setVisibility(View.VISIBLE);
		setText(root, R.id.dialog_message, message);
		// cancelable controls the back key; touches outside never cancel.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		// Called only when the dialog is cancelled, not on a plain dismiss().
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public static Dialog getMailLoadingDialog(Context context, String message, boolean cancelable,
											  DialogInterface.OnCancelListener cancelListener) {
		// Same as getLoadingDialog.
		return getLoadingDialog(context, message, cancelable, cancelListener);
	}

	/** 选项列表，点击一项后关闭 */
	/** Shown at once: most callers only keep it to dismiss it. */
	public static Dialog getListDialog(Context context, String title, CharSequence[] items,
									   AdapterView.OnItemClickListener listener) {
		// Items are shown as plain text rows using the platform's simple_list_item_1.
		Dialog dialog = getAdapterDialog(context, title, new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_list_item_1, items), listener, null);
		// Unlike the other dialogs, this one is already shown when returned.
		dialog.show();
		return dialog;
	}

	public static Dialog getDarkListDialog(Context context, String title, CharSequence[] items,
										   AdapterView.OnItemClickListener listener) {
		// Same as getListDialog.
		return getListDialog(context, title, items, listener);
	}

	private static Dialog getAdapterDialog(Context context, String title, ListAdapter adapter,
										   final AdapterView.OnItemClickListener listener,
										   DialogInterface.OnCancelListener cancelListener) {
		View root = inflate(context);
		final Dialog dialog = create(context, root);
		setText(root, R.id.dialog_title, title);
		ListView list = (ListView) root.findViewById(R.id.dialog_list);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses first, then forwards the click with its position and id.
				dialog.dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		// Runs on a back-key cancel; it may be null.
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	/** 选择公司 */
	public static Dialog getCompanyDialog(Context context, String title, ListAdapter adapter,
										  AdapterView.OnItemClickListener listener,
										  DialogInterface.OnCancelListener cancelListener) {
		return getAdapterDialog(context, title, adapter, listener, cancelListener);
	}

	/** 注册后选择公司，另有一个取消按钮 */
	public static Dialog getRegisterLonginDialog(Context context, String title, ListAdapter adapter,
												 AdapterView.OnItemClickListener listener,
												 View.OnClickListener cancelClick,
												 DialogInterface.OnCancelListener cancelListener) {
		// Builds the list dialog, then adds a left cancel button to it.
		Dialog dialog = getAdapterDialog(context, title, adapter, listener, cancelListener);
		// setContentView has already run, so dialog.findViewById finds the bar; its root view
		// contains the buttons that setButton looks up.
		View root = dialog.findViewById(R.id.dialog_buttons).getRootView();
		setButton(dialog, root, R.id.dialog_left_btn, context.getString(android.R.string.cancel), cancelClick);
		return dialog;
	}

	/**
	 * 输入对话框。left、middle、right 为各按钮另加的监听（中间按钮仅在给出时显示），close 在关闭时调用；
	 * 确定时把输入内容交给 callback。
	 */
	public static Dialog getEditDialog(Context context, String title, String hint, int maxLength, String content,
									   View.OnClickListener left, View.OnClickListener middle,
									   final View.OnClickListener right, final View.OnClickListener close,
									   final DialogCallback callback) {
		View root = inflate(context);
		final Dialog dialog = create(context, root);
		setText(root, R.id.dialog_title, title);
		final EditText edit = (EditText) root.findViewById(R.id.dialog_edit);
		edit.setVisibility(View.VISIBLE);
		edit.setHint(hint);
		// A maxLength of 0 or less means no length limit.
		if (maxLength > 0) {
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
		if (content != null) {
			edit.setText(content);
			// The cursor goes to the end of the prefilled text.
			edit.setSelection(edit.getText().length());
		}
		setButton(dialog, root, R.id.dialog_left_btn, context.getString(android.R.string.cancel), left);
		if (middle != null) {
			// An empty label makes the button visible with no text.
			setButton(dialog, root, R.id.dialog_middle_btn, "", middle);
		}
		// Called first to show and label the button; its dismissing listener is replaced right
		// below.
		setButton(dialog, root, R.id.dialog_right_btn, context.getString(android.R.string.ok), null);
		// 确认不关闭对话框：调用方在输入有效后自己关闭，无效的输入可以再改
		root.findViewById(R.id.dialog_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// right runs before the callback receives the text.
				if (right != null) {
					right.onClick(v);
				}
				if (callback != null) {
					callback.onCallback(edit.getText().toString());
				}
			}
		});
		if (close != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					// Runs on every dismissal, including the cancel button, and receives the
					// EditText as the view.
					close.onClick(edit);
				}
			});
		}
		return dialog;
	}

	/** 新版本下载进度；cancelable 为 false 时（强制升级）没有取消按钮 */
	public static DownloadProgressDialog getProgressbarDialog(Activity activity, boolean cancelable, String title,
															  String message) {
		View root = inflate(activity);
		// The layout's progress bar and buttons are handed to this dialog below.
		DownloadProgressDialog dialog = new DownloadProgressDialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		setText(root, R.id.dialog_title, title);
		TextView text = (TextView) root.findViewById(R.id.dialog_message);
		text.setVisibility(View.VISIBLE);
		// The message view is made visible even when the message is empty, unlike with setText.
		text.setText(message);
		ProgressBar progress = (ProgressBar) root.findViewById(R.id.dialog_progress_bar);
		progress.setVisibility(View.VISIBLE);
		root.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
		Button ok = (Button) root.findViewById(R.id.dialog_right_btn);
		// Made visible here with no label or click listener set.
		ok.setVisibility(View.VISIBLE);
		Button cancel = (Button) root.findViewById(R.id.dialog_left_btn);
		cancel.setText(android.R.string.cancel);
		// Hidden when cancelable is false, and setCancelable below then also blocks the back key.
		cancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
		dialog.setProgress(progress);
		dialog.setOkBtn(ok);
		dialog.setCancelBtn(cancel);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
