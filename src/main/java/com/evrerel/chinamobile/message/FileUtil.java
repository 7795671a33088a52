/*
 * Maps file paths and URIs to MIME types, icon names and small preview bitmaps, and also copies,
 * deletes and opens files. All type lookups go through MIME_MapTable. getFileInfo(Context, Uri)
 * turns a content or file URI into a path. getFileInfo(Context, String) then takes the type and
 * icon from the lowercased extension and loads a thumbnail. openFile uses that type to launch a
 * viewer, while getFileType reads the same table without loading any bitmap. FileInfo is the
 * mutable holder that these calls fill.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;

public class FileUtil {

    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    /**
     * Each row is {extension with its leading dot, MIME type, asset name of the icon}; lookups
     * compare a lowercased suffix that still holds the dot, so ".JPG" becomes ".jpg" and matches
     * the image/jpeg row.
     */
    private static final String[][] MIME_MapTable = {
            // {后缀名， MIME类型，文件类型ICON}
            {".3gp", "video/3gpp", "ic_video.png"}, {".apk", "application/vnd.android.package-archive", "ic_apk.png"},
            {".asf", "video/x-ms-asf", "ic_video.png"}, {".avi", "video/x-msvideo", "ic_video.png"},
            {".bin", "application/octet-stream", "ic_binary.png"}, {".bmp", "image/bmp", "ic_image.png"},
            {".c", "text/plain", "ic_txt.png"}, {".class", "application/octet-stream", "ic_binary.png"},
            {".conf", "text/plain", "ic_txt.png"}, {".cpp", "text/plain", "ic_txt.png"},
            {".doc", "application/msword", "ic_doc.png"}, {".exe", "application/octet-stream", "ic_binary.png"},
            {".gif", "image/gif", "ic_image.png"}, {".gtar", "application/x-gtar", "ic_zip.png"},
            {".gz", "application/x-gzip", "ic_zip.png"}, {".h", "text/plain", "ic_txt.png"},
            {".htm", "text/html", "ic_xml.png"}, {".html", "text/html", "ic_xml.png"},
            {".jar", "application/java-archive", "ic_zip.png"}, {".java", "text/plain", "ic_txt.png"},
            {".jpeg", "image/jpeg", "ic_image.png"}, {".jpg", "image/jpeg", "ic_image.png"},
            {".js", "application/x-javascript", "ic_txt.png"}, {".log", "text/plain", "ic_txt.png"},
            {".m3u", "audio/x-mpegurl", "ic_audio.png"}, {".m4a", "audio/mp4a-latm", "ic_audio.png"},
            {".m4b", "audio/mp4a-latm", "ic_audio.png"}, {".m4p", "audio/mp4a-latm", "ic_audio.png"},
            {".m4u", "video/vnd.mpegurl", "ic_video.png"}, {".m4v", "video/x-m4v", "ic_video.png"},
            {".mov", "video/quicktime", "ic_video.png"}, {".mp2", "audio/x-mpeg", "ic_audio.png"},
            {".mp3", "audio/x-mpeg", "ic_audio.png"}, {".mp4", "video/mp4", "ic_video.png"},
            {".mpc", "application/vnd.mpohun.certificate", "ic_file.png"}, {".mpe", "video/mpeg", "ic_video.png"},
            {".mpeg", "video/mpeg", "ic_video.png"}, {".mpg", "video/mpeg", "ic_video.png"},
            {".mpg4", "video/mp4", "ic_video.png"}, {".mpga", "audio/mpeg", "ic_audio.png"},
            {".msg", "application/vnd.ms-outlook", "ic_outlook.png"}, {".ogg", "audio/ogg", "ic_audio.png"},
            {".pdf", "application/pdf", "ic_pdf.png"}, {".png", "image/png", "ic_image.png"},
            {".pps", "application/vnd.ms-powerpoint", "ic_ppt.png"}, {".ppt", "application/vnd.ms-powerpoint", "ic_ppt.png"},
            {".prop", "text/plain", "ic_txt.png"}, {".rar", "application/x-rar-compressed", "ic_zip.png"},
            {".rc", "text/plain", "ic_txt.png"}, {".rmvb", "audio/x-pn-realaudio", "ic_audio.png"},
            {".rtf", "application/rtf", "ic_txt.png"}, {".sh", "text/plain", "ic_txt.png"},
            {".tar", "application/x-tar", "ic_zip.png"}, {".tgz", "application/x-compressed", "ic_zip.png"},
            {".txt", "text/plain", "ic_txt.png"}, {".wav", "audio/x-wav", "ic_audio.png"},
            {".wma", "audio/x-ms-wma", "ic_audio.png"}, {".wmv", "video/x-ms-wmv", "ic_video.png"},
            {".wps", "application/vnd.ms-works", "ic_doc.png"}, {".xml", "text/plain", "ic_txt.png"},
            {".z", "application/x-compress", "ic_zip.png"}, {".zip", "application/zip", "ic_zip.png"},
            {"", "*/*", "ic_file.png"}};

    /**
     * Copies fileFrom to fileTo in 1024-byte chunks, creating or truncating the target; returns
     * true only if every read, write and close succeeds, and any IOException, including a missing
     * source, yields false.
     */
    public static boolean copy (String fileFrom, String  fileTo){
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream( fileFrom);
            output = new FileOutputStream(fileTo);
            byte[] buffer = new byte[1024] ;
            int count;
            // read returns -1 at end of stream, which ends the loop; each write passes only count
            // bytes, so a final partial buffer is not padded with stale data.
            while ((count = input.read(buffer)) > 0)
            {
               output.write(buffer, 0, count);
            }
            // Closing here, before returning true, lets a failed close of the output turn the
            // result into false; the finally block closes again, which closeQuietly tolerates.
            input.close();
            output.close();
            return true;

        }catch (IOException ioe){
            return false ;
        } finally {
            // Runs on every path, so a source that was opened before the target failed to open is
            // still released.
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * Closes c, doing nothing for null and swallowing any IOException, so it can sit in finally
     * blocks without replacing the outcome already decided.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Fills a FileInfo with the given path and the generic binary type and icon only; no file data
     * is read and mThumbnail stays null. Any exception is logged and the object is still returned.
     */
    public static FileInfo compressImage(String imagePath) {

        FileInfo fi = new FileInfo();
        try {
            fi.mPath = imagePath;
            fi.mType = "application/octet-stream";

            fi.mTypeIcon = "ic_binary.png";
        } catch (Exception e) {
            MyLogger.getLogger("Exception").e("", e);
        }
        return fi;
    }

    /**
     * Builds a frame bitmap for the video at filePath and also writes it as PNG to tmp.png under
     * RCSApp.MTC_DOWNLOAD_PATH, overwriting whatever an earlier call left there; a failure while
     * writing is logged and the bitmap is returned regardless.
     */
    private static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 3);
        File f = new File(RCSApp.MTC_DOWNLOAD_PATH + "/tmp.png");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            MyLogger.getLogger("Exception").e("", e);
        } finally {
            closeQuietly(out);
        }
        return bitmap;
    }

    /**
     * Returns a filesystem path for uri rather than a bare name. For content URIs it reads the
     * DATA column of the first query row, keeping "unknown" when there is no row; for file URIs it
     * converts through java.net.URI to an absolute path; any other scheme gives "unknown_"
     * followed by the whole URI string.
     */
    private static String getFileNameByUri(Context context, Uri uri) {
        String fileName = "unknown";// 默认的文件名
        // check uri形式
        Uri filePathUri = uri;
        if (uri.getScheme().toString().compareTo(SCHEME_CONTENT) == 0) {// content://开头的uri
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(0);
            }
            // Checked separately from the row test so the cursor is closed whether or not a row
            // was found.
            if (cursor != null) {
                cursor.close();
            }
        } else if (uri.getScheme().compareTo(SCHEME_FILE) == 0) {// file:///开头的uri
            File file = new File(URI.create(uri.toString()));
            fileName = file.getAbsolutePath();
        } else {
            fileName = fileName + "_" + filePathUri.toString();
        }
        return fileName;
    }

    

    /**
     * Resolves the URI with getFileNameByUri and then applies the path-based lookup, so an
     * unresolved content URI arrives as "unknown", which has no dot and keeps the binary defaults.
     */
    public static FileInfo getFileInfo(Context context, Uri uri) {

        String path = FileUtil.getFileNameByUri(context, uri);
        return getFileInfo(context, path);

    }

    /**
     * Builds a FileInfo from the path's extension: it starts from application/octet-stream with
     * ic_binary.png, takes type and icon from MIME_MapTable on a match, then sets mThumbnail.
     * Existing images get a 48x48 thumbnail from ImageUtil, existing videos a frame from
     * getVideoThumbnail, and everything else the icon asset named by mTypeIcon; a null path is
     * treated as empty.
     */
    public static FileInfo getFileInfo(Context context, String path) {
        String filePath = "";
        if (path != null)
            filePath = path;
        FileInfo fileInfo = new FileInfo();
        fileInfo.mPath = filePath;
        fileInfo.mType = "application/octet-stream";
        fileInfo.mTypeIcon = "ic_binary.png";

        int dotIndex;
        String fName = filePath;
        // 获取文件后缀名
        dotIndex = fName.lastIndexOf(".");
        // Without a dot there is no extension to look up, so only the default binary icon is
        // loaded before returning.
        if (dotIndex < 0) {
            try {
                // Icons are read from assets by file name; if the asset cannot be opened, the
                // drawable ic_file is decoded instead.
                InputStream is = context.getAssets().open(fileInfo.mTypeIcon);
                fileInfo.mThumbnail = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                fileInfo.mThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file);
            }
            return fileInfo;
        }
        // The suffix keeps its dot, e.g. "/sdcard/Photo.JPG" gives ".jpg", which matches the
        // image/jpeg row with ic_image.png.
        String end = fName.substring(dotIndex, fName.length()).toLowerCase(Locale.getDefault());
        if (TextUtils.isEmpty(end)) {
            try {
                InputStream is = context.getAssets().open(fileInfo.mTypeIcon);
                fileInfo.mThumbnail = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                fileInfo.mThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file);
            }
            return fileInfo;
        }
        // 在MIME和文件类型的匹配表中找到对应的MIME类型
        for (int i = 0; i < MIME_MapTable.length; i++) {
            // There is no break, so every row is checked and a matching row overwrites type and
            // icon; with no match the binary defaults remain.
            if (end.equals(MIME_MapTable[i][0])) {
                fileInfo.mType = MIME_MapTable[i][1];
                fileInfo.mTypeIcon = MIME_MapTable[i][2];
            }
        }

        File file = new File(filePath);
        // contains rather than an exact compare, so any MIME type holding "image" or "video"
        // selects a preview; the exists check sends missing files to the icon branch instead of
        // the decoders.
        if (fileInfo.mType.contains("image") && file.exists()) {// 为图像，获取图像的略缩图

            fileInfo.mThumbnail = ImageUtil.getImageThumbnail(filePath, 48, 48);

        } else if (fileInfo.mType.contains("video") && file.exists()) {

            Bitmap bitmap = getVideoThumbnail(filePath);
            fileInfo.mThumbnail = bitmap;

        } else {

            try {
                InputStream is = context.getAssets().open(fileInfo.mTypeIcon);
                fileInfo.mThumbnail = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                fileInfo.mThumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_file);
            }
        }

        return fileInfo;
    }

    public static String getFileType(String path) {
        int dotIndex;
        // 获取文件后缀名
        dotIndex = path.lastIndexOf(".");
        if (dotIndex > 0) {
            String end = path.substring(dotIndex, path.length()).toLowerCase(Locale.getDefault());

            // 在MIME和文件类型的匹配表中找到对应的MIME类型
            for (int i = 0; i < MIME_MapTable.length; i++) {
                if (end.equals(MIME_MapTable[i][0])) {

                    return MIME_MapTable[i][1];
                }
            }
        }
        return "*/*";
    }

    public static void openFile(Context context, File file) {
        if (file.getAbsolutePath().contains(context.getFilesDir().getPath())) {
            // 就是此app 自己的文件
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file), "image/*");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets the viewer be started from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);
            // 获取文件file的MIME类型
            FileInfo info = getFileInfo(context, file.getAbsolutePath());
            String type = info.mType;
            // 设置intent的data和Type属性。
            intent.setDataAndType(Uri.fromFile(file), type);
            // 跳转
            context.startActivity(intent);
        }
    }

    /**
     * Deletes path only when it names an existing regular file; directories and missing paths
     * return false with no delete attempted.
     */
    public static boolean deleteFile(String path){
        File file = new File(path);
        boolean success = false;
        if (file.isFile() && file.exists())
            success = file.delete();
        return success;
    }

    /**
     * Same check as the String overload, for a File already in hand.
     */
    public static boolean deleteFile(File file){
        boolean success = false;
        if (file.isFile() && file.exists())
            success = file.delete();
        return success;
    }

    /**
     * Mutable result of getFileInfo and compressImage: mPath is the source path, mType the MIME
     * type, mTypeIcon the asset name of the type icon and mThumbnail the preview bitmap. name
     * starts as an empty string; the other private fields start null or zero until their setters
     * run.
     */
    public static class FileInfo {
        public Bitmap mThumbnail;
        public String mTypeIcon;
        public String mType;
        public String mPath;
        public int sendType;
        private String middleUrl;
        private String orgUrl;
        private String name = "";
        private long fileLength;

        public String getMiddleUrl() {
            return middleUrl;
        }

        public void setMiddleUrl(String middleUrl) {
            this.middleUrl = middleUrl;
        }

        public String getOrgUrl() {
            return orgUrl;
        }

        public void setOrgUrl(String orgUrl) {
            this.orgUrl = orgUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getFileLength() {
            return fileLength;
        }

        public void setFileLength(long length) {
            this.fileLength = length;
        }
    }
}
