/*
 * Wraps AudioRecord for 16-bit mono capture. InitRecording builds a recorder, trying a fixed chain
 * of audio sources, and StartRecording starts it. RecordAudio copies reads into a scratch buffer,
 * and StopRecording stops and releases the recorder. A ReentrantLock serialises reads against
 * stop, so the recorder cannot be released mid-read. _doRecInit makes the first read after each
 * stop raise the reading thread's priority. After StopRecording, a new InitRecording is needed
 * before recording again.
 */
package org.sysalia.audioengine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class LittlevideoAudioRecord {

	private Context _context;
	private AudioRecord _audioRecord = null;

	private final ReentrantLock _recLock = new ReentrantLock();
	private boolean _doRecInit = true;
	private boolean _isRecording = false;
	private int _bufferedRecSamples = 0;

	private ByteBuffer _recBuffer;
	private byte[] _tempBufRec;


	final String logTag = "LittlevideoAudioRecord";

	private static boolean runningOnJellyBeanOrHigher() {
		
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	@SuppressLint("NewApi")
	public static boolean BuiltInAECIsAvailable() {
		if (!runningOnJellyBeanOrHigher())
			return false;

		return AcousticEchoCanceler.isAvailable();
	}

	@SuppressLint("NewApi")
	private int EnableBuiltInAEC(boolean enable) {
		DoLog("BuiltInAEC is not enable");

		if (!runningOnJellyBeanOrHigher())
			return -1;

		return -2;
	}

	/**
	 * Reads fill these 960-byte buffers, so lengthInBytes passed to RecordAudio must not exceed
	 * 960.
	 */
	public LittlevideoAudioRecord() {

		try {
			_recBuffer = ByteBuffer.allocateDirect(960);

		} catch (Exception e) {
			DoLog(e.getMessage());
		}

		_tempBufRec = new byte[960];
	}

	@SuppressLint("NewApi")
	public int InitRecording(int audioSource, int sampleRate) {
		DoLog("InitRecording");

		int recBufSize = 0;
		int minRecBufSize = AudioRecord.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Requests twice the platform minimum buffer size for the given rate.
		recBufSize = minRecBufSize * 2;
		// Samples in 5 ms: 44100 / 200 = 220. This is the value that InitRecording and RecordAudio
		// return on success.
		_bufferedRecSamples = sampleRate / 200;

		// the first attempt always uses VOICE_COMMUNICATION, then falls back to other sources
		int source = AudioSource.VOICE_COMMUNICATION;
		int nCount = 0;
		// nCount numbers the attempts. Sources are tried in the order VOICE_COMMUNICATION,
		// VOICE_CALL, MIC, VOICE_RECOGNITION, VOICE_DOWNLINK, VOICE_UPLINK, and after the sixth
		// failure the loop ends with _audioRecord null.
		for (nCount = 1; ; ++nCount) {

			// have a try
			if (_audioRecord != null) {
				// Releases the previous attempt's recorder before constructing the next one.
				_audioRecord.release();
				_audioRecord = null;
			}

			try {
				_audioRecord = new AudioRecord(source, sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, recBufSize);

			} catch (Exception e) {
				DoLog("new audiorecord error:" + e.getMessage());

				if (1 == nCount) {
					source = AudioSource.VOICE_CALL;
					continue;

				} else if (2 == nCount) {
					source = AudioSource.MIC;
					continue;

				} else if (3 == nCount) {
					source = AudioSource.VOICE_RECOGNITION;
					continue;

				} else if (4 == nCount) {
					source = AudioSource.VOICE_DOWNLINK;
					continue;

				} else if (5 == nCount) {
					source = AudioSource.VOICE_UPLINK;
					continue;

				} else {

					if (_audioRecord != null) {
						_audioRecord.release();
						_audioRecord = null;
					}

					break;
				}

			}

			// The constructor can return a recorder that failed to initialise; this case advances
			// the same source chain as an exception does.
			if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				// failed to init audiorecord,
				DoLog("new audiorecord error,not inititalzed");

				if (1 == nCount) {
					source = AudioSource.VOICE_CALL;
					continue;

				} else if (2 == nCount) {
					source = AudioSource.MIC;
					continue;

				} else if (3 == nCount) {
					source = AudioSource.VOICE_RECOGNITION;
					continue;

				} else if (4 == nCount) {
					source = AudioSource.VOICE_DOWNLINK;
					continue;

				} else if (5 == nCount) {
					source = AudioSource.VOICE_UPLINK;
					continue;

				} else {

					if (_audioRecord != null) {
						_audioRecord.release();
						_audioRecord = null;
					}

					break;
				}

			} else {
				break;
			}

		}

		// result
		if (_audioRecord != null) {

			// Returns -1 when no instance remains or the remaining one is not initialized.
			if (_audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {

				return -1;
			}
		} else {
			return -1;
		}

		return _bufferedRecSamples;
	}

	/**
	 * Returns -1 when startRecording throws IllegalStateException, which happens for a recorder
	 * that is not initialised.
	 */
	public int StartRecording() {

		DoLog("StartRecording");

		try {

			if (_audioRecord != null) {
				 _audioRecord.startRecording();
				
			}
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return -1;
			
		}

		_isRecording = true;

		return 0;

	}

	public int StopRecording() {

		DoLog("StopRecording");
		// Holding the lock keeps an in-progress RecordAudio from seeing the recorder released
		// under it.
		_recLock.lock();

		try {

			if (_audioRecord != null) {

				if (_audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

					try {
						_audioRecord.stop();
						
					} catch (IllegalStateException e) {
						e.printStackTrace();
						// This return skips the release, but the finally block still resets
						// _doRecInit and unlocks.
						return -1;
					}
				}

				_audioRecord.release();
				_audioRecord = null;
			}

		} finally {
			_doRecInit = true;
			_recLock.unlock();
		}

		_isRecording = false;
		return 0;
	}

	/**
	 * Returns -2 without a recorder, -1 on a short read, and _bufferedRecSamples otherwise.
	 */
	public int RecordAudio(int lengthInBytes) {

		_recLock.lock();

		try {

			if (_audioRecord == null) {
				
				return -2;
				
			}

			if (_doRecInit) {

				try {
					// Applies to the calling thread, once after each StopRecording or
					// construction.
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

				} catch (Exception e) {
					DoLog("Set rec thread priority failed: " + e.getMessage());
				}

				_doRecInit = false;

			}

			_recBuffer.rewind();
			int r = _audioRecord.read(_tempBufRec, 0, lengthInBytes);
			// The whole 960-byte array is copied, so bytes past the read count keep data from
			// earlier reads.
			_recBuffer.put(_tempBufRec);

			

			// For example, requesting 100 bytes but getting 64 returns -1.
			if (r != lengthInBytes) {
				return -1;
			}

		} catch (Exception e) {

			DoLogErr("RecordAudio try failed: " + e.getMessage());

		} finally {
			_recLock.unlock();
		}

		return _bufferedRecSamples;

	}

	private void DoLog(String msg) {

		Log.d(logTag, msg);
	}

	private void DoLogErr(String msg) {

		Log.e(logTag, msg);
	}

}
