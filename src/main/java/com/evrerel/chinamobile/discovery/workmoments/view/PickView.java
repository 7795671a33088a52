/*
 * A picker grid for a moment being published, holding up to nine image paths or a single video in
 * mUrls. mUrls also holds the ADD_PIC marker, which is drawn as the "add" cell. Tapping the add
 * cell hides the keyboard and emoji panel and opens a popup offering a camera capture or the photo
 * chooser; tapping an image opens ImageBrowserActivity. Each of these starts an activity from the
 * hosting Activity, which must pass the results back through onActivityResult(requestCode, data),
 * where the add methods merge the new paths. PicAdapter draws mUrls in image mode (viewType 0) or
 * video mode (viewType 1), and getPath joins the real paths with semicolons.
 */
package com.evrerel.chinamobile.discovery.workmoments.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.evrerel.chinamobile.util.FileUtility;
import com.evrerel.chinamobile.util.MyLogger;
import com.evrerel.chinamobile.util.ToastUtil;
import com.evrerel.chinamobile.util.Utility;
import com.evrerel.chinamobile.util.imageloader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PickView extends FrameLayout implements AdapterView.OnItemClickListener {

    /**
     * Largest number of entries the add methods leave in mUrls; once the ninth real path arrives,
     * the marker is dropped.
     */
    public static final int MAX_SIZE = 9;
    /**
     * Marker entry kept inside mUrls; getPathList, getPicUrls and getPath filter it out.
     */
    public static final String ADD_PIC = "add_pic";


    View mView;
    GridView mPics;
    PicAdapter mAdapter;

    /**
     * In image mode: real paths in insertion order, with ADD_PIC last while there is room. In
     * video mode, index 0 is the video path or ADD_PIC. getmUrls hands out this same list.
     */
    List<String> mUrls;
    /**
     * 0:图片,1:视频
     */
    int viewType = 0;

    /**
     * True after the video is deleted, so getView shows the add-video button; set false whenever a
     * video path is placed at index 0.
     */
    boolean isAddVideo;

    /**
     * The video-row views are looked up again on every getView call in video mode, so
     * showVideoSnap and showTakeView act on the most recently bound row.
     */
    private ImageView ivVideoSnap;
    private ImageView ivVideoDelete;
    private ImageView ivVideoAdd;

    private FrameLayout flVideoView;
    private RelativeLayout rlVideoPlay;
    private FrameLayout framePickVideo;

    /**
     * The host activity must forward these codes, plus 105 from the image browser, to
     * onActivityResult.
     */
    public static final int PICTURE_TAKE_REQUEST = 1002;
    public static final int PICTURE_CHOOSE_REQUEST = 1001;
    //take video
    public static final int TAKE_VIDEO = 1003;
    /**
     * Set when a capture file name is created and checked by onActivityResult after
     * PICTURE_TAKE_REQUEST, because the camera writes to that file rather than returning the
     * image.
     */
    private String mImagePath;

    Context mContext;

    public PickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public PickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PickView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        // Capture files go in a MyCameraApp folder under RCSApp.MTC_DATA_PATH, which is created on
        // first use.
        File mediaStorageDir = new File(RCSApp.MTC_DATA_PATH, "MyCameraApp");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                MyLogger.getLogger(this.getClass().getName()).e("MessageActivity failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;
        // Type 1 yields IMG_<timestamp>.jpg, type 2 yields VID_<timestamp>.mp4, and any other type
        // returns null without touching mImagePath.
        if (type == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == 2) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        Log.i("", mediaFile.getAbsolutePath());
        mImagePath = mediaFile.getAbsolutePath();
        return mediaFile;
    }


    PopupWindow popupWindow;
    View contentView;

    private void init() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_pick_photo, null);

        contentView = LayoutInflater.from(getContext()).inflate(R.layout.picture_popup_window, null);
        contentView.setContentDescription("this is picture");
        // Focusable and outside-touchable, so a tap outside or the back key closes the popup, and
        // each close runs the dismiss listener below.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_bg_light_nm));
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.basePopupWindow);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full window opacity after onItemClick dimmed it to 0.5, however the
                // popup was closed.
                backgroundAlpha(1f); //0.0-1.0
            }
        });

        contentView.findViewById(R.id.btn_take_picture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output Uri tells the camera where to write, which is why the result handler
                // looks at mImagePath and not at the returned intent.
                Uri fileUri = getOutputMediaFileUri(1); // create a file to save the image
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

                // start the image capture Intent
                ((Activity) getContext()).startActivityForResult(intent, PICTURE_TAKE_REQUEST);

            }
        });


        contentView.findViewById(R.id.btn_choose_picture).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent mailPhotoChooseIntent = new Intent();
                mailPhotoChooseIntent.setClass(getContext(), MailAttachmentChoosePhotoActivity.class);
                mailPhotoChooseIntent.putExtra("from", 4);
                // Free slots left, counting the marker as one entry. For example, 3 images plus
                // the marker is 4 entries, so 10 − 4 = 6 more may be chosen.
                mailPhotoChooseIntent.putExtra("number", MAX_SIZE + 1 - mUrls.size());
                ((Activity) getContext()).startActivityForResult(mailPhotoChooseIntent, PICTURE_CHOOSE_REQUEST);
            }
        });

        contentView.findViewById(R.id.btn_picture_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        mPics = (GridView) mView.findViewById(R.id.pic_grid);
        // The list must exist, with its marker, before the adapter reads it, so the grid starts
        // with a single add cell.
        initUrls();
        mAdapter = new PicAdapter();
        mPics.setAdapter(mAdapter);
        mPics.setOnItemClickListener(this);
        addView(mView);

    }

    MomentPublishActivity parentActivity;

    /**
     * Must be called before the add cell or the video delete button is used, since both call
     * SetEmojiContainerGone on this activity.
     */
    public void setContext(MomentPublishActivity momentPublishActivity) {
        parentActivity = momentPublishActivity;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In video mode grid clicks do nothing; the row's own buttons handle taps.
        if (viewType == 1) {

        } else {
            if (mUrls.get(position).equals(ADD_PIC)) {

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard and the emoji panel are hidden first so the popup and the dimmed
                // window are not covered.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                parentActivity.SetEmojiContainerGone();
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f); //0.0-1.0
            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), ImageBrowserActivity.class);
                // The marker sits last, so the tapped position also indexes the filtered path list
                // the browser receives.
                intent.putStringArrayListExtra("path_list", getPathList());
                intent.putExtra("position", position);
                // The browser's result comes back as request 105 and is handled in
                // onActivityResult.
                intent.putExtra("image_from_type", 105);
                ((Activity) getContext()).startActivityForResult(intent, 105);
            }
        }
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host window, so getContext() must be an Activity.
        WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) getContext()).getWindow().setAttributes(lp);
    }

    private ArrayList<String> getPathList() {
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.addAll(mUrls);
        // ArrayList.remove(Object) removes only the first marker.
        pathList.remove(ADD_PIC);
        return pathList;
    }

    /**
     * Returns the live list, marker included; any change a caller makes shows in the grid after
     * the next adapter refresh.
     */
    public List<String> getmUrls() {
        return this.mUrls;
    }

    /**
     * Builds a new list with every marker filtered out.
     */
    public List<String> getPicUrls() {
        List<String> urls = new ArrayList<>();
        for (String url : mUrls) {
            if (!url.equals(ADD_PIC)) {
                urls.add(url);
            }
        }
        return urls;
    }

    /**
     * Adopts the caller's list without copying it. A null list is replaced by a fresh one holding
     * only the marker, and an empty list gets the marker added into it.
     */
    public void setmUrls(List<String> urls) {
        mUrls = urls;
        if (urls == null || urls.isEmpty()) {
            initUrls();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * At 9 entries with the placeholder, the new path replaces it. Below 9, the path is inserted
     * before the placeholder, or appended when there is none. A full list ignores the path.
     */
    public void add(String url) {
        if (mUrls.size() == MAX_SIZE && mUrls.contains(ADD_PIC)) {
            mUrls.remove(ADD_PIC);
            mUrls.add(url);
            mAdapter.notifyDataSetChanged();
        } else if (mUrls.size() < MAX_SIZE) {
            int addIndex = mUrls.indexOf(ADD_PIC);
            mUrls.add(addIndex < 0 ? mUrls.size() : addIndex, url);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The size count includes the marker, so MAX_SIZE + 1 means exactly nine real paths. Example:
     * 5 paths plus the marker is 6 entries; adding 3 gives 9, which are inserted before the
     * marker; adding 4 gives 10, so the marker is removed and 9 paths remain; adding 5 gives 11
     * and nothing is added.
     */
    public void add(List<String> urls) {
        int size = mUrls.size() + urls.size();
        if (size <= MAX_SIZE + 1) {
            if (size == MAX_SIZE + 1) {
                mUrls.remove(ADD_PIC);
                mUrls.addAll(urls);
                mAdapter.notifyDataSetChanged();
            } else {
                // Inserts at size − 1, which is just before the marker as long as the marker is
                // last.
                mUrls.addAll(mUrls.size() - 1, urls);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first equal path, then appends the marker again if it is missing and there is
     * room. For example, 9 paths minus one leaves 8 paths plus the marker.
     */
    public void removeUrl(String url) {

        mUrls.remove(url);
        if (!mUrls.contains(ADD_PIC) && mUrls.size() < MAX_SIZE) {
            mUrls.add(ADD_PIC);      //add
        }
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * Appends a marker without checking for an existing one, so callers use it only on an empty or
     * new list.
     */
    private void initUrls() {
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
        mUrls.add(ADD_PIC);
    }

    public void onActivityResult(int requestCode, Intent data) {
        List<String> photoChooseResults = new ArrayList<>();
        switch (requestCode) {
            case 105:
                List<String> pathList = data.getStringArrayListExtra("path_list");
                // mUrls.size() counts the marker, so a result with 4 paths against 4 paths plus
                // the marker also rebuilds, to the same content. A full list of 9 with no marker
                // rebuilds only when paths were removed.
                if (pathList.size() < mUrls.size()) {
                    mUrls.clear();
                    // After clear the marker is the only entry, so add(List) inserts the returned
                    // paths at index 0, in front of it.
                    initUrls();
                    add(pathList);
                }
                break;
            case PICTURE_CHOOSE_REQUEST:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    photoChooseResults = bundle.getStringArrayList("path_list");
                    add(photoChooseResults);
                }
                break;
            case PICTURE_TAKE_REQUEST:
                // A cancelled or failed capture leaves no file, so the path is added only when the
                // file exists; otherwise a toast asks the user to shoot again.
                if (mImagePath != null && (new File(mImagePath).exists())) {
                    List<String> list = new ArrayList<>();
                    list.add(mImagePath);
                    add(list);
                } else
                    Toast.makeText(getContext(), "照片保存出现错误，请重新拍摄！", Toast.LENGTH_SHORT).show();
                break;
            case TAKE_VIDEO:
                String filePath = data.getStringExtra("filename");//取到的是视频文件的路径
                if (!TextUtils.isEmpty(filePath)) {
                    isAddVideo = false;
                    // Index 0 holds the marker in video mode; it is replaced by the new path, and
                    // isAddVideo switches the row to the snapshot view.
                    mUrls.remove(0);
                    mUrls.add(filePath);
                    mAdapter.notifyDataSetChanged();

                } else {
                    ToastUtil.showMessage(mContext, " video path empty");
                }

                break;
        }
    }

    /**
     * Changes mode and, with a non-empty path, replaces entry 0 (the initial marker) with the
     * video and uses a single column. It does not refresh the adapter; refreshAdapter does that.
     */
    public void setType(int type, String videoPath) {
        viewType = type;
        if (!TextUtils.isEmpty(videoPath)) {
            mUrls.remove(0);
            mUrls.add(videoPath);
            mPics.setNumColumns(1);
            isAddVideo = false;
        }
    }

    public void setType(int type) {
        viewType = type;
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns "" when the list has at most one entry. Otherwise it joins the non-empty, non-marker
     * entries with ";" and drops the trailing separator; for example [a, b, ADD_PIC] gives "a;b".
     */
    public String getPath() {
        StringBuffer sb = new StringBuffer();
        String path = "";
        if (mUrls.size() > 1) {
            for (int i = 0; i < mUrls.size(); i++) {
                String url = mUrls.get(i);
                if (!TextUtils.isEmpty(url) && !url.equals(ADD_PIC)) {
                    sb.append(url).append(";");
                }
            }
            sb.deleteCharAt(sb.length() - 1);
            path = sb.toString();
        }
        return path;
    }

    /**
     * One row per mUrls entry, marker included, drawn according to the enclosing viewType.
     */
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // The layout is chosen by viewType only when no recycled view is offered.
                if (viewType == 0) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.view_picture, null);
                } else if (viewType == 1) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.view_pick_video, null);
                    view.setBackgroundResource(R.color.bg_white);
                }

            }
            if (viewType == 0) {
                ImageView iv = (ImageView) view.findViewById(R.id.iv_picture);
                final ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
                int padding = getResources().getDimensionPixelSize(R.dimen.public_padding_8);
                // Four square cells per row with five padding gaps; for example, a 1080 px screen
                // with 24 px padding gives (1080 − 120) / 4 = 240 px.
                params.width = (RCSApp.screen_width - padding * 5) / 4;
                params.height = params.width;
                iv.setLayoutParams(params);
                final String url = mUrls.get(position);
                // The marker is drawn as the add image with no delete button only when it is in
                // the last position.
                if (position == mUrls.size() - 1 && url.equals(ADD_PIC)) {
                    ImageLoader.getInstance().displayImage("drawable://2130838291", iv);
                    ivDelete.setVisibility(GONE);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + url, iv);
                    ivDelete.setVisibility(VISIBLE);
                }
                // Bound again on every draw, so the listener removes the path this row showed at
                // its last draw.
                ivDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeUrl(url);
                    }
                });
            } else if (viewType == 1) {
                framePickVideo = (FrameLayout) view.findViewById(R.id.frame_pick_video);
                flVideoView = (FrameLayout) view.findViewById(R.id.frame_video_view);
                ivVideoSnap = (ImageView) view.findViewById(R.id.iv_video_snapshot);
                ivVideoDelete = (ImageView) view.findViewById(R.id.iv_video_delete);
                ivVideoAdd = (ImageView) view.findViewById(R.id.iv_add_video);
                rlVideoPlay = (RelativeLayout) view.findViewById(R.id.rl_video_play);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) framePickVideo.getLayoutParams();
                // The video row gets a fixed 123 × 92 dp frame.
                params.width = Utility.dip2px(mContext, 123);
                params.height = Utility.dip2px(mContext, 92);
                framePickVideo.setLayoutParams(params);

                //delete video
                ivVideoDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file on disk is deleted first; only when that succeeds is entry 0
                        // replaced by the marker and the row switched to the add button.
                        if (!TextUtils.isEmpty(mUrls.get(0)) && FileUtility.deleteFile(mUrls.get(0))) {
                            parentActivity.SetEmojiContainerGone();
                            isAddVideo = true;
                            mUrls.remove(0);
                            mUrls.add(ADD_PIC);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMessage(mContext, "删除视频失败");
                        }
                    }
                });
                //add video
                ivVideoAdd.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The recording result returns through TAKE_VIDEO in onActivityResult.
                        Intent intent = new Intent(mContext, TakeVideoForMomentActivity.class).putExtra("from", "edit");
                        ((Activity) mContext).startActivityForResult(intent, TAKE_VIDEO);
                    }
                });

                rlVideoPlay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(mUrls.get(0))) {
                            Intent intent = new Intent(mContext, PlayVideoActivity.class);
                            // The local video path itself is passed as thumbUrl, with type
                            // "local".
                            intent.putExtra("thumbUrl", mUrls.get(0)).putExtra("type", "local");
                            mContext.startActivity(intent);
                        } else {
                            ToastUtil.showMessage(mContext, "获取视频地址错误");
                        }

                    }
                });
                // isAddVideo decides whether this row shows the add button or the recorded video's
                // snapshot.
                if (isAddVideo) {
                    showTakeView();
                } else {
                    showVideoSnap();
                }

            }

            return view;
        }
    }

    /**
     * 展示视频截图
     */
    private void showVideoSnap() {
        if (!TextUtils.isEmpty(mUrls.get(0))) {
            // The snapshot is expected beside the video as its path plus ".jpg", with
            // pic_load_failed shown if it cannot be loaded.
            ImageLoaderHelper.displayLocalImag(mUrls.get(0) + ".jpg", ivVideoSnap, R.drawable.pic_load_failed);

            ivVideoAdd.setVisibility(View.GONE);
            flVideoView.setVisibility(View.VISIBLE);
            ivVideoSnap.setVisibility(View.VISIBLE);
            ivVideoDelete.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.showMessage(mContext, "录制视频失败");
        }

    }

    /**
     * Only the add button stays visible; the video frame, snapshot and delete button are hidden.
     */
    private void showTakeView() {
        ivVideoAdd.setVisibility(View.VISIBLE);
        flVideoView.setVisibility(View.GONE);
        ivVideoSnap.setVisibility(View.GONE);
        ivVideoDelete.setVisibility(View.GONE);
    }

}
