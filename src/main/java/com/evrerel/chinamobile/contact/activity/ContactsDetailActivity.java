/*
 * Picks a ContactInfo from the extras: it is passed directly for request_type 1, and otherwise
 * looked up by phone. Without one, it shows a toast and closes. The buttons start a chat, a call
 * or a mail. Collecting and saving a note go through server tasks, and local state and labels
 * change only after the server reports success. isCollect always mirrors the label, and doCollect
 * reads it to decide which way to toggle.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.asyncTask.AppendOrCancelContactTask;
import com.evrerel.chinamobile.contact.asyncTask.SetNoteTask;
import com.evrerel.chinamobile.mail.activity.WriteMailActivity;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.provider.RcsContract;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.URLHandler;

/**
 * 联系人详情：request_type 1 传入整个ContactInfo（"contactInfo"），2 和 3 传入号码（"contactId"）。
 * 从这里发起聊天、打电话、写邮件，收藏或取消收藏，填写备注。
 */
public class ContactsDetailActivity extends Activity implements View.OnClickListener {

	private ContactInfo contactInfo;
	private TextView tvCollect;
	private TextView tvNote;
	private EditText etNote;
	private boolean isCollect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_detail);
		Bundle bundle = getIntent().getExtras();
		// No extras gives type 0 and no lookup, so contactInfo stays null and the check below
		// closes the screen.
		int type = bundle == null ? 0 : bundle.getInt("request_type");
		if (type == 1) {
			contactInfo = bundle.getParcelable("contactInfo");
		} else if (bundle != null) {
			contactInfo = ContactsUtil.getInstance(this).getContactByPhone(bundle.getString("contactId"));
		}
		if (contactInfo == null) {
			ToastUtil.showMessage(this, "暂无数据");
			finish();
			// The return is needed because every line below dereferences contactInfo.
			return;
		}
		((TextView) findViewById(R.id.tv_name)).setText(contactInfo.name);
		((TextView) findViewById(R.id.tv_position)).setText(contactInfo.position_name);
		((TextView) findViewById(R.id.tv_department)).setText(contactInfo.organizationName);
		((TextView) findViewById(R.id.tv_phone)).setText(contactInfo.tele);
		((TextView) findViewById(R.id.tv_email)).setText(contactInfo.email);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvNote.setText(contactInfo.backup);
		etNote = (EditText) findViewById(R.id.et_note);
		tvCollect = (TextView) findViewById(R.id.tv_collect);
		findViewById(R.id.btn_chat).setOnClickListener(this);
		findViewById(R.id.btn_call).setOnClickListener(this);
		findViewById(R.id.btn_mail).setOnClickListener(this);
		findViewById(R.id.btn_save_note).setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		showCollect(isCollected());
	}

	/**
	 * Checks the local collect table by phone number. A null cursor counts as not collected, and
	 * the cursor is closed before returning.
	 */
	private boolean isCollected() {
		Cursor cursor = getContentResolver().query(RcsContract.Contact2.CONTACT_URI_COLLECT, null,
				"telephonenum = ?", new String[]{contactInfo.tele}, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * The only place isCollect changes, so the flag and the button text stay in step.
	 */
	private void showCollect(boolean collect) {
		isCollect = collect;
		tvCollect.setText(collect ? R.string.contact_cancel_collect : R.string.contact_collect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_chat:
				MessageActivity.startFromContact1V1(this, contactInfo.imacct, contactInfo.name, contactInfo.imag, contactInfo.appKeys);
				break;
			case R.id.btn_call:
				// ACTION_CALL dials at once instead of opening the dialer, and Android requires
				// the CALL_PHONE permission for it.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactInfo.tele));
				startActivity(phoneIntent);
				break;
			case R.id.btn_mail:
				Intent emailIntent = new Intent(this, WriteMailActivity.class);
				emailIntent.putExtra("type", 4);
				emailIntent.putExtra("MAIL_NAME", contactInfo.name);
				emailIntent.putExtra("MAIL_ADDRESS", contactInfo.email);
				startActivity(emailIntent);
				break;
			case R.id.tv_collect:
				doCollect();
				break;
			case R.id.btn_save_note:
				// The note is trimmed, and an empty note is still sent.
				doSetNote(etNote.getText().toString().trim());
				break;
		}
	}

	/** 收藏（type 1）或取消收藏（type 2），成功后重新拉取收藏列表 */
	private void doCollect() {
		// collect is the target state, the opposite of what is shown now. It is final so the
		// callback can use it.
		final boolean collect = !isCollect;
		AppendOrCancelContactTask task = new AppendOrCancelContactTask(new AppendOrCancelContactTask.SynResultTask() {
			@Override
			public void getSynResultTask(String result) {
				JSONObject obj = TextUtils.isEmpty(result) ? null : JSON.parseObject(result);
				// Only status 1 counts as success. An empty result is a failure too and leaves the
				// label unchanged.
				if (obj != null && obj.getIntValue("status") == 1) {
					// When un-collecting, the local row is removed here. In both directions
					// getCollectData is then called on ContactsUtil.
					if (!collect) {
						getContentResolver().delete(RcsContract.Contact2.CONTACT_URI_COLLECT,
								"telephonenum = ?", new String[]{contactInfo.tele});
					}
					ContactsUtil.getInstance(ContactsDetailActivity.this).getCollectData();
					showCollect(collect);
				} else {
					ToastUtil.showMessage(ContactsDetailActivity.this, R.string.contact_request_failed);
				}
			}
		});
		task.addNameValuePair("phone", contactInfo.tele);
		// The server expects "1" to add and "2" to remove.
		task.addNameValuePair("type", collect ? "1" : "2");
		task.execute(URLHandler.getReqeust(URLHandler.URL_FAVORITE));
	}

	private void doSetNote(final String note) {
		SetNoteTask task = new SetNoteTask(new SetNoteTask.Parser() {
			@Override
			public void onFinish() {
				// The in-memory contact, the local store and the label are updated only after the
				// server accepts the note. On failure, only a toast is shown.
				contactInfo.backup = note;
				ContactsUtil.getInstance(ContactsDetailActivity.this).updateContactNoteByPhone(contactInfo.tele, note);
				tvNote.setText(note);
			}

			@Override
			public void onFail() {
				ToastUtil.showMessage(ContactsDetailActivity.this, R.string.contact_request_failed);
			}
		});
		task.addNameValuePair("phone", contactInfo.tele);
		task.addNameValuePair("note", note);
		task.execute(URLHandler.getReqeust("setNote"));
	}

	public void onBack(View v) {
		finish();
	}
}
