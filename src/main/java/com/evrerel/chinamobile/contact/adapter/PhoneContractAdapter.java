/*
 * Feeds a sectioned Android list of either phone-book contacts or friend entries, chosen by
 * dataType (1 for contacts, 2 for friends). setData stores the source beans, and setDataList
 * flattens them into mList, optionally inserting a letter header whenever the section from
 * PinYinUtility.getSorkKey changes. getView renders each ListItem either as a header or as a
 * contact row. For contact rows, the friend and user number strings passed to setPhoneString
 * decide each contact's status badge and dataType; tapping the badge adds the contact as a friend,
 * uploading its photo first when it has one. getSectionForPosition and getPositionForSection map
 * between rows and sort-key letter codes for the list's section index.
 */
package com.evrerel.chinamobile.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.PhoneContractUtil;
import com.evrerel.chinamobile.contact.activity.PhoneContractListActivity;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.contact.bean.FriendsListInfoBean;
import com.evrerel.chinamobile.discovery.workmoments.task.NewUploadPicTask;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PinYinUtility;
import com.evrerel.chinamobile.util.StringUtils;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneContractAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    /**
     * These strings are searched for each contact number: a number found in friendListString marks
     * a friend, and one found in userListString marks a user. friendListString also grows after
     * each successful add.
     */
    private String friendListString = "", userListString = "";
    /**
     * 1 selects FriendContactInfoBean contacts. setDataList treats any other value as
     * FriendsListInfoBean friends, while getView and ListItem.getData only handle the value 2 for
     * those.
     */
    private int dataType;
    private List<FriendContactInfoBean> listContact;
    private List<FriendsListInfoBean> listFrends;
    /**
     * The rows getView actually shows, header items and contact items in display order. After the
     * list-taking constructor it stays null until setData runs, and getCount reports 0 meanwhile.
     */
    private List<ListItem> mList;
    /**
     * Set once setPhoneString has run. Until then, contacts whose numbers match neither string get
     * their status badge hidden instead of shown.
     */
    private boolean isRequestOk;
    /**
     * Avatar URL sent with a friend add when no contact photo is uploaded.
     */
    private String defaultAvatar = "http://img.contacts.example/icon_xiaoyihaoyou_default.png";


    public PhoneContractAdapter(Context mContext, int dataType) {
        this.mContext = mContext;
        this.dataType = dataType;
        mList = new ArrayList<>();
    }

    /**
     * Keeps the given contacts but builds no rows, so setData must be called before the list shows
     * anything.
     */
    public PhoneContractAdapter(Context mContext,List<FriendContactInfoBean> contacts,int dataType){
        this.mContext = mContext;
        this.listContact = contacts;
        this.dataType = dataType;
    }

    //请求返回的数据
    public void setPhoneString(String friendStr, String userStr) {
        // Does not refresh the list. Rows re-read both strings and isRequestOk on their next
        // getView, so visible rows only change after a refresh.
        this.friendListString = friendStr;
        this.userListString = userStr;
        isRequestOk = true;
    }

    //设置数据源数据源
    public void setData(List<FriendContactInfoBean> listPhoneInfoBean, boolean isChar) {
        // Replaces the contact source and rebuilds mList at once; with isChar false, no header
        // rows are added.
        this.listContact = listPhoneInfoBean;
        setDataList(isChar);

    }

    //设置小移好友数据
    public void setData(List<FriendsListInfoBean> listFriend) {
        // Friend lists are always built with letter headers, and only when dataType is not 1.
        this.listFrends = listFriend;
        setDataList(true);
    }


    //获取当前的通讯录列表
    public List<FriendContactInfoBean> getContacts(){
        return listContact;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ListItem wrapper, not the bean; call getData on it to get the bean.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are recycled. A new view gets a holder stored as its tag, and a reused view hands
        // its holder back, so every piece of view state below must be set on each call.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_contract_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reset on every call because a recycled row may have had the badge hidden.
        viewHolder.tvStatus.setVisibility(View.VISIBLE);
        final ListItem item = mList.get(position);
        // Header items skip both contact branches and reach the section branch. A CONTACT item
        // whose getData is null sets nothing and keeps the recycled view's contents.
        if (dataType == 1 && item.getType() == ListItem.CONTACT) {
            final FriendContactInfoBean bean = (FriendContactInfoBean) item.getData();
            StringBuffer sb = new StringBuffer();
            if (bean != null) {
                // The numbers are read again from PhoneContractUtil by contact id on every bind,
                // replacing the list the bean held.
                bean.setPhoneList(PhoneContractUtil.getInstance(mContext).getPhoneById(bean.getContactId()));
                List<String> list = bean.getPhoneList();
                if (list != null) {
                    // A friend number outranks a user number, which outranks any other number.
                    // For numbers [friend, unknown], the row ends with dataType 1.
                    int found = 0;
                    for (int i = 0; i < list.size(); i++) {
                        // Every number is appended with a trailing comma, which is removed after
                        // the loop.
                        sb.append(list.get(i)).append(",");
                        // Membership is a substring test on the whole string, so the format of
                        // that string decides what counts as a match.
                        if (friendListString.contains(list.get(i))) {
                            viewHolder.tvStatus.setVisibility(View.VISIBLE);
                            viewHolder.tvStatus.setBackgroundResource(R.drawable.icon_xiaoyihaoyou_friend);
                            bean.setDataType(1);
                            found = 1;
                        } else if (found != 1 && userListString.contains(list.get(i))) {
                            viewHolder.tvStatus.setVisibility(View.VISIBLE);
                            viewHolder.tvStatus.setBackgroundResource(R.drawable.icon_yijiaren);
                            bean.setDataType(2);
                            found = 2;
                        } else if (found == 0) {
                            if (isRequestOk) {
                                viewHolder.tvStatus.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.tvStatus.setVisibility(View.GONE);
                            }
                            viewHolder.tvStatus.setBackgroundResource(R.drawable.btn_friend_status);
                            bean.setDataType(3);
                        }
                    }
                }
                // Switches the shared layout to contact mode; this is needed because the same view
                // may last have shown a header.
                viewHolder.showContentLayout();
                viewHolder.tvName.setText(bean.getName());
                viewHolder.tvPosition.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(sb)) {
                    // Example: numbers 111 and 222 build 111,222, with a trailing comma, which
                    // becomes 111,222.
                    sb = sb.deleteCharAt(sb.length() - 1);
                }
                final String phoneString = TextUtils.isEmpty(sb) ? "" : sb.toString();
                // The listener reads bean.getDataType when tapped, so it acts on the status
                // decided in the latest getView of this contact.
                viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtil.isNetworkAvailable(mContext)) {
                            ToastUtil.showMessage(mContext, "请检查网络状态");
                            return;
                        }
                        if (bean.getDataType() == 1) {
                            ToastUtil.showMessage(mContext, "已经是好友啦，不能重复添加");
                        }else if (bean.getDataType() == 2){
                            ToastUtil.showMessage(mContext, "已经是小移用户啦，不需要添加好友");
                        }else {
                            if (TextUtils.isEmpty(phoneString)) {
                                ToastUtil.showMessage(mContext, "电话号码不能为空");
                                return;
                            }
                            // Only contacts with a positive picId send their photo; the others are
                            // added with defaultAvatar.
                            if (bean.getPicId() > 0) {
                                uploadContactinfo(v, bean.getContactId(), bean.getName(), phoneString, bean.getContactPic(mContext));
                            } else {
                                uploadContactinfo(v, bean.getContactId(), bean.getName(), phoneString, null);
                            }
                        }
                    }
                });
                if (bean.getContactPic(mContext) != null) {
                    viewHolder.ivContactAvatar.setImageBitmap(bean.getContactPic(mContext));
                } else {
                    viewHolder.ivContactAvatar.setImageResource(R.drawable.address_icon_person);
                }
                // Stores the bean under a second tag key so the holder tag used for recycling is
                // not overwritten.
                convertView.setTag(R.id._id, bean);
            }
        } else if (dataType == 2 && item.getType() == ListItem.CONTACT) {
            FriendsListInfoBean bean = (FriendsListInfoBean) item.getData();
            if (bean != null) {
                viewHolder.showContentLayout();
                viewHolder.tvName.setText(bean.getFriendName());
                viewHolder.tvPosition.setVisibility(View.GONE);
                // Friend rows hide the status badge; the listener is attached all the same.
                viewHolder.tvStatus.setVisibility(View.GONE);
                viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showMessage(mContext, "邀请好友");
                    }
                });
                viewHolder.ivContactAvatar.setVisibility(View.VISIBLE);
                ImageLoaderHelper.showGroupImage(R.drawable.address_icon_person, viewHolder.ivContactAvatar, bean.getAvatar());
                convertView.setTag(R.id._id, bean);
            }
        } else if (item.getType() == ListItem.CHARACTER) {

            // Header rows show only the letter text held by the CHARACTER item.
            viewHolder.showSectionLayout();
            viewHolder.tvChar.setText((String) item.getData());
        }
        return convertView;
    }

    //添加小移好友
    private void uploadContactinfo(final View v, final String contactId, final String name, final String phone, Bitmap bitmap) {
        // Without a photo, the friend is added right away with defaultAvatar. With one, the photo
        // is first written to a file and uploaded, and the add runs only after the upload returns
        // a link.
        if (bitmap == null) {
            ContactsUtil.getInstance(mContext).addXiaoyiFriend(contactId, name, defaultAvatar, phone, "1", new IBaseListener() {
                @Override
                public void onSuccess(Object o) {
                    // On success the clicked status button itself switches to the friend icon, the
                    // numbers count as a friend's from now on, and the list activity's static flag
                    // records that a friend was added.
                    PhoneContractListActivity.isAdd = true;
                    // phone holds all of the contact's numbers joined by commas. So after adding
                    // 111,222 the string ends with ,111,222, and both numbers match on the next
                    // getView.
                    friendListString += "," + phone;
                    notifyDataSetChanged();
                    v.setBackgroundResource(R.drawable.icon_xiaoyihaoyou_friend);
                    ToastUtil.showMessage(mContext, (String) o);
                }

                @Override
                public void onFail(Object o) {
                    // An empty failure message falls back to a generic failure toast.
                    if (!TextUtils.isEmpty((String) o)) {
                        ToastUtil.showMessage(mContext, o.toString());
                    } else {
                        ToastUtil.showMessage(mContext, "添加失败");
                    }
                }
            });
        } else {
            // The bitmap is written through BitmapUtil.daBitMapToFile with a path ending in /temp,
            // and the returned file is the only one uploaded.
            String path = RCSApp.MTC_VIDEO_PATH + "/temp";
            File file = BitmapUtil.daBitMapToFile(path, bitmap);
            File[] files = {file};
            // The upload target is the value stored under the npafs_address preference.
            String url = RCSSharedPreferences.getString("npafs_address", "");
            NewUploadPicTask task = new NewUploadPicTask(new NewUploadPicTask.UploadPicListener() {
                @Override
                public void onFinish(String result) {
                    // An empty result or an empty JSON array is treated as an upload failure, and
                    // no friend add is attempted.
                    if (TextUtils.isEmpty(result) || result.equals("[]")) {
                        ToastUtil.showMessage(mContext, "头像上传失败");
                    } else {
                        String friendAvtar;
                        try {
                            // Only the first array element is read; its real_link becomes the
                            // avatar URL sent with the add.
                            JSONArray json = JSON.parseArray(result);
                            JSONObject data = (JSONObject) json.get(0);
                            friendAvtar = data.getString("real_link");
                            ContactsUtil.getInstance(mContext).addXiaoyiFriend(contactId, name, friendAvtar, phone, "1", new IBaseListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    // Same outcome as the photo-less add: the flag is set, the
                                    // numbers are appended to friendListString, the list is
                                    // refreshed and the badge is switched.
                                    PhoneContractListActivity.isAdd = true;
                                    friendListString += "," + phone;
                                    notifyDataSetChanged();
                                    v.setBackgroundResource(R.drawable.icon_xiaoyihaoyou_friend);
                                    ToastUtil.showMessage(mContext, (String) o);
                                }

                                @Override
                                public void onFail(Object o) {
                                    if (!TextUtils.isEmpty((String) o)) {
                                        ToastUtil.showMessage(mContext, o.toString());
                                    } else {
                                        ToastUtil.showMessage(mContext, "添加失败");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A response that cannot be parsed ends the flow with a toast and a
                            // log entry; no add is attempted.
                            ToastUtil.showMessage(mContext, "数据获取失败");
                            MyLogger.getLogger("PhoneContractAdapter").e("上传图片返回json解析失败" + e.toString());
                        }
                    }
                }
            }, files, "img");
            // Starts the upload; the friend add continues only from onFinish.
            task.execute(url);

        }
    }

    /**
     * Holder for one row of list_contract_item, whose fields ButterKnife fills in the constructor.
     * One layout serves both contact rows and letter headers.
     */
    static class ViewHolder {
        @Bind(R.id.tv_status)
        TextView tvStatus;
        @Bind(R.id.iv_contact_avatar)
        CircleImageView ivContactAvatar;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.tv_position)
        TextView tvPosition;
        @Bind(R.id.ll_contrat_info)
        LinearLayout llContratInfo;
        @Bind(R.id.view_divider)
        View viewDivider;
        @Bind(R.id.rl_content)
        RelativeLayout rlContent;
        @Bind(R.id.tv_char)
        TextView tvChar;
        @Bind(R.id.rl_char)
        RelativeLayout rlChar;

        /**
         * Both show methods set all three views' visibility, because a recycled view may last have
         * been the other row kind.
         */
        void showContentLayout() {
            rlContent.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
            rlChar.setVisibility(View.GONE);
        }

        void showSectionLayout() {
            rlContent.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
            rlChar.setVisibility(View.VISIBLE);
        }

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    //tab分类显示
    private void setDataList(boolean isChar) {

        // Needed after the list-taking constructor, which leaves mList null.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Rebuilds from scratch, so each call replaces all earlier rows.
        mList.clear();
        // Holds the last header added, and a new header is only emitted when a contact's section
        // differs from it. So headers group correctly only when the source is already ordered by
        // section: sections A, A, B give [A, c1, c2, B, c3], while A, B, A would add A twice.
        String firstChar = "";
        if (dataType == 1) {
            if (listContact != null && listContact.size() > 0) {
                for (int i = 0; i < listContact.size(); i++) {
                    FriendContactInfoBean bean = listContact.get(i);
                    if (bean != null) {
                        if (!isChar) {
                            mList.add(new ListItem(listContact.get(i)));
                        } else {
                            String name = bean.getName();
                            // The section comes from PinYinUtility.getSorkKey applied to the
                            // uppercased first character of the name.
                            char tempChar = name.toUpperCase().charAt(0);
                            String tempCharStr = String.valueOf(tempChar);
                            tempCharStr = PinYinUtility.getSorkKey(tempChar + "");

                            // An empty sort key adds no header, and the contact joins the previous
                            // section.
                            if (tempCharStr.length() > 0) {
                                char nameChar = tempCharStr.toUpperCase().charAt(0);
                                // The whole uppercased sort key becomes the header text when it
                                // starts with a letter; anything else goes under #.
                                String sectionChar = StringUtils.isLetter(nameChar) ? ((tempCharStr.toUpperCase()) + "") : "#";
                                if (!sectionChar.equals(firstChar)) {
                                    firstChar = sectionChar;
                                    mList.add(new ListItem(firstChar));
                                }
                            }
                            mList.add(new ListItem(listContact.get(i)));
                        }
                    }
                }
            }
        } else {
            if (listFrends != null && listFrends.size() > 0) {
                for (int i = 0; i < listFrends.size(); i++) {
                    FriendsListInfoBean bean = listFrends.get(i);
                    if (bean != null) {
                        if (!isChar) {
                            mList.add(new ListItem(listFrends.get(i)));
                        } else {
                            // Friends use their getPinyin value instead of a name; the section
                            // logic is the same as in the contact branch.
                            String name = bean.getPinyin();
                            char tempChar = name.toUpperCase().charAt(0);
                            String tempCharStr = String.valueOf(tempChar);
                            tempCharStr = PinYinUtility.getSorkKey(tempChar + "");

                            if (tempCharStr.length() > 0) {
                                char nameChar = tempCharStr.toUpperCase().charAt(0);
                                String sectionChar = StringUtils.isLetter(nameChar) ? ((tempCharStr.toUpperCase()) + "") : "#";
                                if (!sectionChar.equals(firstChar)) {
                                    firstChar = sectionChar;
                                    mList.add(new ListItem(firstChar));
                                }
                            }
                            mList.add(new ListItem(listFrends.get(i)));
                        }
                    }

                }
            }
        }
    }

    /**
     * A non-static inner class, so getData can read the adapter's dataType.
     */
    public class ListItem {
        static final int CONTACT = 0;
        static final int CHARACTER = 1;
        // type indicate the ListItem type, CONTACT or CHARACTER
        int type = -1;
        // the character
        String character = "";
        // data
        FriendContactInfoBean contact = null;
        FriendsListInfoBean friendBean = null;

        public ListItem(FriendContactInfoBean contactInfo) {
            type = CONTACT;
            contact = contactInfo;
        }

        public ListItem(FriendsListInfoBean friendInfo) {
            type = CONTACT;
            friendBean = friendInfo;
        }

        public ListItem(String ch) {
            type = CHARACTER;
            character = ch;
        }

        /**
         * A CONTACT item returns its bean only when the bean matches the adapter's dataType,
         * otherwise null. A CHARACTER item returns its header text.
         */
        public Object getData() {
            if (type == CONTACT) {
                if (dataType == 1 && contact != null) {
                    return contact;
                } else if (dataType == 2 && friendBean != null) {
                    return friendBean;
                }
            } else if (type == CHARACTER) {
                return character;
            }
            return null;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Position indexes mList. The result is the char code of the sort key's first
     * letter, e.g. 'A' gives 65.
     */
    @Override
    public int getSectionForPosition(int position) {
        // Header rows run their own header text through the same sort-key step as contact rows.
        Object data = mList.get(position).getData();
        String name;
        if (data instanceof FriendContactInfoBean) {
            name = ((FriendContactInfoBean) data).getName();
        } else if (data instanceof FriendsListInfoBean) {
            name = ((FriendsListInfoBean) data).getPinyin();
        } else {
            name = (String) data;
        }
        String sortKay = PinYinUtility.getSorkKey(String.valueOf(name.charAt(0)));
        return sortKay.toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section array is supplied, so callers of the indexer get null.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is compared with the char code of each header's sort key, the same value
        // getSectionForPosition returns; for example, 66 finds the first header whose key starts
        // with B. The first matching header's position is the result, and -1 means none matched.
        // The scan also stops with -1 at the first header whose sort key is empty.
        for (int i = 0; i < getCount(); i++) {
            ListItem mcontact = mList.get(i);
            if (mcontact.getType() != ListItem.CONTACT) {
                if (mcontact.getType() == ListItem.CHARACTER) {
                    String c = (String) mcontact.getData();
                    char ch = c.toUpperCase().charAt(0);
                    String tempCharStr = String.valueOf(ch);
                    tempCharStr = PinYinUtility.getSorkKey(ch + "");
                    if (tempCharStr.length() == 0) return -1;
                    else {
                        ch = tempCharStr.toUpperCase().charAt(0);
                        if (ch == sectionIndex) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }
}
