/*
 * Lets the user pan and pinch-zoom a picture behind a fixed square clip frame, then saves the
 * framed square as an image file and returns its path. onCreate decodes the file named by the
 * "file" extra, scales it with ImageUtil to the clip length, centres it with setCenter and
 * attaches the touch and click handlers. onTouch edits mainMatrix through savedMatrix and matrix1,
 * using CheckDrag to bound drags and matrixCheck to accept or reject zooms. On confirm, getBitmap
 * captures the window's drawing cache and cuts the clip square out of it, shifted down by the
 * height measured in getBarHeight.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.view.ClipView;

import java.io.IOException;

public class ProfileCaptureActivity extends Activity implements
		View.OnTouchListener, android.view.View.OnClickListener {
	
	/**
	 * mainMatrix is the matrix shown on the image view. savedMatrix keeps its value from the start
	 * of a gesture, so each move applies the whole offset or scale from that origin instead of
	 * adding up per-event steps. matrix1 is the candidate result that is checked before it is
	 * copied into mainMatrix.
	 */
	private Matrix mainMatrix = new Matrix();
	private Matrix matrix1 = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private ClipView clipview;
	private ImageView srcPic;
	private static final String TAG = "11";
	private int screenWidth;
	private int screenHeight;
	/**
	 * Both heights are filled by getBarHeight just before cropping; titleBarHeight is added to the
	 * clip's top to find the square inside the window screenshot.
	 */
	int statusBarHeight = 0;
	int titleBarHeight = 0;
	private RelativeLayout config_capture_head;
	private Button sure;

	/**
	 * One finger enters DRAG, a second finger more than 10 pixels away enters ZOOM, and lifting
	 * any finger returns to NONE.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	/**
	 * start is where a drag began, mid is the zoom pivot between two fingers, and oldDist is the
	 * finger spacing when the zoom began.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private Bitmap bitmap;
	private Bitmap native_bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_capture);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		this.screenWidth = width;
		this.screenHeight = height;
		String file = getIntent().getStringExtra("file");
		config_capture_head = (RelativeLayout) findViewById(R.id.config_capture_head);
		clipview = (ClipView) findViewById(R.id.clipview);
		srcPic = (ImageView) findViewById(R.id.config_src_pic);
		try {
			// If decoding runs out of memory or yields null, a toast is shown and the activity
			// finishes; the return stops the rest of the setup.
			bitmap = ImageUtil.decodeScaleImage(file, screenWidth, screenHeight);
			bitmap = ImageUtil.zoomToClipView(bitmap, clipview.getClipLength());
		} catch (OutOfMemoryError e) {
			MyLogger.getLogger("all").e("", e);
			Toast.makeText(ProfileCaptureActivity.this, "内存已满，请清理内存", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (bitmap == null) {
			Toast.makeText(ProfileCaptureActivity.this, "内存已满，请清理内存", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// Centring changes mainMatrix, so it runs before that matrix is applied to the view
			// below.
			setCenter();
			srcPic.setImageBitmap(bitmap);
			srcPic.setOnTouchListener(this);
			sure = (Button) findViewById(R.id.config_btn_confirm);
			sure.setOnClickListener(this);
			srcPic.setImageMatrix(mainMatrix);
			// Back and cancel only finish, so the caller receives the default canceled result with
			// no data.
			findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ProfileCaptureActivity.this.finish();
				}
			});
			findViewById(R.id.config_btn_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ProfileCaptureActivity.this.finish();
				}
			});
		}
		
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		// Masking removes the pointer index bits, so second-finger down and up events match
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(mainMatrix);
			start.set(event.getX(), event.getY());
			MyLogger.getLogger("all").d("mode=DRAG");
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			MyLogger.getLogger("all").d("oldDist=" + oldDist);
			// A spacing of 10 pixels or less keeps the current mode; this keeps oldDist, the later
			// divisor, away from near zero.
			if (oldDist > 10f) {
				savedMatrix.set(mainMatrix);
				midPoint(mid, event);
				mode = ZOOM;
				MyLogger.getLogger("all").d("mode=ZOOM");
			}
			break;

		// Lifting either finger of a zoom ends the gesture, and the finger left down does not drag
		// until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			MyLogger.getLogger("all").d("mode=NONE");
			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {
				// The offset is measured from the gesture start: a start of (100,200) and a
				// current point of (130,180) give (30,-20), applied to savedMatrix.
				matrix1.set(savedMatrix);
				float drag_x = event.getX() - start.x;
				float drag_y = event.getY() - start.y;
				matrix1.set(CheckDrag(matrix1, drag_x, drag_y));
				mainMatrix.set(matrix1);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				MyLogger.getLogger("all").d("newDist=" + newDist);
				if (newDist > 10f) {
					matrix1.set(savedMatrix);
					// Scale is relative to the spacing at zoom start: fingers 100 px apart that
					// move to 150 px give 1.5 about mid. If matrixCheck rejects the candidate,
					// mainMatrix keeps its last accepted value.
					float scale = (newDist / oldDist);
					matrix1.postScale(scale, scale, mid.x, mid.y);
					if (matrixCheck())
						mainMatrix.set(matrix1);
				}
			}
			break;
		}

		view.setImageMatrix(mainMatrix);
		return true;
	}

	/**
	 * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; it is called only for
	 * two-finger events.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onClick(View v) {
		// The crop is saved to a fixed file name under RCSApp.MTC_DATA_PATH, and the caller
		// receives that path in the "bitmap" extra rather than the image itself.
		Bitmap fianBitmap = getBitmap();
		if (fianBitmap == null) {
			Toast.makeText(ProfileCaptureActivity.this, "图片加载失败", Toast.LENGTH_LONG).show();
			finish();
		} else {
			String tmp = RCSApp.MTC_DATA_PATH +"/avstar123.jpg";
			ImageUtil.saveMyBitmap(tmp, fianBitmap);
			Intent intent = new Intent();
			intent.putExtra("bitmap", tmp);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private Bitmap getBitmap() {
		Bitmap screenShoot = null;
		Bitmap finalBitmap = null;
		// The crop's vertical offset depends on titleBarHeight, so the heights are measured first.
		// If the crop rectangle falls outside the screenshot, createBitmap throws
		// IllegalArgumentException, which is caught below with a prompt to choose again.
		getBarHeight();
		screenShoot = takeScreenShot();
		if (screenShoot == null) {
			Toast.makeText(ProfileCaptureActivity.this, "内存已满，请清理内存", Toast.LENGTH_LONG).show();
		} else {
			try {
				finalBitmap = Bitmap.createBitmap(screenShoot,
						clipview.getmLeft(), clipview.getmTop()+titleBarHeight,
						clipview.getClipLength(), clipview.getClipLength());
				// Above 2 MB the crop is rescaled. The divisor is the larger of width/480 and
				// height/480 of the crop, e.g. 1080x1080 gives s=2 and a 540x540 result.
				// When both sides are under 480, s is 0 and the s>0 guard skips the division.
				if(finalBitmap.getByteCount()>1024*1024*2){
					int bw=finalBitmap.getWidth();
					int bh=finalBitmap.getHeight();
					int max = 480;
					int s1 = bw / max;
					int s = s1;
					if(bw>max||bh>max){
						if(s1>bh/max){
							s =s1;
						}else{
							s = bh/max;
						}
                    }
					if(s>0){
					finalBitmap = ImageUtil.zoomBitmap(finalBitmap, bw /s,
							bh /s);
					}
				}
			} catch (OutOfMemoryError e) {
				Toast.makeText(ProfileCaptureActivity.this, "内存已满，请清理内存", Toast.LENGTH_LONG).show();
				MyLogger.getLogger("all").e("",e);
				finalBitmap = null;
			} catch (NullPointerException e) {
				// A null pointer is only logged, with no toast; onClick then reports the failure.
				MyLogger.getLogger("all").e("",e);
				finalBitmap = null;
			} catch (IllegalArgumentException e) {
				Toast.makeText(ProfileCaptureActivity.this, "请重新选择", Toast.LENGTH_LONG).show();
				MyLogger.getLogger("all").e("",e);
				finalBitmap = null;
			}
		}
		return finalBitmap;
	}

	/**
	 * statusBarHeight is the top of the visible window frame; titleBarHeight is the content view's
	 * top within the window plus the header's height.
	 */
	private void getBarHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		int contenttop = getWindow()
				.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		titleBarHeight = contenttop +  
				config_capture_head.getHeight();
	}

	/**
	 * The decor view's cache holds everything drawn in the window, including the header and the
	 * clip overlay. Caching stays enabled after the call.
	 */
	private Bitmap takeScreenShot() {
		View view = this.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Picks a decode sample size from the ratio of the shorter side: for 4000x3000 and 800x600,
	 * width is greater, so round(3000/600) gives 5. It returns 1 when both sides already fit.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			if (width > height) {
				inSampleSize = heightRatio;
			} else {
				inSampleSize = widthRatio;
			}
		}

		return inSampleSize;
	}

	public static Bitmap loadBitmap(String imgpath) {
		return BitmapFactory.decodeFile(imgpath);
	}
	
	/**
	 * EXIF orientation values 90, 180 and 270 rotate the decoded image; every other value,
	 * including flips, gives 0. If EXIF cannot be read, the error is logged and the image is
	 * returned unrotated.
	 */
	public static Bitmap loadBitmap(String imgpath,boolean adjustOritation){
		if (!adjustOritation) {
			return loadBitmap(imgpath);
		}
		else
		{
			Bitmap bm = loadBitmap(imgpath);
			int digree = 0;
			ExifInterface exif = null;
			try{
				exif = new ExifInterface(imgpath);
			}catch(IOException e){
				MyLogger.getLogger("all").e("", e);
				exif = null;
			}
			if (exif != null) {
				int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					digree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					digree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					digree = 270;
					break;
				default:
					digree = 0;
					break;
				}
			}
			if (digree != 0) {
				Matrix m = new Matrix();
				m.postRotate(digree);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m, true);
			}
			return bm;
		}
				
	}

	/**
	 * With both flags true, centring is applied on both axes.
	 */
	private void setCenter() {
		setCenter(true, true);
	}

	private void setCenter(boolean horizontal, boolean vertical) {
		Matrix mMatrix = new Matrix();
		mMatrix.set(mainMatrix);
		// The mapped rectangle starts at the header height, not zero, so its top is pushed down by
		// the header.
		RectF mRectF = new RectF(0, config_capture_head.getHeight()
, bitmap.getWidth(), bitmap.getHeight());

		mMatrix.mapRect(mRectF);

		float height = mRectF.height();
		float width = mRectF.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			if (height < screenHeight) {
				// A short image is centred in the screen height minus the status bar and then
				// raised by 50 dp. With screenHeight 1920, height 1080, status bar 60 and 50 dp =
				// 150 px, the target top is 390 - 150 = 240, and deltaY = 240 - top.
				deltaY = (screenHeight - height-Utility.getStatusBarHeight(getApplicationContext()))/2 - Utility.dip2px(this, 50)
						- mRectF.top;
			} else if (mRectF.top > 0) {
				deltaY = -(mRectF.top);
			} else if (mRectF.bottom < screenHeight) {
				deltaY = screenHeight - mRectF.bottom;
			}
		}

		if (horizontal) {
			// A narrow image is centred; a wide one is pulled back to the screen edge when a gap
			// appears on the left or right.
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - mRectF.left;
			} else if (mRectF.left > 0) {
				deltaX = -mRectF.left;
			} else if (mRectF.right < screenWidth) {
				deltaX = screenWidth - mRectF.right;
			} else {
				deltaX = (screenWidth - width) / 2;
			}
		}

		mainMatrix.postTranslate(deltaX, deltaY);
	}

	// Limits the drag so that the image edges do not move inside the clip area.
	private Matrix CheckDrag(Matrix matr, float drag_x, float drag_y) {
		// The corners come from the matrix values, which holds while the matrix only scales and
		// translates. The drag is clamped so that the left edge stays at or left of the clip's
		// left side, the right edge at or right of its right side, and likewise for top and
		// bottom. For example, with x1 = 50, clip left 100 and drag 80, the result is 130 > 100,
		// so the drag becomes 50.
		Matrix matrix = new Matrix();
		matrix.set(matr);
		float[] values = new float[9];
		matrix.getValues(values);
		float x1 = values[0] * 0 + values[1] * 0 + values[2];
		float y1 = values[3] * 0 + values[4] * 0 + values[5];
		float x2 = values[0] * bitmap.getWidth() + values[1] * 0 + values[2];
		float y2 = values[3] * bitmap.getWidth() + values[4] * 0 + values[5];
		float x3 = values[0] * 0 + values[1] * bitmap.getHeight() + values[2];
		float y3 = values[3] * 0 + values[4] * bitmap.getHeight() + values[5];
		float x4 = values[0] * bitmap.getWidth() + values[1]
				* bitmap.getHeight() + values[2];
		float y4 = values[3] * bitmap.getWidth() + values[4]
				* bitmap.getHeight() + values[5];

		if (drag_x > 0) {
			if ((x1 + drag_x) > clipview.getmLeft()) {
				drag_x = clipview.getmLeft() - x1;
			}
		} else {
			if ((x2 + drag_x) < clipview.getmRight()) {
				drag_x = clipview.getmRight() - x2;
			}
		}
		if (drag_y > 0) {
			if ((y1 + drag_y) > clipview.getmTop()) {
				drag_y = clipview.getmTop() - y1;
			}
		} else {
			if ((y3 + drag_y) < clipview.getmBottom()) {
				drag_y = clipview.getmBottom() - y3;
			}
		}
		matrix.postTranslate(drag_x, drag_y);

		return matrix;
	}

	/**
	 * Accepts a zoom candidate only when the mapped top edge is at least the clip length and at
	 * most three screen widths; with a clip of 600 and a screen of 1080, that is 600 to 3240.
	 * After that, the corners may not all lie on one side of any clip border: not all left of the
	 * right side, not all right of the left side, not all above the bottom and not all below the
	 * top.
	 */
	private boolean matrixCheck() {

		float[] values = new float[9];
		matrix1.getValues(values);
		float x1 = values[0] * 0 + values[1] * 0 + values[2];
		float y1 = values[3] * 0 + values[4] * 0 + values[5];
		float x2 = values[0] * bitmap.getWidth() + values[1] * 0 + values[2];
		float y2 = values[3] * bitmap.getWidth() + values[4] * 0 + values[5];
		float x3 = values[0] * 0 + values[1] * bitmap.getHeight() + values[2];
		float y3 = values[3] * 0 + values[4] * bitmap.getHeight() + values[5];
		float x4 = values[0] * bitmap.getWidth() + values[1]
				* bitmap.getHeight() + values[2];
		float y4 = values[3] * bitmap.getWidth() + values[4]
				* bitmap.getHeight() + values[5];

		double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
		if (width < clipview.getClipLength()) {
			return false;
		}
		if (width > screenWidth * 3) {
			return false;
		}
		if (width < clipview.getClipLength()) {
			if (x1 < clipview.getmRight() && x2 < clipview.getmRight()
					&& x3 < clipview.getmRight() && x4 < clipview.getmRight()
					&& x1 > clipview.getmLeft() && x2 > clipview.getmLeft()
					&& x3 > clipview.getmLeft() && x4 > clipview.getmLeft()
					&& y1 < clipview.getmBottom() && y2 < clipview.getmBottom()
					&& y3 < clipview.getmBottom() && y4 < clipview.getmBottom()
					&& y1 > clipview.getmTop() && y2 > clipview.getmTop()
					&& y3 > clipview.getmTop() && y4 > clipview.getmTop()) {
				return true;
			} else {
				return false;
			}
		} else {
			if (!(x1 < clipview.getmRight() && x2 < clipview.getmRight()
					&& x3 < clipview.getmRight() && x4 < clipview.getmRight())
					&& !(x1 > clipview.getmLeft() && x2 > clipview.getmLeft()
							&& x3 > clipview.getmLeft() && x4 > clipview
							.getmLeft())
					&& !(y1 < clipview.getmBottom()
							&& y2 < clipview.getmBottom()
							&& y3 < clipview.getmBottom() && y4 < clipview
							.getmBottom())
					&& !(y1 > clipview.getmTop() && y2 > clipview.getmTop()
							&& y3 > clipview.getmTop() && y4 > clipview
							.getmTop())) {
				return true;
			} else {
				return false;
			}
		}
	}
}
