/*
 * Records microphone audio to AMR-NB files and plays voice files back through MediaPlayer.
 * startRecording resets any earlier recording, sets up the shared static MediaRecorder and starts
 * a thread that, every 0.1 s, increments voice_duration and posts a Message to the handler with a
 * 0–8 volume level in arg2. In the last 10 seconds it posts what=2 with the seconds left, and at
 * the limit it stops the recording and posts what=3 with the recorded seconds. The recorder,
 * player, playing flag and last source are static, so all instances share one recording and one
 * playback.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.MyLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 录音类
 * 
 */
public class TaskVoiceRecorder {
	public static final String PREFIX = "voice";

	public static final String EXTENSION = ".amr";
	public static final String EXTENSION_MP3 = ".mp3";
	/**
	 * In seconds; the polling thread counts 0.1 s ticks, so the limit is MAX_AUDIO_TIME * 10 = 600
	 * ticks.
	 */
	public static final int MAX_AUDIO_TIME = 60;//最大录制时长

	private static final MyLogger logger = MyLogger.getLogger("XXX");
	/**
	 * 媒体录音控制者
	 */
	private static volatile MediaRecorder recorder;
	/**
	 * 播放者
	 */
	protected static MediaPlayer mediaPlayer = null;

	private static SimpleDateFormat mFormat = new SimpleDateFormat("yyyMMddHHmmssSSS");
	/**
	 * 声音文件
	 */
	private File file;
	/**
	 * The recorder this instance created, so finalize releases the static recorder only while it
	 * is still this instance's own.
	 */
	private MediaRecorder ownRecorder;
	/**
	 * 是否正在录音
	 */
	private volatile boolean isRecording = false;
	/**
	 * 录音开始时间
	 */
	private long startTime;
	/**
	 * 录音存储地址
	 */
	private String fileName = null;
	/**
	 * Path and uuid of the last voice started, used by playVoice to tell a tap on the playing
	 * voice from a tap on a different one.
	 */
	private static String playSource = null;
	private static String vmsg_uuid = null;

	/**
	 * 接收录音状态消息
	 */
	protected Handler handler;
	protected Context context;
	public static boolean isPlaying = false;
	/**
	 * The instance that started the current playback; stopPlayVoice sends onStop to its callback
	 * even when another instance does the stopping.
	 */
	public static TaskVoiceRecorder currentPlayListener = null;
	private MediaPlayerCallback mMediaPlayerCallback;

	/**
	 * 标记抽象方法 设置回调方法 :播放开始和播放结束
	 */
	public interface MediaPlayerCallback {
		void onStart();

		void onStop();
	}

	public TaskVoiceRecorder(Context context,Handler handler) {
		this.handler = handler;
		this.context = context;
	}
	
	/**
	 * 录音的时间，单位0.1秒
	 */
	public volatile int voice_duration;
	/**
	 * Kept so stopRecoding can log the recorded file's length.
	 */
	private String voiceFilePath = null;
	
	public String startRecording(String appDir, Context context) {
		try {
			// Stops, releases and deletes any unfinished earlier recording and resets the tick
			// counter to 0 before a new one begins.
			discardRecording();
			file = null;
			recorder = new MediaRecorder();
			ownRecorder = recorder;
			//设置音频源为麦克风
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			//建立音频文件格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			//音频编码格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			//设置音频通道  单通道
			recorder.setAudioChannels(1);
			//设置音频采样率 8000HZ
			recorder.setAudioSamplingRate(8000);
			//设置编码音频的比特率 64
			recorder.setAudioEncodingBitRate(64);
			
			//以当前时间命名文件
			voiceFilePath = getVoiceFilePath();
			file = new File(voiceFilePath);
			//设置存储路径
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			// Set before start so the polling thread's loop condition already holds when it first
			// runs.
			isRecording = true;
			recorder.start();
		} catch (IOException e) {
			// If prepare fails, isRecording is still false from discardRecording, so the thread
			// started below exits at once.
			logger.e("voice prepare() failed");
			recorder.release();
			recorder = null;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while (isRecording) {
						Thread.sleep(100);
						voice_duration++;
						Message msg = handler.obtainMessage();
						// 录音中每隔0.1秒调取一次
						MediaRecorder current = recorder;
						// A null recorder means stopRecoding or discardRecording ran, so polling
						// ends.
						if (current == null) {
							break;
						}
						// Peak amplitude since the previous call, scaled into arg2: a peak of
						// 16000 gives 8 * 16000 / 32678 = 3.9, truncated to 3.
						double d = current.getMaxAmplitude();
						// 录音音量跳动，换算为0~8的等级
						msg.arg2 = (int) (8 * d / 32678);
						// 每间隔0.1秒发送一次Message，此处统计剩余时长，当50秒时进行提示
						if (((MAX_AUDIO_TIME * 10) - voice_duration) < 100) {
							// Remaining ticks are 600 - voice_duration. At 550 ticks, 50 remain,
							// so arg1 = 60 - 55 = 5 seconds and what = 2. At 600 ticks, the
							// recording stops.
							if (((MAX_AUDIO_TIME * 10) - voice_duration) < 1) {
								//达到最大时长，停止录音
								msg.arg1 = stopRecoding();
								// stopRecoding clears isRecording and nulls the recorder, so this
								// is the last message the loop sends.
								msg.what = 3;
							} else {
								msg.arg1 = MAX_AUDIO_TIME - (voice_duration / 10);
								msg.what = 2;
							}
						}
						// Sent on every tick; before the last 10 s, what stays 0 and only arg2
						// carries data.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception ends polling after logging; no further messages are sent.
					MyLogger.getLogger("all").e("", e);
					
				}				
			}
		}).start();
		// Taken after the recorder has started; stopRecoding measures wall-clock seconds from
		// here.
		startTime = new Date().getTime();
		return (file != null ? file.getAbsolutePath() : null);
	}

	/**
	 * 显式清空mediaRecorder
	 * 
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void discardRecording() {
		isRecording = false;
		voice_duration = 0 ;
		if (recorder != null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setPreviewDisplay(null);
				// MediaRecorder.stop throws RuntimeException when too little was recorded, so the
				// failure is swallowed and release still runs.
				recorder.stop();
			} catch (RuntimeException e) {
			}
			recorder.release();
			recorder = null;
			// The file is deleted only when a recorder existed, so a discard with nothing
			// recording leaves files alone.
			if (file != null && file.exists() && !file.isDirectory()) {
				file.delete();
			}

		}

	}
	
	/**
	 * 停止录音并返回录音秒数
	 * @return
	 */
	public int stopRecoding() {
		// Returns 0 when nothing is recording or the recording could not be stopped. Otherwise
		// returns wall-clock seconds since startRecording, truncated: 59.9 s gives 59.
		int seconds = 0;
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			recorder.setPreviewDisplay(null);
			// Cleared before stop so the polling thread stops reading amplitudes from a recorder
			// about to be released.
			isRecording = false;
			voice_duration = 0 ;
			boolean stopped = false;
			try {
				recorder.stop();
				stopped = true;
			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
			}
			recorder.release();
			recorder = null;
			// A failed stop leaves no usable audio, so the partial file is deleted.
			if (!stopped) {
				if (file != null) {
					file.delete();
				}
				return 0;
			}
			// 统计时长 单位为秒
			seconds = (int) (new Date().getTime() - startTime) / 1000;
			logger.e("voice voice recording finished. seconds:" + seconds + " file length:"
					+ new File(voiceFilePath).length());

		}
		return seconds;
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases only if the static recorder is still the one this instance made, so another
		// instance's active recording is left running.
		super.finalize();
		//最后释放资源空间
		if (recorder != null && recorder == ownRecorder) {
			recorder.release();
		}
	}

	/**
	 * 获取音频时长
	 * 文件名含_时从文件名中解析时长，否则按文件大小估算
	 * @param filePath
	 * @return
	 */
	public int getAudioTime(String filePath) {
		int iduration;
		// 读取音频播放时长
		File file = new File(filePath);
		// Names like "voice_12.amr" hold the duration after the first "_": split gives "12.amr",
		// then "12", so the result is 12. A parse failure gives 0.
		if (file.getName().contains("_")) {
			try {
				if(file.getName().contains(".amr")){
					iduration = Integer.parseInt(file.getName().split("_")[1].split(".amr")[0]);
				}else{
					iduration = Integer.parseInt(file.getName().split("_")[1].split(".mp3")[0]);
				}
			} catch (Exception e) {
				MyLogger.getLogger("all").e("", e);
				iduration = 0;
			}

		} else {
			// Without a duration in the name, seconds are estimated from size; integer division
			// truncates, so 70000 bytes gives 2.
			iduration = Math.round(file.length() / 33000L);
		}
		return iduration;
	}

	/**
	 * 根据时长increament修改文件名并返回
	 * @param increament
	 * @return
	 */
	public String getVoiceFileName(int increament) {
		// Needs a prior startRecording so file is set. "/d/x.amr" with 12 becomes "/d/x_12.amr",
		// the form getAudioTime parses; the file field keeps the old path.
		this.fileName = file.getAbsolutePath().split(".amr")[0] + "_" + increament + ".amr";
		file.renameTo(new File(fileName));
		return fileName;
	}
	
	public boolean isRecording() {
		return isRecording;
	}
	
	/**
	 * 语音录制文件的路径
	 * @return
	 */
	public String getVoiceFilePath(){
		// Named by timestamp down to milliseconds under the download path; also overwrites
		// fileName.
		fileName = RCSApp.MTC_DOWNLOAD_PATH + "/" +mFormat.format(new Date()) + ".amr";
		logger.e("path:" + RCSApp.MTC_DOWNLOAD_PATH);
		return fileName;
		
	}

	/**
	 * 开启播放语音的时候初始化播放,并监听播放是否结束
	 * 
	 * @param filePath
	 * @param uuid
	 * @param mpc
	 */
	public void playVoice(String filePath, String uuid, final MediaPlayerCallback mpc) {
		File file = new File(filePath);
		if (file.exists()) {
			// Acts as a toggle: a tap while playing always stops first, then starts only a
			// different voice.
			if (isPlaying) {
				stopPlayVoice();// 播放中点击停止播放
				// The same path with the same uuid counts as the same voice, so the tap only stops
				// it.
				if (!playSource.equals(filePath) || !vmsg_uuid.equals(uuid)) {
					// 不是同一条语音
					doPlay(filePath, mpc, uuid);
				}
			} else {
				doPlay(filePath, mpc, uuid);
			}
		} else {
			MyLogger.getLogger("all").d("not exits");
		}
	}
	
	public void playVoice(String filePath, final MediaPlayerCallback mpc) {
		File file = new File(filePath);
		if (file.exists()) {
			if (isPlaying) {
				stopPlayVoice();// 播放中点击停止播放
				// This variant compares the path alone.
				if (!playSource.equals(filePath)) {
					// 不是同一条语音
					doPlay(filePath, mpc);
				}
			} else {
				doPlay(filePath, mpc);
			}
		} else {
			MyLogger.getLogger("all").d("not exits");
		}
	}
	
	/**
	 * 设置回调并播放语音文件
	 * @param filePath
	 * @param mpc
	 * @param msg_uuid
	 */
	private void doPlay(String filePath, final MediaPlayerCallback mpc, String msg_uuid) {
		mMediaPlayerCallback = mpc;
		// Plays in normal mode through the speakerphone on the ring stream.
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayerCallback.onStop();
					stopPlayVoice();
				}
			});
			// State is set before start, so the next playVoice call already sees this voice as
			// playing.
			isPlaying = true;
			playSource = filePath;
			vmsg_uuid = msg_uuid;
			TaskVoiceRecorder.currentPlayListener = this;
			mediaPlayer.start();
			mMediaPlayerCallback.onStart();
		} catch (Exception e) {
			MyLogger.getLogger("all").d(e.toString());
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			isPlaying = false;
			// Tells the caller playback ended, so its UI can leave the playing state.
			mpc.onStop();
		}
	}
	
	private void doPlay(String filePath, final MediaPlayerCallback mpc) {
		mMediaPlayerCallback = mpc;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(true);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayerCallback.onStop();
					stopPlayVoice();
				}
			});
			isPlaying = true;
			playSource = filePath;
			TaskVoiceRecorder.currentPlayListener = this;
			mediaPlayer.start();
			mMediaPlayerCallback.onStart();
		} catch (Exception e) {
			MyLogger.getLogger("all").d(e.toString());
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			// Prefers the callback of the instance that started playback over this instance's own.
			MediaPlayerCallback callback = currentPlayListener != null
					? currentPlayListener.mMediaPlayerCallback : mMediaPlayerCallback;
			if (callback != null) {
				callback.onStop();
			}
		}
		// Cleared even when no player exists, so the flag always ends false.
		isPlaying = false;
	}
}
