/*
 * Adapts a list of contacts into grid cells that show an avatar and a name, plus a trailing add
 * cell while the task is not complete. Tapping the add cell calls onSelect on the hosting
 * activity, which is chosen by type. The list and the completed flag can be replaced later, but
 * the setters do not notify the adapter, so callers must call notifyDataSetChanged for the grid to
 * redraw.
 */
package com.evrerel.chinamobile.taskflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.taskflow.CreateTaskActivity;
import com.evrerel.chinamobile.taskflow.TaskContentActivity;

import java.util.ArrayList;

/**
 * 任务成员网格：各成员的头像与名字，未归档时末尾有一个添加成员的格子（进入选人界面）。
 * type 0 用于创建任务界面，1 用于任务详情界面。
 */
public class MemberAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<ContactInfo> mContactList;
	private final int type;
	private boolean isComplete;

	public MemberAdapter(Context context, ArrayList<ContactInfo> contactList, int type, boolean isComplete) {
		this.mContext = context;
		this.mContactList = contactList;
		this.type = type;
		this.isComplete = isComplete;
	}

	public void setmContactList(ArrayList<ContactInfo> contactList) {
		this.mContactList = contactList;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	@Override
	public int getCount() {
		// One extra cell is added for adding members unless the task is complete. Three contacts
		// give four cells (positions 0 to 2 are members, 3 is the add cell), or three cells when
		// complete.
		return mContactList.size() + (isComplete ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no backing contact, so it yields null.
		return position < mContactList.size() ? mContactList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, so the click listener attached to an add cell
		// never carries over to a member cell.
		View view = LayoutInflater.from(mContext).inflate(R.layout.taskflow_member_item, parent, false);
		ImageView avatar = (ImageView) view.findViewById(R.id.iv_member_avatar);
		TextView name = (TextView) view.findViewById(R.id.tv_member_name);
		if (position < mContactList.size()) {
			ContactInfo contact = mContactList.get(position);
			contact.showAvatar(avatar, mContext);
			name.setText(contact.name);
		} else {
			avatar.setImageResource(R.drawable.task_member_add);
			name.setText(R.string.task_add_member);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The context must be the matching activity: a CreateTaskActivity for type 0
					// and a TaskContentActivity for any other type, or the cast fails.
					if (type == 0) {
						((CreateTaskActivity) mContext).onSelect();
					} else {
						((TaskContentActivity) mContext).onSelect();
					}
				}
			});
		}
		return view;
	}
}
