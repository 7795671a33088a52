package com.evrerel.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM host has no native library folder for the app (Robolectric leaves nativeLibraryDir unset), so
 * SoLoader's set-up at the app's start has nothing to look through: it is skipped.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
