/*
 * POST task that collects form fields, headers, local file paths and a JSON string before it runs,
 * then builds the request body in doInBackground and hands off to the shared execute flow. The
 * body choices are applied in order, form first, then multipart, then JSON, and each later one
 * replaces the entity set before it. The response is read as a UTF-8 string.
 */
package com.evrerel.chinamobile.util.http;

import android.text.TextUtils;
import android.util.Log;

import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HttpPost
 */
public class HttpPostTask extends HttpBaseTask {

    /**
     * Protected, so subclasses can read the fields. It is separate from the base class's private
     * list of the same name.
     */
    protected ArrayList<BasicNameValuePair> mNameValueArray = new ArrayList<BasicNameValuePair>();
    private ArrayList<BasicNameValuePair> mHeaderValueArray = new ArrayList();
    private ArrayList<String> mFileArray = new ArrayList();
    private String mJsonEntity = null;

    @Override
    public void addNameValuePair(String key, String value) {
        mNameValueArray.add(new BasicNameValuePair(key, value));
        // Only the key is logged, under the tag "post url = ".
        Log.i("post url = ", key);
    }

    public void addHeadValuePair(String key, String value) {
        mHeaderValueArray.add(new BasicNameValuePair(key, value));
    }

    /**
     * Takes a local file path; the value is read as a file only when it is non-empty and does not
     * start with "http".
     */
    public void addFileValuePair(String key) {
        mFileArray.add(key);
    }

    public void addJsonEntity(String json) {
        mJsonEntity = json;
    }

    @Override
    protected String doInBackground(String... params) {

        mHttpRequest = new HttpPost(params[0]);
        // setHead runs first, so headers a subclass adds there come before the ones from
        // addHeadValuePair. Both sets are added, and none are replaced.
        setHead();

        for (BasicNameValuePair pair : mHeaderValueArray) {
            mHttpRequest.addHeader(pair.getName(), pair.getValue());
        }

        // URL-encoded form body in UTF-8. It is replaced below if files or JSON are also present.
        if (mNameValueArray.size() > 0) {
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mNameValueArray, "UTF-8");
                ((HttpPost) mHttpRequest).setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                MyLogger.getLogger("all").e("", e);
            } catch (OutOfMemoryError e) {
                MyLogger.getLogger("all").e("", e);
            }

        }
        // Fixed boundary string for the multipart body.
        String BOUNDARY = "*****";
        //设置分界线
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, null);

        // 文件类型
        if (mFileArray.size() > 0) {
            // With files present, the form fields are added again as UTF-8 string parts, because
            // the multipart entity replaces the form entity.
            for (BasicNameValuePair pair : mNameValueArray) {
                try {
                    entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    MyLogger.getLogger("all").e("", e);
                }
            }
            for (int i = 0; i < mFileArray.size(); i++) {
                String avatarImgUrl = mFileArray.get(i);
                // Each accepted file is sent under the same part name, "profileImageUrl". Paths
                // that do not exist are skipped, and the multipart entity is set even if every
                // file was skipped.
                if (!TextUtils.isEmpty(avatarImgUrl) && !avatarImgUrl.startsWith("http")) {//pic
                    File file = new File(avatarImgUrl);
                    if (file != null && file.exists()) {
                        entity.addPart("profileImageUrl", new FileBody(file));
                    }
                }
            }
            ((HttpPost) mHttpRequest).setEntity(entity);
        }
        //json
        if (!TextUtils.isEmpty(mJsonEntity)) {
            // A non-empty JSON string replaces any earlier entity. With both fields and JSON
            // added, only the JSON is sent.
            try {
                ((HttpPost) mHttpRequest).setEntity(new StringEntity(mJsonEntity, "UTF-8"));
            } catch (UnsupportedCharsetException e) {
                MyLogger.getLogger("all").e("", e);
            }
        }

        // 不记录查询参数：改密码的地址里带着加密的密码
        logger.d("request url:" + mHttpRequest.getURI().toString().split("\\?")[0]);
        return execute(false);
    }

    /**
     * Hook for subclasses to add fixed headers; it does nothing here.
     */
    protected void setHead() {
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    protected String onHandleResponse(HttpEntity entity) {
        try {
            // UTF-8 is used when the entity declares no charset. The finally block drains the
            // entity either way.
            return EntityUtils.toString(entity, "UTF-8");
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
        } finally {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // null after a parse or I/O error, while mResponseCode still reports 200.
        return null;
    }

}
