/*
 * Blurs a bitmap with radius 25 on the AsyncTask background thread. setBitmap must supply the
 * context and source before the task runs.
 */
package com.evrerel.chinamobile.teleconference.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evrerel.chinamobile.util.BitmapUtil;

public class BlurPhotoTask extends AsyncTask<Void, Void, Bitmap> {

    private Context mContext;
    private Bitmap mBitmap;

    public void setBitmap(Context context, Bitmap bitmap){
        this.mContext = context;
        this.mBitmap = bitmap;
    }

    public void setCallback() {
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {

        // The result stays null when no bitmap was set, so consumers of the result must handle
        // null.
        Bitmap bitmap = null;
        if (mBitmap != null) {

            bitmap = BitmapUtil.blur(mContext , mBitmap, 25f);

        }

        return bitmap;
    }

}
