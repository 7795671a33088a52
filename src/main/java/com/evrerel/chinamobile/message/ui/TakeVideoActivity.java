/*
 * Records a short MP4 clip while a button is held and returns its path and length to the caller.
 * On the first window focus, a background task checks the camera, initializes the engine and
 * starts the preview. When the button is pressed, recording is scheduled after a short delay, and
 * a second background task checks the microphone before the engine starts saving. Sliding the
 * finger up far enough marks the clip for cancellation; on release the clip is either discarded
 * (canceled or too short) or stopped normally. The result is delivered only when the engine
 * reports the file ready after a normal stop.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.VideoRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.sysalia.BeginRenderCallback;
import org.sysalia.FileReadyCallback;
import org.sysalia.LittlevideoEngine;

public class TakeVideoActivity extends Activity implements View.OnTouchListener, View.OnClickListener, VideoRelativeLayout.OnFinishListener, FileReadyCallback, BeginRenderCallback {

    /**
     * Result extra keys: the saved file path, and the recording time read from the layout once the
     * file is ready.
     */
    public static final String INTENT_VIDEO_PATH = "filename";
    public static final String INTENT_VIDEO_LENGTH = "videoLength";

    private static final MyLogger sLogger = MyLogger.getLogger(TakeVideoActivity.class.getSimpleName());
    private final int TAKEVIDEO_START_RECORD = 2;
    private final int TAKEVIDEO_START_RECORD_DELAY = 300;
    /**
     * Minimum hold in milliseconds; a release within this long after recording started discards
     * the clip.
     */
    private final int TAKEVIDEO_TOO_SMALL_TIME = 2000;
    /**
     * Upward slide, in dp, that switches to the cancel state; calculateDistance converts it to
     * negative pixels.
     */
    private final int CANCEL_DISTANCE_DP = 80;
    private VideoRelativeLayout videoRelativeLayout;
    private ImageView mPressButton;
    private ImageView mCancelView;
    private ImageView mTopView;
    private TextView mTipTxtView;
    private SurfaceView mSurfaceView;
    /**
     * True from a successful engine save start until release or onFinish; gates cancel handling
     * and the back buttons.
     */
    private boolean mIsRecording;
    private float mStartY;
    private boolean mIsShowCancel;
    private int mCancelDistance;
    private LittlevideoEngine engine_ = null;
    /**
     * Engine state flags: whether preview is running, and whether saving is active so
     * stopSaveToFile only acts once.
     */
    private boolean isPreviewRunning_ = false;
    private boolean isSavingFile_ = false;
    private String fileName;
    /**
     * Ensures the preview task is started on the first focus change only.
     */
    private boolean hasWindowFocusChanged;
    private MicPerTask mMicPerTask;
    private PreviewTask mPreviewTask;
    /**
     * Set only by onFinish; onFileReady ignores the file unless this is true, so discarded clips
     * never become a result.
     */
    private boolean mIsFinishFile;
    private ProgressBar mProgressBar;

    private long mStartTime;
    /**
     * True once the finger is lifted; startSaveToFile checks it so a release during the mic check
     * does not start a recording.
     */
    private boolean mIsUped;
    private Dialog mMicPermissionDialog;
    private Dialog mPhotoPermissionDialog;
    /**
     * Runs on the thread that created the activity; delivers the delayed start message and the
     * callbacks posted from the engine.
     */
    private Handler mPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAKEVIDEO_START_RECORD) {
                // The message carries the ACTION_DOWN touch Y, which becomes the reference point
                // for the cancel slide.
                float posY = (Float) msg.obj;
                startTakeVideo(posY);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sLogger.e("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccsmall_video);
        initView();
        calculateDistance();
    }

    @Override
    protected void onDestroy() {
        sLogger.e("onDestroy");
        super.onDestroy();
        // Saving is stopped before preview so an in-progress file is closed first. Pending start
        // messages are then dropped and both tasks canceled so neither calls back into a destroyed
        // activity.
        stopSaveToFile();
        stopPreview();
        mPressHandler.removeCallbacksAndMessages(null);
        if (mPreviewTask != null && !mPreviewTask.isCancelled()) {
            mPreviewTask.cancel(true);
        }

        if (mMicPerTask != null && !mMicPerTask.isCancelled()) {
            mMicPerTask.cancel(true);
        }
    }

    private void initView() {
        videoRelativeLayout = (VideoRelativeLayout) findViewById(R.id.video_layout);
        mPressButton = (ImageView) findViewById(R.id.press_button);
        mTipTxtView = (TextView) findViewById(R.id.take_video_press_txt);
        mCancelView = (ImageView) findViewById(R.id.back_button);
        mSurfaceView = (SurfaceView) findViewById(R.id.take_video_surfaceview);
        mTopView = (ImageView) findViewById(R.id.top_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mPressButton.setOnTouchListener(this);
        mCancelView.setOnClickListener(this);
        mTopView.setOnClickListener(this);

        mTipTxtView.setText(R.string.msg_press_to_takevideo);
    }

    private void calculateDistance() {
        // Example: density 2.0 gives 80 * 2 = 160 px, stored as -160 because sliding up makes endY
        // - startY negative.
        float threshold = getResources().getDisplayMetrics().density;
        mCancelDistance = ((int) (CANCEL_DISTANCE_DP * threshold)) * -1;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Preview starts here rather than in onCreate, once, after the window and its surface view
        // are shown.
        if (!hasWindowFocusChanged) {
            hasWindowFocusChanged = true;
            mPreviewTask = new PreviewTask(this);
            mPreviewTask.execute();
        }
    }

    /**
     * Runs on the PreviewTask worker thread. Returns false only when the camera is unavailable,
     * which leads to the photo permission dialog. An IOException from init or preview is printed
     * and still counts as success. If preview is already running, this stops it instead.
     */
    private boolean initEngine() {
        sLogger.e("initEngine");
        if (engine_ == null) {
            engine_ = new LittlevideoEngine(this);
            engine_.setLocalPreview(mSurfaceView);
        }

        if (false == isPreviewRunning_) {
            try {
                sLogger.e("check_camera ever");
                if (!engine_.isCameraAvailable()) {
                    return false;
                }
                sLogger.e("check_camera over");
                // Init and callback registration come before startPreview so render and file-ready
                // events reach this activity.
                engine_.init();

                sLogger.e("engine_ init over");
                engine_.setBeginRenderCallback(this);
                engine_.setFileReadyCallback(this);

                startPreview();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }

        } else {
            stopPreview();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true so the button keeps receiving MOVE and UP for the same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sLogger.e("down");

                mIsUped = false;
                if (!mIsRecording) {
                    sLogger.e("down and recording");
                    Message msg = mPressHandler.obtainMessage();
                    msg.what = TAKEVIDEO_START_RECORD;
                    // Recording starts only after a 200 ms hold; an UP before then removes the
                    // message, so a tap records nothing.
                    msg.obj = event.getY();
                    mPressHandler.sendMessageDelayed(msg, 200L);
                }
                break;
            case MotionEvent.ACTION_UP:
                sLogger.e("up");

                mIsUped = true;
                mPressHandler.removeMessages(TAKEVIDEO_START_RECORD);
                long nowTime = System.currentTimeMillis();
                // Three release outcomes while recording. Held at most 2000 ms without cancel
                // (e.g. released at 1500 ms): too short, deleted. In cancel state: deleted.
                // Otherwise the clip is kept via onFinish. When not recording, only the flags are
                // reset.
                if (mIsRecording && !mIsShowCancel && (nowTime - mStartTime <= TAKEVIDEO_TOO_SMALL_TIME)) {
                    sLogger.e("too small");

                    Toast.makeText(TakeVideoActivity.this, R.string.msg_video_too_short, Toast.LENGTH_SHORT).show();
                    stopSaveToFile();
                    deleteVideoFile(fileName);
                    videoRelativeLayout.stop();
                    viewToInit();
                } else if (mIsRecording && mIsShowCancel) {
                    sLogger.e("up nad stop delete");

                    stopSaveToFile();
                    deleteVideoFile(fileName);
                    videoRelativeLayout.stop();
                    viewToInit();
                } else if (mIsRecording && !mIsShowCancel) {
                    sLogger.e("up nad only stop");

                    videoRelativeLayout.stop();
                    onFinish();
                }
                mIsShowCancel = false;
                mIsRecording = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float endY = event.getY();
                sLogger.e("move and endY = " + endY + " startY = " + mStartY);

                // Example with mCancelDistance -160: starting at Y 900, moving to 700 gives -200 <
                // -160 and enters the cancel state; moving back to 800 gives -100 > -160 and
                // leaves it. Exactly -160 changes neither state.
                if (mIsRecording
                        && ((endY - mStartY) < mCancelDistance)
                        && mIsShowCancel == false) {
                    sLogger.e("move and showCouldCancel");

                    showCouldCancel();
                    mIsShowCancel = true;

                } else if (mIsRecording && mIsShowCancel &&
                        ((endY - mStartY) > mCancelDistance)) {
                    sLogger.e("move and fromCouldCancelToNormal");

                    fromCouldCancelToNormal();
                    mIsShowCancel = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startTakeVideo(float positionY) {
        if (mIsRecording == false) {

            mIsFinishFile = false;
            mStartY = positionY;
            // Hides the button and back view while recording; viewToInit restores them.
            mPressButton.setAlpha(0f);
            mCancelView.setAlpha(0f);
            fromCouldCancelToNormal();

            // The mic check runs off the main thread; its onPostExecute calls startSaveToFile or
            // shows the mic dialog.
            if (!isSavingFile_) {
                mMicPerTask = new MicPerTask(this);
                mMicPerTask.execute();
            }
        }
    }

    /**
     * Called on the main thread after the mic check. Returns false only when the engine refuses to
     * start saving, after showing the mic dialog. Returns true without recording when the finger
     * was already lifted or the engine is null.
     */
    private boolean startSaveToFile() {
        sLogger.e("boolean startSaveToFile()");

        boolean ret = true;
        if (isSavingFile_) {
            stopSaveToFile();
        }

        if (mIsUped) {
            Log.e(getLocalClassName(), "取消录制 viewToInit");
            viewToInit();
        } else if (engine_ != null) {
            File file = new File(RCSApp.MTC_VIDEO_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Each clip gets a new millisecond-timestamp name so it does not overwrite an earlier
            // file.
            fileName = RCSApp.MTC_VIDEO_PATH + "/" + String.valueOf(System.currentTimeMillis()) + ".mp4";
            engine_.setMP4SaveFilePath(fileName);

            boolean ret_startSaveToMP4 = engine_.startSaveToFile();
            if (ret_startSaveToMP4) {
                Log.e(getLocalClassName(), "engine_.startSaveToFile()");
                isSavingFile_ = true;
                sLogger.e("start yunxu SaveToFile");

                mIsRecording = true;
                mStartTime = System.currentTimeMillis();
                // Passes this activity as the layout's OnFinishListener, so the layout can end the
                // recording through onFinish.
                videoRelativeLayout.startRecord(this);
                sLogger.e("start SaveToFile");
            } else {
                Log.e(getLocalClassName(), "Failed to startSaveToFile! ");
                showMicPermissionDialog();
                sLogger.e("Failed to startSaveToFile!");
                ret = false;
            }
        }

        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
            case R.id.top_view:
                // Leaving is ignored during a recording so the clip is not abandoned mid-save.
                if (!mIsRecording) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void viewToInit() {
        sLogger.e("viewToInit");

        mPressButton.setAlpha(1f);
        mCancelView.setAlpha(1f);
        mTipTxtView.setText(R.string.msg_press_to_takevideo);
    }

    /**
     * Called on a normal release and by the layout. Marks the clip as wanted before stopping, so
     * onFileReady can accept it.
     */
    @Override
    public void onFinish() {
        sLogger.e("onFinish()");

        mIsRecording = false;
        mIsShowCancel = false;
        mIsFinishFile = true;
        stopSaveToFile();
    }

    @Override
    public void onBeginRender() {
        sLogger.e("onBeginRender");

        // Engine callback whose UI changes are posted to the handler's thread. Clearing the
        // surface background and showing the controls reveals the live preview.
        mPressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceView != null) {
                    mSurfaceView.setBackgroundColor(0);
                }
                if (mPressButton != null) {
                    mPressButton.setVisibility(View.VISIBLE);
                }
                if (mCancelView != null) {
                    mCancelView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Engine callback after saving stops. Only a successful file from a normal finish is returned,
     * with its path and length put into the launching intent before the activity closes.
     */
    @Override
    public void onFileReady(boolean flag) {
        if (mIsFinishFile && flag) {
            mPressHandler.post(new Runnable() {
                @Override
                public void run() {
                    getIntent().putExtra(INTENT_VIDEO_PATH, fileName);
                    getIntent().putExtra(INTENT_VIDEO_LENGTH, videoRelativeLayout.getRecordTime());
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                }
            });
        }
    }

    private void showCouldCancel() {
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_video_red_duration));
        mTipTxtView.setText("取消");
    }

    private void fromCouldCancelToNormal() {
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_video_duration));
        mTipTxtView.setText(R.string.msg_press_to_takevideo);
     }

    /**
     * Creates the engine if needed and starts a 4:3 preview once; a call while preview is running
     * does nothing.
     */
    private void startPreview() throws IOException {
        if (engine_ == null) {
            engine_ = new LittlevideoEngine(this);
            engine_.setLocalPreview(mSurfaceView);
        }

        if (engine_ != null) {
            if (!isPreviewRunning_) {
                engine_.setWidthHeightRatio(LittlevideoEngine.RatioWidthHeightType.RatioWidthHeight43);

                sLogger.e("startPreview ever");
                engine_.startPreview();
                isPreviewRunning_ = true;
                sLogger.e("startPreview");
            }
        }
    }

    private void stopPreview() {
        if (engine_ != null) {
            engine_.stopPreview();
            sLogger.i("stopCamera");
        }
        // Cleared even when there is no engine so a later initEngine starts preview again.
        isPreviewRunning_ = false;
    }

    /**
     * Returns -1 when not saving, else 0; the flag makes repeated calls from release, onFinish and
     * onDestroy return early.
     */
    private int stopSaveToFile() {
        int ret = 0;

        if (isSavingFile_ == false) {
            sLogger.e("has stop");
            return -1;
        }

        if (engine_ != null) {
            Log.e("how","stopSaveToFile");
            engine_.stopSaveToFile();
            sLogger.e("stopSaveToFile");
        }

        isSavingFile_ = false;

        return ret;
    }

    /**
     * Skips a null name (no recording started yet) or a missing file.
     */
    private void deleteVideoFile(String fileName) {
        if (fileName != null) {
            File file = new File(fileName);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Shown when the camera check fails. Reuses the dialog when it exists and is hidden; otherwise
     * builds a new non-cancelable one. Confirming closes the activity.
     */
    private void showPhotoPermissionDialog() {
        sLogger.e("showPhotoPermissionDialog");
        if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog = DialogFactory.getConfirmDlgNoCancel(this, R.string.photo_permission_tip, R.string.photo_permission_ok, new DialogFactory.ConfirmDialogClickListener() {
                @Override
                public void onConfirmDialogConfirmClick() {
                    TakeVideoActivity.this.finish();
                }
            });
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        }
    }

    /**
     * Same pattern as the photo dialog, used for a failed mic check or a failed save start.
     */
    private void showMicPermissionDialog() {

        if (mMicPermissionDialog != null && !mMicPermissionDialog.isShowing()) {
            mMicPermissionDialog.show();
        } else {

            mMicPermissionDialog = DialogFactory.getConfirmDlgNoCancel(this, R.string.mic_permission_tip, R.string.photo_permission_ok, new DialogFactory.ConfirmDialogClickListener() {
                @Override
                public void onConfirmDialogConfirmClick() {
                    TakeVideoActivity.this.finish();
                }
            });
            mMicPermissionDialog.setCancelable(false);
            mMicPermissionDialog.show();
        }
    }

    /**
     * The weak reference lets the activity be collected while the check runs; each callback
     * returns early if it is gone.
     */
    private static class MicPerTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<TakeVideoActivity> activityWeakReference;

        public MicPerTask(TakeVideoActivity activity) {
            activityWeakReference = new WeakReference<TakeVideoActivity>(activity);
        }

        @Override
        protected Boolean doInBackground(Void[] voids) {
            // Returns false when the activity or engine is missing; the mic dialog then appears
            // only if the activity still exists.
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                TakeVideoActivity activity = activityWeakReference.get();
                if (activity.engine_ != null) {
                    if (activity.engine_.isMicAvailable()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (activityWeakReference != null && aBoolean && activityWeakReference.get() != null) {
                TakeVideoActivity activity = activityWeakReference.get();
                activity.startSaveToFile();
            } else if (activityWeakReference != null && !aBoolean && activityWeakReference.get() != null) {
                TakeVideoActivity activity = activityWeakReference.get();
                activity.showMicPermissionDialog();
            }
        }
    }

    /**
     * Runs initEngine off the main thread; a false result (camera unavailable) shows the photo
     * permission dialog.
     */
    private static class PreviewTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<TakeVideoActivity> activityWeakReference;

        public PreviewTask(TakeVideoActivity activity) {
            activityWeakReference = new WeakReference<TakeVideoActivity>(activity);
        }

        @Override
        protected Boolean doInBackground(Void[] voids) {
            if (activityWeakReference != null) {
                TakeVideoActivity activity = activityWeakReference.get();
                if (activity == null) {
                    return false;
                }
                boolean res = activity.initEngine();
                if (!res) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (!aBoolean && activityWeakReference != null && activityWeakReference.get() != null) {
                TakeVideoActivity activity = activityWeakReference.get();
                activity.showPhotoPermissionDialog();
            }
        }
    }
}
