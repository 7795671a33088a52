/*
 * Counts outcomes of a fixed number of loads and calls the Interceptor once all of them have
 * reported. The call happens only if at least one load succeeded, or if this is the first round
 * since construction or reset. success and fail are synchronized, and the callback runs while that
 * lock is held.
 */
package com.evrerel.chinamobile.contact;

public class LoadTrigger {
    private int amount = 0;
    private int successCount = 0;
    private int finishedCount = 0;

    private boolean isFirstLoad = true;

    private Interceptor interceptor = null;

    /**
     * amount is how many success or fail calls complete a round; the interceptor must be non-null
     * by the time that count is reached.
     */
    public LoadTrigger(int amount, Interceptor interceptor) {
        this.amount = amount;
        this.interceptor = interceptor;
    }

    public synchronized void success() {
        successCount += 1;
        finishedCount += 1;
        touch();
    }

    public synchronized void fail() {
        finishedCount += 1;
        touch();
    }


    /**
     * Fires on every call once finishedCount has reached amount, so extra calls fire again until
     * clear runs. Example with amount 3: success, fail, fail fires. After clear, three fails do
     * not fire, because isFirstLoad is now false.
     */
    private void touch() {
        if (finishedCount >= amount && (successCount > 0 || isFirstLoad)) {
            isFirstLoad = false;
            interceptor.call();
        }
    }

    /**
     * Starts a new round but keeps isFirstLoad false, so a round where every load fails stays
     * silent; reset re-arms the first-load call.
     */
    public void clear() {
        successCount = 0;
        finishedCount = 0;
    }

    public void reset() {
        clear();
        isFirstLoad = true;
    }

    public interface Interceptor {
        public void call();
    }


}
