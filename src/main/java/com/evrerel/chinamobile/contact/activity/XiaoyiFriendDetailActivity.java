/*
 * Shows one contact's detail screen in one of two modes chosen by the intent extra "type". With
 * "phone", it reads a FriendContactInfoBean from the intent and looks up the company, numbers and
 * mails by contact id. Otherwise it loads an AddFriendBean asynchronously by the "id" extra. Both
 * paths fill three lists: listPhone feeds the tap-to-call list, listMail feeds the tap-to-mail
 * list, and listText holds the chat targets used by the send-message button, which chats directly
 * when there is one target and opens a bottom popup when there are several. Editing goes through
 * EditXiaoyiFriendActivity with request 1001, and onActivityResult then reloads, closes or reports
 * UPDATE.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.commom.BaseBean;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.PhoneContractUtil;
import com.evrerel.chinamobile.contact.adapter.PhoneNumberAdapter;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.contact.bean.FriendContactInfoBean;
import com.evrerel.chinamobile.contact.bean.PhoneKeyPairBean;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.interestsgroup.view.NoScrollListView;
import com.evrerel.chinamobile.mail.activity.WriteMailActivity;
import com.evrerel.chinamobile.mail.config.MailConfigDO;
import com.evrerel.chinamobile.message.ui.MessageActivity;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.CircleImageView;
import com.evrerel.chinamobile.view.window.PopupWindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小溢好友详情
 */
public class XiaoyiFriendDetailActivity extends Activity {
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @Bind(R.id.iv_collect)
    ImageView ivCollect;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_company)
    TextView tvCompany;
    @Bind(R.id.rl_profile_layout)
    RelativeLayout rlProfileLayout;
    @Bind(R.id.lv_phone)
    NoScrollListView lvPhone;
    @Bind(R.id.lv_mail)
    NoScrollListView lvMail;
    @Bind(R.id.tv_send_msg)
    TextView tvSendMsg;
    /**
     * Content container; init keeps it INVISIBLE until the data has been filled in, so a failed or
     * skipped load leaves the screen blank instead of half filled.
     */
    @Bind(R.id.ll_info)
    LinearLayout llInfo;

    private Context mContext;
    private List<BaseBean> listPhone;//号码
    private List<BaseBean> listMail;//邮箱
    /**
     * Chat targets for the send-message button. In phone mode each entry carries a plain number
     * string, and in friend mode each carries a PhoneKeyPairBean, so readers must branch on type
     * before casting getObj.
     */
    private List<BaseBean> listText;
    /**
     * Starts as an empty AddFriendBean from init and is replaced only when the friend load
     * succeeds; the tv_right handler relies on its empty friend name to detect "not loaded".
     */
    private AddFriendBean infoBean;//好友信息
    private PopupWindow popupWindow;//选择号码的popupwindow
    private View view;//弹出popupWindow的
    private PhoneNumberAdapter phoneAdapter;//号码适配器
    private PhoneNumberAdapter mailAdapter;//邮箱适配器
    /**
     * Exactly "phone" selects local-contact mode; null, empty or any other value falls through to
     * friend mode.
     */
    private String type;//标识类型 好友 类型
    /**
     * Set only after the editor returns MODIFY; the back button then reports UPDATE to the caller.
     */
    private boolean isModify;//标识修改过资料

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoyi_friend_detail);
        // Views must be bound before init runs, because init immediately sets text and visibility
        // on them.
        ButterKnife.bind(this);
        mContext = this;
        init();
    }

    private void init() {
        mContext = this;
        listPhone = new ArrayList<BaseBean>();
        listMail = new ArrayList<BaseBean>();
        listText = new ArrayList<BaseBean>();
        infoBean = new AddFriendBean();
        // Stays hidden in phone mode when the "info" extra is null, and in friend mode until the
        // load callback fills the lists.
        llInfo.setVisibility(View.INVISIBLE);
        tvLeftTitle.setText("好友资料");
        tvRight.setText("编辑");

        type = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(type) && type.equals("phone")) {//手机号码
            // Editing is offered only for friends, so the right button is hidden and made
            // unclickable for local contacts.
            tvRight.setVisibility(View.INVISIBLE);
            tvRight.setClickable(false);
            FriendContactInfoBean bean = (FriendContactInfoBean) getIntent().getSerializableExtra("info");
            if (bean != null) {
                setPersonInfo(bean);
                llInfo.setVisibility(View.VISIBLE);
            }
        } else {//小溢好友
            loadData();
        }
        // The adapter is built over listPhone itself, so the clicked position indexes straight
        // into it; spaces are dropped here and doCall strips any remaining whitespace.
        lvPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {//打电话
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String phone = listPhone.get(position).getName();
                if (!TextUtils.isEmpty(phone)) {
                    phone = phone.replace(" ", "");
                }
                doCall(phone);
            }
        });
        // Position maps into listMail the same way; doSendMail silently does nothing if the
        // address ends up empty.
        lvMail.setOnItemClickListener(new AdapterView.OnItemClickListener() {//发送邮件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mail = listMail.get(position).getName();
                if (!TextUtils.isEmpty(mail)) {
                    mail = mail.replace(" ", "");
                }
                doSendMail(mail);
            }
        });
    }

    /**
     * Also used to reload after an edit, so callers must clear the three lists first, because
     * setPersonInfo appends to them. A missing "id" extra gives -1, and then no request is made.
     */
    private void loadData() {
        long id = getIntent().getLongExtra("id", -1);
        if (id != -1) {
            ContactsUtil.getInstance(mContext).getFriendDetail(new IBaseListener() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        try {
                            // A result that is not an AddFriendBean fails the cast, is caught and
                            // logged, and leaves the screen hidden.
                            XiaoyiFriendDetailActivity.this.infoBean = (AddFriendBean) obj;
                            setPersonInfo();
                        } catch (Exception e) {
                            MyLogger.getLogger(getLocalClassName()).e("加载个人信息 (AddFriendBean)obj failed");
                        }
                    }
                }

                @Override
                public void onFail(Object obj) {
                    // Shows the failure message when one is given and a generic "load failed"
                    // toast otherwise.
                    if (!TextUtils.isEmpty((String) obj)) {
                        ToastUtil.showMessage(mContext, obj.toString());
                    } else {
                        ToastUtil.showMessage(mContext, "加载失败");
                    }
                }
            }, id);
        }
    }

    /**
     * Fills the screen from infoBean. Each friend phone adds two entries: its number goes to
     * listPhone for calling, and its PhoneKeyPairBean goes to listText so chatting can use the app
     * key. For example, two phones and one mail give listPhone 2, listText 2 and listMail 1, and
     * tapping send message then opens the popup. The phone list is shown even when empty, whereas
     * the mail list is hidden when there are none.
     */
    private void setPersonInfo() {
        tvName.setText(infoBean.getFriendName());
        if (!TextUtils.isEmpty(infoBean.getCompany())) {
            tvCompany.setVisibility(View.VISIBLE);
            tvCompany.setText(infoBean.getCompany());
        } else {
            tvCompany.setVisibility(View.INVISIBLE);
        }
        ImageLoaderHelper.displayImage(infoBean.getAvatar(), ivAvatar, R.drawable.public_avatar_m);
        for (int i = 0; i < infoBean.getListPhones().size(); i++) {
            listPhone.add(new BaseBean(infoBean.getListPhones().get(i).getPhone(), PhoneNumberAdapter.TYPE_PHONE));
            listText.add(new BaseBean(infoBean.getListPhones().get(i), PhoneNumberAdapter.TYPE_MORE_INFO));
        }
        lvPhone.setVisibility(View.VISIBLE);
        phoneAdapter = new PhoneNumberAdapter(mContext, listPhone);
        lvPhone.setAdapter(phoneAdapter);

        if (infoBean.getListMails().size() > 0) {
            for (int i = 0; i < infoBean.getListMails().size(); i++) {
                listMail.add(new BaseBean(infoBean.getListMails().get(i), PhoneNumberAdapter.TYPE_MAIL));
            }
            lvMail.setVisibility(View.VISIBLE);
            mailAdapter = new PhoneNumberAdapter(mContext, listMail);
            lvMail.setAdapter(mailAdapter);
        } else {
            lvMail.setVisibility(View.GONE);
        }
        llInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Phone-mode fill. The company, numbers and mails come from PhoneContractUtil by contact id,
     * and listText receives the plain number strings as TYPE_NOMAL_TEXT, so chatting later takes
     * getName with an empty app key and ends in SMS. The parameter shadows the infoBean field,
     * which stays empty in this mode. This overload does not reveal llInfo; init does that after
     * it returns.
     */
    private void setPersonInfo(FriendContactInfoBean infoBean) {
        tvName.setText(infoBean.getName());
        ivAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setImageBitmap(infoBean.getContactPic(mContext));
        String company = PhoneContractUtil.getInstance(mContext).getCompanyById(infoBean.getContactId());
        if (TextUtils.isEmpty(company)) {
            tvCompany.setVisibility(View.INVISIBLE);
        } else {
            tvCompany.setText(company);
            tvCompany.setVisibility(View.VISIBLE);
        }
        List<String> phoneTemp = PhoneContractUtil.getInstance(mContext).getPhoneById(infoBean.getContactId());
        if (phoneTemp.size() > 0) {
            for (int i = 0; i < phoneTemp.size(); i++) {
                String tel = phoneTemp.get(i);
                listPhone.add(new BaseBean(tel, PhoneNumberAdapter.TYPE_PHONE));
                listText.add(new BaseBean(tel, PhoneNumberAdapter.TYPE_NOMAL_TEXT));
            }
        }
        List<String> mailTemp = PhoneContractUtil.getInstance(mContext).getMailsById(infoBean.getContactId());
        if (mailTemp.size() > 0) {
            for (int i = 0; i < mailTemp.size(); i++) {
                String tel = mailTemp.get(i);
                listMail.add(new BaseBean(tel, PhoneNumberAdapter.TYPE_MAIL));
            }
        }
        if (listPhone.size() > 0) {
            lvPhone.setVisibility(View.VISIBLE);
            phoneAdapter = new PhoneNumberAdapter(mContext, listPhone);
            lvPhone.setAdapter(phoneAdapter);
        } else {
            // Without any number there is nothing to call or message, so the send-message button
            // is hidden as well.
            lvPhone.setVisibility(View.GONE);
            tvSendMsg.setVisibility(View.INVISIBLE);
        }
        if (listMail.size() > 0) {
            lvMail.setVisibility(View.VISIBLE);
            mailAdapter = new PhoneNumberAdapter(mContext, listMail);
            lvMail.setAdapter(mailAdapter);
        } else {
            lvMail.setVisibility(View.GONE);
        }
    }

    public void head_zoomOut(View v) {
    }


    /**
     * 拨打电话
     *
     * @param phone
     */
    private void doCall(String phone) {
        // Removes all whitespace, then accepts only 7 to 14 numeric characters. For example, "138
        // 0013 8000" becomes "13800138000" (11 characters) and is dialled, while "10086" (5
        // characters) gets the "choose a correct number" toast. ACTION_CALL needs the call
        // permission, and the SecurityException raised without it is turned into a permission
        // toast.
        String s = phone.replaceAll("\\s*", "");
        if (s.length() > 6 && s.length() <= 14) {
            if (CommonUtil.isNumeric(s)) {
                try {
                    Intent phoneIntent = new Intent();
                    phoneIntent.setAction(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + s));
                    startActivity(phoneIntent);
                } catch (SecurityException e) {
                    MyLogger.getLogger(getLocalClassName()).e("call failed");
                    ToastUtil.showMessage(this, R.string.permission_denial);
                }
            } else {
                ToastUtil.showMessage(this, R.string.data_is_not_number);
            }
        } else {
            ToastUtil.showMessage(mContext, "请选择正确号码");
        }
    }

    /**
     * 发送邮件
     *
     * @param emailAdress 目标地址
     */
    private void doSendMail(String emailAdress) {
        // Requires at least one configured mail account and shows a tip otherwise. It then needs
        // both the shown name and the address to be non-empty, returning silently if either is
        // missing, before opening WriteMailActivity with type 4 and the name and address extras.
        boolean IsHasMailAccount = true;
        MailConfigDO[] mailConfigs = MailConfigDO.getAllInstance();
        if (mailConfigs == null || mailConfigs.length == 0) {
            ToastUtil.showMessage(this, R.string.mail_dialog_tip);
            IsHasMailAccount = false;
        }

        if (!IsHasMailAccount)
            return;

        String personName = tvName.getText().toString().trim();
        if (TextUtils.isEmpty(personName) || TextUtils.isEmpty(emailAdress)) {
            return;
        }
        Intent emailIntent = new Intent(mContext, WriteMailActivity.class);
        emailIntent.putExtra("type", 4);
        emailIntent.putExtra("MAIL_NAME", personName);
        emailIntent.putExtra("MAIL_ADDRESS", emailAdress);
        startActivity(emailIntent);
    }

    /**
     * 发送短信
     *
     * @param tel
     */
    private void doSendSMS(String tel) {
        // Called only from doChat, which has already stripped whitespace and checked the length;
        // it opens the messaging app on an smsto URI with an empty body.
        if (CommonUtil.isNumeric(tel)) {
            try {
                Uri uri = Uri.parse("smsto:" + tel);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
            } catch (SecurityException e) {
                MyLogger.getLogger(getLocalClassName()).e("send sms failed");
                ToastUtil.showMessage(this, R.string.permission_denial);
            }
        } else {
            ToastUtil.showMessage(this, R.string.data_is_not_number);
        }
    }


    private void eidtContact() {
        // Request code 1001 is what onActivityResult matches to detect a MODIFY result from this
        // editor.
        startActivityForResult(new Intent(mContext, EditXiaoyiFriendActivity.class).putExtra(EditXiaoyiFriendActivity.INTENT_TYPE, EditXiaoyiFriendActivity.INTENT_XIAOYI)
                .putExtra("info", infoBean), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked first, so RESULT_CANCELED from any request, including simply backing out of the
        // editor, also closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 1001 && resultCode == EditXiaoyiFriendActivity.MODIFY) {
            isModify = true;
            // setPersonInfo appends, so the old entries must be cleared or every number and mail
            // would appear twice after the reload.
            listPhone.clear();
            listMail.clear();
            listText.clear();
            loadData();
        } else if (resultCode == EditXiaoyiFriendActivity.DELETE) {
            setResult(XiaoyiFriendListActivity.UPDATE);
            finish();
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.tv_send_msg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (isModify) {
                    setResult(XiaoyiFriendListActivity.UPDATE);
                }
                finish();
                break;
            case R.id.tv_send_msg:
                if (listText.size() == 1) {
                    if ("phone".equals(type)) {
                        doChat(listText.get(0).getName(), "");
                    } else {
                        // Friend mode keeps PhoneKeyPairBean objects in listText, so the phone and
                        // app key come from getObj rather than getName.
                        doChat(((PhoneKeyPairBean) listText.get(0).getObj()).getPhone(), ((PhoneKeyPairBean) listText.get(0).getObj()).getAppKey());
                    }
                } else if (listText.size() > 1) {
                    showPopupWindow();
                }
                break;
            case R.id.tv_right:
                // Blocks editing until a friend has been loaded, since infoBean is still the empty
                // one created in init.
                if (infoBean == null || TextUtils.isEmpty(infoBean.getFriendName())) {
                    ToastUtil.showMessage(mContext, "编辑好友失败");
                    return;
                }
                eidtContact();
                break;
        }
    }

    /**
     * Builds a new popup on each call and dims the activity window to 0.5 while it is shown; the
     * dismiss listener restores full opacity, however the popup closes.
     */
    private void showPopupWindow() {
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_base_list, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_bg_light_nm));// 设置弹出窗口的背景
        popupWindow.setFocusable(true);// 设置弹出窗口可获得焦点
        popupWindow.setOutsideTouchable(true); // 设置弹出窗口外部可点击
        popupWindow.setAnimationStyle(R.style.basePopupWindow);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        // 设置弹出窗口显示在屏幕底部
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        backgroundAlpha(0.5f);

        ListView listview = (ListView) view.findViewById(R.id.lv_base);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择号码");
        tvTitle.setVisibility(View.GONE);
        LinearLayout llCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtils.dismissPopupWindow(popupWindow);
            }
        });
        PhoneNumberAdapter adapter = new PhoneNumberAdapter(mContext, listText);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopupWindowUtils.dismissPopupWindow(popupWindow);
                // Phone mode always proceeds; in friend mode an entry whose PhoneKeyPairBean has
                // an empty phone is ignored after the popup closes.
                if ("phone".equals(type) || !TextUtils.isEmpty(((PhoneKeyPairBean) listText.get(position).getObj()).getPhone())) {
                    if ("phone".equals(type)) {
                        doChat(listText.get(position).getName(), "");

                    } else {
                        doChat(((PhoneKeyPairBean) listText.get(position).getObj()).getPhone(), ((PhoneKeyPairBean) listText.get(position).getObj()).getAppKey());
                    }
                }
            }
        });
        // Caps the list once there are 5 or more targets: full screen width and one third of the
        // screen height, for example 640 pixels on a 1920-pixel-high screen. Shorter lists keep
        // the layout's own size.
        if (listText.size() >= 5) {//设置listview的高度
            ViewGroup.LayoutParams lp = listview.getLayoutParams();
            lp.width = RCSApp.screen_width;
            lp.height = RCSApp.screen_height / 3;
            listview.setLayoutParams(lp);
        }
    }


    /**
     * Applies the same 7-to-14-character rule as doCall after stripping whitespace. An empty app
     * key means a local contact, so the number goes to SMS. Otherwise the IM account is "+86", the
     * number, "_" and the profile's group code; for example, 13800138000 with group code abc gives
     * "+8613800138000_abc". The chat opens with the friend's name and avatar, and RESULT_OK is set
     * for the caller.
     */
    private void doChat(String phone, String appkey) {
        String s = phone.replaceAll("\\s*", "");
        if (s.length() > 6 && s.length() <= 14) {
            if (TextUtils.isEmpty(appkey)) {//本地通讯录，发短信
                doSendSMS(s);
            } else {//小溢好友 发 云信息
                String imacct = "+86" + s + "_" + ProfileDO.getInstance().getGroupCode();
                MessageActivity.startFromContact1V1(this, imacct, infoBean.getFriendName(), infoBean.getAvatar(), appkey);
                setResult(Activity.RESULT_OK);
            }
        } else {
            ToastUtil.showMessage(mContext, "请选择正确号码");
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; 1.0 is fully opaque and 0.5 is the
        // dimmed look used while the popup is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
