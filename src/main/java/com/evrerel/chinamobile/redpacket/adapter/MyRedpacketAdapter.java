/*
 * Feeds a list of the user's red-packet records in one mode, sent or received, fixed by the
 * constructor. Row 0 is a summary header, or an empty-state row when there are no records; every
 * later row is one record. The header's totals come from setters called before drawing, and
 * setSendNum needs the context given to the constructor. getItemViewType maps each position and
 * mode to one of five view type ids, which pick both the inflated layout and the views the
 * ViewHolder looks up, so recycled rows are rebound with matching fields.
 */
package com.evrerel.chinamobile.redpacket.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.redpacket.data.RedpacketRecordBean;
import com.evrerel.chinamobile.redpacket.util.RedPacketUtil;
import com.evrerel.chinamobile.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyRedpacketAdapter extends BaseAdapter {

    /**
     * Mode values for the constructor's type argument.
     */
    public static final int SEND = 0;

    public static final int RECEIVE = 1;

    /**
     * View type ids 0 to 4; Android requires them to lie below getViewTypeCount, which returns 5.
     * LIST_TYPE_SEND equals SEND numerically, but the two are unrelated.
     */
    public static final int PROFILE_TYPE_SEND = 1;

    public static final int PROFILE_TYPE_RECEIVE = 2;

    public static final int LIST_TYPE_SEND = 0;

    public static final int LIST_TYPE_RECEIVE = 3;

    public static final int LIST_NULL = 4;

    /**
     * Styled header text built by setSendNum; null until that setter runs.
     */
    private SpannableStringBuilder sendNum;

    private Context mContext;

    /**
     * Set by the constructor; a value other than SEND or RECEIVE gives list rows the receive
     * binding and leaves the empty-state text unset.
     */
    private int type = -1;

    private ArrayList<RedpacketRecordBean> packs;

    private double mTotalMount = 0;

    private int mReceiveNum = 0;

    private int mLuckyNum = 0;

    private String mAccount;

    public MyRedpacketAdapter(ArrayList<RedpacketRecordBean> packs, int type, Context mcontext) {
        this.packs = packs;
        this.type = type;
        this.mContext = mcontext;
    }

    public void setMount(Double mount) {
        this.mTotalMount = mount;
    }

    public void setAlipayNum(String num) {
        this.mAccount = num;
    }

    /**
     * Negative counts show as 0. The span colours just the digits: the prefix "共发出" is 3
     * characters, so 12 gives "共发出12个红包" with the span over indices 3 to 5.
     */
    public void setSendNum(int num) {
        if (num <= 0) {
            num = 0;
        }

        String temp = String.valueOf(num);

        int length = temp.length();

        sendNum = new SpannableStringBuilder("共发出" + temp + "个红包");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.cor25));
        sendNum.setSpan(redSpan, 3, length + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public void setReceiveNum(int num) {
        this.mReceiveNum = num;
    }

    public void setLuckyNum(int num) {
        this.mLuckyNum = num;
    }

    @Override
    public int getCount() {
        // A null or empty list still yields one row, the empty-state row.
        return packs == null || packs.size() == 0 ? 1 : packs.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Row i maps to record i - 1; row 0 has no record.
        return i > 0 ? packs.get(i - 1) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // List rows are typed by mode alone; row 0 is the empty-state row when there are no
        // records, otherwise the mode's header.
        if (position > 0) {
            return type == SEND ? LIST_TYPE_SEND : LIST_TYPE_RECEIVE;
        } else {
            if (packs == null || packs.size() == 0) {
                return LIST_NULL;
            } else {
                return type == SEND ? PROFILE_TYPE_SEND : PROFILE_TYPE_RECEIVE;
            }

        }

    }

    @Override
    public int getViewTypeCount() {

        return 5;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        int mType = getItemViewType(i);

        // Both list types inflate the same layout but keep separate type ids, so a recycled sent
        // row is never rebound as a received row.
        if (view == null) {
            switch (mType) {
                case PROFILE_TYPE_SEND:
                    view = LayoutInflater.from(mContext).inflate(R.layout.send_item, null);
                    break;

                case PROFILE_TYPE_RECEIVE:
                    view = LayoutInflater.from(mContext).inflate(R.layout.receive_item, null);
                    break;

                case LIST_TYPE_SEND:
                    view = LayoutInflater.from(mContext).inflate(R.layout.luck_man_item, null);
                    break;

                case LIST_TYPE_RECEIVE:
                    view = LayoutInflater.from(mContext).inflate(R.layout.luck_man_item, null);
                    break;

                case LIST_NULL:
                    view = LayoutInflater.from(mContext).inflate(R.layout.redpacket_record_null_item, null);
                    break;
            }

            holder = new ViewHolder(view, mType);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        switch (mType) {
            case LIST_TYPE_SEND:
                if (i > 0) {
                    // Visibility is reset on every bind because rows are recycled across records.
                    holder.mMoney.setVisibility(View.GONE);
                    holder.mRLMoney.setVisibility(View.VISIBLE);
                    RedpacketRecordBean item = packs.get(i - 1);
                    holder.mlogo.setVisibility(View.GONE);
                    holder.mStatus.setVisibility(View.VISIBLE);

                    // A null record stops binding after the visibility changes, leaving the row's
                    // earlier text.
                    if (item == null) {
                        break;
                    }

                    // Any rp_type other than "normal", including null, is shown as a random
                    // packet.
                    if ("normal".equals(item.getRp_type())) {
                        holder.mName.setText(R.string.normal_packet);
                    } else {
                        holder.mName.setText(R.string.random_packet);
                    }

                    RedPacketUtil.formatTime(holder.mTime, item.getPack_time());
                    holder.mMount.setText(item.getmTotalMount() + "元");

                    // Status 0, 1 and 2 mean not all claimed, all claimed and expired; any other
                    // code keeps the earlier text.
                    switch (item.getRp_status()) {
                        case 0:
                            holder.mStatus.setText("未领完");
                            break;

                        case 1:
                            holder.mStatus.setText("已领完");
                            break;

                        case 2:
                            holder.mStatus.setText("已过期");
                            break;
                    }

                    // Claimed over total: subtraction runs before the string concatenation, so
                    // total 5 with 2 left gives "3/5".
                    holder.mType.setText(item.getTotal_num() - item.getLeft_num() + "/" + item.getTotal_num());
                }

                break;

            case PROFILE_TYPE_SEND:
                // The header avatar is the signed-in profile's avatar, loaded asynchronously by
                // ImageLoader.
                ImageLoader.getInstance().displayImage(ProfileDO.getInstance().getAvatarUrl(), holder.mlogo);
                holder.mMount.setVisibility(View.VISIBLE);
                // Plain double text, e.g. 12.5 shows as "12.5" with no unit.
                holder.mMount.setText(String.valueOf(mTotalMount));
                holder.mSendNum.setText(sendNum);
                break;

            case PROFILE_TYPE_RECEIVE:
                ImageLoader.getInstance().displayImage(ProfileDO.getInstance().getAvatarUrl(), holder.mlogo);
                holder.mMount.setVisibility(View.VISIBLE);
                holder.mMount.setText(String.valueOf(mTotalMount));
                holder.mReceiverNum.setText(String.valueOf(mReceiveNum));
                holder.mLuckyNum.setText(String.valueOf(mLuckyNum));

                // An empty account leaves the view's existing text unchanged.
                if (!TextUtils.isEmpty(mAccount)) {
                    holder.mAccount.setText(getVisibleAccount(mAccount));
                }

                break;

            case LIST_TYPE_RECEIVE:
                if (i > 0) {
                    RedpacketRecordBean mItem = packs.get(i - 1);
                    holder.mMoney.setVisibility(View.GONE);
                    holder.mRLMoney.setVisibility(View.VISIBLE);
                    holder.mlogo.setVisibility(View.VISIBLE);
                    holder.mStatus.setVisibility(View.GONE);

                    if (mItem == null) {
                        break;
                    }

                    ImageLoader.getInstance().displayImage(mItem.getImageurl(), holder.mlogo);
                    holder.mName.setText(mItem.getUsername());

                    RedPacketUtil.formatTime(holder.mTime, mItem.getUnpack_time());
                    // Received rows show the claimed amount and the packet kind instead of the
                    // status, which is hidden above.
                    holder.mMount.setText(mItem.getUnPackMount() + "元");
                    if ("normal".equals(mItem.getRp_type())) {
                        holder.mType.setText("普通");
                    } else {
                        holder.mType.setText("随机");
                    }
                }

                break;

            case LIST_NULL:
                // The empty-state message depends on the mode given at construction.
                if (type == SEND) {
                    holder.mNull.setText(R.string.packet_send_none);
                } else if (type == RECEIVE) {
                    holder.mNull.setText(R.string.packet_receive_none);
                }

                break;
        }
        return view;
    }

    /**
     * Returns the account unchanged when it has text and null when it is empty.
     */
    private String getVisibleAccount(String num) {
        if (TextUtils.isEmpty(num)) {
            return null;
        }

        return num;
    }

    /**
     * Holds only the views of its own view type; lookups for other types stay null.
     */
    class ViewHolder {

        public CircleImageView mlogo;

        public TextView mName;

        public TextView mTime;

        public TextView mType;

        public TextView mStatus;

        public TextView mMoney;

        public RelativeLayout mRLMoney;

        public TextView mMount;

        public TextView mReceiverNum;

        public TextView mLuckyNum;

        public TextView mAccount;

        public TextView mSendNum;

        public TextView mNull;

        public ViewHolder(View view, int type) {
            if (view != null) {
                switch (type) {
                    case PROFILE_TYPE_SEND:
                        mlogo = (CircleImageView)view.findViewById(R.id.item_avatar);
                        mMount = (TextView)view.findViewById(R.id.money);
                        mSendNum = (TextView)view.findViewById(R.id.money_num);
                        break;

                    case PROFILE_TYPE_RECEIVE:
                        mlogo = (CircleImageView)view.findViewById(R.id.item_avatar);
                        mMount = (TextView)view.findViewById(R.id.money);
                        mReceiverNum = (TextView)view.findViewById(R.id.count_packet);
                        mLuckyNum = (TextView)view.findViewById(R.id.best_luck_times);
                        mAccount = (TextView)view.findViewById(R.id.tv_account);
                        break;

                    // Both list types share one layout, so they share the same lookups.
                    case LIST_TYPE_SEND:
                    case LIST_TYPE_RECEIVE:
                        mlogo = (CircleImageView)view.findViewById(R.id.iv_avatar);
                        mName = (TextView)view.findViewById(R.id.name);
                        mTime = (TextView)view.findViewById(R.id.list_time);
                        mMount = (TextView)view.findViewById(R.id.tv_money1);
                        mType = (TextView)view.findViewById(R.id.tv_type1);
                        mStatus = (TextView)view.findViewById(R.id.tv_status);
                        mMoney = (TextView)view.findViewById(R.id.money);
                        mRLMoney = (RelativeLayout)view.findViewById(R.id.rl_money);
                        break;

                    case LIST_NULL:
                        mNull = (TextView)view.findViewById(R.id.tv_null);
                        break;
                }
            }
        }
    }

}
