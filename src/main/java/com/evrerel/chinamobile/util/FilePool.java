/*
 * Downloads files by URL into a cache directory and records each URL's saved path in the
 * "PublicAccounts" SharedPreferences, using the URL as the key. loadFile returns the recorded file
 * if it still exists. Otherwise it queues a FileDownloadRunnable and returns null, and the outcome
 * arrives later through the FileLoadListener. A download streams into a ".tmp" file, checks its
 * size against the reported content length, then renames it to the final name and records the
 * path. The static single-thread executor is shared by every instance, so downloads run one at a
 * time in queue order.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.evrerel.chinamobile.util.http.HotPotHttpClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class FilePool {

    /**
     * Static and created on first use, so every FilePool instance queues its work on the same
     * one-thread pool.
     */
    private static ThreadPoolExecutor mExecutor = null;
    Context mContext;
    private final String EXTERNAL_CACHE_DIR = "/.RCS/download/";
    /**
     * Read on the worker thread without a null check, so it must be set before any download runs.
     * All callbacks arrive on the worker thread, not the UI thread.
     */
    private FileLoadListener mListener;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static final MyLogger logger = MyLogger.getLogger("FilePool");
    public FilePool(Context context) {
        mContext = context;
        settings = context.getSharedPreferences("PublicAccounts",Context.MODE_PRIVATE);
        editor = settings.edit();
        mExecutor = getExecutorInstance();
    }

    private ThreadPoolExecutor getExecutorInstance() {
        if (mExecutor == null) {
            mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        return mExecutor;
    }

    /**
     * Returns null both when no path is recorded and when the recorded file has been deleted. Each
     * such call queues a new download, so repeated calls for a URL still in progress download it
     * again.
     */
    public File loadFile(String url) {
        String path = settings.getString(url, "");
        logger.d("Url:" + url + " Path:" + path);
        File file = getFileFromPath(path);
        if (file == null || !file.exists()) {
            mExecutor.execute(new FileDownloadRunnable(mContext, url));
            return null;
        }
        return file;
    }

    public void setListener(FileLoadListener l) {
        mListener = l;
    }

    /**
     * Returns "" for a URL that was never recorded. The path is not checked, so it can name a file
     * that no longer exists.
     */
    public String getPathByUrl(String url) {
        return settings.getString(url, "");
    }

    private File getFileFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }

    public interface FileLoadListener {
        void onFileLoaded(String url, String path);

        void onFileLoadProgress(long readed, long total);

        void onFileLoadFailed(String url);
    }

    private class FileDownloadRunnable implements Runnable {
        private Context mContext;
        private String url;
        private int mResponseCode;

        public FileDownloadRunnable(Context context, String url) {
            this.url = url;
            mContext = context;
        }

        /**
         * The final file and the temp file are both deleted before the request because the temp
         * stream opens in append mode. Without this, bytes left from an earlier attempt would be
         * prepended to the new download.
         */
        public void run() {
            InputStream ins = null;
            OutputStream tempStream = null;
            String fileName = Utility.getFilenameFromUrl(url.toString());
            String tempName = fileName + ".tmp";
            File file = createDownloadFile(mContext, fileName);
            if (file.exists()) {
                file.delete();
            }
            File temp = createDownloadFile(mContext, tempName);
            if (temp.exists()) {
                temp.delete();
            }
            logger.d("fileUrl: " + url);
            HttpClient client = HotPotHttpClient.getHttpClient();
            HttpGet get = new HttpGet(url);
            try {
                HttpResponse rsp = client.execute(get);
                StatusLine status = rsp.getStatusLine();
                mResponseCode = status.getStatusCode();
                logger.d("mResponseCode: " + mResponseCode);
                // The error body is consumed so the shared client can release the connection, then
                // failure is reported.
                if (mResponseCode != HttpStatus.SC_OK) {
                    HttpEntity errEntity = rsp.getEntity();
                    if (errEntity != null) {
                        errEntity.consumeContent();
                    }
                    mListener.onFileLoadFailed(url);
                }else {
                    HttpEntity rspe = rsp.getEntity();
                    if (rspe != null) {
                        long fileLength;
                        try {
                            ins = rspe.getContent();
                            long readnum = 0;
                            // getContentLength returns a negative value when the length is
                            // unknown. That value is passed unchanged as the progress total and
                            // skips the size check below.
                            fileLength = rspe.getContentLength();
                            tempStream = new BufferedOutputStream(new FileOutputStream(temp, true));
                            byte[] buf = new byte[1024 * 8];
                            // 首次循环写入0字节并以0进度回调一次
                            for (int i = 0; i != -1; i = ins.read(buf)) {
                                // Loops until read returns -1 and reports the running byte count
                                // after every chunk.
                                tempStream.write(buf, 0, i);
                                readnum += i;
                                mListener.onFileLoadProgress(readnum, fileLength);
                            }
                            tempStream.flush();
                        } catch (IOException e) {
                            mListener.onFileLoadFailed(url);
                            MyLogger.getLogger("all").e("",e);
                            // Returns without renaming. The finally block still closes both
                            // streams, and a close that throws reaches the outer catch, which
                            // reports failure.
                            return;
                        } finally {
                            if (tempStream != null) {
                                tempStream.close();
                            }
                            if (ins != null) {
                                ins.close();
                            }
                        }
                        // Only a download whose size on disk equals the reported content length, or
                        // one with no reported length, is moved to the final name and recorded.
                        if (fileLength < 0 || temp.length() == fileLength) {
                            // On success the delete finds nothing. If the rename fails, the delete
                            // removes the partial temp file.
                            boolean bflag = temp.renameTo(file);
                            temp.delete();
                            if (bflag) {
                                logger.d("Download File Success, " + file.getPath());
                                // commit writes synchronously before the listener is told, so
                                // getPathByUrl called from inside onFileLoaded already returns the
                                // new path.
                                editor.putString(url, file.getPath()).commit();
                                mListener.onFileLoaded(url, file.getPath());
                            } else {
                                logger.d("Download File Failed");
                                mListener.onFileLoadFailed(url);
                            }
                        } else {
                            temp.delete();
                            logger.d("Download File Failed");
                            mListener.onFileLoadFailed(url);
                        }
                    }
                }
            } catch (Exception exception) {
                // Catches any failure from the request or response, such as a network error, and
                // reports it as a failed load.
                MyLogger.getLogger("all").e("",exception);
                mListener.onFileLoadFailed(url);
            }
        }
    }

    /**
     * Returns null for an empty name or a null context.
     */
    private File createDownloadFile(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName) || context == null) {
            return null;
        }
        return new File(getBaseDirectory(context), fileName);
    }

    /**
     * Uses a ".RCS/download" folder under the external storage root when it is mounted, creating
     * it if needed. Otherwise it uses the app's internal files directory. The choice is made on
     * every call.
     */
    private File getBaseDirectory(Context context) {
        File baseDir;
        if (isSdcardAvaliable()) {
            baseDir = new File(Environment.getExternalStorageDirectory(), EXTERNAL_CACHE_DIR);
            if (!baseDir.exists()) {
                baseDir.mkdirs();
            }
        } else {
            baseDir = (context == null) ? null : context.getFilesDir();
        }
        return baseDir;
    }

    private boolean isSdcardAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

}
