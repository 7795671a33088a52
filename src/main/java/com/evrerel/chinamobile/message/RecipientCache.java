/*
 * Singleton contact observer that runs load and refresh work on a background HandlerThread and
 * notifies listeners on the handler thread that created it. init must run before any other call,
 * because it creates the worker handler and registers for OBSERVER_CONTACT callbacks. startLoad
 * arms a one-shot latch and queues a load. The worker blocks until IContactObserver_LoadFinish
 * counts the latch down, then sends a broadcast carrying login_response 4. Refresh requests run on
 * the worker and then post MSG_NOTIFY_LISTENER to mMainHandler, which calls every registered
 * listener.
 */
package com.evrerel.chinamobile.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.evrerel.chinamobile.RCSApp;
import com.evrerel.chinamobile.core.messagemgr.MessageID;
import com.evrerel.chinamobile.core.messagemgr.MessageManager;
import com.evrerel.chinamobile.core.observers.IContactObserver;
import com.evrerel.chinamobile.util.MyLogger;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class RecipientCache implements IContactObserver {
    private final static MyLogger logger = MyLogger.getLogger("XXX");

    private static final int MSG_LOAD_CONTACT = 100;
    private static final int MSG_REFRESH_CONTACT = MSG_LOAD_CONTACT + 1;
    private static final int MSG_NOTIFY_LISTENER = MSG_LOAD_CONTACT + 2;
    private static final int MSG_REFRESH_GROUP_CONTACT = MSG_LOAD_CONTACT + 3;
    private final byte[] mLock = new byte[0];
    /**
     * Positions of each column within sRcsRecipientColumns.
     */
    private static final int RCS_ID = 0;
    private static final int RCS_ADDRESS = 1;
    private static final int RCS_ADDRESS_TYPE = 2;
    private static final int RCS_NOTIFY = 3;

    private static final int DELAY_REFRESH_CONTACT = 1 * 1000;

    private Context mContext;
    private Handler mWorkHandler;
    private static String[] sRcsRecipientColumns = {"_id",
            "_address", "_address_type", "_notify"};
    /**
     * Kept free of duplicates by addContactChangeListener.
     */
    private ArrayList<ContactChangeListener> mListenerList = new ArrayList<ContactChangeListener>(4);
    /**
     * Volatile because startLoad writes it on the caller's thread while the worker and the
     * observer callback read it.
     */
    private volatile CountDownLatch mContactLatch;

    // handler for notifying the contact info changes.
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTIFY_LISTENER) {
                for (ContactChangeListener listener : mListenerList) {
                    listener.onContactChanged();
                }
            }
        }
    };

    private static RecipientCache sRecipientCache;

    private RecipientCache() {
    }

    public static RecipientCache getInstance() {
        if (sRecipientCache == null) {
            sRecipientCache = new RecipientCache();
        }

        return sRecipientCache;
    }

    /**
     * Invoke this method after instance the cache manager.
     */
    public void init() {
        mContext = RCSApp.getInstance();
        HandlerThread thread = new HandlerThread("RecipientLoader",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        mWorkHandler = new RecipientWorkHandler(thread.getLooper());

        // Registers this object to receive the IContactObserver callbacks below.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONTACT, this);
    }

    public void release() {
        // Stops the callbacks only; the worker thread created in init keeps running.
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONTACT, this);
    }

    public void startLoad() {
        // Each load gets its latch before its message is queued, so a LoadFinish callback that
        // arrives before the worker reaches doLoad still releases the wait.
        mContactLatch = new CountDownLatch(1);
        // mWorkHandler is null until init runs.
        mWorkHandler.sendEmptyMessage(MSG_LOAD_CONTACT);
    }

    public interface ContactChangeListener {
        public void onContactChanged();
    }

    public void addContactChangeListener(ContactChangeListener listener) {
        // A listener that is already registered is ignored, so it is called once per notification.
        if (mListenerList.contains(listener)) {
            return;
        }

        mListenerList.add(listener);
    }

    public boolean removeContactChangeListener(ContactChangeListener listener) {
        // Returns false if the listener was not registered.
        return mListenerList.remove(listener);
    }

    public void refreshAllRecipient() {
        mWorkHandler.sendEmptyMessage(MSG_REFRESH_CONTACT);
    }

    public void refreshGroupRecipient() {
        mWorkHandler.sendEmptyMessage(MSG_REFRESH_GROUP_CONTACT);
    }

    private class RecipientWorkHandler extends Handler {
        public RecipientWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_LOAD_CONTACT:
                    doLoad();
                    break;

                case MSG_REFRESH_CONTACT:
                    doRefresh();
                    // Posted only after the work returns, so listeners see the refreshed state on
                    // mMainHandler's thread.
                    mMainHandler.sendEmptyMessage(MSG_NOTIFY_LISTENER);
                    break;
                case MSG_REFRESH_GROUP_CONTACT:
                    doRefreshGroup();
                    mMainHandler.sendEmptyMessage(MSG_NOTIFY_LISTENER);
                    break;
            }
        }
    }

    private void doLoad() {

        // The latch is created by startLoad. While it blocks, refresh messages queue behind it on
        // the worker.
        logger.i("~~~~~~~~~~~~~~~~~ wait contact load complete ~~~~~~~~~~~~~~~~~");
        try {
            // Blocks the worker until the load-finished callback arrives. If the wait is
            // interrupted, the exception is logged and the broadcast below is still sent.
            mContactLatch.await();
        } catch (InterruptedException e) {
            MyLogger.getLogger("all").e("", e);
        }

        logger.i("~~~~~~~~~~~~~~~~~ contact is load completed ~~~~~~~~~~~~~~~~~");

        Intent it = new Intent("broadcast_response_chinamobile");
        it.putExtra("login_response", 4);
        RCSApp.getInstance().sendBroadcast(it);
    }

    private void doRefresh() {
    }

    private void doRefreshGroup() {
    }

    @Override
    public void IContactObserver_LoadFinish() {
        logger.i("-------------- callback: Contact load finished ---------------------------");
        // A callback before any startLoad finds no latch and only logs.
        if (mContactLatch != null) {
            mContactLatch.countDown();
        }
    }

    @Override
    public void IContactObserver_FirstLoadFinish() {

    }
}
