/*
 * Shows one picture full-screen in a zoomable PhotoView and can save it under
 * RCSApp.MTC_SAVE_PATH. newInstance stores the URL in the arguments, and onCreateView inflates the
 * layout and calls initView, which reads that URL and starts Universal Image Loader on either a
 * local file or an http address. The loader callbacks record the outcome in type and mBitmap,
 * which saveBitmap reads later, so saving only goes ahead once type is 1. Tapping the photo
 * notifies an optional FinishListener.
 */
package com.evrerel.chinamobile.discovery.workmoments.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.message.FileUtil;
import com.evrerel.chinamobile.util.ImageUtil;
import com.evrerel.chinamobile.view.photoview.PhotoView;
import com.evrerel.chinamobile.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class BigPicFragment extends BaseFragment
{
  public static final String PIC_URL = "pic_url";
  ProgressBar mProgress;
  String      mUrl;
  Bitmap      mBitmap = null;
  /**
   * Load state set by initView: -1 before any load, 0 while loading, 1 after success (or at once
   * for local files), 2 on failure and 3 on cancel; saveBitmap proceeds only on 1.
   */
  int         type    = -1;

  public interface FinishListener
  {
    public void onFinish();
  }

  private FinishListener mFinishListener = null;

  public void setFinishListener(FinishListener listener)
  {
    mFinishListener = listener;
  }

  public static BigPicFragment newInstance(String url)
  {
    BigPicFragment fragment = new BigPicFragment();
    Bundle args = new Bundle();
    args.putString(PIC_URL, url);

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    // Inflates only when mRootView is null, so an existing root view is reused, but initView still
    // runs every time, re-reading the URL and restarting the load.
    if (null == mRootView)
    {
      mRootView = inflater.inflate(R.layout.fragment_check_pic, null);
    }
    initView();
    return mRootView;
  }

  @Override
  protected void initView()
  {
    super.initView();
    mUrl = getArguments().getString(PIC_URL);

    mProgress = (ProgressBar) mRootView.findViewById(R.id.progress);

    PhotoView ivPic = (PhotoView) mRootView.findViewById(R.id.iv_pic);
    ivPic.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
    {

      @Override
      public void onPhotoTap(View view, float x, float y)
      {
        if (null != mFinishListener)
          mFinishListener.onFinish();
      }
    });

    DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.pic_load_failed)
            .showImageOnFail(R.drawable.pic_load_failed)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true)
            .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    if (!mUrl.startsWith("http"))
    {
        ImageLoader.getInstance()
                .displayImage("file://" + mUrl, ivPic, avatarDefaultOptions);
        type = 1;
        mBitmap = null;
    }
    else
    {
        ImageLoader.getInstance().displayImage(mUrl, ivPic,
                avatarDefaultOptions,
                new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {
                        mBitmap = null;
                        type = 0;
                        mProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason)
                    {
                        mBitmap = null;
                        type = 2;
                        mProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage)
                    {
                        mProgress.setVisibility(View.GONE);

                        // Keeping the decoded bitmap lets saveBitmap write it with
                        // ImageUtil.saveMyBitmap rather than passing the http URL to
                        // FileUtil.copy.
                        mBitmap = loadedImage;

                        type = 1;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                        mBitmap = null;
                        mProgress.setVisibility(View.GONE);
                        type = 3;
                    }
                });
    }
  }

  public void saveBitmap()
  {
    if (type != 1)
    {
      Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
    }
    else
    {
      File saveFile = new File(RCSApp.MTC_SAVE_PATH);
      if (!saveFile.exists())
      {
        saveFile.mkdirs();
      }

      if (null == mUrl || "".equals(mUrl))
      {
        Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
        return;
      }
      // Example: "a/b/photo" splits to the last segment "photo", which becomes "photo.jpg", while
      // "a/x.png" keeps "x.png"; split drops trailing empty strings, so "a/b/" yields "b".
      String path = mUrl;
      String[] mPathString = mUrl.split("/");
      int length = mPathString.length;
      if (length > 0)
        path = mPathString[length - 1];
      //没加后缀名时，尝添加后缀
      if (!path.endsWith(".jpg") && !path.endsWith(".png"))
        path += ".jpg";
      String desPath = RCSApp.MTC_SAVE_PATH + "/" + path;
      File file1 = new File(desPath);
      // An existing file with the same name is never overwritten; the user is only told it already
      // exists.
      if (file1.exists())
      {
        Toast.makeText(getActivity(), "已存在", Toast.LENGTH_SHORT).show();
      }
      else
      {
        if (type == 1 && mBitmap != null)
          ImageUtil.saveMyBitmap(desPath, mBitmap, false);
        else
          FileUtil.copy(mUrl, desPath);
        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();

        // Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with the new file's Uri asks the media
        // scanner to index it so it shows up in gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        Uri uri = Uri.fromFile(file1);

        intent.setData(uri);

        getActivity().sendBroadcast(intent);
      }
    }
  }
}
