/*
 * Records a short video for a work moments post, with a camera preview and a press-and-hold
 * button. The first window focus starts PreviewTask, which sets up the engine and preview off the
 * main thread. A press held past a short delay starts MicPerTask; if the microphone is available,
 * the engine saves to an MP4 file while a Timer counts the progress bar down from ten seconds.
 * Releasing, sliding up past a threshold or reaching the limit stops saving, and the clip is
 * either deleted or kept. A kept clip is handed on in onFileReady, which depends on onFinish
 * having set mIsFinishFile first.
 */
package com.evrerel.chinamobile.discovery.workmoments.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.VideoRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.sysalia.BeginRenderCallback;
import org.sysalia.FileReadyCallback;
import org.sysalia.LittlevideoEngine;

/**
 * 工作圈的录制短视频拍摄界面
 */
public class TakeVideoForMomentActivity extends Activity implements View.OnTouchListener, VideoRelativeLayout.OnFinishListener, FileReadyCallback, BeginRenderCallback {

    private static final MyLogger sLogger = MyLogger.getLogger(TakeVideoForMomentActivity.class.getSimpleName());

    /**
     * Used both as the Timer period in milliseconds and as the amount subtracted from mTimeCount
     * on each tick, so the countdown keeps pace with real time in 300 ms steps.
     */
    private final int PROGRESSRATE = 300;    //前进滚动条间隔

    private ImageView mPressButton;                                //触摸到的图片
    private ProgressBar mProgressBar;                            //前进滚动条
    private VideoRelativeLayout.OnFinishListener mOnFinishListener;

    /**
     * Y of the press in the button's own coordinates, taken from ACTION_DOWN; every move event is
     * compared against it.
     */
    private float mStartY;                                    //键值按下时y坐标
    private boolean mIsRecording;                        //是否正在录制
    private boolean mIsUped;                            //是否已经抬起手抬起
    /**
     * Set and cleared in ACTION_MOVE; on release it decides whether the clip is deleted or kept.
     */
    private boolean mIsShowCancel;                    //是否显示图片向上滑动取消

    private final int TAKEVIDEO_START_RECORD = 2;        //开始录制视频
    private final int TAKEVIDEO_START_RECORD_DELAY = 300;                //开始录制视频延迟时间
    /**
     * A release within 2000 ms of the start of saving, this value included, discards the clip.
     */
    private final int TAKEVIDEO_TOO_SMALL_TIME = 2000;        //小于这个时间,视频不录制
    /**
     * Set only by onFinish and cleared at each new start; onFileReady ignores engine results while
     * it is false, so cancelled or too-short clips are never handed on.
     */
    private boolean mIsFinishFile;                        //是否完成编码
    private SurfaceView mSurfaceView;                                    //录制视频时，相机的Surface
    private long mStartTime;                                                    //开始拍摄时间
    private final int CANCEL_DISTANCE_DP = 80;                                            //向上滑动屏幕距离取消
    /**
     * Negative pixel offset; a move counts as a cancel gesture once the finger is farther above
     * mStartY than this.
     */
    private int mCancelDistance;

    private MicPerTask mMicPerTask;
    private PreviewTask mPreviewTask;

    private Context mContext;
    private Dialog mPhotoPermissionDialog;                            //摄像头权限dialog
    private Dialog mMicPermissionDialog;                            //麦克风权限dialog

    /**
     * Path of the clip currently being written; deleteVideoFile and onFileReady both use it.
     */
    private String fileName;

    private TextView tvCancel;
    /**
     * Value of the "from" extra; onFileReady picks between launching the publish screen and
     * returning a result based on it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        sLogger.e("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_video);
        mContext = this;

        initView();
        calculateDistance();

        type = getIntent().getStringExtra("from");
    }

    @Override
    protected void onDestroy() {
        sLogger.e("onDestroy");
        super.onDestroy();
        //结束相机预览时将界面持有的这些资源情况
        stopSaveToFile();
        stopPreview();
        // Drops any delayed start still queued, so a press made just before destruction cannot
        // begin recording afterward.
        mPressHandler.removeCallbacksAndMessages(null);
        stop();
        handler.removeCallbacksAndMessages(null);

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither task shows a
        // dialog or starts saving on a destroyed screen.
        if (mPreviewTask != null && !mPreviewTask.isCancelled()) {
            mPreviewTask.cancel(true);
        }
        if (mMicPerTask != null && !mMicPerTask.isCancelled()) {
            mMicPerTask.cancel(true);
        }
    }

    private void initView() {
        mPressButton = (ImageView) findViewById(R.id.iv_press);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview_take_video);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_video);

        mPressButton.setOnTouchListener(this);

        tvCancel.setText(R.string.cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The max matches RECORD_TIME * 1000, so the progress value is the remaining time in
        // milliseconds and the bar shrinks as recording goes on.
        mProgressBar.setMax(10000);
    }

    //根据屏幕高度计算,像素和dp转化
    private void calculateDistance() {

        float scale = getResources().getDisplayMetrics().density;
        // Example: at density 3.0, 80 * 3 = 240, stored as -240 because sliding up makes endY -
        // mStartY negative.
        mCancelDistance = ((int) (CANCEL_DISTANCE_DP * scale)) * (-1);

    }

    private boolean hasWindowFocusChanged;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Preview setup runs only on the first focus gain; later focus changes, such as when a
        // dialog closes, do not start it again.
        if (!hasWindowFocusChanged) {
            hasWindowFocusChanged = true;
            mPreviewTask = new PreviewTask(this);
            mPreviewTask.execute();
        }
    }

    /**
     * The engine and both flags are touched by initEngine on PreviewTask's background thread and
     * by the touch, callback and lifecycle code on the main thread.
     */
    private LittlevideoEngine engine_ = null;
    private boolean isPreviewRunning_ = false;
    private boolean isSavingFile_ = false;

    /**
     * Runs on the PreviewTask background thread. Returns false when the camera is unavailable or
     * an IOException occurs during setup, which leads to the camera permission dialog. If the
     * preview is already running, a call stops it instead.
     */
    private boolean initEngine() {
        sLogger.e("initEngine");
        if (engine_ == null) {
            engine_ = new LittlevideoEngine(this);
            engine_.setLocalPreview(mSurfaceView);
        }
        // The camera check, init and callback registration all happen before startPreview, so a
        // failure returns before any preview starts.
        if (!isPreviewRunning_) {
            try {
                sLogger.e("check_camera ever");
                if (!engine_.isCameraAvailable()) {
                    return false;
                }
                sLogger.e("check_camera over");
                engine_.init();
                sLogger.e("engine_ init over");
                engine_.setBeginRenderCallback(this);
                engine_.setFileReadyCallback(this);
                startPreview();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            stopPreview();
        }
        return true;
    }

    //触摸事件的处理
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each event returns true, so the button keeps receiving MOVE and UP after DOWN;
        // mIsRecording turns true only later, in startSaveToFile.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                sLogger.e("down");
                mIsUped = false;//抬起状态为没有抬起
                if (!mIsRecording) {
                    sLogger.e("down and recording");
                    Message msg = mPressHandler.obtainMessage();
                    msg.what = TAKEVIDEO_START_RECORD;
                    msg.obj = event.getY();
                    // The start is delayed 200 ms; an UP or CANCEL before then removes the
                    // message, so a quick tap never records.
                    mPressHandler.sendMessageDelayed(msg, 200);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                sLogger.e("up");
                mIsUped = true;//抬起状态为已经抬起


                mPressHandler.removeMessages(TAKEVIDEO_START_RECORD);  //确保在UP事件之后有消息传递，则清楚掉消息，这样就算两个事件之间时间短也不会启动录制线程
                long nowTime = System.currentTimeMillis();

                //down->up 时间短的处理逻辑
                if (mIsRecording && (!mIsShowCancel) && (nowTime - mStartTime <= TAKEVIDEO_TOO_SMALL_TIME)) {
                    sLogger.e("too small");
                    Toast.makeText(mContext, R.string.msg_video_too_short, Toast.LENGTH_SHORT).show();
                    // Saving is stopped before the file is deleted, so the engine is no longer
                    // writing to it.
                    stopSaveToFile();
                    deleteVideoFile(fileName);
                    stop();
                    viewToInit();
                } else if (mIsRecording && mIsShowCancel) {//down->up 如果已经显示出来了取消提示,则录制线程可以停止,视频文件可以删除
                    sLogger.e("up nad stop delete");
                    stopSaveToFile();
                    deleteVideoFile(fileName);
                    stop();
                    viewToInit();
                } else if (mIsRecording && (!mIsShowCancel)) {
                    sLogger.e("up nad only stop");
                    // stop() halts the countdown; onFinish then stops saving and sets
                    // mIsFinishFile, so the engine's file-ready result is acted on.
                    stop();
                    onFinish();
                }
                // These flags reset even when nothing was recording, for instance when the mic
                // check is still pending.
                mIsShowCancel = false;//这两个状态置为false
                mIsRecording = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                sLogger.e("cancel");
                // The system taking the gesture away is handled like an upward cancel: any clip in
                // progress is discarded.
                mIsUped = true;
                mPressHandler.removeMessages(TAKEVIDEO_START_RECORD);
                if (mIsRecording) {
                    stopSaveToFile();
                    deleteVideoFile(fileName);
                    stop();
                    viewToInit();
                }
                mIsShowCancel = false;
                mIsRecording = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float endY = event.getY();
                sLogger.e("move and endY = " + endY + " startY = " + mStartY);
                //执行到这里必须保证开始录制视频
                if (mIsRecording && ((endY - mStartY) < mCancelDistance) && (!mIsShowCancel)) {
                    // With mCancelDistance = -240, a finger 250 px above the start gives -250 <
                    // -240 and turns the bar red; exactly -240 matches neither branch and keeps
                    // the current state.
                    sLogger.e("move and showCouldCancel");
                    showCouldCancel();
                    mIsShowCancel = true;
                } else if (mIsRecording && mIsShowCancel && ((endY - mStartY) > mCancelDistance)) {
                    sLogger.e("move and fromCouldCancelToNormal");
                    fromCouldCancelToNormal();
                    mIsShowCancel = false;
                }
                break;
            }
        }
        return true;
    }

    //开始录制视频初始化数据
    private void startTakeVideo(float positionY) {
        // A second delayed message or repeated DOWN while recording is ignored.
        if (mIsRecording) {
            return;
        }
        mIsFinishFile = false;//开始录制是没有完成编码的
        mStartY = positionY;
        // Resets the bar to its normal drawable in case the previous take ended in the red state.
        fromCouldCancelToNormal();
        // While the engine is already saving, no new mic check is launched.
        if (!isSavingFile_) {
            mMicPerTask = new MicPerTask(this);
            mMicPerTask.execute();//异步任务判断麦克风权限
        }
    }

    private boolean startSaveToFile() {
        sLogger.e("boolean startSaveToFile()");
        // A save left running is stopped first, so only one file is written at a time.
        if (isSavingFile_) {
            stopSaveToFile();
        }

        // The finger may lift while MicPerTask is still running; in that case no file is created
        // and only the button is reset.
        if (mIsUped) {
            viewToInit();
        } else {
            if (engine_ != null) {
                File sampleDir = new File(RCSApp.MTC_VIDEO_PATH);
                if (!sampleDir.exists()) {
                    sampleDir.mkdirs();
                }
                // Each take gets a new name made of the current milliseconds plus ".mp4" inside
                // MTC_VIDEO_PATH.
                fileName = RCSApp.MTC_VIDEO_PATH + "/" + String.valueOf(System.currentTimeMillis()) + ".mp4";
                engine_.setMP4SaveFilePath(fileName);

                // The engine refusing to save is treated as missing microphone access.
                if (engine_.startSaveToFile()) {
                    isSavingFile_ = true;
                    sLogger.e("start yunxu SaveToFile");
                    mIsRecording = true;//将录制标志位设为true
                    mStartTime = System.currentTimeMillis();
                    // Passes this activity as the listener, so reaching the time limit calls
                    // onFinish here.
                    startRecord(this);
                    sLogger.e("start SaveToFile");
                } else {
                    showMicPermissionDialog();
                    sLogger.e("Failed to startSaveToFile!");
                    return false;
                }
            }
        }
        // Also true when the finger was already up or the engine is null; only an engine refusal
        // returns false.
        return true;
    }

    //录制结束后按钮显示还原
    private void viewToInit() {
        sLogger.e("viewToInit");
        mPressButton.setAlpha((float) 1);
    }

    @Override
    public void onFinish() {
        sLogger.e("onFinish()");
        mIsRecording = false;
        mIsShowCancel = false;
        mIsFinishFile = true;//已经完成编码
        stopSaveToFile();
    }

    @Override
    public void onBeginRender() {
        sLogger.e("onBeginRender");
        // The engine callback is moved onto the main thread through mPressHandler before any view
        // is touched.
        mPressHandler.post(new Runnable() {
            public void run() {
                if (mSurfaceView != null) {
                    // Color 0 is fully transparent, so the camera frames under the surface become
                    // visible.
                    mSurfaceView.setBackgroundColor(0);
                }
                //显示按钮区域
                if (mPressButton != null) {
                    mPressButton.setVisibility(View.VISIBLE);
                }
                //显示退出区域
                if (tvCancel != null) {
                    tvCancel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onFileReady(boolean result) {
        // Both conditions must hold: the engine reports success and onFinish marked the take as
        // kept.
        if (mIsFinishFile && result) {
            //API更新前台线程控件之前必须执行这个
            mPressHandler.post(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(fileName)) {
                        //生成缩略图
                        BitmapUtil.getVideoThumbnail(fileName, 0, 0, MediaStore.Images.Thumbnails.MINI_KIND);
                        // For "menu" the publish screen is started; for "edit" the path goes back
                        // as a RESULT_OK result; any other value only closes this screen.
                        if ("menu".equals(type)) {
                            startActivity(new Intent(mContext, MomentPublishActivity.class).putExtra(
                                    "filename", fileName).putExtra("from", "video"));
                        } else if ("edit".equals(type)) {
                            Intent intent = new Intent();
                            intent.putExtra("filename", fileName);
                            intent.putExtra("from", "video");
                            setResult(RESULT_OK, intent);
                        }
                    }
                    TakeVideoForMomentActivity.this.finish();
                }
            });
        }
    }

    //显示可以取消
    private void showCouldCancel() {
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_video_red_duration));
    }

    //显示向上滑动取消取消后恢复的正常
    private void fromCouldCancelToNormal() {
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_video_duration));
    }

    private void startPreview() throws IOException {
        // Creates the engine if initEngine has not, so startPreview can be called on its own.
        if (engine_ == null) {
            engine_ = new LittlevideoEngine(this);
            engine_.setLocalPreview(mSurfaceView);
        }
        if (engine_ != null) {
            if (!isPreviewRunning_) {
                // The preview uses the engine's 4:3 width-to-height ratio.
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
        // The flag is cleared even without an engine, so a later initEngine starts the preview
        // again.
        isPreviewRunning_ = false;
    }

    private int stopSaveToFile() {
        // Returns -1 when nothing is being saved, so callers on several paths can call it more
        // than once.
        if (!isSavingFile_) {
            sLogger.e("has stop");
            return -1;
        }
        if (engine_ != null) {
            engine_.stopSaveToFile();
            sLogger.e("stopSaveToFile");
        }
        isSavingFile_ = false;
        return 0;
    }

    private void deleteVideoFile(String filePath) {
        // A null path, such as a take that never got a file, is ignored.
        if (filePath != null) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    //显示照相权限设置对话框
    private void showPhotoPermissionDialog() {
        sLogger.e("showPhotoPermissionDialog");
        // A new dialog is built when none exists or the current one is showing; otherwise the
        // existing one is shown again.
        if (mPhotoPermissionDialog == null || mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog = DialogFactory.getConfirmDlgNoCancel(this, R.string.photo_permission_tip, R.string.photo_permission_ok, new DialogFactory.ConfirmDialogClickListener() {

                @Override
                public void onConfirmDialogConfirmClick() {
                    finish();
                }
            });
            // Not cancelable, so the only way out is the confirm button, which closes the
            // activity.
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog.show();
        }
    }

    //显示麦克风权限设置对话框
    private void showMicPermissionDialog() {
        // Same reuse rule as the camera dialog; confirming closes the activity.
        if (mMicPermissionDialog == null || mMicPermissionDialog.isShowing()) {
            mMicPermissionDialog = DialogFactory.getConfirmDlgNoCancel(this, R.string.mic_permission_tip, R.string.photo_permission_ok, new DialogFactory.ConfirmDialogClickListener() {

                @Override
                public void onConfirmDialogConfirmClick() {
                    finish();
                }
            });
            mMicPermissionDialog.setCancelable(false);
            mMicPermissionDialog.show();
        } else {
            mMicPermissionDialog.show();
        }
    }

    /**
     * Checks the microphone off the main thread; the weak reference lets the activity be collected
     * while the check runs.
     */
    private static class MicPerTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<TakeVideoForMomentActivity> activityWeakReference;

        public MicPerTask(TakeVideoForMomentActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                TakeVideoForMomentActivity activity = activityWeakReference.get();
                // With no engine yet, the check counts as a failure and leads to the mic
                // permission dialog.
                if (activity.engine_ != null) {
                    if (activity.engine_.isMicAvailable()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // onPostExecute runs on the main thread, so startSaveToFile and the dialog touch views
            // safely there.
            if (activityWeakReference != null && aBoolean && activityWeakReference.get() != null) {
                TakeVideoForMomentActivity activity = activityWeakReference.get();
                activity.startSaveToFile();
            } else if (activityWeakReference != null && !aBoolean && activityWeakReference.get() != null) {
                TakeVideoForMomentActivity activity = activityWeakReference.get();
                activity.showMicPermissionDialog();
            }
        }
    }


    /**
     * Runs initEngine in the background and shows the camera permission dialog when it returns
     * false.
     */
    private static class PreviewTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<TakeVideoForMomentActivity> activityWeakReference;

        public PreviewTask(TakeVideoForMomentActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (activityWeakReference != null) {
                TakeVideoForMomentActivity activity = activityWeakReference.get();
                if (activity != null) {
                    if (activity.initEngine()) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // No dialog is shown if the activity has already been collected.
            if (!aBoolean && activityWeakReference != null && activityWeakReference.get() != null) {
                TakeVideoForMomentActivity activity = activityWeakReference.get();
                activity.showPhotoPermissionDialog();
            }
        }
    }

    //按下后延迟开始录制
    private Handler mPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only TAKEVIDEO_START_RECORD is handled here; obj carries the Y value boxed as a
            // Float at ACTION_DOWN.
            if (msg.what == TAKEVIDEO_START_RECORD) {
                float posY = (Float) msg.obj;
                startTakeVideo(posY);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, applying the values the Timer thread left in mTimeCount.
            if (msg.what == HANDLER_PROGERSS) {//每隔PROGRESSRATE更新一次进度
                mProgressBar.setProgress(mTimeCount);
            } else if (msg.what == HANDLER_FINISH) {
                // The listener is this activity, so the limit stops saving through onFinish;
                // cancelling the timer afterward keeps later ticks from sending further finish
                // messages.
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish();
                    //排除进入启动视频录制过度
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            } else if (msg.what == HANDLER_OTHER) {
                // Sent by stop(); clears the bar after any early end.
                mProgressBar.setProgress(0);
            }
        }
    };
    public static final int HANDLER_PROGERSS = 0;    //进度条增长handler
    public static final int HANDLER_FINISH = 1;        //录制完成handler
    public static final int HANDLER_OTHER = 2;        //没录完handler

    /**
     * Same key that onFileReady uses for the path extra.
     */
    public static final String INTENT_VIDEO_PATH = "filename";    //返回录取视频剧打包对象

    public static final String INTENT_VIDEO_LENGTH = "videoLength";

    /**
     * Remaining milliseconds, written by the Timer thread and read on the main thread.
     */
    private int mTimeCount; //时间计数
    private Timer mTimer;    //计时器
    public static final int RECORD_TIME = 10;  //录制时间10s

    public void startRecord(VideoRelativeLayout.OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
        // Starts at 10 * 1000 = 10000, the progress bar's max.
        mTimeCount = RECORD_TIME * 1000;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // TimerTask runs on the Timer's own thread, so it only posts messages and leaves view
        // updates to handler.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount = mTimeCount - PROGRESSRATE;
                // With a 0 ms first delay, the first tick leaves 9700; the 34th tick, about 9900
                // ms in, takes 100 down to -200 and sends the finish message.
                if (mTimeCount <= 0) {
                    handler.sendEmptyMessage(HANDLER_FINISH);
                }
                handler.sendEmptyMessage(HANDLER_PROGERSS);
            }
        }, 0, PROGRESSRATE);
    }

    /**
     * Any running timer is cancelled and nulled, so a later startRecord starts from a fresh Timer.
     */
    public void stop() {
        handler.sendEmptyMessage(HANDLER_OTHER);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public int getRecordTime() {
        // Example: mTimeCount = 7300 gives (10000 - 7300) / 1000 = 2.7, truncated to 2 seconds.
        return (int) ((RECORD_TIME * 1000.0 - mTimeCount) / 1000.0);
    }

    /**
     * Has the same single callback as VideoRelativeLayout.OnFinishListener, which is the one this
     * activity implements and passes to startRecord.
     */
    public interface OnFinishListener {

        void onFinish();
    }
}
