/*
 * Shows one notification in detail. The title and date come from the message passed in the intent,
 * and GetDetailTask fetches the body for the message id. A JSON array reply is laid out as a
 * sequence of pictures and text blocks added to detailLayout. Any other reply that does not start
 * with "[{" is shown as plain text under the message's own picture. Each picture is downloaded by
 * a GetPictureTask, which reads only its dimensions and passes them to showImage on the UI thread;
 * showImage sizes the view before ImageLoader draws into it.
 */
package com.evrerel.chinamobile.notification.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmcc.ueprob.agent.UEProbAgent;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.notification.NotificationMessage;
import com.evrerel.chinamobile.notification.asynctask.GetDetailTask;
import com.evrerel.chinamobile.notification.callback.GetDetailCallback;
import com.evrerel.chinamobile.notification.callback.GetPictureCallback;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.http.URLHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailActivity extends Activity implements View.OnClickListener {
	private LinearLayout detailLayout;
	private TextView title;
	private TextView creatTime;
	private TextView content;
	private ImageView picture;
	/**
	 * Uses the same pattern that bindData uses to parse msg.getTime(), so only the day is shown.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private String notificationId;
	private View mBackBtn;
	private String picUrl;
	private Context mContext;
	private int imgWidth = 0;
	private int imgHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		// initView must run first, because bindData writes into the views it looks up.
		initView();
		bindData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UEProbAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UEProbAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_notification_detail_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void initView() {
		detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
		title = (TextView) findViewById(R.id.notification_title);
		creatTime = (TextView) findViewById(R.id.creat_time);
		content = (TextView) findViewById(R.id.main_content);
		picture = (ImageView) findViewById(R.id.Tv_picture);
		mBackBtn = findViewById(R.id.tv_notification_detail_back);
	}

	private void bindData() {
		mContext = this;
		NotificationMessage msg = getIntent().getParcelableExtra("notificationMsg");
		notificationId = msg.getMsgId();
		GetDetailTask getDetailTask = new GetDetailTask(new GetDetailCallback() {

			@Override
			public void showDetail(String result) {
				displayDetail(result);
			}
		});
		getDetailTask.setData(notificationId);
		String url = URLHandler.getReqeust("noticeinfo_multi");
		// The request runs asynchronously; the title, date and back button below are set before
		// its reply reaches displayDetail.
		getDetailTask.execute(url);

		title.setText(msg.getTitle());
		picUrl = msg.getPicURL();
		long time = Utility.stringToLong(msg.getTime(), "yyyy-MM-dd");
		creatTime.setText(sdf.format(new Date(time)));
		mBackBtn.setOnClickListener(this);
	}

	public void showImage(int width, int height, ImageView imageView, String original_link) {
		// A zero width or height, which loadBitMap returns when the download fails, leaves the
		// view unsized and loads nothing.
		if (width != 0 && height != 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int windowWidth = dm.widthPixels;
			// Available width is the screen width minus the 16dp margin on each side, never below
			// zero. Example: a 1080 px screen at density 3 gives 1080 − 2 × 48 = 984.
			windowWidth = windowWidth - Utility.dip2px(this, 16) * 2;
			if (windowWidth < 0) {
				windowWidth = 0;
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(Utility.dip2px(this, 16), Utility.dip2px(this, 17), Utility.dip2px(this, 16), 0);
			layoutParams.gravity = Gravity.CENTER;
			int img_width = layoutParams.width;
			// Wider pictures are shrunk to the available width with their proportions kept: a 1968
			// × 984 picture on a 984 px width gets height 984 × 0.5 = 492. Narrower ones keep
			// their own pixel size.
			if (width > img_width) {
				layoutParams.height = (int) (img_width * (Float.intBitsToFloat(height) / Float.intBitsToFloat(width)));
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			imageView.setLayoutParams(layoutParams);
			ImageLoader.getInstance().displayImage(original_link, imageView);
		}
	}

	private void displayDetail(String result) {
		try {
			// Each array entry may carry a picture and a text; the picture is added before its
			// text, and entries follow array order.
			JSONArray data = new JSONArray(result);
			for (int i = 0; i < data.length(); i++) {
				JSONObject ob = (JSONObject) data.get(i);
				String text = ob.getString("text");
				String url = ob.getString("picUrl");
				ImageView cImageView = null;
				if (!TextUtils.isEmpty(url)) {
					cImageView = new ImageView(mContext);
					cImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// The loop index becomes the view id and is looked up again just below to bind
					// the task to this view.
					cImageView.setId(i);
					detailLayout.addView(cImageView);
					GetPictureTask getPictureTask = new GetPictureTask(new GetPictureCallback() {
						
						@Override
						public void getPictureScale(int[] TempData) {
							imgHeight = TempData[0];
							imgWidth = TempData[1];
						}
					});
					getPictureTask.bindData((ImageView) findViewById(i), url);
					getPictureTask.execute(url);
				}
				if (!TextUtils.isEmpty(text)) {
					TextView cTextView = new TextView(mContext);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					lp.setMargins(Utility.dip2px(this, 16), Utility.dip2px(this, 17), Utility.dip2px(this, 16), 0);
					cTextView.setLayoutParams(lp);
					cTextView.setText(text);
					cTextView.setLineSpacing(Utility.dip2px(this, 11), 1);
					cTextView.setTextColor(getResources().getColor(R.color.cor3));
					cTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					detailLayout.addView(cTextView);
				}
			}
		} catch (JSONException e) {
			MyLogger.getLogger("Exception").e("", e);
			// A reply that is not a JSON array is shown as plain text. One that starts with "[{"
			// but fails, for example on a missing key, keeps whatever was added before the failure
			// and shows nothing more.
			if (!result.startsWith("[{")) {
				// The header picture comes from the message's own picUrl and is hidden when the
				// message has none.
				if (picUrl != null && picUrl.length() > 0) {
					picture.setVisibility(View.VISIBLE);
					GetPictureTask getPictureTask = new GetPictureTask(new GetPictureCallback() {
						
						@Override
						public void getPictureScale(int[] TempData) {
							imgHeight = TempData[0];
							imgWidth = TempData[1];
						}
					});
					getPictureTask.bindData(picture, picUrl);
					getPictureTask.execute(picUrl);
				}else {
					picture.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(result)) {
					content.setText(result);
					content.setVisibility(View.VISIBLE);
				}else {
					content.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Each task downloads one picture off the UI thread, reports its height and width to cb, then
	 * sizes and loads the bound ImageView. The declared result type is never used; doInBackground
	 * always returns null.
	 */
	class GetPictureTask extends AsyncTask<String, Void, android.R.integer>{
		GetPictureCallback cb;
		ImageView image;
		String url;
		int[] size = new int[2];
		public GetPictureTask() {
			super();
		}
		public GetPictureTask(GetPictureCallback callback) {
			super();
			cb = callback;
		}
		public void bindData(ImageView iv, String picUrl){
			image = iv;
			url = picUrl;
		}
		@Override
		protected android.R.integer doInBackground(String... params) {
			String url = params[0];
			int[] temp = loadBitMap(url);
			// Kept on this task so onPostExecute reads this picture's own size on the UI thread.
			size = temp;
			// The callback runs on the background thread, before onPostExecute.
			cb.getPictureScale(temp);
			return null;
		}
		@Override
		protected void onPostExecute(android.R.integer result) {
			super.onPostExecute(result);
			// loadBitMap returns height then width, so the indexes are swapped to match
			// showImage's width, height order.
			showImage(size[1], size[0], image, url);
		}
        
        /**
         * 从网络加载图片并读取其尺寸
         * 
         * @param original_link 图片地址
         * @return 图片的高和宽，加载失败时为0
         */
        public int[] loadBitMap(String original_link) {
            byte[] data = loadByteArrayFromNetwork(original_link);
            int result[] = new int[2];
            if (data != null) {
                // 只解码边界，读取位图的宽高
                BitmapFactory.Options options = new BitmapFactory.Options();  
                options.inSampleSize = 1;  
                // With inJustDecodeBounds set, only the image header is read and no pixels are
                // allocated; the sizes come back through options, not the returned bitmap.
                options.inJustDecodeBounds = true;  
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                result[0] = options.outHeight;
                result[1] = options.outWidth;
            }
            return result;
        }

        private byte[] loadByteArrayFromNetwork(String url) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet method = new HttpGet(url);
                HttpResponse response = httpClient.execute(method);
                HttpEntity entity = response.getEntity();
                return EntityUtils.toByteArray(entity);
            } catch (Exception e) {
                // Any failure, in the network or while reading, yields null, which loadBitMap
                // turns into {0, 0}.
                return null;
            } finally {
                // A client is created per call, and its connection manager is shut down however
                // the call ends.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        }
			
	}
}
