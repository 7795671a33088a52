/*
 * View helpers for moving an EditText cursor to the end, showing a message ellipsized to fit a
 * TextView's width, and loading user avatars. A message set before layout waits on a pre-draw
 * listener until the view has a width, because the ellipsis width comes from it. An avatar comes
 * from the image loader when a URL exists, from the own profile when the user's phone equals the
 * profile uid, and otherwise from a name bitmap kept in a disk cache.
 */
package com.evrerel.chinamobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.chinamobile.R;
import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactInfo;
import com.evrerel.chinamobile.desktop.ProfileDO;
import com.evrerel.chinamobile.discovery.workmoments.entity.UserInfo;
import com.evrerel.chinamobile.message.EmojiManager;
import com.evrerel.chinamobile.message.PanoDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ViewUtil {

    /**
     * 调正光标
     */
    public static void setCursorToEnd(EditText editText) {
        try {
            //将光标移动至文字末尾
            CharSequence text = editText.getText();
            // Text that is not a Spannable is left alone, and any failure is only logged.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        } catch (Exception e) {
            MyLogger.getLogger("all").e("", e);
        }
    }

    /**
     * 设置消息，控件尚无宽度时等到绘制前再设置
     *
     * @param tvMessage
     * @param text
     */
    public static void setMessage(final TextView tvMessage, final String text) {
        // A width of 0 means the view has not been laid out yet, so the available width computed
        // in setText would be negative.
        if (tvMessage.getWidth() <= 0) {
            ViewTreeObserver vto = tvMessage.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Drawing always proceeds. The listener stays until a positive width
                    // appears and removes itself once the text is set.
                    if (tvMessage.getWidth() > 0) {
                        setText(tvMessage, text);
                        tvMessage.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                    return true;
                }
            });
        } else {
            setText(tvMessage, text);
        }
    }

    private static void setText(TextView tvMessage, String text) {


        // The available width is the view width minus the horizontal padding, so a width of 300
        // with 12 on each side gives 276 px. Smiley spans are added first, so the cut is made on
        // the spanned text.
        CharSequence cs = TextUtils.ellipsize(EmojiManager.addSmileySpans(text), tvMessage.getPaint(), tvMessage.getWidth() - tvMessage.getPaddingRight() - tvMessage.getPaddingLeft(), TextUtils.TruncateAt.END);

        if (cs.equals("")) {
            //省略结果为空时显示完整内容
            tvMessage.setText(EmojiManager.addSmileySpans(text));
        } else {
            tvMessage.setText(cs);
        }
    }

    /**
     * 显示头像
     */
    public static void showAvatar(ImageView avatarView, int defaultRes, Context context, UserInfo userinfo) {

        // userinfo must not be null. A null or empty avatar URL takes the name-bitmap path.
        final String imag = userinfo.getAvatar();

        if (imag == null || imag.isEmpty()) {
            //防止错位，先清空view
            ImageLoader.getInstance().cancelDisplayTask(avatarView);
            Bitmap bitmap = saveAndGetNameBitmap(userinfo.getName());
            avatarView.setImageBitmap(bitmap);
        } else {
            // The own account is found by comparing the profile uid with this user's phone. Its
            // avatar then comes from the profile's URL and name instead of from userinfo.
            if (ProfileDO.getInstance().getUid().equals(userinfo.getPhone())) {
                ContactInfo.getAvatarBitmap(avatarView, ProfileDO.getInstance().getAvatarUrl(), ProfileDO.getInstance().getName());
            } else {
                // The default avatar covers an empty URL, loading and failure.
                // resetViewBeforeLoading clears a reused view so it does not show the previous
                // image while the new one loads.
                DisplayImageOptions avatarDefaultOptions = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.public_avatar_s)
                        .showImageOnLoading(R.drawable.public_avatar_s)
                        .showImageOnFail(R.drawable.public_avatar_s)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .considerExifParams(true)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .resetViewBeforeLoading(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                ImageLoader.getInstance().displayImage(imag, avatarView, avatarDefaultOptions);
            }
        }
    }

    /**
     * 保存名字头像
     */
    private static Bitmap saveAndGetNameBitmap(String name) {
        // The disk cache is keyed by the name string, so users with the same name share one
        // bitmap.
        Bitmap bitmap = PanoDiskCache.getInstance().getBitmapFromDisk(name);
        if (bitmap == null) {
            bitmap = BitmapUtil.getNameBitmap(name);
            if (bitmap == null) {
                // The fallback drawable is not cached, so the next call tries to generate the name
                // bitmap again.
                bitmap = BitmapFactory.decodeResource(RCSApp.getInstance().getResources(), R.drawable.public_avatar_s);
            } else {
                PanoDiskCache.getInstance().addBitmapToCache(bitmap, name);
            }
        }
        return bitmap;
    }

}
