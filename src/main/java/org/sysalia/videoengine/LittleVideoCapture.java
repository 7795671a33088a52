/*
 * Drives an Android camera for video capture on its own looper thread and passes each YV12 preview
 * frame to a registered callback. The public calls (start, stop, preview rotation and the
 * surface-holder callbacks) post work to the camera thread's Handler and then block on an
 * Exchanger until that thread hands back a result. This way the camera is opened, configured,
 * stopped and released on one thread. setCameraId must come before startCapture or the size
 * getters, since they read the camera info it loads. Frames arrive in three reused callback
 * buffers, which go back to the camera once the data callback returns. stopCapture quits the
 * looper and joins the thread, so a later startCapture can create a new one.
 */
package org.sysalia.videoengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Exchanger;

import javax.microedition.khronos.opengles.GL10;

public class LittleVideoCapture implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final String TAG = "LittleVideoCapture";

    // default use 720P
    private int ResolutionPixNum = 700 * 1000;

    // Capture Preview surface
    private SurfaceHolder localPreview_ = null;

    // Gl texture used as preview target when no preview surface is set.
    private SurfaceTexture cameraSurfaceTexture;
    /**
     * Holds the single external-OES texture name created when there is no preview surface; it is
     * deleted and set to null on stop.
     */
    private int[] cameraGlTextures = null;

    /**
     * Number of preview buffers queued with the camera; each is twice the computed frame size.
     */
    private final int numCaptureBuffers = 3;

    // Information about the camera.
    private android.hardware.Camera.CameraInfo info_;
    /**
     * Camera index passed to Camera.open; set together with info_ in setCameraId.
     */
    private int id_;

    // Contains the current Android camera.
    private Camera camera_;
    // Native callback context variable.
    private final long native_capturer_;
    /**
     * Raw preview size as chosen for the camera, before any swap for sensor orientation;
     * overwritten by startCaptureOnCameraThread.
     */
    private int width_ = 960;
    private int height_ = 720;
    /**
     * Last fps range passed to startCapture; the camera thread configures the first supported
     * range instead.
     */
    private int min_mfps_ = 0;
    private int max_mfps_ = 30;
    /**
     * bstart_ tracks whether capture is meant to be running; bstarted_ keeps that state across a
     * surfaceDestroyed/surfaceCreated pair so preview can be restarted.
     */
    private boolean bstart_ = false;
    private boolean bstarted_ = false;
    /**
     * Frame size in bytes from the last successful start, logged when the surface is recreated.
     */
    private int bufSize_ = 100;
    private LittleVideoCaptureDataCallback videodataCallback_ = null;

    private SavaToFileTask mSaveToFileTask = null;

    // Needed to calculate capture time. This is based on SystemClock.elapsedRealTime().
    private long lastCaptureTimeMs;

    /**
     * Expected frame interval, derived at start from the upper fps bound.
     */
    private double averageDurationMs;
    private int frameCount;

    // Frame dropper parameters.
    private int frameDropRatio;

    /**
     * Looper thread that owns camera_; onPreviewFrame checks that it runs on this thread.
     */
    private CameraThread cameraThread;

    /**
     * Handler on cameraThread's looper; non-null only between a startCapture and the matching
     * stopCapture.
     */
    private Handler cameraThreadHandler;

    private Context context_ = null;

    public LittleVideoCapture(long native_capturer) {
        this.native_capturer_ = native_capturer;
    }

    public void setLocalPreview(SurfaceHolder localPreview) {
        this.localPreview_ = localPreview;
    }

    public void setContext(Context context) {
        context_ = context;
    }

    /**
     * Loads the facing and sensor orientation for id; must run before startCapture and the size
     * getters, which dereference info_.
     */
    public void setCameraId(int id) {
        id_ = id;
        info_ = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(id_, info_);
    }

    /**
     * Swaps width and height when the sensor is mounted at 90 or 270 degrees, so a 1280x720
     * preview reports 720 wide and 1280 high.
     */
    public int getCameraWidth() {
        if (90 == info_.orientation || 270 == info_.orientation)
            return height_;
        return width_;
    }

    public int getCameraHeight() {
        if (90 == info_.orientation || 270 == info_.orientation)
            return width_;
        return height_;
    }

    public void setVideodataCallback(LittleVideoCaptureDataCallback callback) {
        videodataCallback_ = callback;
    }

    /**
     * Blocks twice on the caller's thread: once until the new thread hands over its Handler, then
     * until the posted start reports its result. Returns false if the camera could not be opened
     * or configured.
     */
    public synchronized boolean startCapture(
            final int min_mfps, final int max_mfps) {
        Log.d(TAG, "startCapture: @" + min_mfps + ":" + max_mfps);
        min_mfps_ = min_mfps;
        max_mfps_ = max_mfps;

        bstart_ = true;

        // A second start without stopCapture is rejected, because only one camera thread and
        // handler may exist at a time.
        if (cameraThread != null || cameraThreadHandler != null) {
            throw new RuntimeException("Camera thread already started!");
        }
        Exchanger<Handler> handlerExchanger = new Exchanger<Handler>();
        cameraThread = new CameraThread(handlerExchanger);
        cameraThread.start();
        // Blocks until CameraThread has prepared its looper and created the Handler, so the post
        // below cannot run before the looper exists.
        cameraThreadHandler = exchange(handlerExchanger, null);

        final Exchanger<Boolean> result = new Exchanger<Boolean>();
        cameraThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                startCaptureOnCameraThread(min_mfps, max_mfps, result);
            }
        });
        // Waits for startCaptureOnCameraThread, whose handled paths each exchange exactly once.
        boolean startResult = exchange(result, false);
        if (!startResult) {
            // The camera is already released; this ends the camera thread.
            stopCapture();
        }
        return startResult;
    }

    /**
     * Runs on the camera thread so the camera is opened there and its preview callbacks come back
     * on this looper. Attaches a preview target, picks a preview size and the first fps range,
     * sets YV12 and a focus mode, queues buffers and starts preview, then reports through result.
     */
    @SuppressLint("NewApi")
    private void startCaptureOnCameraThread(
            int min_mfps, int max_mfps, Exchanger<Boolean> result) {
        try {
            camera_ = android.hardware.Camera.open(id_);

            // With a holder, the display is attached now only if its surface is already valid;
            // otherwise surfaceCreated attaches it later through the callback registered here.
            if (localPreview_ != null) {
                localPreview_.addCallback(this);
                localPreview_.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                if (localPreview_.getSurface() != null && localPreview_.getSurface().isValid()) {
                    camera_.setPreviewDisplay(localPreview_);
                }
            } else
            // No local renderer.  Camera won't capture without
            // setPreview{Texture,Display}, so we create a SurfaceTexture and hand
            // it over to Camera, but never listen for frame-ready callbacks,
            // and never call updateTexImage on it.
            {
                try {
                    cameraGlTextures = new int[1];
                    // Generate one texture pointer and bind it as an external texture.
                    GLES20.glGenTextures(1, cameraGlTextures, 0);
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraGlTextures[0]);
                    // No mip-mapping with camera source.
                    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                    GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                    // Clamp to edge is only option.
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

                    // The SurfaceTexture wraps the OES texture so that setPreviewTexture has a
                    // target; the texture name is deleted again on stop.
                    cameraSurfaceTexture = new SurfaceTexture(cameraGlTextures[0]);
                    cameraSurfaceTexture.setOnFrameAvailableListener(null);
                    camera_.setPreviewTexture(cameraSurfaceTexture);

                } catch (IOException e) {
                    Log.e(TAG, "startCaptureOnCameraThread, setpreview error");
                    throw new RuntimeException(e);
                }
            }
            Log.d(TAG, "Camera orientation: " + info_.orientation +
                    " .Device orientation: " + getDeviceOrientation());
            Camera.Parameters parameters = camera_.getParameters();
            if (parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(true);
            }

            if (checkPhoneResolutionsModel(Build.MODEL)) {
            }

            int get_width_result = 0;
            int get_height_result = 0;

            // Preview sizes are preferred; video sizes are used only if the preview list is null.
            // If both are null, the size stays 0x0.
            List<Camera.Size> resolutions = parameters.getSupportedPreviewSizes();
            if (resolutions == null) {
                resolutions = parameters.getSupportedVideoSizes();
            }

            if (resolutions != null) {
                // Sort direction is taken from the pixel areas of the first two entries; a
                // single-entry list counts as descending.
                boolean bAscending = false;
                if (resolutions.size() > 1) {
                    if (resolutions.get(0).width * resolutions.get(0).height < resolutions.get(1).width * resolutions.get(1).height) {
                        bAscending = true;
                    }
                }
                // Pick the first size on the ResolutionPixNum side of the list order.
                for (int i = 0; i < resolutions.size(); i++) {
                    // Ascending list 640x480, 1280x720, 1920x1080: 307200 is below 700000 and
                    // skipped, so 1280x720 is taken. Descending list 1920x1080, 1280x720, 640x480:
                    // both larger sizes exceed 700000, so 640x480 is taken.
                    if (bAscending) {
                        if (resolutions.get(i).width * resolutions.get(i).height < ResolutionPixNum) {
                            continue;
                        }
                        get_width_result = resolutions.get(i).width;
                        get_height_result = resolutions.get(i).height;
                        break;
                    } else {
                        if (resolutions.get(i).width * resolutions.get(i).height > ResolutionPixNum) {
                            continue;
                        }
                        get_width_result = resolutions.get(i).width;
                        get_height_result = resolutions.get(i).height;
                        break;
                    }
                }

                // No entry met the threshold, so the largest size is used: the last of an
                // ascending list or the first of a descending one.
                if ((0 == get_width_result) || (0 == get_height_result)) {
                    if (bAscending) {
                        get_width_result = resolutions.get(resolutions.size() - 1).width;
                        get_height_result = resolutions.get(resolutions.size() - 1).height;
                    } else {
                        get_width_result = resolutions.get(0).width;
                        get_height_result = resolutions.get(0).height;
                    }
                }
            }

            Log.i(TAG, "get resolution result:" + get_width_result + "X" + get_height_result);

            // width_ and height_ now hold the chosen size, which sizes the buffers and is passed
            // with each delivered frame.
            parameters.setPreviewSize(get_width_result, get_height_result);
            width_ = get_width_result;
            height_ = get_height_result;

            // Ranges are given in frames per second times 1000, so 30 fps appears as 30000.
            List<int[]> listFps = parameters.getSupportedPreviewFpsRange();

            // Use the first supported fps range.
            frameDropRatio = Integer.MAX_VALUE;
            // Takes only the first range and overwrites the min_mfps and max_mfps arguments;
            // frameDropRatio stays Integer.MAX_VALUE only when the list is empty, which leads to
            // the failure path below.
            for (int i = 0; i < listFps.size(); ++i) {
                int[] range = listFps.get(i);
                min_mfps = range[0];
                max_mfps = range[1];
                frameDropRatio = 1;
                break;
            }

            if (frameDropRatio != Integer.MAX_VALUE) {
                if (frameDropRatio > 1) {
                    Log.d(TAG, "Frame dropper is enabled. Ratio: " + frameDropRatio);
                }
                // With a ratio of 1 the range passes through unchanged.
                min_mfps *= frameDropRatio;
				max_mfps *= frameDropRatio;
                parameters.setPreviewFpsRange(min_mfps, max_mfps);
                int format = ImageFormat.YV12;
                parameters.setPreviewFormat(format);
                // Picks the first available focus mode in the order continuous-video, auto, macro,
                // edof, infinity; if none is listed, the camera's current mode is kept.
                List<String> listfocus = parameters.getSupportedFocusModes();
                if (listfocus != null) {
                    for (String ff : listfocus) {
                        Log.i(TAG, ff);
                    }
                    if (listfocus.contains("continuous-video")) {
                        parameters.setFocusMode("continuous-video");
                    } else if (listfocus.contains("auto")) {
                        parameters.setFocusMode("auto");
                    } else if (listfocus.contains("macro")) {
                        parameters.setFocusMode("macro");
                    } else if (listfocus.contains("edof")) {
                        parameters.setFocusMode("edof");
                    } else if (listfocus.contains("infinity")) {
                        parameters.setFocusMode("infinity");
                    }
                }
                camera_.setParameters(parameters);
                // YV12 uses 12 bits per pixel, so 1280x720 gives 921600 * 12 / 8 = 1382400 bytes;
                // each queued buffer is twice that.
                int bufSize = width_ * height_ * ImageFormat.getBitsPerPixel(format) / 8;
                bufSize_ = bufSize;

                Log.d(TAG, "startCaptureOnCameraThread,buff size:" + bufSize);

                // Queue the capture buffers.
                for (int i = 0; i < numCaptureBuffers; i++) {
                    camera_.addCallbackBuffer(new byte[bufSize * 2]);
                }
                // Each delivered frame consumes one queued array until onPreviewFrame hands it
                // back with addCallbackBuffer.
                camera_.setPreviewCallbackWithBuffer(this);
                frameCount = 0;
                // For a max of 30000 and a ratio of 1 this gives 1000000 / 30000, about 33.3.
                averageDurationMs = 1000000.0f / (max_mfps / frameDropRatio);

                camera_.startPreview();
                // Success is reported only after startPreview returned; an exception from it goes
                // to the catch blocks instead.
                exchange(result, true);
                return;
            }
            Log.d(TAG, "Can not find camera fps range");
            new RuntimeException("Can not find camera fps range");
            // Releases the camera and quits the looper before the failure is reported.
            stopCaptureOnCameraThread();
            exchange(result, false);
            return;
        } catch (Exception e) {
            Log.d(TAG, "startCapture failed", e);
            if (camera_ != null) {
                stopCaptureOnCameraThread();
            }
            exchange(result, false);
            return;
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "startCapture failed", e);
            if (camera_ != null) {
                stopCaptureOnCameraThread();
            }
            exchange(result, false);
            return;
        }
    }

    /**
     * Without a started capture, as after a failed start, there is nothing to stop.
     */
    public synchronized boolean stopCapture() {
        Log.d(TAG, "stopCapture");

        // Cleared before anything else so that a later surfaceDestroyed records capture as not
        // running.
        bstart_ = false;
        if (cameraThreadHandler == null) {
            return false;
        }
        // Post the stopCaptureOnCameraThread command to the cameraThreadHandler so that
        // the current frame can be processed before we proceed.
        final Exchanger<Boolean> result = new Exchanger<Boolean>();
        cameraThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                stopCaptureOnCameraThread(result);
            }
        });
        // Waits for the camera thread to release the camera; that runnable then quits the looper,
        // which lets the join below return.
        boolean status = exchange(result, false);
        try {
            cameraThread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Clearing both fields lets a later startCapture pass its already-started check.
        cameraThreadHandler = null;
        cameraThread = null;
        Log.d(TAG, "stopCapture done");
        return status;
    }

    /**
     * Each path exchanges the result once and then quits this looper, so both the exchange and the
     * join in stopCapture return. Release failures are logged and reported as false.
     */
    private void stopCaptureOnCameraThread(Exchanger<Boolean> result) {
        if (camera_ == null) {
            Log.d(TAG, "Camera is already stopped!");
            exchange(result, false);
            Looper.myLooper().quit();
            return;
        }
        Log.d(TAG, "stopCaptureOnCameraThread begin");
        try {
            // Preview and the buffer callback are stopped before the preview target is detached
            // and the camera released.
            camera_.stopPreview();
            camera_.setPreviewCallbackWithBuffer(null);
            Log.d(TAG, "camera stop");
            if (localPreview_ != null) {
                localPreview_.removeCallback(this);
                camera_.setPreviewDisplay(null);
                Log.d(TAG, "camera set preview null");
            } else {
                camera_.setPreviewTexture(null);
                cameraSurfaceTexture = null;
                if (cameraGlTextures != null) {
                    GLES20.glDeleteTextures(1, cameraGlTextures, 0);
                    cameraGlTextures = null;
                }
            }
            camera_.release();
            camera_ = null;
            Log.d(TAG, "camera set null");


            // The result is handed back before the looper quits; the caller is blocked in exchange
            // and only joins afterwards.
            exchange(result, true);

            // Stop the camera thread's looper.
            Looper.myLooper().quit();
            return;
        } catch (IOException ex) {
            Log.d(TAG, "Failed to stop camera", ex);
        } catch (RuntimeException ex) {
            Log.d(TAG, "Failed to stop camera", ex);
        }
        exchange(result, false);
        Looper.myLooper().quit();
    }

    /**
     * Same teardown as above but with no result to report, for the start path, which sends its own
     * failure result. Throws if there is no camera.
     */
    private void stopCaptureOnCameraThread() {
        if (camera_ == null) {
            throw new RuntimeException("Camera is already stopped!");
        }
        Log.d(TAG, "stopCaptureOnCameraThread begin");
        try {
            camera_.stopPreview();
            camera_.setPreviewCallbackWithBuffer(null);
            Log.d(TAG, "camera stop");
            if (localPreview_ != null) {
                localPreview_.removeCallback(this);
                camera_.setPreviewDisplay(null);
                Log.d(TAG, "camera set preview null");
            } else {
                camera_.setPreviewTexture(null);
                cameraSurfaceTexture = null;
                if (cameraGlTextures != null) {
                    GLES20.glDeleteTextures(1, cameraGlTextures, 0);
                    cameraGlTextures = null;
                }
            }
            camera_.release();
            camera_ = null;
            Log.d(TAG, "camera set null");


            // Stop the camera thread's looper.
            Looper.myLooper().quit();
            return;
        } catch (IOException ex) {
            Log.d(TAG, "Failed to stop camera", ex);
        } catch (RuntimeException ex) {
            Log.d(TAG, "Failed to stop camera", ex);
        }
        Looper.myLooper().quit();
    }


    // Returns the display rotation in degrees: 0, 90, 180 or 270.
    private int getDeviceOrientation() {
        // Without a context, the display rotation is taken as 0.
        int orientation = 0;
        if (context_ != null) {
            WindowManager wm = (WindowManager) context_.getSystemService(Context.WINDOW_SERVICE);
            switch (wm.getDefaultDisplay().getRotation()) {
                // Unrecognised rotation values fall through to the ROTATION_0 case and give 0.
                default:
                case Surface.ROTATION_0:
                    orientation = 0;
                    break;
                case Surface.ROTATION_90:
                    orientation = 90;
                    break;
                case Surface.ROTATION_180:
                    orientation = 180;
                    break;
                case Surface.ROTATION_270:
                    orientation = 270;
                    break;
            }
        }
        return orientation;
    }

    // This method is called when the camera system has a new frame available in a ByteBuffer.
    @Override
    public void onPreviewFrame(byte[] data, Camera callbackCamera) {
        // The camera was opened on cameraThread, whose looper delivers these callbacks, so a call
        // from any other thread throws.
        if (Thread.currentThread() != cameraThread) {
            throw new RuntimeException("Camera callback not on camera thread?!?");
        }
        // Frames that arrive after the camera was released are dropped here.
        if (camera_ == null) {
            Log.i(TAG, "onPreviewFrame camera_ == null");
            return;
        }

        if (camera_ != callbackCamera) {
            throw new RuntimeException("Unexpected camera in callback!");
        }

        // frameCount and lastCaptureTimeMs are updated before the null-data check, so a null
        // buffer still counts.
        ++frameCount;
        final long captureTimeMs = SystemClock.elapsedRealtime();
        lastCaptureTimeMs = captureTimeMs;

        // Back camera with sensor 90 and display 90: 360 - 90 = 270, then (90 + 270) % 360 = 0;
        // display 0 gives 360, then (90 + 360) % 360 = 90. Front camera with sensor 270 and
        // display 90 gives (270 + 90) % 360 = 0.
        int rotation = getDeviceOrientation();
        if (info_.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            rotation = 360 - rotation;
        }
        // Mapping from Device orientation to frame orientation.
        // For back-facing camera, assume the camera is upright on the device.
        rotation = (info_.orientation + rotation) % 360;

        // A null buffer returns here; with no callback set the buffer is queued again unused.
        if (data == null) {
            return;
        }
        if (videodataCallback_ == null) {
            camera_.addCallbackBuffer(data);
            return;
        }
        try {
            // The callback receives the camera's reused buffer itself, so data must be copied if
            // it is needed after the callback returns. Exceptions are logged so that the buffer is
            // still queued again below.
            videodataCallback_.videodataCallback(data, data.length, rotation, captureTimeMs, info_.facing, width_, height_);
        } catch (Exception e) {
            Log.e(TAG, "video call back error:" + e.toString());
        }

        // The callback is done with the buffer, give it back to the camera.
        camera_.addCallbackBuffer(data);
    }

    /**
     * Background-task form of frame delivery: it calls the data callback off the camera thread,
     * then queues the buffer again with the camera it was given.
     */
    private class SavaToFileTask extends AsyncTask<Void, Void, Void> {
        Camera camera;
        LittleVideoCaptureDataCallback videodataCallback;
        byte[] data;
        int length;
        int rotation;
        long timeStamp;
        int front;
        int width;
        int height;


        SavaToFileTask(Camera m_camera, LittleVideoCaptureDataCallback m_videodataCallback, byte[] m_data, int m_length, int m_rotation, long m_timeStamp, int m_front, int m_widht, int m_height) {
            camera = m_camera;
            videodataCallback = m_videodataCallback;
            data = m_data;
            length = m_length;
            rotation = m_rotation;
            timeStamp = m_timeStamp;
            front = m_front;
            width = m_widht;
            height = m_height;
        }

        @Override
        protected Void doInBackground(Void... params) {
            videodataCallback.videodataCallback(data, length, rotation, timeStamp, front, width, height);

            camera.addCallbackBuffer(data);
            return null;
        }
    }

    // Sets the preview display rotation. rotation is the camera's orientation in degrees; with
    // the display's rotation it keeps the image on the surface view upright.
    public synchronized void setPreviewRotation(final int rotation) {
        // Does nothing until capture has started; otherwise it blocks until the camera thread has
        // applied the orientation.
        if (camera_ == null || cameraThreadHandler == null)
            return;
        Exchanger<IOException> result = new Exchanger<IOException>();
        cameraThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setPreviewRotationOnCameraThread(rotation, result);
            }
        });
        exchange(result, null);
    }

    private void setPreviewRotationOnCameraThread(final int rotation, Exchanger<IOException> result) {
        // Back camera: rotation 90 with display 0 gives 90, and with display 90 gives 0. Front
        // camera turns the other way: rotation 270 with display 0 gives (360 - 270) % 360 = 90.
        int previewRotation = (rotation - getDeviceOrientation() + 360) % 360;
        if (info_.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate for mirrored camera
            previewRotation = (360 - (rotation + getDeviceOrientation()) % 360) % 360;
        }
        // On listed device models the display orientation is forced to 90, whatever the computed
        // value.
        if (checkPhoneRotationModel(Build.MODEL)) {
            previewRotation = 90;
        }

        camera_.setDisplayOrientation(previewRotation);

        exchange(result, null);
    }

    /**
     * Matches Build.MODEL by substring; one entry applies only to back-facing cameras, so info_
     * must already be set.
     */
    private boolean checkPhoneRotationModel(String model) {
        if (model.contains("N5207") || model.contains("DOOV V1")
                || model.contains("SM-G3588V") || (model.contains("M823") && info_.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                || model.contains("ATH-AL00")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true and logs when the model contains the listed substring; otherwise returns false.
     */
    private boolean checkPhoneResolutionsModel(String model) {
        boolean bRet = false;
        if (model.contains("GT-I9508")) {
            bRet = true;
            Log.i(TAG, "checkPhoneResolutionsModel:" + model);
        }
        return bRet;
    }

    // SurfaceHolder.Callback
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "VideoCaptureAndroid::surfaceChanged ignored: " + format + ": " + width + "x" + height);
    }

    // SurfaceHolder.Callback
    @Override
    public synchronized void surfaceCreated(final SurfaceHolder holder) {
        Log.d(TAG, "VideoCaptureAndroid::surfaceCreated");
        // Nothing to attach before capture starts; startCaptureOnCameraThread attaches an
        // already-valid surface itself.
        if (camera_ == null || cameraThreadHandler == null)
            return;
        Exchanger<IOException> result = new Exchanger<IOException>();
        cameraThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setPreviewDisplayOnCameraThread(holder, result);
                if (bstarted_ == true) {
                }
            }
        });
        // Blocks until the camera thread has attached the holder; an IOException from it is
        // rethrown here on the caller's thread.
        IOException e = exchange(result, null);
        if (e != null) {
            throw new RuntimeException(e);
        }
        // If capture was running when the surface went away, the frame callback is registered
        // again and preview is restarted from this thread.
        if (bstarted_ == true) {
            Log.d(TAG, "VideoCaptureAndroid::surfaceCreated,restart,bufsize:" + bufSize_ + ",num:" + numCaptureBuffers);
            for (int i = 0; i < numCaptureBuffers; i++) {
            }
            camera_.setPreviewCallbackWithBuffer(LittleVideoCapture.this);
            camera_.startPreview();
            bstart_ = true;
        }
    }

    // SurfaceHolder.Callback
    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "VideoCaptureAndroid::surfaceDestroyed");
        if (camera_ == null || cameraThreadHandler == null)
            return;
        // Remembers the running state for surfaceCreated. The preview is stopped on the camera
        // thread and awaited; the camera stays open so surfaceCreated can restart it.
        bstarted_ = bstart_;
        Exchanger<IOException> result = new Exchanger<IOException>();
        cameraThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                camera_.stopPreview();
                exchange(result, null);
            }
        });
        exchange(result, null);
        // Cleared only after the camera thread has confirmed that preview stopped.
        bstart_ = false;
    }

    /**
     * Exactly one exchange per path, the IOException on failure or null on success, which
     * surfaceCreated waits for.
     */
    private void setPreviewDisplayOnCameraThread(SurfaceHolder holder, Exchanger<IOException> result) {
        try {
            camera_.setPreviewDisplay(holder);
        } catch (IOException e) {
            exchange(result, e);
            return;
        }
        exchange(result, (IOException) null);
    }

    /**
     * Blocks until the other thread also exchanges, then returns its value; an interrupt while
     * waiting becomes a RuntimeException.
     */
    private static <T> T exchange(Exchanger<T> exchanger, T value) {
        try {
            return exchanger.exchange(value);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looper thread that owns the camera; it runs until one of the stop routines quits its looper.
     */
    private class CameraThread extends Thread {
        private Exchanger<Handler> handlerExchanger;

        public CameraThread(Exchanger<Handler> handlerExchanger) {
            this.handlerExchanger = handlerExchanger;
        }

        @Override
        public void run() {
            // The Handler must be created after Looper.prepare so that it is bound to this
            // thread's looper; startCapture waits for it through the exchanger.
            Looper.prepare();
            exchange(handlerExchanger, new Handler());
            Looper.loop();
        }
    }
}
