package com.evrerel.host;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The gif library decodes in its own native library, which the JVM host cannot load: a GifImageView's
 * picture resource (an expression bubble's) is shown by the ImageView itself, as the library does for a
 * resource that is no GIF.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils")
public class ShadowGifViewUtils {

    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
