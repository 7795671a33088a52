/*
 * Shows the About screen. onCreate inflates the layout, binds the views, sets the title from a
 * string resource, hides the right-hand text and fills in the version line. The back arrow
 * finishes the activity. A separate path lets the user pick a folder through OpenFoldDialog and
 * saves the QR drawable there; a result dialog confirms the save when the written file is found on
 * disk.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.mail.view.OpenFoldDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AboutActivity extends Activity {

    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.tv_app_version)
    TextView tvAppVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout. It also puts its own click listener on the back arrow, which the listener set a
        // few lines below replaces.
        ButterKnife.bind(this);

        tvLeftTitle.setText(getResources().getString(R.string.about));
        tvRight.setVisibility(View.INVISIBLE);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        // The version text is a literal passed into the cur_version format string, so it must be
        // changed by hand for each release.
        tvAppVersion.setText(String.format(getResources().getString(R.string.cur_version), "1.3.0"));
        tvAppVersion.setVisibility(View.VISIBLE);
    }

    private void oldCode(){
        ImageView ivQrLogo = (ImageView) findViewById(R.id.iv_qr_logo);
        ivQrLogo.setVisibility(View.GONE);
        ivQrLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFoldChooser();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void showFoldChooser() {
        View dlgView = getLayoutInflater().inflate(R.layout.mail_fold_dialog, null);
        // The confirmation dialog is built up front so the folder callback can show it later.
        final AlertDialog resultDialog = new AlertDialog.Builder(AboutActivity.this)
                .setTitle("提示")
                .setMessage("保存成功")
                .setPositiveButton("确定", null)
                .create();
        OpenFoldDialog.GetDialogCallback callback = new OpenFoldDialog.GetDialogCallback() {
            @Override
            public void doPathDir(String pathDir) {
                // Decodes the bundled QR drawable and writes it into the chosen folder as a JPEG
                // at quality 100.
                Bitmap bitmap = BitmapFactory.decodeResource(AboutActivity.this.getResources(), R.drawable.more_qr_log);
                String tmpFileName = "more_qr_log.png";
                String tmpFullPathFile = pathDir + "/" + tmpFileName;
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(tmpFullPathFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                } catch (FileNotFoundException e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // Success is judged by checking the file on disk, because the catch blocks above
                // do nothing. An existing file with a length above 0 counts as saved.
                File fileTmp = new File(tmpFullPathFile);
                if (fileTmp.exists() && fileTmp.length() > 0) {
                    resultDialog.show();
                }
            }
        };
        // Starts browsing at the external storage root, or at "/" when no storage is mounted.
        OpenFoldDialog folderChooser = new OpenFoldDialog(AboutActivity.this, dlgView, callback, getSDPath());
        folderChooser.createDialog("请选择保存的文件夹", false);
    }

    /**
     * Returns the external storage root as a string when its state is MEDIA_MOUNTED. Otherwise, or
     * if that directory is null, it returns "/".
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        if (sdDir == null) {
            return "/";
        }
        return sdDir.toString();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
    }
}
