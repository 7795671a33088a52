/*
 * Keeps one Toast per instance and reuses it, so a new message replaces the text of the current
 * toast instead of queuing another. cancelToast hides it once one exists.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
	
	private Context mContext;
	private Toast mToast;
	public ShowToast(Context mContext) {
		this.mContext = mContext;
	}
	
	public void showToast(String msg){
		
		if (null == mToast){
			mToast = Toast.makeText(mContext,msg,Toast.LENGTH_SHORT);
		}else{
			mToast.setText(msg);
		}
		mToast.show();
		
	}
	
	public void showToast(int resId){
		
		if (null == mToast){
			mToast = Toast.makeText(mContext,resId,Toast.LENGTH_SHORT);
		}else{
			mToast.setText(resId);
		}
		mToast.show();
	}
	
	public void cancelToast(){
		
		if (null != mToast){
			mToast.cancel();
		}
	}

}
