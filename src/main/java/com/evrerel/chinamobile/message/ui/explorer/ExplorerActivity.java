/*
 * Browses files starting at the external storage root. showDir lists one folder; tapping a folder
 * opens it, and tapping a file returns its absolute path as a one-item list under file_source with
 * RESULT_OK. Back moves up one folder until it reaches the storage root, then leaves as usual.
 * getApplicationInfo is a separate static helper that reads an APK's application info for display.
 */
package com.evrerel.chinamobile.message.ui.explorer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择要发送的文件：逐级浏览目录，点中文件后把路径放在 file_source 中返回
 */
public class ExplorerActivity extends Activity {

    private File mCurrentDir;
    private ArrayAdapter<String> mAdapter;
    /**
     * This list stays in step with mAdapter: the same index in both refers to the same entry,
     * which is how a tapped row finds its File.
     */
    private final ArrayList<File> mFiles = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.explorer_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    ArrayList<String> source = new ArrayList<String>();
                    source.add(file.getAbsolutePath());
                    Intent data = new Intent();
                    data.putStringArrayListExtra("file_source", source);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        showDir(Environment.getExternalStorageDirectory());
    }

    private void showDir(File dir) {
        mCurrentDir = dir;
        ((TextView) findViewById(R.id.explorer_path)).setText(dir.getAbsolutePath());
        mFiles.clear();
        mAdapter.clear();
        // listFiles returns null for a folder that cannot be read, which shows as an empty list
        // instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                mFiles.add(f);
                // Folders get a trailing slash so they can be told apart from files; for example,
                // Download/ appears next to a.txt.
                mAdapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        File parent = mCurrentDir.getParentFile();
        // Going up stops at the external storage root even though it has a parent, so pressing
        // back there closes the screen.
        if (parent != null && !mCurrentDir.equals(Environment.getExternalStorageDirectory())) {
            showDir(parent);
        } else {
            super.onBackPressed();
        }
    }

    /** apk 文件的应用信息，用于显示图标和名字；读不出时为 null */
    public static ApplicationInfo getApplicationInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            // Null is returned when the file cannot be parsed as an APK.
            return null;
        }
        // Setting both source paths to the archive lets PackageManager load the icon and label
        // from the APK file, which is not installed.
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info.applicationInfo;
    }
}
