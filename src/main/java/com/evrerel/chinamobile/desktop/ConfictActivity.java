/*
 * Shows the offline-notify dialog layout as an untitled screen whose OK button just finishes it.
 * Leaving the screen then triggers onStop, which performs the logout work. No other state is kept.
 */
package com.evrerel.chinamobile.desktop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.message.MessageReceiveService;
import com.evrerel.chinamobile.util.MyLogger;

public class ConfictActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLogger.getLogger("all").d("confict create");
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView; Android throws if the content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_offline_notify);
		this.findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing leads into onStop, which is where the logout happens.
				ConfictActivity.this.finish();
             }
		});
	}
	/**
	 * Runs whenever the screen leaves the foreground, not only after OK. It clears the stored
	 * company and group ids and broadcasts login_response RESPONSE_TO_LOGOUT.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		RCSSharedPreferences.putString("company_id", ""); 
		RCSSharedPreferences.putString("group_id", "");
		Intent intent = new Intent("broadcast_response_chinamobile");
		intent.putExtra("login_response", MessageReceiveService.RESPONSE_TO_LOGOUT);
		ConfictActivity.this.sendBroadcast(intent);
	}
	
}
