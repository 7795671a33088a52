package com.evrerel.chinamobile.message;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.smackx.profile.MessageProfileInfo;
import com.evrerel.chinamobile.util.MyLogger;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Message;

public class MessageService implements ConnectionListener
{
    
    /**
     * Uses the application context, so content resolver calls made from a finishing task do not
     * depend on any Activity.
     */
    private Context mContext = RCSApp.getInstance();
    
    private WorkHandler mWorkHandler;
    
    /**下载任务表*/
    public static HashMap<Integer, MyFileDownLoadAsyncTask> mTaskDownMap = new HashMap<Integer, MyFileDownLoadAsyncTask>();
    
    private MyLogger logger = MyLogger.getLogger(MessageService.class.getSimpleName());
    
    private class FileDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean>
    {
        private String url;
        
        private String contribution_id;
        
        private String contact;
        
        private Message message;
        
        private int conversationType;
        
        private String fileName;
        
        private String originalUrl;
        
        private String localFilePath;
        
        private int content_type = -1;
        
        private boolean isAfter;
        
        /**
         * 文件下载异步任务
         * @param conversationType单聊群聊
         * @param url下载路径
         * @param originalUrl文件地址
         * @param fileName文件名
         * @param contact联系人
         * @param contribution_id群id
         * @param content_type文件类型
         * @param message原消息
         */
        public FileDownLoadAsyncTask(int conversationType, String url, String originalUrl, String fileName,
            String contact, String contribution_id, int content_type, boolean isAfter, Message message)
        {
            this.conversationType = conversationType;
            this.url = url;
            this.originalUrl = originalUrl;
            this.fileName = fileName;
            this.contact = contact;
            this.contribution_id = contribution_id;
            this.message = message;
            this.content_type = content_type;
            this.isAfter = isAfter;
        }
        
        @Override
        protected void onPreExecute()
        {
            String baseDir;
            String candidate;
            // A content_type of 1 saves under the small-thumbnail folder with an ".eq" suffix.
            // Every other type saves under the download folder with the bare fileName.
            if (content_type == 1)
            {
                baseDir = String.valueOf(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
                candidate = new String(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH + "/" + fileName + ".eq");
            }
            else
            {
                baseDir = String.valueOf(RCSApp.MTC_DOWNLOAD_PATH);
                candidate = new String(RCSApp.MTC_DOWNLOAD_PATH + "/" + fileName);
            }
            // localFilePath stays null when the canonical candidate falls outside baseDir, for
            // example a fileName of "../a" under "/sd/dl" resolving to "/sd/a". doInBackground
            // then returns false without sending any request.
            localFilePath = isInsideFolder(baseDir, candidate) ? candidate : null;
        }
        
        private boolean isInsideFolder(String baseDir, String path)
        {
            try
            {
                // The trailing separator keeps a sibling folder from passing the prefix test. With
                // base "/sd/dl/", the path "/sd/dl2/x" is rejected, while a bare "/sd/dl" prefix
                // would accept it.
                String basePath = new File(baseDir + "/").getCanonicalPath();
                if (!basePath.endsWith(File.separator))
                {
                    basePath = basePath + File.separator;
                }
                return new File(path).getCanonicalPath().startsWith(basePath);
            }
            catch (IOException e)
            {
                // If canonicalization fails, the path counts as outside the folder, so the
                // download is skipped.
                MyLogger.getLogger("all").e("", e);
                return false;
            }
        }
        
        @Override
        protected Boolean doInBackground(ImageView... params)
        {
            boolean bb = false;
            HttpClient httpClient = null;
            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            logger.e("start to download:   "+url);
            // These early returns come before the try, so the finally shutdown does not run on
            // them.
            if(null == url){
                return false;
            }
            // A null here means onPreExecute rejected the target path.
            if(null == localFilePath){
                return false;
            }
            HttpGet httpget = new HttpGet(url); 

            try{
                HttpResponse r = httpClient.execute(httpget);
                // A non-200 reply returns before any local file is created or overwritten. The
                // finally block still shuts the client down.
                if(r.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
                    return false;
                }
                HttpEntity entity = r.getEntity(); 
                
                InputStream is = entity.getContent();
                FileOutputStream fileOutputStream = null;
                if (is != null)
                {
                    File file1 = new File(RCSApp.MTC_DOWNLOAD_THUMBNAIL_SMALL_PATH);
                    if(!file1.exists()){
                        file1.mkdirs();
                    }
                    File file = new File(localFilePath);
                    fileOutputStream = new FileOutputStream(file);
                    
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    // The body is copied in 1024-byte chunks. bb becomes true only after the
                    // stream reaches its end without throwing.
                    while ((ch = is.read(buf)) != -1)
                    {
                        fileOutputStream.write(buf, 0, ch);
                    }
                    bb = true;
                }
                fileOutputStream.flush();
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
                if (is != null)
                {
                    is.close();
                }

            }
            catch (ClientProtocolException e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            catch (ConnectTimeoutException e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            catch (Exception e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            finally{
                // Runs on every path that entered the try, including the non-200 return and caught
                // exceptions, so the client's connections are released.
                if (httpClient != null && httpClient.getConnectionManager() != null)
                {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return bb;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }
        
        @Override
        protected void onPostExecute(Boolean bb)
        {
            // A failed download posts nothing. Only success hands a Bundle to mWorkHandler as
            // message 205.
            if (bb)
            {
                String name = null;
                String url = null;
                // The sender's profile name and image url are optional. Both stay null when the
                // message has no profile extension.
                MessageProfileInfo profileInfo =
                    (MessageProfileInfo)message.getExtension("x", "jabber:x:profile");
                if (profileInfo != null)
                {
                    name = profileInfo.getUsername();
                    url = profileInfo.getImageurl();
                    logger.i("ListenerService <onChatRecvMsg>" + profileInfo.getUsername() + ", "
                        + profileInfo.getImageurl());
                }
                
                // In a one-to-one chat (0), address is the contact and contribution_id is null. In
                // a group (1), address is the contribution_id. Any other conversationType posts
                // nothing.
                if (conversationType == 0)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("contribution_id", null);
                    bundle.putString("contact", contact);
                    bundle.putString("packetId", message.getPacketID());
                    bundle.putBoolean("isgroup", false);
                    bundle.putInt("content_type", content_type);
                    bundle.putString("address", contact);
                    bundle.putString("content", localFilePath);
                    bundle.putBoolean("isAfter", isAfter);
                    bundle.putString("name", name);
                    bundle.putString("url", url);
                    // trsfId carries the original file address only for content_type 1, and is
                    // null otherwise.
                    bundle.putString("trsfId", content_type == 1 ? originalUrl : null);
                    bundle.putLong("time", message.getTimeStamp());
                    
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    msg.what = 205;
                    msg.obj = bundle;
                    msg.sendToTarget();
                }
                else if (conversationType == 1)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("contribution_id", contribution_id);
                    bundle.putString("contact", contact);
                    bundle.putString("packetId", message.getPacketID());
                    bundle.putBoolean("isgroup", true);
                    bundle.putInt("content_type", content_type);
                    bundle.putBoolean("isAfter", isAfter);
                    bundle.putString("address", contribution_id);
                    bundle.putString("content", localFilePath);
                    bundle.putString("name", name);
                    bundle.putString("url", url);
                    bundle.putString("trsfId", content_type == 1 ? originalUrl : null);
                    bundle.putLong("time", message.getTimeStamp());
                    
                    android.os.Message msg = mWorkHandler.obtainMessage();
                    msg.what = 205;
                    msg.obj = bundle;
                    msg.sendToTarget();
                }
            }
        }
        
    }
    
 /**
  * Downloads urlSite into a caller-chosen localFilePath and reports progress and completion to the
  * listener. Unlike FileDownLoadAsyncTask, it has no folder check and cannot be stopped.
  */
 class ImageDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean>
    {
        
        private String urlSite;
        
        private String localFilePath;
        
        private ImageBrowserActivity.MyFetchFileListener fileTransferListener;
		private Activity activity;
		private String address;
        
        public ImageDownLoadAsyncTask(Activity activity,String id,String urlSite, String localFilePath, ImageBrowserActivity.MyFetchFileListener fileTransferListener)
        {
            this.urlSite = urlSite;
            this.activity = activity;
            this.address = id;
            this.localFilePath = localFilePath;
            this.fileTransferListener = fileTransferListener;
        }
         
        @Override
        protected void onPreExecute()
        {
        }
        
        @Override
        protected Boolean doInBackground(ImageView... params)
        {
            boolean bb = false;
            try
            {
                URL url = new URL(urlSite);
                HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                InputStream is = urlConn.getInputStream();
                // HttpURLConnection reports -1 here when the reply has no Content-Length, so size
                // can be -1 while bytes keep arriving.
                int size = urlConn.getContentLength();
                FileOutputStream fileOutputStream = null;
                if (is != null)
                {
                    File file = new File(localFilePath);
                    fileOutputStream = new FileOutputStream(file);
                    
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int readNum = 0;
                    while ((ch = is.read(buf)) != -1)
                    {
                        fileOutputStream.write(buf, 0, ch);
                        readNum += ch;
                        Log.i("ImageDownLoadAsyncTask", "总字节数：" + size + " 已下载字节数：" + readNum);
                        // Publishes cumulative bytes read and the total size. AsyncTask delivers
                        // them to onProgressUpdate on the UI thread.
                        publishProgress(readNum, size);
                    }
                    bb = true;
                }
                fileOutputStream.flush();
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
                if (is != null)
                {
                    is.close();
                }
                if (urlConn != null)
                {
                    urlConn.disconnect();
                }
            }
            catch (Exception e)
            {
                MyLogger.getLogger("all").e("", e);
            }
            
            return bb;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            if (fileTransferListener != null)
            {
                fileTransferListener.onFileTransferProgress((int)((Float.intBitsToFloat(progress[0]) / Float.intBitsToFloat(progress[1])) * 100), progress[0],
                    progress[1]);
            }
        }
        
        @Override
        protected void onPostExecute(Boolean bb)
        {
            if (fileTransferListener != null)
            {
                fileTransferListener.onFileTransferCompleted(bb, urlSite);
            }
        }
        
    }
 
 /**
  * This task can be stopped through isRunning. id is both its key in mTaskDownMap and the row id
  * of the message whose status is updated when it finishes.
  */
 public class MyFileDownLoadAsyncTask extends AsyncTask<ImageView, Integer, Boolean>
 {
     
     private String urlSite;
     
     /**
      * Setting this to false from elsewhere stops the transfer. It is checked once before
      * connecting and again after every chunk read.
      */
     public boolean isRunning = true; 
     
     private FileTransferListener fileTransferListener;
     
     private String localFilePath;
     
     private int id;
     
     public MyFileDownLoadAsyncTask(int id, String urlSite, String localFilePath,
         FileTransferListener fileTransferListener)
     {
         this.urlSite = urlSite;
         this.id = id;
         this.localFilePath = localFilePath;
         this.fileTransferListener = fileTransferListener;
     }
      
     @Override
     protected void onPreExecute()
     {
     }
     
     @Override
     protected Boolean doInBackground(ImageView... params)
     {
         boolean bb = false;
         if (isRunning)
         {
             try
             {
                 URL url = new URL(urlSite);
                 HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
                 InputStream is = urlConn.getInputStream();
                 int size = urlConn.getContentLength();
                 FileOutputStream fileOutputStream = null;
                 if (is != null)
                 {
                     File file = new File(localFilePath);
                     fileOutputStream = new FileOutputStream(file);
                     
                     byte[] buf = new byte[1024];
                     int ch = -1;
                     int readNum = 0;
                     while ((ch = is.read(buf)) != -1)
                     {
                         // The check comes before the write, so the chunk read after a stop
                         // request is discarded.
                         if(!isRunning)
                         {
                             break;
                         }
                         fileOutputStream.write(buf, 0, ch);
                         readNum += ch;
                         Log.i("ImageDownLoadAsyncTask", "总字节数：" + size + " 已下载字节数：" + readNum);
                         publishProgress(readNum, size);
                     }
                     // A stopped download reports false even though a partial file may already be
                     // on disk.
                     bb = isRunning;
 
                 }
                 if (fileOutputStream != null)
                 {
                     fileOutputStream.flush();
                     fileOutputStream.close();
                 }
                 if (is != null)
                 {
                     is.close();
                 }
                 if (urlConn != null)
                 {
                     urlConn.disconnect();
                 }
             }
             catch (Exception e)
             {
                 MyLogger.getLogger("all").e("", e);
             }
         }
 
         return bb;
     }
     
     @Override
     protected void onProgressUpdate(Integer... progress)
     {
         if (fileTransferListener != null)
         {
             fileTransferListener.onFileTransferProgress((int)((Float.intBitsToFloat(progress[0]) / Float.intBitsToFloat(progress[1])) * 100), progress[0],
                 progress[1]);
         }
     }
     
     @Override
     protected void onPostExecute(Boolean bb)
     {
         // The entry is removed on success and on failure alike, before the listener is told.
         mTaskDownMap.remove(id);
         if (fileTransferListener != null)
         {
             fileTransferListener.onFileTransferCompleted(bb, urlSite);
         }
         ContentValues values = new ContentValues();
         // On success the row gets status 5 and the local file path as its content. On failure it
         // gets status 6 and its content is left unchanged.
         if (bb)
         {
             values.put("_status", 5);
             values.put("_content", localFilePath);
         }
         else
         {
             values.put("_status", 6);
         }
         // The message row is addressed by the same id that keys mTaskDownMap.
         Uri uri = ContentUris.withAppendedId(RcsContract.Message.CONTENT_URI, id);
         mContext.getContentResolver().update(uri, values, null, null);
     }
     
 } 
    
    /**
     * Runs one batch insert off the caller's thread. Method 1 passes the list to
     * doInsertRcsMessage, method 2 passes it to doInsertGroupMessage, and any other value does
     * nothing.
     */
    private class MyMessageRunnable implements Runnable
    {
        public MyMessageRunnable(List<Message> list, int method)
        {
            msgList = list;
            type = method;
        }
        
        @Override
        public void run()
        {
            switch (type)
            {
                case 1:
                    doInsertRcsMessage(msgList);
                    break;
                case 2:
                    doInsertGroupMessage(msgList);
                    break;
                default:
                    break;
            }
        }
        
        private List<Message> msgList;
        
        private int type;
    }
    
    public static interface AddUsersListener
    {
        /**
         * 邀请用户成功
         */
        public void onAddUsersSuccess(String id);
        
        /**
         * 邀请用户失败
         * @param reason
         */
        public void onAddUsersFailed(int reason);
    }
    
    
    /**
     * Carries one group's data and its listener. mTeles holds several numbers, while mTele holds a
     * single one.
     */
    public static class GroupInfo
    {
        public String mContributionId;
        
        public String mGroupName;
        
        public String mTele;
        
        public ArrayList<String> mTeles;
        
        private List<String> mReminds;
        
        public List<String> getmReminds()
        {
            return mReminds;
        }
        
        public void setmReminds(List<String> mReminds)
        {
            this.mReminds = mReminds;
        }
        
        public GroupListener groupListener;
    }
    
    public static interface GroupListener
    {
        public abstract void onGroupQuit(boolean result);
        
        public abstract void onRenameSubject(GroupInfo groupInfor, boolean result);
        
        public abstract void onKickGroup(GroupInfo groupInfor, boolean result);
    }
    
    public static interface OnGroupListener
    {
        public void onSuccess();
        
        public void onError(String msg);
    }
    
    
    public static interface CreateGroupListener
    {
        public static final int REASON_NON = 0;
        public static final int REASON_SESS_CANCEL = -2;
        /**
         * 建立会话失败
         */
        public static final int REASON_SESS_ESATB_FAIL = -1;
        
        /**
         * 创建组成功
         */
        public void onGroupCreateSuccess(int transactionId, String contributionId);
        
        /**
         * 创建组失败
         */
        public void onGroupCreateFailed(int reason);
    }
    
    public static interface FileTransferListener extends Serializable
    {
        /**
         * 文件传输完成
         */
        public void onFileTransferCompleted(boolean bb, String urlSite);
        
        /**
         * 文件传输进度
         */
        public void onFileTransferProgress(int progress, int readNum, int size);
    }
   
}
