/*
 * Shows an alert dialog whose positive button opens a fixed web page through ACTION_VIEW. Its
 * negative button only closes it, and this instance is the click listener for both buttons.
 */
package com.talterex.pay.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class ShowDialog implements DialogInterface.OnClickListener{

	private Context mContext;
	private AlertDialog.Builder mBuilder;

	public ShowDialog(Context context) {
		this.mContext = context;
	}

	public void show(int title, int message, CharSequence buttonMsg, String negativeText) {

		if (mBuilder == null) {
			mBuilder = new AlertDialog.Builder(mContext);
			mBuilder.create();
		} 
			// The builder is kept across calls, so every call sets the title, message and both
			// buttons again before show() builds and displays a new dialog.
			mBuilder.setTitle(title).setMessage(
					message).setPositiveButton(
							buttonMsg, this).setNegativeButton(negativeText, this).show();
		
		

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		 switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			
			break;
		case DialogInterface.BUTTON_POSITIVE:
			Uri uri = Uri.parse("http://weixin.qq.com/m"); 
			Intent it = new Intent(Intent.ACTION_VIEW, uri); 
			mContext.startActivity(it); 
			break;
		default:
			break;
		}
		// Runs for either button, so each click closes the dialog.
		dialog.dismiss();

	}

}
