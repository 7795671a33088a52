/*
 * Holds one contact's directory fields as public strings and ints, carries them between Android
 * components through a Parcel, and draws or builds the contact's avatar. Avatars load from the
 * imag URL through Universal Image Loader. When imag is empty or the load fails, a bitmap drawn
 * from the name by BitmapUtil is used instead, cached on disk under that name by PanoDiskCache.
 * showAvatar passes the profile's URL and name to the static helpers at the bottom when this
 * contact's imacct matches ProfileDO's. The SimpleDraweeView overload only sets a URI and never
 * draws a name bitmap.
 */
package com.evrerel.chinamobile.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.message.PanoDiskCache;
import com.evrerel.chinamobile.util.BitmapUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ContactInfo implements Parcelable {
    /**
     * Strings default to empty rather than null, but unparceling sets a field to null if null was
     * written.
     */
    public String name = "";

    public String appKeys = "";

    public String uid = "";

    public String tele = "";

    public String fixed_tele = "";

    public String pinyin = "";

    public String pinyin_head = "";

    public String organization_path = "";

    public String organizationName = "";

    /**
     * Avatar image URL or URI. When it is empty, a name bitmap is drawn instead, except for
     * groupType 1, where the loader shows its empty-URI placeholder.
     */
    public String imag = "";
    public String fullOrgName = "";


    public String imacct = "";

    public String email = "";

    public String position = "";

    public String position_name = "";

    public String shortnum = "";

    public int sort_num = 0;
    public int weight = 0;
    public String backup = "";

    /**
     * actionType, lookupKey, lookupType, pinyin, pinyin_head, isGroupChairMan and showMinus are
     * not written to the parcel, so a copy made through a Parcel has their defaults.
     */
    public int actionType;

    public String lookupKey = "";

    public int lookupType;

    /**
     * status and visibility start at 1; the other ints start at 0.
     */
    public int status = 1;

    public int visibility = 1;

    /**
     * A value of 1 switches showAvatar to the group placeholder image; any other value takes the
     * per-contact path.
     */
    public int groupType = 0;
    private boolean isGroupChairMan;
    private boolean showMinus;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isGroupChairMan() {
        return isGroupChairMan;
    }

    public void setGroupChairMan(boolean isGroupChairMan) {
        this.isGroupChairMan = isGroupChairMan;
    }

    public boolean isShowMinus() {
        return showMinus;
    }

    public void setShowMinus(boolean showMinus) {
        this.showMinus = showMinus;
    }


    public ContactInfo() {
        super();
    }

    /**
     * Returns the same field as isShowMinus.
     */
    public boolean getShowMinus() {
        return showMinus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(appKeys);
        dest.writeString(uid);
        dest.writeString(tele);
        dest.writeString(fixed_tele);
        dest.writeString(imag);
        dest.writeString(organization_path);
        dest.writeString(organizationName);
        dest.writeString(position);
        dest.writeString(position_name);
        dest.writeString(email);
        dest.writeInt(weight);
        dest.writeString(shortnum);
        dest.writeInt(sort_num);
        dest.writeString(imacct);
        dest.writeInt(visibility);
        dest.writeString(fullOrgName);
        dest.writeInt(status);
        dest.writeInt(groupType);
        dest.writeString(backup);
    }

    /**
     * Android finds this static field by name to rebuild ContactInfo objects from a Parcel.
     */
    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {

        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }

    };

    /**
     * Field initializers still run before these reads, so any field not read here keeps its
     * default.
     */
    private ContactInfo(Parcel in) {
        name = in.readString();
        appKeys = in.readString();
        uid = in.readString();
        tele = in.readString();
        fixed_tele = in.readString();
        imag = in.readString();
        organization_path = in.readString();
        organizationName = in.readString();
        position = in.readString();
        position_name = in.readString();
        email = in.readString();
        weight = in.readInt();
        shortnum = in.readString();
        sort_num = in.readInt();
        imacct = in.readString();
        visibility = in.readInt();
        fullOrgName = in.readString();
        status = in.readInt();
        groupType = in.readInt();
        backup = in.readString();
    }

    @Override
    public String toString() {
        return "ContactInfo [" +
                "name=" + name +
                ", appKeys=" + appKeys +
                ", uid=" + uid +
                ", tele=" + tele +
                ", fixed_tele=" + fixed_tele +
                ", pinyin=" + pinyin +
                ", pinyin_head=" + pinyin_head +
                ", organization_path=" + organization_path +
                ", organizationName=" + organizationName +
                ", imag=" + imag +
                ", email=" + email +
                ", position=" + position +
                ", position_name=" + position_name +
                ", shortnum=" + shortnum +
                ", weight=" + weight +
                ", lookupKey=" + lookupKey +
                ", lookupType=" + lookupType +
                ", fullorgname=" + fullOrgName +
                ", status=" + status +
                ", actionType=" + actionType +
                ", sort_num=" + sort_num +
                ", imacct=" + imacct +
                "]";
    }

    public void showAvatar(ImageView imageView, Context activity) {
        showAvatar(imageView, R.drawable.public_avatar_s, activity);
    }

    /**
     * Picks one of three paths. Group contacts always load imag with the group placeholder. A
     * contact whose imacct equals ProfileDO's gets the profile's URL and name. Others load imag,
     * or draw the name bitmap when imag is null or empty.
     */
    public void showAvatar(ImageView imageView, int defaultPhoto, Context activity) {
        if (groupType == 1) {
            // Options are rebuilt on every call. One placeholder covers an empty URI, loading and
            // failure, and results are cached in memory and on disk.
            DisplayImageOptions AVATAR_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.pic_morentouxiang1)
                    .showImageOnLoading(R.drawable.pic_morentouxiang1)
                    .showImageOnFail(R.drawable.pic_morentouxiang1).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoader.getInstance().displayImage(imag, imageView, AVATAR_DEFAULT_OPTIONS);
        } else {
            if (imag != null && !imag.isEmpty()) {
                // When the imacct matches ProfileDO's, this contact shows the profile's avatar URL
                // and name instead of its own imag.
                if (ProfileDO.getInstance().getImacct().equals(imacct)) {
                    getAvatarBitmap(imageView, ProfileDO.getInstance().getAvatarUrl(), ProfileDO.getInstance().getName());
                } else {
                    DisplayImageOptions AVATAR_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.public_avatar_s)
                            .showImageOnLoading(R.drawable.public_avatar_s)
                            .showImageOnFail(R.drawable.public_avatar_s).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                            .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
                    ImageLoader.getInstance().displayImage(imag, imageView, AVATAR_DEFAULT_OPTIONS);
                }
            } else {
                // Cancels any pending load bound to this view first, so an earlier request that
                // finishes later cannot replace the name bitmap.
                ImageLoader.getInstance().cancelDisplayTask(imageView);
                Bitmap bmp = saveAndGetNameBitmap();
                imageView.setImageBitmap(bmp);
            }
        }
    }


    public void showAvatar(SimpleDraweeView imageView, Context activity) {
        // Fixed res URI shown when imag is empty; this path draws no name bitmap.
        String DEFAULT_AVATAR_URI_PATH = "res:///2130838684";

        Uri uri;
        if (TextUtils.isEmpty(this.imag)) {
            uri = Uri.parse(DEFAULT_AVATAR_URI_PATH);
        } else {
            uri = Uri.parse(imag);
        }
        imageView.setImageURI(uri);
    }

    /**
     * Looks up the disk cache by name and draws and caches a name bitmap on a miss. If drawing
     * returns null, it decodes the default avatar resource without caching it, so the next call
     * tries drawing again. Two contacts with the same name share one cached bitmap.
     */
    public Bitmap saveAndGetNameBitmap() {
        Bitmap bmp = PanoDiskCache.getInstance().getBitmapFromDisk(name);
        if (null == bmp) {
            bmp = BitmapUtil.getNameBitmap(name);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(RCSApp.getInstance().getResources(), R.drawable.public_avatar_s);
            } else {
                PanoDiskCache.getInstance().addBitmapToCache(bmp, name);
            }
        }
        return bmp;
    }

    /**
     * Set as a side effect of getBitmapBackGround and read right afterwards by
     * getAvatarWithWhiteBackGround.
     */
    int backGournd;

    /**
     * Scans column x=100, rows 0 to 100, for the first pixel whose packed ARGB int is above zero
     * and not -1 (opaque white). If none is found, it stores -1. The bitmap must be at least 101
     * pixels wide and tall, or getPixel throws.
     */
    private void getBitmapBackGround(Bitmap bmp) {
        for (int i = 0; i < 101; i++) {
            int color = bmp.getPixel(100, i);
            if (color > 0 && color != -1) {
                backGournd = color;
                return;
            }
        }
        backGournd = -1;
    }

    /**
     * On a cache hit, it samples the colour of the cached bitmap, recycles that bitmap, and draws
     * a fresh name bitmap with -1 and that colour. On a miss, it passes -1 twice. The result is
     * not cached, and a null result falls back to the default avatar resource.
     */
    public Bitmap getAvatarWithWhiteBackGround() {
        Bitmap bmp = PanoDiskCache.getInstance().getBitmapFromDisk(name);
        if (null != bmp) {
            getBitmapBackGround(bmp);
            bmp.recycle();
            bmp = BitmapUtil.getNameBitmap(name, -1, backGournd);
        } else {
            bmp = BitmapUtil.getNameBitmap(name, -1, -1);
        }
        if (null == bmp) {
            bmp = BitmapFactory.decodeResource(RCSApp.getInstance().getResources(), R.drawable.public_avatar_s);
        }
        return bmp;
    }

    /**
     * Static twin of the instance method that works for any name; the static avatar helpers use
     * it.
     */
    private static Bitmap saveAndGetNameBitmap(String name) {
        Bitmap bmp = PanoDiskCache.getInstance().getBitmapFromDisk(name);
        if (null == bmp) {
            bmp = BitmapUtil.getNameBitmap(name);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(RCSApp.getInstance().getResources(), R.drawable.public_avatar_s);
            } else {
                PanoDiskCache.getInstance().addBitmapToCache(bmp, name);
            }
        }
        return bmp;
    }

    /**
     * loadImageSync blocks the calling thread until the image loads or fails. A loaded image is
     * rounded by BitmapUtil.toRoundBitmap. A failed load or an empty imag falls back to the name
     * bitmap, which is not rounded here.
     */
    public Bitmap getAvatarBitmap(Context activity) {
        Bitmap resultBitmap;
        if (imag != null && !imag.isEmpty()) {
            Bitmap source = ImageLoader.getInstance().loadImageSync(imag);
            if (source != null) {
                resultBitmap = BitmapUtil.toRoundBitmap(source);
            } else {
                resultBitmap = saveAndGetNameBitmap();
            }
        } else {
            resultBitmap = saveAndGetNameBitmap();
        }

        return resultBitmap;
    }

    /**
     * Same as the instance version, but for any URL and name.
     */
    public static Bitmap getAvatarBitmap(String imagurl, String name) {
        Bitmap resultBitmap;
        if (imagurl != null && !imagurl.isEmpty()) {
            Bitmap source = ImageLoader.getInstance().loadImageSync(imagurl);
            if (source != null) {
                resultBitmap = BitmapUtil.toRoundBitmap(source);
            } else {
                resultBitmap = saveAndGetNameBitmap(name);
            }
        } else {
            resultBitmap = saveAndGetNameBitmap(name);
        }

        return resultBitmap;
    }

    /**
     * Asynchronous counterpart. It displays the URL with the default placeholder, or, for a null
     * or empty URL, cancels pending loads on the view and sets the name bitmap at once.
     */
    public static void getAvatarBitmap(ImageView imageView, String imagurl, String name) {
        if (imagurl != null && !imagurl.isEmpty()) {
            DisplayImageOptions AVATAR_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.public_avatar_s)
                    .showImageOnLoading(R.drawable.public_avatar_s)
                    .showImageOnFail(R.drawable.public_avatar_s).imageScaleType(ImageScaleType.IN_SAMPLE_INT).resetViewBeforeLoading(true)
                    .considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            ImageLoader.getInstance().displayImage(imagurl, imageView, AVATAR_DEFAULT_OPTIONS);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageBitmap(saveAndGetNameBitmap(name));
        }
    }


}
