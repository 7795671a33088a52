/*
 * A recording panel that inflates its own layout, sizes a preview surface to a 4:3 frame of the
 * measured width and shows a countdown of up to seven seconds. startRecord runs a Timer that
 * lowers the remaining time every 300 ms off the main thread and posts messages to the handler.
 * The handler updates the progress bar, and when time runs out it calls the listener and cancels
 * the timer. stop resets the bar and cancels the timer, while getRecordTime reads the same counter
 * to report whole seconds elapsed.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoRelativeLayout extends RelativeLayout {
    public static final int BOTTOM_HEIGHT = 100;
    public static final int TEXT_HEIGHT = 30;
    public static final int RECORD_TIME = 7;
    public static final int HANDLER_PROGERSS = 0;
    public static final int HANDLER_FINISH = 1;
    public static final int HANDLER_OTHER = 2;
    /**
     * Tick period in milliseconds, used both as the timer interval and as the amount taken from
     * the remaining time on each tick.
     */
    private final int PROGRESSRATE = 300;
    private SurfaceView mSurfaceView;
    private ProgressBar mProgressBar;
    private TextView mTipTxtView;
    private ImageView mPressButton;
    private ImageView mTopView;

    /**
     * Remaining time in milliseconds, written by the timer thread and read by the handler and
     * getRecordTime.
     */
    private int mTimeCount;
    private Timer mTimer;
    private Context mContext;
    private ImageView mCancelView;
    private OnFinishListener mOnFinishListener;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed this view, where the progress bar can be updated.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == VideoRelativeLayout.HANDLER_PROGERSS) {
                mProgressBar.setProgress(mTimeCount);

            } else if (msg.what == VideoRelativeLayout.HANDLER_FINISH) {
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinish();
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
            } else if (msg.what == VideoRelativeLayout.HANDLER_OTHER) {
                mProgressBar.setProgress(0);
            }
        };
    };

    public VideoRelativeLayout(Context context) {
        this(context, null);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater flater = LayoutInflater.from(context);
        flater.inflate(R.layout.message_movie_relativelayout, this);

        mSurfaceView = (SurfaceView) findViewById(R.id.take_video_surfaceview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mPressButton = (ImageView) findViewById(R.id.press_button);
        mTipTxtView = (TextView) findViewById(R.id.take_video_press_txt);
        mTopView = (ImageView) findViewById(R.id.top_view);
        mCancelView = (ImageView) findViewById(R.id.back_button);
        // The maximum matches the starting count of 7000 ms, so the bar shows the time left and
        // falls toward zero.
        mProgressBar.setMax(RECORD_TIME * 1000);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public ImageView getPressView() {
        return mPressButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /***********************************************************************************
         * 根据屏幕尺寸动态设置控件大小。 录制视频窗口的高度根据宽度计算，
         * 高度计算采用是 宽度*3/4
         ***********************************************************************************/
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        /*********************************** 显示录制视频模块 ************************************/
        setTopLayoutSize(width, height);
        setSurfaceViewLayout(width, height);

    }

    /**
     * 显示 录制视频模块
     */
    private void setTopLayoutSize(int relativeLayoutWidth, int relativeLayoutHeight) {
        float density = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams params = mTopView.getLayoutParams();
        params.width = relativeLayoutWidth;
        // Gives the top view the height left after the 4:3 preview, the 100 dp bottom area and the
        // 30 dp text; e.g. width 1080, height 1920 and density 3 give 1920 - 810 - 300 - 90 = 720
        // pixels.
        params.height = (int) (relativeLayoutHeight - relativeLayoutWidth * 3 / 4 - BOTTOM_HEIGHT * density - TEXT_HEIGHT * density);
        mTopView.setLayoutParams(params);
    }

    /**
     * SurfaceView 动态设置大小
     */
    private void setSurfaceViewLayout(int relativeLayoutWidth, int relativeLayoutHeight) {

        android.view.ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = relativeLayoutWidth;
        // The integer steps run left to right and round the 4:3 height down to a multiple of 4;
        // e.g. 1080 gives 810, then 202, then 808.
        layoutParams.height = relativeLayoutWidth * 3 / 4 / 4 * 4;
        mSurfaceView.setLayoutParams(layoutParams);

        // Also moves the bottom edge directly, using the width from the last layout pass, which is
        // 0 before the view has been laid out.
        int surfaceViewWidth = mSurfaceView.getWidth();
        int surfaceViewHeight = surfaceViewWidth * 3 / 4 / 4 * 4;
        mSurfaceView.setBottom(mSurfaceView.getTop() + surfaceViewHeight);

    }

    public void startRecord(OnFinishListener listener) {
        this.mOnFinishListener = listener;
        mTimeCount = RECORD_TIME * 1000;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimeCount = mTimeCount - PROGRESSRATE;
                // Finishes on the 24th tick, where 7000 - 24 * 300 = -200; that is about 6.9 s
                // after start, because the first tick runs at once. The finish message is queued
                // before the last progress message.
                if (mTimeCount <= 0) {
                    handler.sendEmptyMessage(HANDLER_FINISH);
                }
                handler.sendEmptyMessage(HANDLER_PROGERSS);
            }
        }, 0, PROGRESSRATE);

    }

    public void stop() {
        handler.sendEmptyMessage(HANDLER_OTHER);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    };

    public int getRecordTime() {
        // Elapsed seconds, truncated; e.g. 4900 ms left gives 2100 / 1000 = 2, and the -200 left
        // after finishing gives 7.
        int timespace = (int) ((RECORD_TIME * 1000.0 - mTimeCount) / 1000);
        return timespace;
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}
