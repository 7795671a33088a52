/*
 * Periodically runs the contacts download and the visibility update, in that order, on a daemon
 * Timer thread. Every method is synchronized. start always cancels any running timer first.
 * setPeriod restarts only a running timer and keeps the last delay.
 */
package com.evrerel.chinamobile.contact.updateTimer;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.contact.ContactsUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时从服务器拉取通讯录及可见性数据
 */
public class ContactUpdateTimer {

    private Timer timer;
    private long delay;

    /**
     * The first run comes after delay, and then one run each period. The daemon thread does not
     * keep the process alive.
     */
    public synchronized void start(long period, long delay) {
        this.delay = delay;
        stop();
        timer = new Timer("ContactUpdateTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ContactsUtil util = ContactsUtil.getInstance(RCSApp.getInstance());
                util.loadDataFromServer();
                util.updateContactVisibilityFromServer();
            }
        }, delay, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 以新的间隔重新开始 */
    public synchronized void setPeriod(long period) {
        // Does nothing while stopped. When running, it restarts, so the next run waits the stored
        // delay again instead of the old remaining time.
        if (timer != null) {
            start(period, delay);
        }
    }
}
