/*
 * Shows a running phone conference: the host's name, a call-time label and a grid of participants,
 * all read from the shared TeleConferenceManager singleton. The activity registers as the
 * manager's listener in onCreate and unregisters in onDestroy. Between those calls, manager
 * callbacks refresh the grid, show a toast for add, kick and recall results, update the time
 * label, or close the screen when the conference is released. Grid callbacks either open the
 * contact picker with the current members pre-selected, or offer kick and recall for a tapped
 * member. The picker's result is handed back to the manager as new participants.
 */
package com.evrerel.chinamobile.teleconference.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.activity.SelectContactTreeNewActivity;
import com.evrerel.chinamobile.teleconference.ConferenceRequestStatus;
import com.evrerel.chinamobile.teleconference.IConferenceListener;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.teleconference.adapter.ConferenceMemberAdapter;
import com.evrerel.chinamobile.teleconference.adapter.ICoferenceGridViewCallBack;

import java.util.ArrayList;

/**
 * 电话会议界面：主持人、通话时长和与会者。主持人可添加与会者（选人界面）、移出或重新呼叫某人。
 */
public class TeleConferenceActivity extends Activity implements IConferenceListener, ICoferenceGridViewCallBack {
	/**
	 * A process-wide instance, so the host and participant list outlive this screen.
	 */
	private final TeleConferenceManager manager = TeleConferenceManager.getInstance();
	private ConferenceMemberAdapter adapter;
	private TextView tvTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tele_conference);
		tvTime = (TextView) findViewById(R.id.tv_conference_time);
		// With no host, the host label keeps whatever text the layout gives it.
		ContactInfo host = manager.getHost();
		if (host != null) {
			((TextView) findViewById(R.id.tv_conference_host)).setText(host.name);
		}
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The last argument passes the manager's isHost flag on to the adapter.
		adapter = new ConferenceMemberAdapter(this, manager.getParticipantList(), this, manager.isHost());
		((GridView) findViewById(R.id.gv_conference_member)).setAdapter(adapter);
		// Registered only after the adapter exists, because every listener callback ends in
		// refresh, which uses the adapter.
		manager.registerListener(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the singleton from calling refresh or finish on this finished
		// activity.
		manager.unRegisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onAddContact() {
		Intent intent = new Intent(this, SelectContactTreeNewActivity.class);
		intent.putExtra(SelectContactTreeNewActivity.INTENT_REQUEST_FROM_KEY, SelectContactTreeNewActivity.REQ_FROM_CONFERENCE);
		// Current members' phone numbers are sent under "key_selected_uid_list", so the picker can
		// show them as already chosen.
		ArrayList<String> selected = new ArrayList<String>();
		for (ContactInfo c : manager.getParticipantList()) {
			selected.add(c.tele);
		}
		intent.putStringArrayListExtra("key_selected_uid_list", selected);
		startActivityForResult(intent, SelectContactTreeNewActivity.REQ_FROM_CONFERENCE);
	}

	@Override
	public void onSelectContact(final ContactInfo contact) {
		String[] items = { getString(R.string.conference_kick), getString(R.string.conference_recall) };
		new AlertDialog.Builder(this).setTitle(contact.name).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is the first item, kick; any other index means recall.
				if (which == 0) {
					manager.kickParticipant(contact.tele);
				} else {
					manager.reCall(contact.tele);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's conference result code with non-null data is handled; a cancel or any
		// other code is ignored, and the request code is not checked.
		if (resultCode == SelectContactTreeNewActivity.RESULT_CODE_TO_CONFERENCE && data != null) {
			ArrayList<ContactInfo> list = data.getParcelableArrayListExtra(SelectContactTreeNewActivity.RESULT_TO_CONFERENCE);
			manager.addParticipant(list);
		}
	}

	/**
	 * Rebinds the adapter to the manager's current list before notifying, and touches views, so it
	 * must run on the UI thread.
	 */
	private void refresh() {
		adapter.bindData(manager.getParticipantList());
		adapter.notifyDataSetChanged();
	}

	private void showResult(ConferenceRequestStatus status) {
		// Any status other than SUCCESS is shown as a failure.
		int text = status == ConferenceRequestStatus.SUCCESS ? R.string.conference_request_ok : R.string.conference_request_failed;
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		refresh();
	}

	@Override
	public void onNotify() {
		// Posted to the UI thread because refresh changes views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}

	@Override
	public void onRelease() {
		finish();
	}

	@Override
	public void onAdd(ConferenceRequestStatus status) {
		// Unlike onNotify, onAdd, onKick and onReCall call showResult directly, so they rely on
		// the manager calling them on the main thread.
		showResult(status);
	}

	@Override
	public void onKick(ConferenceRequestStatus status) {
		showResult(status);
	}

	@Override
	public void onReCall(ConferenceRequestStatus status) {
		showResult(status);
	}

	@Override
	public void onTimeUpdate(final String time) {
		// Posted to the UI thread, since the time text may arrive from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvTime.setText(time);
			}
		});
	}

	@Override
	public void onViewChange() {
		// A view change is handled exactly like a participant change.
		onNotify();
	}
}
