/*
 * Keeps one text file for message info in the app's download folder and uploads it in two stages.
 * getInstance builds the single instance, creating the file if it is missing. upLoadLogFile starts
 * a FileUploadAsyncTask from the main thread. That task sends the file as a multipart POST on a
 * background thread and keeps the server's JSON reply in resultJson. Back on the main thread, it
 * reads the returned link and sends it, with device and app details, through an UploadLogTask.
 */
package com.evrerel.chinamobile.message;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.http.HttpPostTask;
import com.evrerel.chinamobile.util.http.URLHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUtils {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static LogUtils mLogUtils;
    /**
     * The target of both writing and uploading; it is set even if createNewFile fails, since the
     * IOException is only printed.
     */
    private File file;
    private LogUtils() {
        try{
            file = new File(RCSApp.MTC_DOWNLOAD_PATH + "/msg_info_log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the shared instance, building it and creating the log file on the first call.
     */
    public static LogUtils getInstance(){
        if(mLogUtils == null ){
            mLogUtils = new LogUtils();
        }
        return mLogUtils;
    }

    private void appendLogToFile(String msgInfo){
        OutputStreamWriter ow = null;
        BufferedWriter bw = null;

        try {
            ow = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            bw = new BufferedWriter(ow);
            bw.append(msgInfo);
            bw.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The BufferedWriter is created only after the OutputStreamWriter succeeds, so both
            // being non-null means both streams were opened.
            if(ow != null && bw != null){
                try{
                    ow.close();
                    bw.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }

    private void upLoadLogFile(){
        try{

            // Posts the upload start to the main thread so the caller does not wait for it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    try{
                        // AsyncTask.execute runs here on the main looper's thread, which AsyncTask
                        // needs in order to deliver onPostExecute on that thread.
                        FileUploadAsyncTask fileUploadAsyncTask = new FileUploadAsyncTask();
                        fileUploadAsyncTask.execute(file);
                    }catch (Exception e){
                        MyLogger.getLogger("all").e("", e);
                    }

                }
            });
        }catch (Exception e){
            MyLogger.getLogger("all").e("", e);
        }

    }

    /**
     * Returns a fixed string, sent as the appversion field of the log report; the empty check only
     * maps an empty value to "".
     */
    public String getVersionName(){
        String versionName = "1.3.0";
        if(TextUtils.isEmpty(versionName)){
            versionName = "";
        }

        return versionName;

    }

    /**
     * Uploads one file; resultJson carries the response body from doInBackground on the background
     * thread to onPostExecute on the main thread.
     */
    private class FileUploadAsyncTask extends AsyncTask<File, Integer, Boolean> {
        String url ;
        long totalSize;
        private String resultJson;

        public FileUploadAsyncTask(){
            // The upload URL is read once, when the task is built on the main thread.
            url = XmppConfig.getInstance().getOpenfireFileAddress();
        }

        @Override
        protected Boolean doInBackground(File... file) {
            MyLogger.getLogger("").d("url: " + url);

            MultipartEntityBuilder entitys = MultipartEntityBuilder.create();
            entitys.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            entitys.setCharset(Charset.forName("UTF-8"));

            // Only the first argument is used, so execute must be given at least one file.
            File f = file[0];

            // The request has two parts: a text field holding the file name, and the file content
            // itself under a part also named after the file.
            entitys.addTextBody("fileName", f.getName());

            FileBody fb = new FileBody(f);
            entitys.addPart(f.getName(), fb);

            HttpEntity he = entitys.build();
            // Content length of the whole multipart body, including the text part, used as the
            // denominator for progress.
            totalSize = he.getContentLength();

            // update progress
            final ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(he, new ProgressListener() {
                @Override
                public void transferred(long num) {
                    // Example: with totalSize 10000 and num 2500, 100L * 2500 / 10000 gives 25
                    // percent. Multiplying by 100L before dividing keeps the sum in long and
                    // avoids a result of 0 for partial transfers.
                    publishProgress((int) (100L * num / totalSize), (int)num,(int)totalSize);
                }
            });


            MyLogger.getLogger("all").d("begin upload");

            // A blocking POST; its result becomes the argument of onPostExecute.
            return uploadFile(url, progressHttpEntity);
        }

        @Override
        protected void onPostExecute(Boolean isUploadSuccess) {
            // The flag is true only when the server replied with HTTP 200.
            if (isUploadSuccess) {
                try {
                    JSONObject jsons = new JSONObject(resultJson);
                    MyLogger.getLogger("").d(resultJson);
                    // getString throws JSONException if original_link is absent; the catch below
                    // then logs it and no report is sent.
                    String fileUrl = jsons.getString("original_link");

                    UploadLogTask uploadLogTask = new UploadLogTask();
                    uploadLogTask.addNameValuePair("platform", "Android");
                    uploadLogTask.addNameValuePair("osversion", String.valueOf(android.os.Build.VERSION.SDK_INT));
                    uploadLogTask.addNameValuePair("device", android.os.Build.MODEL);
                    uploadLogTask.addNameValuePair("appversion", getVersionName());
                    uploadLogTask.addNameValuePair("address", "");
                    uploadLogTask.addNameValuePair("logurl", fileUrl);
                    uploadLogTask.addNameValuePair("uid", ProfileDO.getInstance().getUid());

                    // The thread pool executor lets the report run alongside other AsyncTasks
                    // instead of waiting in the default serial queue. The target URL is looked up
                    // by the key "logurl".
                    uploadLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            URLHandler.getReqeust("logurl"));
                } catch (JSONException e) {
                    MyLogger.getLogger("all").e("", e);
                }
            }
        }

        /**
         * Returns true only on HTTP 200, and sets resultJson only when that response has a body;
         * any exception, or any other status, leads to false.
         */
        public Boolean uploadFile(String actionUrl, ProgressOutHttpEntity fileEntry) {

            // 5000 ms applies only to opening the connection; no read timeout is set here.
            final int TIME_OUT = 5 * 1000; // Time out
            HttpClient httpclient = new DefaultHttpClient();

            httpclient.getParams().setParameter(
                    CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);

            final HttpPost httppost = new HttpPost(actionUrl);
            httppost.setEntity(fileEntry);

            HttpResponse response;
            try {
                response = httpclient.execute(httppost);
                MyLogger.getLogger("all").d("repose ---->"+response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        resultJson = EntityUtils.toString(resEntity, "utf-8");
                    }
                    return true;
                }
            } catch (ClientProtocolException e) {
                MyLogger.getLogger("Exception").e("", e);

            } catch (ConnectTimeoutException e){
                MyLogger.getLogger("Exception").e("", e);

            } catch (Exception e) {
                MyLogger.getLogger("Exception").e("", e);

            } finally {
                // Running shutdown in finally releases the client's connections on every path,
                // including the early return on success.
                if (httpclient != null && httpclient.getConnectionManager() != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }

            return false;
        }
    }

    private class UploadLogTask extends HttpPostTask {

        @Override
        protected void onPostExecute(String result) {
            // getResponseCode comes from HttpPostTask and reflects the request that produced
            // result.
            int responseCode = getResponseCode();

            if (result != null) {
                    MyLogger.getLogger("").d(result);
            }

            String ret = null;

            if (responseCode == HttpStatus.SC_OK) {
                try {
                    // The reply is parsed only on HTTP 200; a malformed body or a missing status
                    // key is logged, not thrown.
                    JSONObject jsonObj = new JSONObject(result);
                    ret = jsonObj.getString("status");
                    if ("1".equalsIgnoreCase(ret)) {
                    }
                } catch (Exception e) {
                    MyLogger.getLogger("all").e("", e);
                }
            }

        }

    }

}
