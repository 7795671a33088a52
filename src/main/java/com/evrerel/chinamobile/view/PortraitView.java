/*
 * Composes a group avatar from at most four portraits on a 120-pixel square bitmap. The text
 * before the first space in each member string is looked up as a phone number. Empty numbers, the
 * user's own uid and unknown contacts are skipped. Returns null when no portrait was collected.
 */
package com.evrerel.chinamobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.desktop.ProfileDO;

import java.util.ArrayList;
import java.util.List;

/**
 * 群头像：把最多 4 个成员的头像拼成一张（成员串以空格前的号码取联系人，includeSelf 时自己排第一）。
 */
public class PortraitView {

	private static final int SIZE = 120;

	public static Bitmap createGroupPortrait(String[] members, Context context, boolean includeSelf) {
		List<Bitmap> portraits = new ArrayList<Bitmap>();
		String self = ProfileDO.getInstance().getUid();
		if (includeSelf) {
			portraits.add(ContactInfo.getAvatarBitmap(ProfileDO.getInstance().getAvatarUrl(), ProfileDO.getInstance().getName()));
		}
		for (String member : members) {
			// Checked before each member, so the user's own portrait plus three members also stops
			// the loop at four.
			if (portraits.size() >= 4) {
				break;
			}
			String tele = member == null ? "" : member.split(" ")[0];
			if (tele.length() == 0 || tele.equals(self)) {
				continue;
			}
			ContactInfo info = ContactsUtil.getInstance(context).getContactByPhone(tele);
			if (info != null) {
				portraits.add(info.getAvatarBitmap(context));
			}
		}
		if (portraits.isEmpty()) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int n = portraits.size();
		// Trace: 1 portrait fills 120×120; 2 sit side by side at 60×60 with top 30, centred
		// vertically; 3 put two on top and the third at left 30 below; 4 form a 2×2 grid.
		int cell = n == 1 ? SIZE : SIZE / 2;
		for (int i = 0; i < n; i++) {
			Bitmap b = portraits.get(i);
			if (b == null) {
				// A null avatar leaves its cell transparent.
				continue;
			}
			int left = n == 1 ? 0 : (i % 2) * cell;
			int top = n == 1 ? 0 : (n == 2 ? cell / 2 : (i / 2) * cell);
			if (n == 3 && i == 2) {
				left = cell / 2;
			}
			canvas.drawBitmap(b, null, new Rect(left, top, left + cell, top + cell), null);
		}
		return result;
	}
}
