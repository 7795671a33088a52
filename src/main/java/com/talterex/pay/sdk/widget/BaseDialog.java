/*
 * Base for the SDK's payment dialogs. A subclass sets dialogLayoutId in its constructor, and
 * onCreate then inflates that layout and runs initView, initData and initEvent in that order. Each
 * subclass layout needs a view with id iv_cancel, because initEvent binds it unconditionally. A
 * subclass that overrides onClick must either call super or handle iv_cancel itself.
 */
package com.talterex.pay.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.talterex.pay.sdk.util.ResourceUtil;

@SuppressLint("NewApi")
public class BaseDialog extends Dialog implements android.view.View.OnClickListener {
	protected int dialogLayoutId;
	private ImageView ivCancel;
	protected Context context ;
	public BaseDialog(Context context) {
		// The dialog theme is looked up by name through ResourceUtil rather than by a compiled
		// resource id.
		super(context, ResourceUtil.getStyleId(context, "Theme.CustomDialog"));
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView and throws otherwise,
		// so these two lines cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogLayoutId);
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		Window window = getWindow();
		// Touches outside the window do not close it, so only iv_cancel, back, or a subclass's
		// buttons can close the dialog.
		setCanceledOnTouchOutside(false);
		window.setGravity(Gravity.CENTER);
	}
	
	protected void initData(){
		
	}
	
	protected void initEvent() {
		// findViewById returns null if the layout lacks iv_cancel, and the next line would then
		// throw.
		ivCancel = (ImageView) findViewById(ResourceUtil.getId(context, "iv_cancel"));
		ivCancel.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceUtil.getId(context, "iv_cancel")){
			cancel();
		}
	}
}
