/*
 * Static helpers for Android app plumbing: tearing down the message service and native media,
 * choosing a writable data directory, setting or clearing a window's fullscreen flag, checking
 * whether the app's own process is in the foreground, and reading the device's first non-loopback
 * IP address. The methods share no state and can be called in any order. Each one reads what it
 * needs from the passed Context or Activity, from system services, or from static singletons.
 * Failures in the directory and address lookups are absorbed and turned into fallback values
 * instead of being thrown.
 */
package com.evrerel.chinamobile.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.evrerel.chinamobile.message.MessageService;
import com.juphoon.hangyan.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

public class SdkUtils {
    public static final String MTC_DATA_DIRECTORY = "mtc_data_directory";
    public static final String MTC_DATA_DIRECTORY_KEY = "mtc_data_directory_key";
    public static final String MTC_DATA_DIRECTORY_EXTERNAL = "external";
    public static final String MTC_DATA_DIRECTORY_DATA = "data";

    /**
     * Releases the message service first, then stops the video and voice layers in that order. The
     * stop happens only on devices that report armeabi-v7a; on other ABIs only the release and the
     * log line run.
     */
    public static void sdkDestory() {
        MessageService.getService().release();
        String os = Build.CPU_ABI;
        String os2 = Build.CPU_ABI2;

        // A match on either ABI field is enough, so a primary of arm64-v8a with a secondary of
        // armeabi-v7a still terminates both layers.
        if (os.equals("armeabi-v7a") ||os2.equals("armeabi-v7a")){
            Environment.termVideo();
            Environment.termVoice();
        }

        SdkLogger.Log("ZZZ", "RCSApp Mtc_CliDestroy");
    }

    public static void stopSDK() {
    }

    /**
     * Returns the external storage root when it is mounted. Otherwise it returns the first
     * writable volume path, then the app files directory. The files directory is also returned
     * when the reflective volume lookup throws.
     */
    public static String getDataDir(Context context) {
        String dataDir = null;
        String status = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(status)) {
            dataDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // Fall back to the first writable volume, then to the app's files directory
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // getVolumePaths is looked up by reflection because it is not part of the public
                // StorageManager API. Any failure lands in the catch, which uses the files directory.
                Method getVolumePathsMethod = mStorageManager.getClass().getMethod("getVolumePaths");
                String[] paths = (String[]) getVolumePathsMethod.invoke(mStorageManager);
                if (null != paths) {
                    for (int i = 0; i < paths.length; i++) {
                        if (!TextUtils.isEmpty(paths[i])) {
                            File file = new File(paths[i]);
                            if (file.canWrite()) {
                                dataDir = paths[i];
                                // Returns at the first non-empty path the process can write to, so
                                // the order of the volumes decides the choice and later volumes
                                // are never checked.
                                return dataDir;
                            }
                        }
                    }
                }
                // Reached when the lookup returns null or finds no writable volume, for example
                // when every path is empty or read-only.
                dataDir = context.getFilesDir().getAbsolutePath();
            } catch (Exception e) {
                dataDir = context.getFilesDir().getAbsolutePath();
            }
        }
        return dataDir;
    }

    /**
     * Only the fullscreen bit changes. Every other window flag keeps its value because the bit is
     * ORed in or masked out.
     */
    public static void setActivityFullScreen(Activity activity, boolean enable) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (enable) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // Changing the flags on the attributes object has no effect until setAttributes hands
            // them back to the window.
            window.setAttributes(attrs);
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
        }
    }

    /**
     * Gives true only if a running process has exactly the package name and foreground importance.
     * A process named with a ":suffix", or a null list from the system, gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * Walks every interface and every address in system order and returns the first non-loopback
     * address of the requested family, upper-cased with the default locale. Any exception, or no
     * match, gives an empty string.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
                        // IPv4 text contains no letters, so the upper-casing above does not affect
                        // this check.
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone index
                                // Example: "fe80::1%wlan0" becomes "FE80::1%WLAN0" after
                                // upper-casing and is returned as "FE80::1".
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return "";
    }

}
