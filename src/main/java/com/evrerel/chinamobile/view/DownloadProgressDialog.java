/*
 * Dialog that shows a download's percentage and, once the file is complete, hands it to the system
 * package installer. It inflates no layout of its own. The caller must supply the TextView,
 * ProgressBar and buttons through the setters before calling updateProgress or complementUpdate.
 */
package com.evrerel.chinamobile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

import java.io.File;

public class DownloadProgressDialog extends Dialog {

    public DownloadProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    private TextView text;
    private ProgressBar progress;
    private Button okBtn;

    private Button cancelBtn;

    private boolean cancelable;

    /**
     * p is a percentage: 42 shows "42%" and fills 42 of the bar's maximum of 100. The text label
     * may be absent, but the progress bar must be set.
     */
    public void updateProgress(int p) {
        if (text != null)
            text.setText(p + "%");
        progress.setProgress(p);
        progress.setMax(100);
    }

    public void complementUpdate(File file) {

        okBtn.setText(getContext().getResources().getString(R.string.plugin_install));
        // 安装
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed when the dialog's Context is not an Activity, because starting an activity from
        // such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // A cancelable dialog stays open, with the OK button now labelled for installing;
        // otherwise it closes itself.
        if (!cancelable) {
            dismiss();
        }
    }

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }

    public ProgressBar getProgress() {
        return progress;
    }

    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }

    public Button getOkBtn() {
        return okBtn;
    }

    public void setOkBtn(Button okBtn) {
        this.okBtn = okBtn;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }

    public Button getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(Button cancelBtn) {
        this.cancelBtn = cancelBtn;
    }
}
