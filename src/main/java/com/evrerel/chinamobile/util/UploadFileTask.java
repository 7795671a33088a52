/*
 * Fetches an upload token over HTTP, then sends one file or a batch of files through the Qiniu SDK
 * and reports the outcome through UploadFileListenr. The inherited GET passes its response to
 * onPostExecute, which reads the "token" field and picks the batch or single path from upLoadType.
 * The single path reports progress and re-runs the token GET on HTTP 401, at most twice. A final
 * failure on that path clears the stored "file_token" and reports null. The batch path fills an
 * ImageBean array at the positions the server echoes back and reports it as JSON once the last
 * file succeeds.
 */
package com.evrerel.chinamobile.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.util.http.HttpGetTask;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;

public class UploadFileTask extends HttpGetTask {
    /**
     * Counts the batch files still awaited. It starts at the array length, and each completion
     * callback lowers it whether the upload succeeded or not.
     */
    private int count = 0;
    private File mUploadFile;
    private File[] mUploadFiles;
    private UploadFileListenr mListener;
    private int fileType; // 1:图片 4:短视频
    /**
     * Holds one slot per batch file, filled at the position the server echoes back in clientinfo,
     * so the order in which uploads complete does not matter.
     */
    private ImageBean[] imageUrls;
    private int upLoadType;//1 上传多个文件,其他 上传一个文件
    /**
     * Counts the 401 retries used so far; the check in the single-file callback allows at most
     * two.
     */
    private int retryCount = 0;

    public UploadFileTask(UploadFileListenr listener, File uploadFile, int fileType) {
        this.mListener = listener;
        this.mUploadFile = uploadFile;
        this.fileType = fileType;
    }

    public UploadFileTask(UploadFileListenr listener, File[] uploadFiles, int fileType, int upLoadType) {
        this.mListener = listener;
        this.mUploadFiles = uploadFiles;
        this.fileType = fileType;
        this.upLoadType = upLoadType;
        // The file array must not be null, because its length is read here.
        count = mUploadFiles.length;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("HTTP", "UploadFileTask ##  result empty:" + TextUtils.isEmpty(result));
        // An empty response, such as a failed token request, ends the task with a null result and
        // no upload.
        if (TextUtils.isEmpty(result)) {
            mListener.onFinish(null);
        } else {
            try {
                String token = JSON.parseObject(result).getString("token");
                // Only the value 1 selects the batch path. The single-file constructor leaves
                // upLoadType at 0.
                if (upLoadType == 1) {
                    uploadFiles(token);
                } else {
                    uploadFile(token);
                }
            } catch (Exception e) {
                MyLogger.getLogger(this.getClass().getName()).d("上传文件失败" + e);
                mListener.onFinish(null);
            }

        }

    }

    /** The files go to the file server that gave the token (npafs_server); without one, to Qiniu's own hosts. */
    private static UploadManager uploadManager() {
        String npafs = RCSSharedPreferences.getString("npafs_server", "");
        return TextUtils.isEmpty(npafs) ? new UploadManager()
                : new UploadManager(new Configuration.Builder().zone(new FixedZone(new String[] { npafs.replaceFirst("^https?://", "") })).build());
    }

    /**
     * 上传一个文件
     *
     * @param token
     */
    public void uploadFile(String token) {
        UploadManager uploadManager = uploadManager();
        File data = mUploadFile;
        Map<String, String> params = new HashMap<>();
        //瞬拍设置type
        if (fileType == 4) {
            JSONObject object = new JSONObject();
            object.put("type", "14");
            params.put("x:myinfo", object.toJSONString());
        }
        UploadOptions upoptions = new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // The percent runs from 0.0 to 1.0 and is truncated, so 0.257 reports 25.
                int process = (int) (percent * 100);
                mListener.onProgress(process);
            }
        }, null);

        uploadManager.put(data, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                try {
                    MyLogger.getLogger().d("res:" + res);
                    if (info.isOK()) {
                        org.json.JSONObject resJSONOject = res.getJSONObject("payload");
                        // Type 1 reads the three image links with optString, so a missing key
                        // gives "". Type 4 uses getString, so a missing video field throws and
                        // ends in returnNull.
                        if (fileType == 1) {
                            ImageBean bean = new ImageBean();
                            bean.setMiddle_link(resJSONOject.optString("middle_link"));
                            bean.setSmall_link(resJSONOject.optString("small_link"));
                            bean.setReal_link(resJSONOject.optString("real_link"));

                            mListener.onFinish(bean);
                        } else if (fileType == 4) {
                            ImageBean bean = new ImageBean();
                            bean.setReal_link(resJSONOject.getString("video_link"));
                            bean.setMiddle_link(resJSONOject.getString("video_snapshot"));
                            mListener.onFinish(bean);
                        } else {
                            String filepath = resJSONOject.getString("real_link");
                            // Any other type reports just the real_link string instead of an
                            // ImageBean.
                            mListener.onFinish(filepath);
                        }
                    } else {
                        //401时重新获取token，最多重试两次
                        if (info.statusCode == 401 && retryCount < 2) {
                            // retrySend fetches a new token from the stored npafs_address, and its
                            // onPostExecute starts the upload again.
                            retrySend();
                        } else {
                            returnNull();
                        }
                    }
                } catch (Exception e) {
                    MyLogger.getLogger("uploadFileTask").d("upload File error" + e.toString());
                    returnNull();
                }
            }
        }, upoptions);
    }

    private void retrySend() {
        retryCount++;
        String url = RCSSharedPreferences.getString("npafs_address", "");
        execute(url);
    }

    private void returnNull() {
        // The stored token is cleared before the listener hears of the failure.
        RCSSharedPreferences.putString("file_token", "");
        if (mListener != null) {
            mListener.onFinish(null);
        }
    }

    /**
     * 上传多个文件
     *
     * @param token
     */
    public void uploadFiles(String token) {
        UploadManager uploadManager = uploadManager();
        Map<String, String> params = new HashMap<>();
        // This array must exist before any callback runs, since each callback writes into it.
        imageUrls = new ImageBean[mUploadFiles.length];
        for (int i = 0; i < mUploadFiles.length; i++) {
            File data = mUploadFiles[i];
            JSONObject object = new JSONObject();
            object.put("type", "12");
            object.put("clientinfo", i);
            // clientinfo carries the file's position i so that the callback can place the result
            // in the right slot.
            params.put("x:myinfo", object.toJSONString());
            UploadOptions upoptions = new UploadOptions(params, null, false, null, null);

            uploadManager.put(data, null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                    try {
                        // The count drops before the result is checked, so failed files also count
                        // toward completion.
                        count--;
                        if (info.isOK()) {
                            org.json.JSONObject resJSONOject = res.getJSONObject("payload");
                            ImageBean bean = new ImageBean();
                            bean.setImgUrl(resJSONOject.getString("real_link"));

                            int index = resJSONOject.getInt("clientinfo");
                            imageUrls[index] = bean;
                            if (count == 0) {
                                // This fires only when the last callback is a success. Each failed
                                // file calls onFinish(null) on its own.
                                mListener.onFinish(JSON.toJSONString(imageUrls));
                            }

                        } else {
                            mListener.onFinish(null);
                        }
                    } catch (Exception e) {
                        MyLogger.getLogger("uploadFileTask").d("upload Files error" + e.toString());
                        mListener.onFinish(null);
                    }
                }
            }, upoptions);
        }
    }

    public interface UploadFileListenr {
        public void onFinish(Object result);

        public void onProgress(int progress);

    }

}
