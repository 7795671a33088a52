/*
 * Shows a single team notification passed in intent extras: title, creation time, body text and an
 * optional image. onCreate binds the views, then initData reads the extras and formats the
 * timestamp. A non-empty image link goes to showImage, which sizes the view to fit the screen
 * before the image loader fills it.
 */
package com.evrerel.chinamobile.message.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TeamDetailActivty extends Activity{
	private Context mContext;
	private LinearLayout detailLayout;
	private TextView title;
	private TextView creatTime;
	private TextView content;
	private ImageView picture;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private String picUrl;
	private View mBackBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_detail);
		initView();
		initData();
	}

	private void initView(){
		detailLayout=(LinearLayout) findViewById(R.id.msg_detail_layout);
		title=(TextView) findViewById(R.id.msg_notification_title);
		creatTime=(TextView) findViewById(R.id.msg_creat_time);
		content=(TextView) findViewById(R.id.msg_main_content);
		picture=(ImageView) findViewById(R.id.msg_Tv_picture);
		mBackBtn = findViewById(R.id.msg_tv_notification_detail_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamDetailActivty.this.finish();
			}
		});
	}
	private void initData(){
		Intent intent= getIntent();
		// Without extras there is nothing to show, so the activity closes immediately.
		if(intent==null||intent.getExtras()==null){
			this.finish();
			return;
		}
		Bundle bundle=intent.getExtras();
		String Title =bundle.getString("title");
		String img=bundle.getString("img");
		String contentText=bundle.getString("content");
		// getLong gives 0 when "time" is absent, which formats as the epoch.
		Long time=bundle.getLong("time");
		// Width and height arrive as strings and must be numeric; Integer.parseInt throws
		// otherwise, including when they are missing.
		int width=Integer.parseInt((bundle.getString("width")));
		int height=Integer.parseInt((bundle.getString("height")));

		title.setText(Title);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		creatTime.setText(sdf.format(date));

		if(!TextUtils.isEmpty(img)){
			picture.setVisibility(View.VISIBLE);
			showImage(width,height,picture,img);
		}else{
			picture.setVisibility(View.GONE);
		}
		content.setText(contentText);
	}

	/**
	 * Width and height are the image's pixel size. If either is zero, the view keeps its layout
	 * and the image loads as is.
	 */
	public void showImage(int width, int height, ImageView imageView,String original_link) {
		if (width != 0 && height != 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int windowWidth = dm.widthPixels;
            // Available width is the screen minus 16 dp on each side, matching the margins set
            // below, floored at zero.
            windowWidth -= Utility.dip2px(this,16)*2;
            if(windowWidth < 0){
                windowWidth = 0;
            }
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Utility.dip2px(this,16), Utility.dip2px(this,17), Utility.dip2px(this,16), 0);
            layoutParams.gravity= Gravity.CENTER;
			int img_width = layoutParams.width;
			// Wider images are scaled down keeping their aspect ratio; e.g. 1000 px available and
			// a 2000x1000 image gives height 1000 * 0.5 = 500. Smaller images keep their own size.
			if (width > img_width) {
				layoutParams.height = (int) ((float) img_width * ((float) height / (float) width));
			} else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			imageView.setLayoutParams(layoutParams);
		}
		ImageLoader.getInstance().displayImage(original_link, imageView);
	}
}
