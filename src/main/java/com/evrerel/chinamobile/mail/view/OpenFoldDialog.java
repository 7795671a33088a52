package com.evrerel.chinamobile.mail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择文件夹的对话框：列出当前文件夹的子文件夹（“..”回到上一级），确定时把当前路径交给回调
 */
public class OpenFoldDialog {

	public interface GetDialogCallback {
		void doPathDir(String pathDir);
	}

	private final Context context;
	private final View dlgView;
	private final GetDialogCallback callback;
	private String path;
	private TextView tvPath;
	private ArrayAdapter<String> adapter;

	public OpenFoldDialog(Context context, View dlgView, GetDialogCallback callback, String rootPath) {
		this.context = context;
		this.dlgView = dlgView;
		this.callback = callback;
		this.path = rootPath;
	}

	public void createDialog(String title, boolean cancelable) {
		tvPath = (TextView) dlgView.findViewById(com.evrerel.chinamobile.R.id.tv_fold_path);
		ListView list = (ListView) dlgView.findViewById(com.evrerel.chinamobile.R.id.lv_fold_list);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = adapter.getItem(position);
				File next = "..".equals(name) ? new File(path).getParentFile() : new File(path, name);
				if (next != null) {
					path = next.getPath();
					show();
				}
			}
		});
		show();
		new AlertDialog.Builder(context).setTitle(title).setView(dlgView).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.doPathDir(path);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void show() {
		tvPath.setText(path);
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory() && !f.isHidden()) {
					names.add(f.getName());
				}
			}
		}
		Collections.sort(names);
		if (new File(path).getParentFile() != null) {
			names.add(0, "..");
		}
		adapter.clear();
		adapter.addAll(names);
	}
}
