package com.evrerel.chinamobile.commom;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CommonSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<FriendsListInfoBean> mList;
    private boolean isShwoImg;
    private int selectType;

    public CommonSelectAdapter(Context context, List<FriendsListInfoBean> list, boolean isShow) {
        mContext = context;
        mList = list;
        isShwoImg = isShow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public FriendsListInfoBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void showAvatar(String avatarUrl, SimpleDraweeView pv) {
        String defaultAvatar = "res:///2130838684";
        Uri uri;
        // A null or empty URL uses the default URI; any other string is parsed as given.
        if (TextUtils.isEmpty(avatarUrl)) {
            uri = Uri.parse(defaultAvatar);
        } else {
            uri = Uri.parse(avatarUrl);
        }
        pv.setImageURI(uri);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed; a recycled view brings back its
        // holder through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_comon_select_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isShwoImg) {
            holder.showSingleImgLayout();
            holder.tvName.setText(mList.get(position).getFriendName());
            showAvatar(mList.get(position).getAvatar(),holder.imgIcon);

        }else{
            holder.showTextLayout();
            holder.tvName.setText(mList.get(position).getFriendName());
        }
        // The keyed tag carries the row's bean next to the holder in the plain tag, so code
        // holding only the row view can recover the friend.
        convertView.setTag(R.id._id,mList.get(position));
        return convertView;
    }

    static class ViewHolder{
        @Bind(R.id.cb_select)
        CheckBox cbSelect;
        @Bind(R.id.img_icon)
       SimpleDraweeView imgIcon;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_info)
        TextView tvInfo;
        @Bind(R.id.ll_item)
        LinearLayout llItem;
        @Bind(R.id.view_divider_72dp)
        View viewDivider72dp;
        @Bind(R.id.view_divider)
        View viewDivider;

        ViewHolder(View view){
            ButterKnife.bind(this,view);
        }

        /**1带图多选布局**/
        void showImgLayout(){
            // Shows the avatar with the 72dp divider and hides the plain divider, the reverse of
            // the other two layouts.
            imgIcon.setVisibility(View.VISIBLE);
            viewDivider72dp.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.GONE);
        }

        /**2单选布局**/
        void showSingleImgLayout(){
            // Unlike the other two layouts, this one also hides the checkbox.
            imgIcon.setVisibility(View.VISIBLE);
            cbSelect.setVisibility(View.GONE);
            viewDivider72dp.setVisibility(View.GONE);
            viewDivider.setVisibility(View.VISIBLE);
        }

        /**3无图多选布局**/
        void showTextLayout(){
            imgIcon.setVisibility(View.GONE);
            viewDivider72dp.setVisibility(View.GONE);
            viewDivider.setVisibility(View.VISIBLE);
        }
    }
}
