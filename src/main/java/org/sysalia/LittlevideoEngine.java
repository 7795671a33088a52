/*
 * Drives camera preview, on-screen rendering and file recording through a capture object, a
 * surface renderer and a short microphone probe. The constructor caches camera info by facing.
 * startPreview creates a LittleVideoCapture that feeds frames into a LittleSurfaceRenderer built
 * on preView_. startSaveToFile then asks that renderer to write to the configured path. The engine
 * registers itself as the renderer's callbacks and forwards onBeginRender and onFileReady to
 * listeners set by the caller. isPreviewRunning_ and isSavingFile_ decide whether camera switches
 * and resolution changes restart the preview or are refused.
 */
package org.sysalia;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceView;

import java.io.IOException;

import org.sysalia.audioengine.LittlevideoAudioRecord;
import org.sysalia.videoengine.LittleSurfaceRenderer;
import org.sysalia.videoengine.LittleVideoCapture;

public class LittlevideoEngine implements FileReadyCallback,
		BeginRenderCallback {
	private static String TAG = "LittlevideoEngine";
	
	private Context context_ = null;

	// for the support resolution List
	private int numberOfCamResolutions_ = 0;
	private int[][] camResolutions_; // [width][height]
	private final static int WIDTH_IDX_ = 0;
	private final static int HEIGHT_IDX_ = 1;
	public enum CamResolutionType {
		ResolutionTypeBasic, ResolutionTypeStandard, ResolutionTypeHigh, ResolutionTypeSuper
	};

	// for the video call type
	private CamResolutionType camResolutionType_ = CamResolutionType.ResolutionTypeStandard;

	private boolean isInit = false;
	/**
	 * Set only at the end of a successful startCameraPreview and cleared by stopCameraPreview. It
	 * decides whether switching camera or changing resolution restarts the preview.
	 */
	private boolean isPreviewRunning_ = false;
	/**
	 * True from a successful startSaveToFile until stopSaveToFile or a preview stop; while set,
	 * switchCameraBackorFront refuses to switch.
	 */
	private boolean isSavingFile_ = false;

	private LittleVideoCapture videoCapture_ = null;
	private LittleSurfaceRenderer videoRender_ = null;
	/**
	 * Used only inside isMicAvailable and nulled again before that probe returns.
	 */
	private LittlevideoAudioRecord audioRecord_ = null;

	// param
	private SurfaceView preView_ = null;
	/**
	 * Optional surface handed to the capture; on each preview start its width is adjusted to the
	 * camera's aspect ratio.
	 */
	private SurfaceView localView_ = null;

	/**
	 * Stays null until setMP4SaveFilePath; startSaveToFile refuses to start while it is null.
	 */
	private String strMP4SavePath_ = null;
	// video
	public enum RatioWidthHeightType {
		RatioWidthHeight43, RatioWidthHeight169
	};

	/**
	 * Passed to the renderer as its crop type on every preview start, so a change takes effect at
	 * the next startCameraPreview.
	 */
	private RatioWidthHeightType ratioType_ = RatioWidthHeightType.RatioWidthHeight169; 

	/**
	 * Holds a facing constant rather than a camera index; it is compared with CameraInfo.facing
	 * and passed to the capture's setCameraId.
	 */
	private int cameraId_ = CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Indexed by facing value (back 0, front 1). Because refreshCameraInfo walks ids downward, the
	 * lowest id wins when two cameras share a facing.
	 */
	private Camera.CameraInfo[] cameraInfo_ = new CameraInfo[2];
	
	private FileReadyCallback fileReadyCallback_ = null;
	private BeginRenderCallback beginRenderCallback_ = null;
	
	public LittlevideoEngine(Context context) {

		context_ = context;
		
		refreshCameraInfo();
	}

	/**
	 * Opens the default camera, which is back-facing, reads its parameters and releases it in
	 * finally so the device is not left locked. On a device with no back camera, open returns
	 * null, getParameters throws, and the result is false.
	 */
	public boolean isCameraAvailable() {
		Camera camera = null;
		
		try {
			camera = Camera.open();
			camera.getParameters();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "isCameraAvailable ,Failed to open camera, skipping", e);
			return false;
		} finally {
			if (camera != null)
				camera.release();
		}
	}
	
	/**
	 * Probes the microphone end to end: init at 44100 Hz, start, then read 100 bytes. The recorder
	 * is stopped and dropped on every path before returning.
	 */
	public boolean isMicAvailable() {
		boolean ret = false;
		
		audioRecord_ = new LittlevideoAudioRecord();
		int rst = audioRecord_.InitRecording(
				MediaRecorder.AudioSource.VOICE_COMMUNICATION,
				44100);
		if (-1 == rst) {
			Log.e(TAG, "isMicAvaliable ,Failed to init audio record");
			audioRecord_ = null;
		} else {
			int recrst = audioRecord_.StartRecording();
			if (-1 == recrst) {
				Log.e(TAG, "isMicAvaliable ,Failed to start audio record");
				audioRecord_ = null;
			} else {
				
				// RecordAudio returns the 5 ms sample count (220 at 44100 Hz) on a full read, and
				// -1 or -2 on failure, so any value below 100 counts as no data.
				int getaudiorst = audioRecord_.RecordAudio(100);
				if (100 > getaudiorst) {
					
					Log.e(TAG, "isMicAvaliable ,Failed to get audio record data");
					audioRecord_.StopRecording();
					audioRecord_ = null;
					
				} else {
					
					Log.d(TAG, "isMicAvaliable , already get the audio record data");
					audioRecord_.StopRecording();
					audioRecord_ = null;
					ret = true;
				}
				
			}
		}
		
		return ret;
	}
	
	public void init() {
		
		isInit = true;

	}

	private void onUninit() {

	}

	public void setLocalPreview(SurfaceView view) {
		preView_ = view;

	}

	public void setLocalCameraPreview(SurfaceView view) { 
		localView_ = view;
	}

	public void setMP4SaveFilePath(String strFileName) {
		strMP4SavePath_ = strFileName;
	}
	

	// video attributes
	public void setWidthHeightRatio(RatioWidthHeightType type) { 
		ratioType_  = type;
	}
	
	// switch the camera:0 back, 1 front 
	public boolean switchCameraBackorFront() {
		
		boolean ret = false;
		// Switching is refused while a file is being written; an IOException from restarting the
		// preview is printed and reported as false.
		if (isSavingFile_ == false) {
			try {
				ret = switchBackFrontCamera();
				
			} catch (IOException e) {
				e.printStackTrace();
				
			}
			
		}
		return ret;
	}
	
	
	/**
	 * Returns 0 on success or -1 when startCameraPreview throws, for example when no preview view
	 * was set.
	 */
	public int startPreview() {

		int ret = 0;
		
		try {
			startCameraPreview();
			
		} catch (IOException e) {
			Log.e(TAG, "startPreview(), and catch startCamera error!");
			ret = -1;
			e.printStackTrace();
		}
			
		return ret;
	}
	

	public int stopPreview() {
		stopCameraPreview();
		return 0;
	}

	/**
	 * Checks run in order: save path, then renderer (which exists only while a preview is
	 * running), then a fresh microphone probe. Each check logs and returns false on failure.
	 */
	public boolean startSaveToFile() {
		boolean ret = false;
		if (strMP4SavePath_ == null) {
			
			Log.e(TAG, "startSaveToFile, please set the file name first!");
			
		} else {
			
			if (videoRender_ == null) {
				Log.e(TAG, "startSaveToFile, please init the render first!");
				
			} else {
				if (isMicAvailable() == false) {
					Log.e(TAG, "startSaveToFile, can't record the audio data!");
					
				} else {

					// The path is pushed to the renderer on each start, so a path set later
					// applies to the next recording.
					videoRender_.SetSaveFilePath(strMP4SavePath_);

					if (videoRender_.startSavetoFile() == false) {
						Log.e(TAG, "startSaveToFile, failed to start!!");
						
					} else {
						isSavingFile_ = true;
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	public boolean stopSaveToFile() {

		boolean ret = false;

		// The renderer is dropped by stopCameraPreview, so stopping after stopPreview returns
		// false.
		if (videoRender_ == null) {
			Log.e(TAG, "stopSaveToFile, please init the render first!");
			
		} else {

			videoRender_.stopSavetoFile();
			isSavingFile_ = false;
			
			ret = true;
		}
		return ret;
	}
	
	public void setBeginRenderCallback(BeginRenderCallback callback) {
		
		beginRenderCallback_ = callback;
	}
	

	public void setFileReadyCallback(FileReadyCallback callback) {

		fileReadyCallback_ = callback;

	}

	/**
	 * Returns 0 until the first preview start creates the capture; stopCameraPreview keeps the
	 * capture, so the last values remain available afterwards.
	 */
	public int getCameraWidth() {
		if (videoCapture_ == null) {
			
			return 0;
		} else {
			
			return videoCapture_.getCameraWidth();
		}
	}

	public int getCameraHeight() {
		if (videoCapture_ == null) {
			return 0;
			
		} else {
			
			return videoCapture_.getCameraHeight();

		}
	}

	/**
	 * Fills cameraInfo_ by facing and keeps cameraId_ if some camera has that facing; otherwise it
	 * falls back to the back camera's facing when one was found.
	 */
	private void refreshCameraInfo() {
		
		boolean  bFind = false;

		for (int camid = Camera.getNumberOfCameras() - 1; camid >= 0; --camid) {
			CameraInfo cameraInfo = new CameraInfo();
			
			Camera.getCameraInfo(camid, cameraInfo);
			cameraInfo_[cameraInfo.facing] = cameraInfo;
			
			if (cameraInfo.facing  == cameraId_) {
				bFind = true;
			}
		}
		
		if (bFind == false) {
			
			if (cameraInfo_[CameraInfo.CAMERA_FACING_BACK] != null) {
				
				cameraId_ = cameraInfo_[CameraInfo.CAMERA_FACING_BACK].facing;
				
			}
		}
		
	}

	/**
	 * Toggles between back and front facing only when the device reports more than one camera.
	 * With a single camera it returns false and leaves the facing unchanged.
	 */
	private boolean switchBackFrontCamera() throws IOException {
		
		boolean ret = false;
		int camerasCount = Camera.getNumberOfCameras();
		
		if (camerasCount > 1) {
			
			if (CameraInfo.CAMERA_FACING_FRONT == cameraId_) {
				cameraId_ = CameraInfo.CAMERA_FACING_BACK;
			} else {
				cameraId_ = CameraInfo.CAMERA_FACING_FRONT;
			}
			
			if (this.isPreviewRunning_) {
				// startCameraPreview stops the running preview first, so the new facing gets a
				// fresh renderer.
				startCameraPreview();
			}
			
			ret = true;
		}
		return ret;
	}

	/**
	 * A running preview is stopped first, which also discards the renderer. A new renderer is
	 * therefore built from preView_ on every start, while the capture object is reused.
	 */
	private void startCameraPreview() throws IOException {
		
		
		if (isPreviewRunning_ == true) {
			stopCameraPreview();
			
		}
		if (videoCapture_ == null) {
			
			videoCapture_ = new LittleVideoCapture(0L);
			
		}
		if (videoCapture_ != null) {
			
			videoCapture_.setContext(context_);

			videoCapture_.setCameraId(cameraId_);

			if (localView_ != null) {
				
				videoCapture_.setLocalPreview(localView_.getHolder());
				
			}
			
			if (cameraId_ == CameraInfo.CAMERA_FACING_BACK) {
				
			} else {
				
			}
			if (videoRender_ == null) {
				

				if (preView_ != null) {
					videoRender_ = new LittleSurfaceRenderer(preView_);
					
				}
				
			}
			

			// Reached when preView_ is null, since a renderer can be created only from that view.
			if (videoRender_ == null) {
				throw new IOException("startCameraPreview, no preview view set");
			}

			// Uses the view's current size; a view not yet laid out reports 0 by 0.
			videoRender_.changeDestRect(preView_.getWidth(),
					preView_.getHeight());

			videoRender_.setDstRectCutType(ratioType_);
			
			// The engine is registered rather than the caller's listeners, so listeners set later
			// still receive forwarded events.
			videoRender_.setFileReadyCallback(this);
			videoRender_.setBeginRenderCallback(this);
			
			videoCapture_.setVideodataCallback(videoRender_);
			
			videoCapture_.startCapture(7500, 30000);
			
			
			// Looks up the sensor orientation of the first camera whose facing matches cameraId_
			// and applies it as the preview rotation.
			for (int c = 0; c < Camera.getNumberOfCameras(); ++c) {

				CameraInfo info = new CameraInfo();
				Camera.getCameraInfo(c, info);
				
				if (cameraId_ == info.facing) {
					
					videoCapture_.setPreviewRotation(info.orientation);
					
					break;
				}
			}
			
			if (localView_ != null) {
				// Keeps the view's height and scales its width to the camera ratio; for example,
				// height 480 with a 640x480 camera gives width 640.
				int localviewWidth = localView_.getHeight() * 
						videoCapture_.getCameraWidth() / videoCapture_.getCameraHeight();
				
				localView_.setRight(localView_.getLeft() + localviewWidth);
		}
		// Reached only after every step succeeded, so a thrown IOException leaves the flag false.
		isPreviewRunning_ = true;
		Log.i(TAG, "startCameraPreview,end");
		
	}
	}
	/**
	 * Stops and discards the renderer. The capture is stopped only if a preview was running, and
	 * it is kept for reuse.
	 */
	private void stopCameraPreview() {
		
		if (videoRender_ != null) {

			videoRender_.stopRender();
		
			videoRender_ = null;
			
		
			Log.i(TAG, "stopCameraPreview end");
		
		}
	
		if (videoCapture_ != null) {

			if (isPreviewRunning_ == true) {
				
				Log.i(TAG, "stopCameraPreview begin");
				
				videoCapture_.stopCapture();
				
				videoCapture_.setLocalPreview(null);
			}
		
		}
		
		// Recording cannot outlive the renderer, so the saving flag is cleared together with the
		// preview.
		isSavingFile_ = false;
		isPreviewRunning_ = false;
	}



	/**
	 * A running preview is restarted to apply the new type. If the restart throws, -1 is returned
	 * and the preview stays stopped, because the stop already happened.
	 */
	public int setCallVideoResolutionType(CamResolutionType type) {
		int ret = 0;
		camResolutionType_ = type;

		try {

			if (isPreviewRunning_ == true) {

				stopCameraPreview();
				
				startCameraPreview();
			}

		} catch (Exception e) {
			Log.e(TAG, "setCallVideoResolutionType error");
			e.printStackTrace();
			ret = -1;
			
		}

		return ret;
	}



	public boolean isSaveToFile() {

		return isSavingFile_;
	}

	/**
	 * Invoked by the renderer; the event is dropped when no listener is set.
	 */
	@Override
	public void onBeginRender() {
		// notify that rendering has begun
		
		if (beginRenderCallback_ != null) {
			beginRenderCallback_.onBeginRender();
		}
		
	}


	/**
	 * Forwards the renderer's result unchanged; the event is dropped when no listener is set.
	 */
	@Override
	public void onFileReady(boolean Result) {
		// notify the file ready
		if (fileReadyCallback_ != null) {
			fileReadyCallback_.onFileReady(Result);
		}
		
	}

}
