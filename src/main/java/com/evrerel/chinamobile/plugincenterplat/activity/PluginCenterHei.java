package com.evrerel.chinamobile.plugincenterplat.activity;

import android.app.Activity;

/** The plug-in centre's screen, named by the main window and the more page; it has no plug-ins to list. */
public class PluginCenterHei extends Activity {
}
