/*
 * An empty Activity subclass that adds no behaviour of its own.
 */
package com.evrerel.chinamobile.contact.activity;

import android.app.Activity;

public class PhoneContactDetailActivity extends Activity {
}
