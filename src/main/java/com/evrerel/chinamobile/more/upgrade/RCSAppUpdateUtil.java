package com.evrerel.chinamobile.more.upgrade;

import android.app.Activity;
import android.content.res.Resources;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.download.DownloadTask;
import com.evrerel.chinamobile.util.download.IDownloadCallback;
import com.evrerel.chinamobile.util.download.TaskPool;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.DownloadProgressDialog;

import java.io.File;

public class RCSAppUpdateUtil {


    public static DownloadProgressDialog createProgressDialog(final Activity activty, final UpdateCheckTask.UpdateInfo info) {
        Resources resource = activty.getResources();
        return DialogFactory.getProgressbarDialog(activty, !info.isForce(), info.isForce() ? resource.getString(R.string.upgrade_force) : resource.getString(R.string.upgrade_tip), String.format(resource.getString(R.string.upgrade_version_tip), info.getVersion() + "-" + info.getBuild()));
    }

    public static DownloadTask createDownloadTask(final String url, final IDownloadCallback iDownloadCallback) {
        return TaskPool.getDownloadTask(RCSApp.getInstance(), url, RCSApp.MTC_DOWNLOAD_APP_UPDATE_PATH, RCSApp.newVersion, "apk", iDownloadCallback);
    }

    public static IDownloadCallback createIDownloadCallback(final DownloadProgressDialog progressDialog) {
        IDownloadCallback iDownloadCallback = new IDownloadCallback() {
            @Override
            public void onDownloadProgress(String actionName, int completeCount, int totalCount) {
                if (progressDialog != null) {
                    int progress = (int) (((double) completeCount / totalCount) * 100);
                    progressDialog.updateProgress(progress);
                }
            }

            @Override
            public void onFinishDownload(String actionName, int totalCount) {
                if (progressDialog != null) {
                    progressDialog.updateProgress(100);
                    progressDialog.complementUpdate(new File(actionName));

                }
            }

            @Override
            public void onError(String actionName) {

            }

            @Override
            public void onPrepareDownload(String actionName, int totalCount) {
            }

            @Override
            public void onDownloadCancelled(String actionName, int totalCount) {

            }
        };
        return iDownloadCallback;
    }
}
