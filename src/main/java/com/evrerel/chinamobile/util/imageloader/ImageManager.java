/*
 * Loads bitmaps into ImageViews on a background HandlerThread, with a byte-bounded in-memory
 * LruCache in front of a disk cache. Main-thread callers use displayImage, which shows the
 * placeholder, tags the view with its URL, answers from memory when it can, or else pushes an
 * ImageRef onto a stack. sendRequest pops the newest entry and posts one request at a time to the
 * worker, which decodes local paths directly, reads the disk cache for http URLs, or downloads to
 * a file and decodes that, then posts the bitmap back. The main-thread handler pairs the reply
 * with the head of mRequestQueue, applies it only while the view's tag still equals that URL,
 * marks the loader idle and sends the next request.
 */
package com.evrerel.chinamobile.util.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Built only through from(), which keeps one shared instance in the static imageManager field.
 */
public class ImageManager {
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * 20M
     **/
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
    private static final MyLogger logger = MyLogger.getLogger("ImageManager");
    /**
     * MSG_REQUEST goes from the main thread to the worker, MSG_REPLY from the worker back, and
     * MSG_STOP makes the worker quit its looper.
     */
    private static final int MSG_REQUEST = 1;
    private static final int MSG_REPLY = 2;
    private static final int MSG_STOP = 3;
    /**
     * Reset to null by cleanCache, so the next from() call builds a new instance with new caches.
     */
    public static ImageManager imageManager;
    private Handler mImageLoaderHandler;
    /**
     * False from the moment sendRequest posts a request until the main handler handles the next
     * message; this keeps at most one request at the worker.
     */
    private boolean mImageLoaderIdle = true;
    /**
     * A stack, so the most recently requested image is loaded first; queueImage keeps at most one
     * pending entry per view.
     */
    private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();
    /**
     * Requests already posted to the worker, oldest first; with one request in flight, its head is
     * the one each reply belongs to.
     */
    private Queue<ImageRef> mRequestQueue = new LinkedList<ImageRef>();
    public DiskLruCache mDiskCache;
    /**
     * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会
     * 将最少最近使用的图片移除掉
     */
    public LruCache<String, Bitmap> mMemoryCache;
    /**
     * Chooses whether the next bitmap applied on the main thread fades in; it starts true, the
     * worker sets it when it produces a thumbnail or a downloaded image, and it is cleared after a
     * fade.
     */
    private boolean isFromNet = true;
    /**
     * Directory that downloaded images are written to by the worker.
     */
    private File cacheDir;

    private ImageManager(Context context) {
        // get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // The memory class in MB is capped at 32 and an eighth of it is used: memClass 64 gives 32
        // * 1048576 / 8 = 4194304 bytes, and memClass 24 gives 3145728 bytes.
        int temp = memClass > 32 ? 32 : memClass;

        // use 1/8th of the available memory for memory cache
        final int cacheSize = 1024 * 1024 * temp / 8;

        /**
         * 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时会
         * 将最少最近使用的图片移除掉
         */
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Entries are measured in bytes so the cache limit above is a byte budget: a 100x100
            // ARGB_8888 bitmap has 400 row bytes and counts as 40000.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 在每次存入缓存的时候调用
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        cacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
        mDiskCache = DiskLruCache.openCache(context, cacheDir, DISK_CACHE_SIZE);
    }

    /**
     * 获取ImageManager单例对象，注意：只能通过UI线程来获取
     */
    public static ImageManager from(Context context) {
        // Enforces the main thread, which also makes mImageManagerHandler bind to the main looper
        // when the instance is built.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }

        // The context is used only on the first call; later calls return the existing instance and
        // ignore their argument.
        if (imageManager == null) {
            imageManager = new ImageManager(context);
        }

        return imageManager;
    }

    public void cleanCache() {
        if (mMemoryCache != null) {
            // A target size of -1 makes LruCache evict every entry.
            mMemoryCache.trimToSize(-1);
        }
        if (mDiskCache != null) {
            mDiskCache.clearCache();
        }
        if (mImageLoaderHandler != null) {
            // MSG_STOP is queued behind any pending request, so the worker finishes that request
            // before it quits its looper.
            mImageLoaderHandler.sendEmptyMessage(MSG_STOP);
            // With the handler null, the main handler stops chaining requests, and a later
            // sendRequest starts a new worker thread.
            mImageLoaderHandler = null;
        }
        imageManager = null;
    }

    /**
     * 先从内存缓存查找图片，再从磁盘缓存查找，都不存在则返回null
     */
    public Bitmap getCacheImage(String url) {
        // A disk hit is returned without being copied into the memory cache.
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap == null) {
            bitmap = mDiskCache.get(url);
        }

        return bitmap;
    }

    /**
     * @param imageView image view to attach the image to
     * @param url       the URL of the image
     * @param resId     resource ID of a placeholder drawable to display while loading
     */
    public void displayImage(ImageView imageView, String url, int resId) {
        // Draws without rounding and logs any OutOfMemoryError or exception instead of letting it
        // reach the caller.
        try {
            displayImage(imageView, url, resId, false);
        } catch (OutOfMemoryError e) {
            MyLogger.getLogger("all").e("", e);
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    /**
     * @param imageView image view to attach the image to
     * @param url       the URL of the image
     * @param resId     resource ID of a placeholder drawable to display while loading
     * @param isRound   round
     */
    public void displayImage(ImageView imageView, String url, int resId, boolean isRound) {
        if (imageView == null) {
            return;
        }

        // A null or empty URL sets the tag to "", so a reply still in flight for this view no
        // longer matches and is dropped.
        if (url == null || "".equals(url)) {
            imageView.setTag("");
            url = "";
        }

        // If the view is already tagged with this non-empty URL, it is showing or loading that
        // image, so the call returns without resetting the placeholder.
        if (imageView.getTag() != null && !"".equals(url) && imageView.getTag().toString().equals(url)) {
            return;
        }

        // A negative resId keeps whatever the view currently shows.
        if (resId >= 0) {
            imageView.setImageResource(resId);
        }

        if (url == null || url.equals("")) {
            return;
        }

        // The tag is set before any lookup, because the reply handler applies a bitmap only while
        // the tag still equals its URL.
        imageView.setTag(url);
        // 1. 先从内存中查找缓存
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            // A memory hit is shown at once and without the fade.
            setImageBitmap(imageView, bitmap, false, isRound);
            return;
        }

        // 2. 直接开启线程，解码工作交给worker thread
        String filePath = urlToFilePath(url);
        if (filePath != null) {
            queueImage(new ImageRef(imageView, url, filePath, resId, isRound));
        }
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF rotation tags and 0 for any other orientation
     * or when the file cannot be read.
     */
    static public int readPictureDegree(String path) {
        int degree = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            MyLogger.getLogger("all").e("", e);
        }
        return degree;
    }

    //点Matrix的旋转方法
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // 创建新的图片
        try {
            // createBitmap with the matrix gives a bitmap with the rotated bounds; on
            // OutOfMemoryError the input bitmap is returned unrotated.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            MyLogger.getLogger("all").e("", e);
        }
        return bitmap;
    }

    /**
     * @param imageView image view to attach the image to
     * @param url       the URL of the image
     * @param resId     resource ID of a placeholder drawable to display while loading
     * @param width     the target width to scale the image to
     * @param height    the target height to scale the image to
     */
    public void displayImage(ImageView imageView, String url, int resId, int width, int height) {
        // Unlike the four-argument overload, this has no early return for a repeated URL and never
        // rounds; the memory cache is keyed by URL alone, so a hit returns whatever size was
        // cached for that URL.
        if (imageView == null) {
            return;
        }

        if (resId >= 0) {
            imageView.setImageResource(resId);
        }

        if (url == null || url.equals("")) {
            return;
        }

        imageView.setTag(url);
        // 1. 先从内存中查找缓存
        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap != null) {
            setImageBitmap(imageView, bitmap, false, false);
            return;
        }

        // 2. 直接开启线程，解码工作交给worker thread
        String filePath = urlToFilePath(url);
        if (filePath != null) {
            queueImage(new ImageRef(imageView, url, filePath, resId, width, height));
        }
    }

    public void queueImage(ImageRef imageRef) {
        // Pending requests for the same view, compared by identity, are dropped, so a recycled
        // list row loads only the URL it was given last.
        for (Iterator<ImageRef> iterator = mImageQueue.iterator(); iterator.hasNext(); ) {
            ImageRef tempRef = iterator.next();
            if (tempRef.imageView == imageRef.imageView) {
                iterator.remove();
            }
        }

        // push onto top of the refs stack, so that we will load the last
        // requested image as soon as resources become available
        mImageQueue.push(imageRef);
        sendRequest();
    }

    private void sendRequest() {
        if (mImageLoaderHandler == null) {
            // The worker thread is started lazily on the first request, and again after cleanCache
            // has dropped the handler.
            HandlerThread imageLoader = new HandlerThread("image_loader");
            imageLoader.start();
            mImageLoaderHandler = new ImageLoaderHandler(imageLoader.getLooper());
        }

        // 0. handler是否idle
        // 1. 当前imagequeue是否有元素
        if (mImageLoaderIdle && mImageQueue.size() > 0) {
            // 取得imagequeue的最顶部元素
            ImageRef imageRef = mImageQueue.pop();
            // pop takes the newest request, so images for views that just came on screen are
            // loaded ahead of older ones.
            Message msg = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef);
            mImageLoaderHandler.sendMessage(msg);
            mImageLoaderIdle = false;

            // Recorded so the MSG_REPLY handler can find the view and URL the returned bitmap
            // belongs to.
            mRequestQueue.add(imageRef);
        }
    }

    /**
     * One load request; width and height of 0 mean decode at full size, and isCircle is applied
     * only when the bitmap is shown.
     */
    class ImageRef {
        String url;
        String filePath;
        ImageView imageView;
        int resId;
        int width = 0;
        int height = 0;
        boolean isCircle = false;

        ImageRef(ImageView imageView, String url, String filePath, int resId) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
        }

        ImageRef(ImageView imageView, String url, String filePath, int resId, int width, int height) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            this.width = width;
            this.height = height;
        }

        ImageRef(ImageView imageView, String url, String filePath, int resId, boolean circle) {
            this.imageView = imageView;
            this.url = url;
            this.filePath = filePath;
            this.resId = resId;
            isCircle = circle;
        }
    }

    /**
     * Downloads the URL with a GET and 20-second connect and read timeouts, copying 8 KB chunks
     * into the file.
     */
    static public void saveToFile(String url, File f) {
        InputStream is = null;
        OutputStream os = null;
        try {
            URL localURL = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) localURL.openConnection();

            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setRequestMethod("GET");

            is = httpURLConnection.getInputStream();

            os = new FileOutputStream(f);

            byte buffer[] = new byte[8192];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
            // A failed download deletes the partial file, so callers that check exists() see no
            // file rather than a truncated image.
            f.delete();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MyLogger.getLogger("all").e("", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    MyLogger.getLogger("all").e("", e);
                }
            }
        }
    }

    /**
     * Downloads and decodes on the calling thread, then stores the result in both caches unless
     * the disk cache already has the URL.
     */
    public void cacheImage(String url, int width, int height) {

        //先从缓存中取出待缓存的图片
        Bitmap bitmap = mDiskCache.get(url);
        //如果没有缓存过该图片，那么该去下载中将图片下载下来
        if (bitmap == null) {
            try {
                byte[] data = loadByteArrayFromNetwork(url);
                if (data != null) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = 1;
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                    // The threshold is 1200000 bytes at 4 bytes per pixel: 640x480 gives 1228800,
                    // so inSampleSize 2 decodes it at 320x240.
                    if (opt.outHeight * opt.outWidth * 4 > 1200000) {
                        opt.inSampleSize = 2;
                    }
                    opt.inJustDecodeBounds = false;

                    Bitmap tBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);

                    if (width > 0 && height > 0) {
                        // extractThumbnail center-crops to exactly width x height, and
                        // OPTIONS_RECYCLE_INPUT recycles the full decoded bitmap.
                        bitmap = ThumbnailUtils.extractThumbnail(tBitmap, width, height,
                                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    } else {
                        bitmap = tBitmap;
                    }

                    // cache the bitmap
                    if (bitmap != null && url != null) {
                        // Both caches receive the same Bitmap object.
                        mDiskCache.put(url, bitmap);
                        mMemoryCache.put(url, bitmap);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // Cache the image into a separate cache
    public void cacheImage(String url, Bitmap image) {

        if (url == null) {
            return;
        }

        Bitmap bitmap = mMemoryCache.get(url);
        if (bitmap == null) {
            bitmap = mDiskCache.get(url);
        }
        // A null image leaves both caches unchanged; otherwise it replaces any entries stored for
        // this URL.
        if (image != null) {
            mDiskCache.put(url, image);
            mMemoryCache.put(url, image);
        }
    }

    private void setImageBitmap(final ImageView imageView, final Bitmap bitmap, boolean isTran, boolean isRound) {
        // The transition cross-fades from a transparent layer to the bitmap over 300 ms; without
        // it the bitmap is set at once, and in both cases a round request first goes through
        // ImageUtil.toOvalBitmap.
        if (isTran) {
            Drawable[] array = new Drawable[2];
            array[0] = new ColorDrawable(Color.TRANSPARENT);
            array[1] = new BitmapDrawable(isRound ? ImageUtil.toOvalBitmap(bitmap) : bitmap);
            final TransitionDrawable trans = new TransitionDrawable(array);
            trans.setCrossFadeEnabled(true);
            imageView.setImageDrawable(trans);
            trans.startTransition(300);
        } else {
            imageView.setImageBitmap(isRound ? ImageUtil.toOvalBitmap(bitmap) : bitmap);
        }
    }

    /**
     * Load an image specified by the given URL from network.
     *
     * @param url
     * @return byte array of the image, null if any exception occurs
     */
    private byte[] loadByteArrayFromNetwork(String url) {
        // The response body is returned whatever the status code; any exception gives null, and
        // the connection manager is shut down on every path.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet method = new HttpGet(url);
            HttpResponse response = httpClient.execute(method);
            HttpEntity entity = response.getEntity();
            return EntityUtils.toByteArray(entity);
        } catch (Exception ex) {
            return null;
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    public String urlToFilePath(String url) {
        int index = url.lastIndexOf('.');

        String path;

        if (index == -1) {
            path = null;
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(RCSApp.getInstance().getCacheDir().toString()).append('/');
            // The path is the app cache directory, a slash, MD5.Md5(url), then that suffix.
            builder.append(MD5.Md5(url)).append(url.substring(index));

            path = builder.toString();
        }

        return path;
    }

    public void stop() {
        // Tags still holding a pending URL are reset to "" so a later displayImage with the same
        // URL is not skipped; a request already at the worker is not cancelled.
        for (ImageRef ref : mImageQueue) {
            if (ref.url.equals(ref.imageView.getTag())) {
                ref.imageView.setTag("");
            }
        }
        mImageQueue.clear();
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * built the instance, which from() requires to be the main thread.
     */
    private Handler mImageManagerHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_REPLY:
                        // Only one request is in flight, so the head of the queue is the request
                        // this reply answers.
                        ImageRef imageRef = mRequestQueue.remove();

                        // A view whose tag is null is left as it is.
                        if (imageRef == null || imageRef.imageView == null ||
                                imageRef.imageView.getTag() == null || imageRef.url == null) {
                            break;
                        }

                        if (msg.obj instanceof Bitmap && msg.obj != null) {
                            final Bitmap bitmap = (Bitmap) msg.obj;
                            // The bitmap is applied only if the view has not been given another
                            // URL meanwhile.
                            if (imageRef.url.equals((String) imageRef.imageView.getTag())) {
                                setImageBitmap(imageRef.imageView, bitmap, isFromNet, imageRef.isCircle);
                                // Only the first bitmap applied after the worker sets isFromNet
                                // fades in; later ones are shown at once until the worker sets it
                                // again.
                                isFromNet = false;
                            }
                        } else if (imageRef.url.equals(imageRef.imageView.getTag())) {
                            // On failure the tag is cleared, so asking again for the same URL is
                            // not skipped by the tag check in displayImage.
                            imageRef.imageView.setTag("");
                        }
                        break;
                    default:
                        break;
                }
            }

            // signal idle
            mImageLoaderIdle = true;

            // Send next request
            if (mImageLoaderHandler != null) {
                // Chains the next pending request after every handled message, unless cleanCache
                // has dropped the worker.
                sendRequest();
            }
        }
    };

    /**
     * Runs on the image_loader HandlerThread, so decoding, disk access and downloads stay off the
     * main thread.
     */
    class ImageLoaderHandler extends Handler {

        public ImageLoaderHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REQUEST: {
                    Bitmap bitmap = null;
                    Bitmap tBitmap = null;

                    if (msg.obj != null && msg.obj instanceof ImageRef) {
                        ImageRef imageRef = (ImageRef) msg.obj;
                        String url = imageRef.url;
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }

                        // 非http地址按本地文件路径解码
                        if (!url.toLowerCase().startsWith("http")) {
                            try {
                                BitmapFactory.Options opt = new BitmapFactory.Options();
                                opt.inSampleSize = 1;
                                opt.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(url, opt);
                                // The sample size is the decoded byte size divided by 2000000: a
                                // 3000x4000 image gives 24, which the decoder rounds down to 16,
                                // and any image under 500000 pixels gives 0, treated as 1.
                                opt.inSampleSize = (opt.outHeight * opt.outWidth * 4) / 2000000;
                                opt.inJustDecodeBounds = false;

                                tBitmap = BitmapFactory.decodeFile(url, opt);

                                // The EXIF rotation of the same file is applied before any
                                // thumbnail is cut.
                                int degree = readPictureDegree(url);
                                if (degree != 0) {
                                    tBitmap = rotaingImageView(degree, tBitmap);
                                }

                                if (imageRef.width == 0 || imageRef.height == 0) {
                                    bitmap = tBitmap;
                                } else {
                                    bitmap = ThumbnailUtils.extractThumbnail(tBitmap, imageRef.width, imageRef.height,
                                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                    // Only a thumbnailed local image marks the next display to
                                    // fade in.
                                    isFromNet = true;
                                }

                            } catch (OutOfMemoryError e) {
                                MyLogger.getLogger("all").e("", e);
                            } catch (Exception e) {
                                MyLogger.getLogger("all").e("", e);
                            }
                        } else {
                            // For http URLs the disk cache is checked before any download.
                            bitmap = mDiskCache.get(url);
                        }

                        if (bitmap != null) {
                            if (mMemoryCache.get(url) == null) {
                                // Added to the memory cache only when it has no entry for the URL.
                                mMemoryCache.put(url, bitmap);
                            }
                        } else {
                            String cachedImgFilePath;
                            File cachedImgFile;

                            // 下载到磁盘缓存后再解码
                            try {
                                cachedImgFilePath = DiskLruCache
                                        .createFilePath(cacheDir, url);
                                cachedImgFile = new File(cachedImgFilePath);

                                // saveToFile deletes the file on failure, so the exists() check
                                // below tells whether the download succeeded.
                                saveToFile(url, cachedImgFile);
                                mDiskCache.put(url, cachedImgFilePath);

                                if (cachedImgFile != null && cachedImgFile.exists()) {
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    opt.inSampleSize = 1;
                                    opt.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(cachedImgFilePath, opt);
                                    // Same 1200000-byte threshold as cacheImage, giving
                                    // inSampleSize 2 for anything larger.
                                    if (opt.outHeight * opt.outWidth * 4 > 1200000) {
                                        opt.inSampleSize = 2;
                                    }
                                    opt.inJustDecodeBounds = false;

                                    tBitmap = BitmapFactory.decodeFile(cachedImgFilePath, opt);

                                    if (imageRef.width == 0 || imageRef.height == 0) {
                                        bitmap = tBitmap;
                                    } else {
                                        bitmap = ThumbnailUtils.extractThumbnail(tBitmap, imageRef.width,
                                                imageRef.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                    }

                                    // cache the bitmap
                                    if (bitmap != null && url != null) {
                                        // Only the memory cache is filled here; the disk cache
                                        // entry is the file path registered above.
                                        mMemoryCache.put(url, bitmap);
                                        isFromNet = true;
                                    }
                                }
                            } catch (OutOfMemoryError e) {
                                MyLogger.getLogger("all").e("", e);
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                    }

                    // send message back to ui thread
                    if (mImageManagerHandler != null) {
                        // The bitmap is null when decoding or downloading failed; the reply is
                        // still sent so the main thread dequeues the request, marks the loader
                        // idle and continues.
                        Message m = mImageManagerHandler.obtainMessage(MSG_REPLY, bitmap);
                        mImageManagerHandler.sendMessage(m);
                    }

                    break;
                }
                case MSG_STOP:
                    // Quits this looper, which ends the image_loader thread; cleanCache nulls the
                    // handler so a new thread is started on the next request.
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }

    }
}
