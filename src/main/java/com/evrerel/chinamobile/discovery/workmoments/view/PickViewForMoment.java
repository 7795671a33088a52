/*
 * Edits the attachments of a moment being published. A grid is bound to mUrls, which holds up to
 * nine local photo paths plus a trailing ADD_PIC sentinel tile, or a single video path in video
 * mode. Tapping the add tile opens a bottom popup that starts camera, gallery or video-recording
 * activities on the hosting Activity. Their results must be passed back through onActivityResult,
 * which merges paths into mUrls and refreshes PicAdapter. viewType (0 photos, 1 video) and
 * isAddVideo are shared by the click handlers and the adapter and decide which row layout is
 * built. The host must call setContext before the add tile or the video delete button is used, and
 * reads the result with getPath or getPicUrls.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.discovery.workmoments.activity.MomentPublishActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.PlayVideoActivity;
import com.evrerel.chinamobile.discovery.workmoments.activity.TakeVideoForMomentActivity;
import com.evrerel.chinamobile.mail.activity.MailAttachmentChoosePhotoActivity;
import com.evrerel.chinamobile.message.ui.ImageBrowserActivity;
import com.evrerel.chinamobile.util.CommonUtil;
import com.evrerel.chinamobile.util.FileUtility;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.PermissionUtil;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.evrerel.chinamobile.view.DialogFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 职能圈中，发表朋友圈时，用的编辑态
 * */
public class PickViewForMoment extends FrameLayout implements AdapterView.OnItemClickListener {


    /**
     * Upper bound on real photo entries; while the add tile is present mUrls may hold MAX_SIZE + 1
     * entries.
     */
    public static final int MAX_SIZE = 9;
    /**
     * Sentinel stored in mUrls in place of a path; the adapter draws it as the add tile, and every
     * path-returning method filters it out.
     */
    public static final String ADD_PIC = "add_pic";
    /**
     * Request codes the host Activity must forward, unchanged, to onActivityResult(requestCode,
     * data).
     */
    public static final int PICTURE_CHOOSE_REQUEST = 1001;
    public static final int PICTURE_TAKE_REQUEST = 1002;
    public static final int TAKE_VIDEO = 1003;

    Context mContext;
    GridView mPics;
    PicAdapter mAdapter;
    List<String> mUrls;

    View mView;
    /**
     * 0 builds square photo tiles in the grid, 1 builds a single video row; other values leave
     * getView without inflating a layout.
     */
    int viewType;
    View contentView;
    PopupWindow popupWindow;
    /**
     * Set as a side effect of getOutputMediaFile so the PICTURE_TAKE_REQUEST result can find the
     * photo the camera wrote.
     */
    private String mImagePath;
    private Dialog mPhotoPermissionDialog;

    MomentPublishActivity parentActivity;
    private FrameLayout framePickVideo;
    private FrameLayout flVideoView;
    private ImageView ivVideoSnap;
    private ImageView ivVideoDelete;
    private RelativeLayout rlVideoPlay;
    private LinearLayout llTakeVideo;
    /**
     * True after the video is deleted, so the video row hides its preview views; false once a
     * video path is set.
     */
    boolean isAddVideo;

    public PickViewForMoment(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    public PickViewForMoment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public PickViewForMoment(Context context) {
        super(context);
       mContext=context;
        init();
    }

    /**
     * Feeds the camera intent's EXTRA_OUTPUT; type 1 asks for a .jpg file.
     */
    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile(int type) {
        // Returns null when the directory cannot be created or the type is neither 1 nor 2.
        File mediaFile = null;
        File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH,
                "MyCameraApp");
        if (!mediaStorageDir.exists()) { // Create the storage directory if it
            // does not exist
            if (!mediaStorageDir.mkdirs()) {
                MyLogger.getLogger(getClass().getName()).e(
                        "MessageActivity failed to create directory");
                return null;
            }
        }

        // The name has one-second resolution, so two captures in the same second get the same file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        Log.i("", mediaFile.getAbsolutePath());
        // Stored for any type, including 2, and later read only by the photo-capture branch of
        // onActivityResult.
        mImagePath = mediaFile.getAbsolutePath();
        return mediaFile;
    }

    private void init() {

        // The popup view is inflated once and reused for every tap on the add tile.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_pick_photo, null);
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.pop_public_video_picture, null);
        contentView.setContentDescription("this is picture");
        // The last argument makes the popup focusable, so a back press or an outside touch
        // dismisses it.
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.public_bg_light_nm));
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow的动画
        popupWindow.setAnimationStyle(R.style.basePopupWindow);
        // 设置PopupWindow退出监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming applied in onItemClick, whichever option closed the
                // popup.
                backgroundAlpha(1f);
            }
        });
        llTakeVideo= (LinearLayout) contentView.findViewById(R.id.ll_take_video);
        llTakeVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a usable camera only the permission notice is shown and the popup stays
                // open.
                if(!PermissionUtil.isCameraAvailable()){
                    showPhotoPermissionDialog();
                }else{
                    if(popupWindow.isShowing()){
                        popupWindow.dismiss();
                    }

                    ( (Activity) mContext).startActivityForResult(new Intent(mContext, TakeVideoForMomentActivity.class).putExtra("from","edit"),TAKE_VIDEO);
                }
            }
        });
        contentView.findViewById(R.id.ll_take_picture).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                       if(!PermissionUtil.isCameraAvailable()){
                            showPhotoPermissionDialog();
                        }else{
                           if (popupWindow.isShowing()) {
                               popupWindow.dismiss();
                           }
                           Intent intent = new Intent(
                                   MediaStore.ACTION_IMAGE_CAPTURE);
                           // Must run before the intent starts, because it also records mImagePath
                           // for the result check.
                           Uri fileUri = getOutputMediaFileUri(1); // create a file
                           // to save the
                           // image
                           intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the
                           // image
                           // file
                           // name
                           ((Activity) getContext()).startActivityForResult(
                                   intent, PICTURE_TAKE_REQUEST);
                       }

                    }
                });
        contentView.findViewById(R.id.ll_choose_picture).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setClass(getContext(),
                                MailAttachmentChoosePhotoActivity.class);
                        intent.putExtra("from", 4);
                        // mUrls counts the add tile, so 10 - size equals the free slots: three
                        // photos plus the tile give size 4 and allow 6 more.
                        intent.putExtra("number", 10 - mUrls.size());
                        ((Activity) getContext()).startActivityForResult(intent,
                                PICTURE_CHOOSE_REQUEST);
                    }
                });
        contentView.findViewById(R.id.ll_picture_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });

        mPics = (GridView) mView.findViewById(R.id.pic_grid);
        // Seeds the add tile before the adapter exists, so the first layout shows one tile.
        initUrls();
        mAdapter = new PicAdapter();
        mPics.setAdapter(mAdapter);
        mPics.setOnItemClickListener(this);
        addView(mView);
    }

    private void showPhotoPermissionDialog() {
        // A dialog that is already built and hidden is reused; otherwise, including while it is
        // showing, a new notice dialog is built.
        if (mPhotoPermissionDialog != null && !mPhotoPermissionDialog.isShowing()) {
            mPhotoPermissionDialog.show();
        } else {
            mPhotoPermissionDialog = DialogFactory
                    .getNoticeDialog((Activity)mContext, R.string.photo_permission_tip,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mPhotoPermissionDialog.dismiss();
                                }
                            });
            // Not cancelable, so only its button, which dismisses it, closes it.
            mPhotoPermissionDialog.setCancelable(false);
            mPhotoPermissionDialog.show();
        }
    }
    /**
     * Stores the publishing Activity whose SetEmojiContainerGone is called from onItemClick and
     * the video delete handler; this must be set before either runs.
     */
    public void setContext(MomentPublishActivity mContext) {
        this.parentActivity = mContext;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // In video mode grid taps are ignored; the video row handles its own clicks.
        if(viewType !=1) {
            if (mUrls.get(position).equals(ADD_PIC)) {
                // A size above 1 means at least one photo is already present, so the video option
                // is hidden and photos and video are not mixed in one moment.
                if (mUrls.size() > 1) {
                    llTakeVideo.setVisibility(View.GONE);
                } else {
                    llTakeVideo.setVisibility(View.VISIBLE);
                }
                // The keyboard and emoji panel are closed first so the popup is not covered when
                // it appears at the bottom.
                CommonUtil.hideInputMethod(mContext, view);
                parentActivity.SetEmojiContainerGone();

                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f);
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), ImageBrowserActivity.class);
                // The browser gets only real paths; a shorter list returned under request 105
                // rebuilds the grid.
                intent.putStringArrayListExtra("path_list", getPathList());
                intent.putExtra("position", position);
                intent.putExtra("image_from_type", 105);
                ((Activity) getContext()).startActivityForResult(intent, 105);
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole host window; the view's context must be an Activity or the cast fails.
        WindowManager.LayoutParams lp = ((Activity) getContext())
                .getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((Activity) getContext()).getWindow().setAttributes(lp);
    }

    private ArrayList<String> getPathList() {
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.addAll(mUrls);
        // Removes just the first ADD_PIC, which is the only one when the tile is kept last.
        pathList.remove(ADD_PIC);
        return pathList;
    }


    /**
     * Returns the live list, so changes by the caller show in the grid after refreshAdapter.
     */
    public List<String> getmUrls() {
        return mUrls;
    }

 //过滤返回+
    public List<String> getPicUrls() {
        // Returns a new list of every entry except ADD_PIC, in grid order.
        List<String> list=new ArrayList<>();
        for (String str:mUrls) {
            if(!str.equals(ADD_PIC)){
                list.add(str);
            }
        }
        return list;
    }

    public void setmUrls(List<String> uris) {
        // The caller's list is kept as given, not copied; a null list is replaced by a new one
        // holding the add tile, and an empty one gets the tile added.
        mUrls = uris;
        if (mUrls == null || mUrls.isEmpty()) {
            initUrls();
        }
        mAdapter.notifyDataSetChanged();
    }

    public void add(String url) {
        // At nine entries with the tile still present, the tile is replaced by the path, leaving
        // nine real photos and no add tile.
        if (mUrls.size() == MAX_SIZE && mUrls.contains(ADD_PIC)) {
            mUrls.remove(ADD_PIC);
            mUrls.add(url);
            mAdapter.notifyDataSetChanged();
        } else if (mUrls.size() < MAX_SIZE) {
            mUrls.add(url);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void add(List<String> url) {
        // Counts include the tile: with [a, b, ADD] (size 3), adding 7 paths gives 10, so the tile
        // is dropped and nine photos remain; adding 8 gives 11 and nothing is added.
        if (mUrls.size() + url.size() <= MAX_SIZE + 1) {
            if (mUrls.size() + url.size() == MAX_SIZE + 1) {
                mUrls.remove(ADD_PIC);
                mUrls.addAll(url);
                mAdapter.notifyDataSetChanged();
            } else {
                // Inserts before the last index, keeping the tile last: [a, b, ADD] plus [x, y]
                // becomes [a, b, x, y, ADD].
                mUrls.addAll(mUrls.size() - 1, url);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void removeUrl(String url) {
        // Only the first equal entry is removed; the tile is appended again if it was dropped
        // because the grid was full.
        mUrls.remove(url);
        if (!mUrls.contains(ADD_PIC) && mUrls.size() < MAX_SIZE) {
            mUrls.add(ADD_PIC);
        }
        mAdapter.notifyDataSetInvalidated();
    }

    private void initUrls() {
        // Does not clear an existing list; callers that want only the tile clear it first, as the
        // 105 branch does.
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        mUrls.add(ADD_PIC);
    }

    public void onActivityResult(int requestCode, Intent data) {

        switch (requestCode) {
            case PICTURE_CHOOSE_REQUEST:
                if (data != null) {
                    viewType=0;
                    // Selected paths arrive under "path_list" in the extras; a selection that
                    // overflows is dropped whole by add(List).
                    List<String> mAttachments = data.getExtras()
                            .getStringArrayList("path_list");//获取数据
                    add(mAttachments);//刷新数据
                }
                break;
            case PICTURE_TAKE_REQUEST:
                // Checks that the camera actually wrote the file; cancelling the camera usually
                // leaves no file, so the error toast shows.
                if (mImagePath != null
                        && new File(mImagePath).exists()) {
                    viewType=0;
                    List<String> path=new ArrayList<>();
                    path.add(mImagePath);
                    add(path);
                } else {
                    Toast.makeText(getContext(), "照片保存出现错误，请重新拍摄！", Toast.LENGTH_SHORT).show();
                }
                break;

            case 105:
                List<String> mAttachments = data.getStringArrayListExtra("path_list");
                // The returned list lacks the tile, so it is shorter whenever nothing grew: [a, b,
                // c, ADD] and a returned [a, c] give [a, c, ADD]; an unchanged [a, b, c] also
                // rebuilds the same grid.
                if (mAttachments.size() < mUrls.size()) {
                    mUrls.clear();
                    initUrls();
                    add(mAttachments);
                }
                break;
            case TAKE_VIDEO:
                    String path=data.getStringExtra("filename");
                    if(!TextUtils.isEmpty(path)){
                        isAddVideo=false;
                    viewType=1;
                    // The video option is only offered while the grid holds the tile alone, so
                    // index 0 is the tile, replaced by the video path.
                    mUrls.remove(0);
                    mUrls.add(path);
                    mAdapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showMessage(mContext," video path empty");
                }
                break;
            default:

                break;
        }

    }

    /**
     * Restores video mode from a saved path by the same tile swap as TAKE_VIDEO, but does not
     * notify the adapter; refreshAdapter does that.
     */
    public void setType(int i,String path) {
        this.viewType=i;
        if(!TextUtils.isEmpty(path)) {
            mUrls.remove(0);
            mUrls.add(path);
            isAddVideo = false;
        }
    }
    public void setType(int i){
        this.viewType=i;
    }
    public void refreshAdapter(){
        mAdapter.notifyDataSetChanged();
    }
    class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mUrls.size();
        }

        @Override
        public Object getItem(int position) {

            return mUrls.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call; convertView is never recycled, so click
            // listeners are bound afresh each time.
            if(viewType ==0){
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_picture, null);
            }else if(viewType ==1){
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.view_pick_video, null);
                convertView.setBackgroundResource(R.color.bg_white);
            }
            if(viewType ==0) {
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv_picture);
                ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                android.widget.FrameLayout.LayoutParams params =
                        (android.widget.FrameLayout.LayoutParams) iv.getLayoutParams();
                int padding = getResources().getDimensionPixelSize(R.dimen.public_padding_8);
                // Four tiles with five gaps fill the screen width: a 1080 px screen with a padding
                // of 24 px gives (1080 - 120) / 4 = 240 px squares.
                params.width = (RCSApp.screen_width - padding * 5) / 4;
                params.height = params.width;
                iv.setLayoutParams(params);
                final String url = mUrls.get(position);
                // The tile image is used only when the sentinel is the last entry; elsewhere the
                // sentinel string would be loaded as a file path.
                if (position == mUrls.size() - 1 && url.equals(ADD_PIC)) {
                    ImageLoader.getInstance().displayImage("drawable://2130838291", iv);
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + url, iv);
                    ivDelete.setVisibility(View.VISIBLE);
                }
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's url, so a tap removes exactly that
                        // entry.
                        removeUrl(url);
                    }
                });
            }else if(viewType ==1){
                // Video mode turns the grid into one full-width column; deleting the video sets it
                // back to four columns.
                mPics.setNumColumns(1);
                // These fields are reassigned on each bind, so showVideoSnap and showTakeView act
                // on the most recently built video row.
                framePickVideo= (FrameLayout) convertView.findViewById(R.id.frame_pick_video);
                flVideoView= (FrameLayout) convertView.findViewById(R.id.frame_video_view);
                ivVideoSnap= (ImageView) convertView.findViewById(R.id.iv_video_snapshot);
                ivVideoDelete= (ImageView) convertView.findViewById(R.id.iv_video_delete);
                rlVideoPlay= (RelativeLayout) convertView.findViewById(R.id.rl_video_play);
                android.widget.FrameLayout.LayoutParams params =
                        (android.widget.FrameLayout.LayoutParams) framePickVideo.getLayoutParams();

                // With a real path in index 0 the preview frame is fixed at 123 by 92 dp.
                if(!TextUtils.isEmpty(mUrls.get(0)) && !mUrls.get(0).equals(ADD_PIC)){
                    params.width= Utility.dip2px(mContext,123);
                    params.height= Utility.dip2px(mContext,92);
                    framePickVideo.setLayoutParams(params);
                }
                ivVideoDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file on disk is deleted first; only on success does the view return
                        // to photo mode with a single add tile.
                        if(!TextUtils.isEmpty(mUrls.get(0)) && FileUtility.deleteFile(mUrls.get(0))){
                            parentActivity.SetEmojiContainerGone();
                            isAddVideo=true;
                            viewType=0;
                            mPics.setNumColumns(4);
                            mUrls.remove(0);
                            mUrls.add(ADD_PIC);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.showMessage(mContext,"删除视频失败");
                        }
                    }
                });
                rlVideoPlay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(mUrls.get(0))){
                            Intent intent= new Intent(mContext, PlayVideoActivity.class);
                            // The local video path is passed as "thumbUrl" with type "local".
                            intent.putExtra("thumbUrl", mUrls.get(0)).putExtra("type", "local");
                            mContext.startActivity(intent);
                        }else{
                            ToastUtil.showMessage(mContext,"获取视频地址错误");
                        }
                    }
                });

                // After a deletion isAddVideo is true, so the preview views are hidden.
                if(isAddVideo){
                    showTakeView();
                }else {
                    showVideoSnap();
                }
            }

            return convertView;
        }

    }


    /**
     * Joins real paths with ";" and removes the trailing separator: [a, b, ADD] gives "a;b". A
     * list of one entry, such as the tile alone or a single video path, yields "".
     */
    public String getPath(){
        String result="";
        if(mUrls.size()>1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mUrls.size(); i++) {
                String url = mUrls.get(i);
                if (!TextUtils.isEmpty(url)
                        && !url.equals(ADD_PIC)) {
                    sb.append(url).append(";");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            result=sb.toString();
        }
        return result;
    }

    private void showVideoSnap(){
        if(!TextUtils.isEmpty(mUrls.get(0))) {
            // The preview image is read from the video path with ".jpg" appended, shown with a
            // failure placeholder.
            ImageLoaderHelper.displayLocalImag(mUrls.get(0) + ".jpg", ivVideoSnap, R.drawable.pic_load_failed);
            flVideoView.setVisibility(View.VISIBLE);
            ivVideoSnap.setVisibility(View.VISIBLE);
            ivVideoDelete.setVisibility(View.VISIBLE);
        }else{
            ToastUtil.showMessage(mContext,"录制视频失败");
        }
    }
    private void showTakeView(){
        // Hides the preview, snapshot and delete button together, leaving only the rest of the
        // video row visible.
        flVideoView.setVisibility(View.GONE);
        ivVideoSnap.setVisibility(View.GONE);
        ivVideoDelete.setVisibility(View.GONE);
    }
}
