/*
 * Binds a list of ShareTopTen to rows of invite_rank_item, reusing rows through a ViewHolder kept
 * in each view's tag. The rank shown is the position plus one, so the list must already be in rank
 * order.
 */
package com.evrerel.chinamobile.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.more.data.ShareTopTen;

import java.util.List;

/**
 * 邀请排行榜：名次、号码、邀请人数，前三名带星
 */
public class InviteRankAdapter extends BaseAdapter {

	private final List<ShareTopTen> list;
	private final Context context;

	public InviteRankAdapter(List<ShareTopTen> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are never called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when there is none to reuse; its child views are looked
			// up once and stored in the holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_rank_item, parent, false);
			holder = new ViewHolder();
			holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.inviteNum = (TextView) convertView.findViewById(R.id.tv_invite_num);
			holder.ivStar = (ImageView) convertView.findViewById(R.id.iv_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareTopTen item = list.get(position);
		holder.rank.setText(String.valueOf(position + 1));
		holder.phone.setText(item.getPhone());
		// The count is shown with 人 appended; for example, 12 becomes 12人.
		holder.inviteNum.setText(item.getInviteNum() + "人");
		// INVISIBLE, rather than GONE, keeps the star's space so the rows line up. A reused row
		// has its star reset here as well.
		holder.ivStar.setVisibility(position < 3 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
