/*
 * Screen for creating a new contact: it inflates the layout, binds its views through ButterKnife,
 * sets the title and save labels, and reacts to taps. Tapping the avatar opens a two-item dialog
 * that starts either an in-app photo picker (request 1) or the camera writing to a fixed file
 * (request 0). Either result is forwarded to a crop screen (request 3). The cropped file it
 * returns is checked against a 2 MB limit, copied to avstar.jpg and shown in the avatar view.
 * Save, back and delete each end by calling finish.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.more.ProfileCaptureActivity;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.CircleImageView;
import com.evrerel.chinamobile.view.DialogFactory;
import com.evrerel.chinamobile.view.window.DialogUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * <pre>
 *     Desc   :   新建联系人
 * </pre>
 */
public class CreateNewContactActivity extends Activity {
    /**
     * Logger tagged with this class's simple name.
     */
    private MyLogger logger = MyLogger.getLogger(CreateNewContactActivity.class.getSimpleName());

    /**
     * The fields below are filled by the generated binder during ButterKnife.bind, so they are
     * null before that call in onCreate.
     */
    @Bind(R.id.iv_back)
    ImageView ivBack;
    @Bind(R.id.view)
    View view;
    @Bind(R.id.tv_left_title)
    TextView tvLeftTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @Bind(R.id.iv_collect)
    ImageView ivCollect;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.et_company)
    TextView etCompany;
    @Bind(R.id.rl_profile_layout)
    RelativeLayout rlProfileLayout;
    @Bind(R.id.ll_phone_num)
    LinearLayout llPhoneNum;
    @Bind(R.id.tv_add_num)
    TextView tvAddNum;
    @Bind(R.id.ll_add_phone_num)
    RelativeLayout llAddPhoneNum;
    @Bind(R.id.ll_mail)
    LinearLayout llMail;
    @Bind(R.id.tv_add_mail)
    TextView tvAddMail;
    @Bind(R.id.ll_add_mail)
    RelativeLayout llAddMail;
    @Bind(R.id.rl_delete_coitact)
    RelativeLayout rlDeleteCoitact;
    @Bind(R.id.contact_scrollview_layout)
    ScrollView contactScrollviewLayout;
    private Dialog uploadingDialog;
    /**
     * Kept in a field so the item listener can hide it after a choice; a new dialog replaces it on
     * each avatar tap.
     */
    private Dialog choseImageDialog;
    private Context mContext;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a cropped file longer than this is rejected in
     * onActivityResult.
     */
    private final int MAX_AVSTA_SIZE = 2 * 1024 * 1024;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because bind looks the views up in the
        // inflated layout.
        setContentView(R.layout.activity_create_xiaoyi_friend);
        ButterKnife.bind(this);
        mContext = this;
        // The labels are set after bind, since tvLeftTitle and tvRight are still null before it.
        tvLeftTitle.setText("新建好友");
        tvRight.setText("保存");
    }

    //保存联系人
    private void saveContact() {
        finish();
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.iv_avatar, R.id.ll_add_phone_num, R.id.ll_add_mail, R.id.rl_delete_coitact})
    public void onClick(View v) {
        // Dispatches on the tapped view's id; only the six ids listed in the annotation ever reach
        // this method.
        switch (v.getId()) {
            case R.id.iv_avatar:
                showChoseImagedialog();
                break;
            case R.id.ll_add_phone_num:
                addPhoneNumEdit();
                break;
            case R.id.ll_add_mail:
                addMailEdit();
                break;
            case R.id.tv_right:
                saveContact();
                break;
            // Back and delete share a case through fall-through, and both simply close the screen.
            case R.id.iv_back:
            case R.id.rl_delete_coitact:
                finish();
                break;
        }
    }

    private void addPhoneNumEdit() {

    }

    private void addMailEdit() {

    }

    private void showChoseImagedialog() {

        // Item order matters: position 0 is the album choice and position 1 the camera choice,
        // matching the cases in the listener.
        choseImageDialog = DialogFactory.getListDialog(CreateNewContactActivity.this,
                getResources().getString(R.string.getphoto), new String[]{"从相册选取","拍照"}, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each handled choice starts the next activity first and then hides the
                        // dialog; any other position leaves the dialog open.
                        switch (position) {
                            case 0:
                                getImage();
                                DialogUtils.hideDialog(choseImageDialog);
                                break;
                            case 1:
                                getImageFromCamera();
                                DialogUtils.hideDialog(choseImageDialog);
                                break;
                            default:
                                break;
                        }
                    }
                });
        choseImageDialog.show();
    }

    /*
     * 从相册中选取，开启图片选择器界面
     * 直接将结果返回过来，根据返回的文件路径得到bitmap
     */
    protected void getImage() {
        // Request code 1 marks the picker's result in onActivityResult; the value 2 is passed as
        // the "from" extra.
        Intent intent = new Intent(CreateNewContactActivity.this, MailAttachmentChoosePhotoActivity.class);
        intent.putExtra("from", 2);
        startActivityForResult(intent, 1);
    }

    /**
     * 调用相机拍照
     */
    protected void getImageFromCamera() {
        // Proceeds only when external storage is mounted, because the camera writes its picture to
        // a file path; otherwise a toast asks the user to check the SD card.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            // Fixed output path; onActivityResult rebuilds the same path for request 0, so both
            // must change together.
            File file = new File(RCSApp.MTC_DATA_PATH + "/avstar000.jpg");
            Uri uri = Uri.fromFile(file);
            getImageByCamera.putExtra("orientation", 0);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 0 identifies the camera result.
            startActivityForResult(getImageByCamera, 0);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拍照或相册选取的结果交给裁剪界面处理，裁剪结果保存并显示为头像
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling and only reach the superclass.
        if (resultCode == RESULT_OK) {
            // One crop intent is built up front: cases 0 and 1 fill its "file" extra and start it,
            // while case 3 does not use it.
            Intent intent = new Intent(CreateNewContactActivity.this, ProfileCaptureActivity.class);
            switch (requestCode) {
                case 0:
                    // For a camera result the code takes no path from data; it reads the picture
                    // back from the file named in getImageFromCamera.
                    String sdcardPath = RCSApp.MTC_DATA_PATH + "/avstar000.jpg";
                    intent.putExtra("file", sdcardPath);
                    startActivityForResult(intent, 3);
                    break;
                case 1:
                    // The picker returns a list under "path_list" and only the first entry is
                    // cropped, e.g. [a.jpg, b.jpg] crops a.jpg.
                    ArrayList<String> files = data.getStringArrayListExtra("path_list");
                    String orgpath = files.get(0);
                    intent.putExtra("file", orgpath);
                    startActivityForResult(intent, 3);
                    break;
                case 3:
                    // The crop screen returns the cropped file's path under the "bitmap" key.
                    String avatarFilePath = data.getStringExtra("bitmap");
                    File face = new File(avatarFilePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(avatarFilePath);
                    // Example: a 3,000,000-byte file exceeds 2,097,152, so a toast is shown, the
                    // avatar stays unchanged and the superclass call is skipped.
                    if (face.length() > MAX_AVSTA_SIZE) {
                        ToastUtil.showMessage(RCSApp.getInstance(), "亲，上传图片不可超过2M哦");
                        return;// 如果已经裁剪的图片大于2M，直接返回
                    }
                    // Accepted images are saved to avstar.jpg, a different file from the camera's
                    // avstar000.jpg, then displayed with public_avatar_s as the placeholder.
                    String avstarPath = RCSApp.MTC_DATA_PATH + "/avstar.jpg";
                    ImageUtil.saveMyBitmap(avstarPath, bitmap);
                    ImageLoaderHelper.displayLocalImag(avstarPath, ivAvatar, R.drawable.public_avatar_s);
                    break;
            }
        }

        // Reached for every result except an oversized crop, which returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
