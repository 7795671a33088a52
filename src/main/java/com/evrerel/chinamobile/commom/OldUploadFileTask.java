/*
 * Uploads files as one multipart POST in the background and reports progress percentages and the
 * resulting link to an UploadListener. doInBackground builds the multipart body and wraps it so
 * each transferred chunk publishes a percentage. It then calls uploadFile, which stores the
 * response body in resultJson. onPostExecute reads "list.original_link" from that JSON and passes
 * it to onFinish, or passes null when it cannot.
 */
package com.evrerel.chinamobile.commom;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.desktop.XmppConfig;
import com.evrerel.chinamobile.message.ProgressListener;
import com.evrerel.chinamobile.message.ProgressOutHttpEntity;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;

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

public class OldUploadFileTask extends AsyncTask<File,Integer,Boolean> {
    private HashMap<Uri, HttpClient> mUploadMap = new HashMap<Uri, HttpClient>();
    UploadListener mListener;

    String url =  XmppConfig.getInstance().getOpenfireFileHost()+ "rest/uploadservices/batchUpload?";
    /**
     * Written by uploadFile on the background thread and read in onPostExecute, which AsyncTask
     * runs only after doInBackground returns. It stays null when the request fails or the reply
     * has no body.
     */
    String resultJson;

    public OldUploadFileTask(UploadListener listener) {
        mListener = listener;
    }

@Override
protected Boolean doInBackground(File... params) {
    // 构造HttpEntitybuilder
    MultipartEntityBuilder mpEntityBuilder = MultipartEntityBuilder.create();
    mpEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    mpEntityBuilder.setCharset(Charset.forName("UTF-8"));
    // Null entries are skipped, and each file becomes a part named after its file name.
    for (File f : params) {
        if (f != null) {
            String fileName = f.getName();
            // Every ".eq" in the name is removed, so "photo.eq.jpg" becomes the part name
            // "photo.jpg".
            if (fileName.contains(".eq")) {
                fileName = fileName.replace(".eq", "");
            }
            mpEntityBuilder.addPart(fileName, new FileBody(f));
        }
    }

    final HttpEntity httpEntity = mpEntityBuilder.build();
    final long totalSize = httpEntity.getContentLength();
    ProgressOutHttpEntity progressHtppEntity = new ProgressOutHttpEntity(httpEntity, new ProgressListener() {
        @Override
        public void transferred(long num) {
            // Percentage of the body length; for example, 512 of 2048 bytes gives 25. The byte
            // counts are published too, but only the percentage reaches the listener.
            int progress = (int) ((num * 100) / totalSize);
            publishProgress(progress, (int) num, (int) totalSize);
        }
    });

    return this.uploadFile(url, progressHtppEntity);
}


    /**
     * Encodes the bitmap as JPEG at quality 70 and returns the bytes written. A compression error
     * is logged, and whatever was written so far is returned.
     */
    private byte[] compressImageToByteArray(Bitmap source) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            source.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
        return baos.toByteArray();
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (mListener != null && values != null && values.length > 0) {
            mListener.onProcess(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The Boolean result is not consulted; the outcome depends only on whether resultJson
        // parses.
        MyLogger.getLogger(this.getClass().getName()).i("file response = "+resultJson);
        try {
            JSONObject object = JSONObject.parseObject(resultJson);
            String url = object.getJSONObject("list").getString("original_link");
            if(mListener!=null){mListener.onFinish(url);}
            return;
        }catch(Exception e){
            // A null or non-JSON body, or a missing "list" object, ends here, and the listener
            // gets null.
            e.printStackTrace();
        }
        if(mListener!=null){mListener.onFinish(null);}
    }


    public Boolean uploadFile(String actionUrl, ProgressOutHttpEntity httpEntity) {
        HttpClient httpClient = new DefaultHttpClient();
        // 设置协议版本和超时时间
        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Sets a connect timeout of 5000 ms; no read timeout is set here.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        HttpPost httppost = new HttpPost(actionUrl);
        httppost.setEntity(httpEntity);
        Boolean success = false;
        try {
            // Execute HTTP Post Request
            HttpResponse response = httpClient.execute(httppost);
            // Only a 200 status counts as success. A 200 with no entity still returns true but
            // leaves resultJson unset.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    resultJson = EntityUtils.toString(entity,"utf-8");
                }
                success = true;
            } else {
                success = false;
            }
        } catch (ClientProtocolException e) {
            MyLogger.getLogger("Exception").e("", e);
            success = false;
        } catch (ConnectTimeoutException e1) {
            MyLogger.getLogger("Exception").e("", e1);
            success = false;
        } catch (Exception e) {
            MyLogger.getLogger("Exception").e("", e);
            success = false;
        } finally {
            // Each call creates its own client, so its connection manager is shut down on every
            // path.
            if (httpClient != null && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return success;
    }

    public interface UploadListener {
        void onFinish(String url);
        void onProcess(int percent);
    }
}
