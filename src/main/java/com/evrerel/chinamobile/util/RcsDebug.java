package com.evrerel.chinamobile.util;

import android.util.Log;

/** Checks that should hold: a failed one is logged with what it was given, and the app goes on. */
public class RcsDebug {

    public static void classicAssert(boolean condition, Object info) {
        if (!condition) {
            Log.e("RcsDebug", "assertion failed: " + info, info instanceof Throwable ? (Throwable) info : null);
        }
    }
}
