/*
 * A fragment that records a voice clip while a button is held, then lets the user play, pause or
 * delete it. The int in recordStatus is the single state (PREPARE, RECORDING, RECORDED, PLAYING,
 * PAUSE), and setStatu both stores it and shows the matching buttons and layers. recorderHandler
 * carries three jobs on the main thread: the delayed start of recording, the once-a-second time
 * display in timeRunnable, and recorder messages that end a recording. Each finished, failed or
 * discarded clip is reported to the host FeatherLetterActivity through onRecorded.
 */
package com.evrerel.chinamobile.featherLetter.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.featherLetter.VoiceWaveView;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.message.VoiceRecorder;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;

public class VoiceFragment extends Fragment implements View.OnClickListener {

	public static final int PREPARE = 0;
	public static final int RECORDING = 1;
	public static final int RECORDED = 2;
	public static final int PLAYING = 3;
	public static final int PAUSE = 4;

	VoiceWaveView mVoiceWaveView;
	View covertView;

	FileUtil.FileInfo mFileInfo = null;
	ImageView btnDelete;
	ImageView btnRecord;
	ImageView btnPlay;
	ImageView btnPause;
	private AnimationDrawable waveAnimation;
	FrameLayout flWave;
	RelativeLayout rlWaveBg;
	TextView tvTime;
	TextView recordTip;

	private VoiceRecorder voiceRecorder;

	/**
	 * Current UI and recorder state; change it only through setStatu so the views stay in step.
	 */
	private int recordStatus = PREPARE;

	/**
	 * Elapsed seconds shown in tvTime; timeRunnable increments it and stopTimeTask and
	 * restartTimeTask reset it to 0.
	 */
	private int rec = 0;

	private View rootView = null;
	FeatherLetterActivity pActivity = null;

	/**
	 * Timestamp of the last ACTION_DOWN, used on release to tell a tap from a hold.
	 */
	long time;
	/**
	 * Pending start-recording task posted 200 ms after the press, kept so a short tap or onPause
	 * can remove it before it runs.
	 */
	Runnable runnable;

	/**
	 * Static, so the one-second click guard is shared by every instance of this fragment.
	 */
	private static long lastClickTime;

	/**
	 * Pads one-digit values for the clock text, e.g. 7 gives "07" and 12 gives "12".
	 */
	public static String addZeroPrefix(int num) {
		if (num < 10) {
			return "0" + num;
		} else {
			return num + "";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_voice, container, false);
		initView();
		return rootView;
	}

	@Override
	public void onPause() {
		// Leaving while recording removes a start still pending, stops the recorder and keeps
		// whatever was captured; leaving while playing pauses so playback can resume from the same
		// point.
		if (recordStatus == RECORDING) {
			recorderHandler.removeCallbacks(runnable);
			int length = voiceRecorder.stopRecoding();
			finishRecording(length);
		} else if (recordStatus == PLAYING) {
			voiceRecorder.pauseMedia();
			mVoiceWaveView.pauseToDraw();
			recorderHandler.removeCallbacks(timeRunnable);
			setStatu(VoiceFragment.PAUSE);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops both playback and recording whatever the state, so the recorder is not left
		// running after the fragment is gone.
		voiceRecorder.stopPlayVoice();
		voiceRecorder.stopRecoding();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		MyLogger.getLogger().i("voice resume!");
		// Reapplies the stored state to the views, which were rebuilt by onCreateView or changed
		// while paused.
		setStatu(recordStatus);
		super.onResume();
	}

	private void initData() {
		// The cast throws ClassCastException unless the host activity is a FeatherLetterActivity.
		pActivity = (FeatherLetterActivity) getActivity();

		voiceRecorder = VoiceRecorder.getInstance();
		voiceRecorder.setContext(pActivity);
		// Gives the recorder this fragment's handler, whose case 3 messages finish a recording in
		// finishRecording.
		voiceRecorder.setHandler(recorderHandler);
	}

	private void initView() {
		mVoiceWaveView = (VoiceWaveView) rootView.findViewById(R.id.voice_bg);

		covertView = rootView.findViewById(R.id.covert);

		btnDelete = (ImageView) rootView.findViewById(R.id.voice_delete);
		btnRecord = (ImageView) rootView.findViewById(R.id.btn_record);
		btnPlay = (ImageView) rootView.findViewById(R.id.btn_play);
		btnPause = (ImageView) rootView.findViewById(R.id.btn_pause);
		flWave = (FrameLayout) rootView.findViewById(R.id.record_wave_layout);
		rlWaveBg = (RelativeLayout) rootView.findViewById(R.id.rl_vave_bg);
		tvTime = (TextView) rootView.findViewById(R.id.record_time);
		recordTip = (TextView) rootView.findViewById(R.id.click_tip);

		flWave.setBackgroundResource(R.drawable.record_wave);
		// The cast holds only if the record_wave drawable is an animation list; the animation is
		// started and stopped by the touch listener.
		waveAnimation = (AnimationDrawable) flWave.getBackground();

		// Must follow all findViewById calls because setStatu touches every one of these views.
		setStatu(PREPARE);

		btnDelete.setOnClickListener(this);
		btnRecord.setOnTouchListener(mTouchListener);
		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();

		// Any click within one second of the last accepted one is dropped before any branch runs.
		if (isFastDoubleClick()) {
			return;
		}
		switch (buttonId) {
		case R.id.voice_delete:
			// Throws away the clip, resets the clock to 00:00 and tells the activity there is no
			// recording.
			voiceRecorder.discardRecording();
			mVoiceWaveView.stop();

			stopTimeTask();
			onRecorded(null, false);
			setStatu(PREPARE);
			break;
		case R.id.btn_play:
			// From PAUSE the timer, player and wave drawing resume; from RECORDED playback starts
			// from the file in mFileInfo. The state becomes PLAYING after either branch.
			if (recordStatus == PAUSE) {
				recorderHandler.post(timeRunnable);
				voiceRecorder.playContinue();
				mVoiceWaveView.continueToDraw();
			} else if (recordStatus == RECORDED) {
				playLetterVoice(mFileInfo);
			}
			setStatu(PLAYING);
			break;
		case R.id.btn_pause:
			if (recordStatus == PLAYING) {
				voiceRecorder.pauseMedia();
				mVoiceWaveView.pauseToDraw();
				recorderHandler.removeCallbacks(timeRunnable);
				setStatu(PAUSE);
			}
			break;
		default:
			break;
		}
	}

	private void onRecorded(FileUtil.FileInfo recorder, boolean hasRecorder) {

		pActivity.setVoiceContent(recorder, hasRecorder);
	}

	// Press and hold the record button to record, release to finish
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			// The state switches to RECORDING at once, but the recorder starts only 200 ms later,
			// so a quick tap never opens the recorder.
			case MotionEvent.ACTION_DOWN: {
				MyLogger.getLogger("LetterVoice").i("ACTION_DOWN");
				try {
					time = System.currentTimeMillis();
					runnable = new Runnable() {
						@Override
						public void run() {
							MyLogger.getLogger("LetterVoice").i("\u5f00\u59cb\u5f55\u97f3");
							try {
								voiceRecorder.startRecording(null, getActivity());
								waveAnimation.start();
								mVoiceWaveView.start();
								recorderHandler.post(timeRunnable);
							} catch (Exception e) {
								MyLogger.getLogger("LetterVoice").i("\u5f55\u97f3\u51fa\u9519:" + e);
								voiceRecorder.discardRecording();
								waveAnimation.stop();
								mVoiceWaveView.stop();
								stopTimeTask();
							}
						}
					};
					view.setPressed(true);
					// Keep screen light
					pActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					setStatu(RECORDING);
					recorderHandler.postDelayed(runnable, 200);
					// Returning true keeps the following UP or CANCEL events coming to this
					// listener.
					return true;
				} catch (Exception e) {
					MyLogger.getLogger("letterVoice").e("", e);
					view.setPressed(false);
					// Allow screen closing
					pActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if (voiceRecorder != null) {
						voiceRecorder.discardRecording();
					}
					waveAnimation.stop();
					mVoiceWaveView.stop();
					setStatu(PREPARE);
					return false;
				}
			}
			// A cancelled gesture is handled exactly like a release.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				MyLogger.getLogger("LetterVoice").i("ACTION_UP");
				waveAnimation.stop();
				view.setPressed(false);
				if (recordStatus == RECORDING) {
					// Example: released 350 ms after the press, the recorder has run about 150 ms
					// and the clip is kept; released at 150 ms, the pending start is removed
					// before it ever runs and nothing is recorded.
					if ((System.currentTimeMillis() - time) > 200) {
						// Allow screen closing
						pActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						int length = voiceRecorder.stopRecoding();
						finishRecording(length);
					} else {// Cancel
						MyLogger.getLogger("LetterVoice").i("\u70b9\u51fb\u65f6\u95f4\u8fc7\u77ed");
						recorderHandler.removeCallbacks(runnable);
						voiceRecorder.discardRecording();
						mVoiceWaveView.stop();
						stopTimeTask();
						onRecorded(null, false);
						setStatu(PREPARE);
					}
				}
				return true;
			}
			}
			// Other actions, such as moves, are not consumed.
			return false;
		}

	};

	/**
	 * Each case sets all eight views explicitly, so the result does not depend on the previous
	 * state; unknown values change nothing.
	 */
	private void setStatu(int statu) {
		switch (statu) {
		case PREPARE:
			MyLogger.getLogger("LetterVoice").i("PREPARE");
			recordStatus = PREPARE;

			covertView.setVisibility(View.INVISIBLE);
			rlWaveBg.setVisibility(View.INVISIBLE);
			btnRecord.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.GONE);
			btnDelete.setVisibility(View.INVISIBLE);
			flWave.setVisibility(View.INVISIBLE);
			recordTip.setVisibility(View.VISIBLE);

			break;
		case RECORDING:
			MyLogger.getLogger("LetterVoice").i("RECORDING");
			recordStatus = RECORDING;

			covertView.setVisibility(View.GONE);
			rlWaveBg.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.VISIBLE);
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.GONE);
			btnDelete.setVisibility(View.INVISIBLE);
			flWave.setVisibility(View.VISIBLE);
			recordTip.setVisibility(View.GONE);

			break;
		case RECORDED:
			MyLogger.getLogger("LetterVoice").i("RECORDED");
			recordStatus = RECORDED;

			covertView.setVisibility(View.GONE);
			rlWaveBg.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			flWave.setVisibility(View.INVISIBLE);
			recordTip.setVisibility(View.GONE);

			break;
		case PLAYING:
			MyLogger.getLogger("LetterVoice").i("PLAYING");
			recordStatus = PLAYING;

			covertView.setVisibility(View.GONE);
			rlWaveBg.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.GONE);
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.INVISIBLE);
			flWave.setVisibility(View.INVISIBLE);
			recordTip.setVisibility(View.GONE);

			break;
		case PAUSE:
			MyLogger.getLogger("LetterVoice").i("PAUSE");
			recordStatus = PAUSE;

			covertView.setVisibility(View.GONE);
			rlWaveBg.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.GONE);
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
			btnDelete.setVisibility(View.VISIBLE);
			flWave.setVisibility(View.INVISIBLE);
			recordTip.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	private Handler recorderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int length;
			switch (msg.what) {
			// recording length reported by the recorder
			case 3:
				// arg1 holds the recorded length, handled the same way as a stop made from the
				// touch listener.
				length = msg.arg1;
				finishRecording(length);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * onStart restarts the clock from 00:00 and starts wave playback; onStop returns to RECORDED
	 * and stops the clock.
	 */
	private void playLetterVoice(FileUtil.FileInfo fi) {
		voiceRecorder.playVoice(fi.mPath, new VoiceRecorder.MediaPlayerCallback() {

			@Override
			public void onStop() {
				MyLogger.getLogger("LetterVoice").i("StopRecord");
				setStatu(RECORDED);
				recorderHandler.removeCallbacks(timeRunnable);
				mVoiceWaveView.stopPlayVoice();
			}

			@Override
			public void onStart() {
				MyLogger.getLogger("LetterVoice").i("StartPlaying");
				mVoiceWaveView.startPlayVoice();
				restartTimeTask();
			}
		});

	}

	Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			rec++;
			// Minutes and seconds wrap each hour, e.g. rec = 3725 gives 125, shown as 02:05.
			int secondKeep = rec % 3600;
			int minute = secondKeep / 60;
			int second = secondKeep % 60;
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(addZeroPrefix(minute)).append(":")
					.append(addZeroPrefix(second));
			tvTime.setText(sBuffer);
			// Reposts itself every second until removeCallbacks stops it.
			recorderHandler.postDelayed(this, 1000);
		}
	};

	private void stopTimeTask() {
		if (recorderHandler != null) {
			recorderHandler.removeCallbacks(timeRunnable);
		}
		tvTime.setText("00:00");
		rec = 0;
	}

	private void restartTimeTask() {
		tvTime.setText("00:00");
		rec = 0;
		recorderHandler.post(timeRunnable);
	}

	/**
	 * Only accepted clicks update lastClickTime: with one accepted at 0 ms, a tap at 600 ms is
	 * ignored and one at 1100 ms is accepted.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void finishRecording(int length) {
		// Allow screen closing
		pActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A positive length keeps the clip, reads its file info and reports it to the activity;
		// zero or less returns to PREPARE and shows a toast.
		if (length > 0) {
			MyLogger.getLogger("LetterVoice").i("\u5f55\u97f3\u5b8c\u6210");
			mVoiceWaveView.stopDraw();
			setStatu(RECORDED);
			recorderHandler.removeCallbacks(timeRunnable);

			mFileInfo = FileUtil.getFileInfo(getActivity(),
					voiceRecorder.getVoiceFileName(length));
			onRecorded(mFileInfo, true);
		} else {
			setStatu(PREPARE);
			stopTimeTask();
			mVoiceWaveView.stop();
			ToastUtil.showMessage(getActivity().getApplicationContext(), "\u5f55\u97f3\u65f6\u95f4\u592a\u77ed");
		}
	}
}
