/*
 * Shows a GIF from either a resource id or a URI passed as the intent extras res_id and url. A
 * non-zero id is applied first, and a non-empty url then replaces it, so the url wins when both
 * are given.
 */
package com.evrerel.chinamobile.publicaccounts;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.util.MyLogger;

import pl.droidsonroids.gif.GifImageView;

public class GifActivity extends Activity {

	private GifImageView mGif;
	private String mUrl;
	private int mResId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_accounts_gif_layout);
		mGif = (GifImageView)findViewById(R.id.gifview01);
		Bundle bundle = getIntent().getExtras();
		// 0 doubles as "no resource given", matching the default used when the extra is absent.
		mResId = bundle.getInt("res_id", 0);
		mUrl = bundle.getString("url");
		if (mResId != 0) {
			initUI(mResId);
		}
		
		if (!TextUtils.isEmpty(mUrl)) {
			initUI(mUrl);
		}	
	}
	
	private void initUI(String url) {
		try {
			// Failures from parsing or loading the URI are logged, and the activity stays open.
			mGif.setImageURI(Uri.parse(url));
		} catch (Exception e) {
			MyLogger.getLogger("all").e("", e);
		}
	}
	
	private void initUI(int id) {
		
		mGif.setImageResource(id);
	}
	
}
