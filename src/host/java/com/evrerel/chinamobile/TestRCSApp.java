package com.evrerel.chinamobile;

import com.facebook.soloader.SoLoader;

/**
 * The application as Robolectric runs it (it takes a class named Test + the manifest's application
 * class when there is one): no native library can load here, so SoLoader is given no library folders
 * before RCSApp initialises Fresco, which then draws with its Java code alone.
 */
public class TestRCSApp extends RCSApp {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
