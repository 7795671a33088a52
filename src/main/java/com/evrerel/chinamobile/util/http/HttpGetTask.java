/*
 * GET task that takes the URL from the first execute argument, escapes it lightly, asks for gzip,
 * and runs the shared execute flow. On a 200, it reads the body as UTF-8 text, un-gzipping it when
 * the Content-Encoding header mentions gzip.
 */
package com.evrerel.chinamobile.util.http;

import com.evrerel.chinamobile.util.MyLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;

/**
 * HttpGet
 */
public class HttpGetTask extends HttpBaseTask {

    @Override
    protected String doInBackground(String... params) {
        logger.d("HttpTask<GET>: " + mTaskName + " start!");
        // 不记录查询参数：登录、改密码的地址里带着加密的密码
        logger.d("HttpGetTask = " + String.valueOf(params[0]).split("\\?")[0]);
        try {
            // '%' must be replaced before spaces. For "a b%", the result is "a%20b%25". In the
            // other order, the '%' of "%20" would itself become "%2520". A URI the constructor
            // rejects returns null with mResponseCode still -1.
            mHttpRequest = new HttpGet(params[0].replace("%", "%25").replace(" ", "%20"));
        } catch (Exception e) {
            MyLogger.getLogger("HttpGetTask").d("url create error:" + e);
            return null;
        }
        mHttpRequest.addHeader("Accept-Encoding", "gzip, deflate");
        return execute(true);
    }

    @Override
    public int getResponseCode() {
        return mResponseCode;
    }

    @Override
    protected String onHandleResponse(HttpEntity entity) {
        try {
            Header head = entity.getContentEncoding();
            boolean gzippedResponse = false;
            String gzipEncoding = "";
            if (head != null) {
                gzipEncoding = head.getValue();
                // Matching is case-insensitive, so "GZIP" and "x-gzip" both count.
                if (gzipEncoding != null && gzipEncoding.toLowerCase().contains("gzip")) {
                    gzippedResponse = true;
                }
            }

            InputStream in = entity.getContent();
            BufferedReader br = null;
            if (gzippedResponse) {
                GZIPInputStream zipIn = new GZIPInputStream(in);
                br = new BufferedReader(new InputStreamReader(zipIn, "UTF-8"));
            } else {
                logger.d("onHandleResponse no gzip encoding:" + gzipEncoding);
                br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            }
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (ParseException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
        } catch (OutOfMemoryError e) {
            MyLogger.getLogger("all").e("", e);
        } finally {
            try {
                // Runs on success and on failure, so the connection is released either way.
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after any caught error, including OutOfMemoryError on a large body;
        // mResponseCode still reports 200.
        return null;
    }
}
