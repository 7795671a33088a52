package com.evrerel.chinamobile.conference.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;

public class MapLoadingProgressDialog extends Dialog{

	/**
	 * A single shared dialog. It is built with the context passed in, and built again when a later
	 * call passes another one, so it always shows in the window of the screen that asks for it.
	 */
	private static MapLoadingProgressDialog mapLoadingProgressDialog = null;
	private Context context = null;
	
	public MapLoadingProgressDialog(Context context) {
		super(context);
	}
	
	public MapLoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }
	
	/**
	 * 得到自定义的progressDialog
	 * @return
	 */
	public static MapLoadingProgressDialog createDialog(Context context){
		
		if(mapLoadingProgressDialog == null || mapLoadingProgressDialog.context != context){
			mapLoadingProgressDialog = new MapLoadingProgressDialog(context, R.style.MapLoadingProgressDialogStyle);
			mapLoadingProgressDialog.context = context;
			mapLoadingProgressDialog.setContentView(R.layout.main_progress_map_loading);
			mapLoadingProgressDialog.setCanceledOnTouchOutside(false);
			mapLoadingProgressDialog.getWindow().setGravity(Gravity.CENTER);
		}
	
		return mapLoadingProgressDialog;

	}
	
	/**
	 * The animation is started here because an AnimationDrawable does not run before its window is
	 * attached. The image background must be an AnimationDrawable or the cast throws.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		
		super.onWindowFocusChanged(hasFocus);
		
		if(mapLoadingProgressDialog == null){
			return;
		}
		
		ImageView mImg_map_loading =  (ImageView) mapLoadingProgressDialog.findViewById(R.id.mImg_map_loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) mImg_map_loading.getBackground();
		animationDrawable.start();
	}
	
 	/**
	 * 设置提示文字
	 * @param msg
	 * @return
	 *
	 */
	public MapLoadingProgressDialog setMessage(String msg){
		
		// Returns null until createDialog has run. Otherwise it returns the shared instance for
		// chaining.
		if(mapLoadingProgressDialog == null) return null;
		
		TextView mTV_map_loading =  (TextView) mapLoadingProgressDialog.findViewById(R.id.mTV_map_loading);
		mTV_map_loading.setText(msg);
		return mapLoadingProgressDialog;
	}
	
	public void cancel(){
		super.cancel();
	}

}
