/*
 * Feeds a list showing one red packet's details: row 0 is a header about the packet and the amount
 * in the result, and each later row is one claimer from the result's unpack history.
 * setPacketDetailResult copies the result's amounts (divided by 100) and list into fields, and
 * getView reads only those fields. The header summary is chosen by the state from setDetailState,
 * so the state should be set before the list is drawn. ViewHolder caches each row's child views so
 * recycled rows are rebound without new lookups.
 */
package com.evrerel.chinamobile.redpacket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.redpacket.data.BasePackBean;
import com.evrerel.chinamobile.redpacket.data.LuckManInfo;
import com.evrerel.chinamobile.redpacket.data.PacketDetailStates;
import com.evrerel.chinamobile.redpacket.data.response.PacketDetailResult;
import com.evrerel.chinamobile.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LuckyManAdapter extends BaseAdapter {

    /**
     * View type of position 0; every other position is TYPE_LIST, so getViewTypeCount must stay at
     * 2.
     */
    private final static int TYPE_PROFILE = 0;

    private final static int TYPE_LIST = 1;

    private LayoutInflater layoutInflater;

    private Context context;

    private PacketDetailStates state;

    private PacketDetailResult res;

    /**
     * Amount from the result after dividing by 100; when positive the header shows it with a
     * deposit tip.
     */
    private double mAmount = 0;

    private BasePackBean packBean;

    private int totalPacketCount;

    private int totalUnpackSize;

    private double totalUnpackAmount;

    private double totalAmount;

    /**
     * Starts empty but is replaced by the result's list, which may be null; getCount and getItem
     * allow for that.
     */
    private ArrayList<LuckManInfo> luckManList = new ArrayList<LuckManInfo>();

    public LuckyManAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LuckyManAdapter(Context context, PacketDetailResult res) {
        this.context = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Goes through the same setter so both constructors convert amounts in one place.
        setPacketDetailResult(res);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_PROFILE;
        } else {
            return TYPE_LIST;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setDetailState(PacketDetailStates state) {
        this.state = state;
    }

    /**
     * Replaces res and copies its totals, pack and list.
     */
    public void setPacketDetailResult(PacketDetailResult res) {
        // Amounts arrive as integer hundredths and are divided by 100.0, so 1250 becomes 12.5; res
        // and its pack are dereferenced and must be non-null.
        this.res = res;
        totalUnpackAmount = res.getTotal_unpack_amount() / 100.0;
        packBean = res.getPack();
        totalAmount = packBean.getTotal_amount() / 100.0;
        mAmount = res.getAmount() / 100.0;
        // The adapter keeps the result's own list object rather than a copy of it.
        luckManList = res.getUnpack_history();
        totalPacketCount = packBean.getTotal_num();
        totalUnpackSize = res.getTotal_size();
    }

    @Override
    public int getCount() {
        // With no history the list still has one row, the header.
        if (luckManList == null) {
            return 1;
        }
        return luckManList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no backing item; row n maps to list index n - 1.
        if (position == 0) {
            return null;
        }
        return luckManList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int type = getItemViewType(position);

        // A recycled convertView always comes from a row of the same view type, so its tag holds
        // the holder with the right fields filled.
        if (convertView == null) {
            switch (type) {
                case TYPE_PROFILE:
                    convertView = layoutInflater.inflate(R.layout.luck_man_profile, null);
                    break;

                case TYPE_LIST:
                    convertView = layoutInflater.inflate(R.layout.luck_man_item, null);
                    break;
            }

            holder = new ViewHolder(convertView, type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LuckManInfo item = null;

        if (position > 0) {
            item = luckManList.get(position - 1);
        }

        switch (type) {
            case TYPE_PROFILE:
                // The header stays unbound until a result has supplied the pack.
                if (packBean != null) {
                    setLayout(holder, state);
                }

                break;

            case TYPE_LIST:
                if (item != null) {
                    holder.listName.setText(item.getUsername());
                    formatTime(holder, item.getUnpack_time());
                    // Hundredths to yuan text, e.g. 305 becomes "3.05元".
                    holder.listMoney.setText(item.getUnpack_amount() / 100.0 + "元");
                    ContactInfo.getAvatarBitmap(holder.litsAvatar, item.getImageurl(), item.getUsername());

                    // Visibility is set both ways because a recycled row may still show the marker
                    // from its last item.
                    if (item.isBest_luck()) {
                        holder.bestLuck.setVisibility(View.VISIBLE);
                    } else {
                        holder.bestLuck.setVisibility(View.GONE);
                    }
                }

                break;
        }

        return convertView;
    }

    /**
     * The unpack time is in seconds, so it is multiplied by 1000 to get the milliseconds Date
     * expects before formatting.
     */
    private void formatTime(ViewHolder holder, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeString = sdf.format(new Date(time * 1000));
        DateUtil.setTime(holder.listTime, timeString);
    }

    private void setLayout(ViewHolder holder, PacketDetailStates state) {
        ContactInfo.getAvatarBitmap(holder.avatar, packBean.getImageurl(), packBean.getUsername());
        holder.name.setText(packBean.getUsername());
        holder.blessing.setText(packBean.getWishing());

        // Both branches set visibility because the header view is recycled across rebinds.
        if (mAmount > 0) {
            holder.tvTips.setVisibility(View.VISIBLE);
            holder.tvTips.setText("钱已存至零钱账户");
            holder.llAmount.setVisibility(View.VISIBLE);
            holder.money.setText(mAmount + "");
        } else {
            holder.tvTips.setVisibility(View.GONE);
            holder.llAmount.setVisibility(View.GONE);
        }

        String redpactketState;

        // Builds the summary from the totals; e.g. ME_GROUP_GRABBING with 2 of 5 claimed and 3.5
        // of 10.0 gives "已领取2/5个，共3.5/10.0元". A state not listed leaves the previous text in
        // place.
        switch (state) {
            case ME_SINGLE_GRABBING:
                redpactketState = "红包金额" + totalAmount + "元，等待对方领取";
                // This makes the tip row visible even after the mAmount branch above hid it.
                holder.tvTips.setVisibility(View.VISIBLE);
                holder.pactketState.setText(redpactketState);
                break;

            case ME_SINGLE_FINISH:
                redpactketState = "已领取" + totalUnpackSize + "个" + "，共" + totalAmount + "元";
                holder.pactketState.setText(redpactketState);
                break;

            case ME_GROUP_GRABBING:
                redpactketState = "已领取" + totalUnpackSize + "/" + totalPacketCount + "个，共" + totalUnpackAmount
                        + "/" + totalAmount + "元";
                holder.tvTips.setVisibility(View.VISIBLE);
                holder.pactketState.setText(redpactketState);
                break;

            case ME_GROUP_FINISH:
                redpactketState = "已领取" + totalUnpackSize + "/" + totalPacketCount + "个，共" + totalAmount
                        + "元";
                holder.pactketState.setText(redpactketState);
                break;

            case OTHER_SINGLE_GRABBING:
                redpactketState = "已领取" + totalUnpackSize + "个";
                holder.pactketState.setText(redpactketState);
                break;

            case OTHER_GROUP_FINISH:
                redpactketState = "已领取" + totalUnpackSize + "/" + totalPacketCount + "个";
                holder.pactketState.setText(redpactketState);
                break;

            case OTHER_GROUP_GRABBING:
                redpactketState = "已领取" + totalUnpackSize + "/" + totalPacketCount + "个";
                holder.pactketState.setText(redpactketState);
                break;

        }

    }

    /**
     * Overrides the count taken from the pack; a later setPacketDetailResult replaces it again.
     */
    public void setTotalPacketCount(int totalPacketCount) {
        this.totalPacketCount = totalPacketCount;
    }

    /**
     * Only the fields for the holder's view type are looked up; the others stay null, and getView
     * touches only fields of the row's type.
     */
    public static class ViewHolder {
        ImageView avatar;

        TextView name;

        TextView blessing;

        TextView tvTips;

        TextView money;

        TextView pactketState;

        LinearLayout llAmount;

        ImageView bestLuck;

        ImageView litsAvatar;

        TextView listName;

        TextView listTime;

        TextView listMoney;

        private ViewHolder(View view, int type) {
            if (view != null) {
                if (type == TYPE_PROFILE) {
                    avatar = (ImageView) view.findViewById(R.id.item_avatar);
                    name = (TextView) view.findViewById(R.id.user_name);
                    blessing = (TextView) view.findViewById(R.id.blessing);
                    tvTips = (TextView) view.findViewById(R.id.tip);
                    money = (TextView) view.findViewById(R.id.money);
                    pactketState = (TextView) view.findViewById(R.id.tv_packet_state);
                    llAmount = (LinearLayout) view.findViewById(R.id.ll_packet_amount);
                } else {
                    bestLuck = (ImageView) view.findViewById(R.id.best_luck);
                    litsAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
                    listName = (TextView) view.findViewById(R.id.name);
                    listTime = (TextView) view.findViewById(R.id.list_time);
                    listMoney = (TextView) view.findViewById(R.id.money);
                }

            }
        }
    }
}
