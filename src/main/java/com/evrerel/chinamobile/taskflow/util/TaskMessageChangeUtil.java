/*
 * Decides how each timeline entry is shown relative to the previous one, and turns a member string
 * into contact entries, using a placeholder for numbers not found in the address book.
 */
package com.evrerel.chinamobile.taskflow.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.taskflow.data.TaskChangedMessage;
import com.evrerel.chinamobile.taskflow.data.TaskMessage;

import java.util.ArrayList;

/**
 * 任务动态列表的显示规则与成员解析
 */
public class TaskMessageChangeUtil {
	/** 与上一条相隔超过此时间（毫秒）或换了作者时，重新显示头像、名字和时间 */
	private static final long SHOW_GAP = 5 * 60 * 1000;

	public static TaskChangedMessage changeTaskStatus(TaskChangedMessage last, TaskMessage status, Context context) {
		long gap = status.getCreateTime() - last.getmStatus().getCreateTime();
		String lastUid = last.getmStatus().getUser().getUserID();
		// With the limit at 300000 ms, an entry 3 minutes after one by the same author hides the
		// header and one 6 minutes after shows it. Exactly 5 minutes still hides it, and a missing
		// previous author always shows it.
		boolean show = gap > SHOW_GAP || lastUid == null || !lastUid.equals(status.getUser().getUserID());
		return new TaskChangedMessage(status, gap, show, context);
	}

	/** 通讯录中没有的人：名字为给出的名字，没有时为其号码 */
	public static ContactInfo createUnknownAvatar(Context context, String uid, String name) {
		ContactInfo contact = new ContactInfo();
		contact.tele = uid;
		contact.name = TextUtils.isEmpty(name) ? uid : name;
		return contact;
	}

	/** 逗号分隔的成员号码（除去创建者）对应的联系人 */
	public static ArrayList<ContactInfo> getTaskMember(String members, String creatorUid, Context context) {
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
		if (TextUtils.isEmpty(members)) {
			return list;
		}
		// For example, members "u1, u2,,u3" with creator u2 give contacts for u1 and u3; blanks
		// are skipped.
		for (String uid : members.split(",")) {
			uid = uid.trim();
			if (uid.length() == 0 || uid.equals(creatorUid)) {
				continue;
			}
			ContactInfo contact = ContactsUtil.getInstance(context).getContactByPhone(uid);
			list.add(contact == null ? createUnknownAvatar(context, uid, "") : contact);
		}
		return list;
	}
}
