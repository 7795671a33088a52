/*
 * Shows conference participants as grid cells, each with an avatar, a name and a state drawn from
 * the participant's conference status. In host mode with fewer than 7 contacts, an extra "add"
 * cell is appended after the contacts. Each avatar stores its row position in its tag, and avatar
 * taps go to the registered ICoferenceGridViewCallBack only in host mode. Each contact's status is
 * looked up in TeleConferenceManager while the cell is being bound.
 */
package com.evrerel.chinamobile.teleconference.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.teleconference.ConfConstant;
import com.evrerel.chinamobile.teleconference.TeleConferenceManager;
import com.evrerel.chinamobile.teleconference.bean.ParticipantInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ConferenceMemberAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	private ICoferenceGridViewCallBack callback;
	/**
	 * The list is held by reference and swapped whole by bindData; every position outside the add
	 * cell is an index into it.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();
	/**
	 * Host mode turns on both the trailing add cell and the avatar click handling.
	 */
	private boolean isHost = false;

	/**
	 * Caches a cell's child views in the cell's tag, so recycled cells skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		TextView name;
		ImageView avatar;
		ImageView avatar_bg;
		ImageView avatar_shadow;
		ProgressBar invitingProgressBar;
	}

	public ConferenceMemberAdapter(Context context, List<ContactInfo> data, ICoferenceGridViewCallBack callback,
			boolean isHost) {
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.contactList = data;
		this.callback = callback;
		this.isHost = isHost;
	}

	public void registerCallback(ICoferenceGridViewCallBack callback) {
		this.callback = callback;
	}

	/**
	 * A null list is ignored and the previous contacts stay bound.
	 */
	public void bindData(List<ContactInfo> data) {
		if (data != null) {
			this.contactList = data;
		}
	}

	@Override
	public int getCount() {
		// Example: a host with 6 contacts gets 7 cells, the last being "add". A host with 7
		// contacts gets 7 cells and no add cell. A non-host with 3 contacts gets 3.
		if (isHost && contactList.size() < 7) {
			return contactList.size() + 1;
		} else {
			return contactList.size();
		}

	}

	@Override
	public Object getItem(int position) {
		return contactList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tele_conference_gridview_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tele_conference_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.tele_conference_avatar);
			holder.avatar_bg = (ImageView) convertView.findViewById(R.id.tele_conference_avatar_bg);
			holder.avatar_shadow = (ImageView) convertView.findViewById(R.id.tele_conference_avatar_shadow);
			holder.invitingProgressBar = (ProgressBar) convertView.findViewById(R.id.tele_conference_item_loading_pb);
			// The listener is attached once, when the cell is inflated. It reads the position from
			// the avatar's tag, which is reset on every bind, so a recycled cell reports its
			// current row.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isHost) {
						int position = (Integer) v.getTag();
						// Repeats the add-cell test from getView, so a tap on the last cell in add
						// mode asks to add a contact instead of indexing the list.
						if (position == getCount() - 1 && isHost && contactList.size() < 7) {
							callback.onAddContact();
						} else {
							callback.onSelectContact(contactList.get(position));
						}
					}
				}
			});
			holder.avatar_bg.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is the add cell. Every child is reset because a recycled view may still show a
		// contact's state.
		if (position == getCount() - 1 && (isHost) && (contactList.size() < 7)) {
			holder.name.setText("");
			holder.avatar_bg.setVisibility(View.GONE);
			holder.avatar_shadow.setVisibility(View.GONE);
			// Cancels any pending image load on this ImageView, so a late contact avatar cannot
			// replace the add icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.tele_conference_add_btn);
			holder.avatar.setTag(position);
			holder.invitingProgressBar.clearAnimation();
			holder.invitingProgressBar.setVisibility(View.GONE);
		} else {
			// If the contact is null, the cell is left as it was when recycled.
			final ContactInfo contact = contactList.get(position);
			if (contact != null) {
				// The conference status is keyed by the contact's tele value.
				ParticipantInfo contactStatus = TeleConferenceManager.getInstance().getParicipantInfoByUid(contact.tele);
				if (contactStatus != null) {
					// CALLING shows only the avatar background. WAITING or INVITING show the
					// shadow and the animated spinner. Any other status, or no status, shows only
					// the shadow.
					if (contactStatus.getStatus().equals(ConfConstant.CALLING)) {
						holder.avatar_bg.setVisibility(View.VISIBLE);
						holder.avatar_shadow.setVisibility(View.GONE);
						holder.invitingProgressBar.clearAnimation();
						holder.invitingProgressBar.setVisibility(View.GONE);
					} else if (contactStatus.getStatus().equals(ConfConstant.WAITING) || contactStatus.getStatus().equals(ConfConstant.INVITING)) {
						holder.avatar_bg.setVisibility(View.GONE);
						holder.avatar_shadow.setVisibility(View.VISIBLE);
						holder.invitingProgressBar.setVisibility(View.VISIBLE);
						// isShown is false while the cell is detached or an ancestor is hidden.
						// Only then is the loading animation started here.
						if (!holder.invitingProgressBar.isShown()) {
							Animation ani = AnimationUtils.loadAnimation(context, R.anim.loading_ani);
							holder.invitingProgressBar.startAnimation(ani);
						}
					} else {
						holder.invitingProgressBar.clearAnimation();
						holder.invitingProgressBar.setVisibility(View.GONE);
						holder.avatar_bg.setVisibility(View.GONE);
						holder.avatar_shadow.setVisibility(View.VISIBLE);
					}
				} else {
					holder.invitingProgressBar.clearAnimation();
					holder.invitingProgressBar.setVisibility(View.GONE);
					holder.avatar_bg.setVisibility(View.GONE);
					holder.avatar_shadow.setVisibility(View.VISIBLE);
				}

				contact.showAvatar(holder.avatar, context);
				// When the name is empty, the phone number is shown in its place.
				if (TextUtils.isEmpty(contact.name)) {
					holder.name.setText(contact.tele);
				} else {
					holder.name.setText(contact.name);
				}
				holder.avatar.setTag(position);
			}
		}
		return convertView;
	}

}
