/*
 * Animates a sine wave by posting mTick every 100 ms while drawing is true; each tick advances
 * phase and redraws. start and startPlayVoice begin ticking, pauseToDraw freezes the current
 * frame, and stop resets phase to 0, which onDraw treats as blank.
 */
package com.evrerel.chinamobile.featherLetter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音和播放时的波形：录音或播放期间每 100 毫秒推进一次，暂停时停住，停止时清空
 */
public class VoiceWaveView extends View {

    private final Paint mPaint = new Paint();
    private boolean drawing = false;
    private boolean playing = false;
    private int phase = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (drawing) {
                phase++;
                invalidate();
                postDelayed(this, 100);
            }
        }
    };

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(4);
    }

    /** 开始录音 */
    public void start() {
        playing = false;
        phase = 0;
        continueToDraw();
    }

    /** 停止录音或播放，清空波形 */
    public void stop() {
        stopDraw();
        phase = 0;
        invalidate();
    }

    public void pauseToDraw() {
        stopDraw();
    }

    public void continueToDraw() {
        // The guard keeps a single tick chain running; a second post would double the animation
        // speed.
        if (!drawing) {
            drawing = true;
            post(mTick);
        }
    }

    public void stopDraw() {
        drawing = false;
        removeCallbacks(mTick);
    }

    public void startPlayVoice() {
        playing = true;
        continueToDraw();
    }

    public void stopPlayVoice() {
        playing = false;
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (phase == 0) {
            return;
        }
        mPaint.setColor(playing ? 0xff2fb36b : 0xff408af4);
        int mid = getHeight() / 2;
        for (int x = 0; x < getWidth(); x += 12) {
            // Bars every 12 px; for example height 200 gives mid 100, and at x 24 and phase 1
            // sin(0.9) is about 0.78, so the bar reaches 62 px each side.
            int h = (int) (mid * 0.8 * Math.abs(Math.sin((x + phase * 12) / 40.0)));
            canvas.drawLine(x, mid - h, x, mid + h, mPaint);
        }
    }
}
