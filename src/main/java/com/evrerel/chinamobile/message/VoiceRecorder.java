/*
 * Gives one shared VoiceRecorder, created lazily with no context or handler, which are supplied
 * later through the setters. Recording and playback come from TaskVoiceRecorder. pauseMedia and
 * playContinue pause and resume its mediaPlayer, and voiceTime holds a maximum length that starts
 * at MAX_AUDIO_TIME.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.os.Handler;

import com.evrerel.chinamobile.taskflow.util.TaskVoiceRecorder;

/**
 * 聊天和飞信语音的录音与播放，录放逻辑与 TaskVoiceRecorder 相同
 */
public class VoiceRecorder extends TaskVoiceRecorder {

    private static VoiceRecorder sInstance;

    /** 最长录音时间，秒 */
    private int voiceTime = MAX_AUDIO_TIME;

    public VoiceRecorder(Context context, Handler handler) {
        super(context, handler);
    }

    public static synchronized VoiceRecorder getInstance() {
        if (sInstance == null) {
            // The shared instance is created with a null context and handler and has neither until
            // setContext and setHandler are called. The public constructor can still make separate
            // instances.
            sInstance = new VoiceRecorder(null, null);
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    /** 语音时长，秒：文件名带 _时长 时取文件名中的值，否则按文件大小估算 */
    public static int getAudioTimeLength(String filePath) {
        // The work goes through the shared instance, so a static caller does not need an instance
        // of its own.
        return getInstance().getAudioTime(filePath);
    }

    public void pauseMedia() {
        // It pauses only while playing, so a call when stopped or already paused does nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void playContinue() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }
}
