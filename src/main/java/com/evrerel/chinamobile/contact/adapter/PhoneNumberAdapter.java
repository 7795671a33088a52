/*
 * Renders the rows of a list of BaseBean items, choosing one of two layouts by each item's getType
 * value. Phone and mail items use list_phone, with an icon and a text. SMS, plain-text and
 * more-info items use list_text_center, with a single text view. setData then fills the holder
 * according to the type, and getItemViewType and getViewTypeCount report the five type constants
 * as the list's view types.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.commom.BaseBean;
import com.evrerel.chinamobile.contact.bean.PhoneKeyPairBean;

import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter  {
    private Context mContext;
    /**
     * Items whose getType should be one of the TYPE_ constants; any other value maps to view type
     * -1.
     */
    private List<BaseBean> list;
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_SMS = 1;
    public static final int TYPE_MAIL = 2;
    public static final int TYPE_NOMAL_TEXT = 3;
    public static final int TYPE_MORE_INFO = 4;

    public PhoneNumberAdapter(Context mContext, List<BaseBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BaseBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so items are not told apart by id.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        BaseBean baseBean = list.get(position);
        if (baseBean.getType() == TYPE_PHONE) {
            type = TYPE_PHONE;
        } else if (baseBean.getType() == TYPE_SMS) {
            type = TYPE_SMS;
        } else if (baseBean.getType() == TYPE_MAIL) {
            type = TYPE_MAIL;
        } else if (baseBean.getType() == TYPE_NOMAL_TEXT) {
            type = TYPE_NOMAL_TEXT;
        } else if (baseBean.getType() == TYPE_MORE_INFO) {
            type = TYPE_MORE_INFO;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five TYPE_ constants 0 to 4; the list requires getItemViewType to stay below
        // this count.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the end of the list get an empty placeholder view.
        if (position >= list.size()) {
            return new TextView(mContext);
        }
        int type = getItemViewType(position);
        ViewHolder holder = null;
        // A fresh layout is inflated for each known type, so a recycled convertView is not reused
        // and the tag check below finds no holder.
        if (type == TYPE_PHONE || type == TYPE_MAIL) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_phone, null);
        } else if (type == TYPE_SMS || type == TYPE_NOMAL_TEXT || type == TYPE_MORE_INFO) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_text_center, null);
        }
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            if (type == TYPE_PHONE || type == TYPE_MAIL) {
                holder.ivPhoneIcon = (ImageView) convertView.findViewById(R.id.iv_phone_icon);
                holder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tv_phone_num);
                holder.rlPhoneOne = (RelativeLayout) convertView.findViewById(R.id.rl_phone_one);
                holder.viewDivider72 = convertView.findViewById(R.id.view_divider72);
                holder.viewDivider = convertView.findViewById(R.id.view_divider);
            } else if (type == TYPE_SMS || type == TYPE_NOMAL_TEXT || type == TYPE_MORE_INFO) {
                // The single-text layout fills only tvPhoneNum, from tv_base. The other holder
                // fields stay null, and setData does not touch them for these types.
                holder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tv_base);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setData(holder, position, type);
        // The holder is also stored under a second key, beside the plain tag.
        convertView.setTag(R.id._id, holder);
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPhoneIcon;
        TextView tvPhoneNum;
        View viewDivider72;
        View viewDivider;
        RelativeLayout rlPhoneOne;

    }

    private void setData(ViewHolder holder, int position, int type) {
        if (type == TYPE_PHONE) {
            // Only the item at position 0 shows the call icon. Later phone rows use INVISIBLE,
            // which keeps the icon's space so the texts line up.
            if (position != 0) {
                holder.ivPhoneIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.ivPhoneIcon.setVisibility(View.VISIBLE);
            }
            holder.ivPhoneIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.address_icon_call));
            holder.tvPhoneNum.setText(list.get(position).getName());
        } else if (type == TYPE_MAIL) {
            // Only the first row of the mail section shows its icon; later mail rows use INVISIBLE.
            if (position != 0 && list.get(position - 1).getType() == TYPE_MAIL) {
                holder.ivPhoneIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.ivPhoneIcon.setVisibility(View.VISIBLE);
            }
            holder.ivPhoneIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.address_icon_mail));
            holder.tvPhoneNum.setText(list.get(position).getName());
        } else if (type == TYPE_SMS) {
            holder.tvPhoneNum.setText(list.get(position).getName());
        } else if (type == TYPE_NOMAL_TEXT) {
            holder.tvPhoneNum.setText(list.get(position).getName());
        } else if (type == TYPE_MORE_INFO) {
            // More-info items show the phone of the PhoneKeyPairBean held in getObj rather than
            // getName.
            holder.tvPhoneNum.setText(((PhoneKeyPairBean) list.get(position).getObj()).getPhone());
        }


    }

}
