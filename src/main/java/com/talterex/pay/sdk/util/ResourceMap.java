/*
 * Maps each resource the SDK's payment, web page and WeChat prompt screens use to an int id. Each
 * method passes a resource type ("layout", "id", "string" or "drawable") and a name to
 * MResource.getIdByName and returns its result. The class keeps no state. Most names are fixed,
 * but five methods build the name by joining a prefix to a caller-supplied part, such as a pay
 * mode, result or selection. A resource must exist under that exact combined name.
 */
package com.talterex.pay.sdk.util;

import android.content.Context;

public class ResourceMap {
	/**
	 * The layout name here must match the layout file name in the resources; renaming one without
	 * the other breaks the lookup.
	 */
	public static int getLayout_activity_payment_mode(Context context) {
		return MResource
				.getIdByName(context, "layout", "activity_payment_mode");
	}

	public static int getId_mBtn_title_goback(Context context) {
		return MResource.getIdByName(context, "id", "mBtn_title_goback");
	}

	public static int getId_mTV_title(Context context) {
		return MResource.getIdByName(context, "id", "mTV_title");
	}

	public static int getId_mTV_account_type(Context context) {
		return MResource.getIdByName(context, "id", "mTV_account_type");
	}

	public static int getId_mTV_subject(Context context) {
		return MResource.getIdByName(context, "id", "mTV_subject");
	}

	public static int getId_mTV_totalfee(Context context) {
		return MResource.getIdByName(context, "id", "mTV_totalfee");
	}

	public static int getId_mRG_paytype(Context context) {
		return MResource.getIdByName(context, "id", "mRG_paytype");
	}

	public static int getId_mBtn_bottom_pay(Context context) {
		return MResource.getIdByName(context, "id", "mBtn_bottom_pay");
	}

	public static int getId_mTV_bottom(Context context) {
		return MResource.getIdByName(context, "id", "mTV_bottom");
	}

	public static int getString_activity_payment_mode_title(Context context) {
		return MResource.getIdByName(context, "string",
				"activity_payment_mode_title");
	}

	// 关于我们对话框
	public static int getString_about_us(Context context) {
		return MResource.getIdByName(context, "string", "about_us");
	}

	public static int getString_help_centre(Context context) {
		return MResource.getIdByName(context, "string", "help_centre");
	}

	public static int getString_contact_service(Context context) {
		return MResource.getIdByName(context, "string", "contact_service");
	}

	public static int getString_copyright(Context context) {
		return MResource.getIdByName(context, "string", "copyright");
	}

	// web 页面

	public static int getLayout_activity_webview(Context context) {
		return MResource.getIdByName(context, "layout", "activity_webview");
	}

	public static int getId_mWebView(Context context) {
		return MResource.getIdByName(context, "id", "mWebView");
	}

	public static int getString_activity_webview_title(Context context) {
		return MResource
				.getIdByName(context, "string", "activity_webview_title");
	}

	// 支付选择
	/*
	 * layout: paymode_radiobutton.xml
	 */
	public static int getLayout_paymode_radiobutton(Context context) {
		return MResource.getIdByName(context, "layout", "paymode_radiobutton");
	}

	/*
	 * id: mRB_<paymode>
	 */
	public static int getId_mRB_paymode(Context context, String paymode) {
		// The pay mode is appended as given, so "card" looks up the id "mRB_card". The same pay
		// mode string must also be used for the icon and name lookups below.
		return MResource.getIdByName(context, "id", "mRB_" + paymode);
	}

	/**
	 * drawable: ic_<paymode>
	 */
	public static int getImage_ic_paymode(Context context, String paymode) {
		// For pay mode "card" this looks up the drawable "ic_card". Each pay mode offered needs
		// its own icon under this prefix.
		return MResource.getIdByName(context, "drawable", "ic_" + paymode);
	}

	/*
	 * string: paymode_<paymode>
	 */
	public static int getString_paymode_name(Context context, String paymode) {
		// For pay mode "card" this looks up the string "paymode_card".
		return MResource.getIdByName(context, "string", "paymode_" + paymode);
	}

	// 提示
	public static int getString_app_tip(Context context) {
		return MResource.getIdByName(context, "string", "app_tip");
	}

	// 选择支付方式
	public static int getString_app_choose_payment_method(Context context) {
		return MResource.getIdByName(context, "string",
				"app_choose_payment_method");
	}

	// 进度提示
	public static int getString_app_progress_msg(Context context) {
		return MResource.getIdByName(context, "string", "app_progress_msg");
	}

	// 向微信客户端发送请求的结果
	public static int getString_send_wechat_client_result(Context context,
			String result) {
		// A result of "ok" looks up "send_wechat_client_ok". There must be one string resource for
		// each result value a caller passes.
		return MResource.getIdByName(context, "string", "send_wechat_client_"
				+ result);
	}

	// 请安装微信客户端
	public static int getString_please_download_wechat_app(Context context) {
		return MResource.getIdByName(context, "string",
				"please_download_wechat_app");
	}

	// 下载微信客户端的选项
	public static int getString_download_wechat_app_selection(Context context,
			String selection) {
		// A selection of "yes" looks up "download_wechat_app_yes". Any selection value without a
		// matching string resource fails the lookup.
		return MResource.getIdByName(context, "string",
				"download_wechat_app_" + selection);
	}

}
