/*
 * Activity screen for editing a contact's name, company and avatar, plus two editable lists of
 * phone numbers and mail addresses. onCreate inflates the layout and binds the views, and init
 * then picks a mode from the intent extra. INTENT_XIAOYI fills the form from a serialized
 * AddFriendBean, and INTENT_NEW starts with one empty phone row and one empty mail row. Each list
 * is shown by an ItemAdapter whose ArrayList of BaseBean is rewritten as the user types or removes
 * rows. saveContact reads those lists back and sends them through ContactsUtil, and the result
 * codes MODIFY, DELETE or RESULT_CANCELED tell the caller how the screen ended.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.commom.BaseBean;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.mail.view.ListViewForScrollView;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.CircleImageView;
import com.evrerel.chinamobile.view.DialogFactory;

import java.util.ArrayList;

public class EditContactActivity_old extends Activity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.et_company)
    EditText etCompany;
    @Bind(R.id.view_company)
    View viewCompany;
    @Bind(R.id.ll_add_phone)
    LinearLayout llAddPhone;
    @Bind(R.id.ll_mail_info)
    LinearLayout llMailInfo;
    @Bind(R.id.ll_add_mail)
    LinearLayout llAddMail;
    @Bind(R.id.tv_delete_contact)
    TextView tvDeleteContact;
    @Bind(R.id.contact_scrollview_layout)
    ScrollView contactScrollviewLayout;
    @Bind(R.id.ll_phone_info)
    LinearLayout llPhoneInfo;
    @Bind(R.id.lv_phone_num)
    ListViewForScrollView lvPhoneNum;
    @Bind(R.id.lv_mail)
    ListViewForScrollView lvMail;

    private Context mContext;

    private Dialog saveDialog;
    private Dialog deleteDialog;

    private ItemAdapter mailAdapter;
    private ItemAdapter phoneAdapter;

    /**
     * These are the same ArrayList objects handed to the adapters through setData, so row edits
     * and removals change them in place.
     */
    private ArrayList<BaseBean> listPhone;
    private ArrayList<BaseBean> listMail;

    /**
     * Set only by setPersonInfo, as the friend's id in string form, and sent with both save and
     * delete requests; it stays null when no friend data was loaded.
     */
    private String userId;
    /**
     * Avatar taken from the loaded data and passed unchanged to editXiaoyiFriend; the avatar
     * view's click handler does not change it.
     */
    private String avatar;

    /**
     * Intent extra key read by init. Its default of -1 matches neither mode, which leaves both
     * adapters on their own empty lists.
     */
    public static final String INTENT_TYPE = "intent_type";

    public static final int INTENT_NEW = 0;
    public static final int INTENT_XIAOYI = 1;
    public static final int INTENT_PHONE = 2;

    /**
     * DELETE and MODIFY are passed to setResult only after a delete or save succeeds.
     */
    public static final int DELETE = 1001;
    public static final int MODIFY = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoyi_friend_edit);
        ButterKnife.bind(this);
        mContext = this;
        init();

    }

    private void init() {
        mContext = this;
        listPhone = new ArrayList<BaseBean>();
        listMail = new ArrayList<BaseBean>();
        phoneAdapter = new ItemAdapter();
        mailAdapter = new ItemAdapter();
        lvPhoneNum.setAdapter(phoneAdapter);
        lvMail.setAdapter(mailAdapter);

        tvLeftTitle.setText("小移好友");
        tvRight.setText("保存");

        // The mode is read twice with the same key and default, so each comparison sees the same
        // value.
        if (getIntent().getIntExtra(INTENT_TYPE, -1) == INTENT_XIAOYI) {
            AddFriendBean infoBean = (AddFriendBean) getIntent().getSerializableExtra("info");
            setPersonInfo(infoBean);
        } else if (getIntent().getIntExtra(INTENT_TYPE, -1) == INTENT_NEW) {
            // setData comes before addItem so that the blank row lands in listPhone. Type 1 marks
            // a phone row, which gets the phone keyboard in getView, and type 2 marks a mail row.
            phoneAdapter.setData(listPhone);
            phoneAdapter.addItem(1);
            phoneAdapter.notifyDataSetChanged();
            mailAdapter.setData(listMail);
            mailAdapter.addItem(2);
            mailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the form from a bean: it copies the name, company and avatar into the views, then
     * builds the phone and mail rows. It expects the name, company, avatar and phone list to be
     * non-null, because each one is dereferenced without a check.
     */
    private void setPersonInfo(AddFriendBean infoBean) {

        userId = infoBean.getId() + "";
        String userName = infoBean.getFriendName();
        String company = infoBean.getCompany();

        String avatar = infoBean.getAvatar();

        userName = userName.isEmpty() ? "" : userName;
        company = company.isEmpty() ? "" : company;
        this.avatar = avatar.isEmpty() ? "" : avatar;


        etName.setText(userName);
        // Puts the cursor at the end of the loaded name.
        etName.setSelection(userName.length());
        etCompany.setText(company);
        ivAvatar.setVisibility(View.VISIBLE);
        ImageLoaderHelper.displayImage(this.avatar, ivAvatar, R.drawable.public_avatar_m);

        // Loaded phones become type 0 rows, unlike the type 1 rows added by addItem. getView sets
        // the phone input type only for type 1 rows.
        for (int i = 0; i < infoBean.getListPhones().size(); i++) {
            listPhone.add(new BaseBean(infoBean.getListPhones().get(i).getPhone(), 0));
        }
        phoneAdapter.setData(listPhone);
        phoneAdapter.notifyDataSetChanged();

        // When no mails are present, one blank mail row is added so there is a field to fill in;
        // phones get no such placeholder.
        if (infoBean.getListMails() != null && infoBean.getListMails().size() > 0) {
            for (int i = 0; i < infoBean.getListMails().size(); i++) {
                listMail.add(new BaseBean(infoBean.getListMails().get(i), 2));
            }
        } else {
            listMail.add(new BaseBean("", 2));
        }
        mailAdapter.setData(listMail);
        mailAdapter.notifyDataSetChanged();
    }


    /**
     * Same filling as the bean overload but from JSON keys id, friendName, company, avatar,
     * phoneList and emailList. A missing or empty array adds no rows at all, even for mail.
     */
    private void setPersonInfo(JSONObject json) {
        String userName;
        String company;
        String avatar;
        JSONArray emailJsonArray;
        JSONArray PhoneJsonArray;

        userId = json.getLong("id") + "";
        userName = json.getString("friendName");

        company = json.getString("company");

        avatar = json.getString("avatar");


        userName = userName.isEmpty() ? "" : userName;
        company = company.isEmpty() ? "" : company;
        avatar = avatar.isEmpty() ? "" : avatar;
        emailJsonArray = json.getJSONArray("emailList");
        PhoneJsonArray = json.getJSONArray("phoneList");


        etName.setText(userName);
        etCompany.setText(company);
        ivAvatar.setVisibility(View.VISIBLE);
        ImageLoaderHelper.displayImage(avatar, ivAvatar, R.drawable.address_icon_person);

        if (PhoneJsonArray != null && PhoneJsonArray.size() > 0) {
            for (int i = 0; i < PhoneJsonArray.size(); i++) {
                // Each element is cast to String, so both arrays must hold strings.
                listPhone.add(new BaseBean((String) PhoneJsonArray.get(i), 0));
            }
        }
        phoneAdapter.setData(listPhone);
        phoneAdapter.notifyDataSetChanged();

        if (emailJsonArray != null && emailJsonArray.size() > 0) {
            for (int i = 0; i < emailJsonArray.size(); i++) {
                listMail.add(new BaseBean((String) emailJsonArray.get(i), 2));
            }
        }
        mailAdapter.setData(listMail);
        mailAdapter.notifyDataSetChanged();

    }

    private void addPhone() {

    }

    private void addMail() {

    }

    /**
     * Joins the phone rows with commas. Rows "138" and "139" give "138,139," and, after the
     * trailing comma is dropped, "138,139". Blank rows are skipped, and with no filled row the user
     * gets a toast. Mail rows are joined the same way.
     */
    private void saveContact() {
        String name;
        String company;
        ArrayList<BaseBean> listMail;
        ArrayList<BaseBean> listPhone;
        StringBuffer mails;
        StringBuffer phones;
        int size;

        name = etName.getText().toString();
        company = etCompany.getText().toString();
        listMail = mailAdapter.getData();
        listPhone = phoneAdapter.getData();

        mails = new StringBuffer();
        phones = new StringBuffer();


        // The size comes from the adapter's list, which is the list the rows edit. With zero rows,
        // control goes to the else branch and its toast.
        size = phoneAdapter.getData().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(listPhone.get(i).getName())) {
                    phones.append(listPhone.get(i).getName()).append(",");
                }
            }

            // Here the check treats the StringBuffer as a CharSequence; it is empty only when
            // every phone row was blank.
            if (TextUtils.isEmpty(phones)) {
                ToastUtil.showMessage(mContext, "至少需要填一个手机号");
                return;
            }


            // drop the trailing comma
            phones = phones.deleteCharAt(phones.length() - 1);
            for (int i = 0; i < listMail.size(); i++) {
                if (!TextUtils.isEmpty(listMail.get(i).getName())) {
                    mails.append(listMail.get(i).getName()).append(",");
                }
            }
            // No mail is required, so the trailing comma is removed only when something was
            // appended. deleteCharAt on an empty buffer would throw.
            if (mails.length() > 0) {
                mails = mails.deleteCharAt(mails.length() - 1);
            }
            // Shows the joined phone string to the user before the request is sent.
            ToastUtil.showMessage(mContext, "phones -- " + phones);
            // The request returns through the listener. The screen closes with MODIFY only in
            // onSuccess; on failure it stays open and the rows keep what was typed.
            ContactsUtil.getInstance(mContext).editXiaoyiFriend(userId, name, avatar, "4", company, phones.toString(), mails.toString(), new IBaseListener() {
                @Override
                public void onSuccess(Object obj) {
                    setResult(MODIFY);
                    ToastUtil.showMessage(mContext, "保存成功");
                    EditContactActivity_old.this.finish();
                }

                @Override
                public void onFail(Object obj) {
                    ToastUtil.showMessage(mContext, "保存失败");
                }
            });
        } else {
            ToastUtil.showMessage(mContext, "至少需要填一个手机号");
        }

    }


    /**
     * Only the first back press, with a repeat count of 0, is consumed and handled by
     * showExitDialog. Repeats from a held key and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            res = true;
            showExitDialog();
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Sets RESULT_CANCELED and finishes at once, so nothing typed is saved.
     */
    private void showExitDialog() {
        setResult(RESULT_CANCELED);
        EditContactActivity_old.this.finish();
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.iv_avatar, R.id.ll_add_phone, R.id.ll_mail_info, R.id.ll_add_mail, R.id.tv_delete_contact})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showExitDialog();
                break;
            case R.id.tv_right:
                saveContact();
                break;
            // Adding a row appends a blank BaseBean of the list's type, then notifies the adapter
            // so the list grows by one row.
            case R.id.ll_add_mail:
                mailAdapter.addItem(2);
                mailAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete_contact:
                showDeleteDialog();
                break;
            case R.id.ll_add_phone:
                phoneAdapter.addItem(1);
                phoneAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a confirm dialog whose positive button sends deleteFriend with userId. The screen
     * closes with DELETE only when the delete succeeds; cancel passes a null listener.
     */
    private void showDeleteDialog() {
        deleteDialog = DialogFactory.getConfirmDialog(this, "确定要删除该好友吗？", R.string.cancel, R.string.ok, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsUtil.getInstance(mContext).deleteFriend(new IBaseListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        setResult(DELETE);
                        ToastUtil.showMessage(mContext, "删除成功");
                        EditContactActivity_old.this.finish();
                    }

                    @Override
                    public void onFail(Object obj) {
                        ToastUtil.showMessage(mContext, "删除失败");
                    }
                }, userId);
            }
        });
        // A new dialog is created on every call; this check only avoids calling show on one that
        // is already visible.
        if (!deleteDialog.isShowing()) deleteDialog.show();
    }

    /**
     * Shows the given dialog, or builds a loading dialog when null is passed. A dialog built here
     * is held only in this call's parameter variable.
     */
    private void showDialog(Dialog dialog) {
        if (dialog == null) {
            dialog = DialogFactory.getLoadingDialog(this, getString(R.string.mail_list_refreshing), true, null);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses only a non-null dialog that is showing, so calling it again is harmless.
     */
    private void hideWaitingDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called after a row is removed so both lists redraw without that row.
     */
    public void refreshData() {
        phoneAdapter.notifyDataSetChanged();
        mailAdapter.notifyDataSetChanged();
    }

    /**
     * Holds one row's delete icon and input field and is stored as the row view's tag, so a
     * recycled row skips findViewById.
     */
    private class ViewHolder {
        ImageView ivDel;
        EditText etInput;
    }

    /**
     * Keeps the row's holder so the text callback can read that row's current position tag. Only
     * afterTextChanged forwards; the other two callbacks do nothing.
     */
    private abstract class MyTextWatcher implements TextWatcher {
        private ViewHolder mHolder;

        public MyTextWatcher(ViewHolder mHolder) {
            this.mHolder = mHolder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextChanged(s, mHolder);
        }

        public abstract void afterTextChanged(Editable s, ViewHolder holder);
    }

    /**
     * Keeps the row's holder so the delete click can read the position the row shows at the time
     * of the click.
     */
    private abstract class MyOnClickListener implements View.OnClickListener {
        private ViewHolder mHolder;

        public MyOnClickListener(ViewHolder mHolder) {
            this.mHolder = mHolder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public abstract void onClick(View v, ViewHolder holder);
    }

    /**
     * Shows one row per BaseBean. After setData, list is the caller's ArrayList, so changes made
     * here are visible through getData and the activity's fields.
     */
    private class ItemAdapter extends BaseAdapter {
        private ArrayList<BaseBean> list = new ArrayList<BaseBean>();
        private LayoutInflater layoutInflater = (LayoutInflater) EditContactActivity_old.this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        public void addItem(int type) {
            list.add(new BaseBean("", type));
        }

        public ArrayList<BaseBean> getData() {
            return list;
        }

        public void setData(ArrayList<BaseBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning false makes no row selectable as a list item; input goes only through each
         * row's EditText and delete icon.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * The text watcher and delete listener are attached once, when a row view is created. Both
         * read the position from etInput's tag, which is reset every time a view is bound to a
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_add_item, null);
                viewHolder = new ViewHolder();
                viewHolder.ivDel = (ImageView) convertView.findViewById(R.id.iv_delete);
                viewHolder.etInput = (EditText) convertView.findViewById(R.id.et_name);

                viewHolder.etInput.setTag(position);
                viewHolder.etInput.addTextChangedListener(new MyTextWatcher(viewHolder) {
                    @Override
                    public void afterTextChanged(Editable s, ViewHolder holder) {
                        // Suppose a view was created for position 0 and is later reused for
                        // position 3: its tag is 3, so typing writes list[3]. The BaseBean is
                        // replaced with one that keeps the old type.
                        int position = (Integer) holder.etInput.getTag();
                        ItemAdapter.this.list.set(position, new BaseBean(s.toString(), ItemAdapter.this.list.get(position).getType()));
                    }
                });

                viewHolder.ivDel.setOnClickListener(new MyOnClickListener(viewHolder) {
                    @Override
                    public void onClick(View v, ViewHolder holder) {
                        int position = (Integer) holder.etInput.getTag();
                        // Removes by index, so later rows move up one place: removing position 1
                        // of 3 moves the old row 2 to position 1. refreshData then redraws both
                        // lists so the tags match again.
                        ItemAdapter.this.list.remove(position);
                        refreshData();
                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.etInput.setTag(position);
            }


            if (list.get(position).getType() == 1)
                viewHolder.etInput.setInputType(InputType.TYPE_CLASS_PHONE);

            // setText fires the watcher, which writes this text back into list at the tag's
            // position. The tag must already hold this position, as both branches above ensure.
            viewHolder.etInput.setText(list.get(position).getName());
            return convertView;
        }
    }
}
