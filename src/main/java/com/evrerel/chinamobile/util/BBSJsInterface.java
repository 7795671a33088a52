/*
 * Bridges a WebView page's JavaScript to Android. The page calls onShow, selectImg or
 * selectContact, which open an image viewer, a bottom popup for taking or picking photos, or a
 * contact picker. The last two start activities for a result through the Context cast to Activity.
 * The hosting activity must pass results to onActivityResult with request codes 107, 1001 or 1002.
 * The result is then turned into contact JSON or uploaded images, and the JS function name saved
 * earlier is called through a javascript: URL with the data escaped.
 */
package com.evrerel.chinamobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.activity.CheckBigPicActivity;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.ui.ForwordMessageActivity;
import com.evrerel.chinamobile.more.DailyContactBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 此类为JS调用Android的中介类，同时这个类也要添加到mWebview.addJavascriptInterface中
 * 
 */
public class BBSJsInterface
{

	/**
	 * The context must be an Activity for the popup, dimming and result paths, which cast it.
	 */
	public BBSJsInterface(Context context, WebView mWebview)
	{
		this.mContext = context;
		this.mWebview = mWebview;
	}

	private Context mContext;
	private WebView mWebview;
	/**
	 * JS function name saved by selectContact and called with the chosen contacts.
	 */
	private String backContactFunc;
	/**
	 * JS function name saved by selectImg and called with the upload result.
	 */
	private String backImageFunc;
	/**
	 * Camera output path, set on the take-picture click and checked when result 1002 arrives.
	 */
	private String imagePath;
	@JavascriptInterface
	public void onShow(String[] list1, int img_position) {
		ArrayList<ImageBean> list = new ArrayList<ImageBean>();
		if (list1 != null){
			for (int i = 0; i < list1.length; i++) {
				ImageBean imageBean = new ImageBean();
				imageBean.setReal_link(list1[i]);
				list.add(imageBean);
			}
		}
		if (list != null && list.size() > 0) {
			Intent intent = new Intent(mContext, CheckBigPicActivity.class);
			intent.putParcelableArrayListExtra("pic_path", list);
			intent.putExtra("current_position", img_position);
			intent.putExtra("from", "msg");
			mContext.startActivity(intent);
		}
	}


	public void backgroundAlpha(final float bgAlpha)
	{
		// Posted to the WebView's thread because JavaScript interface calls arrive on another
		// thread; 0.5 dims the window while the popup shows and 1 restores it.
		mWebview.post(new Runnable()
		{
			@Override
			public void run() {
				WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
				lp.alpha = bgAlpha; //0.0-1.0
				((Activity) mContext).getWindow().setAttributes(lp);
			}
		});


	}

	@JavascriptInterface
	public void selectImg(String title,final String backContactFunc) {
		MyLogger.getLogger().d("selectImg title:"+title+" backContactFunc"+backContactFunc);
		this.backImageFunc=backContactFunc;
		mWebview.post(new Runnable()
		{
			@Override
			public void run() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.picture_popup_window, null);
		contentView.setContentDescription("this is picture");
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.public_bg_light_nm));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.basePopupWindow);
		// Every way of closing the popup restores full window alpha.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		contentView.findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The path is kept in imagePath because the camera result does not carry it back.
				imagePath = FileUtility.getOutputMediaFile(FileUtility.MEDIA_TYPE_IMAGE);
				Uri fileUri = Uri.fromFile(new File(imagePath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				((Activity)mContext).startActivityForResult(intent, 1002);
			}
		});
		contentView.findViewById(R.id.btn_choose_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(mContext, MailAttachmentChoosePhotoActivity.class);
				intent.putExtra("from", 4);
				intent.putExtra("number", 9);
				((Activity)mContext).startActivityForResult(intent, 1001);
			}
		});
		contentView.findViewById(R.id.btn_picture_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// Shown at the bottom of the WebView, then the window is dimmed.
		popupWindow.showAtLocation(mWebview, Gravity.BOTTOM, 0, 0);
		backgroundAlpha(0.5f);
			}
		});
	}

    //选联系人
	@JavascriptInterface
	public void selectContact(String title,String userIds,final String backContactFunc) {
		MyLogger.getLogger().d("selectContact title:"+title+" backContactFunc"+backContactFunc + " useIds:"+userIds);
		this.backContactFunc=backContactFunc;
        onSelectContact(userIds);
	}
    /**
     * 联系人选择
     */
    private void onSelectContact(String userIds) {
        Intent intent = new Intent(mContext, ForwordMessageActivity.class);
        intent.putExtra("key_request_from", 107);
		ArrayList<String> list = new ArrayList<String>();

		// Preselection is skipped for an empty string or "0"; for example "12,34" preselects the
		// uids "12" and "34".
		if (!TextUtils.isEmpty(userIds) && !userIds.equals("0")) {
			String[] selectedList = userIds.split(",");
			Collections.addAll(list,selectedList);
			intent.putStringArrayListExtra("key_selected_uid_list", list);
		}
        ((Activity)mContext).startActivityForResult(intent, 107);

    }

	/**
	 * The result code is not checked; for 107 and 1001 a null Intent does nothing, and for 1002
	 * only the file at imagePath decides, with a toast when it is missing. Other codes are
	 * ignored.
	 */
	public void onActivityResult(int requestCode, Intent data){
		switch (requestCode){
			case 107:
				if (data != null) {
					ArrayList<ContactInfo> contactList = data.getParcelableArrayListExtra("key_result_to_taskflow");
					generateContactJsonAndCallback(contactList);
				}
				break;
			case 1001:
				if (data != null) {
					List<String> paths = data.getExtras().getStringArrayList("path_list");
					upLoadFileAndCallback(paths);
				}
			    break;
			case 1002:
				if(imagePath != null && new File(imagePath).exists()){
					List<String> paths = new ArrayList<>();
					paths.add(imagePath);
					upLoadFileAndCallback(paths);
				} else {
					Toast.makeText(mContext, "照片保存出现错误，请重新拍摄！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * 根据页面选择的联系人，生成JSON指定的联系人字段
	 */
	private void generateContactJsonAndCallback(ArrayList<ContactInfo> contactList) {
		// Each contact becomes a bean with an empty head colour, its avatar, its name, and its
		// phone as user_id; fastjson serializes the list to a JSON array, which is sent together
		// with the profile uid.
		List<DailyContactBean> dailyContactBeanList = new ArrayList<>();
		for(ContactInfo contactInfo : contactList){
			DailyContactBean dailyContactBean = new DailyContactBean();
			dailyContactBean.setHeadColor("");
			dailyContactBean.setHeadImg(contactInfo.imag);
			dailyContactBean.setName(contactInfo.name);
			dailyContactBean.setUser_id(contactInfo.tele);
			dailyContactBeanList.add(dailyContactBean);
		}

		String jsonContact = JSON.toJSONString(dailyContactBeanList);
		runJSOnHtmlForContact(backContactFunc,jsonContact);
	}

	/**
	 * 上传图片,并且将结果返回给JS
	 */
	private void upLoadFileAndCallback(List<String> imagePaths){
		// Files keep the order of the paths; a non-null upload result is cast to String and passed
		// to backImageFunc, and a null result shows a toast.
		File[] files = new File[imagePaths.size()];
		int i = 0;
		for(String imagePath : imagePaths){
			files[i] = new File(imagePath);
			i++;
		}
		Utility.doBatchUploadFile(files, 1, new UploadFileTask.UploadFileListenr() {
			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onFinish(Object obj) {
				MyLogger.getLogger().d("obj:"+obj);
				if(obj !=null){
					runJSOnHtml(backImageFunc, (String)obj);
				} else {
					Toast.makeText(mContext, "图片上传失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 向页面写入数据
	 */
	private void runJSOnHtml(String js,String data) {
		// For example, fn with data it's becomes javascript:fn('it\'s').
		mWebview.loadUrl("javascript:"+js+"('" + escapeJs(data) + "')"); //调用js中的方法
	}

	private void runJSOnHtmlForContact(String js,String data){
		mWebview.loadUrl("javascript:"+js+"('" + ProfileDO.getInstance().getUid() + "','" + escapeJs(data) + "')"); //调用js中的方法
	}

	// escapes data for use inside a single-quoted JavaScript string literal
	private static String escapeJs(String data) {
		// Backslashes are doubled first so the backslashes added later are not doubled again; for
		// example a'b\c becomes a\'b\\c. Raw line breaks and U+2028/U+2029 would end the literal,
		// so they are escaped too.
		if (data == null) {
			return null;
		}
		return data.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
}
