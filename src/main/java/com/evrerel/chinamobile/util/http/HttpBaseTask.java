/*
 * Abstract AsyncTask base that sends one Apache HttpClient request and returns the response body
 * as a string. A subclass builds mHttpRequest in doInBackground and then calls execute. execute
 * checks connectivity, sets the proxy on the client, sends the request and branches on the status.
 * A 200 goes to the subclass's onHandleResponse, a 401 goes to handle401Unauthorized for one
 * signed retry, and any other status drains the body and yields null. execute leaves an HTTP
 * status or a local error code in mResponseCode, so callers can tell failures apart when the
 * result is null.
 */
package com.evrerel.chinamobile.util.http;

import android.content.Intent;
import org.apache.http.ParseException;
import android.os.AsyncTask;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Http 动作基类
 */
public abstract class HttpBaseTask extends AsyncTask<String, Integer[], String> {

    /**
     * Static, so every task instance writes to this one logger.
     */
    protected final static MyLogger logger = MyLogger.getLogger("HttpBaseTask");
    /**
     * Set in initHttpClient from HotPotHttpClient, and its proxy parameters are rewritten there
     * before each request.
     */
    protected HttpClient mHttpClient;
    protected HttpUriRequest mHttpRequest;
    /**
     * Holds -1 until a request finishes. After that it holds the HTTP status, or one of the local
     * codes set in execute: 7 no network, 1 protocol or other error, 2 I/O or null pointer, 3
     * parse, 4 connect timeout, 5 socket timeout.
     */
    protected int mResponseCode;
    protected String mTaskName;
    /**
     * Written only from the Set-Cookie header of a 401 response, and saved to preferences under
     * "eas_session_cookie".
     */
    protected String mSessionCookie;
    protected HttpResponse mHttpResponse;

    /**
     * Log label "<GET>" or "<POST>", chosen in execute.
     */
    private String LOG_HTTP_METHOD;

    public HttpBaseTask() {
        super();
        mResponseCode = -1;
        LOG_HTTP_METHOD = null;
    }

    public void setTaskName(String taskName) {
        mTaskName = taskName;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Private, so HttpPostTask's field of the same name is a separate list, and its overriding
     * addNameValuePair fills only that list.
     */
    private ArrayList<BasicNameValuePair> mNameValueArray = new ArrayList();

    public void addNameValuePair(String key, String value) {
        mNameValueArray.add(new BasicNameValuePair(key, value));
    }

    protected void initHttpClient() {
        mHttpClient = HotPotHttpClient.getHttpClient();
        if (NetworkUtil.isCmwap()) {
            HttpParams param = mHttpClient.getParams();
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            param.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            param.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        } else {
            HttpParams param = mHttpClient.getParams();
            param.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
            param.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
        }
    }

    /**
     * mHttpRequest must already be built. isGetMethod only picks the log label and does not change
     * how the request is sent.
     */
    protected String execute(boolean isGetMethod) {
        // Returns before touching the client, leaving code 7 for the caller to read.
        if (!NetworkUtil.isNetworkAvailable(RCSApp.getInstance())) {
            mResponseCode = 7;
            return null;
        }

        initHttpClient();
        LOG_HTTP_METHOD = isGetMethod ? "<GET>" : "<POST>";

        try {
            // 不记录查询参数：登录、改密码的地址里带着加密的密码
            logger.d("request url:" + String.valueOf(mHttpRequest.getURI()).split("\\?")[0]);
            mHttpResponse = mHttpClient.execute(mHttpRequest);

            mResponseCode = mHttpResponse.getStatusLine().getStatusCode();
            logger.d("HttpTask" + LOG_HTTP_METHOD + " get respond code: " + mResponseCode);

            if (mResponseCode == HttpStatus.SC_OK) {
                //如果返回成功就解析Respone的结果返回
                HttpEntity rspe = mHttpResponse.getEntity();
                // onHandleResponse owns the entity from here on and is expected to consume it.
                return onHandleResponse(rspe);
            } else if (mResponseCode == HttpStatus.SC_UNAUTHORIZED) {// 401授权处理
                return handle401Unauthorized();
            } else {
                // Draining the error body lets HttpClient release the connection for reuse.
                HttpEntity errEntity = mHttpResponse.getEntity();
                if (errEntity != null) {
                    errEntity.consumeContent();
                }
                return null;
            }
        } catch (ClientProtocolException e) {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 1;
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 3;
        } catch (ConnectTimeoutException e) {
            // ClientProtocolException, ConnectTimeoutException and SocketTimeoutException are all
            // IOException subclasses, so their clauses must stay above the IOException catch, or
            // the compiler rejects them as unreachable.
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 4;
        } catch (SocketTimeoutException e) {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 5;
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 2;
        } catch (NullPointerException e) {
            MyLogger.getLogger("all").e("", e);
            mResponseCode = 2;
            logger.d("If you see this log, means your httpclient version is below than 4.1");
        } catch (Exception e) {
            // Also catches runtime failures that rise from onHandleResponse or
            // handle401Unauthorized.
            mResponseCode = 1;
            MyLogger.getLogger("all").e("", e);
        }

        // Every exception path ends here with null, and only mResponseCode tells the cases apart.
        return null;
    }

    protected abstract String onHandleResponse(HttpEntity entity);

    /**
     * Reads headers from mHttpResponse, so it is valid only after execute has stored a 401
     * response. It retries the same request at most once. The whole WWW-Authenticate value is used
     * as the nonce.
     */
    protected String handle401Unauthorized() throws ClientProtocolException, IOException {
        Header authHeader = mHttpResponse.getLastHeader("WWW-Authenticate");
        Header cookieHeader = mHttpResponse.getLastHeader("Set-Cookie");

        if (cookieHeader != null) {
            this.mSessionCookie = cookieHeader.getValue();
            RCSSharedPreferences.putString("eas_session_cookie", mSessionCookie);
        }
        if (authHeader != null) {
            String nonce = authHeader.getValue();
            logger.d("Verify Task get 401, nonce is :" + nonce);
            String userName = RCSSharedPreferences.getString("account", "");
            String password = RCSSharedPreferences.getPassword();
            String cid = RCSSharedPreferences.getString("company_id", "");
            String gid = RCSSharedPreferences.getString("group_id", "");

            // The signed value is base64(md5(nonce + account + base64(md5(password)))). For nonce
            // "N" and account "u", md5 is applied to "Nu" followed by the base64 text of the
            // password's MD5 string. Newlines are removed from each base64 result.
            String toMd5 = (nonce + userName + NetworkUtil.base64Encode(NetworkUtil.md5Digest32(password).getBytes("UTF-8"))).replace("\n", "");
            String authString = NetworkUtil.base64Encode(NetworkUtil.md5Digest32(toMd5).getBytes("UTF-8")).replace("\n", "");
            String versionName = "1.3.0";

            // Authorization is appended with addHeader, while setHeader replaces any existing cid,
            // gid or version header on the reused request.
            mHttpRequest.addHeader("Authorization", "user=\"" + userName + "\",response=\"" + authString + "\",version_type=\"cmcc\"");
            mHttpRequest.setHeader("cid", cid);
            mHttpRequest.setHeader("gid", gid);
            mHttpRequest.setHeader("version", versionName);

            // The first response must be drained before the client sends again.
            HttpEntity firstEntity = mHttpResponse.getEntity();
            if (firstEntity != null) {
                firstEntity.consumeContent();
            }
            // The retry's status overwrites the 401 in mResponseCode.
            HttpResponse rspAgain = mHttpClient.execute(mHttpRequest);
            mResponseCode = rspAgain.getStatusLine().getStatusCode();
            HttpEntity againEntity = rspAgain.getEntity();
            // A 200 body is left for onHandleResponse to read, and any other body is drained here.
            if (mResponseCode != HttpStatus.SC_OK && againEntity != null) {
                againEntity.consumeContent();
            }

            if (mResponseCode == HttpStatus.SC_OK) {
                //如果返回成功就解析Respone的结果返回
                HttpEntity rspe = rspAgain.getEntity();
                return onHandleResponse(rspe);
            } else if (mResponseCode == HttpStatus.SC_UNAUTHORIZED) {
                // 再次授权失败，通知下线
                Intent intent = new Intent();
                // A second 401 broadcasts this offline action through the application context and
                // returns null.
                intent.setAction("eas.offline_chinamobile");
                RCSApp.getInstance().sendBroadcast(intent);
                return null;
            }
        } else {
            // With no challenge header there is no retry, and mResponseCode stays 401.
            logger.w("Recv 401, but without WWW-Anthenticate header");
        }
        return null;
    }
}
