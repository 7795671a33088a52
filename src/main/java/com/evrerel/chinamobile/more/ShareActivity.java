/*
 * Has no layout of its own. It requests share data from the EAS address joined with
 * "inviteCode/share" and handles the reply in a callback. On status 1 it passes the parsed
 * ShareBean to ShareXiaoyiActivity. Otherwise it shows a toast. It closes itself in both cases.
 */
package com.evrerel.chinamobile.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrerel.chinamobile.more.callback.GetShareCallback;
import com.evrerel.chinamobile.more.data.ShareBean;
import com.evrerel.chinamobile.more.task.GetShareDataTask;
import com.evrerel.smackx.XMPPLoginConfig;

/**
 * 应用分享：取分享数据（inviteCode/share）后打开分享页
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetShareDataTask task = new GetShareDataTask(new GetShareCallback() {
			@Override
			public void onGetShareData(String result) {
				// A reply that parses to null (for example an empty result) is treated as a
				// network failure in the else branch.
				ShareBean shareBean = JSON.parseObject(result, ShareBean.class);
				if (shareBean != null && shareBean.getStatus() == 1) {
					Intent intent = new Intent(ShareActivity.this, ShareXiaoyiActivity.class);
					intent.putExtra("ShareBean", shareBean);
					startActivity(intent);
				} else {
					Toast.makeText(ShareActivity.this, shareBean == null ? "网络连接不上，请检查网络" : shareBean.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
				// Runs on both branches, so this invisible screen never stays on the back stack.
				finish();
			}
		});
		task.execute(XMPPLoginConfig.getInstance().getEasAddress() + "inviteCode/share");
	}
}
