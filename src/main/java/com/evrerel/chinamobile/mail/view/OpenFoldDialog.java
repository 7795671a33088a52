/*
 * Lets the user walk a folder tree from rootPath and pick the folder currently shown. The list
 * inside dlgView shows the entries of current, headed by ".." when current has a parent. Clicking
 * a folder or ".." moves current there and calls refresh; clicking a file does nothing. OK passes
 * current's absolute path to the callback. The names list backs the adapter, so refresh fills it
 * in place and then notifies the adapter.
 */
package com.evrerel.chinamobile.mail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择文件夹的对话框：从 rootPath 开始逐级进入子文件夹（".." 返回上一级），确定后把所选路径交给回调。
 */
public class OpenFoldDialog {

	public interface GetDialogCallback {
		void doPathDir(String pathDir);
	}

	private final Context context;
	private final View dlgView;
	private final GetDialogCallback callback;
	private File current;
	private boolean showFiles;
	/**
	 * This is the adapter's backing list, so it is never replaced; refresh clears and refills this
	 * same instance.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public OpenFoldDialog(Context context, View dlgView, GetDialogCallback callback, String rootPath) {
		this.context = context;
		this.dlgView = dlgView;
		this.callback = callback;
		this.current = new File(rootPath);
	}

	public void createDialog(String title, boolean showFiles) {
		this.showFiles = showFiles;
		ListView list = (ListView) dlgView.findViewById(R.id.fold_list);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = names.get(position);
				File next = "..".equals(name) ? current.getParentFile() : new File(current, name);
				// Plain files, which appear when showFiles is true, and a null parent are skipped,
				// so only folders can be entered.
				if (next != null && next.isDirectory()) {
					current = next;
					refresh();
				}
			}
		});
		refresh();
		// A view can have only one parent. When createDialog is called again with the same
		// dlgView, the view is first detached from the earlier dialog so setView can attach it.
		if (dlgView.getParent() != null) {
			((ViewGroup) dlgView.getParent()).removeView(dlgView);
		}
		new AlertDialog.Builder(context).setTitle(title).setView(dlgView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.doPathDir(current.getAbsolutePath());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void refresh() {
		((TextView) dlgView.findViewById(R.id.fold_path)).setText(current.getAbsolutePath());
		names.clear();
		if (current.getParentFile() != null) {
			names.add("..");
		}
		File[] files = current.listFiles();
		if (files != null) {
			// Entries are sorted in File order, which compares paths. Within one folder this
			// orders them by name, and on Android the comparison is case-sensitive.
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory() || showFiles) {
					names.add(f.getName());
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
