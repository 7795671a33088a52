/*
 * Screen for creating or editing one contact, with name, company, avatar and any number of phone
 * and mail rows. The INTENT_TYPE extra picks the mode: INTENT_XIAOYI fills the form from a
 * serialized AddFriendBean, and INTENT_NEW starts with one blank phone row and one blank mail row
 * and hides the delete area. On save, checkInput copies the form into the infoBean field, and
 * saveInfo sends it through ContactsUtil to add or edit, then finishes with a result code. The
 * avatar comes from the album or the camera, is cropped in ProfileCaptureActivity, and is
 * uploaded, and the returned link replaces avatar. Back, delete and exit each go through a confirm
 * dialog built by DialogFactory.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.RCSSharedPreferences;
import com.evrerel.chinamobile.commom.IBaseListener;
import com.evrerel.chinamobile.contact.ContactsUtil;
import com.evrerel.chinamobile.contact.bean.AddFriendBean;
import com.evrerel.chinamobile.discovery.workmoments.entity.ImageBean;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.mail.view.ListViewForScrollView;
import com.evrerel.chinamobile.more.ProfileCaptureActivity;
import com.evrerel.chinamobile.util.FileUtility;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.UploadFileTask;
import com.evrerel.chinamobile.util.http.NetworkUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.CircleImageView;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.EditTextWithDel;

import java.io.File;
import java.util.ArrayList;

public class EditXiaoyiFriendActivity extends Activity {

    /**
     * Intent extra key read in init and saveInfo; a missing extra reads as -1 and so matches
     * neither INTENT_NEW nor INTENT_XIAOYI.
     */
    public static final String INTENT_TYPE = "intent_type";
    public static final int INTENT_NEW = 0;
    public static final int INTENT_XIAOYI = 1;
    public static final int INTENT_PHONE = 2;
    /**
     * Result codes passed to setResult: DELETE after a successful delete, MODIFY after a
     * successful edit.
     */
    public static final int DELETE = 1001;
    public static final int MODIFY = 1002;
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
    @Bind(R.id.ll_delete)
    LinearLayout llDelete;
    @Bind(R.id.lv_phone_num)
    ListViewForScrollView lvPhoneNum;
    @Bind(R.id.lv_mail)
    ListViewForScrollView lvMail;

    /**
     * Shared by saving and deleting: showDeleteDialog replaces it with its own loading dialog, and
     * the callbacks dismiss whichever one is current.
     */
    private Dialog mSaveDialog;
    private Dialog mDeleteDialog;
    private Dialog mExitDialog;
    private Context mContext;
    private String userId;
    /**
     * Avatar link sent with the contact; set from the incoming bean, replaced by the upload
     * result, and filled with defaultAvatar by checkInput when still empty.
     */
    private String avatar;
    private String defaultAvatar = "http://img.app.example/icon_xiaoyihaoyou_default.png";
    /**
     * Bean built from the form on each save; init's INTENT_XIAOYI branch reads into a local of the
     * same name, so this field always starts as a fresh AddFriendBean.
     */
    private AddFriendBean infoBean;
    private Dialog choseImageDialog, uploadingDialog, mPhotoPermissionDialog;
    /**
     * Request codes for the avatar chain handled in onActivityResult: album pick, camera capture,
     * then crop.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    public static final int REQUEST_CODE_CAPTURE_PIC = 3;
    /**
     * Upload size limit in bytes: 1024 * 1024 * 2 = 2,097,152; a file of 2,097,153 bytes is
     * rejected before upload.
     */
    private final int MAX_AVSTA_SIZE = 1024 * 1024 * 2;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaoyi_friend_edit);
        // Must come before init, which reads and fills the bound views.
        ButterKnife.bind(this);
        mContext = this;
        init();
        llPhoneInfo.setVisibility(View.VISIBLE);
        llMailInfo.setVisibility(View.VISIBLE);
    }

    /**
     * For any type other than INTENT_XIAOYI or INTENT_NEW, such as INTENT_PHONE, neither branch
     * runs, so the form starts with no phone or mail rows.
     */
    private void init() {
        mContext = this;
        infoBean = new AddFriendBean();
        tvLeftTitle.setText("小移好友");
        tvRight.setText("保存");
        if (getIntent().getIntExtra(INTENT_TYPE, -1) == INTENT_XIAOYI) {
            AddFriendBean infoBean = (AddFriendBean) getIntent().getSerializableExtra("info");
            setPersonInfo(infoBean);
        } else if (getIntent().getIntExtra(INTENT_TYPE, -1) == INTENT_NEW) {
            llDelete.setVisibility(View.GONE);
            llDelete.setClickable(false);
            addPhone("");
            addMail("");
        }
    }

    /**
     * userId is the bean's id turned into a string and later serves as the key for the edit and
     * delete calls.
     */
    private void setPersonInfo(AddFriendBean infoBean) {
        userId = infoBean.getId() + "";
        avatar = infoBean.getAvatar().isEmpty() ? "" : infoBean.getAvatar();
        String name = infoBean.getFriendName().isEmpty() ? "" : infoBean.getFriendName();
        String company = infoBean.getCompany().isEmpty() ? "" : infoBean.getCompany();

        etName.setText(name);
        // Puts the cursor after the last character of the preset name.
        etName.setSelection(name.length());
        etCompany.setText(company);


        ivAvatar.setVisibility(View.VISIBLE);
        ImageLoaderHelper.displayImage(avatar, ivAvatar, R.drawable.icon_xiaoyihaoyou_default);

        // One row for each stored phone; an empty phone list adds none.
        for (int i = 0; i < infoBean.getListPhones().size(); i++) {
            addPhone(infoBean.getListPhones().get(i).getPhone());
        }
        // When there are no mails, a single blank mail row is added so the user has a field to
        // type in.
        if (infoBean.getListMails() != null && infoBean.getListMails().size() > 0) {
            for (int i = 0; i < infoBean.getListMails().size(); i++) {
                addMail(infoBean.getListMails().get(i));
            }
        } else {
            addMail("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume;
        // Only the first press shows the exit dialog and is consumed; repeats from a held key go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitConfirmDialog();
            isConsume = true;
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }

        return isConsume;
    }

    /**
     * Adds one editable phone row. The parameter is the initial text.
     */
    private void addPhone(String phone) {
        // Each row inflates list_add_item; checkInput later finds its text field again by the id
        // et_name, so that id must stay in the row layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_add_item, null, false);
        EditTextWithDel tvKey = (EditTextWithDel) view.findViewById(R.id.et_name);
        tvKey.setHint("电话");
        tvKey.setText(phone);
        tvKey.setInputType(InputType.TYPE_CLASS_PHONE);
        llPhoneInfo.addView(view);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the view two levels above the delete icon, which depends on the icon's
                // nesting inside the row layout.
                llPhoneInfo.removeView((View) v.getParent().getParent());
            }
        });
    }

    /**
     * Same as addPhone but with a mail hint and an email input type; the row is appended after its
     * listener is set, which has the same effect.
     */
    private void addMail(String mail) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_add_item, null, false);
        EditTextWithDel tvKey = (EditTextWithDel) view.findViewById(R.id.et_name);
        tvKey.setHint("邮箱");
        tvKey.setText(mail);
        tvKey.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMailInfo.removeView((View) v.getParent().getParent());
            }
        });
        llMailInfo.addView(view);
    }

    /**
     * 检查所有输入，下一步
     */
    private boolean checkInput(boolean isCheck) {
        // Returns true only when isCheck is set and both the name and at least one phone are
        // present; with isCheck false it fills the bean and returns false.
        boolean bool = false;
        String friendName = etName.getText().toString();
        String company = etCompany.getText().toString();
        // The pattern removes all whitespace, inner spaces included, so "Li Ming" becomes "LiMing"
        // and "12 34 56" becomes "123456".
        friendName = friendName.replaceAll("\\s*", "");
        company = company.replaceAll("\\s*", "");
        // The default is written into the field itself, so later saves keep it until an upload
        // replaces it.
        if (TextUtils.isEmpty(avatar)) {
            avatar = defaultAvatar;
        }
        infoBean.setFriendName(friendName);
        infoBean.setAvatar(avatar);
        infoBean.setCompany(company);
        // Both lists are cleared first, then each non-empty row is handed to the two-argument
        // setter; the getPhones emptiness check below depends on this.
        infoBean.setPhones("");
        infoBean.setMails("");

        // Walks the rows in screen order; children with no et_name field are skipped by the null
        // check.
        for (int i = 0; i < llPhoneInfo.getChildCount(); i++) {
            EditText etPhone = (EditText) llPhoneInfo.getChildAt(i).findViewById(R.id.et_name);
            if (etPhone != null) {
                String phoneNumber = etPhone.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = phoneNumber.replaceAll("\\s*", "");
                    infoBean.setPhones(phoneNumber, false);
                }
            }
        }
        for (int i = 0; i < llMailInfo.getChildCount(); i++) {
            EditText etMail = (EditText) llMailInfo.getChildAt(i).findViewById(R.id.et_name);
            if (etMail != null) {
                String mailNumber = etMail.getText().toString();
                if (!TextUtils.isEmpty(mailNumber)) {
                    mailNumber = mailNumber.replaceAll("\\s*", "");
                    infoBean.setMails(mailNumber, false);
                }
            }
        }

        // Name is checked before phone, so a form missing both shows only the name message.
        if (isCheck) {
            if (TextUtils.isEmpty(friendName)) {
                ToastUtil.showMessage(mContext, "请完善姓名");
            } else if (TextUtils.isEmpty(infoBean.getPhones())) {
                ToastUtil.showMessage(mContext, "至少需要填一个手机号");
            } else {
                bool = true;
            }
        }
        return bool;
    }

    /**
     * 保存联系人
     */
    private void saveContact() {
        // Without a network it shows a toast and returns before the save button is locked or a
        // dialog opens.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.showMessage(mContext, getString(R.string.no_network));
            return;
        }
        // Blocks repeat saves while the request is in flight; the success and failure paths make
        // it clickable again.
        tvRight.setClickable(false);
        mSaveDialog = DialogFactory.getLoadingDialog(this, "正在保存", false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tvRight.setEnabled(true);
                    }
                });
        mSaveDialog.show();
        saveInfo();
    }

    /**
     * 上传头像到服务器
     */
    private void upLoadPic(final File file, String url) {
        UploadFileTask task = new UploadFileTask(new UploadFileTask.UploadFileListenr() {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish(Object object) {
                hideDialog(uploadingDialog);
                if (object != null) {
                    avatar = ((ImageBean) object).getReal_link();
                    ImageLoaderHelper.showGroupImage(ivAvatar, avatar);
                    FileUtility.deleteFile(file.getPath());
                } else {
                    resetInput(uploadingDialog, "头像上传失败");
                }
            }
        }, file, 1);
        task.execute(url);
    }

    private void saveInfo() {
        // Only INTENT_NEW takes the add path; every other type edits the contact with the userId
        // set by setPersonInfo.
        if (getIntent().getIntExtra(INTENT_TYPE, -1) == INTENT_NEW) {
            ContactsUtil.getInstance(mContext).addXiaoyiFriend("4", infoBean, new IBaseListener() {


                @Override
                public void onSuccess(Object object) {
                    hideDialog(mSaveDialog);
                    tvRight.setClickable(true);
                    ToastUtil.showMessage(mContext, "添加成功");
                    // Reports XiaoyiFriendListActivity.UPDATE rather than this class's MODIFY, so
                    // the caller can tell an add from an edit.
                    setResult(XiaoyiFriendListActivity.UPDATE);
                    finish();

                }

                @Override
                public void onFail(Object object) {
                    // Unlike the edit path, an add failure also resets the bean's phone and mail
                    // lists through resetInput; the failure object is shown as the toast text.
                    resetInput(mSaveDialog, (String) object);
                }
            });


        } else {
            ContactsUtil.getInstance(mContext).editXiaoyiFriend(userId, infoBean, new IBaseListener() {

                @Override
                public void onSuccess(Object object) {
                    hideDialog(mSaveDialog);
                    tvRight.setClickable(true);
                    ToastUtil.showMessage(mContext, "修改成功");
                    setResult(MODIFY);
                    finish();

                }

                @Override
                public void onFail(Object object) {
                    hideDialog(mSaveDialog);
                    tvRight.setClickable(true);
                    ToastUtil.showMessage(mContext, (String) object);
                }
            });
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.iv_avatar, R.id.ll_add_phone, R.id.ll_add_mail, R.id.tv_delete_contact})
    public void onClick(View view) {
        // A failed check calls resetInput with an empty message, so checkInput's toast is followed
        // by the "save failed" toast and the button becomes clickable again.
        switch (view.getId()) {
            case R.id.iv_back:
                showExitConfirmDialog();
                break;
            case R.id.tv_right:
                if (checkInput(true)) {
                    saveContact();
                } else {
                    resetInput(mSaveDialog, "");
                }
                break;
            case R.id.iv_avatar:
                showChoseImagedialog();
                break;
            case R.id.ll_add_phone:
                addPhone("");
                // addView appends, so the last child is the row just added and gets the focus.
                llPhoneInfo.getChildAt(llPhoneInfo.getChildCount() - 1).requestFocus();
                break;
            case R.id.ll_add_mail:
                addMail("");
                llMailInfo.getChildAt(llMailInfo.getChildCount() - 1).requestFocus();
                break;
            case R.id.tv_delete_contact:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    /**
     * On confirm it checks the network, shows a loading dialog stored in mSaveDialog, and asks
     * ContactsUtil to delete by userId; success returns DELETE and finishes, failure only shows a
     * toast and stays.
     */
    private void showDeleteDialog() {
        mDeleteDialog = DialogFactory.getConfirmDialog(this, "确定要删除该好友吗？",
                R.string.cancel, R.string.ok, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtil.isNetworkAvailable(mContext)) {
                            ToastUtil.showMessage(mContext, getString(R.string.no_network));
                            return;
                        }
                        mSaveDialog = null;
                        mSaveDialog = DialogFactory.getLoadingDialog(EditXiaoyiFriendActivity.this, "正在删除好友", false,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        tvRight.setEnabled(true);
                                    }
                                });
                        mSaveDialog.show();
                        ContactsUtil.getInstance(mContext).deleteFriend(new IBaseListener() {

                            @Override
                            public void onSuccess(Object object) {
                                hideDialog(mSaveDialog);
                                setResult(DELETE);
                                ToastUtil.showMessage(mContext, "删除成功");
                                finish();
                            }

                            @Override
                            public void onFail(Object object) {
                                hideDialog(mSaveDialog);
                                ToastUtil.showMessage(mContext, "删除失败");
                            }
                        }, userId);
                    }
                });
        if (!mDeleteDialog.isShowing()) {
            mDeleteDialog.show();
        }
    }

    /**
     * A fresh confirm dialog is built on each call; confirming returns RESULT_CANCELED and
     * finishes without saving the form.
     */
    private void showExitConfirmDialog() {
        mExitDialog = DialogFactory.getConfirmDialog(this, "退出将不保存修改信息，确定退出吗？",
                R.string.cancel, R.string.ok, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideDialog(mExitDialog);
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });
        if (!mExitDialog.isShowing()) {
            mExitDialog.show();
        }

    }

    /**
     * Common failure cleanup: hides the given dialog, resets the bean's phone and mail lists,
     * makes save clickable again and shows s, or the default failure text when s is empty.
     */
    private void resetInput(Dialog dialog, String s) {
        hideDialog(dialog);
        infoBean.setPhones("", true);
        infoBean.setMails("", true);
        tvRight.setClickable(true);
        ToastUtil.showMessage(mContext, TextUtils.isEmpty(s) ? "保存失败" : s);
    }

    /**
     * Null-tolerant, so callers may pass a dialog that was never created, such as mSaveDialog
     * before the first save.
     */
    private void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //get Image
    protected void getImage() {
        // The extra from=2 goes to the picker activity; the result comes back as the path_list
        // string list read in onActivityResult.
        Intent getImageFromAlbum = new Intent(this, MailAttachmentChoosePhotoActivity.class);
        getImageFromAlbum.putExtra("from", 2);
        startActivityForResult(getImageFromAlbum, REQUEST_CODE_PICK_IMAGE);
    }

    //拍照
    protected void takePicture() {
        // Capture goes to a fixed file under RCSApp.MTC_DATA_PATH, so the camera result carries no
        // data and onActivityResult rebuilds the same path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String strPicPath = RCSApp.MTC_DATA_PATH + "/tempAvstar.jpg";

            File f = new File(strPicPath);
            Uri u = Uri.fromFile(f);
            getImageByCamera.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK skips the whole chain; super is still called except
        // where the crop branch returns early.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(mContext, ProfileCaptureActivity.class);
            String bis;
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    // Only the first picked path is used; it goes to ProfileCaptureActivity in the
                    // extra "file".
                    ArrayList<String> imgList = data.getStringArrayListExtra("path_list");
                    intent.putExtra("file", imgList.get(0));
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
                    break;
                case REQUEST_CODE_CAPTURE_CAMEIA:
                    String tmp = RCSApp.MTC_DATA_PATH + "/tempAvstar.jpg";
                    intent.putExtra("file", tmp);
                    startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
                    break;
                case REQUEST_CODE_CAPTURE_PIC:
                    if (!NetworkUtil.isNetworkAvailable(mContext)) {
                        ToastUtil.showMessage(RCSApp.getInstance(), getString(R.string.no_network));
                        return;
                    }
                    // The crop screen returns a file path in the extra "bitmap", not image data;
                    // its length on disk is what the size limit compares.
                    bis = data.getStringExtra("bitmap");
                    File picFile = new File(bis);
                    if (picFile.length() > MAX_AVSTA_SIZE) {
                        ToastUtil.showMessage(RCSApp.getInstance(), "亲，上传图片不可超过5M哦");
                        return;
                    }
                    // Made non-cancelable so the user cannot leave the upload dialog; upLoadPic's
                    // onFinish dismisses it.
                    uploadingDialog = DialogFactory.getLoadingDialog(this, getString(R.string.hint_uploading_avst), false, null);
                    uploadingDialog.setCanceledOnTouchOutside(false);
                    uploadingDialog.setCancelable(false);
                    uploadingDialog.show();
                    // The upload endpoint comes from shared preferences under "npafs_address",
                    // with an empty string when unset.
                    String url = RCSSharedPreferences.getString("npafs_address", "");
                    upLoadPic(picFile, url);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showChoseImagedialog() {
        // Item positions are fixed by the array order: 0 opens the album picker, 1 the camera.
        choseImageDialog = DialogFactory.getListDialog(((Activity) mContext), getResources().getString(R.string.getphoto), new String[]{"从相册选取", "拍照"}, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        //选择照片
                        getImage();
                        // The album branch starts the picker before closing the dialog, while the
                        // camera branch closes it first.
                        hideDialog(choseImageDialog);
                        break;
                    case 1:
                        //拍照
                        hideDialog(choseImageDialog);
                        // Without camera access a notice dialog is shown instead of starting the
                        // capture.
                        if (!PermissionUtil.isCameraAvailable()) {
                            showPermissionDialog(R.string.photo_permission_tip);
                        } else {
                            takePicture();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        choseImageDialog.show();
    }

    private void showPermissionDialog(int res) {
        MyLogger.getLogger(getLocalClassName()).e("showPhotoPermissionDialog");
        // Reuses the existing notice dialog when it is hidden; otherwise builds a new
        // non-cancelable one whose button dismisses it.
        if (null != mPhotoPermissionDialog && !mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog = DialogFactory.getNoticeDialog(this, res, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPhotoPermissionDialog.dismiss();
                }
            });
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        }
    }

}
